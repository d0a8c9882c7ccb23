/*
 * Drives the library's HTTP, JSON, loader, image, zip, file-naming and sorting calls end to end.
 * setUp starts Host's device, registers one context per canned response and stores the server's
 * port in base, which every request URL is built from. tearDown opens the release latch before
 * stopping the server, so a handler parked on /slow.png can return. The image handlers share
 * imageRequests and release with the image test, which uses the counter to tell a cached load from
 * a fetched one.
 */
package com.lorvivio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dortador.lindamanager.Host;
import com.google.api.client.util.Key;
import com.lorvivio.android.apps.archives.ZipUtils;
import com.lorvivio.android.apps.archives.models.Node;
import com.lorvivio.android.content.HttpLoader;
import com.lorvivio.android.content.image.BitmapTask;
import com.lorvivio.android.content.image.ImageWorker;
import com.lorvivio.android.http.HttpRequest;
import com.lorvivio.android.models.Feed;
import com.lorvivio.android.util.BitmapUtils;
import com.lorvivio.android.util.JsonUtils;
import com.lorvivio.io.FileUtils;
import com.lorvivio.util.PinyinComparator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The library's calls as a caller makes them, against an HTTP server on loopback and files the
 * tests make.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;
    /**
     * Counts hits on /image.png; the image test expects it to stay at 1 after a second load of the
     * same Uri, showing that load came from the cache.
     */
    private final AtomicInteger imageRequests = new AtomicInteger();
    /**
     * Holds /slow.png's handler until counted down, so its image task is still pending when the
     * test replaces it; with a count of one, the latch stays open once opened.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        Host.startDevice();
        // Port 0 lets the system pick a free port, which is read back into base below; a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plain", e -> send(e, 200, null, "plain body".getBytes()));
        server.createContext("/gzip", e -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(body)) {
                gzip.write("gzip body".getBytes());
            }
            send(e, 200, "gzip", body.toByteArray());
        });
        server.createContext("/deflate", e -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The true argument makes Deflater write raw deflate data with no zlib header, so the
            // /deflate check covers a body without that wrapper.
            try (DeflaterOutputStream deflate = new DeflaterOutputStream(body, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
                deflate.write("deflate body".getBytes());
            }
            send(e, 200, "deflate", body.toByteArray());
        });
        // Sends a body with a 404 status so the test can check that error responses still yield
        // their body text.
        server.createContext("/missing", e -> send(e, 404, null, "no such page".getBytes()));
        server.createContext("/feed", e -> send(e, 200, null,
                "{\"list\":[{\"name\":\"a\"},{\"name\":\"b\"}],\"has_more\":true}".getBytes()));
        server.createContext("/image.png", e -> {
            imageRequests.incrementAndGet();
            send(e, 200, null, png(30, 10));
        });
        // Blocks on release, which only the image test and tearDown count down, so the request
        // stays in flight until then.
        server.createContext("/slow.png", e -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            send(e, 200, null, png(5, 5));
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Opened first in case a test left /slow.png blocked; stop(0) then returns without waiting
        // on open exchanges.
        release.countDown();
        server.stop(0);
    }

    /**
     * Sets Content-Encoding only when one is given, then sends a fixed length; every body here is
     * non-empty, since HttpServer treats a length of 0 as chunked.
     */
    private static void send(HttpExchange exchange, int status, String encoding, byte[] body) throws IOException {
        if (encoding != null) {
            exchange.getResponseHeaders().add("Content-Encoding", encoding);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Encodes a blank ARGB_8888 bitmap of the given size as PNG bytes through a temp file; tests
     * check the decoded width, for example 30 for /image.png.
     */
    private static byte[] png(int width, int height) throws IOException {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Returns the body as UTF-8 text, or null where execute returns null, as it does for a URL
     * with no scheme.
     */
    private String get(String path) throws IOException {
        InputStream in = new HttpRequest().execute(base + path, 0);
        return in == null ? null : IOUtils.toString(in, StandardCharsets.UTF_8);
    }

    @Test
    public void httpRequestReadsPlainGzipDeflateAndErrorBodies() throws IOException {
        assertEquals("plain body", get("/plain"));
        assertEquals("gzip body", get("/gzip"));
        assertEquals("deflate body", get("/deflate"));
        assertEquals("no such page", get("/missing"));
        assertNull(new HttpRequest().execute("no scheme here", 0));
    }

    public static class Item {
        @Key
        public String name;
    }

    @Test
    public void jsonParsesAFeed() throws Exception {
        // Feed<Item> cannot be written as a class literal because of erasure, so the type is built
        // by hand with Feed as the raw type and Item as its one argument; this lets JsonUtils turn
        // the list entries into Item objects.
        Type type = new ParameterizedType() {
            public Type[] getActualTypeArguments() {
                return new Type[] { Item.class };
            }

            public Type getRawType() {
                return Feed.class;
            }

            public Type getOwnerType() {
                return null;
            }
        };
        // has_more in the JSON is expected to land in hasMore, and the second list entry's name is
        // b.
        Feed<Item> feed = (Feed<Item>) JsonUtils.parseAs(new HttpRequest().execute(base + "/feed", 0), type);
        assertTrue(feed.hasMore);
        assertEquals("b", feed.list.get(1).name);
    }

    @Test
    public void httpLoaderParsesTheBodyInTheBackground() {
        // One-element arrays let the anonymous loader and the listener lambda store values that
        // the test reads afterwards.
        final Thread[] parsedOn = new Thread[1];
        HttpLoader<String> loader = new HttpLoader<String>(RuntimeEnvironment.getApplication(), base + "/gzip", 0) {
            @Override
            protected String onParse(InputStream is) throws Exception {
                parsedOn[0] = Thread.currentThread();
                return IOUtils.toString(is, StandardCharsets.UTF_8);
            }
        };
        final String[] result = new String[1];
        loader.registerListener(0, (l, data) -> result[0] = data);
        loader.startLoading();
        Host.settle();
        assertEquals("gzip body", result[0]);
        // onParse must have run off the main looper's thread, while the listener still receives
        // the parsed text.
        assertNotEquals(Looper.getMainLooper().getThread(), parsedOn[0]);
    }

    @Test
    public void imageWorkerLoadsCachesAndCancels() throws IOException {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Uri image = Uri.parse(base + "/image.png");
        // The first load fetches /image.png over HTTP; Host.settle runs before the drawable is
        // read.
        ImageWorker.loadImage(view.getContext(), image, view, null);
        Host.settle();
        Bitmap loaded = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(30, loaded.getWidth());
        ImageView again = new ImageView(view.getContext());
        // No settle here: the same Uri on a new view yields the very same Bitmap at once, and the
        // server count stays at 1, so this load is served from memory.
        ImageWorker.loadImage(view.getContext(), image, again, null);
        assertSame(loaded, ((BitmapDrawable) again.getDrawable()).getBitmap());
        assertEquals(1, imageRequests.get());

        File file = folder.newFile("photo.png");
        Files.write(file.toPath(), png(12, 6));
        ImageView local = new ImageView(view.getContext());
        ImageWorker.loadImage(view.getContext(), Uri.fromFile(file), local, null);
        ImageView small = new ImageView(view.getContext());
        // The fragment makes this Uri differ from the plain file Uri, so the 6 by 6 request for
        // the 12 by 6 image is not matched to the full-size load; it comes back 6 wide.
        ImageWorker.loadImage(view.getContext(), Uri.fromFile(file).buildUpon().fragment("small").build(), small, 6, 6, null);
        Host.settle();
        assertEquals(12, ((BitmapDrawable) local.getDrawable()).getBitmap().getWidth());
        assertEquals(6, ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth());
        File clip = folder.newFile("clip.mp4");
        Files.write(clip.toPath(), "not a video".getBytes());
        // Bytes that are not a video give a null thumbnail rather than an exception.
        assertNull(BitmapUtils.getVideoThumbnail(clip.getPath(), 96, 96, MediaStore.Images.Thumbnails.MINI_KIND));

        ImageView reused = new ImageView(view.getContext());
        // This load stays pending because /slow.png's handler waits on release; loading another
        // Uri into the same view must cancel it and attach a new task.
        ImageWorker.loadImage(view.getContext(), Uri.parse(base + "/slow.png"), reused, null);
        BitmapTask slow = ImageWorker.getBitmapWorkerTask(reused);
        // The query string makes this Uri differ from the /image.png Uri already loaded.
        ImageWorker.loadImage(view.getContext(), Uri.parse(base + "/image.png?again"), reused, null);
        assertTrue(slow.isCancelled());
        assertNotEquals(slow, ImageWorker.getBitmapWorkerTask(reused));
        // Unblocks the slow handler and settles, so the cancelled request finishes before
        // tearDown.
        release.countDown();
        Host.settle();
    }

    @Test
    public void zipUtilsCompressExtractAndTree() throws IOException {
        File src = folder.newFolder("src");
        Files.write(new File(src, "a.txt").toPath(), "a".getBytes());
        new File(src, "sub/empty").mkdirs();
        Files.write(new File(src, "sub/b.txt").toPath(), "b".getBytes());
        File zip = new File(folder.getRoot(), "out.zip");
        // Compresses the folder itself, so every entry path starts with src/, giving a single
        // top-level node.
        ZipUtils.compress(Collections.singletonList(src), zip, "UTF-8");
        List<String> top = new ArrayList<>();
        for (Node node : ZipUtils.getTree(zip).getRoot().list()) {
            top.add(node.getName() + (node.isDirectory() ? "/" : ""));
        }
        assertEquals("[src/]", top.toString());
        Node srcNode = ZipUtils.getTree(zip).getRoot().list().get(0);
        // src holds a.txt and the sub directory, so it has two children.
        assertEquals(2, srcNode.list().size());

        File evil = new File(folder.getRoot(), "evil.zip");
        // Built by hand with one entry whose name climbs out with ../ beside an ordinary entry.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes());
            out.putNextEntry(new ZipEntry("kept/c.txt"));
            out.write("c".getBytes());
        }
        File target = folder.newFolder("target");
        ZipUtils.extract(evil, target, null);
        // Extraction must not write outside target: escaped.txt is absent from target's parent,
        // while kept/c.txt is written normally.
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
        assertEquals("c", new String(Files.readAllBytes(new File(target, "kept/c.txt").toPath())));
        ZipUtils.extract(zip, target, null);
        assertEquals("b", new String(Files.readAllBytes(new File(target, "src/sub/b.txt").toPath())));
        // The empty sub/empty directory survives the compress and extract round trip.
        assertTrue(new File(target, "src/sub/empty").isDirectory());
    }

    @Test
    public void fileUtilsNamesNewFilesAndOpensThem() throws IOException {
        File dir = folder.newFolder("dir");
        // With the create-folder action, a free base name comes back unchanged.
        assertEquals("New folder", FileUtils.newFile(dir, "New folder", R.id.action_item_create_new_folder).getName());
        new File(dir, "New folder").mkdir();
        new File(dir, "New folder(1)").mkdir();
        // New folder and New folder(1) both exist, so the first free counter, 2, is appended.
        assertEquals("New folder(2)", FileUtils.newFile(dir, "New folder", R.id.action_item_create_new_folder).getName());
        File a = new File(dir, "a.jpg");
        a.createNewFile();
        // The copy action prefixes copy_; once copy_a.jpg exists, the prefix becomes copy(1)_.
        assertEquals("copy_a.jpg", FileUtils.newFile(dir, "a.jpg", R.id.action_edit_copy).getName());
        new File(dir, "copy_a.jpg").createNewFile();
        assertEquals("copy(1)_a.jpg", FileUtils.newFile(dir, "a.jpg", R.id.action_edit_copy).getName());
        // The delete action returns the given name even though a.jpg exists.
        assertEquals("a.jpg", FileUtils.newFile(dir, "a.jpg", R.id.action_item_delete).getName());

        Intent view = FileUtils.getOpenIntent(a, null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The MIME type follows from the .jpg extension.
        assertEquals("image/jpeg", view.getType());
        ComponentName browser = new ComponentName("com.dortador.lindamanager", "Browser");
        // For a directory with a component given, the intent targets that component and carries
        // the directory's file Uri as data.
        Intent folderIntent = FileUtils.getOpenIntent(dir, browser);
        assertEquals(browser, folderIntent.getComponent());
        assertEquals(Uri.fromFile(dir), folderIntent.getData());
    }

    @Test
    public void pinyinComparatorOrdersByReading() {
        // Latin and Chinese names are mixed; the expected order puts abc first, then the Chinese
        // labels in the order of their readings.
        List<String> names = new ArrayList<>(Arrays.asList("张三", "李四", "abc", "阿姨"));
        Collections.sort(names, new PinyinComparator<String>());
        assertEquals("[abc, 阿姨, 李四, 张三]", names.toString());
    }
}
