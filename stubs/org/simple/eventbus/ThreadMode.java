/*
 * Stand-in for AndroidEventBus (org.simple:androideventbus, not served): the thread a subscriber
 * method is called on.
 */
package org.simple.eventbus;

public enum ThreadMode {
    /** On the main thread, through the main looper (after the post returns). */
    MAIN,
    /** On the posting thread. */
    POST,
    /** On a background thread. */
    ASYNC
}
