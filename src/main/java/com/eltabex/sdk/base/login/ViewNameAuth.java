/*
 * Builds a real-name verification form inside the inherited frame, with inputs for phone number,
 * ID number, real name and an SMS code, plus a submit button. One click handler serves the whole
 * form. The code button requests an SMS for the entered phone number, and submit validates the
 * fields locally and then posts them to the name-auth API. A close button dismisses the login
 * flow. A successful response shows a toast and returns to the game.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltabex.sdk.ApiServer;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.Validate;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewNameAuth extends ViewFrame implements View.OnClickListener {

	final Context mContext;
	final InputBarUser inputBarPhone;
	final InputBarUser inputBarId;
	final InputBarUser inputBarRealName;
	final InputBarPhoneCode inputBarPhoneCode;
	final Button btnSubmit;
	/**
	 * Not assigned in this class; until something sets it, the close branch in onClick matches no
	 * view.
	 */
	public Button closeBtn;
	InputBarPwd inputBarPwd;
	private int topMargin = 0;

	public ViewNameAuth(Context context) {
		super(context);
		mContext = context;
		Config.init(context);
		btnBack.setVisibility(View.VISIBLE);
		setTitleText("实名认证");

		LinearLayout layoutInput1 = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutInput1.setLayoutParams(paramsLin);
		layoutInput1.setOrientation(LinearLayout.VERTICAL);
		layoutInput1.setGravity(Gravity.CENTER);
		layoutContent.addView(layoutInput1);

		inputBarPhone = new InputBarUser(context, "");
		inputBarPhone.edtInput.setHint(BaseLanguageUtils.getValue("手机号"));
		inputBarPhone.btnDrop.setVisibility(View.GONE);
		layoutInput1.addView(inputBarPhone.layoutTop);
		addBottomLine(context, layoutInput1, 6);

		inputBarId = new InputBarUser(context, "");
		inputBarId.edtInput.setHint(BaseLanguageUtils.getValue("身份证"));
		inputBarId.btnDrop.setVisibility(View.GONE);
		layoutInput1.addView(inputBarId.layoutTop);
		addBottomLine(context, layoutInput1, 6);

		inputBarRealName = new InputBarUser(context, "");
		inputBarRealName.edtInput.setHint(BaseLanguageUtils.getValue("请输入真实姓名"));
		layoutInput1.addView(inputBarRealName.layoutTop);
		addBottomLine(context, layoutInput1, 6);

		// Receives this view; onClick checks incoming clicks against the bar's btnGetCode.
		inputBarPhoneCode = new InputBarPhoneCode(context, this);
		layoutInput1.addView(inputBarPhoneCode.layoutTop);
		addBottomLine(context, layoutInput1, 6);

		LinearLayout layoutSubmit = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLin1.topMargin = 0;
		layoutSubmit.setLayoutParams(paramsLin1);
		layoutSubmit.setOrientation(LinearLayout.VERTICAL);

		Button btn = new Button(context);
		LinearLayout.LayoutParams paramsLin2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Config.dpiToPx(40));
		paramsLin2.topMargin = Config.dpiToPx(10);
		btn.setLayoutParams(paramsLin2);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
		btn.setTextColor(0xFFffffff);
		btn.setText(BaseLanguageUtils.getValue("提交"));
		btn.setPadding(0, 0, 0, 0);
		GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { 0xffff7800, 0xffff7800 });
		GradientDrawable gd2 = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { 0xffea6e00, 0xffea6e00 });
		gd.setCornerRadius(Config.dpiToPx(3));
		gd2.setCornerRadius(Config.dpiToPx(3));
		btn.setBackgroundDrawable(Config.getDrawable(gd, gd2));
		btnSubmit = btn;
		btnSubmit.setOnClickListener(this);

		layoutSubmit.addView(btnSubmit);

		layoutContent.addView(layoutSubmit);
	}

	@Override
	public void onClick(View v) {
		if (v == inputBarPhoneCode.btnGetCode) {
			// Requests a code of type name_auth for whatever number is currently in the phone bar.
			sendPhoneCode(mContext, "name_auth", inputBarPhone, inputBarPhoneCode);
		} else if (v == btnSubmit) {
			onBtnSubmitClick();
		} else if (v == closeBtn) {
			LoginManager.getInstance().dismiss();
		}
	}

	/**
	 * Checks run in order and stop at the first failure: a phone number accepted by Validate, an
	 * ID of 6 to 18 characters inclusive, then a non-empty code. The real name is never checked,
	 * so an empty name is still sent. Example: a 5-character ID shows the re-enter toast, while 18
	 * characters passes.
	 */
	protected void onBtnSubmitClick() {
		String phoneNumber = inputBarPhone.edtInput.getText().toString();
		String ID = inputBarId.edtInput.getText().toString();
		String phoneCode = inputBarPhoneCode.edtInput.getText().toString();
		String name = inputBarRealName.edtInput.getText().toString();
		if (!Validate.isMobilePhoneNumber(phoneNumber)) {
			Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (ID.length() < 6 || ID.length() > 18) {
			Toast.makeText(mContext, "请重新输入身份证号", Toast.LENGTH_SHORT).show();
		} else if (phoneCode.length() <= 0) {
			Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("phone_number", phoneNumber);
			params.addQueryStringParameter("phone_code", phoneCode);
			// The ID number goes in the request body, while phone, code and name go in the query
			// string.
			params.addBodyParameter("id_number", ID);
			params.addQueryStringParameter("real_name", name);
			ApiServer.send(mContext, "/user/user/name_auth", params,
					new ApiServer.CallBack() {
						@Override
						public void onApiSuccess(JSONObject jsonObject)
								throws JSONException {
							// The data field must be a JSON string; if it is missing or
							// unparsable, a JSONException is thrown before the toast and
							// backToGame run.
							JSONObject data = new JSONObject(jsonObject
									.getString("data"));
							Toast.makeText(mContext, "实名认证成功", Toast.LENGTH_LONG).show();
							// Only a passed check goes back to the game; a refusal leaves the form
							// open to correct.
							LoginManager.getInstance().backToGame();
						}
					}, "验证中...");
		}
	}

}
