/*
 * Exercises the Jiang-OxPlayer module's cache calls through ExampleHost against a local HTTP
 * server. Before each test the host starts, the video cache folder is located, and a server on a
 * free loopback port answers any path ending in .png with a tiny PNG and every other path with 4
 * MiB of zeros, counting each request. Tests drive the module with host.step call commands and
 * poll with await, which advances the host in 50 ms waits. The trimming test instead configures
 * VideoProxyCacheManager directly on a temporary folder, bypassing the module.
 */
package com.gardavex.oxplayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.ox.videocache.VideoProxyCacheManager;
import com.ox.videocache.utils.ProxyCacheUtils;
import com.ox.videocache.utils.StorageUtils;
import com.ox.widget.WebImageCache;
import com.sun.net.httpserver.HttpServer;

import host.ExampleHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OxModuleTest {
    private final ExampleHost host = new ExampleHost();
    /**
     * 4 << 20 is 4,194,304 bytes, big enough that the first test's bounds, a twentieth (209,715
     * bytes) and a tenth (419,430 bytes) after integer division, sit well apart.
     */
    private final byte[] video = new byte[4 << 20];
    /**
     * Counts every request the server answers, so a test can prove that nothing was fetched.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private byte[] png;
    private HttpServer server;
    private String base;
    private Context context;
    private File videoDir;

    @Before
    public void start() throws Exception {
        host.start();
        context = host.activity;
        videoDir = StorageUtils.getVideoFileDir(context);
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        png = image.toByteArray();
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".png") ? png : video;
            try (OutputStream out = exchange.getResponseBody()) {
                // The header declares the full length; a client that stops reading early makes the
                // write throw, and that is swallowed so the handler returns quietly.
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            } catch (IOException e) {
                // the client stopped reading
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void call(String method, String args) throws Exception {
        // args is spliced into the command as raw text, so callers pass ready-made JSON fragments,
        // quotes included.
        host.step("{call:'Jiang-OxPlayer." + method + "',args:[" + args + "]}");
    }

    private void await(BooleanSupplier condition) throws Exception {
        // At most 100 steps of 50 ms, about five seconds, after which the final assertion turns a
        // timeout into a failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.step("{wait:50}");
        }
        assertTrue(condition.getAsBoolean());
    }

    private File file(File dir, String name, int size, long age) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[size]);
        // Backdating the modification time lets a test place files on either side of the expire
        // time and in a chosen oldest-first order.
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    @Test
    public void addCacheDatasCachesThumbsAndTheStartOfVideos() throws Exception {
        call("startCacheServer", "");
        call("addCacheDatas", "[{thumb:'" + base + "a.png',url:'" + base + "v.mp4'}]");
        // The cached video is named by the MD5 of its full url, the same naming the cache manager
        // uses for downloads.
        File cached = new File(videoDir, ProxyCacheUtils.computeMD5(base + "v.mp4"));
        // Waits until the thumbnail is in the image cache and more than a twentieth of the video
        // is on disk.
        await(() -> new WebImageCache(context).get(base + "a.png") != null && cached.length() > video.length / 20);
        // After 300 ms more the file must still be under a tenth of the video, so the test
        // requires the preload to stop near the start instead of fetching the whole file.
        host.step("{wait:300}");
        assertTrue(cached.length() < video.length / 10);
    }

    @Test
    public void eachClearEmptiesWhatItNames() throws Exception {
        call("startCacheServer", "");
        WebImageCache images = new WebImageCache(context);
        file(videoDir, "v", 10, 0);
        images.put("http://x/a.png", png);
        // Each clear must touch only its own store: the video clear keeps the image, the image
        // clear keeps the video file, and clearCache empties both.
        call("clearVideoCache", "");
        assertEquals(0, videoDir.list().length);
        assertNotNull(images.get("http://x/a.png"));
        file(videoDir, "v", 10, 0);
        call("clearImageCache", "");
        assertNull(images.get("http://x/a.png"));
        assertEquals(1, videoDir.list().length);
        images.put("http://x/a.png", png);
        call("clearCache", "");
        assertNull(images.get("http://x/a.png"));
        assertEquals(0, videoDir.list().length);
    }

    @Test
    public void trimsByAgeThenSizeAndKeepsThePlayingFile() throws Exception {
        File dir = Files.createTempDirectory("cache").toFile();
        long day = 24 * 3600 * 1000L;
        File old = file(dir, "old", 10, 3 * day);
        File playing = file(dir, "playing", 10, 3 * day);
        File older = file(dir, "older", 100, 2000);
        File newer = file(dir, "newer", 100, 1000);
        // The name given here is matched against file names, so the file called playing is spared
        // even though it is expired.
        VideoProxyCacheManager.getInstance().setPlayingUrlMd5("playing");
        // Trace with a one-day expiry and a 150-byte limit: oldest first come old and playing
        // (three days back), then older (2 s) and newer (1 s), total 220. old is expired and goes,
        // leaving 210; playing is skipped; older is fresh but 210 > 150, so it goes, leaving 110;
        // newer stays because 110 is within 150.
        VideoProxyCacheManager.getInstance().initProxyConfig(new VideoProxyCacheManager.Builder(context)
                .setFilePath(dir.getPath()).setExpireTime(day).setMaxCacheSize(150).build());
        assertFalse(old.exists());
        assertTrue(playing.exists());
        assertFalse(older.exists());
        assertTrue(newer.exists());
    }

    @Test
    public void itemsWithoutHttpThumbOrUrlAreSkipped() throws Exception {
        call("startCacheServer", "");
        // Clearing first means anything left on disk afterwards can only come from the call under
        // test.
        call("clearCache", "");
        // An ftp url, relative paths and an empty item all lack an http link, so the module must
        // fetch nothing and write nothing.
        call("addCacheDatas", "[{url:'ftp://127.0.0.1/v.mp4'},{thumb:'/static/a.png',url:'/static/v.mp4'},{}]");
        host.step("{wait:300}");
        assertEquals(0, requests.get());
        assertEquals(0, videoDir.list().length);
    }
}
