/*
 * Builds a bind/register form on top of the inherited frame: a back button, a title tab, account
 * and password input bars, a submit button, and an agreement row with a toggle image and a link.
 * Clicks and the password field's Done key are routed to one OnViewBindListener. Submit sends the
 * static type code with the trimmed account and password. The agreement link sends 12 with empty
 * strings. The checked flag follows the toggle and is read through isCheck. No click has any
 * effect until a listener is set.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.ui.Config;

public class ViewBind extends ViewFrame {
	
/**
 * Static, so every instance shares it. doSubmit sends its current value, while the agreement link
 * always sends 12.
 */
protected static int type = 8; //8绑定，12是协议规章
	
	final Button btnSubmit;
	final TextView btnProtocol;
	final TextView btnReg;
	final ImageView btnSelectProtocol;
	final TextView btnChecktv;
	
	
	
	/**
	 * Starts true to match the initial point.png image, and each toggle tap flips it. doSubmit
	 * does not read it; it is exposed through isCheck.
	 */
	private boolean checked = true;
	final ImageButton btnBack;
	
	final InputBarUser inputBarUser;
	final InputBarPwd inputBarPwd;
	final View inputLineView;
	
	/**
	 * The first edit in either bar, while either hasChangeText is false, marks both bars changed,
	 * clears the password and hides its clear button. Both flags are set before setText, so if
	 * clearing the password fires this listener again, that call returns at the first check. It
	 * returns true only in that first pass when the source is the password bar. Later edits return
	 * false at once.
	 */
	private InputBar.OnTextChangeListener mOnTextChangeListener = new InputBar.OnTextChangeListener() {
		
		
		public boolean onTextChange(InputBar inputBar, CharSequence s) {
			
			if (inputBarUser.hasChangeText && inputBarPwd.hasChangeText) {
				return false;
			}
			
			boolean flag = true;
			if (flag) {
				inputBarUser.hasChangeText = true;
				inputBarPwd.hasChangeText = true;
				inputBarPwd.edtInput.setText("");
				inputBarPwd.btnClear.setVisibility(View.GONE);
				if (inputBar == inputBarPwd)
					return true;
			}
			return false;
		}
	};
	
	protected ViewBind(Context context) {
		super(context);
		// Config is initialised with this context before the drawable and size lookups below use
		// it.
		Config.init(context);
		// The inherited title text is hidden; the register tab added to layoutTitle below fills
		// the title row instead.
		tvTitle.setVisibility(View.GONE);
		LinearLayout.LayoutParams paramsLin = null;
		RelativeLayout.LayoutParams paramsRel = null;
		ImageButton backbtn = new ImageButton(context);
		Drawable d = Config.getDrawable("base_login_btn_back.png", "base_login_btn_back_pressed.png");
		backbtn.setImageDrawable(d);
		// 12dp of padding on each side enlarges the touch area by 24dp while the icon stays
		// BTN_BACK_SIZE. The margins subtract the same 12dp, so the icon sits where an unpadded
		// button would: vertically centred in the title strip and aligned with the frame's left
		// padding.
		int paddingDp = 12;
		int padding = Config.dpiToPx(paddingDp);
		backbtn.setPadding(padding, padding, padding, padding);
		
		// These width and height arguments are overwritten just below by the padded square size.
		paramsRel = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		paramsRel.width = Config.dpiToPx(BTN_BACK_SIZE + 2 * paddingDp);
		paramsRel.height = Config.dpiToPx(BTN_BACK_SIZE + 2 * paddingDp);
		paramsRel.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsRel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsRel.topMargin = Config.dpiToPx(TITLE_TOP - paddingDp + (TITLE_HEIGTH - BTN_BACK_SIZE) / 2);
		paramsRel.leftMargin = Config.dpiToPx(FRAME_PADDING_LEFT - paddingDp);
		
		backbtn.setLayoutParams(paramsRel);
		// Removes ImageButton's default background so only the image drawable shows.
		backbtn.setBackgroundDrawable(null);
		backbtn.setScaleType(ImageView.ScaleType.FIT_XY);
		btnBack = backbtn;
		
		btnBack.setOnClickListener(onClick);
		layoutFrame.addView(btnBack);		
		
		TextView tvRegister = new TextView(context);
		tvRegister.setText(BaseLanguageUtils.getValue("会员注册"));
		tvRegister.setGravity(Gravity.CENTER);
		paramsLin = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, Config.dpiToPx(45));
		// Weight 1 lets the tab share the title row's width with any sibling tabs.
		paramsLin.weight = 1;
		tvRegister.setLayoutParams(paramsLin);
		tvRegister.getPaint().setFakeBoldText(true);
		tvRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20f));
		tvRegister.setTextColor(0xFFFF6C00);
		tvRegister.setBackgroundDrawable(Config.getDrawable("base_login_title_check.png"));
		btnReg = tvRegister;
		layoutTitle.addView(tvRegister);
		
		LinearLayout layoutInput = new LinearLayout(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutInput.setLayoutParams(paramsLin);
		layoutInput.setOrientation(LinearLayout.VERTICAL);
		layoutInput.setGravity(Gravity.CENTER);
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0,0});
		gd.setCornerRadius(Config.dpiToPx(3));
		gd.setStroke(Config.dpiToPx(1), InputBar.COLOR_LINE);
		layoutContent.addView(layoutInput);
		
		inputBarUser = new InputBarUser(context);
		inputBarUser.edtInput.setHint(BaseLanguageUtils.getValue("请输入有玩科技手游会员账号"));
		inputBarUser.setOnTextChangeListener(mOnTextChangeListener);
		inputBarUser.btnDrop.setVisibility(View.GONE);
		layoutInput.addView(inputBarUser.layoutTop);
		
		
		View v = new View(context);
		LinearLayout.LayoutParams paramsView0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Config.dpiToPx(1));
		v.setLayoutParams(paramsView0);
		v.setBackgroundColor(InputBar.COLOR_LINE);
		inputLineView = v;
		
		// A 6dp bottom.png strip follows each input bar as its separator.
		ImageView imgline1 = new ImageView(context);
		LinearLayout.LayoutParams paramsImgV2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Config.dpiToPx(6));
		imgline1.setLayoutParams(paramsImgV2);
		imgline1.setBackgroundDrawable(Config.getDrawable("bottom.png"));
		layoutInput.addView(imgline1);
		
		inputBarPwd = new InputBarPwd(context);
		inputBarPwd.edtInput.setHint(BaseLanguageUtils.getValue("请输入登录密码"));
		// The keyboard's Done action on the password field submits the form through
		// onEditorActionListener.
		inputBarPwd.edtInput.setOnEditorActionListener(onEditorActionListener);
		inputBarPwd.setOnTextChangeListener(mOnTextChangeListener);
		layoutInput.addView(inputBarPwd.layoutTop);
		
		ImageView imgline2 = new ImageView(context);
		LinearLayout.LayoutParams paramsImgV3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Config.dpiToPx(6));
		imgline2.setLayoutParams(paramsImgV3);
		imgline2.setBackgroundDrawable(Config.getDrawable("bottom.png"));
		layoutInput.addView(imgline2);
		
		
		LinearLayout layoutSubmit = new LinearLayout(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsLin.topMargin = 0;
		layoutSubmit.setLayoutParams(paramsLin);
		layoutSubmit.setOrientation(LinearLayout.HORIZONTAL);
		
		Button btn = new Button(context);
		// Full width, 40dp tall, 10dp below the inputs; zero padding keeps the 20dp text from
		// being squeezed inside that height.
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Config.dpiToPx(40));
		paramsLin.topMargin = Config.dpiToPx(10);
		btn.setLayoutParams(paramsLin);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20f));
		btn.setTextColor(0xFFFFFFFF);
		btn.setText(BaseLanguageUtils.getValue("注册并绑定"));
		btn.setPadding(0,0,0,0);
		// Two solid 3dp-rounded fills that Config.getDrawable combines into the button background.
		GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFF7800,0xFFFF7800});
		GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFEA6E00,0xFFEA6E00});
		gd1.setCornerRadius(Config.dpiToPx(3));
		gd2.setCornerRadius(Config.dpiToPx(3));
		btn.setBackgroundDrawable(Config.getDrawable(gd1, gd2));
		btnSubmit = btn ;
		
		btnSubmit.setOnClickListener(onClick);
		layoutSubmit.addView(btnSubmit);
		layoutContent.addView(layoutSubmit);
		
		LinearLayout layoutProtocol = new LinearLayout(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLin.topMargin = Config.dpiToPx(5);
		paramsLin.gravity = Gravity.CENTER_HORIZONTAL;
		layoutProtocol.setLayoutParams(paramsLin);
		layoutProtocol.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView imgProtocol = new ImageView(context);
		LinearLayout.LayoutParams paramsImgV = new LinearLayout.LayoutParams(Config.dpiToPx(25), Config.dpiToPx(25));
		paramsImgV.topMargin = Config.dpiToPx(5);
		imgProtocol.setLayoutParams(paramsImgV);
		imgProtocol.setBackgroundDrawable(Config.getDrawable("point.png"));
		imgProtocol.setOnClickListener(onClick);
		btnSelectProtocol = imgProtocol;
		layoutProtocol.addView(btnSelectProtocol);
        
		
		TextView checktv = new TextView(context);
		// The label and the link share a 33dp height and a 7dp top margin, so their text lines up
		// on one row next to the 25dp toggle image.
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Config.dpiToPx(33));
		paramsLin.topMargin = Config.dpiToPx(7);
		paramsLin.leftMargin = Config.dpiToPx(5);
		checktv.setLayoutParams(paramsLin);
		checktv.setPadding(0, 0, 0, 0);
		checktv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(12));
		checktv.setTextColor(0xFFA5A5A5);
        checktv.setText(BaseLanguageUtils.getValue("我已阅读并接受"));
        btnChecktv = checktv;
		layoutProtocol.addView(btnChecktv);
		TextView tvProto = new TextView(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Config.dpiToPx(33));
		paramsLin.topMargin = Config.dpiToPx(7);
		tvProto.setLayoutParams(paramsLin);
		tvProto.setPadding(0, 0, 0, 0);
		tvProto.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(12));
		tvProto.setTextColor(0xFF3497F4);
		tvProto.setText(BaseLanguageUtils.getValue("有玩科技服务规章"));
        tvProto.setOnClickListener(onClick);
        btnProtocol = tvProto;
		layoutProtocol.addView(tvProto);
		
		layoutContent.addView(layoutProtocol);
		
		
		LinearLayout layoutOtherSubmit = new LinearLayout(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLin.topMargin = 0;
		paramsLin.gravity = Gravity.CENTER_HORIZONTAL;
		layoutOtherSubmit.setLayoutParams(paramsLin);
		layoutContent.addView(layoutOtherSubmit);
		
		
		
	}

	/**
	 * The listener check comes first, so before setOnBindViewListener even the toggle does nothing
	 * and checked cannot change.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (mOnLoginBindListener == null) {
				return;
			}
		
			if (v == btnSubmit) {
				doSubmit();
			} else if (v == btnSelectProtocol) {
				
				// Flips the flag and swaps the image between off.png and point.png so the picture
				// always matches isCheck.
				if(checked) {
					checked = false;
					btnSelectProtocol.setBackgroundDrawable(Config.getDrawable("off.png"));
				}else {
					checked = true;
					btnSelectProtocol.setBackgroundDrawable(Config.getDrawable("point.png"));
				}
			}  else if(v == btnProtocol) {
				//打开使用协议页面
				mOnLoginBindListener.onClickSubmit(ViewBind.this, 12 , "","");
			}  else if(v == btnBack){
				// The back button only notifies the listener; navigation is left to it.
				mOnLoginBindListener.onBackClick();
			}
		}
	};
	
	
	/**
	 * Trims both fields, so " bob " reaches the listener as "bob"; the password is trimmed too.
	 * The null check is repeated here because the Done-key path bypasses onClick's guard.
	 */
	private void doSubmit() {
		if (mOnLoginBindListener != null)
			mOnLoginBindListener.onClickSubmit(ViewBind.this, type, inputBarUser.edtInput.getText().toString().trim(), inputBarPwd.edtInput.getText().toString().trim());
	}
	
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
		
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only IME_ACTION_DONE submits and is consumed; any other action returns false so the
			// default handling runs.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				doSubmit();
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Stays null until setOnBindViewListener is called.
	 */
	private OnViewBindListener mOnLoginBindListener = null;
	
	protected void setOnBindViewListener(OnViewBindListener listener) {
		mOnLoginBindListener = listener;
	}
	
	/**
	 * onClickSubmit receives the sending view, the type code (the static type for submit, 12 for
	 * the agreement link) and the two strings.
	 */
	protected static interface OnViewBindListener {
		void onClickSubmit(ViewBind viewBind, int type, String userName, String password);
		void onBackClick();
	}
	
	protected boolean isCheck(){
		return checked; 
	}
}
