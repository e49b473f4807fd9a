/*
 * InputBar without a label whose field is limited to six characters by a length filter.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.text.InputFilter;

/**
 * 简述：验证码输入框
 */
public class InputBarCode extends InputBar {

    protected InputBarCode(Context context) {
        super(context);
        edtInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
    }

}
