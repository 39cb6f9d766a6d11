// Stand-in for the Processing for Android core, which no registry we reach serves: a 2D vector.
package processing.core;

public class PVector {
  public float x, y;

  public PVector(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
