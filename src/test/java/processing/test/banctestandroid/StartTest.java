package processing.test.banctestandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
  @Test
  public void startDrawsTheAltimeterAndTheVarioFiftyTimesASecond() {
    App app = new App();
    assertEquals(1920, app.sketch.width);
    assertEquals(1080, app.sketch.height);
    app.run(1);
    assertEquals(51, app.sketch.frameCount);
    assertEquals(0, app.sketch.page);
    assertTrue(app.texts().containsAll(List.of("Altitude", "feet x 100", "Vertical speed", "m/S", "1018")));
  }

  @Test
  public void startAsksToSwitchBluetoothOnWhenItIsOff() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
        shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
  }
}
