// Stand-in for Realm Java (io.realm): its runtime is a native library (librealm-jni) that does not run on the JVM
// or under Robolectric. This stand-in keeps the objects in memory, one store per configuration name, so that each
// account's database (named after the account) is apart from the others'. It stores, upserts by the models'
// @PrimaryKey fields, queries and sorts by field name (reflection on the model classes), deletes, makes detached
// copies (copyFromRealm), keeps query results live and calls their change listeners on the listening thread after a
// commit. Instances are counted per thread and configuration as Realm does. Unlike Realm, a transaction that fails
// inside executeTransaction keeps what it already wrote, and other threads see writes before the commit.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> OPEN = new ThreadLocal<>();

    final RealmConfiguration configuration;
    final RealmStore store;
    /** Results of this instance that have change listeners; they are told on this instance's thread. */
    final List<RealmResults<?>> observed = new ArrayList<>();
    private final Handler handler;
    private int references;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.named(configuration.name);
        Looper looper = Looper.myLooper();
        this.handler = looper == null ? null : new Handler(looper);
    }

    /** Sets the default configuration, "default.realm", unless one is set already. */
    public static void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    /** The thread's open instance of this configuration, or a new one; each call is to be matched by a close. */
    static Realm getInstance(RealmConfiguration configuration) {
        Map<String, Realm> open = OPEN.get();
        if (open == null) {
            OPEN.set(open = new HashMap<>());
        }
        Realm realm = open.get(configuration.name);
        if (realm == null) {
            realm = new Realm(configuration);
            open.put(configuration.name, realm);
            synchronized (realm.store) {
                realm.store.openRealms.add(realm);
            }
        }
        realm.references++;
        return realm;
    }

    public void close() {
        if (references == 0 || --references > 0) {
            return;
        }
        if (inTransaction) {
            inTransaction = false;
            store.writeLock.unlock();
        }
        observed.clear();
        Map<String, Realm> open = OPEN.get();
        if (open != null && open.get(configuration.name) == this) {
            open.remove(configuration.name);
        }
        synchronized (store) {
            store.openRealms.remove(this);
        }
    }

    public boolean isClosed() {
        return references == 0;
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + configuration.name);
        }
        store.writeLock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        inTransaction = false;
        List<Realm> realms;
        synchronized (store) {
            store.version++;
            realms = new ArrayList<>(store.openRealms);
        }
        store.writeLock.unlock();
        for (Realm realm : realms) {
            if (realm.handler != null) {
                realm.handler.post(realm::notifyListeners);
            }
        }
    }

    private void notifyListeners() {
        for (RealmResults<?> results : new ArrayList<>(observed)) {
            results.notifyIfChanged();
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Leaves the write transaction; rows already written stay, as this store keeps no undo log. */
    public void cancelTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Can't cancel a non-existing write transaction");
        }
        inTransaction = false;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            inTransaction = false;
            store.writeLock.unlock();
            throw e;
        }
        commitTransaction();
    }

    /** Runs the transaction on a thread of its own; onSuccess then runs on this instance's thread. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /** As above; a transaction that throws is cancelled and onError gets the exception instead. */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                        final Transaction.OnError onError) {
        new Thread(() -> {
            Realm realm = getInstance(configuration);
            try {
                realm.executeTransaction(transaction);
            } catch (RuntimeException e) {
                if (onError == null) {
                    throw e;
                }
                runOnOwnThread(() -> onError.onError(e));
                return;
            } finally {
                realm.close();
            }
            runOnOwnThread(onSuccess::onSuccess);
        }, "realm-async").start();
    }

    private void runOnOwnThread(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        E object = RealmStore.newInstance(clazz);
        store.add((RealmObject) object);
        return object;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = RealmStore.newInstance(clazz);
        RealmStore.write(RealmStore.primaryKey(clazz), object, primaryKeyValue);
        store.add((RealmObject) object);
        return object;
    }

    /** Stores the object, or updates the stored one with its primary key; linked objects likewise. */
    public void insertOrUpdate(RealmModel object) {
        store.upsert((RealmObject) object);
    }

    /** As insertOrUpdate, returning the stored (managed) object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        return (E) store.upsert((RealmObject) object);
    }

    /** A detached copy, linked objects included: changing it changes nothing stored. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return (E) RealmStore.detach((RealmObject) realmObject);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E realmObject : realmObjects) {
            copies.add(copyFromRealm(realmObject));
        }
        return copies;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
