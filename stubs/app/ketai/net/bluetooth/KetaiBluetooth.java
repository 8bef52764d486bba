/*
 * Stand-in for Ketai's KetaiBluetooth, which no registry serves. It hands the work on to
 * android.bluetooth: serial-port (RFCOMM) links to paired devices by name, each with a thread that
 * reads it and calls the sketch's onBluetoothDataEvent(String who, byte[] data).
 */
package ketai.net.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import processing.core.PApplet;

public class KetaiBluetooth {
  private static final String TAG = "KetaiBluetooth";
  private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  private static final int REQUEST_ENABLE_BT = 1;

  private final PApplet parent;
  private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
  private final Map<String, Link> links = new ConcurrentHashMap<>();

  public KetaiBluetooth(PApplet parent) {
    this.parent = parent;
  }

  /** Asks Android to switch Bluetooth on when it is off; the answer comes to onActivityResult. */
  public boolean start() {
    if (adapter == null) return false;
    if (!adapter.isEnabled()) {
      parent.getActivity().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }
    return true;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_ENABLE_BT) {
      Log.i(TAG, resultCode == Activity.RESULT_OK ? "Bluetooth switched on" : "Bluetooth left off");
    }
  }

  public ArrayList<String> getPairedDeviceNames() {
    ArrayList<String> names = new ArrayList<>();
    if (adapter != null) {
      for (BluetoothDevice device : adapter.getBondedDevices()) names.add(device.getName());
    }
    return names;
  }

  public ArrayList<String> getConnectedDeviceNames() {
    return new ArrayList<>(links.keySet());
  }

  /** Opens a serial link to the paired device of that name; a failed connect leaves it unconnected. */
  public boolean connectToDeviceByName(String name) {
    if (adapter == null) return false;
    for (BluetoothDevice device : adapter.getBondedDevices()) {
      if (!name.equals(device.getName())) continue;
      try {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        socket.connect();
        Link link = new Link(name, socket);
        links.put(name, link);
        link.start();
        return true;
      } catch (IOException e) {
        Log.w(TAG, "connecting to " + name + " failed", e);
        return false;
      }
    }
    return false;
  }

  public boolean disconnectDevice(String name) {
    Link link = links.remove(name);
    if (link == null) return false;
    link.close();
    return true;
  }

  public void writeToDeviceName(String name, byte[] data) {
    Link link = links.get(name);
    if (link == null) return;
    try {
      link.socket.getOutputStream().write(data);
    } catch (IOException e) {
      Log.w(TAG, "writing to " + name + " failed", e);
    }
  }

  /** One open link and the thread that reads it. */
  private class Link extends Thread {
    final String name;
    final BluetoothSocket socket;

    Link(String name, BluetoothSocket socket) {
      this.name = name;
      this.socket = socket;
    }

    @Override
    public void run() {
      byte[] buffer = new byte[1024];
      try {
        InputStream in = socket.getInputStream();
        for (int n; (n = in.read(buffer)) > 0; ) deliver(Arrays.copyOf(buffer, n));
      } catch (IOException e) {
        Log.i(TAG, "link to " + name + " ended: " + e.getMessage());
      } finally {
        links.remove(name, this);
        close();
      }
    }

    private void deliver(byte[] data) {
      try {
        parent.getClass().getMethod("onBluetoothDataEvent", String.class, byte[].class).invoke(parent, name, data);
      } catch (ReflectiveOperationException e) {
        Log.w(TAG, "onBluetoothDataEvent failed", e);
      }
    }

    void close() {
      interrupt();
      try {
        socket.close();
      } catch (IOException e) {
        Log.w(TAG, "closing " + name + " failed", e);
      }
    }
  }
}
