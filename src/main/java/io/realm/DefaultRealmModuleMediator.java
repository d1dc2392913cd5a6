/*
 * Routes Realm's per-class framework operations to the proxy class of each of five model types:
 * GroupModel, ChatModel, GroupContactModel, ContactModel and RoomModel. Every method compares the
 * incoming Class against these five with equals, one after another, and forwards to the static
 * method of the matching proxy. A class outside the five falls through to the exception from
 * getMissingClassException. The only shared state is the fixed MODEL_CLASSES set and, inside
 * newInstance, the context object from BaseRealm.objectContext, which is filled before a proxy is
 * built and cleared afterwards.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.RealmObjectProxy;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The five model classes appear in the same order in every method here. Adding a model means
 * adding a branch to each dispatching method as well as to MODEL_CLASSES and the schema map;
 * otherwise that method throws for the new class.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Built once when the class loads, and the same instance is returned by every getModelClasses
     * call.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The initial capacity of 5 matches the five classes added below.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(5);
        modelClasses.add(com.ixdedex.core.database.model.GroupModel.class);
        modelClasses.add(com.ixdedex.core.database.model.ChatModel.class);
        modelClasses.add(com.ixdedex.core.database.model.GroupContactModel.class);
        modelClasses.add(com.ixdedex.core.database.model.ContactModel.class);
        modelClasses.add(com.ixdedex.core.database.model.RoomModel.class);
        // Wrapped so that callers of getModelClasses cannot add or remove entries in the shared
        // set.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map is built on each call, so a caller that changes the returned map does not
        // affect later calls.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(5);
        infoMap.put(com.ixdedex.core.database.model.GroupModel.class, com_ixdedex_core_database_model_GroupModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.ixdedex.core.database.model.ChatModel.class, com_ixdedex_core_database_model_ChatModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.ixdedex.core.database.model.GroupContactModel.class, com_ixdedex_core_database_model_GroupContactModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.ixdedex.core.database.model.ContactModel.class, com_ixdedex_core_database_model_ContactModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.ixdedex.core.database.model.RoomModel.class, com_ixdedex_core_database_model_RoomModelRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs before any comparison, so checkClass can reject an argument before it reaches the
        // equals chain.
        checkClass(clazz);
        // equals means only the exact model class matches. A subclass or a proxy class passed here
        // reaches the final else and throws.
        if (clazz.equals(com.ixdedex.core.database.model.GroupModel.class)) {
            return com_ixdedex_core_database_model_GroupModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.ixdedex.core.database.model.ChatModel.class)) {
            return com_ixdedex_core_database_model_ChatModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.ixdedex.core.database.model.GroupContactModel.class)) {
            return com_ixdedex_core_database_model_GroupContactModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.ixdedex.core.database.model.ContactModel.class)) {
            return com_ixdedex_core_database_model_ContactModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.ixdedex.core.database.model.RoomModel.class)) {
            return com_ixdedex_core_database_model_RoomModelRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached for any class other than the five, including one that checkClass lets
            // through.
            throw getMissingClassException(clazz);
        }
    }

    /**
     * Returns a fixed string literal for each class rather than deriving it by reflection. For
     * example, ContactModel.class gives "ContactModel", and renaming a Java class leaves its
     * string unchanged until the literal is edited.
     */
    @Override
    public String Q(Class<? extends RealmModel> clazz) {
        checkClass(clazz);
        if (clazz.equals(com.ixdedex.core.database.model.GroupModel.class)) {
            return "GroupModel";
        } else if (clazz.equals(com.ixdedex.core.database.model.ChatModel.class)) {
            return "ChatModel";
        } else if (clazz.equals(com.ixdedex.core.database.model.GroupContactModel.class)) {
            return "GroupContactModel";
        } else if (clazz.equals(com.ixdedex.core.database.model.ContactModel.class)) {
            return "ContactModel";
        } else if (clazz.equals(com.ixdedex.core.database.model.RoomModel.class)) {
            return "RoomModel";
        } else {
            throw getMissingClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object is fetched once and reused for both set and clear below, so both act
        // on the same instance.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The realm, row, column info, default-value flag and excluded fields are stored
            // before the class check and before any proxy is constructed. The proxy constructors
            // take no arguments, so the context is the only way these values travel with the call.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);
            if (clazz.equals(com.ixdedex.core.database.model.GroupModel.class)) {
                // clazz.cast checks that the new proxy is assignable to the requested type and
                // returns it typed as E without an unchecked cast.
                return clazz.cast(new com_ixdedex_core_database_model_GroupModelRealmProxy());
            } else if (clazz.equals(com.ixdedex.core.database.model.ChatModel.class)) {
                return clazz.cast(new com_ixdedex_core_database_model_ChatModelRealmProxy());
            } else if (clazz.equals(com.ixdedex.core.database.model.GroupContactModel.class)) {
                return clazz.cast(new com_ixdedex_core_database_model_GroupContactModelRealmProxy());
            } else if (clazz.equals(com.ixdedex.core.database.model.ContactModel.class)) {
                return clazz.cast(new com_ixdedex_core_database_model_ContactModelRealmProxy());
            } else if (clazz.equals(com.ixdedex.core.database.model.RoomModel.class)) {
                return clazz.cast(new com_ixdedex_core_database_model_RoomModelRealmProxy());
            } else {
                throw getMissingClassException(clazz);
            }
        } finally {
            // Runs on a normal return and on a throw, including the missing-class exception. This
            // keeps values from one call from remaining in the context for the next.
            objectContext.clear();
        }
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Resolves the model class from the object itself. A RoomModel proxy instance yields
        // RoomModel through getSuperclass, and a plain new RoomModel() yields RoomModel directly,
        // so managed and unmanaged inputs take the same branch.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) (obj instanceof RealmObjectProxy ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.ixdedex.core.database.model.GroupModel.class)) {
            // The column info comes from the realm's schema and is cast to the proxy's own column
            // info type. The update flag, cache and import flags are passed through unchanged.
            return clazz.cast(com_ixdedex_core_database_model_GroupModelRealmProxy.copyOrUpdate(realm, (com_ixdedex_core_database_model_GroupModelRealmProxy.ColumnInfo) realm.getSchema().getColumnInfo(com.ixdedex.core.database.model.GroupModel.class), (com.ixdedex.core.database.model.GroupModel) obj, update, cache, flags));
        } else if (clazz.equals(com.ixdedex.core.database.model.ChatModel.class)) {
            return clazz.cast(com_ixdedex_core_database_model_ChatModelRealmProxy.copyOrUpdate(realm, (com_ixdedex_core_database_model_ChatModelRealmProxy.ColumnInfo) realm.getSchema().getColumnInfo(com.ixdedex.core.database.model.ChatModel.class), (com.ixdedex.core.database.model.ChatModel) obj, update, cache, flags));
        } else if (clazz.equals(com.ixdedex.core.database.model.GroupContactModel.class)) {
            return clazz.cast(com_ixdedex_core_database_model_GroupContactModelRealmProxy.copyOrUpdate(realm, (com_ixdedex_core_database_model_GroupContactModelRealmProxy.ColumnInfo) realm.getSchema().getColumnInfo(com.ixdedex.core.database.model.GroupContactModel.class), (com.ixdedex.core.database.model.GroupContactModel) obj, update, cache, flags));
        } else if (clazz.equals(com.ixdedex.core.database.model.ContactModel.class)) {
            return clazz.cast(com_ixdedex_core_database_model_ContactModelRealmProxy.copyOrUpdate(realm, (com_ixdedex_core_database_model_ContactModelRealmProxy.ColumnInfo) realm.getSchema().getColumnInfo(com.ixdedex.core.database.model.ContactModel.class), (com.ixdedex.core.database.model.ContactModel) obj, update, cache, flags));
        } else if (clazz.equals(com.ixdedex.core.database.model.RoomModel.class)) {
            return clazz.cast(com_ixdedex_core_database_model_RoomModelRealmProxy.copyOrUpdate(realm, (com_ixdedex_core_database_model_RoomModelRealmProxy.RoomModelColumnInfo) realm.getSchema().getColumnInfo(com.ixdedex.core.database.model.RoomModel.class), (com.ixdedex.core.database.model.RoomModel) obj, update, cache, flags));
        } else {
            // No checkClass call precedes this chain, so an unknown class is reported only here.
            throw getMissingClassException(clazz);
        }
    }

    @Override
    public void a(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Uses the same proxy-or-plain class resolution as copyOrUpdate, so a managed object is
        // dispatched as its model type.
        @SuppressWarnings("unchecked") Class<? extends RealmModel> clazz = (Class<? extends RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(com.ixdedex.core.database.model.GroupModel.class)) {
            // Forwards to the proxy's insertOrUpdate with the caller's cache. The result is not
            // returned, because this method is void.
            com_ixdedex_core_database_model_GroupModelRealmProxy.insertOrUpdate(realm, (com.ixdedex.core.database.model.GroupModel) object, cache);
        } else if (clazz.equals(com.ixdedex.core.database.model.ChatModel.class)) {
            com_ixdedex_core_database_model_ChatModelRealmProxy.insertOrUpdate(realm, (com.ixdedex.core.database.model.ChatModel) object, cache);
        } else if (clazz.equals(com.ixdedex.core.database.model.GroupContactModel.class)) {
            com_ixdedex_core_database_model_GroupContactModelRealmProxy.insertOrUpdate(realm, (com.ixdedex.core.database.model.GroupContactModel) object, cache);
        } else if (clazz.equals(com.ixdedex.core.database.model.ContactModel.class)) {
            com_ixdedex_core_database_model_ContactModelRealmProxy.insertOrUpdate(realm, (com.ixdedex.core.database.model.ContactModel) object, cache);
        } else if (clazz.equals(com.ixdedex.core.database.model.RoomModel.class)) {
            com_ixdedex_core_database_model_RoomModelRealmProxy.insertOrUpdate(realm, (com.ixdedex.core.database.model.RoomModel) object, cache);
        } else {
            throw getMissingClassException(clazz);
        }
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CachedObject<RealmModel>> cache) {
        // Managed objects are proxies whose superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.ixdedex.core.database.model.GroupModel.class)) {
            // Passes 0 as the starting depth together with the caller's maxDepth. The cache is
            // shared across the whole copy.
            return clazz.cast(com_ixdedex_core_database_model_GroupModelRealmProxy.createDetachedCopy((com.ixdedex.core.database.model.GroupModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.ixdedex.core.database.model.ChatModel.class)) {
            return clazz.cast(com_ixdedex_core_database_model_ChatModelRealmProxy.createDetachedCopy((com.ixdedex.core.database.model.ChatModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.ixdedex.core.database.model.GroupContactModel.class)) {
            return clazz.cast(com_ixdedex_core_database_model_GroupContactModelRealmProxy.createDetachedCopy((com.ixdedex.core.database.model.GroupContactModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.ixdedex.core.database.model.ContactModel.class)) {
            return clazz.cast(com_ixdedex_core_database_model_ContactModelRealmProxy.createDetachedCopy((com.ixdedex.core.database.model.ContactModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.ixdedex.core.database.model.RoomModel.class)) {
            return clazz.cast(com_ixdedex_core_database_model_RoomModelRealmProxy.createDetachedCopy((com.ixdedex.core.database.model.RoomModel) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingClassException(clazz);
        }
    }

    @Override
    public boolean transformerApplied() {
        // Returns true unconditionally, with no check of any runtime state.
        return true;
    }

}
