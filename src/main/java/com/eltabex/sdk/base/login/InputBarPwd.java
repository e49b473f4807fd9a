/*
 * Builds a password input bar. It adds a show/hide toggle to the inherited top layout and caps
 * input at 32 characters. It keeps the edit field's input type matched to the toggle and to
 * whether the field has text. The text watcher reapplies the type on every edit. The toggle
 * listener switches the type at once and records an analytics event, which differs between the
 * registration page and the login page. After each type change the cursor is moved to the end, so
 * the next typed character is appended.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.eltabex.sdk.EventLog;
import com.eltabex.sdk.base.ui.Config;

public class InputBarPwd extends InputBar {
	/**
	 * Checked means the password is shown as plain text; unchecked means it is masked.
	 */
	final ToggleButton tgbPsw;
	public InputBarPwd(Context context) {
		this(context, "");
	}
	
	public InputBarPwd(final Context context, String iconText) {
		super(context, iconText);
		
		ToggleButton tgb = new ToggleButton(context);
		// The two images are passed along with the checked state, so the button shows a picture
		// instead of a label.
		Drawable d = Config.getDrawable("base_login_btn_psw_hide.png", "base_login_btn_psw_show.png"
				, android.R.attr.state_checked);
		LinearLayout.LayoutParams params = Config.getLinearLayoutParamsFitHeightDpi(d, 36);
		params.leftMargin = Config.dpiToPx(2);
		params.rightMargin = Config.dpiToPx(1);
		tgb.setLayoutParams(params);
		tgb.setBackgroundDrawable(d);
		// Blank labels stop ToggleButton's default ON/OFF text from drawing over the image.
		tgb.setTextOn("");
		tgb.setTextOff("");
		tgbPsw = tgb;
		layoutTop.addView(tgbPsw);
		
		// This runs before the change listener is attached below, so starting masked records no
		// analytics event.
		tgbPsw.setChecked(false);
		// 根据显示开关和输入内容切换输入类型
		edtInput.addTextChangedListener(new TextWatcher() {
			// All three callbacks apply one rule: non-empty text gets the visible or masked
			// password type according to the toggle, and an empty field gets the visible variant.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Example: with the toggle off, typing one character into an empty field gives
				// length 1 and the masked type; deleting that character gives length 0 and the
				// visible variant.
				int len=edtInput.getText().length();
				if (len>0) {
					if (tgbPsw.isChecked()) {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						edtInput.setSelection(edtInput.getText().toString().length());
					} else {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edtInput.setSelection(edtInput.getText().toString().length());
					}
				} else {
					edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}

			// This callback reads the text before the edit is applied, so it uses the old length;
			// the other two callbacks then correct the type for the new length.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				int len=edtInput.getText().length();
				if (len>0) {
					if (tgbPsw.isChecked()) {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						edtInput.setSelection(edtInput.getText().toString().length());
					} else {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edtInput.setSelection(edtInput.getText().toString().length());
					}
				} else {
					edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				int len=edtInput.getText().length();
				if (len>0) {
					if (tgbPsw.isChecked()) {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						edtInput.setSelection(edtInput.getText().toString().length());
					} else {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						edtInput.setSelection(edtInput.getText().toString().length());
					}
				} else {
					edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		
		tgbPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Showing uses the visible variant whatever the length, so both branches below set
				// the same type.
				if (isChecked) {
					// Only the registration page type logs the reg_ events; every other page type
					// logs the login_ events.
					if (LoginManager.mCurrentPageType == ViewLogin.TYPE_REG)
					{
						EventLog.record(context, "reg_31", "reg_name_show_psw", "");
					} 
					else 
					{
						EventLog.record(context, "login_06", "login_show_psw", "");
					}
					
					if (edtInput.getText().length() > 0) {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					edtInput.setSelection(edtInput.getText().toString().length());
				} else {
					if (LoginManager.mCurrentPageType == ViewLogin.TYPE_REG)
					{
						EventLog.record(context, "reg_32", "reg_name_hide_psw", "");
					} 
					else 
					{
						EventLog.record(context, "login_07", "login_hide_psw", "");
					}
					
					// Hiding masks only non-empty text; an empty field keeps the visible variant,
					// the same rule the watcher applies.
					if (edtInput.getText().length() > 0) {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					} else {
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
					edtInput.setSelection(edtInput.getText().toString().length());
				}
			}
		});
		// setFilters replaces the whole filter array, and LengthFilter truncates longer pastes to
		// 32 characters.
		edtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
	}
}
