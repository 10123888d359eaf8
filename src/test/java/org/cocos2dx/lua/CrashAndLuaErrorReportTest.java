/*
 * Checks crash and Lua error reporting against a RecordingServer that keeps every request it
 * receives. setUp points the report, data and backup URLs at that server, starts the game activity
 * and takes the crash directory. Tests place dump files there, with an optional marker file named
 * by crash_suffix, then run YH03CrashReporter.doWork and wait for uploads and for the directory to
 * empty. tearDown stops the reporter and deletes what is left, so one test's files never reach the
 * next.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prirotor.nsdk.NSdk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashAndLuaErrorReportTest {
    /**
     * One server serves the whole class; setUp clears its request list between tests.
     */
    private static RecordingServer server;
    private File dir;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new RecordingServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        server.requests.clear();
        LuaErrorReporter.uploadUrlString = server.url("/report");
        YH03DataUpload.serverUrl = server.url("/data");
        YH03DataUpload.serverUrl_backUp = server.url("/backup");
        Robolectric.buildActivity(AppActivity.class).setup();
        dir = YH03CrashReporter.getCrashDataDirFile();
    }

    @After
    public void tearDown() {
        YH03CrashReporter.stopWork();
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    /**
     * Writes the dump unless data is null and adds the marker beside it; a marker without a dump
     * forms the half pair.
     */
    private File crash(String name, byte[] data, boolean marker) throws Exception {
        File f = new File(dir, name);
        if (data != null) {
            Files.write(f.toPath(), data);
        }
        if (marker) {
            new File(f.getPath() + YH03CrashReporter.crash_suffix).createNewFile();
        }
        return f;
    }

    private static String gunzip(byte[] b) throws Exception {
        // ISO-8859-1 maps each byte to one char, so length() equals the decompressed byte count.
        return new String(new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    private List<RecordingServer.Request> reports(int n, long ms) throws Exception {
        // Counts only /report requests that carry an SDKChannel part, as crash reports do; the Lua
        // error goes to the same path as JSON.
        return server.await(r -> r.path.equals("/report") && r.part("SDKChannel") != null, n, ms);
    }

    private void awaitEmptyDir() throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, then asserts on the listing so that any
        // leftover file names show in the failure.
        for (int i = 0; i < 100 && dir.list().length > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList(), Arrays.asList(dir.list()));
    }

    @Test
    public void luaErrorIsReportedWithFieldsAndSecondWithin2sDropped() throws Exception {
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaErrorReport, "err-1");
        // The second report follows within 2 s and is expected to be dropped, so waiting 1 s for
        // two requests still yields one.
        YH03Lua2CppProtocol.c2javaUpdateInfo(YH03Lua2CppProtocol.LuaErrorReport, "err-2");
        List<RecordingServer.Request> sent = server.await(r -> r.text().contains("lua_error"), 2, 1000);
        assertEquals(1, sent.size());
        JSONObject j = new JSONObject(new String(sent.get(0).body, StandardCharsets.UTF_8));
        assertEquals(Arrays.asList("err-1", NSdk.getInstance().getChannel(), "100235", "1.5.0.512", "Android"),
                Arrays.asList(j.get("lua_error"), j.get("SDKChannel"), j.get("SDKAppId"), j.get("SDKVersion"), j.get("YH03Platform")));
        assertTrue(j.has("OccurDateTime") && j.has("clientVersion") && j.has("BundleId"));
    }

    @Test
    public void crashPairIsSentGzippedAsMultipartAndDeletedOn200() throws Exception {
        crash("native1", "native dump".getBytes(), true);
        YH03CrashReporter.doWork();
        RecordingServer.Request r = reports(1, 5000).get(0);
        assertEquals("POST", r.method);
        assertTrue(r.type.startsWith("multipart/form-data"));
        assertEquals("native dump", gunzip(r.part("upload_file_minidump")));
        assertNull(r.part("java_crash_dump"));
        assertEquals(Arrays.asList(NSdk.getInstance().getChannel(), "100235"),
                Arrays.asList(new String(r.part("SDKChannel")), new String(r.part("SDKAppId"))));
        awaitEmptyDir();
        // Besides the report, a data event naming exception_crash goes to /data.
        assertEquals(1, server.await(q -> q.path.equals("/data") && q.text().contains("exception_crash"), 1, 5000).size());
    }

    @Test
    public void crashIsKeptWhenServerFails() throws Exception {
        // With the upload sent to /fail, the pair must survive: after that request arrives and 300
        // ms more pass, the dump and the marker both still exist.
        LuaErrorReporter.uploadUrlString = server.url("/fail");
        File f = crash("kept", "dump".getBytes(), true);
        YH03CrashReporter.doWork();
        assertEquals(1, server.await(r -> r.path.equals("/fail"), 1, 5000).size());
        Thread.sleep(300);
        assertTrue(f.exists() && new File(f.getPath() + YH03CrashReporter.crash_suffix).exists());
    }

    @Test
    public void oversizedOrHalfPairIsDeletedUnsent() throws Exception {
        // 2097153 bytes is one byte over 2 MiB and is deleted unsent, as is the marker with no
        // dump; exactly 2097152 bytes is still sent.
        crash("big", new byte[2097153], true);
        crash("half", null, true);
        crash("limit", new byte[2097152], true);
        YH03CrashReporter.doWork();
        awaitEmptyDir();
        Thread.sleep(300);
        // A count of 0 with 0 ms returns the matching requests already recorded; the 300 ms pause
        // before it lets late uploads land.
        List<RecordingServer.Request> sent = reports(0, 0);
        assertEquals(1, sent.size());
        assertEquals(2097152, gunzip(sent.get(0).part("upload_file_minidump")).length());
    }

    @Test
    public void javaCrashWrittenByHandlerIsFoundAndSent() throws Exception {
        List<Throwable> handed = new ArrayList<>();
        RuntimeException boom = new RuntimeException("java crash test");
        // The handler writes the crash and then passes the same throwable on to the handler it
        // wraps.
        new YH03JavaCrashHandler((t, e) -> handed.add(e)).uncaughtException(Thread.currentThread(), boom);
        assertEquals(Arrays.asList(boom), handed);
        // The handler leaves two files, the dump and its marker.
        assertEquals(2, dir.list().length);
        YH03CrashReporter.doWork();
        RecordingServer.Request r = server.await(q -> q.path.equals("/report") && q.part("java_crash_dump") != null, 1, 5000).get(0);
        assertTrue(gunzip(r.part("java_crash_dump")).contains("java crash test"));
        assertNull(r.part("upload_file_minidump"));
        awaitEmptyDir();
    }
}
