/*
 * Tests TTFAndroid with the nfshp native library loaded and a DejaVu font file from this machine.
 * It checks font metrics, and it checks that the packed glyph metrics agree with the size of the
 * glyph bitmap. It also checks how integer font handles are handed out, freed and reused.
 */
package com.renverel.android.ttffont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TrueType glyphs for the engine, from a font file of the machine. */
@RunWith(RobolectricTestRunner.class)
public class TTFAndroidTest {
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    TTFAndroid ttf;

    @Before
    public void setUp() {
        System.loadLibrary("nfshp");
        ttf = new TTFAndroid();
    }

    @Test
    public void glyphBitmapMatchesItsPackedMetrics() {
        int font = ttf.createTTFFont(FONT, 32);
        // A fresh TTFAndroid hands out 1 as its first handle.
        assertEquals(1, font);
        assertTrue(ttf.getFontAscent(font) > 0);
        // Descent is compared as zero or negative: with ascent 30 and descent -8, height would be
        // 39.
        assertEquals(ttf.getFontAscent(font) - ttf.getFontDescent(font) + 1, ttf.getFontHeight(font));
        assertTrue(ttf.getGlyphAdvance(font, 'W') > ttf.getGlyphAdvance(font, 'i'));

        long metrics = ttf.getGlyphMetrics(font, 'W');
        // Each of the four 16-bit fields carries a 32768 bias: left and right subtract it, so a
        // field of 32770 gives 2. Bottom and top flip the sign, so a top field of 32790 gives -22.
        int left = (int) (metrics & 0xFFFF) - 32768, right = (int) (metrics >> 16 & 0xFFFF) - 32768;
        // The shift on top uses >>> so the sign bit of the long does not spread into the field.
        int bottom = 32768 - (int) (metrics >> 32 & 0xFFFF), top = 32768 - (int) (metrics >>> 48);
        Bitmap glyph = ttf.obtainSurface(font, 'W');
        assertEquals(right - left, glyph.getWidth());
        assertEquals(bottom - top, glyph.getHeight());
        int[] pixels = ttf.getSurfacePixels(glyph);
        assertEquals(glyph.getWidth() * glyph.getHeight(), pixels.length);
        // Pixels are row-major, so index x holds pixel (x, 0).
        assertEquals(glyph.getPixel(glyph.getWidth() / 2, 0), pixels[glyph.getWidth() / 2]);
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p >>> 24 == 0xFF));

        assertNull(ttf.obtainSurface(font, ' '));
    }

    @Test
    public void handlesStartAtOneAndFreedSlotsAreReused() {
        // A missing file returns 0 and uses up no handle, so the next two calls get 1 and 2.
        assertEquals(0, ttf.createTTFFont("/no/such/font.ttf", 12));
        int first = ttf.createTTFFont(FONT, 12), second = ttf.createTTFFont(FONT, 24);
        assertEquals(2, second);
        ttf.destroyTTFFont(first);
        // Using a freed handle throws; for handle 1 the exception reports fontIndex 0.
        TTFAndroid.TTFHandleException e = assertThrows(TTFAndroid.TTFHandleException.class, () -> ttf.getFontHeight(first));
        assertEquals(0, e.fontIndex);
        // The freed slot is given out again before any new number, which is why the call after it
        // gets 3.
        assertEquals(first, ttf.createTTFFont(FONT, 16));
        assertEquals(3, ttf.createTTFFont(FONT, 16));
    }
}
