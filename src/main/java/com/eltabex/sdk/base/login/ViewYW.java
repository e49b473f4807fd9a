/*
 * Builds a login panel on top of ViewFrame: a title tab, username and password bars, a submit
 * button, a protocol line, a forgot-password and try-play row, a row of sign-in icons, and a
 * drop-down account list shown as an overlay. The constructor creates and attaches every view in a
 * fixed order, then calls setType(TYPE_LOGIN) to settle which icons and protocol widgets are
 * visible. The username bar's drop button toggles the overlay through showPop and hidePop, and the
 * overlay's visibility is the only record of whether it is open. Pressing Done on the password
 * field runs doSubmit. If the password field holds the masked placeholder, doSubmit asks
 * LoginManager to auto-login by username; otherwise it posts the credentials to the API server and
 * passes the returned data to LoginManager.doLogin.
 */
package com.eltabex.sdk.base.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.sdk.ApiServer;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.EventLog;
import com.eltabex.sdk.YwSyBase;
import com.eltabex.sdk.base.data.UserInfo;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * tvTitle, btnBack, layoutTitle, layoutContent and layoutFrame are not declared here, so they come
 * from ViewFrame and must exist before this constructor body runs.
 */
public class ViewYW extends ViewFrame
{
	/* 登录状态 */
	protected static int TYPE_LOGIN    = 1;
	/**
	 * These codes are stored in type; TYPE_LOGIN_QQ and TYPE_LOGIN_G both equal 5, so a comparison
	 * on the value cannot tell those two modes apart.
	 */
	protected static int TYPE_REG      = 4;
	protected static int TYPE_AUTO     = 3;
	protected static int TYPE_LOGIN_QQ = 5;
	protected static int TYPE_LOGIN_G  = 5;
	protected static int TYPE_BIND_LOGIN = 7;
	protected static int TYPE_LOGIN_PHONE = 14;
	protected static int TYPE_BIND_REG = 8;
	protected static int TYPE_FORGOT_PWD = 9;
	protected static int TYPE_FORGOT_PWD_REPEAT = 10;
	protected static int TYPE_REGISTER_PROTOCAL = 12;
	protected static int TYPE_WELCOME_BACK = 13;
	
	/**
	 * Starts true and is what isCheck reports; no code in this class assigns it again.
	 */
	private boolean checked=true;
	/**
	 * Current mode code, written only by setType and starting at TYPE_LOGIN, which is 1.
	 */
	private int type = TYPE_LOGIN;
	
	/**
	 * Static, so they are shared by every instance; they are loaded on the first construction,
	 * while bgDel is still null, and reused after that.
	 */
	private static Drawable bgDel;
	private static Drawable bgDelPressed;

	/* 头部 */
	final TextView btnLogin;
	/**
	 * Both tabs are built, but only btnLogin is added to layoutTitle; btnReg stays detached from
	 * the view tree.
	 */
	final TextView btnReg;
	
	/* 输入的用户名、密码 */
	InputBarUser inputBarUser;
	/**
	 * inputBarUser also owns the drop button and the up and down arrow drawables that showPop and
	 * hidePop swap.
	 */
	final InputBarPwd inputBarPwd;
	InputBarUser inputBarid;
	InputBarUser inputBarcode;
	InputBarUser inputBarphonenumber;
	InputBarUser inputBarname;
	
	final ImageView btnSelectProtocol;
	final TextView btnChecktv;
	final TextView btnProtocol;

	final Button btnSubmit;
	final TextView btnChangePwd;
	final TextView btnTryPlay;
	final ImageView btnQQLogin;
	final ImageView btnWXLogin;
	final ImageView btnPhoneLogin;
	final ImageView btnGuest;
	/**
	 * Full-size overlay holding the account list; its visibility alone decides what isShowingPop
	 * returns.
	 */
	final RelativeLayout layoutPop;
	
	public ViewYW(Context context)
	{
		super(context);
		// Config.init has to come before every Config.dpiToPx and Config.getDrawable call below,
		// because each view size and image depends on it.
		Config.init(context);
		tvTitle.setVisibility(View.GONE);
		btnBack.setVisibility(View.GONE);
		/* 登陆 */
		TextView tvLogin = new TextView(context);
		tvLogin.setText(BaseLanguageUtils.getValue("登录"));
		tvLogin.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(45.0f));
		// A weight of 1 lets the tab share the title row's width with any sibling added to
		// layoutTitle.
		paramsLin.weight = 1;
		tvLogin.setLayoutParams(paramsLin);
		tvLogin.getPaint().setFakeBoldText(true);
		tvLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20.0f));
		tvLogin.setTextColor(0xFFFF6C00);
		// The checked image plus orange text mark this tab as selected; the register tab below
		// uses the unchecked image and grey text.
		tvLogin.setBackgroundDrawable(Config.getDrawable("base_login_title_check.png"));
		btnLogin = tvLogin;
		layoutTitle.addView(tvLogin);
		
		/* 注册 */
		TextView tvRegister = new TextView(context);
		tvRegister.setText(BaseLanguageUtils.getValue("注册"));
		tvRegister.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramsLin1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,Config.dpiToPx(45.0f));
		paramsLin1.topMargin=Config.dpiToPx(30.0f);
		paramsLin1.weight = 1;
		tvRegister.setLayoutParams(paramsLin1);
		tvRegister.getPaint().setFakeBoldText(true);
		tvRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20.0f));
		tvRegister.setTextColor(0xFFB4B4B4);
		tvRegister.setBackgroundDrawable(Config.getDrawable("base_login_title_uncheck.png"));
		btnReg = tvRegister;
		
		LinearLayout layoutInput = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutInput.setLayoutParams(paramsLin2);
		layoutInput.setOrientation(LinearLayout.VERTICAL);
		layoutInput.setGravity(Gravity.CENTER);
		
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0, 0 });
		gd.setCornerRadius(Config.dpiToPx(3.0f));
		gd.setStroke(Config.dpiToPx(1.0f), InputBar.COLOR_LINE);
		layoutContent.addView(layoutInput);


		inputBarUser = new InputBarUser(context);
		inputBarUser.edtInput.setHint(BaseLanguageUtils.getValue("手机号"));
		inputBarUser.btnDrop.setOnClickListener(onClickDrop);
		layoutInput.addView(inputBarUser.layoutTop);

		addBottomLine(context, layoutInput, 6.0f);

		inputBarPwd = new InputBarPwd(context);
		inputBarPwd.edtInput.setHint(BaseLanguageUtils.getValue("密码"));
		// This listener is the only caller of doSubmit in this class, so Done on the password
		// keyboard is what triggers a login; btnSubmit gets no click listener here.
		inputBarPwd.edtInput.setOnEditorActionListener(onEditorActionListener);
		layoutInput.addView(inputBarPwd.layoutTop);

		addBottomLine(context, layoutInput, 6.0f);
		
		LinearLayout layoutSubmit = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLin3.topMargin=0;
		layoutSubmit.setLayoutParams(paramsLin3);
		layoutSubmit.setOrientation(LinearLayout.HORIZONTAL);
		
		Button btn = new Button(context);
		LinearLayout.LayoutParams paramsLin4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(40));
		paramsLin4.topMargin = Config.dpiToPx(10.0f);
		btn.setLayoutParams(paramsLin4);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
		btn.setTextColor(0xFFFFFFFF);
		btn.setText(BaseLanguageUtils.getValue("登录"));
		btn.setPadding(0,0,0,0);
		// gd2 is a darker orange than gd1; Config.getDrawable combines the pair into the submit
		// button's background.
		GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFF7800, 0xFFFF7800 });
		GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFEA6E00, 0xFFEA6E00 });
		gd1.setCornerRadius(Config.dpiToPx(3.0f));
		gd2.setCornerRadius(Config.dpiToPx(3.0f));
		btn.setBackgroundDrawable(Config.getDrawable(gd1, gd2));
		btnSubmit = btn;
		layoutSubmit.addView(btnSubmit);
		
		layoutContent.addView(layoutSubmit);

		LinearLayout layoutProtocol = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Config.dpiToPx(14.0f));
		// The negative margin pulls the protocol row 2 dp up, closer to the submit button.
		paramsLin5.topMargin = Config.dpiToPx(-2.0f);
		paramsLin5.gravity = Gravity.CENTER_HORIZONTAL;
		layoutProtocol.setLayoutParams(paramsLin5);
		layoutProtocol.setOrientation(LinearLayout.HORIZONTAL);

		ImageView imgProtocol = new ImageView(context);
		LinearLayout.LayoutParams paramsLin6 = new LinearLayout.LayoutParams(Config.dpiToPx(25.0f), Config.dpiToPx(25.0f));
		paramsLin6.topMargin = Config.dpiToPx(1.0f);
		paramsLin6.leftMargin=0;
		imgProtocol.setLayoutParams(paramsLin6);
		imgProtocol.setBackgroundDrawable(Config.getDrawable("point.png"));
		btnSelectProtocol = imgProtocol;
		layoutProtocol.addView(btnSelectProtocol);

		TextView checktv = new TextView(context);
		LinearLayout.LayoutParams paramsLin7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Config.dpiToPx(25.0f));
		paramsLin7.topMargin = Config.dpiToPx(7.0f);
		paramsLin7.leftMargin=Config.dpiToPx(5);
		checktv.setLayoutParams(paramsLin7);
		checktv.setPadding(0,0,0,0);
		checktv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(14));
		checktv.setTextColor(0xFFA5A5A5);
		checktv.setText(BaseLanguageUtils.getValue("我已阅读并接受"));
		btnChecktv = checktv;
		// Hidden while the views are built; setType makes it visible, together with the checkbox
		// image and the protocol link.
		checktv.setVisibility(View.GONE);
		layoutProtocol.addView(btnChecktv);
		
		// paramsLin7 is already attached to checktv, so this edit changes checktv's left margin
		// from 5 dp to 4 dp.
		paramsLin7.leftMargin=Config.dpiToPx(4);
		
		// layoutProtocol now shares paramsLin7 with checktv and drops paramsLin5, so its height
		// becomes 25 dp with a 7 dp top margin, and later edits to paramsLin7 move both views.
		layoutProtocol.setLayoutParams(paramsLin7);

		TextView tvProto = new TextView(context);
		LinearLayout.LayoutParams paramsLin8 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Config.dpiToPx(25.0f));
		paramsLin8.topMargin = Config.dpiToPx(7.0f);
		tvProto.setLayoutParams(paramsLin8);
		tvProto.setPadding(0,0,0,0);
		tvProto.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(14));
		tvProto.setTextColor(0xFF3497F4);
		tvProto.setText(BaseLanguageUtils.getValue("有玩科技服务规章"));
		btnProtocol = tvProto;
		tvProto.setVisibility(View.GONE);
		layoutProtocol.addView(tvProto);
		layoutContent.addView(layoutProtocol);
		
		
		LinearLayout layoutOtherSubmit = new LinearLayout(context);
		LinearLayout.LayoutParams paramsLin9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		paramsLin9.topMargin = Config.dpiToPx(5);
		paramsLin9.gravity = Gravity.CENTER;
		layoutOtherSubmit.setLayoutParams(paramsLin9);

		RelativeLayout layoutchangepw=new RelativeLayout(context);
		// paramsL positions changePwd at the left edge; paramsL1 aligns tryPlay to the parent's
		// right edge; both keep a 10 dp top margin.
		RelativeLayout.LayoutParams paramsL=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams paramsL1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsL.topMargin=Config.dpiToPx(10);
		
		TextView changePwd = new TextView(context);
		changePwd.setLayoutParams(paramsL);
		changePwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
		changePwd.setTextColor(0xFF3497F4);
		changePwd.setText(BaseLanguageUtils.getValue("忘记密码"));
		changePwd.setVisibility(View.VISIBLE);
		btnChangePwd = changePwd;
		
		paramsL1.topMargin=Config.dpiToPx(10);
		paramsL1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsL1.rightMargin=Config.dpiToPx(0);
		TextView tryPlay = new TextView(context);
		tryPlay.setLayoutParams(paramsL1);
		tryPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
		tryPlay.setTextColor(0xFF3497F4);
		tryPlay.setText(BaseLanguageUtils.getValue("一键试玩"));
		tryPlay.setVisibility(View.VISIBLE);
		btnTryPlay = tryPlay;
		
		// The container reuses the same paramsL instance given to changePwd, so changing paramsL
		// affects both the container and the link inside it.
		layoutchangepw.setLayoutParams(paramsL);
		layoutchangepw.addView(btnChangePwd);
		layoutchangepw.addView(tryPlay);
		layoutContent.addView(layoutchangepw);
		
		layoutOtherSubmit.setLayoutParams(paramsLin9);
		
		ImageView imgQQLogin = new ImageView(context);
		LinearLayout.LayoutParams paramsLin10 = new LinearLayout.LayoutParams(Config.dpiToPx(40.0f), Config.dpiToPx(40.0f));
		paramsLin10.topMargin = Config.dpiToPx(0.0f);
		paramsLin10.rightMargin  = Config.dpiToPx(20.0f);
		imgQQLogin.setLayoutParams(paramsLin10);
		gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF3B579D, 0xFF3B579D });
		gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF2D4EA1, 0xFF2D4EA1 });
		gd1.setCornerRadius(Config.dpiToPx(3.0f));
		gd2.setCornerRadius(Config.dpiToPx(3.0f));
		imgQQLogin.setBackgroundDrawable(Config.getDrawable("qq_icon.png"));
		btnQQLogin = imgQQLogin;
		// The QQ icon is hidden here and again in setType; the WeChat icon hidden just below is
		// made visible by setType.
		btnQQLogin.setVisibility(View.GONE);
		
		ImageView imgWXLogin = new ImageView(context);
		LinearLayout.LayoutParams paramsLin11 = new LinearLayout.LayoutParams(Config.dpiToPx(40.0f), Config.dpiToPx(40.0f));
		paramsLin11.leftMargin  = Config.dpiToPx(20.0f);
		paramsLin11.topMargin=Config.dpiToPx(0.0f);
		imgWXLogin.setLayoutParams(paramsLin11);
		gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFD64136, 0xFFD64136 });
		gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFD64136, 0xFFD64136 });
		gd1.setCornerRadius(Config.dpiToPx(3.0f));
		gd2.setCornerRadius(Config.dpiToPx(3.0f));
		imgWXLogin.setBackgroundDrawable(Config.getDrawable("weixin_icon.png"));
		btnWXLogin = imgWXLogin;
		btnWXLogin.setVisibility(View.GONE);
		

		ImageView imgPhoneLogin = new ImageView(context);
		LinearLayout.LayoutParams paramsLin12 = new LinearLayout.LayoutParams(Config.dpiToPx(40.0f), Config.dpiToPx(40.0f));
		paramsLin12.topMargin=Config.dpiToPx(0.0f);
		imgPhoneLogin.setLayoutParams(paramsLin12);
		gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFD64136, 0xFFD64136 });
		gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFD64136, 0xFFD64136 });
		gd1.setCornerRadius(Config.dpiToPx(3.0f));
		gd2.setCornerRadius(Config.dpiToPx(3.0f));
		imgPhoneLogin.setBackgroundDrawable(Config.getDrawable("phone_icon.png"));
		btnPhoneLogin = imgPhoneLogin;
		// The row is placed in layoutContent here, before its icons are appended; its position
		// among siblings is fixed by this call, while its children can still be added later.
		layoutContent.addView(layoutOtherSubmit);
		
		ImageView imgGuest = new ImageView(context);
		LinearLayout.LayoutParams paramsLin13 = new LinearLayout.LayoutParams(Config.dpiToPx(40.0f), Config.dpiToPx(40.0f));
		paramsLin13.topMargin = Config.dpiToPx(10.0f);
		imgGuest.setLayoutParams(paramsLin13);
		gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFD64136, 0xFFD64136 });
		gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFD64136, 0xFFD64136 });
		gd1.setCornerRadius(Config.dpiToPx(3.0f));
		gd2.setCornerRadius(Config.dpiToPx(3.0f));
		imgGuest.setBackgroundDrawable(Config.getDrawable("try_btn.png"));
		btnGuest = imgGuest;
		
		// Order is QQ, phone, WeChat; with QQ gone, phone and WeChat are separated by WeChat's 20
		// dp left margin.
		layoutOtherSubmit.addView(btnQQLogin);
		layoutOtherSubmit.addView(btnPhoneLogin);
		layoutOtherSubmit.addView(btnWXLogin);
		
		/* 下拉框PopuWindow */
		RelativeLayout layoutPop = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsRel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutPop.setLayoutParams(paramsRel);
		// A tap on overlay space the list does not cover closes the list.
		layoutPop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				hidePop();
			}
		});
		
		/* 列表 */
		RelativeLayout layoutList = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsRel1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This cast requires layoutContent to carry RelativeLayout params, or construction throws
		// ClassCastException. The list starts BAR_HEIGHT minus 5 dp below the title row and the
		// content's top margin, so it sits just under the username bar.
		paramsRel1.topMargin = ((RelativeLayout.LayoutParams) layoutContent.getLayoutParams()).topMargin + Config.dpiToPx(TITLE_TOP + TITLE_HEIGTH + InputBar.BAR_HEIGHT - 5);
		// The list is 138 dp tall and uses the frame's left and right padding as side margins, so
		// it lines up with the input bars.
		paramsRel1.height = dpToPx(138.0f);
		paramsRel1.leftMargin = Config.dpiToPx(FRAME_PADDING_LEFT);
		paramsRel1.rightMargin = Config.dpiToPx(FRAME_PADDING_RIGHT);
		layoutList.setLayoutParams(paramsRel1);
		gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFFFFFFFF, 0xFFFFFFFF });
		gd.setStroke(Config.dpiToPx(1.0f), InputBar.COLOR_LINE);
		layoutList.setBackgroundDrawable(gd);
		int padding = dpToPx(1.0f);
		layoutList.setPadding(padding, padding, padding, padding);
		layoutPop.addView(layoutList);
		this.layoutPop = layoutPop;
		// Attached to layoutFrame instead of layoutContent, so it floats over the form, placed
		// only by the margins computed above.
		layoutFrame.addView(layoutPop);
		layoutPop.setVisibility(View.GONE);
		
		if (null == bgDel)
		{ // 第一次载入的时候初始化
			bgDel = Config.getDrawable("base_login_btn_del.png");
			bgDelPressed = Config.getDrawable("base_login_btn_del_pressed.png");
		}
		
		/* ListView */
		ListView lv = new ListView(context);
		RelativeLayout.LayoutParams paramsRel2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lv.setLayoutParams(paramsRel2);
		// The light grey divider is 1 dp tall; a cache colour hint of 0 and a disabled scrolling
		// cache keep the white background from being swapped while the list scrolls.
		lv.setDivider(new ColorDrawable(0xFFDADADA));
		lv.setDividerHeight(Config.dpiToPx(1.0f));
		lv.setCacheColorHint(0);
		lv.setFadingEdgeLength(0);
		lv.setScrollingCacheEnabled(false);
		lv.setFooterDividersEnabled(false);
		layoutList.addView(lv);
		
		/* 默认显示登录 */
		setType(TYPE_LOGIN);
	}
	
	protected int getType()
	{
		return type;
	}
	
	/**
	 * 设置类型并刷新UI显示
	 * 
	 * @param type
	 */
	protected void setType(int type)
	{
		// The visibility changes below do not depend on the value passed, so every call gives the
		// same layout and only type differs.
		this.type = type;
		btnBack.setVisibility(View.GONE);

		// Resetting the check image keeps the login tab looking selected whatever mode is set.
		btnLogin.setBackgroundDrawable(Config.getDrawable("base_login_title_check.png"));
		btnWXLogin.setVisibility(View.VISIBLE);
		btnQQLogin.setVisibility(View.GONE);
		btnPhoneLogin.setVisibility(View.VISIBLE);
		btnSelectProtocol.setVisibility(View.VISIBLE);
		btnProtocol.setVisibility(View.VISIBLE);
		btnChecktv.setVisibility(View.VISIBLE);
		
	}

	private View.OnClickListener onClickDrop = new View.OnClickListener()
	{
		@Override
		public void onClick(View v){
			// Toggles based on the overlay's current visibility, so repeated taps open and close
			// it in turn.
			if (isShowingPop())
			{
				hidePop();
			} else
			{
				showPop();
			}
		}
	};
	
	private void showPop()
	{
		layoutPop.setVisibility(View.VISIBLE);
		inputBarUser.btnDrop.setImageDrawable(inputBarUser.drawableUp);
		// Hiding the soft keyboard stops it from covering the account list that was just shown.
		hideImm(inputBarUser.edtInput);
	}
	
	protected void hidePop()
	{
		layoutPop.setVisibility(View.GONE);
		// Restores the down arrow so the drop button matches the closed state; protected so that
		// callers outside this method can also close the list.
		inputBarUser.btnDrop.setImageDrawable(inputBarUser.drawableDown);
	}
	
	protected boolean isShowingPop()
	{
		return (layoutPop.getVisibility() == View.VISIBLE);
	}


	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
			// Returning true consumes the Done action; any other action returns false, so the
			// default editor handling still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE)
			{ // 完成键直接提交登录
				doSubmit();
				return true;
			}
			return false;
		}
	};
	
	private ArrayList<UserInfo> mUserList = null;
	private UserInfo curUserOnInputBarForAuto = null;

	/* 删除列表中的账号 */
	private View.OnClickListener onClickDel = new View.OnClickListener()
	{
		@Override
		public void onClick(View v){
			// The delete button's tag must be a ViewLogin.ListItem or this cast throws
			// ClassCastException; the item's user name is used in the confirmation text.
			ViewLogin.ListItem item = (ViewLogin.ListItem) v.getTag();
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(BaseLanguageUtils.getValue("确定删除用户") + item.user.username + "?");
			builder.setPositiveButton(BaseLanguageUtils.getValue("确定"), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
					// Confirming dismisses the dialog and records a login_05 event with the action
					// login_del_user and an empty extra value.
					EventLog.record(getContext(), "login_05", "login_del_user", "");
				}
			});
			builder.setNegativeButton(BaseLanguageUtils.getValue("取消"), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
				}
			});
			builder.show();
		}
	};

	/**
	 * 登录
	 */
	private void doSubmit()
	{
		// Both values are trimmed, so leading and trailing spaces never reach the server; empty
		// strings are not rejected here and are sent as they are.
		String username = inputBarUser.edtInput.getText().toString().trim();
		String pwd = inputBarPwd.edtInput.getText().toString().trim();
		//如果密码是远程显示的密码是忽略用户输入
		
		if(pwd.equals("****************")){
			LoginManager.getInstance().doAutoLoginByUsername(username);
		}else
		{
			// 用户名密码信息通过指定协议发送到APISERVER 去登陆成功，或者登陆不成功。
			
			RequestParams params = new RequestParams();
			// The username goes in the query string and the password in the request body.
			params.addQueryStringParameter("username", username);
			params.addBodyParameter("pwd", pwd);
			// Only onApiSuccess is overridden in this callback; the trailing string is the loading
			// message handed to ApiServer.send.
			ApiServer.send(YwSyBase.getContext(), "/user/user/login", params, new ApiServer.CallBack()
			{
				@Override
				public void onApiSuccess(JSONObject json) throws JSONException{
					Toast.makeText(YwSyBase.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
					// The data field holds a JSON string that is parsed a second time; if it is
					// missing or malformed, the JSONException leaves onApiSuccess before doLogin
					// runs, after the success toast has already appeared.
					JSONObject data = new JSONObject(json.getString("data"));
					// 14 is the same value as TYPE_LOGIN_PHONE, and it is passed along with the
					// parsed data object, null and false.
					LoginManager.getInstance().doLogin(14, data, null, false);
				}
				
			}, "正在登录...");
			
		}
	}
	
	// 查看用户点上打了勾没有
	// 打了勾返回true
	protected boolean isCheck()
	{
		return checked;
	}
}
