/*
 * Realm migration that makes no schema changes. equals treats any two instances as equal and
 * hashCode returns a constant, so the two methods agree with each other.
 */
package com.ixdedex.mobiletalk.util;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class DefaultRealmMigration implements RealmMigration {

    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultRealmMigration;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // no schema changes to migrate
    }

    @Override
    public int hashCode() {
        return 37;
    }
}
