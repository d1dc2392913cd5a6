package com.baidu.speech.core;

/**
 * The two sides of a speech core: b_2 is what a core offers (post a message, take a listener,
 * tell whether it is initialized), a_2 hears the messages the core sends back.
 */
public class BDSSDKLoader {

    public interface b_2 {
        int a(c message);

        void a(a_2 listener);

        boolean bW();
    }

    public interface a_2 {
        void onCoreEvent(c message);
    }
}
