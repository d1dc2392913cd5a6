/*
 * Posts a message through the core and checks, without idling any looper, that the registered
 * listener has already received it with its name and typed params. A second test covers a null
 * config and an instance made with the plain constructor.
 */
package com.baidu.speech.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BDSCoreJniInterfaceTest {

    @Test
    public void aPostedMessageComesBackToTheListenerWithItsParams() {
        BDSCoreJniInterface core = BDSCoreJniInterface.ab("{\"appid\":\"1\"}");
        assertTrue(core.bW());
        List<c> events = new ArrayList<>();
        BDSSDKLoader.a_2 listener = events::add;
        core.a(listener);

        c message = new c();
        message.name = "asr.start";
        message.params.put("sample", d.I(16000));
        message.params.put("vad", d.x(true));
        // Three params of different kinds, an int, a boolean and an object, so the checks below
        // can confirm each keeps its value or type tag.
        message.params.put("model", d.b("input", ""));

        assertEquals(0, core.a(message));
        assertEquals(1, events.size());
        assertEquals("asr.start", events.get(0).name);
        assertEquals(16000, ((d.c) events.get(0).params.get("sample")).nl);
        assertEquals("boolean", events.get(0).params.get("vad").ni);
        assertEquals("object", events.get(0).params.get("model").ni);
    }

    @Test
    public void aCoreThatNeverInitializedRefusesPosts() {
        assertNull(BDSCoreJniInterface.ab(null));
        BDSCoreJniInterface unset = new BDSCoreJniInterface();
        assertFalse(unset.bW());
        // A refused post gives -1, distinct from the 0 returned by the accepted post above.
        assertEquals(-1, unset.a(new c()));
    }
}
