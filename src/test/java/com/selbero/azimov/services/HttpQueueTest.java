/*
 * Runs requests through ApiRequest, HttpQueue and FileCache against a local HTTP server whose
 * handlers are set up for each test. The echo handler returns the method and the value of
 * parameter a. The broken handler answers 500 with a JSON message. A folder route serves files
 * from a temporary folder. Listeners append to lists, and await blocks until the expected count
 * has arrived.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.selbero.azimov.SampleAccount.await;

import android.os.Looper;

import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.util.FileCache;
import com.selbero.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HTTP queue against the stand-in server: answers, failures and file downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpQueueTest {

    /**
     * JUnit gives each test a new temporary folder and removes it afterwards; it backs the served
     * file route.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private StubServer mServer;

    @Before
    public void setUp() throws IOException {
        mServer = StubServer.start();
        // Echoes the request method and parameter a, so a test can see how values were sent.
        mServer.handle("/test/echo", request -> StubServer.Response.json(
                new JSONObject().put("method", request.method).put("a", request.param("a")).toString()));
        mServer.handle("/test/broken", request -> StubServer.Response.json(500, "{\"message\":\"broken\"}"));
        mServer.serveFolder("/test/files/", mFolder.getRoot());
    }

    @Test
    public void postedValuesComeBackAsJsonOnTheMainThread() throws Exception {
        final List<Object> results = new ArrayList<>();
        Map<String, Object> values = new HashMap<>();
        values.put("a", "b & c");
        // Without asGet the request is a POST. The value, with a space and an ampersand, must come
        // back unchanged, which shows it was encoded and decoded whole.
        ApiRequest.with(RuntimeEnvironment.getApplication(), mServer.baseUrl() + "/test/echo")
                .withValues(values)
                .withJsonObjectListener((success, json) -> {
                    results.add(success);
                    results.add(json.toString());
                    // Records whether the listener runs on the main thread.
                    results.add(Looper.myLooper() == Looper.getMainLooper());
                }).startRequest();

        await(results, 3);
        assertEquals(true, results.get(0));
        assertEquals("{\"method\":\"POST\",\"a\":\"b & c\"}", results.get(1));
        assertEquals(true, results.get(2));

        // a GET sends them in the query, the same
        results.clear();
        ApiRequest.with(RuntimeEnvironment.getApplication(), mServer.baseUrl() + "/test/echo")
                .asGet().withValues(values)
                .withJsonObjectListener((success, json) -> results.add(String.valueOf(json))).startRequest();
        await(results, 1);
        assertEquals("{\"method\":\"GET\",\"a\":\"b & c\"}", results.get(0));
    }

    @Test
    public void failuresReachTheListenerOnceWithoutOnRead() throws Exception {
        final List<Object> results = new ArrayList<>();
        OnStringListener listener = (success, string, onNewThread) -> {
            results.add(success);
            results.add(string);
        };
        // an error answer: its body, no onRead, the status kept
        HttpQueue.addTask(new HttpRequest() {
            @Override
            public String uri() {
                return mServer.baseUrl() + "/test/broken";
            }

            @Override
            protected void onRead(HttpURLConnection conn) {
                results.add("onRead");
            }

            @Override
            protected void onFinish(boolean success) {
                // Records the status and the error body as two entries. Were onRead called first,
                // the first entry would not be 500.
                results.add(getResponseCode());
                results.add(errorResponse());
            }
        });
        await(results, 2);
        assertEquals(500, results.get(0));
        assertEquals("{\"message\":\"broken\"}", results.get(1));

        // through the string downloader: the error body, and null when nothing answers
        results.clear();
        ApiRequest.with(RuntimeEnvironment.getApplication(), mServer.baseUrl() + "/test/broken")
                .asGet().withStringListener(listener).startRequest();
        await(results, 2);
        // The string listener gets false together with the error body.
        assertEquals(false, results.get(0));
        assertEquals("{\"message\":\"broken\"}", results.get(1));

        results.clear();
        // A URL where no server answers gives false and a null string.
        ApiRequest.with(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/nothing")
                .asGet().withStringListener(listener).startRequest();
        await(results, 2);
        assertEquals(false, results.get(0));
        assertNull(results.get(1));
    }

    @Test
    public void fileCacheDownloadsAgainOnlyWhatChanged() throws Exception {
        // The served file is dated a minute in the past so later checks can compare its age with
        // the cached copy.
        File served = mFolder.newFile("map.kml");
        long old = System.currentTimeMillis() - 60000;
        // <kml/> is 6 characters, the length checked for the cached copy.
        write(served, "<kml/>", old);
        String url = mServer.baseUrl() + "/test/files/map.kml";
        FileCache cache = FileCache.getInstance(RuntimeEnvironment.getApplication());
        final List<File> results = new ArrayList<>();
        // Records the file only from calls made with newThread set.
        FileCache.Listener listener = (uri, file, error, newThread) -> {
            if (newThread) {
                results.add(file);
            }
        };

        cache.getFile(url, listener);
        await(results, 1);
        File cached = results.get(0);
        assertEquals(6, cached.length());
        Thread.sleep(200); // FileCache forgets a finished download just after telling the listener

        // checked again while the server's copy is not newer: the cached copy stays
        write(served, "<kml>changed</kml>", old);
        results.clear();
        cache.getFile(url, true, listener);
        await(results, 1);
        assertEquals(cached, results.get(0));
        assertEquals(6, cached.length());
        Thread.sleep(200);

        // a newer copy replaces it
        write(served, "<kml>changed</kml>", System.currentTimeMillis() + 60000);
        results.clear();
        cache.getFile(url, true, listener);
        await(results, 1);
        assertEquals(18, cached.length());

        // a missing file gives none
        results.clear();
        // The listener receives a null file for a file the folder route does not have.
        cache.getFile(mServer.baseUrl() + "/test/files/none.kml", listener);
        await(results, 1);
        assertNull(results.get(0));
    }

    @Test
    public void fileCacheTellsAQueuedListenerOnceAndGivesTheSavedFile() throws Exception {
        // Every request under /test/slow/ waits 300 ms and then answers 404, so the second getFile
        // below arrives while the first download is still running.
        mServer.handle("/test/slow/", request -> {
            Thread.sleep(300);
            return StubServer.Response.text(404, "none");
        });
        String url = mServer.baseUrl() + "/test/slow/plan.kml";
        FileCache cache = FileCache.getInstance(RuntimeEnvironment.getApplication());
        final List<File> results = new ArrayList<>();
        final List<File> queued = new ArrayList<>();
        FileCache.Listener listener = (uri, file, error, newThread) -> {
            if (newThread) {
                results.add(file);
            }
        };

        // a failed download gives the listener queued behind it no file
        cache.getFile(url, listener);
        // The same URL is asked for while its download runs, so this listener waits behind the
        // first.
        cache.getFile(url, (uri, file, error, newThread) -> {
            if (newThread) {
                queued.add(file);
            }
        });
        await(queued, 1);
        assertNull(queued.get(0));
        await(results, 1);
        // Gives the cache time to drop the finished download before the next request.
        Thread.sleep(200);

        // and a later download of the same file does not tell it again
        results.clear();
        // A new download of the same URL must not reach the queued listener again; the size check
        // below shows it still has one entry.
        cache.getFile(url, listener);
        await(results, 1);
        Thread.sleep(200);
        assertEquals(1, queued.size());

        // a file kept under its own name is the one given
        write(mFolder.newFile("plan.kml"), "<kml/>", System.currentTimeMillis());
        results.clear();
        // With these arguments the listener gets a file named plan.kml holding the 6 served bytes.
        cache.getFile(mServer.baseUrl() + "/test/files/plan.kml", listener, null, false, true, false);
        await(results, 1);
        assertEquals("plan.kml", results.get(0).getName());
        assertEquals(6, results.get(0).length());
    }

    /**
     * Writes the text, then sets the modification time the served copy's age depends on. Setting
     * it after the writer closes keeps the write from changing it again.
     */
    private static void write(File file, String text, long lastModified) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        file.setLastModified(lastModified);
    }
}
