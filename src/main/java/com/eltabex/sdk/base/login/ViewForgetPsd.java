/*
 * Shows a forgot-password screen with two modes chosen by setType. TYPE_FORGOT_PWD shows the
 * shared username in a field the user can't focus, with a send button. TYPE_FORGOT_PWD_REPEAT
 * hides that field and shows a log-into-mailbox button plus a resend button. The view does no
 * network work itself: every click is handed to the OnViewForgetPsdListener installed through
 * setOnLoginViewListener. Until a listener is set, clicks do nothing. The username is shared with
 * the rest of the login flow through the static LoginManager.mCurrentUserName. Until setType runs,
 * the constructor's defaults stay in place: the login title image, the submit label, and hidden
 * protocol text and resend button.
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
import android.widget.TextView;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.ui.Config;

public final class ViewForgetPsd extends ViewFrame{

	/**
	 * onClickSubmit receives the current type and the shared username, with an empty string as the
	 * extra argument. onEnterMailBox receives that same username as its email argument.
	 */
	protected static interface OnViewForgetPsdListener
	{
		abstract void onClickSubmit(ViewForgetPsd viewForgetPsd,int type, String usernameOrEmail, String extra);
		abstract void onEnterMailBox(ViewForgetPsd viewForgetPsd, String email, int type);
	}
	/**
	 * These mode codes are plain mutable statics, compared with == against type.
	 */
	protected static int TYPE_FORGOT_PWD = 9;
	protected static int TYPE_FORGOT_PWD_REPEAT = 10;
	
	private int topMargin = 0;
	/**
	 * Defaults to TYPE_FORGOT_PWD, so a submit click before setType already takes the send path.
	 */
	private int type = TYPE_FORGOT_PWD;
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With no listener set, every click is dropped.
			if (mOnViewForgetPsdListener != null)
			{
				if (v == btnSubmit)
				{
					if (type == TYPE_FORGOT_PWD)
					{
						// In send mode, the field text is written back to the shared username
						// first, so later resend and mailbox calls use that same value.
						LoginManager.mCurrentUserName = inputBarUser.edtInput.getText().toString(); 
						mOnViewForgetPsdListener.onClickSubmit(ViewForgetPsd.this,type, LoginManager.mCurrentUserName, "");
					}
					else if (type == TYPE_FORGOT_PWD_REPEAT)
					{
						doEnterMailBox();
					}
				}
				else if (v == btnSendRepeat)
				{
					// Resend sends the shared username, not the field, which setType hides in
					// repeat mode. The type passed is whatever setType last stored.
					mOnViewForgetPsdListener.onClickSubmit(ViewForgetPsd.this,type, LoginManager.mCurrentUserName, "");
				}
			}
		}
	};
	
	/**
	 * Stays null until setOnLoginViewListener is called.
	 */
	private OnViewForgetPsdListener mOnViewForgetPsdListener = null;
	final Button btnSubmit;
	final Context mContext;
	final InputBarUser inputBarUser;
	final TextView btnProtocol;
	final Button btnSendRepeat;
	
	public ViewForgetPsd(Context context) {
		super(context);
		
		mContext = context;
		Config.init(context);
		btnBack.setVisibility(View.VISIBLE);
		setTitleImage("base_login_title_login.png");
		
		LinearLayout layoutInput = new LinearLayout(context);
		{
			LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramsLin.topMargin = Config.dpiToPx(1);
			layoutInput.setLayoutParams(paramsLin);
			layoutInput.setOrientation(LinearLayout.VERTICAL);
			layoutInput.setGravity(Gravity.CENTER);

			// A fully transparent fill with a 1dp line-coloured outline gives the input block a
			// border only.
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0x00000000, 0x00000000 });
			gd.setCornerRadius(Config.dpiToPx(3));
			gd.setStroke(Config.dpiToPx(1), InputBar.COLOR_LINE);
			layoutInput.setBackgroundDrawable(gd);
			layoutContent.addView(layoutInput);
		}
		{
			inputBarUser = new InputBarUser(context);
			inputBarUser.edtInput.setHint(BaseLanguageUtils.getValue("请输入蓝鲸网络手游会员账号"));
			// The field can't take focus, so its text comes from setType's setText call, not from
			// typing.
			inputBarUser.edtInput.setFocusable(false);
			layoutInput.addView(inputBarUser.layoutTop);
		}
		{
			LinearLayout layoutProtocol = new LinearLayout(context);
			{
				LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layoutProtocol.setLayoutParams(paramsLin);
				layoutProtocol.setOrientation(LinearLayout.HORIZONTAL);
				{
					TextView tvProto = new TextView(context);
					{
						LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Config.dpiToPx(33));
						// topMargin is never changed from 0, so the text gets no extra top offset.
						paramsLin1.topMargin = topMargin;
						tvProto.setLayoutParams(paramsLin1);
						tvProto.setPadding(0, 0, 0, 0);
						tvProto.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(12));
						tvProto.setTextColor(0xffffa5a5);
						
						tvProto.setText(BaseLanguageUtils.getValue("会员规章协议"));
						// Hidden until setType shows it with mode-specific text.
						tvProto.setVisibility(View.GONE);
					}
					btnProtocol = tvProto;
					layoutProtocol.addView(btnProtocol);
				}
				layoutContent.addView(layoutProtocol);
			}
		}
		{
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
						// This label is replaced in either branch of setType.
						btn.setText(BaseLanguageUtils.getValue("登入"));
						btn.setPadding(0, 0, 0, 0);
	
						GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffff7800, 0xffff7800 });
						GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffea6e00, 0xffea6e00 });
						gd.setCornerRadius(Config.dpiToPx(3));
						gd2.setCornerRadius(Config.dpiToPx(3));
						btn.setBackgroundDrawable(Config.getDrawable(gd, gd2));
					}
					btnSubmit = btn;
					btnSubmit.setOnClickListener(onClick);
					layoutSubmit.addView(btnSubmit);
				}
				layoutContent.addView(layoutSubmit);
			}
		}
		{
			Button btnSendRe = new Button(context);
			{
				LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(40));
				paramsLin1.topMargin = Config.dpiToPx(10);
				btnSendRe.setLayoutParams(paramsLin1);
				btnSendRe.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
				btnSendRe.setTextColor(0xff8d8d8d);
				btnSendRe.setText(BaseLanguageUtils.getValue("重发信件"));
				btnSendRe.setPadding(0, 0, 0, 0);
				// Hidden until setType(TYPE_FORGOT_PWD_REPEAT) makes it visible.
				btnSendRe.setVisibility(View.GONE);

				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffffffff, 0xffffffff });
				GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffe7e7e7, 0xffe7e7e7 });
				gd.setCornerRadius(Config.dpiToPx(3));
				// A 0.5dp grey outline on both the normal and the darker fill keeps the border the
				// same in both states.
				gd.setStroke(Config.dpiToPx(0.5f), 0xff8d8d8d);
				gd2.setCornerRadius(Config.dpiToPx(3));
				gd2.setStroke(Config.dpiToPx(0.5f), 0xff8d8d8d);
				btnSendRe.setBackgroundDrawable(Config.getDrawable(gd, gd2));
			}
			btnSendRepeat = btnSendRe;
			btnSendRepeat.setOnClickListener(onClick);
			layoutContent.addView(btnSendRepeat);
		}
		

	}	

	protected int getType()
	{
		return type;
	}
	/**
	 * Stores any value, but only the two known codes change the layout. Each known branch swaps in
	 * new layout params and background, so submit's top margin goes from 10dp to 25dp.
	 */
	protected void setType(int type)
	{
		this.type = type;
		if(type == TYPE_FORGOT_PWD)
		{
			setTitleImage("base_login_title_forgotpwd.png");
			// New params replace the constructor's params, not edit them, so the 10dp margin set
			// there is gone.
			LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(40));
			paramsLin.topMargin = Config.dpiToPx(25);
			btnSubmit.setLayoutParams(paramsLin);
			
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffff7800, 0xffff7800 });
			GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffea6e00, 0xffea6e00 });
			gd.setCornerRadius(Config.dpiToPx(3));
			gd2.setCornerRadius(Config.dpiToPx(3));
			btnSubmit.setBackgroundDrawable(Config.getDrawable(gd, gd2));
			btnSubmit.setText(BaseLanguageUtils.getValue("送信"));
			
			btnProtocol.setVisibility(View.VISIBLE);
			btnProtocol.setText(BaseLanguageUtils.getValue("将会向您注册填写的email信箱中发送信件"));
			btnProtocol.setFocusable(false); 

			inputBarUser.btnDrop.setVisibility(View.GONE);
			inputBarUser.edtInput.setHint(BaseLanguageUtils.getValue("请输入蓝鲸网络手游会员账号"));
			// Prefills the shared username, with no dropdown and no clear button, because the
			// field can't be focused for editing.
			inputBarUser.edtInput.setText(LoginManager.mCurrentUserName);
			inputBarUser.enableClearBtn(false);
		}
		else if(type == TYPE_FORGOT_PWD_REPEAT)
		{
			setTitleImage("base_login_title_forgotpwd.png");
			LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(40));
			paramsLin.topMargin = Config.dpiToPx(25);
			btnSubmit.setLayoutParams(paramsLin);
			
			GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffff7800, 0xffff7800 });
			GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xffea6e00, 0xffea6e00 });
			gd.setCornerRadius(Config.dpiToPx(3));
			gd2.setCornerRadius(Config.dpiToPx(3));
			btnSubmit.setBackgroundDrawable(Config.getDrawable(gd, gd2));
			btnSubmit.setText(BaseLanguageUtils.getValue("登录信箱"));
			
			btnProtocol.setVisibility(View.VISIBLE);
			btnProtocol.setText("Mail has been sent to.Please login to reset password.");
			btnProtocol.setFocusable(false); 

			// Hides the whole input row, since the mailbox and resend actions use the stored
			// username instead.
			inputBarUser.layoutTop.setVisibility(View.GONE);
			
			btnSendRepeat.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The shared username is passed in the email position, together with the current type.
	 */
	private void doEnterMailBox()
	{
		if(mOnViewForgetPsdListener != null)
		{
			mOnViewForgetPsdListener.onEnterMailBox(this, LoginManager.mCurrentUserName, type);
		}
	}
	
	protected void setOnLoginViewListener(OnViewForgetPsdListener listener)
	{
		mOnViewForgetPsdListener = listener;
	}
}
