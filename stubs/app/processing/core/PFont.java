/*
 * Stand-in for Processing for Android's PFont, which no registry serves: a typeface and the size
 * it was created at, as createFont() makes it and textFont() uses it.
 */
package processing.core;

import android.graphics.Typeface;

/**
 * Stores no glyphs, unlike Processing's PFont.
 */
public class PFont {
  final Typeface typeface;
  final float size;

  PFont(Typeface typeface, float size) {
    this.typeface = typeface;
    this.size = size;
  }
}
