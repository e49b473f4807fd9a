/*
 * Single-method callback receiving the new payment country as a string.
 */
package com.eltabex.sdk.pay.xinma;

//支付国家变更回调
public interface YwChangePayCountryListenter {
	public void onChangeCoutry(String payCountry);
}
