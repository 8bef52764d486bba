package processing.test.banctestandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class TouchTest {
  private final App app = new App();
  private final BancTestAndroid sketch = app.sketch;

  private void nextPage() {
    app.swipe(1800, 540, 200, 540);
    app.run(0.02);
  }

  @Test
  public void horizontalSwipesTurnPagesWithinBoundsAndSendCommands() throws Exception {
    app.run(2);
    app.swipe(1800, 540, 1340, 540);
    app.run(0.02);
    assertEquals(0, sketch.page);
    nextPage();
    assertEquals(1, sketch.page);
    assertTrue(app.texts().contains("Air speed"));
    nextPage();
    assertEquals(1, sketch.page);
    app.tap(480, 540);
    assertEquals(1, sketch.UNITE_BADIN);
    app.banc.received();
    app.swipe(200, 540, 1800, 540);
    app.run(0.02);
    assertEquals(0, sketch.page);
    assertEquals("CMD/1/0/0/0/0/1/\nCMD/0/0/0/0/0/1/\n", app.banc.received());
    app.swipe(200, 540, 1800, 540);
    app.run(0.02);
    assertEquals(0, sketch.page);
  }

  @Test
  public void verticalSwipesSetTheTargetsOfPageZeroWithinBounds() throws Exception {
    app.swipe(200, 700, 200, 500);
    assertEquals(100, sketch.cons_alti);
    app.swipe(200, 1000, 200, 100);
    assertEquals(1100, sketch.cons_alti);
    app.swipe(200, 100, 200, 1000);
    app.swipe(200, 500, 200, 700);
    app.swipe(200, 500, 200, 700);
    assertEquals(0, sketch.cons_alti);
    for (int i = 0; i < 11; i++) app.swipe(200, 1000, 200, 100);
    assertEquals(10000, sketch.cons_alti);
    app.swipe(700, 1000, 700, 100);
    assertEquals(1019, sketch.QNH);
    app.swipe(700, 500, 700, 700);
    assertEquals(1018, sketch.QNH);
    app.swipe(1200, 700, 1200, 500);
    assertEquals(0.1f, sketch.cons_vario, 1e-4);
    for (int i = 0; i < 21; i++) app.swipe(1200, 1000, 1200, 100);
    assertEquals(20f, sketch.cons_vario, 1e-4);
    for (int i = 0; i < 41; i++) app.swipe(1200, 100, 1200, 1000);
    assertEquals(-20f, sketch.cons_vario, 1e-4);
    app.run(2);
    assertTrue(app.texts().containsAll(List.of("10000", "1018", "-20.0")));
    app.swipe(1200, 700, 1200, 500);
    assertEquals("CMD/0/0/0/0/0/0/\nCIBLE/1018/10000/-199/0/\n", app.banc.received());
  }

  @Test
  public void verticalSwipesOfTheOtherPagesSetTheAirspeedTargetAndTheChronometerDisplay() {
    nextPage();
    app.swipe(200, 700, 200, 500);
    assertEquals(10, sketch.cons_badin);
    app.swipe(200, 1000, 200, 100);
    assertEquals(110, sketch.cons_badin);
    for (int i = 0; i < 3; i++) app.swipe(200, 1000, 200, 100);
    assertEquals(300, sketch.cons_badin);
    for (int i = 0; i < 4; i++) app.swipe(200, 100, 200, 1000);
    assertEquals(0, sketch.cons_badin);
    app.swipe(1700, 300, 1700, 600);
    assertTrue(sketch.NUMERIQUE);
    app.run(0.02);
    assertTrue(app.texts().contains("00:00:00"));
    app.swipe(1700, 600, 1700, 300);
    assertFalse(sketch.NUMERIQUE);
  }

  @Test
  public void tapsOnTheInstrumentsChangeUnitsAndDriveTheChronometer() throws Exception {
    app.run(2);
    app.tap(480, 540);
    app.run(0.02);
    assertTrue(app.texts().contains("meters x 100"));
    app.tap(480, 540);
    app.run(0.02);
    assertTrue(app.texts().containsAll(List.of("FL 1013", "1013")));
    app.tap(480, 540);
    assertEquals(0, sketch.UNITE_ALTI);
    app.tap(1440, 540);
    app.run(0.02);
    assertTrue(app.texts().contains("100 feet per minute"));
    app.tap(1440, 540);
    assertEquals(0, sketch.UNITE_VARIO);
    app.tap(1000, 540);
    assertEquals("CMD/0/0/0/1/0/0/\nCMD/0/0/0/2/0/0/\nCMD/0/0/0/0/0/0/\nCMD/0/0/0/0/1/0/\n"
        + "CMD/0/0/0/0/0/0/\nCMD/0/0/0/0/0/0/\n", app.banc.received());

    nextPage();
    app.tap(480, 540);
    app.run(0.02);
    assertTrue(app.texts().contains("km/H"));
    app.tap(1440, 540);
    assertTrue(sketch.START);
    sketch.cumul_sec = 5;
    app.tap(1440, 270);
    assertEquals(5, sketch.cumul_sec);
    assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
    app.tap(1440, 540);
    assertFalse(sketch.START);
    app.tap(1440, 270);
    assertEquals(0, sketch.cumul_sec);
    assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
  }

  private void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
      app.run(0.1);
      Thread.sleep(100);
    }
    assertTrue(condition.getAsBoolean());
  }

  @Test
  public void chronometerCountsWallClockSecondsAndTwoFingersResetItWhenStopped() throws Exception {
    nextPage();
    sketch.cumul_sec = 59;
    sketch.cumul_min = 59;
    app.run(0.02);
    assertTrue(app.texts().containsAll(List.of("59", "00")));
    app.tap(1440, 540);
    app.swipe(1700, 300, 1700, 600);
    waitFor(() -> sketch.cumul_heu == 1);
    assertEquals(0, sketch.cumul_min);
    assertTrue(app.texts().contains("01:00:00"));
    waitFor(() -> sketch.cumul_sec == 2);
    app.twoFingers(true, 1700, 800, 1800, 900);
    app.run(0.02);
    assertEquals(2, sketch.cumul_sec);
    app.twoFingers(false, 1700, 800, 1800, 900);
    app.tap(1440, 540);
    app.twoFingers(true, 1700, 800, 1800, 900);
    app.run(0.02);
    assertEquals(0, sketch.cumul_heu + sketch.cumul_min + sketch.cumul_sec);
    assertTrue(ShadowToneGenerator.getPlayedTones().size() > 0);
  }
}
