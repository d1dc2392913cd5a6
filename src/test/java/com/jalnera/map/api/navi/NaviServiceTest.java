/*
 * Builds NaviService through Robolectric's service controller, initialises it with the system TTS
 * type and a walking route about 1.5 km long (0.0132 degrees of latitude), then checks that a path
 * was planned and that the TTS player is a SystemTts.
 */
package com.jalnera.map.api.navi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;
import com.jalnera.map.api.tts.SystemTts;
import com.jalnera.map.api.tts.TTSType;
import com.jalnera.map.scenes.navi.WalkRouteFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviServiceTest {

    @Test
    public void theServiceRunsAWalkThroughItsController() {
        NaviService service = Robolectric.buildService(NaviService.class).create().get();
        service.init(new NaviConfig(TTSType.SYSTEMTTS, 1));
        // The route factory triggers planning, which is delivered on the main looper, so the
        // looper is idled before the path is read.
        service.setProcessorFactory(WalkRouteFactory.create(new NaviLatLng(39.9031, 116.3976), new NaviLatLng(39.9163, 116.3972)));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(service.getAMapNavi().getNaviPath());
        assertTrue(service.getTtsPlayer() instanceof SystemTts);
        // Releases the service once the assertions have passed.
        service.release();
    }
}
