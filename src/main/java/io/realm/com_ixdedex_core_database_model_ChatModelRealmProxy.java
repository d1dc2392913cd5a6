/*
 * Maps ChatModel onto a nine-column Realm table. Managed instances get getters and setters that
 * read and write the Row held in proxyState, with chatId as the string primary key and contact as
 * a link to a ContactModel row. Static helpers do the rest: they build the expected schema and the
 * column-index lookup, create objects from a JSONObject or a JsonReader, copy unmanaged objects in
 * (copyOrUpdate, then copy or update), write objects straight to native table columns (insert,
 * insertOrUpdate), and copy managed objects back out (createDetachedCopy). The copy and insert
 * paths share a cache map keyed by source object, so an object reached twice, including through
 * the contact link, maps to one row. Each proxy built in this file is constructed right after a
 * context from BaseRealm.ckc is filled with realm, row and column info, and that context is
 * cleared straight after.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.ixdedex.core.database.model.ChatModel;
import com.ixdedex.core.database.model.ContactModel;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class com_ixdedex_core_database_model_ChatModelRealmProxy extends ChatModel
        implements RealmObjectProxy, com_ixdedex_core_database_model_ChatModelRealmProxyInterface {

    /**
     * Holds the column index of each ChatModel field, looked up by name in the open schema, so
     * accessors can address Row columns by number. schemaKey is what OsObjectBuilder is given in
     * copy and update.
     */
    static final class ChatModelColumnInfo extends ColumnInfo {
        long chatIdIndex;
        long timestampIndex;
        long msgTypeIndex;
        long msgIndex;
        long originalMsgIndex;
        long localPathIndex;
        long msgStateIndex;
        long roomNoIndex;
        long contactIndex;
        long schemaKey;

        ChatModelColumnInfo(OsSchemaInfo schemaInfo) {
            // Nine matches the number of fields looked up below and the field count passed to the
            // schema builder in createExpectedObjectSchemaInfo. Adding a field means changing all
            // three places.
            super(9);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.gz("ChatModel");
            // Each call passes the field name twice together with the object schema and keeps the
            // returned long as that field's column index. The strings must match the names
            // declared in createExpectedObjectSchemaInfo.
            this.chatIdIndex = a("chatId", "chatId", objectSchemaInfo);
            this.timestampIndex = a("timestamp", "timestamp", objectSchemaInfo);
            this.msgTypeIndex = a("msgType", "msgType", objectSchemaInfo);
            this.msgIndex = a("msg", "msg", objectSchemaInfo);
            this.originalMsgIndex = a("originalMsg", "originalMsg", objectSchemaInfo);
            this.localPathIndex = a("localPath", "localPath", objectSchemaInfo);
            this.msgStateIndex = a("msgState", "msgState", objectSchemaInfo);
            this.roomNoIndex = a("roomNo", "roomNo", objectSchemaInfo);
            this.contactIndex = a("contact", "contact", objectSchemaInfo);
            schemaKey = objectSchemaInfo.XV();
        }

        /**
         * Copies every index, schemaKey included, from one ChatModelColumnInfo to another. Both
         * arguments must be ChatModelColumnInfo or the casts throw ClassCastException. A field
         * added to the class needs a line here too, or the destination keeps its old index for it.
         */
        @Override
        protected final void a(ColumnInfo src, ColumnInfo dst) {
            final ChatModelColumnInfo rawSrc = (ChatModelColumnInfo) src;
            final ChatModelColumnInfo rawDst = (ChatModelColumnInfo) dst;
            rawDst.chatIdIndex = rawSrc.chatIdIndex;
            rawDst.timestampIndex = rawSrc.timestampIndex;
            rawDst.msgTypeIndex = rawSrc.msgTypeIndex;
            rawDst.msgIndex = rawSrc.msgIndex;
            rawDst.originalMsgIndex = rawSrc.originalMsgIndex;
            rawDst.localPathIndex = rawSrc.localPathIndex;
            rawDst.msgStateIndex = rawSrc.msgStateIndex;
            rawDst.roomNoIndex = rawSrc.roomNoIndex;
            rawDst.contactIndex = rawSrc.contactIndex;
            rawDst.schemaKey = rawSrc.schemaKey;
        }
    }

    /**
     * Column indexes used by every accessor. Assigned only in realm$injectObjectContext, from the
     * context's WM().
     */
    private ChatModelColumnInfo columnInfo;
    /**
     * Realm and Row this proxy reads and writes. It is null until realm$injectObjectContext runs,
     * and the null check there is what makes injection happen at most once.
     */
    private ProxyState<ChatModel> proxyState;
    /**
     * Built once when the class loads, so getExpectedObjectSchemaInfo hands out the same object on
     * every call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    com_ixdedex_core_database_model_ChatModelRealmProxy() {
        // proxyState is only assigned in realm$injectObjectContext, so that method must already
        // have run by the time this line executes; otherwise the call is made on null.
        proxyState.WZ();
    }

    @Override
    public void realm$injectObjectContext() {
        // A second call is a no-op, so a proxy stays bound to the row it got first even if the
        // context has since been refilled.
        if (this.proxyState != null) {
            return;
        }
        // Reads the context that newProxyInstance, copyOrUpdate and createOrUpdateUsingJsonObject
        // fill through objectContext.a just before constructing a proxy. The values held at this
        // moment decide which realm and row the proxy is bound to.
        final BaseRealm.RealmObjectContext context = BaseRealm.ckc.get();
        // WM() must hold a ChatModelColumnInfo. That is why each caller in this file passes
        // realm.WI().Y(ChatModel.class) or a columnInfo of this type into objectContext.a.
        this.columnInfo = (ChatModelColumnInfo) context.WM();
        this.proxyState = new ProxyState<ChatModel>(this);
        // The remaining context values are handed to the new ProxyState unchanged, one setter call
        // each.
        proxyState.a(context.WK());
        proxyState.a(context.WL());
        proxyState.bZ(context.WN());
        proxyState.af(context.WO());
    }

    /**
     * Calls WF() on the owning realm before the read, as every getter and the plain-write setter
     * path here do, then reads the string stored at chatIdIndex in the bound Row.
     */
    @Override
    public String realmGet$chatId() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.chatIdIndex);
    }

    /**
     * chatId is the primary key. Outside the WY() branch any call throws RealmException after
     * WF(), even when the new value equals the stored one. Inside that branch the call returns and
     * the stored key stays as it was.
     */
    @Override
    public void realmSet$chatId(String value) {
        if (proxyState.WY()) {
            // Primary Key
            return;
        }
        proxyState.WT().WF();
        throw new RealmException("Primary key field 'chatId' cannot be changed after object was created.");
    }

    @Override
    public long realmGet$timestamp() {
        proxyState.WT().WF();
        return proxyState.WU().getLong(columnInfo.timestampIndex);
    }

    /**
     * Scalar setters have two write paths. When proxyState.WY() is true, nothing is written if
     * WV() is false; otherwise the value goes through the row's Table with the row index and a
     * trailing true. When WY() is false, the value is written straight to the Row with setLong.
     * The other int and String setters below follow the same shape.
     */
    @Override
    public void realmSet$timestamp(long value) {
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            Row row = proxyState.WU();
            row.getTable().a(columnInfo.timestampIndex,
                    row.getIndex(), value, true);
            return;
        }
        proxyState.WT().WF();
        proxyState.WU().setLong(columnInfo.timestampIndex, value);
    }

    /**
     * msgType is stored as a long and narrowed on read, and (int) keeps only the low 32 bits. A
     * stored 4294967297 (2^32 + 1) would therefore read back as 1. Values written through
     * realmSet$msgType always fit, since they start as int.
     */
    @Override
    public int realmGet$msgType() {
        proxyState.WT().WF();
        return (int) proxyState.WU().getLong(columnInfo.msgTypeIndex);
    }

    /**
     * The int widens to long in both branches, so any int, negative ones included, reads back
     * unchanged through realmGet$msgType.
     */
    @Override
    public void realmSet$msgType(int value) {
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            Row row = proxyState.WU();
            row.getTable().a(columnInfo.msgTypeIndex,
                    row.getIndex(), value, true);
            return;
        }
        proxyState.WT().WF();
        proxyState.WU().setLong(columnInfo.msgTypeIndex, value);
    }

    @Override
    public String realmGet$msg() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.msgIndex);
    }

    /**
     * msg is declared nullable in the schema. Null is routed to a separate overload in each
     * branch, because the string overloads take the value itself: Table.a without a value in the
     * WY() branch, and Row.setNull otherwise.
     */
    @Override
    public void realmSet$msg(String value) {
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            Row row = proxyState.WU();
            if (value == null) {
                row.getTable().a(columnInfo.msgIndex,
                        row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.msgIndex,
                        row.getIndex(), value, true);
            }
            return;
        }
        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().setNull(columnInfo.msgIndex);
            return;
        }
        proxyState.WU().setString(columnInfo.msgIndex, value);
    }

    @Override
    public String realmGet$originalMsg() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.originalMsgIndex);
    }

    /**
     * Same null routing as realmSet$msg, for the nullable originalMsg column.
     */
    @Override
    public void realmSet$originalMsg(String value) {
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            Row row = proxyState.WU();
            if (value == null) {
                row.getTable().a(columnInfo.originalMsgIndex,
                        row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.originalMsgIndex,
                        row.getIndex(), value, true);
            }
            return;
        }
        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().setNull(columnInfo.originalMsgIndex);
            return;
        }
        proxyState.WU().setString(columnInfo.originalMsgIndex, value);
    }

    @Override
    public String realmGet$localPath() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.localPathIndex);
    }

    /**
     * Same null routing as realmSet$msg, for the nullable localPath column.
     */
    @Override
    public void realmSet$localPath(String value) {
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            Row row = proxyState.WU();
            if (value == null) {
                row.getTable().a(columnInfo.localPathIndex,
                        row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.localPathIndex,
                        row.getIndex(), value, true);
            }
            return;
        }
        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().setNull(columnInfo.localPathIndex);
            return;
        }
        proxyState.WU().setString(columnInfo.localPathIndex, value);
    }

    @Override
    public int realmGet$msgState() {
        proxyState.WT().WF();
        return (int) proxyState.WU().getLong(columnInfo.msgStateIndex);
    }

    /**
     * Same shape as realmSet$msgType. msgState is a required column in the schema and an int
     * cannot be null, so there is no null branch.
     */
    @Override
    public void realmSet$msgState(int value) {
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            Row row = proxyState.WU();
            row.getTable().a(columnInfo.msgStateIndex,
                    row.getIndex(), value, true);
            return;
        }
        proxyState.WT().WF();
        proxyState.WU().setLong(columnInfo.msgStateIndex, value);
    }

    @Override
    public String realmGet$roomNo() {
        proxyState.WT().WF();
        return proxyState.WU().getString(columnInfo.roomNoIndex);
    }

    /**
     * Same null routing as realmSet$msg, for the nullable roomNo column.
     */
    @Override
    public void realmSet$roomNo(String value) {
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            Row row = proxyState.WU();
            if (value == null) {
                row.getTable().a(columnInfo.roomNoIndex,
                        row.getIndex(), true);
            } else {
                row.getTable().a(columnInfo.roomNoIndex,
                        row.getIndex(), value, true);
            }
            return;
        }
        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().setNull(columnInfo.roomNoIndex);
            return;
        }
        proxyState.WU().setString(columnInfo.roomNoIndex, value);
    }

    /**
     * Returns null when the link column is empty. Otherwise it asks the owning realm for a
     * ContactModel bound to the linked row index, passing false and an empty name list.
     */
    @Override
    public ContactModel realmGet$contact() {
        proxyState.WT().WF();
        if (proxyState.WU().isNullLink(columnInfo.contactIndex)) {
            return null;
        }
        return proxyState.WT().a(ContactModel.class, proxyState.WU().getLink(columnInfo.contactIndex), false, Collections.<String>emptyList());
    }

    /**
     * Linking works by row index, so the target must end up managed in this realm before it is
     * stored. Null clears the link in both branches.
     */
    @Override
    public void realmSet$contact(ContactModel value) {
        if (proxyState.WY()) {
            if (!proxyState.WV()) {
                return;
            }
            // If WW() names contact, the call is a no-op and the link is left as it is.
            if (proxyState.WW().contains("contact")) {
                return;
            }
            // An unmanaged ContactModel has no row to point to, so it is first copied in through
            // Realm.a and the returned managed object is linked instead. This cast needs the
            // owning realm to be a Realm.
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.WT()).a(value);
            }
            Row row = proxyState.WU();
            if (value == null) {
                row.nullifyLink(columnInfo.contactIndex);
            } else {
                // proxyState.a(value) runs before the link is set, in both branches. The link then
                // uses the row index from value's own proxy state, so value must be a
                // RealmObjectProxy by this point.
                proxyState.a(value);
                row.getTable().b(columnInfo.contactIndex,
                    row.getIndex(),
                    ((RealmObjectProxy) value).realmGet$proxyState().WU().getIndex(),
                    true);
            }
            return;
        }
        proxyState.WT().WF();
        if (value == null) {
            proxyState.WU().nullifyLink(columnInfo.contactIndex);
            return;
        }
        // Unlike the WY() branch, an unmanaged value is not copied in first here. The cast on the
        // next line needs a RealmObjectProxy.
        proxyState.a(value);
        proxyState.WU().setLink(columnInfo.contactIndex, ((RealmObjectProxy) value).realmGet$proxyState().WU().getIndex());
    }

    /**
     * Declares the table name, nine fields and their types in the same order as
     * ChatModelColumnInfo looks them up. The result is cached in expectedObjectSchemaInfo.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ChatModel", 9, 0);
        // chatId is the only field whose first two flags are true, matching its use as the key
        // column in table.g and OsObject.createRowWithPrimaryKey. The last flag is true for
        // exactly timestamp, msgType and msgState, the three fields whose null the JSON readers
        // reject.
        builder.a("chatId", RealmFieldType.STRING, true, true, true);
        builder.a("timestamp", RealmFieldType.INTEGER, false, false, true);
        builder.a("msgType", RealmFieldType.INTEGER, false, false, true);
        builder.a("msg", RealmFieldType.STRING, false, false, false);
        builder.a("originalMsg", RealmFieldType.STRING, false, false, false);
        builder.a("localPath", RealmFieldType.STRING, false, false, false);
        builder.a("msgState", RealmFieldType.INTEGER, false, false, true);
        builder.a("roomNo", RealmFieldType.STRING, false, false, false);
        // contact is declared as an OBJECT column that names its target class instead of taking
        // the three flags.
        builder.a("contact", RealmFieldType.OBJECT, "ContactModel");
        return builder.XW();
    }

    /**
     * Hands out the instance built at class load rather than building a new schema.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Each call builds a new ChatModelColumnInfo by looking up ChatModel in the given schema.
     */
    public static ChatModelColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ChatModelColumnInfo(schemaInfo);
    }

    /**
     * The same name is used to build the schema and to look it up in ChatModelColumnInfo.
     */
    public static String getSimpleClassName() {
        return "ChatModel";
    }

    /**
     * Finds or creates the ChatModel for the chatId in json, then applies each key that json
     * contains. With update false, a new object is always requested from the realm. With update
     * true, an existing row with the same chatId is reused and only the keys present in json
     * overwrite its values.
     */
    public static ChatModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = new ArrayList<String>(1);
        // When json carries contact, the field name goes into the list given to realm.a on
        // creation. contact is still set at the end of this method from the nested object.
        if (json.has("contact")) {
            excludeFields.add("contact");
        }
        ChatModel obj = null;
        if (update) {
            Table table = realm.U(ChatModel.class);
            ChatModelColumnInfo columnInfo = (ChatModelColumnInfo) realm.WI().Y(ChatModel.class);
            long pkColumnIndex = columnInfo.chatIdIndex;
            // -1 means no matching row. A null chatId in json is never searched for, so with
            // update true it always falls through to creation.
            long rowIndex = -1L;
            if (!json.isNull("chatId")) {
                rowIndex = table.g(pkColumnIndex, json.getString("chatId"));
            }
            if (rowIndex != -1L) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.ckc.get();
                try {
                    // The found row is put into the context so the proxy built on the next line
                    // binds to it. The finally block clears the context even if construction
                    // throws.
                    objectContext.a(realm, table.co(rowIndex), realm.WI().Y(ChatModel.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_ixdedex_core_database_model_ChatModelRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            // The key must be present even for creation. A present but null chatId is accepted and
            // creates an object with a null primary key.
            if (!json.has("chatId")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'chatId'.");
            }
            if (json.isNull("chatId")) {
                obj = (com_ixdedex_core_database_model_ChatModelRealmProxy) realm.a(ChatModel.class, null, true, excludeFields);
            } else {
                obj = (com_ixdedex_core_database_model_ChatModelRealmProxy) realm.a(ChatModel.class, json.getString("chatId"), true, excludeFields);
            }
        }

        // obj is now either the existing row's proxy or the newly created object. Keys absent from
        // json leave stored values as they were. Example: {"chatId":"c1","msg":null} with update
        // true and row c1 present clears msg and keeps timestamp, msgType and the rest.
        final com_ixdedex_core_database_model_ChatModelRealmProxyInterface objProxy = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) obj;
        if (json.has("timestamp")) {
            if (json.isNull("timestamp")) {
                // This is thrown after obj was found or created, and after any earlier fields in
                // this method were set.
                throw new IllegalArgumentException("Trying to set non-nullable field 'timestamp' to null.");
            } else {
                objProxy.realmSet$timestamp((long) json.getLong("timestamp"));
            }
        }
        if (json.has("msgType")) {
            if (json.isNull("msgType")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'msgType' to null.");
            } else {
                // json.getInt accepts numbers and numeric strings and truncates a fractional
                // value, so 3.7 becomes 3. Any other value throws JSONException.
                objProxy.realmSet$msgType((int) json.getInt("msgType"));
            }
        }
        if (json.has("msg")) {
            if (json.isNull("msg")) {
                objProxy.realmSet$msg(null);
            } else {
                objProxy.realmSet$msg((String) json.getString("msg"));
            }
        }
        if (json.has("originalMsg")) {
            if (json.isNull("originalMsg")) {
                objProxy.realmSet$originalMsg(null);
            } else {
                objProxy.realmSet$originalMsg((String) json.getString("originalMsg"));
            }
        }
        if (json.has("localPath")) {
            if (json.isNull("localPath")) {
                objProxy.realmSet$localPath(null);
            } else {
                objProxy.realmSet$localPath((String) json.getString("localPath"));
            }
        }
        if (json.has("msgState")) {
            if (json.isNull("msgState")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'msgState' to null.");
            } else {
                objProxy.realmSet$msgState((int) json.getInt("msgState"));
            }
        }
        if (json.has("roomNo")) {
            if (json.isNull("roomNo")) {
                objProxy.realmSet$roomNo(null);
            } else {
                objProxy.realmSet$roomNo((String) json.getString("roomNo"));
            }
        }
        if (json.has("contact")) {
            if (json.isNull("contact")) {
                objProxy.realmSet$contact(null);
            } else {
                // The nested object is resolved with the same update flag, so with update true an
                // existing ContactModel with a matching key is reused rather than duplicated.
                ContactModel contactObj = com_ixdedex_core_database_model_ContactModelRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("contact"), update);
                objProxy.realmSet$contact(contactObj);
            }
        }
        return obj;
    }

    /**
     * JsonReader is only available from API 11, hence the annotation. Reads one JSON object field
     * by field into an unmanaged ChatModel, then copies it into the realm in a single call at the
     * end.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static ChatModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // A plain ChatModel, not a proxy, so the realmSet$ calls below run ChatModel's own
        // setters. The cast on the next line requires ChatModel to implement the proxy interface.
        final ChatModel obj = new ChatModel();
        final com_ixdedex_core_database_model_ChatModelRealmProxyInterface objProxy = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) obj;
        boolean jsonHasPrimaryKey = false;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("chatId")) {
                // peek() decides the branch before any value is consumed. A null token must be
                // consumed with skipValue, or the reader would still be positioned on it when
                // nextName is called.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$chatId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$chatId(null);
                }
                // Set for a null value too, so {"chatId":null} passes the presence check below.
                jsonHasPrimaryKey = true;
            } else if (name.equals("timestamp")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, leaving the reader positioned
                    // after this value.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'timestamp' to null.");
                } else {
                    objProxy.realmSet$timestamp((long) reader.nextLong());
                }
            } else if (name.equals("msgType")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'msgType' to null.");
                } else {
                    objProxy.realmSet$msgType((int) reader.nextInt());
                }
            } else if (name.equals("msg")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$msg((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$msg(null);
                }
            } else if (name.equals("originalMsg")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$originalMsg((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$originalMsg(null);
                }
            } else if (name.equals("localPath")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$localPath((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$localPath(null);
                }
            } else if (name.equals("msgState")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'msgState' to null.");
                } else {
                    objProxy.realmSet$msgState((int) reader.nextInt());
                }
            } else if (name.equals("roomNo")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$roomNo((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$roomNo(null);
                }
            } else if (name.equals("contact")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$contact(null);
                } else {
                    // The nested ContactModel is read from the same reader, which is positioned at
                    // the start of the nested object, so it must consume exactly that object
                    // before this loop continues.
                    ContactModel contactObj = com_ixdedex_core_database_model_ContactModelRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$contact(contactObj);
                }
            } else {
                // Names this class does not map are skipped together with their whole value,
                // nested objects and arrays included.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The check comes after endObject, so the whole object is read before a missing key is
        // reported.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'chatId'.");
        }
        // The result of realm.a(obj) is returned, not obj itself.
        return realm.a(obj);
    }

    /**
     * Binds a new proxy to row by filling the context, constructing, and clearing the context
     * again, so a later construction cannot pick up this row.
     */
    private static com_ixdedex_core_database_model_ChatModelRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.ckc.get();
        objectContext.a(realm, row, realm.WI().Y(ChatModel.class), false, Collections.<String>emptyList());
        com_ixdedex_core_database_model_ChatModelRealmProxy proxyObject = new com_ixdedex_core_database_model_ChatModelRealmProxy();
        objectContext.clear();
        return proxyObject;
    }

    /**
     * Returns a managed ChatModel in realm for object. An object already managed by a realm at the
     * same path is returned as is. A source already in cache returns its stored proxy. With update
     * true and a row with the same chatId present, that row is overwritten through update;
     * otherwise a new row is written through copy.
     */
    public static ChatModel copyOrUpdate(Realm realm, ChatModelColumnInfo columnInfo, ChatModel object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().WT() != null) {
                final BaseRealm otherRealm = proxy.realmGet$proxyState().WT();
                // When the two realms' cjX values differ, IllegalArgumentException is thrown
                // before the path comparison is made.
                if (otherRealm.cjX != realm.cjX) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // When the paths differ, the object is not returned and goes on to be copied like
                // an unmanaged one.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.ckc.get();
        // Consulted before any table lookup, so a source met twice in one call tree, for example
        // through a contact link, maps to one proxy.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ChatModel) cachedRealmObject;
        }

        com_ixdedex_core_database_model_ChatModelRealmProxy realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.U(ChatModel.class);
            // chatId is read through the proxy interface, so object must implement it. -1 from
            // table.g means no row has that key.
            long rowIndex = table.g(columnInfo.chatIdIndex, ((com_ixdedex_core_database_model_ChatModelRealmProxyInterface) object).realmGet$chatId());
            if (rowIndex == -1L) {
                canUpdate = false;
            } else {
                try {
                    objectContext.a(realm, table.co(rowIndex), columnInfo, false, Collections.<String>emptyList());
                    realmObject = new com_ixdedex_core_database_model_ChatModelRealmProxy();
                    // The source is cached before update runs, so any later cache lookup for it in
                    // this call tree gets this proxy instead of searching again.
                    cache.put(object, realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        // Example: update true and chatId "c1" already stored goes to update. update true with no
        // "c1" row goes to copy, and copy is still passed the original true, which it forwards to
        // the contact lookup. update false always goes to copy.
        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Writes newObject's scalar fields into a new row, then resolves the contact link. A source
     * already present in cache returns the stored proxy without writing a row.
     */
    public static ChatModel copy(Realm realm, ChatModelColumnInfo columnInfo, ChatModel newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ChatModel) cachedRealmObject;
        }

        com_ixdedex_core_database_model_ChatModelRealmProxyInterface realmObjectSource = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) newObject;
        Table table = realm.U(ChatModel.class);
        // All eight scalar columns, the primary key included, are gathered in the builder before
        // any row exists. Null strings are passed as they are.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.schemaKey, flags);
        builder.h(columnInfo.chatIdIndex, realmObjectSource.realmGet$chatId());
        builder.a(columnInfo.timestampIndex, realmObjectSource.realmGet$timestamp());
        builder.a(columnInfo.msgTypeIndex, realmObjectSource.realmGet$msgType());
        builder.h(columnInfo.msgIndex, realmObjectSource.realmGet$msg());
        builder.h(columnInfo.originalMsgIndex, realmObjectSource.realmGet$originalMsg());
        builder.h(columnInfo.localPathIndex, realmObjectSource.realmGet$localPath());
        builder.a(columnInfo.msgStateIndex, realmObjectSource.realmGet$msgState());
        builder.h(columnInfo.roomNoIndex, realmObjectSource.realmGet$roomNo());

        // YD() yields the Row that the new proxy is bound to. The source is cached before the link
        // is handled, so any later cache lookup for newObject in this call tree returns this copy.
        com_ixdedex_core_database_model_ChatModelRealmProxy realmObjectCopy = newProxyInstance(realm, builder.YD());
        cache.put(newObject, realmObjectCopy);

        // A null contact clears the link. A contact already in cache is linked to its stored
        // proxy. Any other contact is copied or updated first, with the same update flag and
        // cache.
        ContactModel contactObj = realmObjectSource.realmGet$contact();
        if (contactObj == null) {
            realmObjectCopy.realmSet$contact(null);
        } else {
            ContactModel cachecontact = (ContactModel) cache.get(contactObj);
            if (cachecontact != null) {
                realmObjectCopy.realmSet$contact(cachecontact);
            } else {
                realmObjectCopy.realmSet$contact(com_ixdedex_core_database_model_ContactModelRealmProxy.copyOrUpdate(realm, (com_ixdedex_core_database_model_ContactModelRealmProxy.ContactModelColumnInfo) realm.WI().Y(ContactModel.class), contactObj, update, cache, flags));
            }
        }
        return realmObjectCopy;
    }

    /**
     * Writes object straight to native columns and returns its row index, recording object to row
     * index in cache. An object already managed by a realm at the same path is not written; its
     * existing row index is returned instead.
     */
    public static long insert(Realm realm, ChatModel object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().WT() != null && proxy.realmGet$proxyState().WT().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().WU().getIndex();
            }
        }
        Table table = realm.U(ChatModel.class);
        long tableNativePtr = table.getNativePtr();
        ChatModelColumnInfo columnInfo = (ChatModelColumnInfo) realm.WI().Y(ChatModel.class);
        long pkColumnIndex = columnInfo.chatIdIndex;
        com_ixdedex_core_database_model_ChatModelRealmProxyInterface objProxy = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) object;
        String primaryKeyValue = objProxy.realmGet$chatId();
        long rowIndex = -1L;
        // A null key is never searched for, so it always goes to createRowWithPrimaryKey.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            // The primary key is already taken
            Table.aJ(primaryKeyValue);
        }
        // The index is cached before the contact is inserted, so a contact that leads back to this
        // object resolves to this row.
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.timestampIndex, rowIndex, objProxy.realmGet$timestamp(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.msgTypeIndex, rowIndex, objProxy.realmGet$msgType(), false);
        String realmGet$msg = objProxy.realmGet$msg();
        // A null string is skipped rather than written, so the column keeps whatever the row
        // already held. insertOrUpdate writes null explicitly instead.
        if (realmGet$msg != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.msgIndex, rowIndex, realmGet$msg, false);
        }
        String realmGet$originalMsg = objProxy.realmGet$originalMsg();
        if (realmGet$originalMsg != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.originalMsgIndex, rowIndex, realmGet$originalMsg, false);
        }
        String realmGet$localPath = objProxy.realmGet$localPath();
        if (realmGet$localPath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.localPathIndex, rowIndex, realmGet$localPath, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.msgStateIndex, rowIndex, objProxy.realmGet$msgState(), false);
        String realmGet$roomNo = objProxy.realmGet$roomNo();
        if (realmGet$roomNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.roomNoIndex, rowIndex, realmGet$roomNo, false);
        }

        ContactModel contactObj = objProxy.realmGet$contact();
        if (contactObj != null) {
            // A contact already in cache reuses its row index. Otherwise it is inserted first and
            // the link points at the index it returns. A null contact leaves the link untouched.
            Long cachecontact = cache.get(contactObj);
            if (cachecontact == null) {
                cachecontact = com_ixdedex_core_database_model_ContactModelRealmProxy.insert(realm, contactObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.contactIndex, rowIndex, cachecontact, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insert. Table, native pointer and column info are looked up once before the
     * loop. Every element must be a ChatModel or the cast throws ClassCastException.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.U(ChatModel.class);
        long tableNativePtr = table.getNativePtr();
        ChatModelColumnInfo columnInfo = (ChatModelColumnInfo) realm.WI().Y(ChatModel.class);
        long pkColumnIndex = columnInfo.chatIdIndex;
        while (objects.hasNext()) {
            ChatModel object = (ChatModel) objects.next();
            // Objects already in cache, from this loop or an earlier call sharing the map, are
            // skipped without rewriting their row.
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy proxy = (RealmObjectProxy) object;
                if (proxy.realmGet$proxyState().WT() != null && proxy.realmGet$proxyState().WT().getPath().equals(realm.getPath())) {
                    // A managed object from the same path is recorded with its existing row index
                    // and not rewritten, but it still counts as handled for later elements.
                    cache.put(object, proxy.realmGet$proxyState().WU().getIndex());
                    continue;
                }
            }
            com_ixdedex_core_database_model_ChatModelRealmProxyInterface objProxy = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) object;
            String primaryKeyValue = objProxy.realmGet$chatId();
            long rowIndex = -1L;
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
            }
            if (rowIndex == -1L) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
            } else {
                // The primary key is already taken
                Table.aJ(primaryKeyValue);
            }
            cache.put(object, rowIndex);
            Table.nativeSetLong(tableNativePtr, columnInfo.timestampIndex, rowIndex, objProxy.realmGet$timestamp(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.msgTypeIndex, rowIndex, objProxy.realmGet$msgType(), false);
            String realmGet$msg = objProxy.realmGet$msg();
            if (realmGet$msg != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.msgIndex, rowIndex, realmGet$msg, false);
            }
            String realmGet$originalMsg = objProxy.realmGet$originalMsg();
            if (realmGet$originalMsg != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.originalMsgIndex, rowIndex, realmGet$originalMsg, false);
            }
            String realmGet$localPath = objProxy.realmGet$localPath();
            if (realmGet$localPath != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.localPathIndex, rowIndex, realmGet$localPath, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.msgStateIndex, rowIndex, objProxy.realmGet$msgState(), false);
            String realmGet$roomNo = objProxy.realmGet$roomNo();
            if (realmGet$roomNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.roomNoIndex, rowIndex, realmGet$roomNo, false);
            }

            ContactModel contactObj = objProxy.realmGet$contact();
            if (contactObj != null) {
                Long cachecontact = cache.get(contactObj);
                if (cachecontact == null) {
                    cachecontact = com_ixdedex_core_database_model_ContactModelRealmProxy.insert(realm, contactObj, cache);
                }
                // The link is set through table.b with the row indexes rather than through
                // Table.nativeSetLink.
                table.b(columnInfo.contactIndex, rowIndex, cachecontact, false);
            }
        }
    }

    /**
     * Like insert, but an existing row with the same chatId is reused and every column is
     * overwritten. Nulls are written, not skipped, so the stored row matches object exactly.
     * Example: a stored row with msg "hi" and an object whose msg is null ends with msg null.
     */
    public static long insertOrUpdate(Realm realm, ChatModel object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy proxy = (RealmObjectProxy) object;
            if (proxy.realmGet$proxyState().WT() != null && proxy.realmGet$proxyState().WT().getPath().equals(realm.getPath())) {
                return proxy.realmGet$proxyState().WU().getIndex();
            }
        }
        Table table = realm.U(ChatModel.class);
        long tableNativePtr = table.getNativePtr();
        ChatModelColumnInfo columnInfo = (ChatModelColumnInfo) realm.WI().Y(ChatModel.class);
        long pkColumnIndex = columnInfo.chatIdIndex;
        com_ixdedex_core_database_model_ChatModelRealmProxyInterface objProxy = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) object;
        String primaryKeyValue = objProxy.realmGet$chatId();
        long rowIndex = -1L;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // No else branch: a found row is simply reused, which is what lets this method overwrite
        // existing data.
        if (rowIndex == -1L) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        Table.nativeSetLong(tableNativePtr, columnInfo.timestampIndex, rowIndex, objProxy.realmGet$timestamp(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.msgTypeIndex, rowIndex, objProxy.realmGet$msgType(), false);
        String realmGet$msg = objProxy.realmGet$msg();
        if (realmGet$msg != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.msgIndex, rowIndex, realmGet$msg, false);
        } else {
            // Writing null explicitly clears any value left from an earlier write to this row.
            Table.nativeSetNull(tableNativePtr, columnInfo.msgIndex, rowIndex, false);
        }
        String realmGet$originalMsg = objProxy.realmGet$originalMsg();
        if (realmGet$originalMsg != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.originalMsgIndex, rowIndex, realmGet$originalMsg, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.originalMsgIndex, rowIndex, false);
        }
        String realmGet$localPath = objProxy.realmGet$localPath();
        if (realmGet$localPath != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.localPathIndex, rowIndex, realmGet$localPath, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.localPathIndex, rowIndex, false);
        }
        Table.nativeSetLong(tableNativePtr, columnInfo.msgStateIndex, rowIndex, objProxy.realmGet$msgState(), false);
        String realmGet$roomNo = objProxy.realmGet$roomNo();
        if (realmGet$roomNo != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.roomNoIndex, rowIndex, realmGet$roomNo, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.roomNoIndex, rowIndex, false);
        }

        ContactModel contactObj = objProxy.realmGet$contact();
        if (contactObj != null) {
            Long cachecontact = cache.get(contactObj);
            if (cachecontact == null) {
                // Nested objects are written with insertOrUpdate too, so an existing ContactModel
                // row with the same key is overwritten rather than duplicated.
                cachecontact = com_ixdedex_core_database_model_ContactModelRealmProxy.insertOrUpdate(realm, contactObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.contactIndex, rowIndex, cachecontact, false);
        } else {
            // A null contact removes any link the existing row had.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.contactIndex, rowIndex);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate, with the same skip rules as the batch insert. Elements already
     * in cache or managed at the same path are not rewritten.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.U(ChatModel.class);
        long tableNativePtr = table.getNativePtr();
        ChatModelColumnInfo columnInfo = (ChatModelColumnInfo) realm.WI().Y(ChatModel.class);
        long pkColumnIndex = columnInfo.chatIdIndex;
        while (objects.hasNext()) {
            ChatModel object = (ChatModel) objects.next();
            if (cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy) {
                RealmObjectProxy proxy = (RealmObjectProxy) object;
                if (proxy.realmGet$proxyState().WT() != null && proxy.realmGet$proxyState().WT().getPath().equals(realm.getPath())) {
                    cache.put(object, proxy.realmGet$proxyState().WU().getIndex());
                    continue;
                }
            }
            com_ixdedex_core_database_model_ChatModelRealmProxyInterface objProxy = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) object;
            String primaryKeyValue = objProxy.realmGet$chatId();
            long rowIndex = -1L;
            if (primaryKeyValue != null) {
                rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
            }
            if (rowIndex == -1L) {
                rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
            }
            cache.put(object, rowIndex);
            Table.nativeSetLong(tableNativePtr, columnInfo.timestampIndex, rowIndex, objProxy.realmGet$timestamp(), false);
            Table.nativeSetLong(tableNativePtr, columnInfo.msgTypeIndex, rowIndex, objProxy.realmGet$msgType(), false);
            String realmGet$msg = objProxy.realmGet$msg();
            if (realmGet$msg != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.msgIndex, rowIndex, realmGet$msg, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.msgIndex, rowIndex, false);
            }
            String realmGet$originalMsg = objProxy.realmGet$originalMsg();
            if (realmGet$originalMsg != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.originalMsgIndex, rowIndex, realmGet$originalMsg, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.originalMsgIndex, rowIndex, false);
            }
            String realmGet$localPath = objProxy.realmGet$localPath();
            if (realmGet$localPath != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.localPathIndex, rowIndex, realmGet$localPath, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.localPathIndex, rowIndex, false);
            }
            Table.nativeSetLong(tableNativePtr, columnInfo.msgStateIndex, rowIndex, objProxy.realmGet$msgState(), false);
            String realmGet$roomNo = objProxy.realmGet$roomNo();
            if (realmGet$roomNo != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.roomNoIndex, rowIndex, realmGet$roomNo, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.roomNoIndex, rowIndex, false);
            }

            ContactModel contactObj = objProxy.realmGet$contact();
            if (contactObj != null) {
                Long cachecontact = cache.get(contactObj);
                if (cachecontact == null) {
                    cachecontact = com_ixdedex_core_database_model_ContactModelRealmProxy.insertOrUpdate(realm, contactObj, cache);
                }
                Table.nativeSetLink(tableNativePtr, columnInfo.contactIndex, rowIndex, cachecontact, false);
            } else {
                Table.nativeNullifyLink(tableNativePtr, columnInfo.contactIndex, rowIndex);
            }
        }
    }

    /**
     * Builds an unmanaged ChatModel holding realmObject's values, following contact down to
     * maxDepth. cache maps each managed source to its copy and the depth it was copied at, so
     * shared references produce one copy.
     */
    public static ChatModel createDetachedCopy(ChatModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Example: with maxDepth 0 the chat is copied at depth 0, and its contact is requested at
        // depth 1, which is above 0, so the copy's contact is null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ChatModel unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new ChatModel();
            // The copy is cached before its fields are filled, so a reference back to realmObject
            // from below returns this same object.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse the cached copy unless it was made deeper than this level
            if (currentDepth >= cachedObject.cnL) {
                return (ChatModel) cachedObject.cnM;
            }
            unmanagedObject = (ChatModel) cachedObject.cnM;
            // Example with maxDepth 2: an object first reached at depth 2 gets a null contact,
            // because depth 3 exceeds the limit. When it is later reached at depth 1, its fields
            // are refilled and cnL is set to 1, so its contact is now copied at depth 2.
            cachedObject.cnL = currentDepth;
        }
        com_ixdedex_core_database_model_ChatModelRealmProxyInterface unmanagedCopy = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) unmanagedObject;
        com_ixdedex_core_database_model_ChatModelRealmProxyInterface realmSource = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$chatId(realmSource.realmGet$chatId());
        unmanagedCopy.realmSet$timestamp(realmSource.realmGet$timestamp());
        unmanagedCopy.realmSet$msgType(realmSource.realmGet$msgType());
        unmanagedCopy.realmSet$msg(realmSource.realmGet$msg());
        unmanagedCopy.realmSet$originalMsg(realmSource.realmGet$originalMsg());
        unmanagedCopy.realmSet$localPath(realmSource.realmGet$localPath());
        unmanagedCopy.realmSet$msgState(realmSource.realmGet$msgState());
        unmanagedCopy.realmSet$roomNo(realmSource.realmGet$roomNo());
        // One level deeper for the linked object. The contact copy can come back null from the
        // depth limit even when the source has a contact.
        unmanagedCopy.realmSet$contact(com_ixdedex_core_database_model_ContactModelRealmProxy.createDetachedCopy(realmSource.realmGet$contact(), currentDepth + 1, maxDepth, cache));
        return unmanagedObject;
    }

    /**
     * Overwrites the row behind realmObject with every field of newObject and returns realmObject
     * itself. The builder is set up as in copy but finished with YC() rather than YD(), so no new
     * proxy is made.
     */
    static ChatModel update(Realm realm, com_ixdedex_core_database_model_ChatModelRealmProxy.ChatModelColumnInfo columnInfo, ChatModel realmObject, ChatModel newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_ixdedex_core_database_model_ChatModelRealmProxyInterface realmObjectTarget = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) realmObject;
        com_ixdedex_core_database_model_ChatModelRealmProxyInterface realmObjectSource = (com_ixdedex_core_database_model_ChatModelRealmProxyInterface) newObject;
        Table table = realm.U(ChatModel.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.schemaKey, flags);
        builder.h(columnInfo.chatIdIndex, realmObjectSource.realmGet$chatId());
        builder.a(columnInfo.timestampIndex, realmObjectSource.realmGet$timestamp());
        builder.a(columnInfo.msgTypeIndex, realmObjectSource.realmGet$msgType());
        builder.h(columnInfo.msgIndex, realmObjectSource.realmGet$msg());
        builder.h(columnInfo.originalMsgIndex, realmObjectSource.realmGet$originalMsg());
        builder.h(columnInfo.localPathIndex, realmObjectSource.realmGet$localPath());
        builder.a(columnInfo.msgStateIndex, realmObjectSource.realmGet$msgState());
        builder.h(columnInfo.roomNoIndex, realmObjectSource.realmGet$roomNo());

        ContactModel contactObj = realmObjectSource.realmGet$contact();
        if (contactObj == null) {
            // A null source contact is recorded through cx on the contact column rather than
            // through a value.
            builder.cx(columnInfo.contactIndex);
        } else {
            ContactModel cachecontact = (ContactModel) cache.get(contactObj);
            if (cachecontact != null) {
                builder.a(columnInfo.contactIndex, cachecontact);
            } else {
                // update is forced true for the nested object, regardless of how this path was
                // reached, so a matching ContactModel row is overwritten rather than duplicated.
                builder.a(columnInfo.contactIndex, com_ixdedex_core_database_model_ContactModelRealmProxy.copyOrUpdate(realm, (com_ixdedex_core_database_model_ContactModelRealmProxy.ContactModelColumnInfo) realm.WI().Y(ContactModel.class), contactObj, true, cache, flags));
            }
        }

        // Nothing is written to realmObject before this call. Every column value above goes in
        // together through the builder.
        builder.YC();
        return realmObject;
    }

    /**
     * A proxy whose object fails RealmObject.isValid yields only "Invalid object", without reading
     * any field. Otherwise the result looks like ChatModel =
     * proxy[{chatId:c1},{timestamp:5},...,{contact:null}].
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ChatModel = proxy[");
        stringBuilder.append("{");
        stringBuilder.append("chatId");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$chatId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("timestamp");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$timestamp());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("msgType");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$msgType());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("msg");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$msg() != null ? realmGet$msg() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("originalMsg");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$originalMsg() != null ? realmGet$originalMsg() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("localPath");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$localPath() != null ? realmGet$localPath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("msgState");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$msgState());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("roomNo");
        stringBuilder.append(":");
        stringBuilder.append(realmGet$roomNo() != null ? realmGet$roomNo() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("contact");
        stringBuilder.append(":");
        // Only the type name is printed for a linked contact, not its contents, so the output
        // never walks into the ContactModel row.
        stringBuilder.append(realmGet$contact() != null ? "ContactModel" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the same three things that equals compares: realm path, table name and row index. Two
     * proxies of the same row therefore hash alike even when they are distinct objects.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.WT().getPath();
        String tableName = proxyState.WU().getTable().getName();
        long rowIndex = proxyState.WU().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // XOR of the high and low halves folds the long into an int. For row index 5 both halves
        // give 5 ^ 0 = 5; for 2^32 + 1 the halves give 1 ^ 1 = 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a plain unmanaged ChatModel never equals a proxy,
        // even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;

        com_ixdedex_core_database_model_ChatModelRealmProxy aChatModel = (com_ixdedex_core_database_model_ChatModelRealmProxy)o;

        String path = proxyState.WT().getPath();
        String otherPath = aChatModel.proxyState.WT().getPath();
        // Null-safe comparison: two null paths count as equal, while one null and one non-null do
        // not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.WU().getTable().getName();
        String otherTableName = aChatModel.proxyState.WU().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Same path, same table and same row index means the same stored object, whatever its
        // field values.
        if (proxyState.WU().getIndex() != aChatModel.proxyState.WU().getIndex()) return false;

        return true;
    }

}
