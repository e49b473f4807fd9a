/*
 * Loads the native packjni library on class load and declares pack.
 */
package com.eltabex.sdk;

public class PackJNI {
   static {
   	System.loadLibrary("packjni");
   }

   protected native int pack(String path, String key, String value);
}
