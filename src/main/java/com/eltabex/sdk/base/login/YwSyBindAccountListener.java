/*
 * Listener contract with one no-argument onCancel callback for account binding.
 */
package com.eltabex.sdk.base.login;

public interface YwSyBindAccountListener {
	public void onCancel();
}
