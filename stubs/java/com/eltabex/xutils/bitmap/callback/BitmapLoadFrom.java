/* Replacement for a renamed copy of the xUtils 2 library (not served): does the real work on HttpURLConnection. */
package com.eltabex.xutils.bitmap.callback;

public enum BitmapLoadFrom { MEMORY_CACHE, DISK_CACHE, URI }
