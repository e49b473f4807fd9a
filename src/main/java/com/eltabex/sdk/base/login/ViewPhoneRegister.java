/*
 * Builds a phone-number form with phone, password and SMS code fields inside the ViewFrame content
 * area, used either to register a new account or to bind a phone number to the current account.
 * setIsBind sets the title, the submit label and the flag that decides whether the current user's
 * token is sent. onClick sends the get-code button to sendPhoneCode with "reg" and the submit
 * button to onBtnSubmitClick, which checks the inputs locally, posts them to "user/phone/register"
 * and, on success, hands the returned data to LoginManager. The constructor sets no text on the
 * submit button, so setIsBind should run before the view is shown.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltabex.sdk.ApiServer;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.Validate;
import com.eltabex.sdk.base.data.UserInfo;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册
 *
 */
public final class ViewPhoneRegister extends ViewFrame implements View.OnClickListener
{

	final InputBarUser inputBarPhone;
	InputBarPwd inputBarPwd;
	final InputBarPhoneCode inputBarPhoneCode;
	final Button btnSubmit;
	
	final Context mContext;
	
	// 是否为关联帐号绑定手机号码
	private boolean isBind = false;
	private int topMargin = 0;
	
	public ViewPhoneRegister(Context context)
	{
		super(context);
		mContext = context;
		// Initialised before the Config.dpiToPx sizing calls below.
		Config.init(context);
		
		btnBack.setVisibility(View.VISIBLE);
		
		LinearLayout layoutInput1 = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLin.topMargin = Config.dpiToPx(1.0f);
		layoutInput1.setLayoutParams(paramsLin);
		layoutInput1.setOrientation(LinearLayout.VERTICAL);
		layoutInput1.setGravity(Gravity.CENTER);
		layoutContent.addView(layoutInput1);
		
		inputBarPhone = new InputBarUser(context, "");
		inputBarPhone.edtInput.setHint(BaseLanguageUtils.getValue("请输入手机号"));
		// The phone field is typed in, so the drop-down button of the user bar is hidden.
		inputBarPhone.btnDrop.setVisibility(View.GONE);
		layoutInput1.addView(inputBarPhone.layoutTop);
		addBottomLine(context, layoutInput1, 6f);
		
		inputBarPwd = new InputBarPwd(context, "");
		inputBarPwd.edtInput.setHint(BaseLanguageUtils.getValue("请输入6~18位的密码"));
		layoutInput1.addView(inputBarPwd.layoutTop);
		addBottomLine(context, layoutInput1, 6f);
		
		// Passing this makes the bar's get-code button report to onClick, which matches it by
		// reference.
		inputBarPhoneCode = new InputBarPhoneCode(context, this);
		layoutInput1.addView(inputBarPhoneCode.layoutTop);
		addBottomLine(context, layoutInput1, 6f);
		
		LinearLayout layoutSubmit = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLin1.topMargin = 0;
		layoutSubmit.setLayoutParams(paramsLin1);
		layoutSubmit.setOrientation(LinearLayout.VERTICAL);
		
		btnSubmit = new Button(context);
		LinearLayout.LayoutParams paramsLin2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(40f));
		paramsLin2.topMargin = Config.dpiToPx(10.0f);
		btnSubmit.setLayoutParams(paramsLin2);
		btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20f));
		btnSubmit.setTextColor(Color.WHITE);
		btnSubmit.setPadding(0, 0, 0, 0);
		// Two solid single-colour gradients with the same corner radius, combined by
		// Config.getDrawable into the button background.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFF7800, 0xFFFF7800});
		GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFEA6E00, 0xFFEA6E00});
		gd.setCornerRadius(Config.dpiToPx(3f));
		gd2.setCornerRadius(Config.dpiToPx(3f));
		btnSubmit.setBackgroundDrawable(Config.getDrawable(gd, gd2));
		btnSubmit.setOnClickListener(this);
		layoutSubmit.addView(btnSubmit);
		
		layoutContent.addView(layoutSubmit);
	}

	
	/**
	 * 设置是否为绑定手机号
	 * @param isBind true 为绑定手机号， false 为手机号注册
	 * @return 
	 */
	public boolean setIsBind(boolean isBind){
		// Returns the value just stored.
		this.isBind = isBind;
		if (isBind) {
			setTitleText("手机号绑定");
			this.btnSubmit.setText(BaseLanguageUtils.getValue("绑定"));
			
		}else{
			setTitleText("手机号注册");
			this.btnSubmit.setText(BaseLanguageUtils.getValue("注册"));
		}
		
		return this.isBind;
	}
	
	
	@Override
	public void onClick(View v)
	{
		if (v == inputBarPhoneCode.btnGetCode)
		{
			sendPhoneCode(mContext, "reg", inputBarPhone, inputBarPhoneCode);
		}
		else if (v == btnSubmit)
		{
			onBtnSubmitClick();
		}
	}
	
	/**
	 * Checks run in order and only the first failure is toasted: the phone must pass
	 * Validate.isMobilePhoneNumber, the password must be 6 to 18 characters (so "abc12" fails and
	 * "abc123" passes), and the code only has to be non-empty.
	 */
	protected void onBtnSubmitClick()
	{
		String phoneNumber = inputBarPhone.edtInput.getText().toString();
		String pwd = inputBarPwd.edtInput.getText().toString();
		String phoneCode = inputBarPhoneCode.edtInput.getText().toString();
		
		if (!Validate.isMobilePhoneNumber(phoneNumber)) {
			Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}else if (pwd.length() < 6 || pwd.length() > 18) {
			Toast.makeText(mContext, "请输入6~18位的密码", Toast.LENGTH_SHORT).show();
		}else if (phoneCode.length() <= 0) {
			Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
		}else{
			
			// Phone and code travel in the query string, while the password goes in the body.
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("phone_number", phoneNumber);
			params.addQueryStringParameter("phone_code", phoneCode);
			params.addBodyParameter("pwd", pwd);
			
			// In bind mode the current user's oauthToken is added as bind_token, so a logged-in
			// user must exist here.
			if (isBind) {
				UserInfo user = UserInfo.getCurrentUser();
				params.addQueryStringParameter("bind_token", user.oauthToken);
			}

			// The last argument is the loading text passed to ApiServer.send.
			ApiServer.send(mContext, "user/phone/register",params,new ApiServer.CallBack(){

				@Override
				public void onApiSuccess(JSONObject json) throws JSONException {
					
					// 登录成功

					JSONObject data = new JSONObject(json.getString("data"));
					
					// The "data" field is read as a string and parsed again into a JSONObject
					// before it is handed to doLogin.
					LoginManager loginManager = LoginManager.getInstance();
					loginManager.doLogin(14, data , null, false);

					if (isBind) {
						Toast.makeText(mContext, "绑定成功", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();
					}

					// The flag is cleared after a success, so a later submit sends no bind_token
					// unless setIsBind(true) is called again.
					isBind = false;
				
				}
			}, "绑定中...");
			
		}
	}
}
