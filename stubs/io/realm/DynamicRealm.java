// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. See Realm.java for how this in-memory stand-in works.
package io.realm;

/** The untyped view of a Realm that a migration works on. The stores here start empty each run, so no migration is ever due. */
public class DynamicRealm {
    private DynamicRealm() {
    }
}
