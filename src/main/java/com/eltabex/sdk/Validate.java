/*
 * Accepts a phone number only if it is 11 to 20 digits and nothing else.
 */
package com.eltabex.sdk;

import com.eltabex.sdk.base.util.TextUtil;

public class Validate {

	/** 判断是否是合格的手机号 */
	public static boolean isMobilePhoneNumber(String phoneNumber) {
		if (TextUtil.isEmpty(phoneNumber)) {
			return false;
		}
		// matches needs the whole string to fit, so "12345678901" passes and "+12345678901" fails.
		return phoneNumber.matches("\\d{11,20}");
	}

}
