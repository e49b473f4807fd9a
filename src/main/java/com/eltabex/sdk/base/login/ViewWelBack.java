/*
 * Builds a welcome-back panel in code and rearranges the same view instances into two layouts.
 * setType with TYPE_LOGIN stacks an avatar, a two-line greeting, a switch button, a divider and a
 * continue button in one column. Any other type puts the avatar, the greeting and a switch area in
 * a horizontal top row, above a white strip, a notice, a bind-phone button and the continue
 * button. The constructor creates every view; mUserName must be set before setType, which builds
 * the greeting from it. Taps on the switch, continue and list-row controls become integer codes
 * passed through doSubmit to the registered OnViewWelBackListener.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.ui.Config;

import java.util.ArrayList;

/**
 * 欢迎回来！
 */
public final class ViewWelBack extends ViewFrame {

	/**
	 * TYPE_LOGIN and TYPE_TEMP are the two values setType tests; TYPE_TEMP picks the bind layout
	 * with TYPE_YWSY as the code its first row will send.
	 */
	protected static final int TYPE_LOGIN = 1;// 已经登录
	
	protected static final int TYPE_TEMP = 2;// 未登录 弹出绑定账号界面
	
	/**
	 * Codes from 1000 up are what doSubmit hands to the listener: TYPE_YWSY, TYPE_FB and TYPE_G
	 * come from list rows, and TYPE_SWITCH and TYPE_CONTINUE come from buttons.
	 */
	protected static final int TYPE_YWSY = 1000+0;
	
	protected static final int TYPE_FB = 1000+1;
	
	protected static final int TYPE_G = 1000+2;
	
	protected static final int TYPE_SWITCH = 1000+4;
	
	protected static final int TYPE_CONTINUE = 1000+5;
	
	protected static final int TYPE_TITLE=1000+6;
	
	protected static final int TYPE_BIND=1000+7;
	
	/**
	 * Static, so shared by every instance; labels and flag drawable names are read by the same
	 * index, and a null label list makes the adapter report three rows.
	 */
	private static ArrayList<String> mCountryList = null;
	private static ArrayList<String> mFlagList = null;
	
	/**
	 * Code sent when a row matching TYPE_BING_YWSY or TYPE_BING_YWSY_VN is tapped; setType
	 * overwrites it whenever the bind layout is chosen.
	 */
	protected int bindType = TYPE_YWSY;
	
	/**
	 * Tapped row labels are compared with these texts: the first, Facebook and Google by contains,
	 * the Vietnamese label by equals.
	 */
	protected final String TYPE_BING_YWSY = "示例平台";
	protected final String TYPE_BING_YWSY_VN = "Liên kết tài khoản";
	protected final String TYPE_BING_FB = "Facebook";
	protected final String TYPE_BING_G = "Google";
	
	/**
	 * 头像
	 */
	protected final ImageView mIconImage;
	
	/**
	 * 当前显现的用户
	 */
	protected final TextView mCurUserName;
	
	/**
	 * 更换账号
	 */
	protected final TextView mBtnSwitchLoginAccount;
	
	/**
	 * 分割线
	 */
	protected final View mInputLineViewTop;
	
	/**
	 * 头部
	 */
	private LinearLayout mLayouTop;
	
	/**
	 * 右上角
	 */
	public LinearLayout mLayoutTopRightForSwitch;
	
	/**
	 * 更换账号(游客)
	 */
	protected final TextView mBtnSwitchTempAccount;
	
	/**
	 * 绑定类型列表
	 */
	private ListView mListBindType;
	/**
	 * Plain white 50dp strip placed between the top row and the notice in the bind layout.
	 */
	protected final ImageView white;
	/**
	 * 分割线
	 */
	protected final View mInputLineViewBottom;
	
	/**
	 * 提示文字
	 */
	protected final TextView mNoticeTxt;
	
	/**
	 * 绑定手机
	 */
	protected final Button mBtnBindPhoneGame;
	/**
	 * Shared by both layouts; its click sends TYPE_CONTINUE.
	 */
	protected final Button mBtnContinueGame;
	
	/**
	 * Read only inside setType, so a later change does not reach the greeting until setType runs
	 * again.
	 */
	protected String mUserName;

	/**
	 * Receiver of the codes built by the click listeners, registered through
	 * setOnViewWelBackListener.
	 */
	protected interface OnViewWelBackListener{
		void doSubmit(int bindType);
	}
	private OnViewWelBackListener mOnViewWelBackListener = null;
	/**
	 * 按钮点击监听
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views are matched by identity against the stored fields. Both switch controls send
			// the same TYPE_SWITCH, so the listener cannot tell which layout the tap came from.
			// Any other view using this listener sends nothing.
			if (v == mBtnSwitchLoginAccount) {
				doSubmit(TYPE_SWITCH);
			} else if (v==mBtnContinueGame) {
				doSubmit(TYPE_CONTINUE);
			}else if (v == mBtnSwitchTempAccount) {
				doSubmit(TYPE_SWITCH);
			}
		}
	};

	/**
	 * 列表点击监听
	 */
	private View.OnClickListener onClickListBindType = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The frame gets this ListItem as its tag only in getView, while the image button gets
			// it in the ListItem constructor; the null check covers a tapped view with no tag.
			ListItem listItem = (ListItem) v.getTag();
			if (listItem != null) {
				// Dispatch depends on the shown label, not the row position. A label containing
				// TYPE_BING_YWSY, or equal to the Vietnamese text, sends the current bindType. A
				// label containing "Facebook" sends TYPE_FB (1001). A label matching none sends
				// nothing.
				String bingType = listItem.tvName.getText().toString();
				if(bingType.contains(TYPE_BING_YWSY)||bingType.equals(TYPE_BING_YWSY_VN)){
					doSubmit(bindType);
				}else if (bingType.contains(TYPE_BING_FB)) {
					doSubmit(TYPE_FB);
				}else if (bingType.contains(TYPE_BING_G)) {
					doSubmit(TYPE_G);
				}
				
			}
		}
	};
	/**
	 * 内容布局
	 */
	private LinearLayout mLayoutContent;
	/**
	 * 列表项布局
	 */
	private FrameLayout mLayoutItem;

	/**
	 * Creates each child view once, sized through Config.dpiToPx, but attaches only the content
	 * column to the inherited layoutTitle; all other views stay detached until setType places
	 * them. Config.init is called before any Config use below.
	 */
	protected ViewWelBack(Context context) {
		super(context);
		Config.init(context);

		LinearLayout layoutContent = new LinearLayout(context);
		layoutContent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutContent.setLayoutParams(paramsLin);
		mLayoutContent = layoutContent;
		layoutTitle.addView(mLayoutContent);
		btnBack.setVisibility(View.GONE);

		ImageView tempImage = new ImageView(context);
		paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(80), Config.dpiToPx(80));
		paramsLin.gravity = Gravity.CENTER_HORIZONTAL;
		paramsLin.topMargin = Config.dpiToPx(15);
		tempImage.setLayoutParams(paramsLin);
		tempImage.setImageDrawable(Config.getDrawable("base_login_user.png"));
		mIconImage = tempImage;
		
		TextView userNametext = new TextView(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLin.gravity = Gravity.CENTER_HORIZONTAL;
		paramsLin.topMargin = Config.dpiToPx(15);
		userNametext.setLayoutParams(paramsLin);
		// Placeholder; setType replaces it with the greeting and mUserName.
		userNametext.setText("UserName");
		userNametext.setTextColor(0xFF747474);
		userNametext.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
		
		mCurUserName = userNametext;
		
		TextView btnSwitch = new TextView(context);
		paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(160), Config.dpiToPx(40));
		paramsLin.gravity = Gravity.CENTER_HORIZONTAL;
		paramsLin.topMargin = Config.dpiToPx(15);
		btnSwitch.setLayoutParams(paramsLin);
		btnSwitch.setBackgroundDrawable(Config.getDrawable("base_login_switch_account.png",
				"base_login_switch_account_pressed.png"));
		btnSwitch.setOnClickListener(onClick);
		btnSwitch.setGravity(Gravity.CENTER);
		btnSwitch.setTextColor(Color.WHITE);
		btnSwitch.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
		btnSwitch.setText(BaseLanguageUtils.getValue("切换"));
		mBtnSwitchLoginAccount = btnSwitch;
		
		View v = new View(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(1));
		paramsLin.topMargin = Config.dpiToPx(25);
		v.setLayoutParams(paramsLin);
		v.setBackgroundColor(InputBar.COLOR_LINE);
		mInputLineViewTop = v;
		
		/**
		 * 头部布局
		 */
		LinearLayout layoutTop = new LinearLayout(context);
		layoutTop.setOrientation(LinearLayout.HORIZONTAL);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLin.topMargin = Config.dpiToPx(20);
		layoutTop.setLayoutParams(paramsLin);
		mLayouTop = layoutTop;
		
		/**头部右边**/
		LinearLayout layoutTopRight = new LinearLayout(context);
		layoutTopRight.setOrientation(LinearLayout.HORIZONTAL);
		// These MATCH_PARENT params are temporary: setType gives the area 90x50dp with a 20dp
		// right margin before adding it to the top row.
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		paramsLin.gravity=Gravity.CENTER_VERTICAL;
		layoutTopRight.setLayoutParams(paramsLin);
		mLayoutTopRightForSwitch = layoutTopRight;
		
		// Switch control for the bind layout's top row; it shares onClick with the centred switch
		// button.
		TextView imgSwitch = new TextView(context);
		paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(90), Config.dpiToPx(50));
		paramsLin.gravity=Gravity.CENTER_VERTICAL;
		imgSwitch.setLayoutParams(paramsLin);
		imgSwitch.setBackgroundDrawable(Config.getDrawable("switch_account_btn.png"));
		imgSwitch.setOnClickListener(onClick);
		imgSwitch.setText(BaseLanguageUtils.getValue("切换"));			
		imgSwitch.setGravity(Gravity.CENTER);	
		mBtnSwitchTempAccount=imgSwitch;
		layoutTopRight.addView(mBtnSwitchTempAccount);
		
		// Bind-type list, 120dp high with 1dp dividers; each row is a ListItem whose clicks go to
		// onClickListBindType.
		ListView lv = new ListView(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Config.dpiToPx(120));
		lv.setLayoutParams(paramsLin);
		UserAdapter adapter = new UserAdapter();
		lv.setAdapter(adapter);
		lv.setDivider(new ColorDrawable(0xFFDADADA));
		lv.setDividerHeight(Config.dpiToPx(1));
		// A zero cache colour hint keeps the ListView from filling an opaque colour behind rows
		// while scrolling.
		lv.setCacheColorHint(0);
		lv.setFadingEdgeLength(0);
		lv.setScrollbarFadingEnabled(true);
		lv.setVerticalScrollBarEnabled(true);
		mListBindType = lv;

		ImageView imageView = new ImageView(context);
		paramsLin = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(50));
		imageView.setLayoutParams(paramsLin);
		imageView.setBackgroundColor(Color.WHITE);
		white =imageView;
		
		// The local v is reused for the second divider; mInputLineViewTop keeps the first
		// instance.
		v = new View(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(1));
		paramsLin.topMargin = Config.dpiToPx(0);
		v.setLayoutParams(paramsLin);
		v.setBackgroundColor(InputBar.COLOR_LINE);
		mInputLineViewBottom = v;

		TextView noticeText = new TextView(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLin.gravity = Gravity.CENTER_HORIZONTAL;
		paramsLin.topMargin = Config.dpiToPx(10);
		noticeText.setLayoutParams(paramsLin);
		noticeText.setText(BaseLanguageUtils.getValue("绑定账号可以保护您的游戏数据不会丢失"));
		noticeText.setTextColor(0xFF747474);
		noticeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
		mNoticeTxt = noticeText;

		Button bindPhone = new Button(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(40));
		paramsLin.topMargin = Config.dpiToPx(15);
		paramsLin.leftMargin = Config.dpiToPx(20);
		paramsLin.rightMargin = Config.dpiToPx(20);
		bindPhone.setLayoutParams(paramsLin);
		bindPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
		bindPhone.setTextColor(0xFFFFFFFF);
		bindPhone.setText(BaseLanguageUtils.getValue("绑定手机号"));
		bindPhone.setPadding(0, 0, 0, 0);
		// Each gradient has equal start and end colours, so it acts as a flat 3dp-rounded shape;
		// the second is a darker orange and is passed after the first to Config.getDrawable.
		GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFF7800, 0xFFFF7800});
		GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFEA6E00, 0xFFEA6E00});
		gd.setCornerRadius(Config.dpiToPx(3));
		gd2.setCornerRadius(Config.dpiToPx(3));
		bindPhone.setBackgroundDrawable(Config.getDrawable(gd, gd2));
		bindPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bind-phone goes straight to LoginManager instead of doSubmit, so the registered
				// listener never sees this tap.
				LoginManager.getInstance().showPhoneRegisterView(true);
			}
		});
		mBtnBindPhoneGame = bindPhone;
		mBtnBindPhoneGame.setBackgroundColor(Color.rgb(0x5B, 0xAB, 0xF2));
		
		Button btn = new Button(context);
		paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(40));
		paramsLin.topMargin = Config.dpiToPx(15);
		paramsLin.leftMargin = Config.dpiToPx(20);
		paramsLin.rightMargin = Config.dpiToPx(20);
		btn.setLayoutParams(paramsLin);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
		btn.setTextColor(0xFFFFFFFF);
		btn.setText(BaseLanguageUtils.getValue("继续游戏"));
		btn.setPadding(0, 0, 0, 0);
		GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFF7800, 0xFFFF7800});
		GradientDrawable gd21 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFEA6E00, 0xFFEA6E00});
		gd1.setCornerRadius(Config.dpiToPx(3));
		gd21.setCornerRadius(Config.dpiToPx(3));
		btn.setBackgroundDrawable(Config.getDrawable(gd1, gd21));
		btn.setOnClickListener(onClick);
		mBtnContinueGame = btn;
	}

	/**
	 * 设置界面类型
	 */
	protected void setType(int type) {
		// TYPE_LOGIN empties the top row and paints it black, because the icon and name may still
		// sit in it from the bind layout.
		if (type == TYPE_LOGIN) {
			if(mLayouTop!=null){
				mLayouTop.removeAllViews();
				mLayouTop.setBackgroundColor(0xFF000000);
			}
			if (mLayoutContent != null) {
				// Params for the divider, icon and name are rebuilt because the bind layout gives
				// the divider a 15dp margin, the icon 40dp and the name a weight.
				LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(1));
				paramsLin.topMargin = Config.dpiToPx(25);
				mInputLineViewTop.setLayoutParams(paramsLin);
				
				paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(80), Config.dpiToPx(80));
				paramsLin.gravity = Gravity.CENTER_HORIZONTAL;
				paramsLin.topMargin = Config.dpiToPx(15);
				mIconImage.setLayoutParams(paramsLin);
								
				paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT);
				paramsLin.gravity = Gravity.CENTER_HORIZONTAL;
				paramsLin.topMargin = Config.dpiToPx(15);
				mCurUserName.setLayoutParams(paramsLin);
				mCurUserName.setGravity(Gravity.CENTER);
				mCurUserName.setText(BaseLanguageUtils.getValue("欢迎回来")+"\n"+mUserName);
				
				// Clearing the column first matters when setType runs again: Android throws
				// IllegalStateException if addView gets a child that already has a parent.
				mLayoutContent.removeAllViews();
				mLayoutContent.addView(mIconImage);
				mLayoutContent.addView(mCurUserName);
				mLayoutContent.addView(mBtnSwitchLoginAccount);
				mLayoutContent.addView(mInputLineViewTop);
				new ViewPhoneRegister(getContext());
				mLayoutContent.addView(mBtnContinueGame);
			}
		} else {
			// Every type except TYPE_LOGIN takes this branch. TYPE_TEMP (2) stores TYPE_YWSY
			// (1000) as bindType; any other value is stored as is, so 1001 stays 1001.
			if(type==TYPE_TEMP){
				bindType = TYPE_YWSY;
			}else {
				bindType = type;
			}
			if(mLayouTop!=null){
				// The content column and the top row must be cleared before the icon and name are
				// added to the top row, because they may still sit in either from an earlier layout.
				if (mLayoutContent != null) {
					mLayoutContent.removeAllViews();
				}
				mLayouTop.removeAllViews();
				// The icon shrinks from 80dp to 40dp to sit at the start of the row.
				LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(40), Config.dpiToPx(40));
				paramsLin.leftMargin = Config.dpiToPx(20);
				mIconImage.setLayoutParams(paramsLin);
				mLayouTop.addView(mIconImage);
								
				paramsLin = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				paramsLin.leftMargin = Config.dpiToPx(10);
				mCurUserName.setLayoutParams(paramsLin);
				mCurUserName.setText(BaseLanguageUtils.getValue("欢迎回来")+"，\n"+mUserName);
				mLayouTop.addView(mCurUserName);
				
				paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(90), Config.dpiToPx(50));
				paramsLin.rightMargin = Config.dpiToPx(20);
				// The name takes what the row leaves beside the 20 + 40 + 10 and 90 + 20 dp of the
				// icon and the switch area, which is as high as its 50dp button.
				mLayoutTopRightForSwitch.setLayoutParams(paramsLin);
				mLayouTop.addView(mLayoutTopRightForSwitch);
			}
			
			// The order of these addView calls is the on-screen order: top row, white strip,
			// notice, bind-phone button, then continue button.
			if (mLayoutContent != null) {
				LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(1));
				paramsLin.topMargin = Config.dpiToPx(15);
				mInputLineViewTop.setLayoutParams(paramsLin);
				mLayoutContent.addView(mLayouTop);
				mLayoutContent.addView(white);
				mLayoutContent.addView(mNoticeTxt);
				mLayoutContent.addView(mBtnBindPhoneGame);
				mLayoutContent.addView(mBtnContinueGame);
			}
		}
	}

	/**
	 * 设置确认监听器
	 */
	protected void setOnViewWelBackListener(OnViewWelBackListener listener) {
		// Replaces any earlier listener; passing null stops delivery.
		mOnViewWelBackListener = listener;
	}

	/**
	 * 执行确定操作
	 */
	private void doSubmit(int type) {
		// Taps made before a listener is registered are dropped.
		if (mOnViewWelBackListener != null) {
			mOnViewWelBackListener.doSubmit(type);
		}
	}
	
	/**
	 * 列表适配器
	 * 
	 */
	private class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only a null mCountryList yields three rows; otherwise the count is that list's size,
			// which every instance shares because the field is static.
			return mCountryList == null ? 3 : mCountryList.size();
		}

		@Override
		public Object getItem(int position) {
			// The position serves as both item and id; no data object stands behind a row.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem listItem = null;
			// Standard view recycling: a ListItem is built only when no recycled row is offered,
			// and a recycled row returns its ListItem through the tag set here.
			if (convertView == null) {
				listItem = new ListItem(mListBindType.getContext());
				convertView = listItem.layoutItem;
				convertView.setTag(listItem);
			} else {
				listItem = (ListItem) convertView.getTag();
			}

			mCountryList = new ArrayList<String>();
			mFlagList = new ArrayList<String>();
			
			// Label and flag come from the same index, so mFlagList must be at least as long as
			// mCountryList. A row outside the list keeps its earlier text, or "UserName" if new.
			if (mCountryList != null && position < mCountryList.size()) {
				String user = mCountryList.get(position);
				String flag = mFlagList.get(position);

				listItem.tvName.setText(user);
				listItem.ibDel.setImageDrawable((Config.getDrawable(flag)));
			}
			return convertView;
		}
	}

	/**
	 * 列表项
	 * 
	 */
	private class ListItem {
		final FrameLayout layoutItem;
		final TextView tvName;
		final ImageButton ibDel;
		/**
		 * One field holds the params while each child is built; a new instance is assigned before
		 * each use, so the two children do not share params.
		 */
		FrameLayout.LayoutParams paramsFrame;

		ListItem(Context context) {
			FrameLayout layout = new FrameLayout(context);
			layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Config.dpiToPx(40)));
			layout.setBackgroundDrawable(Config.getDrawable(new ColorDrawable(0), new ColorDrawable(0xFFEEEEEE)));
			layout.setOnClickListener(onClickListBindType);
			layoutItem = layout;
			
			// The outer mLayoutItem ends up pointing at the most recently built row frame.
			mLayoutItem = layout;
			
			TextView tv = new TextView(context);
			paramsFrame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			paramsFrame.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			paramsFrame.leftMargin = Config.dpiToPx(20);
			tv.setLayoutParams(paramsFrame);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
			tv.setTextColor(0xFF1F1F1F);
			tv.setText("UserName");
			tvName = tv;
			// The text also carries this ListItem as its tag, though only the frame and the image
			// button are given click listeners.
			tvName.setTag(this);

			ImageButton btn = new ImageButton(context);
			paramsFrame = new FrameLayout.LayoutParams(Config.dpiToPx(45), Config.dpiToPx(40));
			paramsFrame.rightMargin = Config.dpiToPx(10);
			paramsFrame.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			btn.setLayoutParams(paramsFrame);
			btn.setBackgroundDrawable(null);
			btn.setScaleType(ImageView.ScaleType.FIT_XY);
			btn.setOnClickListener(onClickListBindType);
			ibDel = btn;
			ibDel.setTag(this);
			
			mLayoutItem.setBackgroundColor(0xFF000000);
		}
	}
}
