/*
 * Stand-in for the BANC test bench, a Bluetooth serial device, on Robolectric's Bluetooth. It
 * switches the default adapter on, pairs a device named BANC, sends the app the bytes it is given
 * through the link the app opens, and hands back what the app wrote. It computes nothing of the
 * bench's own. Robolectric gives every caller one socket until ShadowBluetoothDevice.reset(), so
 * when the app drops the link the bench makes a fresh one ready for the app's next connect.
 */
package banc;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class Banc {
  private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  private final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
  private final Handler handler = new Handler(Looper.getMainLooper());
  private BluetoothSocket socket;
  private boolean linked;
  private final StringBuilder received = new StringBuilder();

  private final Runnable watch = new Runnable() {
    public void run() {
      if (socket.isConnected()) {
        linked = true;
      } else if (linked) {
        linked = false;
        collect();
        ShadowBluetoothDevice.reset();
        socket = socket();
      }
      handler.postDelayed(this, 10);
    }
  };

  public Banc() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    shadowOf(device).setName("BANC");
    shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    socket = socket();
    handler.post(watch);
  }

  private BluetoothSocket socket() {
    try {
      return device.createRfcommSocketToServiceRecord(SERIAL_PORT);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public boolean isLinked() {
    return socket.isConnected();
  }

  /** Sends the app these bytes, exactly as given, and gives the open link a second to read them. */
  public void send(String message) throws IOException, InterruptedException {
    OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
    feeder.write(message.getBytes());
    feeder.flush();
    InputStream app = socket.getInputStream();
    for (int i = 0; i < 100 && socket.isConnected() && app.available() > 0; i++) Thread.sleep(10);
  }

  /** What the app wrote since the last call. */
  public String received() {
    collect();
    String text = received.toString();
    received.setLength(0);
    return text;
  }

  private void collect() {
    try {
      InputStream sink = shadowOf(socket).getOutputStreamSink();
      byte[] data = new byte[sink.available()];
      received.append(new String(data, 0, Math.max(sink.read(data, 0, data.length), 0)));
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
