// Stand-in for the Processing for Android core, which no registry we reach serves: draws with Android's
// Canvas and Paint straight onto its Bitmap. PApplet's screen is one of these too.
package processing.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import java.util.ArrayList;
import java.util.List;

public class PGraphics extends PImage {
  final Canvas canvas;
  final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG), stroke = new Paint();
  boolean stroked = true;
  int alignX = PApplet.LEFT, alignY = PApplet.BASELINE;

  PGraphics(int width, int height) {
    super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    canvas = new Canvas(bitmap);
    fill.setColor(0xffffffff);
    fill.setTextSize(12);
    stroke.setStyle(Paint.Style.STROKE);
    stroke.setColor(0xff000000);
  }

  /**
   * Both do nothing in this stub, so drawing lands on the bitmap without them. Processing expects
   * drawing to a createGraphics image to sit between these two calls.
   */
  public void beginDraw() {}

  public void endDraw() {}

  /**
   * A point outside the image throws here, as Bitmap.getPixel does. Processing's get returns 0 for
   * such a point.
   */
  public int get(int x, int y) { return bitmap.getPixel(x, y); }

  public void stroke(int color) {
    stroke.setColor(color);
    stroked = true;
  }

  public void point(float x, float y) {
    canvas.drawPoint(x + 0.5f, y + 0.5f, stroke);
  }

  public void image(PImage img, float x, float y) {
    canvas.drawBitmap(img.bitmap, x, y, null);
  }

  void image(PImage img, float x, float y, float w, float h) {
    canvas.drawBitmap(img.bitmap, null, new RectF(x, y, x + w, y + h), null);
  }

  void rect(float x, float y, float w, float h) {
    canvas.drawRect(x, y, x + w, y + h, fill);
    if (stroked) canvas.drawRect(x, y, x + w, y + h, stroke);
  }

  void text(String s, float x, float y) {
    fill.setTextAlign(alignX == PApplet.CENTER ? Paint.Align.CENTER : Paint.Align.LEFT);
    Paint.FontMetrics m = fill.getFontMetrics();
    canvas.drawText(s, x, alignY == PApplet.CENTER ? y - (m.ascent + m.descent) / 2 : y, fill);
  }

  /** Wraps the words into lines that fit the box's width. */
  void text(String s, float x, float y, float w, float h) {
    List<String> lines = new ArrayList<>();
    String line = "";
    for (String word : s.split(" ")) {
      if (!line.isEmpty() && fill.measureText(line + " " + word) > w) {
        lines.add(line);
        line = word;
      } else line = line.isEmpty() ? word : line + " " + word;
    }
    lines.add(line);
    float spacing = fill.getFontSpacing();
    float top = alignY == PApplet.CENTER ? y + (h - lines.size() * spacing) / 2 : y;
    int keptAlignY = alignY;
    alignY = PApplet.CENTER;
    for (int i = 0; i < lines.size(); i++)
      text(lines.get(i), alignX == PApplet.CENTER ? x + w / 2 : x, top + spacing * (i + 0.5f));
    alignY = keptAlignY;
  }
}
