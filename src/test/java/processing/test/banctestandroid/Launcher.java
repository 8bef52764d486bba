package processing.test.banctestandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on a 1920x1080 landscape screen beside the BANC bench's stand-in, plays the steps,
 * prints the traffic both ways and saves the screen to target/screen.png. A launcher, not a test:
 * mvn test -Dtest=Launcher -Dsteps="..." -Dseconds=N (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
  private App app;

  @Test
  public void start() throws Exception {
    app = new App();
    int seconds = Integer.getInteger("seconds", 5) - 2;
    run(2);    // the app connects to BANC at its first second and sends from its second
    for (String step : System.getProperty("steps", "").split(",")) {
      step = step.trim();
      if (step.isEmpty()) continue;
      String[] words = step.split("\\s+");
      float[] xy = new float[words.length];
      if (words[0].matches("tap|swipe|two")) {
        for (int i = 1; i < words.length; i++) xy[i] = Float.parseFloat(words[i]);
        System.out.println("touch: " + step);
      } else {
        System.out.println("BANC -> app: " + step);
        app.banc.send(step);
      }
      if (words[0].equals("tap")) app.tap(xy[1], xy[2]);
      if (words[0].equals("swipe")) app.swipe(xy[1], xy[2], xy[3], xy[4]);
      if (words[0].equals("two")) app.twoFingers(true, xy[1], xy[2], xy[3], xy[4]);
      run(1);
      seconds--;
      if (words[0].equals("two")) app.twoFingers(false, xy[1], xy[2], xy[3], xy[4]);
    }
    run(seconds);
    Bitmap screen = Bitmap.createBitmap(app.sketch.width, app.sketch.height, Bitmap.Config.ARGB_8888);
    app.view.draw(new Canvas(screen));
    new File("target").mkdirs();
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("setup() ran, " + app.sketch.frameCount + " frames drawn, screen saved to target/screen.png");
  }

  /** Runs that many seconds of frames, printing each line the app sent to the bench. */
  private void run(int seconds) throws Exception {
    for (int i = 0; i < seconds; i++) {
      app.run(1);
      for (String line : app.banc.received().split("\n")) {
        if (!line.isEmpty()) System.out.println("app -> BANC: " + line);
      }
    }
  }
}
