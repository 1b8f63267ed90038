/*
 * Tests the expansion-file loading that runs when the game activity launches. Zip archives placed
 * as the main and patch files have their entries passed to the engine, and the tests read those
 * calls from captured output. Entries are written uncompressed, so each reported offset and length
 * can be checked by reading the raw bytes straight from the file. A main file that is not a zip
 * must be logged without stopping the game view from appearing, and restoreOut undoes the output
 * capture after each test.
 */
package com.synotra.LEGOgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.wb.goog.llotr.GameActivityTest.engineOutput;
import static com.wb.goog.llotr.GameActivityTest.launchGame;
import static com.wb.goog.llotr.GameActivityTest.placeObb;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.view.ViewGroup;

import com.wb.goog.llotr.GameActivity;
import com.wb.goog.llotr.GameActivityTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFileTest {

    /**
     * ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry and throws a
     * ZipException without them.
     */
    private static byte[] storedZip(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] data = text.getBytes("UTF-8");
            ZipEntry entry = new ZipEntry(name);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads exactly length bytes from offset, failing with EOFException past the end of the file,
     * and decodes them as UTF-8.
     */
    private static String readAt(File file, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(offset);
            in.readFully(bytes);
        }
        return new String(bytes, "UTF-8");
    }

    @After
    public void restoreOut() {
        new GameActivityTest().restoreOut();
    }

    @Test
    public void entriesOfMainAndPatchReachEngineAndReadBack() throws Exception {
        File patch = placeObb("patch", 1, storedZip("levels/patch.txt", "patched"));
        ByteArrayOutputStream out = engineOutput();
        launchGame(new Intent(), storedZip("data/main.txt", "main data"));
        String engine = out.toString();
        // Splitting on the call name gives one more piece than there are calls, so 3 means exactly
        // two calls: one for main and one for patch.
        assertEquals(3, engine.split("addOBBEntriesToFusion\\(").length);
        assertTrue(engine.contains("addOBBEntriesToFusion(" + patch + ")"));
        // "main data" is 9 UTF-8 bytes. Its offset is taken from the engine output and checked
        // against the main file that launchGame placed beside the patch.
        Matcher m = Pattern.compile("entry data/main.txt offset=(\\d+) length=9").matcher(engine);
        assertTrue(m.find());
        assertEquals("main data", readAt(new File(patch.getParent(), "main.10.com.wb.goog.llotr.obb"), Long.parseLong(m.group(1)), 9));

        AssetFileDescriptor afd = ExpansionFile.getAssetFileDescriptor("levels/patch.txt");
        assertEquals(7, afd.getLength());
        assertEquals("patched", readAt(patch, afd.getStartOffset(), 7));
        // A buffer of 8 for a 7-byte entry checks that the stream stops at the entry's end instead
        // of reading on into the rest of the zip.
        byte[] read = new byte[8];
        try (InputStream in = afd.createInputStream()) {
            assertEquals(7, in.read(read));
        }
        assertEquals("patched", new String(read, 0, 7, "UTF-8"));
    }

    @Test
    public void mainThatIsNoZipIsLoggedAndGameStillStarts() throws Exception {
        ByteArrayOutputStream out = engineOutput();
        GameActivity activity = launchGame(new Intent(), new byte[] { 1 }).get();
        // The one-byte main file is not a zip, so no entries reach the engine.
        assertFalse(out.toString().contains("addOBBEntriesToFusion"));
        assertTrue(ShadowLog.getLogsForTag("ExpansionFile").toString().contains("Exception"));
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GameGLSurfaceView);
    }
}
