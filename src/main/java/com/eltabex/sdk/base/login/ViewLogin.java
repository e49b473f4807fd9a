package com.eltabex.sdk.base.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.sdk.ApiServer;
import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.EventLog;
import com.eltabex.sdk.YwSyBase;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.data.UserInfo;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.util.MsgUtil;
import com.eltabex.sdk.base.util.TextUtil;
import com.eltabex.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account login screen with a saved-user dropdown, submit, forgot-password, one-click play and
 * third-party entries. Most actions are reported through OnViewLoginListener.
 */
public final class ViewLogin extends ViewFrame {
    private boolean checked = true;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mOnLoginViewListener != null) {
                if (v == tvTitle) {
                    mOnLoginViewListener.onClickTitleLogin();
                }
            }
        }
    };
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        // Always returns true, so a long press is consumed and the normal click does not fire
        // after it. The drop-button case runs even when no listener is set.
        public boolean onLongClick(View v) {
            if (mOnLoginViewListener != null) {
                if (v == ViewLogin.this.btnSubmit) {
                    mOnLoginViewListener.onLongClickSubmit();
                } else if (v == ViewLogin.this.inputBarUser.ivIcon) {
                    mOnLoginViewListener.onLongClickIconUser();
                } else if (v == ViewLogin.this.inputBarPwd.ivIcon) {
                    mOnLoginViewListener.onLongClickIconPsw();
                } else if (v == ViewLogin.this.btnLogin) {
                    mOnLoginViewListener.onLongClickTitle();
                }
            }
            // The drop button has a long-press listener but is not among the listener-dependent
            // branches above.
            if (v == inputBarUser.btnDrop) {
                showUserList();
            }
            return true;
        }
    };
    final TextView btnLogin;
    final TextView btnReg;
    InputBarUser inputBarUser;
    final InputBarPwd inputBarPwd;
    final Button btnSubmit;
    final ImageView btnSelectProtocol;
    final TextView btnChecktv;
    final TextView btnProtocol;
    final TextView btnChangePwd;
    final TextView btnTryPlay;
    final ImageView btnQQLogin;
    final ImageView btnWXLogin;
    final ImageView btnPhoneLogin;
    final ImageView btnGuest;
    private int type = TYPE_LOGIN;
    final RelativeLayout layoutPop;
    final UserAdapter adapter;
    final ListView lvUser;
    private View.OnClickListener onClickDrop = new View.OnClickListener() {
        public void onClick(View v) {
            if (isShowingPop()) {
                hidePop();
            } else {
                showPop();
            }
        }
    };
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Every branch, including submit and one-click play that never use the listener, is
            // skipped while no listener is set.
            if (mOnLoginViewListener != null) {
                if (v == ViewLogin.this.btnLogin) {
                    ViewLogin.this.setType(TYPE_LOGIN);
                    // Switching back to login re-checks the saved users so the drop button matches
                    // the current list.
                    ViewLogin.this.checkDropButton();
                    mOnLoginViewListener.onClickTitleLogin();
                } else if (v == ViewLogin.this.btnReg) {
                    ViewLogin.this.setType(TYPE_REG);
                    mOnLoginViewListener.onClickTitleReg();
                } else if (v == ViewLogin.this.btnSubmit) {
                    doSubmit();
                } else if (v == ViewLogin.this.btnChangePwd) {
                    doChangePwd();
                } else if (v == ViewLogin.this.btnWXLogin) {
                    doWxSubmit();
                } else if (v == ViewLogin.this.btnPhoneLogin) {
                    doPhoneRegister();
                } else if (v == ViewLogin.this.btnTryPlay) {
                    doDirectLogin();
                } else if (v == ViewLogin.this.btnReg) {
                    mOnLoginViewListener.onClickReg(ViewLogin.this);
                } else if (v == ViewLogin.this.btnSelectProtocol) {
                    // Starts true, matching the point.png that the constructor puts on the
                    // checkbox. isCheck() reports this value.
                    if (checked) {
                        checked = false;
                        ViewLogin.this.btnSelectProtocol.setBackgroundDrawable(Config.getDrawable("off.png"));
                    } else {
                        checked = true;
                        ViewLogin.this.btnSelectProtocol.setBackgroundDrawable(Config.getDrawable("point.png"));
                    }
                } else if (v == ViewLogin.this.btnProtocol) {
                    // Opens the protocol page through the submit callback, with empty credentials.
                    int type = ViewLogin.TYPE_REGISTER_PROTOCAL;
                    mOnLoginViewListener.onClickSubmit(ViewLogin.this, type, "", "");
                }
            }
        }
    };
    // Editing a field after a saved account was filled in drops the masked password.
    private InputBar.OnTextChangeListener mOnTextChangeListener = new InputBar.OnTextChangeListener() {
        public boolean onTextChange(InputBar bar, CharSequence s) {
            boolean cancel = true;
            if (!ViewLogin.this.inputBarUser.hasChangeText || !ViewLogin.this.inputBarPwd.hasChangeText) {
                // The flags are set before the password is cleared, so the callback fired by that
                // setText("") sees them true and falls through to false. Without that order the
                // clear would re-enter this branch. The mask itself arriving in the password bar
                // does not count as an edit.
                if (bar == ViewLogin.this.inputBarPwd && ViewLogin.this.PSW_MASK.equals(s.toString())) {
                    return true;
                }
                if (cancel) {
                    ViewLogin.this.inputBarUser.hasChangeText = true;
                    ViewLogin.this.inputBarPwd.hasChangeText = true;
                    ViewLogin.this.inputBarPwd.edtInput.setText("");
                    // 8 is View.GONE.
                    ViewLogin.this.inputBarPwd.btnClear.setVisibility(8);
                    if (bar == ViewLogin.this.inputBarPwd) {
                        return true;
                    }
                }
            }
            return false;
        }

    };
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            // 6 is EditorInfo.IME_ACTION_DONE. It submits the form and consumes the action, and
            // other actions are left to the default handling.
            if (actionId == 6) {
                result = true;
                doSubmit();
            }
            return result;
        }
    };
    private OnViewLoginListener mOnLoginViewListener = null;
    private ArrayList<UserInfo> mUserList = null;
    /**
     * Shown in the password bar in place of a saved account's password. doSubmit and the text
     * listener compare against this exact string.
     */
    protected String PSW_MASK = "****************";
    private View.OnClickListener onClickUser = new View.OnClickListener() {
        public void onClick(View v) {
            ListItem item = (ListItem) v.getTag();
            // The popup closes before the fields are filled. A row without a user only closes it.
            hidePop();
            if (item != null) {
                setAutoUserToInputBar(item.user);
            }
        }
    };
    private UserInfo curUserOnInputBarForAuto = null;
    protected static int TYPE_LOGIN = 1;
    protected static int TYPE_REG = 4;
    protected static int TYPE_AUTO = 3;
    protected static int TYPE_LOGIN_QQ = 5;
    protected static int TYPE_LOGIN_G = 5;
    protected static int TYPE_BIND_LOGIN = 7;
    protected static int TYPE_LOGIN_PHONE = 14;
    protected static int TYPE_BIND_REG = 8;
    protected static int TYPE_FORGOT_PWD = 9;
    protected static int TYPE_FORGOT_PWD_REPEAT = 10;
    protected static int TYPE_REGISTER_PROTOCAL = 12;
    protected static int TYPE_WELCOME_BACK = 13;
    private static Drawable bgDel = null;
    private static Drawable bgDelPressed = null;
    InputBarUser inputBarcode;
    InputBarUser inputBarid;
    InputBarUser inputBarname;
    InputBarUser inputBarphonenumber;
    private View.OnClickListener onClickDel = new View.OnClickListener() {
        public void onClick(View v) {
            // The row is taken from the button's tag at click time and captured for the dialog
            // callback.
            final ListItem item = (ListItem) v.getTag();
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(BaseLanguageUtils.getValue("确定删除用户") + item.user.username + "?");
            dialog.setPositiveButton(BaseLanguageUtils.getValue("确定"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Order: the listener deletes the account, then the username field is cleared
                    // if it showed that account, then the list, drop button and adapter are
                    // refreshed. Clearing the field goes through the text listener, which may also
                    // clear the password. The event log and refresh run even when no listener is
                    // set.
                    if (mOnLoginViewListener != null) {
                        mOnLoginViewListener.onDeleteUser(ViewLogin.this, item.user);
                        String userName = "" + ViewLogin.this.inputBarUser.edtInput.getText().toString();
                        if (userName.equals(item.user.username)) {
                            ViewLogin.this.inputBarUser.edtInput.setText("");
                        }
                    }
                    EventLog.record(getContext(), "login_05", "login_del_user", "");
                    loadUserList();
                    checkDropButton();
                    ((BaseAdapter) lvUser.getAdapter()).notifyDataSetChanged();
                }
            });
            dialog.setNegativeButton(BaseLanguageUtils.getValue("取消"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    /**
     * Callbacks from the login view. onGetUserList is called again on every refresh, and its
     * result replaces the list the dropdown shows.
     */
    protected interface OnViewLoginListener {
        ArrayList<UserInfo> onGetUserList(ViewLogin viewLogin);

        void onClickSubmit(ViewLogin viewLogin, int type, String username, String password);

        void onClickTitleLogin();

        void onClickTitleReg();

        void onClickUser(ViewLogin viewLogin, UserInfo userInfo);

        void onClickTemp(ViewLogin viewLogin);

        void onDeleteUser(ViewLogin viewLogin, UserInfo userInfo);

        void onEnterMailBox(ViewLogin viewLogin, String mail, int type);

        void onPhoneLogin(ViewLogin viewLogin, int type);

        void onChangePwd(ViewLogin viewLogin, int type);

        void onClickForgetPwd();

        void onLongClickIconPsw();

        void onLongClickIconUser();

        void onLongClickSubmit();

        void onLongClickTemp();

        void onLongClickTitle();

        void onClickWXubmit(ViewLogin viewLogin, int type);

        void onClickReg(ViewLogin viewLogin);
    }

    protected void checkDropButton() {
        loadUserList();
        // A null or empty list hides the drop button and closes any open popup, so the popup never
        // stays up over an empty list.
        if (mUserList == null || mUserList.size() == 0) {
            inputBarUser.btnDrop.setVisibility(8);
            if (isShowingPop()) {
                hidePop();
                return;
            }
            return;
        }
        inputBarUser.btnDrop.setVisibility(0);
    }

    private void showUserList() {
        if (mUserList != null && mUserList.size() > 0) {
            String msg = "";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d H:m:s", Locale.getDefault());
            Iterator<UserInfo> it = mUserList.iterator();
            while (it.hasNext()) {
                UserInfo userInfo = it.next();
                // Every row is stamped with the current time, not a value stored per user. The
                // pattern does not zero-pad, so 9:05:03 prints as 9:5:3.
                msg = msg + "\n" + simpleDateFormat.format(new Date()) + "\t\t" + userInfo.userId + "\t\t" + userInfo.username;
            }
            MsgUtil.showDialog(getContext(), "", msg);
        }
    }

    protected int getType() {
        return this.type;
    }

    /**
     * Visibility here does not depend on the type passed in. Each call shows the WeChat, phone and
     * protocol views and hides back and QQ. The constructor's final setType therefore makes
     * visible views that it first set GONE.
     */
    protected void setType(int type) {
        this.type = type;
        btnBack.setVisibility(8);
        btnLogin.setBackgroundDrawable(Config.getDrawable("base_login_title_check.png"));
        btnWXLogin.setVisibility(View.VISIBLE);
        btnQQLogin.setVisibility(8);
        btnPhoneLogin.setVisibility(View.VISIBLE);
        btnSelectProtocol.setVisibility(View.VISIBLE);
        btnProtocol.setVisibility(View.VISIBLE);
        btnChecktv.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the first entry of the current saved list. With showInputText false, or no saved
     * users, the fields are left untouched.
     */
    protected void loadDefaultUser(boolean showInputText) {
        if (showInputText) {
            loadUserList();
            if (mUserList != null && mUserList.size() > 0) {
                setAutoUserToInputBar((UserInfo) mUserList.get(0));
            }
        }
    }

    private void showPop() {
        // The list is reloaded before the popup is shown, and the keyboard is hidden so it does
        // not cover the list.
        loadUserList();
        layoutPop.setVisibility(View.VISIBLE);
        inputBarUser.btnDrop.setImageDrawable(inputBarUser.drawableUp);
        hideImm(inputBarUser.edtInput);
    }

    protected void hidePop() {
        layoutPop.setVisibility(View.GONE);
        inputBarUser.btnDrop.setImageDrawable(inputBarUser.drawableDown);
    }

    protected boolean isShowingPop() {
        return layoutPop.getVisibility() == View.VISIBLE;
    }

    class UserAdapter extends BaseAdapter {
        UserAdapter() {
        }

        @Override
        public int getCount() {
            // With no list loaded the adapter reports 8 rows, each drawn with the placeholder text
            // and no user attached.
            return ViewLogin.this.mUserList == null ? 8 : ViewLogin.this.mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item;
            if (convertView == null) {
                item = new ListItem(ViewLogin.this.lvUser.getContext());
                convertView = item.layoutItem;
                convertView.setTag(item);
            } else {
                item = (ListItem) convertView.getTag();
            }
            // User is reset before binding so a recycled row never keeps a previous user. A row
            // past the end of the list keeps its old text but carries no user, so tapping it only
            // closes the popup.
            item.user = null;
            if (ViewLogin.this.mUserList != null && position < ViewLogin.this.mUserList.size()) {
                UserInfo user = (UserInfo) ViewLogin.this.mUserList.get(position);
                item.tvName.setText(user.username);
                item.user = user;
            }
            return convertView;
        }
    }

    class ListItem {
        final ImageButton ibDel;
        final FrameLayout layoutItem;
        final TextView tvName;
        UserInfo user = null;

        ListItem(Context context) {
            this.layoutItem = new FrameLayout(context);
            // ListView rows need AbsListView.LayoutParams. The height matches one input bar.
            this.layoutItem.setLayoutParams(new AbsListView.LayoutParams(-1, Config.dpiToPx(InputBar.BAR_HEIGHT)));
            this.layoutItem.setBackgroundDrawable(Config.getDrawable(new ColorDrawable(0), new ColorDrawable(-1118482)));
            TextView tv = new TextView(context);
            android.widget.FrameLayout.LayoutParams paramsFrame = new android.widget.FrameLayout.LayoutParams(-2, -2);
            // 19 is Gravity.LEFT | CENTER_VERTICAL, and 21 at the delete button is Gravity.RIGHT |
            // CENTER_VERTICAL.
            paramsFrame.gravity = 19;
            paramsFrame.leftMargin = Config.dpiToPx(15.0f);
            tv.setLayoutParams(paramsFrame);
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, because the size is already converted to
            // pixels.
            tv.setTextSize(0, (float) Config.dpiToPx(16.0f));
            tv.setTextColor(-14737633);
            tv.setText("UserName");
            this.tvName = tv;
            this.layoutItem.addView(this.tvName);
            this.layoutItem.setOnClickListener(ViewLogin.this.onClickUser);
            this.layoutItem.setTag(this);
            int padding = Config.dpiToPx(15.0f);
            ImageButton btn = new ImageButton(context);
            // Each side is 2 * 15dp padding + 10dp = 40dp, leaving a 10dp image in the middle. The
            // right margin of 20dp - 15dp = 5dp plus the 15dp padding puts the image's right edge
            // 20dp from the row edge.
            android.widget.FrameLayout.LayoutParams paramsFrame1 = new android.widget.FrameLayout.LayoutParams((padding * 2) +
                    Config.dpiToPx(10.0f), (padding * 2) + Config.dpiToPx(10.0f));
            paramsFrame1.rightMargin = Config.dpiToPx(20.0f) - padding;
            paramsFrame1.gravity = 21;
            btn.setLayoutParams(paramsFrame1);
            btn.setBackgroundDrawable(null);
            btn.setScaleType(ImageView.ScaleType.FIT_XY);
            btn.setImageDrawable(Config.getDrawable(ViewLogin.bgDel, ViewLogin.bgDelPressed));
            btn.setPadding(padding, padding, padding, padding);
            this.ibDel = btn;
            this.ibDel.setTag(this);
            this.layoutItem.addView(this.ibDel);
            this.ibDel.setOnClickListener(ViewLogin.this.onClickDel);
        }
    }

    protected void setOnLoginViewListener(OnViewLoginListener listener) {
        this.mOnLoginViewListener = listener;
    }

    /**
     * Without a listener, the previously loaded list is kept unchanged.
     */
    private void loadUserList() {
        if (this.mOnLoginViewListener != null) {
            this.mUserList = this.mOnLoginViewListener.onGetUserList(this);
        }
    }

    /**
     * A null user clears only the password and leaves the username as it is. The user is
     * remembered in curUserOnInputBarForAuto in every case.
     */
    private void setAutoUserToInputBar(UserInfo user) {
        this.curUserOnInputBarForAuto = user;
        if (user == null) {
            this.inputBarPwd.edtInput.setText("");
            return;
        }
        this.inputBarUser.edtInput.setText(user.username);
        // The mask goes in only when the saved user has an autoLoginStr. The flags are cleared
        // after both setText calls, so the text listener treats those two fills as ordinary edits
        // and not as the user changing a saved account. If a saved account was already showing,
        // the username setText first resets the flags and clears the password, and the mask is
        // then written over that.
        if (TextUtil.isNotEmpty(user.autoLoginStr)) {
            this.inputBarPwd.edtInput.setText(this.PSW_MASK);
            this.inputBarUser.hasChangeText = false;
            this.inputBarPwd.hasChangeText = false;
            return;
        }
        this.inputBarPwd.edtInput.setText("");
    }

    protected void updateUsers() {
        loadUserList();
        checkDropButton();
        ((BaseAdapter) this.lvUser.getAdapter()).notifyDataSetChanged();
    }

    private void doSubmit() {
        String username = this.inputBarUser.edtInput.getText().toString().trim();
        String pwd = this.inputBarPwd.edtInput.getText().toString().trim();
        // Comparison is on the trimmed text, so a password that is exactly the 16-character mask
        // takes the auto-login path by username and sends no request.
        if (pwd.equals(this.PSW_MASK)) {
            LoginManager.getInstance().doAutoLoginByUsername(username);
            return;
        }
        // A new login needs the agreement ticked, as on the login choice.
        if (!checked) {
            MsgUtil.toastClear(getContext(), BaseLanguageUtils.getValue("请先阅读会员规章和隐私协议，并将其选中"));
            return;
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("username", username);
        params.addBodyParameter("pwd", pwd);
        ApiServer.send(YwSyBase.getContext(), "/user/user/login", params, new ApiServer.CallBack() {
            public void onApiSuccess(JSONObject userInfoJsonObj) throws JSONException {
                Toast.makeText(YwSyBase.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                // Here "data" is read as a string and parsed again as JSON. The direct_login
                // response reads it as an object. The 14 passed here is the same value as
                // TYPE_LOGIN_PHONE.
                LoginManager.getInstance().doLogin(14, new JSONObject(userInfoJsonObj.getString("data")),
                        null, false);
            }
        }, "正在登录...");
    }

    private void doWxSubmit() {
        if (this.mOnLoginViewListener != null) {
            this.mOnLoginViewListener.onClickWXubmit(this, TYPE_LOGIN_G);
        }
    }

    private void doPhoneRegister() {
        LoginManager.getInstance().showPhoneRegisterView(false);
    }

    private void doChangePwd() {
        if (this.mOnLoginViewListener != null) {
            this.mOnLoginViewListener.onChangePwd(this, 15);
        }
    }

    private void doDirectLogin() {
        final String sydid = AppInfo.instance().getSydid();
        RequestParams params = new RequestParams();
        // With no stored sydid the parameter is left out entirely.
        if (sydid != null) {
            params.addQueryStringParameter("sydid", sydid);
        }
        ApiServer.send(YwSyBase.getContext(), "user/user/direct_login", params, new ApiServer.CallBack() {
            public void onApiSuccess(JSONObject userInfoJsonObj) throws JSONException {
                JSONObject data = userInfoJsonObj.getJSONObject("data");
                String newSydid = data.getString("sydid");
                // When no sydid was stored, sydid is null and equals() is false, so the server's
                // value is always saved. A missing "sydid" in the response makes getString throw
                // JSONException.
                if (!newSydid.equals(sydid)) {
                    AppInfo.instance().saveSydid(newSydid);
                }
                LoginManager.getInstance().doLogin(2, data, null, false);
            }
        }, "登陆中...");
    }

    public ViewLogin(Context context) {
        super(context);
        Config.init(context);
        this.tvTitle.setVisibility(View.GONE);
        this.btnBack.setVisibility(View.GONE);
        TextView text = new TextView(context);
        text.setText(BaseLanguageUtils.getValue("登录"));
        text.setGravity(17);
        LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(-1, Config.dpiToPx(45.0f));
        paramsLin.weight = 1.0f;
        text.setLayoutParams(paramsLin);
        text.getPaint().setFakeBoldText(true);
        text.setTextSize(0, (float) Config.dpiToPx(20.0f));
        text.setTextColor(-37888);
        text.setBackgroundDrawable(Config.getDrawable("base_login_title_check.png"));
        text.setOnClickListener(this.onClick);
        this.btnLogin = text;
        this.layoutTitle.addView(this.btnLogin);
        TextView text2 = new TextView(context);
        text2.setText(BaseLanguageUtils.getValue("注册"));
        text2.setGravity(17);
        paramsLin = new LinearLayout.LayoutParams(-1, Config.dpiToPx(45.0f));
        paramsLin.topMargin = Config.dpiToPx(30.0f);
        paramsLin.weight = 1.0f;
        text2.setLayoutParams(paramsLin);
        text2.getPaint().setFakeBoldText(true);
        text2.setTextSize(0, (float) Config.dpiToPx(20.0f));
        text2.setTextColor(-4934476);
        text2.setBackgroundDrawable(Config.getDrawable("base_login_title_uncheck.png"));
        text2.setOnClickListener(this.onClick);
        this.btnReg = text2;
        LinearLayout layoutInput = new LinearLayout(context);
        paramsLin = new LinearLayout.LayoutParams(-1, -2);
        layoutInput.setLayoutParams(paramsLin);
        layoutInput.setOrientation(1);
        layoutInput.setGravity(17);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 0});
        drawable.setCornerRadius((float) Config.dpiToPx(3.0f));
        drawable.setStroke(Config.dpiToPx(1.0f), InputBar.COLOR_LINE);
        this.layoutContent.addView(layoutInput);
        this.inputBarUser = new InputBarUser(context);
        this.inputBarUser.edtInput.setHint(BaseLanguageUtils.getValue("手机号"));
        this.inputBarUser.btnDrop.setOnClickListener(this.onClickDrop);
        this.inputBarUser.setOnTextChangeListener(this.mOnTextChangeListener);
        layoutInput.addView(this.inputBarUser.layoutTop);
        addBottomLine(context, layoutInput, 6.0f);
        this.inputBarPwd = new InputBarPwd(context);
        this.inputBarPwd.edtInput.setHint(BaseLanguageUtils.getValue("密码"));
        this.inputBarPwd.edtInput.setOnEditorActionListener(this.onEditorActionListener);
        this.inputBarPwd.setOnTextChangeListener(this.mOnTextChangeListener);
        layoutInput.addView(this.inputBarPwd.layoutTop);
        addBottomLine(context, layoutInput, 6.0f);
        LinearLayout layoutSubmit = new LinearLayout(context);
        paramsLin = new LinearLayout.LayoutParams(-1, -2);
        paramsLin.topMargin = 0;
        layoutSubmit.setLayoutParams(paramsLin);
        layoutSubmit.setOrientation(0);
        Button btn = new Button(context);
        paramsLin = new LinearLayout.LayoutParams(-1, Config.dpiToPx(40.0f));
        paramsLin.topMargin = Config.dpiToPx(10.0f);
        btn.setLayoutParams(paramsLin);
        btn.setTextSize(0, (float) Config.dpiToPx(20.0f));
        btn.setTextColor(-1);
        btn.setText(BaseLanguageUtils.getValue("登录"));
        btn.setPadding(0, 0, 0, 0);
        GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-34816, -34816});
        GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1413632, -1413632});
        gd1.setCornerRadius((float) Config.dpiToPx(3.0f));
        gd2.setCornerRadius((float) Config.dpiToPx(3.0f));
        btn.setBackgroundDrawable(Config.getDrawable(gd1, gd2));
        this.btnSubmit = btn;
        this.btnSubmit.setOnClickListener(this.onClick);
        layoutSubmit.addView(this.btnSubmit);
        this.layoutContent.addView(layoutSubmit);
        LinearLayout layoutProtocol = new LinearLayout(context);
        paramsLin = new LinearLayout.LayoutParams(-2, Config.dpiToPx(14.0f));
        paramsLin.topMargin = Config.dpiToPx(-2.0f);
        paramsLin.gravity = 1;
        layoutProtocol.setLayoutParams(paramsLin);
        layoutProtocol.setOrientation(0);
        ImageView imgProtocol = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(25.0f), Config.dpiToPx(25.0f));
        paramsLin.topMargin = Config.dpiToPx(1.0f);
        paramsLin.leftMargin = 0;
        imgProtocol.setLayoutParams(paramsLin);
        imgProtocol.setBackgroundDrawable(Config.getDrawable("point.png"));
        imgProtocol.setOnClickListener(this.onClick);
        this.btnSelectProtocol = imgProtocol;
        layoutProtocol.addView(this.btnSelectProtocol);
        TextView checktv = new TextView(context);
        paramsLin = new LinearLayout.LayoutParams(-2, Config.dpiToPx(25.0f));
        paramsLin.topMargin = Config.dpiToPx(7.0f);
        paramsLin.leftMargin = Config.dpiToPx(5.0f);
        checktv.setLayoutParams(paramsLin);
        checktv.setPadding(0, 0, 0, 0);
        checktv.setTextSize(0, (float) Config.dpiToPx(14.0f));
        checktv.setTextColor(-5921371);
        checktv.setText(BaseLanguageUtils.getValue("我已阅读并接受"));
        checktv.setVisibility(View.GONE);
        this.btnChecktv = checktv;
        layoutProtocol.addView(this.btnChecktv);
        paramsLin.leftMargin = Config.dpiToPx(4.0f);
        layoutProtocol.setLayoutParams(paramsLin);
        TextView tvProto = new TextView(context);
        paramsLin = new LinearLayout.LayoutParams(-2, Config.dpiToPx(25.0f));
        paramsLin.topMargin = Config.dpiToPx(7.0f);
        tvProto.setLayoutParams(paramsLin);
        tvProto.setPadding(0, 0, 0, 0);
        tvProto.setTextSize(0, (float) Config.dpiToPx(14.0f));
        tvProto.setTextColor(-13330444);
        tvProto.setText(BaseLanguageUtils.getValue("有玩科技服务规章"));
        tvProto.setVisibility(View.GONE);
        tvProto.setOnClickListener(this.onClick);
        this.btnProtocol = tvProto;
        layoutProtocol.addView(tvProto);
        this.layoutContent.addView(layoutProtocol);
        LinearLayout layoutOtherSubmit = new LinearLayout(context);
        paramsLin = new LinearLayout.LayoutParams(-2, -2);
        paramsLin.topMargin = Config.dpiToPx(-2.0f);
        paramsLin.gravity = 17;
        layoutOtherSubmit.setLayoutParams(paramsLin);

        RelativeLayout layoutchangepw = new RelativeLayout(context);

        RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams paramsL1 = new RelativeLayout.LayoutParams(-2, -2);
        paramsL.topMargin = Config.dpiToPx(10.0f);

        TextView changePwd = new TextView(context);
        changePwd.setLayoutParams(paramsL);
        changePwd.setTextSize(0, (float) Config.dpiToPx(20.0f));
        changePwd.setTextColor(-13330444);
        changePwd.setText(BaseLanguageUtils.getValue("忘记密码"));
        changePwd.setVisibility(View.VISIBLE);
        changePwd.setOnClickListener(this.onClick);
        this.btnChangePwd = changePwd;


        paramsL1.topMargin = Config.dpiToPx(10.0f);
        paramsL1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsL1.rightMargin = Config.dpiToPx(0.0f);


        TextView tryPlay = new TextView(context);
        tryPlay.setLayoutParams(paramsL1);
        tryPlay.setTextSize(0, (float) Config.dpiToPx(20.0f));
        tryPlay.setTextColor(-13330444);
        tryPlay.setText(BaseLanguageUtils.getValue("一键试玩"));
        tryPlay.setVisibility(View.VISIBLE);
        tryPlay.setOnClickListener(this.onClick);
        this.btnTryPlay = tryPlay;

        layoutchangepw.setLayoutParams(paramsL);
        layoutchangepw.addView(btnChangePwd);
        layoutchangepw.addView(btnTryPlay);
        this.layoutContent.addView(layoutchangepw);
        layoutOtherSubmit.setLayoutParams(paramsLin);


        ImageView _btnQQLogin = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(40.0f), Config.dpiToPx(40.0f));
        paramsLin.topMargin = Config.dpiToPx(0.0f);
        paramsLin.rightMargin = Config.dpiToPx(20.0f);
        _btnQQLogin.setLayoutParams(paramsLin);
        GradientDrawable gd3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-12888163, -12888163});
        GradientDrawable gd21 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-13807967, -13807967});
        gd3.setCornerRadius((float) Config.dpiToPx(3.0f));
        gd21.setCornerRadius((float) Config.dpiToPx(3.0f));
        _btnQQLogin.setBackgroundDrawable(Config.getDrawable("qq_icon.png"));
        this.btnQQLogin = _btnQQLogin;
        this.btnQQLogin.setVisibility(View.GONE);
        this.btnQQLogin.setOnClickListener(this.onClick);

        ImageView _btnWXLogin = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(40.0f), Config.dpiToPx(40.0f));
        paramsLin.leftMargin = Config.dpiToPx(20.0f);
        paramsLin.topMargin = Config.dpiToPx(0.0f);
        _btnWXLogin.setLayoutParams(paramsLin);
        GradientDrawable gd4 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-2735818, -2735818});
        GradientDrawable gd22 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-2735818, -2735818});
        gd4.setCornerRadius((float) Config.dpiToPx(3.0f));
        gd22.setCornerRadius((float) Config.dpiToPx(3.0f));
        _btnWXLogin.setBackgroundDrawable(Config.getDrawable("weixin_icon.png"));
        this.btnWXLogin = _btnWXLogin;
        this.btnWXLogin.setVisibility(View.GONE);
        this.btnWXLogin.setOnClickListener(this.onClick);

        ImageView _btnPhoneLogin = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(40.0f), Config.dpiToPx(40.0f));
        paramsLin.topMargin = Config.dpiToPx(0.0f);
        _btnPhoneLogin.setLayoutParams(paramsLin);
        GradientDrawable gd5 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-2735818, -2735818});
        GradientDrawable gd23 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-2735818, -2735818});
        gd5.setCornerRadius((float) Config.dpiToPx(3.0f));
        gd23.setCornerRadius((float) Config.dpiToPx(3.0f));
        _btnPhoneLogin.setBackgroundDrawable(Config.getDrawable("phone_icon.png"));
        this.btnPhoneLogin = _btnPhoneLogin;
        this.btnPhoneLogin.setOnClickListener(this.onClick);
        this.layoutContent.addView(layoutOtherSubmit);

        ImageView _btnGuest = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(40.0f), Config.dpiToPx(40.0f));
        paramsLin.topMargin = Config.dpiToPx(10.0f);
        _btnGuest.setLayoutParams(paramsLin);
        GradientDrawable gd6 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-2735818, -2735818});
        GradientDrawable gd24 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-2735818, -2735818});
        gd6.setCornerRadius((float) Config.dpiToPx(3.0f));
        gd24.setCornerRadius((float) Config.dpiToPx(3.0f));
        _btnGuest.setBackgroundDrawable(Config.getDrawable("try_btn.png"));
        this.btnGuest = _btnGuest;
        this.btnGuest.setOnClickListener(this.onClick);


        layoutOtherSubmit.addView(this.btnQQLogin);
        layoutOtherSubmit.addView(this.btnPhoneLogin);
        layoutOtherSubmit.addView(this.btnWXLogin);

        // Covers the whole frame, so a tap anywhere outside the list closes the popup. It is added
        // to layoutFrame after the content, so it draws above it.
        RelativeLayout layoutPop = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsRel = new RelativeLayout.LayoutParams(-1, -1);
        layoutPop.setLayoutParams(paramsRel);
        layoutPop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hidePop();
            }
        });
        RelativeLayout layoutList = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsRel1 = new RelativeLayout.LayoutParams(-1, -2);
        // Places the list 5dp up into the username bar, below the title row and the content's own
        // top offset. This requires layoutContent's params to be RelativeLayout.LayoutParams, or the
        // cast throws ClassCastException.
        paramsRel1.topMargin = Config.dpiToPx(TITLE_TOP + TITLE_HEIGTH + InputBar.BAR_HEIGHT - 5) + ((RelativeLayout.LayoutParams) this.layoutContent
                .getLayoutParams()).topMargin;
        paramsRel1.height = dpToPx(138.0f);
        paramsRel1.leftMargin = Config.dpiToPx(FRAME_PADDING_LEFT);
        paramsRel1.rightMargin = Config.dpiToPx(FRAME_PADDING_RIGHT);
        layoutList.setLayoutParams(paramsRel1);
        GradientDrawable gd7 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1, -1});
        gd7.setStroke(Config.dpiToPx(1.0f), InputBar.COLOR_LINE);
        layoutList.setBackgroundDrawable(gd7);
        int padding = dpToPx(1.0f);
        layoutList.setPadding(padding, padding, padding, padding);
        layoutPop.addView(layoutList);
        this.layoutPop = layoutPop;
        this.layoutFrame.addView(this.layoutPop);
        this.layoutPop.setVisibility(View.GONE);
        // The delete drawables are static, loaded once and shared by every ViewLogin. They are set
        // before the adapter is attached, so the first ListItem already finds them.
        if (bgDel == null) {
            bgDel = Config.getDrawable("base_login_btn_del.png");
            bgDelPressed = Config.getDrawable("base_login_btn_del_pressed.png");
        }
        ListView lv = new ListView(context);
        paramsRel = new RelativeLayout.LayoutParams(-1, -1);
        lv.setLayoutParams(paramsRel);
        this.adapter = new UserAdapter();
        lv.setAdapter(this.adapter);
        lv.setDivider(new ColorDrawable(-2434342));
        lv.setDividerHeight(Config.dpiToPx(1.0f));
        lv.setCacheColorHint(0);
        lv.setFadingEdgeLength(0);
        lv.setScrollingCacheEnabled(false);
        lv.setFooterDividersEnabled(false);
        layoutList.addView(lv);
        this.lvUser = lv;
        this.tvTitle.setOnClickListener(this.mOnClickListener);
        this.tvTitle.setOnLongClickListener(this.mOnLongClickListener);
        this.btnSubmit.setOnLongClickListener(this.mOnLongClickListener);
        this.inputBarUser.ivIcon.setOnLongClickListener(this.mOnLongClickListener);
        this.inputBarUser.btnDrop.setOnLongClickListener(this.mOnLongClickListener);
        this.inputBarPwd.ivIcon.setOnLongClickListener(this.mOnLongClickListener);
        // Runs last, so the visibility it sets overrides what the steps above chose.
        setType(TYPE_LOGIN);
    }

    protected boolean isCheck() {
        return this.checked;
    }

}
