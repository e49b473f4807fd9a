/*
 * Real-name verification screen built on ViewFrame, whose layoutAll is set as the content of the
 * YwSyBase activity. The constructor stacks name, ID-number, phone and SMS-code inputs above a
 * submit button, with hints passed through BaseLanguageUtils.getValue. Clicks reach onClick. The
 * code button sends an SMS code through the inherited sendPhoneCode with type "name_auth". The
 * submit button validates the fields, then posts them to /user/phone/name_auth through ApiServer
 * and returns to the game on success.
 */
package com.eltabex.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltabex.sdk.base.login.InputBarPhoneCode;
import com.eltabex.sdk.base.login.InputBarUser;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.login.ViewFrame;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证界面
 * 
 */
public final class Certififrame extends ViewFrame implements View.OnClickListener {
	Context mContext;
	LinearLayout l1;
	InputBarUser inputBarName, inputBarId,inputBarphonenumber;
	Button btnSubmit;
	InputBarPhoneCode inputCode;
	private int topMargin = 0;

	public Certififrame(Context context) {
		super(context);
		mContext = context;
		l1 = new LinearLayout(context);
		l1.setOrientation(LinearLayout.VERTICAL);
		// Initialised before the dpiToPx calls below.
		Config.init(context);
		// btnBack, setTitleText, layoutContent and addBottomLine come from ViewFrame.
		btnBack.setVisibility(View.VISIBLE);
		setTitleText("实名认证");
		//底层
		LinearLayout layoutInput = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLin.topMargin = Config.dpiToPx(1);

		layoutInput.setLayoutParams(paramsLin);
		layoutInput.setOrientation(LinearLayout.VERTICAL);
		layoutInput.setGravity(Gravity.CENTER);
		layoutContent.addView(layoutInput);

		inputBarName = new InputBarUser(context, "");//真实姓名输入框
		inputBarName.edtInput.setHint(BaseLanguageUtils.getValue("真实姓名"));
		// The drop-down is hidden for the name and ID bars, while the phone bar keeps its own.
		inputBarName.btnDrop.setVisibility(View.GONE);
		layoutInput.addView(inputBarName.layoutTop);
		addBottomLine(context, layoutInput, 6);

		inputBarId = new InputBarUser(context, "");//身份证号输入框
		inputBarId.edtInput.setHint(BaseLanguageUtils.getValue("身份证号"));
		inputBarId.btnDrop.setVisibility(View.GONE);
		layoutInput.addView(inputBarId.layoutTop);
		addBottomLine(context, layoutInput, 6);

		inputBarphonenumber = new InputBarUser(context, "");//手机号码输入框
		inputBarphonenumber.edtInput.setHint(BaseLanguageUtils.getValue("手机号码"));
		layoutInput.addView(inputBarphonenumber.layoutTop);
		addBottomLine(context, layoutInput, 6);

		// Passing this makes clicks on the code button arrive in onClick.
		inputCode = new InputBarPhoneCode(context, this);
		layoutInput.addView(inputCode.layoutTop);
		addBottomLine(context, layoutInput, 6);

		LinearLayout layoutSubmit = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLin1.topMargin = 0;
		layoutSubmit.setLayoutParams(paramsLin1);
		layoutSubmit.setOrientation(LinearLayout.VERTICAL);

		Button btn = new Button(context);
		LinearLayout.LayoutParams paramsLin2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Config.dpiToPx(40));
		paramsLin2.topMargin = Config.dpiToPx(10);
		btn.setLayoutParams(paramsLin2);
		btn.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				Config.dpiToPx(20)
		);
		btn.setTextColor(Color.WHITE);
		btn.setText(BaseLanguageUtils.getValue("认证"));
		btn.setPadding(0, 0, 0, 0);
		// Each gradient is a single flat colour. Config.getDrawable combines the two into the
		// button background.
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						0xFFFF7800, 0xFFFF7800 });
		GradientDrawable gd2 = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFEA6E00,
						0xFFEA6E00 });
		gd.setCornerRadius(Config.dpiToPx(3));
		gd2.setCornerRadius(Config.dpiToPx(3));

		btn.setBackgroundDrawable(Config.getDrawable(gd, gd2));

		btnSubmit = btn;
		btnSubmit.setOnClickListener(this);
		layoutSubmit.addView(btnSubmit);

		layoutContent.addView(layoutSubmit);
		// Shows the screen immediately, so constructing the object is enough to display it.
		YwSyBase.getActivity().setContentView(layoutAll);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the code button and the submit button.
		if (v == inputCode.btnGetCode) {
			sendPhoneCode(mContext, "name_auth", inputBarphonenumber, inputCode);
		} else if (v == btnSubmit) {
			onBtnSubmitClick();
		}
	}
	protected void onBtnSubmitClick() {
		String phoneNumber = inputBarphonenumber.edtInput.getText().toString();

		String real_name = inputBarName.edtInput.getText().toString();
		String id_number = inputBarId.edtInput.getText().toString();
		String phone_code = inputCode.edtInput.getText().toString();
		// Checks run in order: phone, name, code, ID. The first failure shows a toast and stops
		// without sending anything.
		if (!Validate.isMobilePhoneNumber(phoneNumber)) {
			Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}

		// Counts UTF-16 characters, so for example "张" (1) fails and "张三" (2) passes.
		if(real_name.length() < 2 || real_name.length() > 5){
			Toast.makeText(mContext, "请输入正确的名字", Toast.LENGTH_SHORT).show();
			return;
		}

		if (phone_code.length() <= 0) {
			Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}

		// IDs of 1 to 18 characters pass, so an empty or 19-character ID stops here.
		if (id_number.length() <=0 || id_number.length() > 18) {
			Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		// Three fields go in the query string and real_name goes in the body. ApiServer then adds
		// the common fields and posts.
		params.addQueryStringParameter("phone_number", phoneNumber);
		params.addQueryStringParameter("phone_code", phone_code);
		params.addQueryStringParameter("id_number",id_number);
		params.addBodyParameter("real_name", real_name);

		ApiServer.send(mContext, "/user/phone/name_auth", params,
				new ApiServer.CallBack() {

			@Override
			public void onApiSuccess(JSONObject data)
					throws JSONException {
				Toast.makeText(mContext, "实名认证成功", Toast.LENGTH_SHORT).show();
				// Runs only for reply code 1. Other codes fall to the default onApiFailure, which
				// toasts the server's msg.
				LoginManager.getInstance().backToGame();
			}
		}, "验证中...");
	}

}
