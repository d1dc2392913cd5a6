/*
 * Exercises the shared BgmCacheManager singleton against two servers: LocalServer serving a stored
 * byte array, and a MockWebServer that drops the connection mid-body. getCachedPath returns "" for
 * a URL with no completed file. download emits the local path once the whole file is written.
 */
package com.ixdedex.mobiletalk.ui.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixdedex.localserver.LocalServer;
import com.ixdedex.mobiletalk.util.ImageUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

/**
 * Background music is downloaded once into the cache; a download cut short is not taken for a
 * cached file.
 */
@RunWith(RobolectricTestRunner.class)
public class BgmCacheManagerTest {

    /**
     * Runs before each test so the environment reports external storage as mounted.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void downloadedMusicIsServedFromTheCache() throws Exception {
        LocalServer server = LocalServer.start();
        byte[] song = new byte[3000];
        // A single nonzero byte makes assertArrayEquals fail on an all-zero or shifted copy.
        song[7] = 7;
        server.state().files.put("song1.mp3", song);
        String url = ImageUrls.buildImageUrl("song1.mp3");
        BgmCacheManager cache = BgmCacheManager.getInstance();
        // Checked before downloading, so the later equality shows that download is what put the
        // file in the cache.
        assertEquals("", cache.getCachedPath(url));

        String path = cache.download(url).blockingFirst();

        assertArrayEquals(song, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, cache.getCachedPath(url));
    }

    @Test
    public void interruptedDownloadIsNotCached() throws Exception {
        MockWebServer host = new MockWebServer();
        // A 200000-byte body with DISCONNECT_DURING_RESPONSE_BODY: the server cuts the socket part
        // way through. The download therefore ends within the 10-second wait without emitting a
        // path.
        host.enqueue(new MockResponse().setBody(new Buffer().write(new byte[200000]))
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        host.start();
        String url = host.url("/music/song2.mp3").toString();
        BgmCacheManager cache = BgmCacheManager.getInstance();

        cache.download(url).test().awaitDone(10, java.util.concurrent.TimeUnit.SECONDS).assertNoValues();

        // A partial file is left on disk under the URL's last path segment. getCachedPath still
        // returns "", so a file merely existing does not count as cached.
        assertTrue(new File(cache.getCacheDir(), "song2.mp3").exists());
        assertEquals("", cache.getCachedPath(url));
        host.shutdown();
    }
}
