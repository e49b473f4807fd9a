/*
 * Builds the card shared by login screens inside ViewBase's layoutAll: a centred white rounded
 * RelativeLayout holding a title row, a content column below it and a back button over the title's
 * left edge. Subclasses fill layoutContent and call setTitleText or setTitleImage. The back button
 * starts hidden and, once shown, returns through LoginManager.showBack. Helpers add a bottom
 * divider and send an SMS code with a countdown.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.sdk.ApiServer;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.Validate;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录类界面的卡片：标题行、返回按钮、内容区
 */
public class ViewFrame extends ViewBase {

	/**
	 * Sizes are in dp and pass through Config.dpiToPx before use.
	 */
	protected static int FRAME_PADDING_LEFT = 20;
	protected static int FRAME_PADDING_RIGHT = 20;
	protected static int TITLE_TOP = 10;
	protected static int TITLE_HEIGTH = 45;
	protected static int BTN_BACK_SIZE = 24;
	protected static int FRAME_WIDTH_LANDSCAPE = 400;
	protected static int FRAME_HEIGHT_LANDSCAPE = 300;
	protected static int FRAME_HEIGHT_PORTRAIL = 360;
	/**
	 * A fixed id lets the content column be placed BELOW the title row.
	 */
	private static final int ID_TITLE = 100101;

	protected final RelativeLayout layoutFrame;
	protected final TextView tvTitle;
	protected final View btnBack;
	protected final LinearLayout layoutTitle;
	protected final LinearLayout layoutContent;

	public ViewFrame(Context context) {
		super(context);
		// Config.init runs before any screen size or dpiToPx use below.
		Config.init(context);

		RelativeLayout frame = new RelativeLayout(context);
		// 400 dp wide when the screen is wider than tall, 320 dp otherwise; the height wraps the
		// content.
		FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(
				Config.screenWidth > Config.screenHeight ? Config.dpiToPx(FRAME_WIDTH_LANDSCAPE) : Config.dpiToPx(320),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsFrame.gravity = Gravity.CENTER;
		frame.setLayoutParams(paramsFrame);
		// Equal start and end colours give a solid fill with 5 dp corners.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFFFFFF, 0xFFFFFFFF});
		gd.setCornerRadius(Config.dpiToPx(5));
		frame.setBackgroundDrawable(gd);
		frame.setPadding(0, 0, 0, Config.dpiToPx(15));
		layoutAll.addView(frame);
		layoutFrame = frame;

		// 标题行至少 TITLE_HEIGTH 高，随放入的内容变高
		LinearLayout title = new LinearLayout(context);
		title.setId(ID_TITLE);
		// The minimum height keeps the row tall enough for the back button placed below.
		title.setMinimumHeight(Config.dpiToPx(TITLE_HEIGTH));
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsTitle.topMargin = Config.dpiToPx(TITLE_TOP);
		paramsTitle.leftMargin = Config.dpiToPx(FRAME_PADDING_LEFT);
		paramsTitle.rightMargin = Config.dpiToPx(FRAME_PADDING_RIGHT);
		title.setLayoutParams(paramsTitle);
		title.setOrientation(LinearLayout.HORIZONTAL);
		title.setGravity(Gravity.CENTER);
		frame.addView(title);
		layoutTitle = title;

		TextView tv = newTextView(20, 0xFF333333);
		tv.setGravity(Gravity.CENTER);
		tv.getPaint().setFakeBoldText(true);
		// Weight 1 gives the title all free width in the row, so the text centres across the whole
		// card.
		LinearLayout.LayoutParams paramsTv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsTv.weight = 1;
		tv.setLayoutParams(paramsTv);
		title.addView(tv);
		tvTitle = tv;

		LinearLayout content = new LinearLayout(context);
		RelativeLayout.LayoutParams paramsContent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsContent.addRule(RelativeLayout.BELOW, ID_TITLE);
		paramsContent.topMargin = Config.dpiToPx(5);
		paramsContent.leftMargin = Config.dpiToPx(FRAME_PADDING_LEFT);
		paramsContent.rightMargin = Config.dpiToPx(FRAME_PADDING_RIGHT);
		content.setLayoutParams(paramsContent);
		content.setOrientation(LinearLayout.VERTICAL);
		frame.addView(content);
		layoutContent = content;

		ImageButton back = new ImageButton(context);
		back.setImageDrawable(Config.getDrawable("base_login_btn_back.png", "base_login_btn_back_pressed.png"));
		back.setBackgroundDrawable(null);
		back.setPadding(0, 0, 0, 0);
		back.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(Config.dpiToPx(BTN_BACK_SIZE), Config.dpiToPx(BTN_BACK_SIZE));
		paramsBack.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Centres the button on the minimum title height: 10 + (45 - 24) / 2 = 20 dp with integer
		// division; a taller title does not move it.
		paramsBack.topMargin = Config.dpiToPx(TITLE_TOP + (TITLE_HEIGTH - BTN_BACK_SIZE) / 2);
		paramsBack.leftMargin = Config.dpiToPx(FRAME_PADDING_LEFT);
		back.setLayoutParams(paramsBack);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginManager.getInstance().showBack();
			}
		});
		// Hidden by default; a subclass must make it visible for back navigation to appear.
		back.setVisibility(View.GONE);
		frame.addView(back);
		btnBack = back;
	}

	protected void setTitleText(String text) {
		// Text is looked up through BaseLanguageUtils, and the view is made visible again in case
		// setTitleImage hid it.
		tvTitle.setText(BaseLanguageUtils.getValue(text));
		tvTitle.setVisibility(View.VISIBLE);
	}

	protected void setTitleImage(String asset) {
		Drawable d = Config.getDrawable(asset);
		ImageView iv = new ImageView(getContext());
		iv.setImageDrawable(d);
		// The image is scaled to 35 dp high; each call adds another image beside any earlier one.
		LinearLayout.LayoutParams params = Config.getLinearLayoutParamsFitHeightDpi(d, TITLE_HEIGTH - 10);
		params.gravity = Gravity.CENTER;
		iv.setLayoutParams(params);
		tvTitle.setVisibility(View.GONE);
		layoutTitle.addView(iv);
	}

	protected void addBottomLine(Context context, LinearLayout layout, float dp) {
		ImageView line = new ImageView(context);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(dp)));
		line.setBackgroundDrawable(Config.getDrawable("bottom.png"));
		layout.addView(line);
	}

	/**
	 * 发送短信验证码，成功后验证码按钮倒计时 90 秒
	 */
	protected void sendPhoneCode(final Context context, String codeType, InputBarUser inputBarPhone,
								 final InputBarPhoneCode inputBarPhoneCode) {
		String phoneNumber = inputBarPhone.edtInput.getText().toString();
		// An invalid number stops here with a toast, and no request is sent.
		if (!Validate.isMobilePhoneNumber(phoneNumber)) {
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone_number", phoneNumber);
		params.addQueryStringParameter("code_type", codeType);
		ApiServer.send(context, "/user/phone/send_code", params, new ApiServer.CallBack() {

			@Override
			public void onApiSuccess(JSONObject json) throws JSONException {
				Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
				// The 90-second countdown starts only on API success; failures are left to
				// ApiServer.CallBack's default handling.
				inputBarPhoneCode.startCountDownForGetCode(90);
			}

		}, "正在发送验证码...");
	}
}
