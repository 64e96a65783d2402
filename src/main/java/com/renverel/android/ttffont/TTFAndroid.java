/*
 * Keeps a table of Android Paint objects loaded from font files and answers glyph queries by
 * 1-based integer handle. createTTFFont fills a slot, reusing the highest freed one, and
 * destroyTTFFont clears it; every other method resolves its handle through _getFontByIndex. The
 * one-character buffers, bounds rect and canvas are scratch state reused by every glyph call,
 * while only create and destroy are synchronized. obtainSurface renders one glyph into a tight
 * bitmap that getSurfacePixels copies out as ints.
 */
package com.renverel.android.ttffont;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;

public class TTFAndroid {

  private final char[]    glyphBuffer   = new char[1];
  private final float[]   widthBuffer   = new float[1];
  private final Rect      glyphBounds   = new Rect();
  private final Canvas    canvas        = new Canvas();

  // Globals
  private final ArrayList<Paint> openedPaintList = new ArrayList<>();

  // Internal Methods
  private final Paint _getFontByIndex(int fontHandle) {
    // Handle 0 or one past the list size throws from get itself; only a freed slot reaches the
    // null check.
    Paint paint = openedPaintList.get(fontHandle - 1);
    if (paint == null) {
      throw new TTFHandleException(fontHandle - 1, openedPaintList.size());
    }
    return paint;
  }

  native void NativeInit();

  public static final class TTFHandleException extends RuntimeException {
    public int fontIndex;
    public int fontCount;

    TTFHandleException(int fontIndex, int fontCount) {
      super("TTFHandle Exception: " + fontIndex + " of " + fontCount);
      this.fontIndex = fontIndex;
      this.fontCount = fontCount;
    }
  }

  // Constructor
  public TTFAndroid() {
    NativeInit();
  }

  // Public Methods
  public synchronized int createTTFFont(String internalPath, float rawSize) {
    File file = new File(internalPath);
    if (file.isFile()) {
      Typeface typeface = Typeface.createFromFile(internalPath);
      Paint paint = new Paint();
      paint.setTypeface(typeface);
      paint.setTextSize(rawSize);
      paint.setColor(Color.WHITE);
      paint.setAntiAlias(true);
      int fontHandle = 0;
      // Scanning from the end reuses the highest null slot, so with slots [A, null, null] a new
      // font gets handle 3.
      for (int i = openedPaintList.size() - 1; i >= 0; i--) {
        if (openedPaintList.get(i) == null) {
          fontHandle = i + 1;
          break;
        }
      }
      if (fontHandle == 0) {
        openedPaintList.add(paint);
        // The new paint sits at index size-1, so its handle equals the new size.
        return openedPaintList.size();
      }
      openedPaintList.set(fontHandle - 1, paint);
      return fontHandle;
    }
    return 0;
  }

  public synchronized void destroyTTFFont(int fontHandle) {
    // The slot stays in the list as null so the handles of later fonts keep their positions.
    openedPaintList.set(fontHandle - 1, null);
  }

  public int getFontAscent(int fontHandle) {
    // Android ascent is negative above the baseline, so negating yields a positive value.
    return -_getFontByIndex(fontHandle).getFontMetricsInt().ascent;
  }

  public int getFontDescent(int fontHandle) {
    // Descent is positive below the baseline, so this returns it as a negative number.
    return -_getFontByIndex(fontHandle).getFontMetricsInt().descent;
  }

  public int getFontHeight(int fontHandle) {
    Paint paint = _getFontByIndex(fontHandle);
    Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
    // With ascent -30 and descent 8 this gives 39.
    return Math.abs(fontMetricsInt.ascent) + Math.abs(fontMetricsInt.descent) + 1;
  }

  public int getGlyphAdvance(int fontHandle, char glyphKey) {
    Paint paint = _getFontByIndex(fontHandle);
    glyphBuffer[0] = glyphKey;
    paint.getTextWidths(glyphBuffer, 0, 1, widthBuffer);
    return Math.round(widthBuffer[0]);
  }

  // Packs left, right, -bottom and -top into four 16-bit fields, each offset by 32768.
  public long getGlyphMetrics(int fontHandle, char glyphKey) {
    Paint paint = _getFontByIndex(fontHandle);
    glyphBuffer[0] = glyphKey;
    paint.getTextBounds(glyphBuffer, 0, 1, glyphBounds);
    // A left of -5 packs as 32763; bottom and top are negated so the y fields grow upward.
    return
      (((long) glyphBounds.left + 32768L) << 0) |
      (((long) glyphBounds.right + 32768L) << 16) |
      (((long) -glyphBounds.bottom + 32768L) << 32) |
      (((long) -glyphBounds.top + 32768L) << 48);
  }

  public int[] getSurfacePixels(Bitmap surface) {
    // One int per ARGB_8888 pixel, matching the bitmaps made by obtainSurface.
    int[] pixels = new int[surface.getWidth() * surface.getHeight()];
    surface.copyPixelsToBuffer(IntBuffer.wrap(pixels));
    return pixels;
  }

  public Bitmap obtainSurface(int fontHandle, char glyphKey) {
    Bitmap surface = null;
    Paint paint = _getFontByIndex(fontHandle);
    glyphBuffer[0] = glyphKey;
    paint.getTextBounds(glyphBuffer, 0, 1, glyphBounds);
    int width = glyphBounds.width();
    int height = glyphBounds.height();
    // Glyphs with empty bounds, such as a space, yield null.
    if ((width != 0) && (height != 0)) {
      surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      canvas.setBitmap(surface);
      // Bounds top -20 and bottom 5 give height 25 and baseline 20, putting the glyph's top-left
      // at the bitmap origin.
      canvas.drawText(glyphBuffer, 0, 1, -glyphBounds.left, height - glyphBounds.bottom, paint);
    }
    return surface;
  }

}
