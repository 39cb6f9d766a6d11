// Stand-in for the Processing for Android core, which no registry we reach serves. The sketch is an
// Activity: onCreate shows a full-screen view of the screen bitmap, runs setup() once and then draw()
// about 60 times a second on the main looper, and turns touches into mouseX/mouseY, mousePressed()
// and mouseReleased(). Only the members that the sketch calls are here.
package processing.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;

public class PApplet extends Activity {
  public static final int RGB = 1, HSB = 3, CENTER = 3, BASELINE = 0, LEFT = 37, PORTRAIT = 1;
  public static final String JAVA2D = "java2d";
  public int width, height, mouseX, mouseY;
  PGraphics g;
  int colorMode = RGB;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    width = getResources().getDisplayMetrics().widthPixels;
    height = getResources().getDisplayMetrics().heightPixels;
    g = new PGraphics(width, height);
    View view = new View(this) {
      @Override
      protected void onDraw(Canvas canvas) { canvas.drawBitmap(g.bitmap, 0, 0, null); }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
        mouseX = (int) event.getX();
        mouseY = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) mousePressed();
        if (event.getAction() == MotionEvent.ACTION_UP) mouseReleased();
        return true;
      }
    };
    setContentView(view);
    setup();
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      public void run() {
        draw();
        view.invalidate();
        handler.postDelayed(this, 16);
      }
    });
  }

  public void setup() {}

  public void draw() {}

  public void mousePressed() {}

  public void mouseReleased() {}

  public void orientation(int which) { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }

  public void background(float r, float gr, float b) { g.canvas.drawColor(Color.rgb((int) r, (int) gr, (int) b)); }

  public void fill(float grey) { fill(grey, grey, grey); }

  public void fill(float x, float y, float z) { g.fill.setColor(color(x, y, z)); }

  public void stroke(float grey) { g.stroke(color(grey, grey, grey)); }

  public void noStroke() { g.stroked = false; }

  public void rect(float x, float y, float w, float h) { g.rect(x, y, w, h); }

  public void image(PImage img, float x, float y) { g.image(img, x, y); }

  public void image(PImage img, float x, float y, float w, float h) { g.image(img, x, y, w, h); }

  public void text(String s, float x, float y) { g.text(s, x, y); }

  public void text(String s, float x, float y, float w, float h) { g.text(s, x, y, w, h); }

  public void textSize(float size) { g.fill.setTextSize(size); }

  public void textAlign(int alignX) { textAlign(alignX, BASELINE); }

  public void textAlign(int alignX, int alignY) {
    g.alignX = alignX;
    g.alignY = alignY;
  }

  public void pushMatrix() { g.canvas.save(); }

  public void popMatrix() { g.canvas.restore(); }

  public void translate(float x, float y) { g.canvas.translate(x, y); }

  public void colorMode(int mode) { colorMode = mode; }

  /** Three values from 0 to 255, read as red, green, blue or as hue, saturation, brightness. */
  public int color(float x, float y, float z) {
    if (colorMode == HSB) return Color.HSVToColor(new float[] {x * 360 / 255, y / 255, z / 255});
    return Color.rgb((int) x, (int) y, (int) z);
  }

  public final float alpha(int c) { return Color.alpha(c); }

  public final float brightness(int c) { return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))); }

  /** Decodes an image from the app's assets; null, as in Processing, when it can't be read. */
  public PImage loadImage(String name) {
    try (InputStream in = getAssets().open(name)) {
      return new PImage(BitmapFactory.decodeStream(in));
    } catch (IOException e) {
      println(e);
      return null;
    }
  }

  public PGraphics createGraphics(int w, int h, String renderer) { return new PGraphics(w, h); }

  /** A writer to a file in the app's files folder. */
  public PrintWriter createWriter(String name) {
    try {
      return new PrintWriter(new File(getFilesDir(), name));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** The lines of a file in the app's files folder; null when it can't be read. */
  public String[] loadStrings(String name) {
    try {
      return Files.readAllLines(new File(getFilesDir(), name).toPath()).toArray(new String[0]);
    } catch (IOException e) {
      return null;
    }
  }

  public static final int floor(float v) { return (int) Math.floor(v); }

  public final float random(float high) { return (float) (Math.random() * high); }

  public final float random(float low, float high) { return low + random(high - low); }

  public static final float map(float v, float start1, float stop1, float start2, float stop2) {
    return start2 + (stop2 - start2) * (v - start1) / (stop1 - start1);
  }

  public static final float constrain(float v, float low, float high) { return Math.max(low, Math.min(high, v)); }

  public static String nf(int v, int digits) { return String.format("%0" + digits + "d", v); }

  public static String str(int v) { return String.valueOf(v); }

  public static String str(float v) { return String.valueOf(v); }

  public static void println(Object what) { System.out.println(what); }
}
