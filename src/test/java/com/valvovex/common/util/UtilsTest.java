/*
 * Robolectric tests for small helpers: phone number normalising and the dial display formatter, a
 * circular crop and a ring border on bitmaps, MD5 hex digests, a per-install device id, zip
 * extraction and JSON file reading. Each test builds its input in memory or in the temporary
 * folder, calls one helper directly and checks what comes back. No test depends on the state
 * another leaves.
 */
package com.valvovex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Native graphics mode makes Canvas drawing real, so the bitmap tests read back actual colours and
 * alpha rather than blank pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsTest {

    /**
     * A fresh directory is made before each test and deleted after it, so zip and JSON files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void bothNamesGiveTheSameDialableNumber() {
        // Spaces, parentheses and dashes go and the leading '+' stays. Both names get the same
        // input, so a change to one that the other lacks fails here.
        assertEquals("+16505551234", LookupKeyUtils.normalize("+1 (650) 555-1234"));
        assertEquals("+16505551234", LookupKeyUtils.normalizePhoneNumber("+1 (650) 555-1234"));
        // Keypad letters become digits; a '+' that is not leading is dropped.
        assertEquals("18003569377", LookupKeyUtils.normalizePhoneNumber("1-800-FLOWERS"));
        // In "1+2 3" the '+' sits at index 1, so it goes with the space, leaving "123".
        assertEquals("123", LookupKeyUtils.normalize("1+2 3"));
        // Null gives an empty string, not null.
        assertEquals("", LookupKeyUtils.normalize(null));
    }

    @Test
    public void dialDisplayIsFormattedFromItsDigitsAfterEveryChange() {
        TextView display = new TextView(context);
        // The formatter is attached before any text is set, so every setText below goes through
        // it.
        LookupKeyUtils.setup(display);
        // As DialActivity does: each key press sets the whole text again.
        for (char key : "6505551234".toCharArray()) {
            // The text read back already holds brackets and a dash, so the formatter has to work
            // from the digits alone each time.
            display.setText(display.getText().toString() + key);
        }
        // Ten digits group as 650, 555 and 1234.
        assertEquals("(650) 555-1234", display.getText().toString());

        // Delete drops the last character of the formatted text; the rest shows as bare digits.
        String shown = display.getText().toString();
        // Cutting the final '4' from "(650) 555-1234" leaves nine digits.
        display.setText(shown.substring(0, shown.length() - 1).trim());
        assertEquals("650555123", display.getText().toString());

        // Service codes keep their '*' and '#'.
        display.setText("*#06#");
        assertEquals("*#06#", display.getText().toString());
        // Empty text stays empty rather than showing stray brackets.
        display.setText("");
        assertEquals("", display.getText().toString());
    }

    @Test
    public void cropCircleKeepsTheCentreInACircle() {
        // 60x30: a blue band on the left 15 px, red elsewhere. The centred 30x30 square is all red.
        Bitmap src = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        new Canvas(src).drawColor(Color.RED);
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 30; y++) {
                src.setPixel(x, y, Color.BLUE);
            }
        }
        // The square is the 30x30 centred on the 60 px width, columns 15 to 44, so the blue
        // columns 0 to 14 fall outside it.
        Bitmap circle = BitmapUtil.cropCircle(src);
        assertEquals(30, circle.getWidth());
        assertEquals(30, circle.getHeight());
        // Corners lie outside the inscribed circle, so they come out fully transparent.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(0, Color.alpha(circle.getPixel(29, 29)));
        assertEquals(Color.RED, circle.getPixel(15, 15));
        // (1, 15) is on the middle row near the left edge, inside the circle. A crop of the left
        // 30 columns would make it blue.
        assertEquals(Color.RED, circle.getPixel(1, 15));
    }

    @Test
    public void addBorderRingsThePhotoOrReturnsNullWithNoBorder() {
        Bitmap src = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        new Canvas(src).drawColor(Color.RED);

        Bitmap bordered = BitmapUtil.addBorder(src, 4, Color.BLUE);
        // A 4 px border on each side: 40 + 2 × 4 = 48.
        assertEquals(48, bordered.getWidth());
        assertEquals(48, bordered.getHeight());
        // A transparent corner shows the ring is round, not a square frame.
        assertEquals(0, Color.alpha(bordered.getPixel(0, 0)));
        // (24, 1) is at the top and (46, 24) at the right, both within the 4 px ring.
        assertEquals(Color.BLUE, bordered.getPixel(24, 1));
        assertEquals(Color.BLUE, bordered.getPixel(46, 24));
        assertEquals(Color.RED, bordered.getPixel(24, 24));
        // The photo starts 4 px in, so y = 6 is already photo.
        assertEquals(Color.RED, bordered.getPixel(24, 6));
        // The source is untouched and not handed back: the widget recycles it after this call.
        assertNotEquals(src, bordered);
        assertEquals(Color.RED, src.getPixel(0, 0));

        // A width of zero gives null rather than a copy of the source.
        assertNull(BitmapUtil.addBorder(src, 0, Color.BLUE));
    }

    @Test
    public void md5Mid16TakesTheMiddleOfALowercaseHexDigest() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", DigestUtil.md5("hello"));
        // Characters 8 to 23 of the 32-character digest: 5d41402a | bc4b2a76b9719d91 | 1017c592.
        assertEquals("bc4b2a76b9719d91", DigestUtil.md5Mid16("hello"));
        // Bytes below 0x10 keep their leading zero: the md5 of "" has 00 and 09 in its middle.
        assertEquals("8f00b204e9800998", DigestUtil.md5Mid16(""));
    }

    @Test
    public void deviceIdStaysTheSameForThisInstall() {
        String first = DeviceIds.forContext(context).id().toString();
        // A second lookup, and one through the application context, must both give the first id.
        assertEquals(first, DeviceIds.forContext(context).id().toString());
        assertEquals(first, DeviceIds.forContext(context.getApplicationContext()).id().toString());
        assertEquals(36, first.length());
        // The account UserAccount registers is derived from it, and so stays the same too.
        assertEquals(DigestUtil.md5Mid16(first),
                DigestUtil.md5Mid16(DeviceIds.forContext(context).id().toString()));
    }

    @Test
    public void unzipMakesTheFoldersOfEntriesWithNoFolderEntry() throws Exception {
        File zip = tmp.newFile("theme.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Only a file entry is written, with no entries for theme/ or theme/images/, so unzip
            // has to create both parent folders itself.
            out.putNextEntry(new ZipEntry("theme/images/bg.txt"));
            out.write("sky".getBytes(StandardCharsets.UTF_8));
        }
        File dir = tmp.newFolder("out");
        assertTrue(ZipUtil.unzip(zip.getPath(), dir));
        assertEquals("sky", new String(Files.readAllBytes(new File(dir, "theme/images/bg.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void readJsonFileClosesTheFile() throws Exception {
        File json = tmp.newFile("items.json");
        Files.write(json.toPath(), "[\"enable_tts\"]".getBytes(StandardCharsets.UTF_8));
        // Both overloads, read many times: the process's open files stay about as many.
        File fds = new File("/proc/self/fd");
        int before = fds.list().length;
        for (int i = 0; i < 100; i++) {
            // The Type overload takes the array type as a generic argument, since a Type carries
            // no compile-time type.
            assertEquals(1, JsonUtil.<String[]>readJsonFile(json.getPath(), (Type) String[].class).length);
            assertEquals(1, JsonUtil.readJsonFile(json.getPath(), String[].class).length);
        }
        // 200 reads in all: a stream left open per read would add about 200 descriptors, far past
        // the margin of 20 kept for files the runtime opens meanwhile.
        assertTrue(fds.list().length < before + 20);
    }
}
