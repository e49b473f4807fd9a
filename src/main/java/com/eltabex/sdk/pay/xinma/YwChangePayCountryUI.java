/*
 * Builds the pay-country selector: a top bar showing the current country with a dropdown button,
 * and a popup list of the countries a payment can use. The constructor builds the popup first,
 * then the bar, and works out the starting country from the "paycountry" preference or the app's
 * area code, passing it to YwXinMaPayFrame.mCountryName. Tapping the button or the name opens the
 * popup. Tapping a row asks for confirmation, then saves the choice, updates the bar and calls the
 * listener. The views, context and listener are static fields that the static click handlers and
 * the adapter read, so the constructor must run before any of them.
 */
package com.eltabex.sdk.pay.xinma;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.login.InputBar;
import com.eltabex.sdk.base.ui.Config;

import java.util.ArrayList;
import java.util.HashMap;

public class YwChangePayCountryUI {
    public static TextView textCuntry;
    public static TextView txtCountryName;
    public static LinearLayout layoutTop;
    public static ListView lvCountry;
    private static Button imageBtn;
    /**
     * Set only by the constructor and read by the static handlers and the adapter, which would
     * fail while it is still null.
     */
    private static Context mContext = null;
    private static FrameLayout layoutItem;
    private static PopupWindow mPopupWindow;
    private static ArrayList<String> mCountryListOriginal = null;  //国家原始列表
    private static ArrayList<String> mCountryListDisplay = null;  //国家显示列表
    /**
     * Flag image names, kept at the same indexes as the original and display lists.
     */
    private static ArrayList<String> mFlagList = null;
    private static LinearLayout countryLayout;
    /**
     * Receives the original (untranslated) country name after a confirmed change.
     */
    private static YwChangePayCountryListenter listener;
    /**
     * Both anchors open the same popup and switch the button to its selected image;
     * onDismissListener switches it back on any dismiss.
     */
    private static View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == imageBtn) {
                // The bar is 138dp wide with 5dp padding and a 25dp button at its right end, so
                // the button starts at 138 - 5 - 25 = 108dp, and shifting by -108dp lines the
                // popup's left edge up with the bar's.
                mPopupWindow.showAsDropDown(v, Config.dpiToPx(-108), Config.dpiToPx(4));
                imageBtn.setBackgroundDrawable(Config.getDrawable("CurSelectCountry.png"));
            } else if (v == txtCountryName) {
                // The name view starts at the bar's 5dp left padding, so -5dp lines the popup up
                // with the bar's left edge here too.
                mPopupWindow.showAsDropDown(v, Config.dpiToPx(-5), Config.dpiToPx(-1));
                imageBtn.setBackgroundDrawable(Config.getDrawable("CurSelectCountry.png"));
            }

        }
    };
    private static View.OnClickListener onClickUser = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the ListItem holder that the ListItem constructor sets; its tvName
            // carries the display text and has the original name as its tag, the pair getView
            // binds.
            ListItem item = (ListItem) v.getTag();
            if (item != null) {

                final String countryNameOriginal = item.tvName.getTag().toString();
                final String countryNameDisplay = item.tvName.getText().toString();
                item.mlayoutItem.setBackgroundDrawable(Config.getDrawable(new ColorDrawable(0), new ColorDrawable(0xFFFFAA00)));
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(BaseLanguageUtils.getValue("提示"));
                builder.setMessage(BaseLanguageUtils.getValue("切换你的所在地为：") + countryNameDisplay);
                // On confirm, the label shows the translated name but its tag and the saved
                // preference keep the original name. That original name is the form the
                // constructor reads back and looks up in mLanguageMap.
                builder.setPositiveButton(BaseLanguageUtils.getValue("确定"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        txtCountryName.setText(countryNameDisplay);
                        txtCountryName.setTag(countryNameOriginal);
                        SharedPreferences sp = mContext.getSharedPreferences("paycountry", mContext.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sp.edit();

                        String paycoutry = countryNameOriginal;
                        editor.putString("paycountry", paycoutry);
                        // commit writes the preference synchronously, so the new value is stored
                        // before the listener is told.
                        editor.commit();
                        mPopupWindow.dismiss();
                        listener.onChangeCoutry(countryNameOriginal);
                    }
                });
                // Cancel only closes the popup; the label, its tag and the saved preference keep
                // their previous values.
                builder.setNegativeButton(BaseLanguageUtils.getValue("取消"), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mPopupWindow.dismiss();

                    }
                });
                builder.show();
            }
        }
    };

    /**
     * Maps an original country name to the key that BaseLanguageUtils translates for the bar
     * label. Every name the two setCountryName methods can return has an entry here.
     */
    private HashMap<String, String> mLanguageMap = new HashMap<String, String>() {
        {
            put("Global", "充值中心");

            put("Malaysia", "马来西亚");
            put("Singapore", "新加坡");
            put("Philippines", "菲律宾");
            put("Indonesia", "印度尼西亚");
            put("Thailand", "泰国");
            put("Brazil", "巴西");
            put("Myanmar", "缅甸");
        }
    };
    /**
     * Attached to the activity's decor view by the constructor; each tap on it shows a long toast.
     */
    View.OnClickListener lis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * initCountryList runs first, so mPopupWindow and lvCountry exist before the dropdown button
     * gets its click listener. onDismissListener is an instance field initializer, so it is
     * already set when initCountryList uses it.
     */
    protected YwChangePayCountryUI(Context context, final YwChangePayCountryListenter mlistener) {
        mContext = context;
        listener = mlistener;

        View view = ((Activity) context).getWindow().getDecorView();

        view.setOnClickListener(lis);
        initCountryList();

        // This local shadows the static layoutTop until it is copied into it below.
        LinearLayout layoutTop = new LinearLayout(context);
        RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                Config.dpiToPx(138), Config.dpiToPx(70));
        para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        para.addRule(RelativeLayout.CENTER_IN_PARENT);
        para.leftMargin = Config.dpiToPx(18);

        layoutTop.setLayoutParams(para);
        layoutTop.setOrientation(LinearLayout.HORIZONTAL);
        layoutTop.setGravity(Gravity.CENTER);
        layoutTop.setPadding(Config.dpiToPx(5), 0, Config.dpiToPx(5), 0);
        layoutTop.setBackgroundDrawable(Config.getDrawable("TxtCountryName.png"));

        YwChangePayCountryUI.layoutTop = layoutTop;
        YwSyLog.w("" + YwChangePayCountryUI.layoutTop.getParent());
        // An empty result means no country has been saved yet.
        String name = mContext.getSharedPreferences("paycountry", mContext.MODE_PRIVATE).getString("paycountry", "");

        String appId = AppInfo.getDefault(mContext).gameId;
        // For this one game id, a saved name also goes through setCountryNameForDarkAres, so a
        // saved "Brazil" becomes "Global" while showPlatformCoin is nonzero. Other games use a
        // saved name unchanged and map the area code only when nothing is saved.
        if ("1397270742680750".equals(appId)) {
            if ("".equals(name)) {
                String countryName = AppInfo.getDefault(mContext).area_code;
                name = setCountryNameForDarkAres(countryName);
            } else {
                name = setCountryNameForDarkAres(name);
            }
        } else {
            if ("".equals(name)) {
                String countryName = AppInfo.getDefault(mContext).area_code;
                name = setCountryNameCommon(countryName);
            }
        }
        YwXinMaPayFrame.mCountryName = name;
        TextView edt = new TextView(context);
        LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Config.dpiToPx(60));
        para1.weight = 1;
        edt.setLayoutParams(para1);
        edt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        edt.setTextColor(Color.BLACK);
        // The size is in pixels, so the dpiToPx result is not scaled again.
        edt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
        edt.setSingleLine(true);
        edt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // The label shows the translated text but keeps the original name as its tag, the same
        // pair the list rows carry.
        edt.setText(BaseLanguageUtils.getValue(mLanguageMap.get(name).toString()));
        edt.setTag(name);
        txtCountryName = edt;
        layoutTop.addView(txtCountryName);

        Button ib = new Button(context);
        LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(Config.dpiToPx(25), Config.dpiToPx(25));
        ib.setLayoutParams(para2);
        ib.setBackgroundDrawable(Config.getDrawable("NolSelectCountry.png"));
        imageBtn = ib;
        imageBtn.setOnClickListener(onClick);
        layoutTop.addView(ib);

    }

    /**
     * Maps an area code to an original country name, for example "th" to "Thailand". "Singapore"
     * is matched by its full name, not a code. Anything else, including null, gives "Global".
     */
    private String setCountryNameCommon(String countryName) {

        String name;
        if ("my".equals(countryName)) {
            name = "Malaysia";
        } else if ("ph".equals(countryName)) {

            name = "Philippines";
        } else if ("th".equals(countryName)) {
            name = "Thailand";
        } else if ("id".equals(countryName)) {

            name = "Indonesia";
        } else if ("br".equals(countryName)) {
            name = "Brazil";
        } else if ("Singapore".equals(countryName)) {
            name = "Singapore";
        } else {
            name = "Global";
        }
        return name;
    }

    /**
     * Accepts either an area code or a saved full name, since the constructor passes both. For
     * example, "ph" or "Philippines" gives "Philippines" only while showPhNewE2P is 0, and
     * "Global" otherwise. Any other input gives "Global".
     */
    private String setCountryNameForDarkAres(String countryName) {

        String name;
        if ("ph".equals(countryName) || "Philippines".equals(countryName)) {
            if (YwXinMaGetPayConfig.showPhNewE2P == 0)
                name = "Philippines";
            else
                name = "Global";
        } else if ("br".equals(countryName) || "Brazil".equals(countryName)) {
            if (YwXinMaGetPayConfig.showPlatformCoin == 0)
                name = "Brazil";
            else
                name = "Global";
        } else {

            name = "Global";
        }
        return name;
    }

    /**
     * Nests frame, a RelativeLayout, a bordered white RelativeLayout and a 138x200dp ListView, and
     * wraps the frame in a focusable 138dp-wide PopupWindow. The popup has a background drawable
     * and touches outside it are enabled, so a tap outside closes it.
     */
    private void initCountryList() {
        LinearLayout frame = new LinearLayout(mContext);
        frame.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                Config.dpiToPx(138), LinearLayout.LayoutParams.WRAP_CONTENT);
        frame.setLayoutParams(para);
        countryLayout = frame;

        RelativeLayout layoutPop = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams paraRel = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutPop.setLayoutParams(paraRel);

        RelativeLayout layoutList = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams paraRel1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paraRel1.leftMargin = Config.dpiToPx(0);
        layoutList.setLayoutParams(paraRel1);
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1, -1});
        gd.setStroke(Config.dpiToPx(1), InputBar.COLOR_LINE);

        layoutList.setBackgroundDrawable(gd);

        layoutPop.addView(layoutList);

        ListView lv = new ListView(mContext);
        RelativeLayout.LayoutParams paraRel2 = new RelativeLayout.LayoutParams(Config.dpiToPx(138), Config.dpiToPx(200));

        lv.setLayoutParams(paraRel2);
        UserAdapter adapter = new UserAdapter();
        lv.setAdapter(adapter);
        lv.setDivider(new ColorDrawable(0xFFDADADA));

        lv.setDividerHeight(Config.dpiToPx(1));
        // A cache colour hint of 0 stops the list painting a solid colour behind rows while it
        // scrolls.
        lv.setCacheColorHint(0);
        lv.setFadingEdgeLength(0);
        lv.setScrollbarFadingEnabled(false);
        layoutList.addView(lv);
        lvCountry = lv;

        frame.addView(layoutPop);
        mPopupWindow = new PopupWindow(countryLayout, Config.dpiToPx(138), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new PaintDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * Runs on every dismiss (outside tap, confirm or cancel) and restores the unselected button
     * image that onClick replaced.
     */
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            imageBtn.setBackgroundDrawable(Config.getDrawable("NolSelectCountry.png"));

        }
    };

    // 适配器
    private static class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The lists are rebuilt on every count, which the list asks for before its rows, so the
            // rows follow the current pay config and the count is theirs from the first showing.
            // The three lists are parallel: add to all of them at the same index.
            mCountryListOriginal = new ArrayList<>();
            mCountryListDisplay = new ArrayList<>();

            mFlagList = new ArrayList<>();

            // This game only lists the global channel
            String appId = AppInfo.getDefault(mContext).gameId;

            if ("1397270742680750".equals(appId)) {
                mCountryListOriginal.add("Global");
                mCountryListDisplay.add(BaseLanguageUtils.getValue("全球"));
                mFlagList.add("Global.png");
            } else {

                // Indonesia is listed when any of the three common pay ways has a 0 flag, or when
                // showIdrNewE2P is 0. Otherwise the count is 0 and the popup opens with no rows.
                if (hasConfigCommonPayWay() || YwXinMaGetPayConfig.showIdrNewE2P == 0) {

                    mCountryListOriginal.add("Indonesia");
                    mCountryListDisplay.add(BaseLanguageUtils.getValue("印度尼西亚"));

                    mFlagList.add("Indonesia.png");
                }
            }

            return mCountryListOriginal.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not a country; getView reads the static lists directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row through the ListItem stored in its tag, and creates new rows
            // with the ListView's context.
            ListItem item = null;
            if (convertView == null) {
                item = new ListItem(lvCountry.getContext());
                convertView = item.mlayoutItem;
                convertView.setTag(item);
            } else {
                item = (ListItem) convertView.getTag();
            }
            // Skips binding when the position is past the rebuilt list; a recycled row then keeps
            // its previous text and flag.
            if (mCountryListOriginal != null && position < mCountryListOriginal.size()) {
                String countryNameDisplay = mCountryListDisplay.get(position);
                String countryNameOriginal = mCountryListOriginal.get(position);

                String drawable = mFlagList.get(position);
                item.tvName.setText(countryNameDisplay);
                item.tvName.setTag(countryNameOriginal);


                item.ibDel.setImageDrawable(Config.getDrawable(drawable));
            }
            return convertView;
        }

        /**
         * Returns true as soon as any of the three pay config flags is 0, and false only when all
         * three are nonzero.
         */
        private boolean hasConfigCommonPayWay() {

            if (YwXinMaGetPayConfig.showGmolEWallet == 0)
                return true;
            if (YwXinMaGetPayConfig.showGmolPrepaidCard == 0)
                return true;
            if (YwXinMaGetPayConfig.showPayPal == 0)
                return true;

            return false;
        }
    }

    /**
     * Holds the views of one 40dp list row: a 50x40dp flag on the left and the country name
     * right-aligned with a 10dp margin. The row is its own click target and carries this holder as
     * its tag for onClickUser.
     */
    private static class ListItem {
        final FrameLayout mlayoutItem;
        final TextView tvName;
        final ImageButton ibDel;

        ListItem(Context context) {
            FrameLayout layoutItem = new FrameLayout(context);
            // AbsListView.LayoutParams are used because the row's parent is the ListView.
            layoutItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Config.dpiToPx(40)));
            layoutItem.setBackgroundDrawable(Config.getDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(0xFFEEEEEE)));
            layoutItem.setOnClickListener(onClickUser);
            layoutItem.setTag(this);
            mlayoutItem = layoutItem;
            // The static field keeps only the most recently created row.
            YwChangePayCountryUI.layoutItem = layoutItem;

            ImageButton ibDel = new ImageButton(context);
            FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(Config.dpiToPx(50), Config.dpiToPx(40));
            para.leftMargin = Config.dpiToPx(2);
            para.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            ibDel.setLayoutParams(para);
            ibDel.setBackgroundDrawable(null);
            ibDel.setScaleType(ImageView.ScaleType.FIT_XY);
            this.ibDel = ibDel;
            layoutItem.addView(ibDel);

            TextView tvName = new TextView(context);
            FrameLayout.LayoutParams para1 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            para1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            para1.rightMargin = Config.dpiToPx(10);
            tvName.setLayoutParams(para1);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
            tvName.setTextColor(0xFF1F1F1F);
            // getView replaces this text with the country's display name when it binds the row.
            tvName.setText("UserName");
            this.tvName = tvName;
            layoutItem.addView(tvName);
        }
    }

}
