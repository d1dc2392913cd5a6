// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. See Realm.java for how this in-memory stand-in works.
package io.realm;

/** Options of copyToRealmOrUpdate; the stand-in copies every field either way. */
public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
