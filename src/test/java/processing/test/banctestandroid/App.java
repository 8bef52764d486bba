package processing.test.banctestandroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;

import banc.Banc;

/** MainActivity started under Robolectric beside the BANC bench, driven by touches on its View. */
class App {
  final Banc banc = new Banc();
  final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  final BancTestAndroid sketch = (BancTestAndroid) activity.sketch;
  final View view = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);

  /** Runs that many simulated seconds of frames. */
  void run(double seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
  }

  /** The texts the last frame drew. */
  List<String> texts() {
    ShadowCanvas canvas = shadowOf(sketch.canvas);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
    return texts;
  }

  void tap(float x, float y) {
    touch(MotionEvent.ACTION_DOWN, x, y);
    touch(MotionEvent.ACTION_UP, x, y);
  }

  void swipe(float x1, float y1, float x2, float y2) {
    touch(MotionEvent.ACTION_DOWN, x1, y1);
    touch(MotionEvent.ACTION_MOVE, x2, y2);
    touch(MotionEvent.ACTION_UP, x2, y2);
  }

  /** Two fingers go down (or, with down false, lift) at (x1, y1) and (x2, y2). */
  void twoFingers(boolean down, float x1, float y1, float x2, float y2) {
    int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    if (down) touch(MotionEvent.ACTION_DOWN, x1, y1);
    touch((down ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP) | second, x1, y1, x2, y2);
    if (!down) touch(MotionEvent.ACTION_UP, x1, y1);
  }

  /** One touch event with a finger at each (x, y) pair. */
  private void touch(int action, float... xy) {
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      ids[i] = new MotionEvent.PointerProperties();
      ids[i].id = i;
      at[i] = new MotionEvent.PointerCoords();
      at[i].x = xy[2 * i];
      at[i].y = xy[2 * i + 1];
    }
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
  }
}
