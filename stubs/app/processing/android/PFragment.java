/*
 * Stand-in for Processing for Android's PFragment, which no registry serves: it puts the sketch's
 * View in the activity's frame and calls the sketch's onCreate(Bundle), which runs before setup().
 */
package processing.android;

import android.app.Activity;
import android.view.ViewGroup;

import processing.core.PApplet;

public class PFragment {
  private final PApplet sketch;

  public PFragment(PApplet sketch) {
    this.sketch = sketch;
  }

  public void setView(ViewGroup frame, Activity activity) {
    frame.addView(sketch.initSurface(activity));
    sketch.onCreate(null);
  }
}
