// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. See Realm.java for how this in-memory stand-in works.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The live result of a query: each read sees the store as it is after the last change, so a list held by a screen
 * grows as rows are stored. Change listeners run on the thread that added them, after a commit that changed the
 * rows or any stored field of them.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private List<E> rows;
    private long version = -1;
    private List<Object> notified;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private List<E> rows() {
        synchronized (realm.store) {
            if (version != realm.store.version) {
                rows = realm.store.select(query);
                version = realm.store.version;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** A new live result of the same query in the given order. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return query.sorted(fieldName, sortOrder).findAll();
    }

    public boolean deleteAllFromRealm() {
        List<E> all = new ArrayList<>(rows());
        for (E row : all) {
            ((RealmObject) row).deleteFromRealm();
        }
        return !all.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners.isEmpty()) {
            notified = contents();
            realm.observed.add(this);
        }
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.observed.remove(this);
    }

    void notifyIfChanged() {
        List<Object> now = contents();
        if (now.equals(notified)) {
            return;
        }
        notified = now;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }

    /** The rows and the stored values of each, to tell whether a commit changed anything seen here. */
    private List<Object> contents() {
        synchronized (realm.store) {
            List<Object> contents = new ArrayList<>();
            for (E row : rows()) {
                contents.add(row);
                for (Field field : RealmStore.fields(row.getClass())) {
                    contents.add(RealmStore.read(field, row));
                }
            }
            return contents;
        }
    }
}
