package io.realm;

import io.realm.annotations.RealmModule;

/**
 * Default Realm module for the app's model classes.
 */
@RealmModule
class DefaultRealmModule {
}
