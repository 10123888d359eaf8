/*
 * Checks ToolUtile helpers and two related classes against small files in a JUnit temporary
 * folder. The helpers covered are MD5 hashing and comparison, binary size formatting, the manifest
 * encode/decode round trip, zip extraction, recursive directory copy, and the download error codes
 * and their logging. write creates parent folders and stores UTF-8 text, and read returns it as
 * UTF-8.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToolUtileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String path, String text) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void md5sAndTheirComparison() throws Exception {
        // getMD5ByFile yields upper-case hex and MD5 on a string lower-case, so compareMD5 must
        // ignore case yet still tell apart a differing last digit.
        assertEquals("90DAD17FCFF9DC007EECF3757E79146E", ToolUtile.getMD5ByFile(write("a.txt", "abc")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", YH03HttpClient.MD5("abc"));
        assertTrue(ToolUtile.compareMD5("900150983cd24fb0d6963f7d28e17f72", "90DAD17FCFF9DC007EECF3757E79146E"));
        assertFalse(ToolUtile.compareMD5("900150983cd24fb0d6963f7d28e17f72", "909A3ED58D18259457CFC1C430BC66DD"));
    }

    @Test
    public void formatFileSizeUsesBinaryUnits() {
        // Units step by 1024 with two decimals: 1536 = 1.5 × 1024 gives 1.50K, 1572864 = 1.5 ×
        // 1024² gives 1.50M, and 2147483648 = 2 × 1024³ gives 2.00G, passed as a long because it
        // exceeds int range.
        assertEquals(Arrays.asList("512.00B", "1.50K", "1.50M", "2.00G"), Arrays.asList(ToolUtile.formatFileSize(512),
                ToolUtile.formatFileSize(1536), ToolUtile.formatFileSize(1572864), ToolUtile.formatFileSize(2147483648L)));
    }

    @Test
    public void manifestUnzipAndCopy() throws Exception {
        // All 256 byte values, so encoding and decoding are exercised on every byte.
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        File plain = tmp.newFile(), coded = tmp.newFile();
        Files.write(plain.toPath(), all);
        ToolUtile.encodeManifest(plain.getPath(), coded.getPath());
        byte[] data = Files.readAllBytes(coded.toPath());
        assertFalse(Arrays.equals(all, data));
        // decodeManifest changes the array in place, so comparing the same array afterwards checks
        // the round trip.
        ToolUtile.decodeManifest(data);
        assertArrayEquals(all, data);

        File zip = tmp.newFile("p.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entries are one directory and two files; the output must hold the last file's
            // content, written to the given target path rather than under the entry's own name.
            for (String[] e : new String[][] {{"d/", ""}, {"d/a", "first"}, {"d/b", "second"}}) {
                out.putNextEntry(new ZipEntry(e[0]));
                out.write(e[1].getBytes("UTF-8"));
            }
        }
        File unzipped = ToolUtile.unzipFile(zip.getPath(), tmp.getRoot() + "/out/lib.so");
        assertEquals("second", read(unzipped));

        write("src/x", "x");
        write("src/sub/deep/y", "y");
        // The copy must recreate nested folders such as sub/deep under the target.
        ToolUtile.copyDirectoryAndFile(tmp.getRoot() + "/src", tmp.getRoot() + "/dst");
        assertEquals("x|y", read(new File(tmp.getRoot(), "dst/x")) + "|" + read(new File(tmp.getRoot(), "dst/sub/deep/y")));
    }

    @Test
    public void downloadExceptionCodesAreDistinctAndLogged() throws Exception {
        DownloadExceptionHandler h = new DownloadExceptionHandler();
        TreeSet<Integer> codes = new TreeSet<>();
        for (Field f : DownloadExceptionHandler.class.getFields()) {
            codes.add(f.getInt(h));
        }
        // The 26 public fields, read as ints, must be distinct and cover 1 through 26: a set of
        // size 26 with minimum 1 and maximum 26.
        assertEquals(26, DownloadExceptionHandler.class.getFields().length);
        assertEquals(Arrays.asList(1, 26, 26), Arrays.asList(codes.first(), codes.last(), codes.size()));
        // The message is expected under the "ltn log" tag, with null passed as the third argument.
        h.catchException("md5 failed", new Exception("x"), null);
        assertEquals("md5 failed", ShadowLog.getLogsForTag("ltn log").get(0).msg);
    }
}
