// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. See Realm.java for how this in-memory stand-in works.
package io.realm;

/** Moves a database from an older schema version to the one of its configuration. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
