/*
 * Stand-in for Ketai's KetaiSensor, which no registry serves. Ketai registers the sensor event
 * handlers that a sketch defines; BancTestAndroid defines none, so start() has none to register.
 */
package ketai.sensors;

import processing.core.PApplet;

public class KetaiSensor {
  public KetaiSensor(PApplet parent) {
  }

  public void start() {
  }
}
