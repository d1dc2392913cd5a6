/*
 * Stand-in for AndroidEventBus (org.simple:androideventbus, a JCenter-era library not served):
 * register/unregister objects with @Subscriber methods; post(event[, tag]) calls every registered
 * method whose tag equals the post's tag and whose parameter type accepts the event, on the
 * thread its ThreadMode names (MAIN by default: posted to the main looper, as the library does).
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
    public static final String DEFAULT_TAG = "default_tag";

    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService asyncExecutor;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Adds the object's @Subscriber methods, its app superclasses' included (the framework's hold
     * none). An object already registered is not added twice.
     */
    public synchronized void register(Object subscriber) {
        if (subscriber == null || isRegistered(subscriber)) {
            return;
        }
        for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation != null && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    subscriptions.add(new Subscription(subscriber, method, annotation.tag(), annotation.mode()));
                }
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                subscriptions.remove(subscription);
            }
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription subscription : subscriptions) {
            if (subscription.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    public void post(Object event) {
        post(event, DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        for (final Subscription subscription : subscriptions) {
            if (!subscription.tag.equals(tag) || !subscription.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            final Object arg = event;
            Runnable call = new Runnable() {
                @Override
                public void run() {
                    // A subscriber unregistered meanwhile gets nothing.
                    if (subscriptions.contains(subscription)) {
                        subscription.invoke(arg);
                    }
                }
            };
            switch (subscription.mode) {
                case POST:
                    call.run();
                    break;
                case ASYNC:
                    asyncExecutor().execute(call);
                    break;
                default:
                    // as the library's main-thread handler: always posted, from the main thread too
                    mainHandler.post(call);
                    break;
            }
        }
    }

    private synchronized ExecutorService asyncExecutor() {
        if (asyncExecutor == null) {
            asyncExecutor = Executors.newCachedThreadPool();
        }
        return asyncExecutor;
    }

    private static final class Subscription {
        final Object subscriber;
        final Method method;
        final String tag;
        final ThreadMode mode;

        Subscription(Object subscriber, Method method, String tag, ThreadMode mode) {
            this.subscriber = subscriber;
            this.method = method;
            this.tag = tag;
            this.mode = mode;
        }

        void invoke(Object event) {
            try {
                method.invoke(subscriber, event);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            }
        }
    }
}
