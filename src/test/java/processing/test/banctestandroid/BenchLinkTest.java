package processing.test.banctestandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BenchLinkTest {
  @Test
  public void linkDropsAfterSixSilentSecondsAndComesBack() {
    App app = new App();
    app.run(1);
    assertTrue(app.banc.isLinked());
    assertEquals(app.sketch.ROUGE, app.sketch.AIG);
    app.run(1);
    assertEquals(app.sketch.BLANC, app.sketch.AIG);
    app.run(3);
    assertTrue(app.banc.isLinked());
    app.run(1);
    assertFalse(app.banc.isLinked());
    app.run(1);
    assertTrue(app.banc.isLinked());
    assertEquals(app.sketch.ROUGE, app.sketch.AIG);
    app.run(1);
    assertEquals(app.sketch.BLANC, app.sketch.AIG);
  }

  @Test
  public void messagesInAreShownAndKeepTheLink() throws Exception {
    App app = new App();
    app.run(2);
    app.banc.send("DATA/3460/95/-15/124/");
    app.banc.send("CIBLE/1020/1500/15/120/");
    app.run(1);
    assertTrue(app.texts().containsAll(List.of("034", "60", "-01.5", "12.4", "1020", "1500", "01.5")));
    app.banc.send("CMD/3/0/0/1/0/2/");
    app.run(1);
    assertEquals(1, app.sketch.page);
    assertTrue(app.texts().containsAll(List.of("Air speed", "MpH", "0095", "120", "12.4")));
    app.banc.send("CMD/2/0/0/1/1/2/");
    app.run(1);
    assertEquals(0, app.sketch.page);
    assertTrue(app.texts().containsAll(List.of("meters x 100", "100 feet per minute", "-0075")));
    app.sketch.onBluetoothDataEvent("BANC", "DATA/1200/9".getBytes());
    app.sketch.onBluetoothDataEvent("BANC", "CMD/3/0/0/1/".getBytes());
    assertEquals(3460, app.sketch.altitude, 0);
    assertEquals(0, app.sketch.page);
    app.banc.send("unknown");
    app.run(2);
    assertTrue(app.banc.isLinked());
  }

  @Test
  public void messagesGoOutOnlyWhileConnected() throws Exception {
    App app = new App();
    app.run(1);
    app.swipe(200, 700, 200, 500);
    app.sketch.BT_envoi_shakehand();
    assertEquals("", app.banc.received());
    app.run(1);
    app.swipe(200, 700, 200, 500);
    app.tap(480, 540);
    app.sketch.BT_envoi_shakehand();
    assertEquals("CMD/0/0/0/0/0/0/\nCIBLE/1018/200/0/0/\nCMD/0/0/0/1/0/0/\nOK", app.banc.received());
  }
}
