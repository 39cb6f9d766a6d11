// The phone's part, for the README's start command: feeds the WifiManager shadow from -Dwifi, starts
// the activity as the launcher does, plays -Dtaps and writes the screen after each step to
// target/screen-NN.png. -Dsave is the phone's storage for wifimonSaveState.txt.
package processing.test.wifimonster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric's runner supplies shadowed Android classes, so the activity runs without a device.
 * WifiMonsterTest reuses the static helpers below.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
  /** Gives the radio access points written as "[*]BSSID level capabilities SSID…", * for the connected one. */
  static void radio(List<String> accessPoints) {
    WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Activity.WIFI_SERVICE);
    List<ScanResult> results = new ArrayList<>();
    for (String line : accessPoints) {
      // The limit of 4 keeps spaces inside the SSID: "aa:00:00:00:00:01 -40 [ESS] My Home" gives
      // part[3] "My Home". A blank line gives the single part "" and is skipped.
      String[] part = line.trim().split(" +", 4);
      if (part[0].isEmpty()) continue;
      ScanResult result = new ScanResult();
      result.BSSID = part[0].replace("*", "");
      result.level = Integer.parseInt(part[1]);
      result.capabilities = part[2];
      result.SSID = part.length > 3 ? part[3] : "";
      results.add(result);
      // Each starred line replaces the connection info, so with two stars the later one counts as
      // connected.
      if (part[0].startsWith("*")) shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setBssid(result.BSSID).build());
    }
    // Set once, after the loop, in place of any earlier list.
    shadowOf(wifi).setScanResults(results);
  }

  /**
   * One frame is 16 ms, the period at which the stub PApplet reposts draw(). idleFor moves the
   * paused main looper's clock on and runs what falls due, so frames(3) is 48 ms.
   */
  static void frames(int count) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count)); }

  static void touch(Activity activity, float x, float y) {
    View view = activity.getWindow().getDecorView();
    long now = SystemClock.uptimeMillis();
    // Down and up share one time and place. The stub's view calls mousePressed for the first and
    // mouseReleased for the second.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** What the screen shows now. */
  static Bitmap screen(Activity activity) {
    View view = activity.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(screen));
    return screen;
  }

  @Test
  public void run() throws Exception {
    // -Dwifi is required: without it, new File(null) throws a NullPointerException.
    radio(Files.readAllLines(new File(System.getProperty("wifi")).toPath()));
    File save = new File(System.getProperty("save", "target/no-save"));
    File appSave = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wifimonSaveState.txt");
    // Copied before the activity is built, so the save is in place when setup runs.
    if (save.exists()) Files.copy(save.toPath(), appSave.toPath(), StandardCopyOption.REPLACE_EXISTING);
    Activity activity = Robolectric.buildActivity(wifiMonster.class).setup().get();
    // An empty -Dtaps splits to the single tap "", so the loop still writes screen-00 and
    // screen-01.
    String[] taps = System.getProperty("taps", "").trim().split(" +");
    for (int step = 0; step <= taps.length; step++) {
      String tap = step == 0 ? "" : taps[step - 1];
      // A tap "x,y" touches there. Any other non-empty tap is a count of frames to wait, as in
      // "270,245 60".
      if (tap.contains(",")) touch(activity, Float.parseFloat(tap.split(",")[0]), Float.parseFloat(tap.split(",")[1]));
      else if (!tap.isEmpty()) frames(Integer.parseInt(tap));
      // Lets draw() repaint after the step, before the capture.
      frames(3);
      try (FileOutputStream out = new FileOutputStream(String.format("target/screen-%02d.png", step))) {
        screen(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
    // Written back only when -Dsave was given, so the default path is never created.
    if (appSave.exists() && System.getProperty("save") != null) Files.copy(appSave.toPath(), save.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }
}
