/*
 * Builds a phone-based password reset screen with inputs for phone number, new password and
 * verification code, plus a submit button. Every click lands in onClick, which sends it either to
 * the code request or to the password change. Both paths check the input on the device first and
 * send nothing to ApiServer when a check fails. A successful code request starts the code bar's
 * countdown, and a successful change goes back through LoginManager.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

/**
 * Serves as its own click listener, so onClick tells the get-code button and the submit button
 * apart by identity.
 */
public class ViewChangePwd extends ViewFrame implements View.OnClickListener{
	InputBarUser inputBarPhone;
	InputBarPwd inputBarPwd;
	InputBarPhoneCode inputBarPhoneCode;
	private int topMargin = 0;
	Context mContext;
	Button btnSubmit;
	
	public ViewChangePwd(Context context) {
		super(context);
		mContext = context;
		// Runs before the Config.dpiToPx calls below that size every child view.
		Config.init(context);
		btnBack.setVisibility(View.VISIBLE);
		setTitleText("忘记密码");
		
		LinearLayout layoutInput1 = new LinearLayout(context);
		{
			LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsLin.topMargin = Config.dpiToPx(1);
			layoutInput1.setLayoutParams(paramsLin);
			layoutInput1.setOrientation(LinearLayout.VERTICAL);
			layoutInput1.setGravity(Gravity.CENTER);
			layoutContent.addView(layoutInput1);
		}{
			inputBarPhone = new InputBarUser(context, "");
			inputBarPhone.edtInput.setHint(BaseLanguageUtils.getValue("手机号"));
			// The user input bar is reused as the phone field, so its dropdown button is hidden.
			inputBarPhone.btnDrop.setVisibility(View.GONE);
			layoutInput1.addView(inputBarPhone.layoutTop);
			addBottomLine(context, layoutInput1, 6);
		}
		{
			inputBarPwd = new InputBarPwd(context, "");
			inputBarPwd.edtInput.setHint(BaseLanguageUtils.getValue("请输入6~18位新密码"));
			layoutInput1.addView(inputBarPwd.layoutTop);
			addBottomLine(context, layoutInput1, 6);
		}{
			// onClick compares against inputBarPhoneCode.btnGetCode, so that button's clicks are
			// expected to reach this view through the listener handed over here.
			inputBarPhoneCode = new InputBarPhoneCode(context,this);
			layoutInput1.addView(inputBarPhoneCode.layoutTop);
			addBottomLine(context, layoutInput1, 6);
			inputBarPhoneCode.edtInput.setHint("验证码");
		}
		LinearLayout layoutSubmit = new LinearLayout(context);
		{
			LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsLin.topMargin = 0;
			layoutSubmit.setLayoutParams(paramsLin);
			layoutSubmit.setOrientation(LinearLayout.VERTICAL);
			{
				Button btn = new Button(context);
				{
					LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(40));
					paramsLin1.topMargin = Config.dpiToPx(10);
					btn.setLayoutParams(paramsLin1);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
					btn.setTextColor(Color.WHITE);
					btn.setText(BaseLanguageUtils.getValue("提交"));
					btn.setPadding(0, 0, 0, 0);

					// Two flat rounded fills, the second a darker orange, are combined by
					// Config.getDrawable into the button background.
					GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffff7800, 0xffff7800 });
					GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffea6e00, 0xffea6e00 });
					gd.setCornerRadius(Config.dpiToPx(3));
					gd2.setCornerRadius(Config.dpiToPx(3));
					btn.setBackgroundDrawable(Config.getDrawable(gd, gd2));
				}
				btnSubmit = btn;
				btnSubmit.setOnClickListener(this);
				layoutSubmit.addView(btnSubmit);
			}
			layoutContent.addView(layoutSubmit);
		}

	}	

	@Override
	public void onClick(View v) {
		// Views are matched by reference, and clicks from any other view are ignored.
		if (v == inputBarPhoneCode.btnGetCode)
		{
			onBtnGetCodeClick();
		}
		else if (v == btnSubmit)
		{
			onBtnSubmitClick();
		}
	}
	protected void onBtnGetCodeClick()
	{
		String phoneNumber = inputBarPhone.edtInput.getText().toString();
		
		// An invalid number shows a toast and sends no request.
		if (!Validate.isMobilePhoneNumber(phoneNumber))
		{
			Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
		else
		{
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("phone_number", phoneNumber);
			params.addQueryStringParameter("code_type", "change_pwd");
			// Only onApiSuccess is overridden, and the last argument is a status text passed along
			// to ApiServer.send.
			ApiServer.send(mContext, "/user/phone/send_code", params, new ApiServer.CallBack() {
				
				@Override
				public void onApiSuccess(JSONObject json) throws JSONException {
					Toast.makeText(mContext, "验证码发送成功", Toast.LENGTH_SHORT).show();
					// The countdown starts only after the server reports success, so a failed send
					// leaves the get-code button as it was.
					inputBarPhoneCode.startCountDownForGetCode(90);
				}
				
			},"正在发送验证码...");
		}
	}
	protected void onBtnSubmitClick()
	{
		String phoneNumber = inputBarPhone.edtInput.getText().toString();
		String newPwd = inputBarPwd.edtInput.getText().toString();
		String phoneCode = inputBarPhoneCode.edtInput.getText().toString();
		
		// Checks run in order, and the first one that fails shows its toast and stops. For
		// example, "abc12" (5 characters) fails the password check, 18 characters passes and 19
		// fails. An empty code fails the last check.
		if (!Validate.isMobilePhoneNumber(phoneNumber))
		{
			Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}
		else if (newPwd.length() < 6 || newPwd.length() > 18)
		{
			Toast.makeText(mContext, "请输入6~18位的新密码", Toast.LENGTH_SHORT).show();
		}
		else if (phoneCode.length() <= 0)
		{
			Toast.makeText(mContext, "请重新输入验证码", Toast.LENGTH_SHORT).show();
		}
		else
		{
			RequestParams params = new RequestParams();
			// Phone number, code and method go in the query string, while the new password goes in
			// the request body.
			params.addQueryStringParameter("phone_number", phoneNumber);
			params.addQueryStringParameter("phone_code", phoneCode);
			params.addQueryStringParameter("change_method", "phone_code");
			params.addBodyParameter("pwd", newPwd);
			ApiServer.send(mContext, "/user/user/change_pwd", params, new ApiServer.CallBack() {
				
				@Override
				public void onApiSuccess(JSONObject json) throws JSONException {
					Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_LONG).show();
					// On success the login flow goes back through LoginManager's showBack.
					LoginManager.getInstance().showBack();
				}
			},"正在修改密码...");
		}
	}
}
