/*
 * Adds two ARGB colour constants to the inherited net Constant values.
 */
package com.eltabex.sdk;

public class Constant extends com.eltabex.net.Constant {

	public static final int COLOR_GRAY = 0xFFCCCCCC;
	public static final int COLOR_ORANGE = 0xFFFF6C00;
}
