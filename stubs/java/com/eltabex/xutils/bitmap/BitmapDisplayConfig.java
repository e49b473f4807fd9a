/* Replacement for a renamed copy of the xUtils 2 library (not served): does the real work on HttpURLConnection. */
package com.eltabex.xutils.bitmap;

/**
 * Empty, unlike xUtils's, which carries sizes and drawables.
 */
public class BitmapDisplayConfig {
}
