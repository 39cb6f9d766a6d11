// Stand-in for the Processing for Android core, which no registry we reach serves: an image held in an
// Android Bitmap, with only the members that the sketch uses.
package processing.core;

import android.graphics.Bitmap;

public class PImage {
  public int width, height;
  final Bitmap bitmap;

  PImage(Bitmap bitmap) {
    this.bitmap = bitmap;
    width = bitmap.getWidth();
    height = bitmap.getHeight();
  }
}
