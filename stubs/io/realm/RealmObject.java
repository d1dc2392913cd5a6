// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. See Realm.java for how this in-memory stand-in works.
package io.realm;

/**
 * Base class of the model classes. An object is managed while a store holds it: the object returned by findFirst,
 * createObject or copyToRealmOrUpdate is the stored object itself, so its setters change the stored values.
 */
public abstract class RealmObject implements RealmModel {
    /** The store that holds this object, null for an unmanaged (new, parsed or detached) object. Transient for Gson. */
    transient RealmStore store;

    /** Removes this object from its Realm; links to it from other stored objects become null. */
    public final void deleteFromRealm() {
        store.remove(this);
    }
}
