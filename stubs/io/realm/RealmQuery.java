// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. See Realm.java for how this in-memory stand-in works.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Conditions on the model's fields, named as in the model class, all of which a row must meet; plus an order. */
public class RealmQuery<E extends RealmModel> {
    final Realm realm;
    final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();
    String sortField;
    Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new Object[]{fieldName, value, true});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.add(new Object[]{fieldName, value, true});
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        conditions.add(new Object[]{fieldName, value, false});
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public E findFirst() {
        List<E> rows = realm.store.select(this);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Live results: they follow the store as it changes. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this);
    }

    boolean matches(Object row) {
        for (Object[] condition : conditions) {
            if (Objects.equals(RealmStore.value(row, (String) condition[0]), condition[1]) != (Boolean) condition[2]) {
                return false;
            }
        }
        return true;
    }

    RealmQuery<E> sorted(String fieldName, Sort sortOrder) {
        RealmQuery<E> copy = new RealmQuery<>(realm, clazz);
        copy.conditions.addAll(conditions);
        return copy.sort(fieldName, sortOrder);
    }
}
