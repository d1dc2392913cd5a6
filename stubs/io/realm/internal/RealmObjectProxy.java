// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. See Realm.java for how this in-memory stand-in works.
package io.realm.internal;

/**
 * Implemented by the proxy classes that Realm's annotation processor generates for managed objects. The stand-in
 * manages the model objects themselves and makes no proxies, so nothing implements it here.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
