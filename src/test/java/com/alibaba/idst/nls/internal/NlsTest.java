/*
 * Exercises static helpers and the base connector of the nls internals under Robolectric. Device
 * and network conditions are faked through shadows of WifiManager and ConnectivityManager, set
 * before each helper call. Callbacks posted across threads are flushed by idling the main looper.
 * State left by one call, such as the active URL list or a cached device id, is read by the next,
 * so the order of calls within each test matters.
 */
package com.alibaba.idst.nls.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alibaba.idst.nls.NlsListener;
import com.alibaba.idst.nls.internal.b.DeviceIdHelper;
import com.alibaba.idst.nls.internal.b.NetworkHelper;
import com.alibaba.idst.nls.internal.connector.BaseConnector;
import com.alibaba.idst.nls.internal.connector.ConnectorConfig;
import com.alibaba.idst.nls.internal.connector.FrameDataPosterFactory;
import com.alibaba.idst.nls.internal.connector.ResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NlsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void posterTypeChoosesTheActiveUrlList() {
        // activeUrls follows the last setPosterType call: HTTP posting gives a list of two, and
        // websocket then gives an empty list.
        ConnectorConfig.setPosterType(FrameDataPosterFactory.PosterType.HTTP_POSTER);
        assertEquals(2, ConnectorConfig.activeUrls.size());

        ConnectorConfig.setPosterType(FrameDataPosterFactory.PosterType.WEBSOCKET_POSTER);
        assertEquals(0, ConnectorConfig.activeUrls.size());
    }

    @Test
    public void deviceIdFallsBackUntilAMacIsFoundThenKeepsIt() {
        // A null context yields null. A context with no MAC yields the fixed fallback id, and the
        // later steps show that fallback is not cached.
        assertNull(DeviceIdHelper.getDeviceId(null));
        setMac(null);
        assertEquals("DefaultDeviceId", DeviceIdHelper.getDeviceId(context));

        setMac("0a:1b:2c:3d:4e:5f");
        assertEquals("0a:1b:2c:3d:4e:5f", DeviceIdHelper.getDeviceId(context));
        // The first MAC found is kept, so a later, different MAC is ignored.
        setMac("00:00:00:00:00:01");
        assertEquals("0a:1b:2c:3d:4e:5f", DeviceIdHelper.getDeviceId(context));
    }

    private void setMac(String mac) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @Test
    public void networkTypePrefersWifiOverMobile() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Each type's info is replaced in place in the shadow, stepping from both networks
        // connected down to none. This checks the priority order wifi, then mobile, then the
        // no-network value.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals("WIFI", NetworkHelper.getNetworkType(context));

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
        assertEquals("MOBILE", NetworkHelper.getNetworkType(context));

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals("NONETWORK", NetworkHelper.getNetworkType(context));
    }

    private static NetworkInfo network(int type, boolean connected) {
        // State and detailed state always agree, with subtype 0 and available set to true, so only
        // the connected flag differs between calls.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void audioIsEncodedOnlyWhileAnEncoderIsOpen() {
        short[] frame = new short[320];
        for (int i = 0; i < frame.length; i++) {
            // A ramp gives the encoder non-silent input. The largest sample, 319 * 97 = 30943,
            // still fits in a short.
            frame[i] = (short) (i * 97);
        }
        byte[] out = new byte[200];
        AudioEncoderWrapper encoder = new AudioEncoderWrapper();
        assertTrue(encoder.initialize(true));

        int length = encoder.encode(frame, out);
        assertTrue(length > 1);
        // The first output byte must equal the returned length minus one, so a return of 21 means
        // out[0] is 20. The byte compares signed, so this holds only while the length stays under
        // 129.
        assertEquals(length - 1, out[0]);

        encoder.close();
        // After close, and for an instance initialized with false, encode returns 0 instead of
        // output.
        assertEquals(0, encoder.encode(frame, out));
        AudioEncoderWrapper decoderOnly = new AudioEncoderWrapper();
        assertTrue(decoderOnly.initialize(false));
        assertEquals(0, decoderOnly.encode(frame, out));
    }

    @Test
    public void aCancelledTaskStillTellsItsListenerOfTheCancelAndTheEnd() {
        List<String> heard = new ArrayList<>();
        // Every abstract operation is stubbed as a no-op, so only the base class's own cancel path
        // runs.
        BaseConnector connector = new BaseConnector(context, null) {
            public void setUrl(String url) {}
            public void start(String key, String packet, String parameters, String mode, String token) {}
            public void stop() {}
            public boolean sendAudio(ByteArrayOutputStream packet, boolean release) { return false; }
            public boolean sendRequest(String packet, String parameters, boolean mode) { return false; }
            public void finish(boolean reset, String event) {}
            public boolean isRunning() { return false; }
            public void disconnect() {}
            public void destory() {}
            public void pause() {}
        };
        connector.setListener(new ResultListener() {
            public void onRecognized(NlsListener.RecognizedResult result, int status, String id) { heard.add("status " + status); }
            public void onTts(NlsListener.TtsResult result, int status, String id) {}
            public void onStart() {}
            public void onEnd() { heard.add("end"); }
        });
        connector.cancelTask();
        // The listener calls arrive only after the main looper is idled. The cancel is reported as
        // status -2 before onEnd.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("status -2", "end"), heard);
    }
}
