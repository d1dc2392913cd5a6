// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. See Realm.java for how this in-memory stand-in works.
package io.realm;

/** Marks a class whose objects Realm stores. */
public interface RealmModel {
}
