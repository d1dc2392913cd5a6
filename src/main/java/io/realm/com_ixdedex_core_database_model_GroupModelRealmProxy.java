/*
 * Backs GroupModel objects stored in a Realm database: instances read and write the seven
 * GroupModel fields directly from a database row, while the static methods build, copy, insert and
 * detach such rows. GroupModelColumnInfo resolves each field to a column index against a schema,
 * and every getter, setter and static writer addresses cells through those indices. Proxies get no
 * constructor arguments. Callers first load a shared BaseRealm.RealmObjectContext with the realm,
 * row and column info, then construct the proxy, then clear the context, and
 * realm$injectObjectContext takes its values from there. groupNum serves as the primary key:
 * lookups, inserts and updates match rows on it, and the proxy setter never changes it.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixdedex.core.database.model.GroupModel;

import io.realm.exceptions.RealmException;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends GroupModel so a proxy can be used wherever a GroupModel is expected. It overrides the
 * realmGet$/realmSet$ accessors of all seven fields, so field access goes to the row held by
 * proxyState rather than to Java fields.
 */
public class com_ixdedex_core_database_model_GroupModelRealmProxy extends GroupModel
        implements RealmObjectProxy, com_ixdedex_core_database_model_GroupModelRealmProxyInterface {

    /**
     * Holds the column index of each of the seven GroupModel fields for one schema. super(7)
     * passes a column count that matches the seven index fields. A new field therefore needs a new
     * index field, a lookup in the constructor, a line in the copy method and a new count, all
     * changed together.
     */
    static final class GroupModelColumnInfo extends io.realm.internal.ColumnInfo {

    	long groupNumIndex;
        long groupNameIndex;
        long groupOwnerIndex;
        long groupTypeIndex;
        long groupIntroIndex;
        long codeImgUrlIndex;
        long groupPhotoIndex;
        /**
         * Taken from the object schema. copy and update hand it to OsObjectBuilder together with
         * the table.
         */
        long schemaInfoPtr;

        GroupModelColumnInfo(OsSchemaInfo schemaInfo) {
            super(7);
            // Fetches the object schema stored under the name GroupModel. Each a(...) call below
            // resolves one field's column index from it, with the field name passed twice.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.gz("GroupModel");
            this.groupNumIndex = a("groupNum", "groupNum", objectSchemaInfo);
            this.groupNameIndex = a("groupName", "groupName", objectSchemaInfo);
            this.groupOwnerIndex = a("groupOwner", "groupOwner", objectSchemaInfo);
            this.groupTypeIndex = a("groupType", "groupType", objectSchemaInfo);
            this.groupIntroIndex = a("groupIntro", "groupIntro", objectSchemaInfo);
            this.codeImgUrlIndex = a("codeImgUrl", "codeImgUrl", objectSchemaInfo);
            this.groupPhotoIndex = a("groupPhoto", "groupPhoto", objectSchemaInfo);
            this.schemaInfoPtr = objectSchemaInfo.XV();
        }

		/**
		 * Copies every resolved index and the schema handle from src to dst. Both arguments must
		 * really be GroupModelColumnInfo, or the casts throw ClassCastException.
		 */
		@Override
		protected final void a(io.realm.internal.ColumnInfo src, io.realm.internal.ColumnInfo dst) {
		    final GroupModelColumnInfo srcInfo = (GroupModelColumnInfo)src;
		    final GroupModelColumnInfo dstInfo = (GroupModelColumnInfo)dst;
		    dstInfo.groupNumIndex = srcInfo.groupNumIndex;
            dstInfo.groupNameIndex = srcInfo.groupNameIndex;
            dstInfo.groupOwnerIndex = srcInfo.groupOwnerIndex;
            dstInfo.groupTypeIndex = srcInfo.groupTypeIndex;
            dstInfo.groupIntroIndex = srcInfo.groupIntroIndex;
            dstInfo.codeImgUrlIndex = srcInfo.codeImgUrlIndex;
            dstInfo.groupPhotoIndex = srcInfo.groupPhotoIndex;
            dstInfo.schemaInfoPtr = srcInfo.schemaInfoPtr;
		}
    }

    /**
     * Built once when the class is initialized, so every getExpectedObjectSchemaInfo call returns
     * this same instance.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Stays null until realm$injectObjectContext runs; every accessor below dereferences it, as it
     * does proxyState.
     */
    private com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo columnInfo;
    private ProxyState<GroupModel> proxyState;

    com_ixdedex_core_database_model_GroupModelRealmProxy() {
        proxyState.WZ();
    }

    @Override
    public void realm$injectObjectContext() {
        // Returns once a ProxyState exists, so a later call cannot rebind this proxy to whatever
        // the shared context holds by then.
        if (this.proxyState != null) {
            return;
        }

        // The context must already hold this proxy's realm, row and a GroupModelColumnInfo;
        // newProxyInstance, copyOrUpdate and createOrUpdateUsingJsonObject all fill it right
        // before constructing a proxy. The cast throws if the context holds column info of another
        // class.
        final BaseRealm.RealmObjectContext context = BaseRealm.ckc.get();
        this.columnInfo = (com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo)context.WM();

        // The new ProxyState receives the four other values stored in the context, one call each,
        // so it carries what the constructing caller put there.
        this.proxyState = new ProxyState<>(this);
        proxyState.a(context.WK());
        proxyState.a(context.WL());
        proxyState.bZ(context.WN());
        proxyState.af(context.WO());
    }


    @Override
    public String realmGet$groupNum() {
        // Reads the cell at the groupNum column of the proxy's row. The same WF() call on the
        // realm precedes each getter's read.
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.groupNumIndex);
    }

    @Override
    public void realmSet$groupNum(String value) {

        // Only when WY() is false does this setter throw. When WY() is true it returns without
        // writing, so the row keeps the key it was created with, and the value argument is ignored
        // in both cases.
        if (!proxyState.WY()) {
            proxyState.WT().WF();
            // Primary Key, check that it isn't modified.
            throw new RealmException("Primary key field 'groupNum' cannot be changed after object was created.");
        }

    }

    @Override
    public String realmGet$groupName() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.groupNameIndex);
    }

    @Override
    public void realmSet$groupName(String value) {
        // There are two write paths. When WY() is true, the write goes through the row's Table and
        // is skipped entirely if WV() is false. Otherwise it goes straight to the Row after WF().
        // In both paths, null is sent to a separate call that carries no value.
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            final Row row = proxyState.WU();
            if (value == null) {
                row.getTable().a(columnInfo.groupNameIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.groupNameIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().setNull(columnInfo.groupNameIndex);
        } else {
            proxyState.WU().setString(columnInfo.groupNameIndex, value);
        }
    }

    @Override
    public String realmGet$groupOwner() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.groupOwnerIndex);
    }

    @Override
    public void realmSet$groupOwner(String value) {
        // Same two-path write as realmSet$groupName, aimed at the groupOwner column.
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            final Row row = proxyState.WU();
            if (value == null) {
                row.getTable().a(columnInfo.groupOwnerIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.groupOwnerIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().setNull(columnInfo.groupOwnerIndex);
        } else {
            proxyState.WU().setString(columnInfo.groupOwnerIndex, value);
        }
    }

    @Override
    public int realmGet$groupType() {
        proxyState.WT().WF();
        // The column is read as a long and cast to int, which keeps only the low 32 bits; a stored
        // 4294967297 would read back as 1. Values written through realmSet$groupType always fit,
        // since they start as int.
        return (int) proxyState.WU().getLong(columnInfo.groupTypeIndex);
    }

    @Override
    public void realmSet$groupType(int value) {
        // groupType is a primitive int, so unlike the string setters there is no null branch. Both
        // paths widen the value to long for storage.
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            final Row row = proxyState.WU();
            row.getTable().a(columnInfo.groupTypeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.WT().WF();
        proxyState.WU().setLong(columnInfo.groupTypeIndex, value);
    }

    @Override
    public String realmGet$groupIntro() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.groupIntroIndex);
    }

    @Override
    public void realmSet$groupIntro(String value) {
        // Same two-path write as realmSet$groupName, aimed at the groupIntro column.
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            final Row row = proxyState.WU();
            if (value == null) {
                row.getTable().a(columnInfo.groupIntroIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.groupIntroIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().setNull(columnInfo.groupIntroIndex);
        } else {
            proxyState.WU().setString(columnInfo.groupIntroIndex, value);
        }
    }

    @Override
    public String realmGet$codeImgUrl() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.codeImgUrlIndex);
    }

    @Override
    public void realmSet$codeImgUrl(String value) {
        // Same two-path write as realmSet$groupName, aimed at the codeImgUrl column.
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            final Row row = proxyState.WU();
            if (value == null) {
                row.getTable().a(columnInfo.codeImgUrlIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.codeImgUrlIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().setNull(columnInfo.codeImgUrlIndex);
        } else {
            proxyState.WU().setString(columnInfo.codeImgUrlIndex, value);
        }
    }

    @Override
    public String realmGet$groupPhoto() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.groupPhotoIndex);
    }

    @Override
    public void realmSet$groupPhoto(String value) {
        // Same two-path write as realmSet$groupName, aimed at the groupPhoto column.
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            final Row row = proxyState.WU();
            if (value == null) {
                row.getTable().a(columnInfo.groupPhotoIndex, row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.groupPhotoIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().setNull(columnInfo.groupPhotoIndex);
        } else {
            proxyState.WU().setString(columnInfo.groupPhotoIndex, value);
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Declares the GroupModel layout this class expects; the count 7 matches the seven
        // builder.a calls. The three boolean flags are set for groupNum (all three) and groupType
        // (only the last). These are the key field and the one field the JSON readers refuse to
        // set to null.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("GroupModel", 7, 0);
        builder.a("groupNum", RealmFieldType.STRING, true, true, true);
        builder.a("groupName", RealmFieldType.STRING, false, false, false);
        builder.a("groupOwner", RealmFieldType.STRING, false, false, false);
        builder.a("groupType", RealmFieldType.INTEGER, false, false, true);
        builder.a("groupIntro", RealmFieldType.STRING, false, false, false);
        builder.a("codeImgUrl", RealmFieldType.STRING, false, false, false);
        builder.a("groupPhoto", RealmFieldType.STRING, false, false, false);
        return builder.XW();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * The indices are resolved anew on each call and are only meaningful for tables of the schema
     * passed in.
     */
    public static com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "GroupModel";
    }

    @SuppressWarnings("cast")
    public static GroupModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Empty, so no field is excluded when a new object is created below.
        final List<String> excludeFields = Collections.emptyList();
        GroupModel obj = null;
        // With update set, a row whose groupNum equals the JSON value is reused. org.json's isNull
        // is also true for a missing key, so a missing or null groupNum skips the lookup and falls
        // through to creation.
        if (update) {
            Table table = realm.U(GroupModel.class);
            long pkColumnIndex = ((com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo) realm.WI().Y(GroupModel.class)).groupNumIndex;
            long rowIndex = Table.NO_MATCH;
            if (!json.isNull("groupNum")) {
                rowIndex = table.g(pkColumnIndex, json.getString("groupNum"));
            }
            if (rowIndex != Table.NO_MATCH) {
                // The context is loaded only for the proxy's construction and cleared in finally,
                // so an exception during construction cannot leave this row in the shared context
                // for the next proxy.
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.ckc.get();
                try {
                    objectContext.a(realm, table.co(rowIndex), realm.WI().Y(GroupModel.class), false, Collections.<String> emptyList());
                    obj = new com_ixdedex_core_database_model_GroupModelRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // No reusable row: the key must be present. An explicit JSON null still creates an object
        // with a null key, while a missing key throws before anything is created.
        if (obj == null) {
            if (!json.has("groupNum")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'groupNum'.");
            }
            if(json.isNull("groupNum")) {
                obj = realm.a(GroupModel.class, null, true, excludeFields);
            } else {
                obj = realm.a(GroupModel.class, json.getString("groupNum"), true, excludeFields);
            }

        }

        // Fields absent from the JSON are left untouched, and explicit nulls clear the string
        // fields. Example: with update set and an existing row g1, {"groupNum":"g1","groupType":2}
        // changes only groupType on that row.
        final com_ixdedex_core_database_model_GroupModelRealmProxyInterface objProxy = (com_ixdedex_core_database_model_GroupModelRealmProxyInterface) obj;
        if (json.has("groupName")) {
            if (json.isNull("groupName")) {
                objProxy.realmSet$groupName(null);
            } else {
                objProxy.realmSet$groupName(json.getString("groupName"));
            }
        }
        if (json.has("groupOwner")) {
            if (json.isNull("groupOwner")) {
                objProxy.realmSet$groupOwner(null);
            } else {
                objProxy.realmSet$groupOwner(json.getString("groupOwner"));
            }
        }
        // groupType has no null value, so an explicit JSON null throws. This happens after the
        // object for groupNum has already been obtained above, and after earlier fields were set.
        if (json.has("groupType")) {
            if (json.isNull("groupType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'groupType' to null.");
            } else {
                objProxy.realmSet$groupType((int) json.getInt("groupType"));
            }
        }
        if (json.has("groupIntro")) {
            if (json.isNull("groupIntro")) {
                objProxy.realmSet$groupIntro(null);
            } else {
                objProxy.realmSet$groupIntro(json.getString("groupIntro"));
            }
        }
        if (json.has("codeImgUrl")) {
            if (json.isNull("codeImgUrl")) {
                objProxy.realmSet$codeImgUrl(null);
            } else {
                objProxy.realmSet$codeImgUrl(json.getString("codeImgUrl"));
            }
        }
        if (json.has("groupPhoto")) {
            if (json.isNull("groupPhoto")) {
                objProxy.realmSet$groupPhoto(null);
            } else {
                objProxy.realmSet$groupPhoto(json.getString("groupPhoto"));
            }
        }
        return obj;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static GroupModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        // Fills a plain GroupModel, not a proxy, so the realmSet$ calls below go to GroupModel's
        // own accessors; the filled object is handed to the realm only at the end.
        GroupModel obj = new GroupModel();
        final com_ixdedex_core_database_model_GroupModelRealmProxyInterface objProxy = (com_ixdedex_core_database_model_GroupModelRealmProxyInterface) obj;
        reader.beginObject();
        // Fields may arrive in any order. Unknown names are skipped with skipValue so the reader
        // is positioned on the next name.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("groupNum")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$groupNum((String)reader.nextString());
                } else {
                    // The null token must be consumed before the loop continues; otherwise the
                    // next nextName call would meet a value instead of a name and JsonReader would
                    // throw.
                    reader.skipValue();
                    objProxy.realmSet$groupNum(null);
                }
                // Set even for a null key, so only a missing groupNum fails the check after the
                // loop.
                jsonHasPrimaryKey = true;
            } else if (name.equals("groupName")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$groupName((String)reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$groupName(null);
                }
            } else if (name.equals("groupOwner")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$groupOwner((String)reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$groupOwner(null);
                }
            } else if (name.equals("groupType")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$groupType((int) reader.nextInt());
                } else {
                    // The null is consumed first, but the exception still abandons the rest of the
                    // object.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'groupType' to null.");
                }
            } else if (name.equals("groupIntro")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$groupIntro((String)reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$groupIntro(null);
                }
            } else if (name.equals("codeImgUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$codeImgUrl((String)reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$codeImgUrl(null);
                }
            } else if (name.equals("groupPhoto")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$groupPhoto((String)reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$groupPhoto(null);
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The key check waits for the whole object because groupNum may come after the other
        // fields.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'groupNum'.");
        }
        // The filled unmanaged object is passed to realm.a, and that call's result is what the
        // method returns.
        return realm.a(obj);
    }

    /**
     * Loads the shared context with this row and the GroupModel column info, constructs the proxy,
     * and clears the context right after, so a later proxy cannot pick up this row.
     */
    private static com_ixdedex_core_database_model_GroupModelRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.ckc.get();
        objectContext.a(realm, row, realm.WI().Y(GroupModel.class), false, Collections.<String> emptyList());
        com_ixdedex_core_database_model_GroupModelRealmProxy proxyObject = new com_ixdedex_core_database_model_GroupModelRealmProxy();
        objectContext.clear();
        return proxyObject;
    }

    public static GroupModel copyOrUpdate(Realm realm, com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo columnInfo, GroupModel object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A source object already managed by a Realm with a different cjX is rejected before
        // anything is written. One with the same cjX and the same path is returned unchanged, with
        // no copy. Same cjX with another path falls through and is copied.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            if (cachedRealmObject.realmGet$proxyState().WT() != null) {
                BaseRealm otherRealm = cachedRealmObject.realmGet$proxyState().WT();
                if (otherRealm.cjX != realm.cjX) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other" +
                            " threads cannot be copied into this Realm instance.");
                }
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.ckc.get();
        // The cache maps source objects to results already produced in this operation, so a source
        // met twice yields the same managed object and is not written twice.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (GroupModel) cachedRealmObject;
        }
        GroupModel realmObject = null;
        boolean canUpdate = update;
        // With update set, the row whose groupNum matches the source is looked up. On no match,
        // canUpdate becomes false and the method falls back to copy, still passing the original
        // update flag along.
        if (canUpdate) {
            Table table = realm.U(GroupModel.class);
            long pkColumnIndex = columnInfo.groupNumIndex;
            long rowIndex = table.g(pkColumnIndex, ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface) object).realmGet$groupNum());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    // The proxy for the matched row is cached under the source object before
                    // update runs.
                    objectContext.a(realm, table.co(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new com_ixdedex_core_database_model_GroupModelRealmProxy();
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Example: with update true and an existing row g1 for a source with groupNum g1, update
        // overwrites that row. With update false, or with no such row, copy creates a new one.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    public static GroupModel copy(Realm realm, com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo columnInfo, GroupModel newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (GroupModel) cachedRealmObject;
        }

        com_ixdedex_core_database_model_GroupModelRealmProxyInterface realmObjectSource = (com_ixdedex_core_database_model_GroupModelRealmProxyInterface) newObject;

        Table table = realm.U(GroupModel.class);
        // All seven values, key included, are staged in the builder. YD() then returns the Row,
        // which newProxyInstance wraps in a proxy.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.schemaInfoPtr, flags);

        builder.h(columnInfo.groupNumIndex, realmObjectSource.realmGet$groupNum());
        builder.h(columnInfo.groupNameIndex, realmObjectSource.realmGet$groupName());
        builder.h(columnInfo.groupOwnerIndex, realmObjectSource.realmGet$groupOwner());
        builder.a(columnInfo.groupTypeIndex, realmObjectSource.realmGet$groupType());
        builder.h(columnInfo.groupIntroIndex, realmObjectSource.realmGet$groupIntro());
        builder.h(columnInfo.codeImgUrlIndex, realmObjectSource.realmGet$codeImgUrl());
        builder.h(columnInfo.groupPhotoIndex, realmObjectSource.realmGet$groupPhoto());

        // Create the underlying object and cache it.
        Row row = builder.YD();
        com_ixdedex_core_database_model_GroupModelRealmProxy managedCopy = newProxyInstance(realm, row);
        // Cached under the source object so later references to the same source in this operation
        // resolve to this copy.
        cache.put(newObject, managedCopy);

        return managedCopy;
    }

    public static long insert(Realm realm, GroupModel object, Map<RealmModel,Long> cache) {
        // A managed object from a Realm with the same path is not written again; its current row
        // index is returned as is.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().WT() != null && ((RealmObjectProxy)object).realmGet$proxyState().WT().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().WU().getIndex();
        }
        Table table = realm.U(GroupModel.class);
        long tableNativePtr = table.getNativePtr();
        com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo columnInfo = (com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo) realm.WI().Y(GroupModel.class);
        long pkColumnIndex = columnInfo.groupNumIndex;
        String pkValue = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface) object).realmGet$groupNum();
        long rowIndex = Table.NO_MATCH;
        // A null key skips the search, so rowIndex stays NO_MATCH and a row is created with a null
        // key.
        if (pkValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, pkValue);
        }
        // On no match a row is created with the key. On a match the key goes to Table.aJ before
        // any field is written, which is the one point where insert handles a found row
        // differently from insertOrUpdate.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, pkValue);
        } else {
            Table.aJ(pkValue);
        }
        // The row index is cached before the fields are written, so the caller's map records this
        // object's row.
        cache.put(object, rowIndex);
        // Null strings are skipped rather than written, leaving that column as it was in the row.
        // groupType, being primitive, is written every time.
        String realmGet$groupName = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupName();
        if (realmGet$groupName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupNameIndex, rowIndex, realmGet$groupName, false);
        }
        String realmGet$groupOwner = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupOwner();
        if (realmGet$groupOwner != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupOwnerIndex, rowIndex, realmGet$groupOwner, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.groupTypeIndex, rowIndex, ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupType(), false);
        String realmGet$groupIntro = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupIntro();
        if (realmGet$groupIntro != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupIntroIndex, rowIndex, realmGet$groupIntro, false);
        }
        String realmGet$codeImgUrl = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$codeImgUrl();
        if (realmGet$codeImgUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codeImgUrlIndex, rowIndex, realmGet$codeImgUrl, false);
        }
        String realmGet$groupPhoto = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupPhoto();
        if (realmGet$groupPhoto != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupPhotoIndex, rowIndex, realmGet$groupPhoto, false);
        }
        return rowIndex;
    }

    /**
     * The table pointer and column info are resolved once for the whole iterator. Each object then
     * follows the same steps as the single-object insert.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.U(GroupModel.class);
        long tableNativePtr = table.getNativePtr();
        com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo columnInfo = (com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo) realm.WI().Y(GroupModel.class);
        long pkColumnIndex = columnInfo.groupNumIndex;
        GroupModel object = null;
        while (objects.hasNext()) {
            object = (GroupModel) objects.next();
            // Objects already in the cache are skipped, including duplicates met earlier in this
            // same iterator, so each object is written at most once per call.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().WT() != null && ((RealmObjectProxy)object).realmGet$proxyState().WT().getPath().equals(realm.getPath())) {
                    // Managed objects from a Realm with the same path only have their existing row
                    // index recorded.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().WU().getIndex());
                    continue;
                }
                String pkValue = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface) object).realmGet$groupNum();
                long rowIndex = Table.NO_MATCH;
                if (pkValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, pkValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, pkValue);
                } else {
                    Table.aJ(pkValue);
                }
                cache.put(object, rowIndex);
                String realmGet$groupName = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupName();
                if (realmGet$groupName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.groupNameIndex, rowIndex, realmGet$groupName, false);
                }
                String realmGet$groupOwner = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupOwner();
                if (realmGet$groupOwner != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.groupOwnerIndex, rowIndex, realmGet$groupOwner, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.groupTypeIndex, rowIndex, ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupType(), false);
                String realmGet$groupIntro = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupIntro();
                if (realmGet$groupIntro != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.groupIntroIndex, rowIndex, realmGet$groupIntro, false);
                }
                String realmGet$codeImgUrl = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$codeImgUrl();
                if (realmGet$codeImgUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codeImgUrlIndex, rowIndex, realmGet$codeImgUrl, false);
                }
                String realmGet$groupPhoto = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupPhoto();
                if (realmGet$groupPhoto != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.groupPhotoIndex, rowIndex, realmGet$groupPhoto, false);
                }
            }
        }
    }

    /**
     * Differs from insert in two ways: a row found by key is written into directly, and null
     * strings are stored as explicit nulls. The row thus ends up matching the object field by
     * field. Example: an object g1 with groupName null clears groupName on the existing g1 row, a
     * column insert would not write.
     */
    public static long insertOrUpdate(Realm realm, GroupModel object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().WT() != null && ((RealmObjectProxy)object).realmGet$proxyState().WT().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().WU().getIndex();
        }
        Table table = realm.U(GroupModel.class);
        long tableNativePtr = table.getNativePtr();
        com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo columnInfo = (com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo) realm.WI().Y(GroupModel.class);
        long pkColumnIndex = columnInfo.groupNumIndex;
        String pkValue = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface) object).realmGet$groupNum();
        long rowIndex = Table.NO_MATCH;
        if (pkValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, pkValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, pkValue);
        }
        cache.put(object, rowIndex);
        String realmGet$groupName = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupName();
        if (realmGet$groupName != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupNameIndex, rowIndex, realmGet$groupName, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.groupNameIndex, rowIndex, false);
        }
        String realmGet$groupOwner = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupOwner();
        if (realmGet$groupOwner != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupOwnerIndex, rowIndex, realmGet$groupOwner, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.groupOwnerIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.groupTypeIndex, rowIndex, ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupType(), false);
        String realmGet$groupIntro = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupIntro();
        if (realmGet$groupIntro != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupIntroIndex, rowIndex, realmGet$groupIntro, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.groupIntroIndex, rowIndex, false);
        }
        String realmGet$codeImgUrl = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$codeImgUrl();
        if (realmGet$codeImgUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.codeImgUrlIndex, rowIndex, realmGet$codeImgUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.codeImgUrlIndex, rowIndex, false);
        }
        String realmGet$groupPhoto = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupPhoto();
        if (realmGet$groupPhoto != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.groupPhotoIndex, rowIndex, realmGet$groupPhoto, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.groupPhotoIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate. Column info is resolved once, and cached and same-path managed
     * objects are skipped as in the batch insert.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.U(GroupModel.class);
        long tableNativePtr = table.getNativePtr();
        com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo columnInfo = (com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo) realm.WI().Y(GroupModel.class);
        long pkColumnIndex = columnInfo.groupNumIndex;
        GroupModel object = null;
        while (objects.hasNext()) {
            object = (GroupModel) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().WT() != null && ((RealmObjectProxy)object).realmGet$proxyState().WT().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().WU().getIndex());
                    continue;
                }
                String pkValue = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface) object).realmGet$groupNum();
                long rowIndex = Table.NO_MATCH;
                if (pkValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, pkValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, pkValue);
                }
                cache.put(object, rowIndex);
                String realmGet$groupName = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupName();
                if (realmGet$groupName != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.groupNameIndex, rowIndex, realmGet$groupName, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.groupNameIndex, rowIndex, false);
                }
                String realmGet$groupOwner = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupOwner();
                if (realmGet$groupOwner != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.groupOwnerIndex, rowIndex, realmGet$groupOwner, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.groupOwnerIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.groupTypeIndex, rowIndex, ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupType(), false);
                String realmGet$groupIntro = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupIntro();
                if (realmGet$groupIntro != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.groupIntroIndex, rowIndex, realmGet$groupIntro, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.groupIntroIndex, rowIndex, false);
                }
                String realmGet$codeImgUrl = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$codeImgUrl();
                if (realmGet$codeImgUrl != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.codeImgUrlIndex, rowIndex, realmGet$codeImgUrl, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.codeImgUrlIndex, rowIndex, false);
                }
                String realmGet$groupPhoto = ((com_ixdedex_core_database_model_GroupModelRealmProxyInterface)object).realmGet$groupPhoto();
                if (realmGet$groupPhoto != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.groupPhotoIndex, rowIndex, realmGet$groupPhoto, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.groupPhotoIndex, rowIndex, false);
                }
            }
        }
    }

    public static GroupModel createDetachedCopy(GroupModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Returns null for a null source or once currentDepth exceeds maxDepth; for example,
        // currentDepth 1 with maxDepth 0 gives null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        GroupModel unmanagedObject;
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.cnL) {
                return (GroupModel) cachedObject.cnM;
            } else {
                unmanagedObject = (GroupModel) cachedObject.cnM;
                cachedObject.cnL = currentDepth;
            }
        } else {
            // A new copy is cached before its fields are filled.
            unmanagedObject = new GroupModel();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        }
        com_ixdedex_core_database_model_GroupModelRealmProxyInterface unmanagedCopy = (com_ixdedex_core_database_model_GroupModelRealmProxyInterface) unmanagedObject;
        com_ixdedex_core_database_model_GroupModelRealmProxyInterface realmSource = (com_ixdedex_core_database_model_GroupModelRealmProxyInterface) realmObject;
        // All seven fields are plain values copied across, so nothing here recurses with a deeper
        // currentDepth.
        unmanagedCopy.realmSet$groupNum(realmSource.realmGet$groupNum());
        unmanagedCopy.realmSet$groupName(realmSource.realmGet$groupName());
        unmanagedCopy.realmSet$groupOwner(realmSource.realmGet$groupOwner());
        unmanagedCopy.realmSet$groupType(realmSource.realmGet$groupType());
        unmanagedCopy.realmSet$groupIntro(realmSource.realmGet$groupIntro());
        unmanagedCopy.realmSet$codeImgUrl(realmSource.realmGet$codeImgUrl());
        unmanagedCopy.realmSet$groupPhoto(realmSource.realmGet$groupPhoto());

        return unmanagedObject;
    }

    /**
     * Stages every field of newObject, key included, in a builder over the GroupModel table and
     * finishes with YC(). It returns the realmObject passed in, which copyOrUpdate built for the
     * matched row.
     */
    static GroupModel update(Realm realm, com_ixdedex_core_database_model_GroupModelRealmProxy.GroupModelColumnInfo columnInfo, GroupModel realmObject, GroupModel newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_ixdedex_core_database_model_GroupModelRealmProxyInterface realmObjectTarget = (com_ixdedex_core_database_model_GroupModelRealmProxyInterface) realmObject;
        com_ixdedex_core_database_model_GroupModelRealmProxyInterface realmObjectSource = (com_ixdedex_core_database_model_GroupModelRealmProxyInterface) newObject;
        Table table = realm.U(GroupModel.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.schemaInfoPtr, flags);
        builder.h(columnInfo.groupNumIndex, realmObjectSource.realmGet$groupNum());
        builder.h(columnInfo.groupNameIndex, realmObjectSource.realmGet$groupName());
        builder.h(columnInfo.groupOwnerIndex, realmObjectSource.realmGet$groupOwner());
        builder.a(columnInfo.groupTypeIndex, realmObjectSource.realmGet$groupType());
        builder.h(columnInfo.groupIntroIndex, realmObjectSource.realmGet$groupIntro());
        builder.h(columnInfo.codeImgUrlIndex, realmObjectSource.realmGet$codeImgUrl());
        builder.h(columnInfo.groupPhotoIndex, realmObjectSource.realmGet$groupPhoto());
        builder.YC();
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // Validity is checked first because every getter below reads from the row. Example output:
        // GroupModel = proxy[{groupNum:g1},{groupName:null},{groupOwner:null},{groupType:2},...].
        // A null groupNum also prints as null, since StringBuilder appends a null String that way.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("GroupModel = proxy[");
        stringBuilder.append("{groupNum:");
        stringBuilder.append(realmGet$groupNum());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupName:");
        stringBuilder.append(realmGet$groupName() != null ? realmGet$groupName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupOwner:");
        stringBuilder.append(realmGet$groupOwner() != null ? realmGet$groupOwner() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupType:");
        stringBuilder.append(realmGet$groupType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupIntro:");
        stringBuilder.append(realmGet$groupIntro() != null ? realmGet$groupIntro() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{codeImgUrl:");
        stringBuilder.append(realmGet$codeImgUrl() != null ? realmGet$codeImgUrl() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{groupPhoto:");
        stringBuilder.append(realmGet$groupPhoto() != null ? realmGet$groupPhoto() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Null until realm$injectObjectContext has run for this instance.
        return proxyState;
    }

    @Override
    public int hashCode() {
        // Combines the Realm path, table name and row index, the same three parts equals compares,
        // so equal proxies hash alike. The row index is folded to 32 bits as its high half XOR its
        // low half; for row 5 that term is 5, giving 31 * (31 * (31 * 17 + pathHash) + tableHash)
        // + 5.
        String realmName = proxyState.WT().getPath();
        String tableName = proxyState.WU().getTable().getName();
        long rowIndex = proxyState.WU().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two proxies are equal when they refer to the same row index of the same-named table in
        // Realms with the same path, even as different Java instances. The exact class check means
        // a plain GroupModel never equals a proxy.
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        com_ixdedex_core_database_model_GroupModelRealmProxy aGroupModel = (com_ixdedex_core_database_model_GroupModelRealmProxy)o;

        String path = proxyState.WT().getPath();
        String otherPath = aGroupModel.proxyState.WT().getPath();
        // Null paths match only each other; the same rule applies to table names below.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.WU().getTable().getName();
        String otherTableName = aGroupModel.proxyState.WU().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.WU().getIndex() != aGroupModel.proxyState.WU().getIndex()) return false;

        return true;
    }
}
