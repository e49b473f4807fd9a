/*
 * Builds a login screen entirely in code and routes its taps to a host callback, to LoginManager
 * or to ApiServer requests. The constructor lays out the title tab, username and password bars,
 * the submit button, the agreement toggle, the forgot-password and try-play links, the icon row
 * and a hidden popup list of saved accounts, and ends with setType(TYPE_LOGIN). Saved accounts
 * come from OnViewLoginListener.onGetUserList through loadUserList into mUserList, which the drop
 * button, the popup adapter and the default fill all read, so setOnLoginViewListener must be
 * called before any of them can show accounts. A successful network login hands the response's
 * data object to LoginManager.doLogin with a type code. The checked flag is shared between the
 * agreement toggle and doSubmit.
 */
package com.eltabex.sdk.base.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener fields below are assigned by field initialisers, which Java runs after
 * super(context) returns and before the rest of the constructor body, so they are already non-null
 * when the constructor attaches them to views.
 */
public final class ViewLogin extends ViewFrame {
    /**
     * Agreement tick state. It starts true to match the point.png image the constructor gives
     * btnSelectProtocol, is flipped by taps on that image, and is read by doSubmit and isCheck.
     */
    private boolean checked = true;
    /**
     * Handles plain taps on the inherited tvTitle only. The constructor hides tvTitle, so this
     * fires only if the title is shown again, and it does nothing while no host listener is set.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mOnLoginViewListener != null) {
                if (v == tvTitle) {
                    mOnLoginViewListener.onClickTitleLogin();
                }
            }
        }
    };
    /**
     * Returns true in every case, so a long press is always consumed and does not also trigger the
     * view's click handler. The host callbacks run only when a listener is set.
     */
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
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
            // This check sits outside the listener test, but showUserList shows something only
            // when mUserList already holds accounts, which in turn needs a listener to have
            // supplied them.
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
    /**
     * Current screen mode. It is stored by setType and read by getType, and it starts as
     * TYPE_LOGIN.
     */
    private int type = TYPE_LOGIN;
    /**
     * Full-size overlay that holds the saved-account list. Its visibility is the popup's open
     * state, which isShowingPop reads.
     */
    final RelativeLayout layoutPop;
    final UserAdapter adapter;
    final ListView lvUser;
    /**
     * Drop-button tap: opens the account popup if it is closed and closes it if it is open.
     */
    private View.OnClickListener onClickDrop = new View.OnClickListener() {
        public void onClick(View v) {
            if (isShowingPop()) {
                hidePop();
            } else {
                showPop();
            }
        }
    };
    /**
     * Single tap dispatcher for the screen, which finds the source by comparing view identity.
     * Everything inside is skipped while no host listener is set, including the local actions such
     * as doSubmit and the agreement toggle.
     */
    private View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (mOnLoginViewListener != null) {
                if (v == ViewLogin.this.btnLogin) {
                    // Returning to the login tab resets the mode first, then refreshes the drop
                    // button against a freshly loaded account list, and only then tells the host.
                    ViewLogin.this.setType(TYPE_LOGIN);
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
                    // Each tap flips the flag and swaps the image to match: off.png when unticked
                    // and point.png when ticked. doSubmit refuses a typed login while the flag is
                    // false.
                    if (checked) {
                        checked = false;
                        ViewLogin.this.btnSelectProtocol.setBackgroundDrawable(Config.getDrawable("off.png"));
                    } else {
                        checked = true;
                        ViewLogin.this.btnSelectProtocol.setBackgroundDrawable(Config.getDrawable("point.png"));
                    }
                } else if (v == ViewLogin.this.btnProtocol) {
                    // The agreement link reuses the submit callback, passing
                    // TYPE_REGISTER_PROTOCAL with empty username and password, so the host must
                    // branch on the type.
                    mOnLoginViewListener.onClickSubmit(ViewLogin.this, ViewLogin.TYPE_REGISTER_PROTOCAL, "", "");
                }
            }
        }
    };
    // Editing a field after a saved account was filled in drops the masked password.
    private InputBar.OnTextChangeListener mOnTextChangeListener = new InputBar.OnTextChangeListener() {
        // The gate is open only while at least one bar's hasChangeText is false, which
        // setAutoUserToInputBar sets up after filling a masked password. Once both flags are true,
        // every edit falls through and returns false.
        public boolean onTextChange(InputBar bar, CharSequence s) {
            if (!ViewLogin.this.inputBarUser.hasChangeText || !ViewLogin.this.inputBarPwd.hasChangeText) {
                // Writing the mask itself arrives here as a password change; matching it exactly
                // keeps the fill from clearing its own mask.
                if (bar == ViewLogin.this.inputBarPwd && ViewLogin.this.PSW_MASK.equals(s.toString())) {
                    return true;
                }
                // Both flags are set before the password is cleared, so any change event that
                // setText("") raises finds the gate closed instead of re-entering this reset.
                ViewLogin.this.inputBarUser.hasChangeText = true;
                ViewLogin.this.inputBarPwd.hasChangeText = true;
                ViewLogin.this.inputBarPwd.edtInput.setText("");
                ViewLogin.this.inputBarPwd.btnClear.setVisibility(View.GONE);
                if (bar == ViewLogin.this.inputBarPwd) {
                    return true;
                }
            }
            return false;
        }

    };
    /**
     * Attached only to the password field, so the keyboard's Done action there submits the same
     * way as the login button.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            // Done submits the form and consumes the action, and other actions are left to the
            // default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                result = true;
                doSubmit();
            }
            return result;
        }
    };
    /**
     * Host callback that supplies saved accounts and receives most actions. It stays null until
     * setOnLoginViewListener is called, and every use checks for null first.
     */
    private OnViewLoginListener mOnLoginViewListener = null;
    /**
     * Cached account list, replaced on each loadUserList call. It may be null if the host returns
     * null, and every reader treats null like an empty list.
     */
    private ArrayList<UserInfo> mUserList = null;
    /**
     * Sixteen asterisks put in the password field to stand for a saved auto-login string. doSubmit
     * compares the trimmed password to it exactly, so a typed password equal to this text takes
     * the auto-login path as well.
     */
    protected String PSW_MASK = "****************";
    /**
     * Row tap. The row's tag is its ListItem, set in the ListItem constructor. The popup closes
     * first, and a row whose user is null only closes it.
     */
    private View.OnClickListener onClickUser = new View.OnClickListener() {
        public void onClick(View v) {
            ListItem item = (ListItem) v.getTag();
            hidePop();
            if (item != null) {
                setAutoUserToInputBar(item.user);
            }
        }
    };
    /**
     * The account most recently passed to setAutoUserToInputBar, or null after a null fill.
     */
    private UserInfo curUserOnInputBarForAuto = null;
    /**
     * Mode codes passed as the type argument to setType, the host callbacks and
     * LoginManager.doLogin. They are mutable statics, so any assignment changes them for every
     * instance.
     */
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
    /**
     * Delete-button images shared by all instances. The constructor loads them the first time they
     * are null, and each ListItem's delete button uses them.
     */
    private static Drawable bgDel = null;
    private static Drawable bgDelPressed = null;
    InputBarUser inputBarcode;
    InputBarUser inputBarid;
    InputBarUser inputBarname;
    InputBarUser inputBarphonenumber;
    /**
     * Delete tap: asks for confirmation, then has the host delete the account, clears the username
     * field if it shows that account, logs an event, reloads the list, refreshes the drop button
     * and redraws the rows.
     */
    private View.OnClickListener onClickDel = new View.OnClickListener() {
        public void onClick(View v) {
            final ListItem item = (ListItem) v.getTag();
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setMessage(BaseLanguageUtils.getValue("确定删除用户") + item.user.username + "?");
            dialog.setPositiveButton(BaseLanguageUtils.getValue("确定"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Deletion and clearing the field need the host. The event log and the list
                    // refresh below run either way.
                    if (mOnLoginViewListener != null) {
                        mOnLoginViewListener.onDeleteUser(ViewLogin.this, item.user);
                        String userName = ViewLogin.this.inputBarUser.edtInput.getText().toString();
                        // This compares the untrimmed field text with the saved username exactly,
                        // so a field with extra spaces is left as it is.
                        if (userName.equals(item.user.username)) {
                            ViewLogin.this.inputBarUser.edtInput.setText("");
                        }
                    }
                    EventLog.record(getContext(), "login_05", "login_del_user", "");
                    // The reload comes before notifyDataSetChanged so that the adapter, which
                    // reads mUserList directly, counts and binds the new list.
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
     * Contract the hosting code implements. This view calls back into it for account data and for
     * every action it does not handle itself.
     */
    protected interface OnViewLoginListener {
        /**
         * Source of saved accounts. The result may be null, which this view treats as having no
         * accounts.
         */
        ArrayList<UserInfo> onGetUserList(ViewLogin viewLogin);

        /**
         * The type argument tells the host which action is meant. Here it is called only for the
         * agreement link, with TYPE_REGISTER_PROTOCAL and empty strings.
         */
        void onClickSubmit(ViewLogin viewLogin, int type, String username, String password);

        void onClickTitleLogin();

        void onClickTitleReg();

        void onClickUser(ViewLogin viewLogin, UserInfo userInfo);

        void onClickTemp(ViewLogin viewLogin);

        void onDeleteUser(ViewLogin viewLogin, UserInfo userInfo);

        void onEnterMailBox(ViewLogin viewLogin, String mail, int type);

        void onPhoneLogin(ViewLogin viewLogin, int type);

        /**
         * doChangePwd passes the literal 15 as type.
         */
        void onChangePwd(ViewLogin viewLogin, int type);

        void onClickForgetPwd();

        void onLongClickIconPsw();

        void onLongClickIconUser();

        void onLongClickSubmit();

        void onLongClickTemp();

        void onLongClickTitle();

        /**
         * doWxSubmit passes TYPE_LOGIN_G as type.
         */
        void onClickWXubmit(ViewLogin viewLogin, int type);

        void onClickReg(ViewLogin viewLogin);
    }

    /**
     * Reloads the accounts and shows the drop button only when there is at least one. With none it
     * hides the button and also closes the popup if it is open, so no empty list stays on screen.
     */
    protected void checkDropButton() {
        loadUserList();
        if (mUserList == null || mUserList.size() == 0) {
            inputBarUser.btnDrop.setVisibility(View.GONE);
            if (isShowingPop()) {
                hidePop();
                return;
            }
            return;
        }
        inputBarUser.btnDrop.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a text dialog with one line per account: the current time, the user id and the
     * username, separated by tabs. The pattern has no zero padding, so a time of 9:05:03 prints as
     * 9:5:3, and every line shows when the dialog was built rather than anything stored with the
     * account.
     */
    private void showUserList() {
        if (mUserList != null && mUserList.size() > 0) {
            String msg = "";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("y-M-d H:m:s", Locale.getDefault());
            for (UserInfo userInfo : mUserList) {
                msg = msg + "\n" + simpleDateFormat.format(new Date()) + "\t\t" + userInfo.userId + "\t\t" + userInfo.username;
            }
            MsgUtil.showDialog(getContext(), "", msg);
        }
    }

    protected int getType() {
        return this.type;
    }

    /**
     * Stores the mode, but the visibility changes below do not depend on it: every call hides the
     * back button and the QQ icon, marks the login tab, and shows the WX and phone icons and the
     * agreement views.
     */
    protected void setType(int type) {
        this.type = type;
        btnBack.setVisibility(View.GONE);
        btnLogin.setBackgroundDrawable(Config.getDrawable("base_login_title_check.png"));
        btnWXLogin.setVisibility(View.VISIBLE);
        btnQQLogin.setVisibility(View.GONE);
        btnPhoneLogin.setVisibility(View.VISIBLE);
        btnSelectProtocol.setVisibility(View.VISIBLE);
        btnProtocol.setVisibility(View.VISIBLE);
        btnChecktv.setVisibility(View.VISIBLE);
    }

    /**
     * When the flag is true, fetches the accounts and fills in the first one, so the host's list
     * order decides the default. When it is false, nothing changes.
     */
    protected void loadDefaultUser(boolean showInputText) {
        if (showInputText) {
            loadUserList();
            if (mUserList != null && mUserList.size() > 0) {
                setAutoUserToInputBar(mUserList.get(0));
            }
        }
    }

    /**
     * Reloads the accounts before the overlay appears, swaps the drop arrow to its up image and
     * calls hideImm on the username field.
     */
    private void showPop() {
        loadUserList();
        layoutPop.setVisibility(View.VISIBLE);
        inputBarUser.btnDrop.setImageDrawable(inputBarUser.drawableUp);
        hideImm(inputBarUser.edtInput);
    }

    /**
     * Closes the overlay and restores the down arrow. Both showPop and hidePop change the same two
     * views, so the arrow always matches isShowingPop.
     */
    protected void hidePop() {
        layoutPop.setVisibility(View.GONE);
        inputBarUser.btnDrop.setImageDrawable(inputBarUser.drawableDown);
    }

    protected boolean isShowingPop() {
        return layoutPop.getVisibility() == View.VISIBLE;
    }

    /**
     * Reads mUserList live on each call, so callers must reload the list and then call
     * notifyDataSetChanged to bring the rows up to date.
     */
    class UserAdapter extends BaseAdapter {
        UserAdapter() {
        }

        @Override
        public int getCount() {
            return ViewLogin.this.mUserList == null ? 8 : ViewLogin.this.mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the account. Rows carry their UserInfo through the
            // ListItem tag instead, and the click handlers read it from there.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item;
            // A new row builds its ListItem and stores it as the tag. A recycled row gets its
            // holder back from that tag.
            if (convertView == null) {
                item = new ListItem(ViewLogin.this.lvUser.getContext());
                convertView = item.layoutItem;
                convertView.setTag(item);
            } else {
                item = (ListItem) convertView.getTag();
            }
            // Clearing the user before binding means a recycled row at a position with no matching
            // account carries no account, so tapping it only closes the popup and deleting from it
            // has no account to pass on.
            item.user = null;
            if (ViewLogin.this.mUserList != null && position < ViewLogin.this.mUserList.size()) {
                UserInfo user = ViewLogin.this.mUserList.get(position);
                item.tvName.setText(user.username);
                item.user = user;
            }
            return convertView;
        }
    }

    /**
     * View holder for one popup row: a FrameLayout with the name on the left and a delete button
     * on the right. Both the row and the button carry this holder as their tag, so onClickUser and
     * onClickDel can reach its user.
     */
    class ListItem {
        final ImageButton ibDel;
        final FrameLayout layoutItem;
        final TextView tvName;
        UserInfo user = null;

        ListItem(Context context) {
            this.layoutItem = new FrameLayout(context);
            this.layoutItem.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(InputBar.BAR_HEIGHT)));
            this.layoutItem.setBackgroundDrawable(Config.getDrawable(new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(0xffeeeeee)));
            TextView tv = new TextView(context);
            FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramsFrame.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            paramsFrame.leftMargin = Config.dpiToPx(15);
            tv.setLayoutParams(paramsFrame);
            // The size is already converted to pixels.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
            tv.setTextColor(0xff1f1f1f);
            tv.setText("UserName");
            this.tvName = tv;
            this.layoutItem.addView(this.tvName);
            this.layoutItem.setOnClickListener(ViewLogin.this.onClickUser);
            this.layoutItem.setTag(this);
            // The button is 15 + 10 + 15 = 40dp square, and the 15dp padding around a 10dp icon
            // enlarges the touch area. The right margin of 20 - 15 = 5dp keeps the visible icon
            // 20dp from the row's right edge.
            int padding = Config.dpiToPx(15);
            ImageButton btn = new ImageButton(context);
            FrameLayout.LayoutParams paramsFrame1 = new FrameLayout.LayoutParams((padding * 2) +
                    Config.dpiToPx(10), (padding * 2) + Config.dpiToPx(10));
            paramsFrame1.rightMargin = Config.dpiToPx(20) - padding;
            paramsFrame1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            btn.setLayoutParams(paramsFrame1);
            // The background is removed so that only the two-state image set next draws.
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

    /**
     * Must be called before loadDefaultUser, checkDropButton or showPop can find any accounts, and
     * before taps have any effect.
     */
    protected void setOnLoginViewListener(OnViewLoginListener listener) {
        this.mOnLoginViewListener = listener;
    }

    /**
     * Without a listener the previous mUserList is kept unchanged, which may still be null.
     */
    private void loadUserList() {
        if (this.mOnLoginViewListener != null) {
            this.mUserList = this.mOnLoginViewListener.onGetUserList(this);
        }
    }

    /**
     * A null account clears only the password and leaves the username as it is. An account with a
     * non-empty autoLoginStr gets the mask and both change flags cleared; one without it gets an
     * empty password to type into.
     */
    private void setAutoUserToInputBar(UserInfo user) {
        this.curUserOnInputBarForAuto = user;
        if (user == null) {
            this.inputBarPwd.edtInput.setText("");
            return;
        }
        this.inputBarUser.edtInput.setText(user.username);
        if (TextUtil.isNotEmpty(user.autoLoginStr)) {
            this.inputBarPwd.edtInput.setText(this.PSW_MASK);
            // The flags are cleared only after both setText calls. A reset the username fill may
            // trigger therefore happens before the mask is written, and the mask and the cleared
            // flags are what remain.
            this.inputBarUser.hasChangeText = false;
            this.inputBarPwd.hasChangeText = false;
            return;
        }
        this.inputBarPwd.edtInput.setText("");
    }

    /**
     * Refresh entry for the host after it changes the saved accounts; it reloads the list, updates
     * the drop button and redraws the rows.
     */
    protected void updateUsers() {
        loadUserList();
        checkDropButton();
        ((BaseAdapter) this.lvUser.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Both fields are trimmed before use, so leading or trailing spaces never reach the server or
     * the mask comparison.
     */
    private void doSubmit() {
        String username = this.inputBarUser.edtInput.getText().toString().trim();
        String pwd = this.inputBarPwd.edtInput.getText().toString().trim();
        // A masked password hands off to LoginManager by username alone. This path skips the
        // agreement check and the request below.
        if (pwd.equals(this.PSW_MASK)) {
            LoginManager.getInstance().doAutoLoginByUsername(username);
            return;
        }
        // A new login needs the agreement ticked, as on the login choice.
        if (!checked) {
            MsgUtil.toastClear(getContext(), BaseLanguageUtils.getValue("请先阅读会员规章和隐私协议，并将其选中"));
            return;
        }
        // The username goes in the query string and the password in the request body. Only the
        // success callback is handled here, and the last argument of send is the text shown while
        // the request runs.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("username", username);
        params.addBodyParameter("pwd", pwd);
        ApiServer.send(YwSyBase.getContext(), "/user/user/login", params, new ApiServer.CallBack() {
            public void onApiSuccess(JSONObject userInfoJsonObj) throws JSONException {
                // Shows a short toast and then passes the parsed data to doLogin with
                // TYPE_LOGIN_PHONE.
                Toast.makeText(YwSyBase.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                // Here "data" is read as a string and parsed again as JSON. The direct_login
                // response reads it as an object.
                LoginManager.getInstance().doLogin(TYPE_LOGIN_PHONE, new JSONObject(userInfoJsonObj.getString("data")),
                        null, false);
            }
        }, "正在登录...");
    }

    /**
     * Hands the WX login to the host with TYPE_LOGIN_G; nothing happens without a listener.
     */
    private void doWxSubmit() {
        if (this.mOnLoginViewListener != null) {
            this.mOnLoginViewListener.onClickWXubmit(this, TYPE_LOGIN_G);
        }
    }

    /**
     * Opens the phone registration view through LoginManager, passing false, and does not need the
     * host listener.
     */
    private void doPhoneRegister() {
        LoginManager.getInstance().showPhoneRegisterView(false);
    }

    private void doChangePwd() {
        if (this.mOnLoginViewListener != null) {
            this.mOnLoginViewListener.onChangePwd(this, 15);
        }
    }

    /**
     * One-tap play login. It sends the stored sydid when there is one and expects data.sydid in
     * the reply. When nothing was stored, newSydid.equals(null) is false, so the new id is saved;
     * an unchanged id is not saved again.
     */
    private void doDirectLogin() {
        final String sydid = AppInfo.instance().getSydid();
        RequestParams params = new RequestParams();
        if (sydid != null) {
            params.addQueryStringParameter("sydid", sydid);
        }
        ApiServer.send(YwSyBase.getContext(), "user/user/direct_login", params, new ApiServer.CallBack() {
            public void onApiSuccess(JSONObject userInfoJsonObj) throws JSONException {
                JSONObject data = userInfoJsonObj.getJSONObject("data");
                String newSydid = data.getString("sydid");
                if (!newSydid.equals(sydid)) {
                    AppInfo.instance().saveSydid(newSydid);
                }
                // Passes the data object to doLogin with the literal type 2.
                LoginManager.getInstance().doLogin(2, data, null, false);
            }
        }, "登陆中...");
    }

    /**
     * Builds the view tree in the order the fields require: title, inputs, submit, agreement row,
     * links, icons and then the popup. The listeners attached here come from the field
     * initialisers.
     */
    public ViewLogin(Context context) {
        super(context);
        // Runs before any Config.dpiToPx or Config.getDrawable call below.
        Config.init(context);
        // The inherited title and back button are hidden; btnLogin below takes the title row's
        // place.
        this.tvTitle.setVisibility(View.GONE);
        this.btnBack.setVisibility(View.GONE);
        TextView text = new TextView(context);
        text.setText(BaseLanguageUtils.getValue("登录"));
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(45));
        paramsLin.weight = 1.0f;
        text.setLayoutParams(paramsLin);
        text.getPaint().setFakeBoldText(true);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
        text.setTextColor(0xffff6c00);
        text.setBackgroundDrawable(Config.getDrawable("base_login_title_check.png"));
        text.setOnClickListener(this.onClick);
        this.btnLogin = text;
        this.layoutTitle.addView(this.btnLogin);
        TextView text2 = new TextView(context);
        text2.setText(BaseLanguageUtils.getValue("注册"));
        text2.setGravity(Gravity.CENTER);
        paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(45));
        paramsLin.topMargin = Config.dpiToPx(30);
        paramsLin.weight = 1.0f;
        text2.setLayoutParams(paramsLin);
        text2.getPaint().setFakeBoldText(true);
        text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
        text2.setTextColor(0xffb4b4b4);
        text2.setBackgroundDrawable(Config.getDrawable("base_login_title_uncheck.png"));
        text2.setOnClickListener(this.onClick);
        this.btnReg = text2;
        LinearLayout layoutInput = new LinearLayout(context);
        paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutInput.setLayoutParams(paramsLin);
        layoutInput.setOrientation(LinearLayout.VERTICAL);
        layoutInput.setGravity(Gravity.CENTER);
        this.layoutContent.addView(layoutInput);
        this.inputBarUser = new InputBarUser(context);
        this.inputBarUser.edtInput.setHint(BaseLanguageUtils.getValue("手机号"));
        this.inputBarUser.btnDrop.setOnClickListener(this.onClickDrop);
        this.inputBarUser.setOnTextChangeListener(this.mOnTextChangeListener);
        layoutInput.addView(this.inputBarUser.layoutTop);
        // Each input bar is followed by a divider line added through addBottomLine.
        addBottomLine(context, layoutInput, 6.0f);
        this.inputBarPwd = new InputBarPwd(context);
        this.inputBarPwd.edtInput.setHint(BaseLanguageUtils.getValue("密码"));
        this.inputBarPwd.edtInput.setOnEditorActionListener(this.onEditorActionListener);
        this.inputBarPwd.setOnTextChangeListener(this.mOnTextChangeListener);
        layoutInput.addView(this.inputBarPwd.layoutTop);
        addBottomLine(context, layoutInput, 6.0f);
        LinearLayout layoutSubmit = new LinearLayout(context);
        paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsLin.topMargin = 0;
        layoutSubmit.setLayoutParams(paramsLin);
        layoutSubmit.setOrientation(LinearLayout.HORIZONTAL);
        Button btn = new Button(context);
        paramsLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(40));
        paramsLin.topMargin = Config.dpiToPx(10);
        btn.setLayoutParams(paramsLin);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
        btn.setTextColor(Color.WHITE);
        btn.setText(BaseLanguageUtils.getValue("登录"));
        btn.setPadding(0, 0, 0, 0);
        // Both gradients use a single repeated colour, so each acts as a flat fill with 3dp
        // rounded corners. gd1 is the lighter orange and gd2 the darker one.
        GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffff7800, 0xffff7800});
        GradientDrawable gd2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xffea6e00, 0xffea6e00});
        gd1.setCornerRadius(Config.dpiToPx(3));
        gd2.setCornerRadius(Config.dpiToPx(3));
        btn.setBackgroundDrawable(Config.getDrawable(gd1, gd2));
        this.btnSubmit = btn;
        this.btnSubmit.setOnClickListener(this.onClick);
        layoutSubmit.addView(this.btnSubmit);
        this.layoutContent.addView(layoutSubmit);
        LinearLayout layoutProtocol = new LinearLayout(context);
        paramsLin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Config.dpiToPx(14));
        paramsLin.topMargin = Config.dpiToPx(-2);
        paramsLin.gravity = Gravity.CENTER_HORIZONTAL;
        layoutProtocol.setLayoutParams(paramsLin);
        layoutProtocol.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imgProtocol = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(25), Config.dpiToPx(25));
        paramsLin.topMargin = Config.dpiToPx(1);
        paramsLin.leftMargin = 0;
        imgProtocol.setLayoutParams(paramsLin);
        imgProtocol.setBackgroundDrawable(Config.getDrawable("point.png"));
        imgProtocol.setOnClickListener(this.onClick);
        this.btnSelectProtocol = imgProtocol;
        layoutProtocol.addView(this.btnSelectProtocol);
        TextView checktv = new TextView(context);
        paramsLin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Config.dpiToPx(25));
        paramsLin.topMargin = Config.dpiToPx(7);
        paramsLin.leftMargin = Config.dpiToPx(5);
        checktv.setLayoutParams(paramsLin);
        checktv.setPadding(0, 0, 0, 0);
        checktv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(14));
        checktv.setTextColor(0xffa5a5a5);
        checktv.setText(BaseLanguageUtils.getValue("我已阅读并接受"));
        checktv.setVisibility(View.GONE);
        this.btnChecktv = checktv;
        layoutProtocol.addView(this.btnChecktv);
        // paramsLin is still checktv's params object here. Changing it and assigning it to
        // layoutProtocol sets a 4dp left margin, a 7dp top margin and a 25dp height on both views,
        // replacing the row's earlier params.
        paramsLin.leftMargin = Config.dpiToPx(4);
        layoutProtocol.setLayoutParams(paramsLin);
        TextView tvProto = new TextView(context);
        paramsLin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Config.dpiToPx(25));
        paramsLin.topMargin = Config.dpiToPx(7);
        tvProto.setLayoutParams(paramsLin);
        tvProto.setPadding(0, 0, 0, 0);
        tvProto.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(14));
        tvProto.setTextColor(0xff3497f4);
        tvProto.setText(BaseLanguageUtils.getValue("有玩科技服务规章"));
        tvProto.setVisibility(View.GONE);
        tvProto.setOnClickListener(this.onClick);
        this.btnProtocol = tvProto;
        layoutProtocol.addView(tvProto);
        this.layoutContent.addView(layoutProtocol);
        LinearLayout layoutOtherSubmit = new LinearLayout(context);
        paramsLin = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsLin.topMargin = Config.dpiToPx(-2);
        paramsLin.gravity = Gravity.CENTER;
        layoutOtherSubmit.setLayoutParams(paramsLin);

        // Relative row: forgot password stays at the left and try play is aligned to the parent's
        // right edge.
        RelativeLayout layoutchangepw = new RelativeLayout(context);

        RelativeLayout.LayoutParams paramsL = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams paramsL1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsL.topMargin = Config.dpiToPx(10);

        TextView changePwd = new TextView(context);
        changePwd.setLayoutParams(paramsL);
        changePwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
        changePwd.setTextColor(0xff3497f4);
        changePwd.setText(BaseLanguageUtils.getValue("忘记密码"));
        changePwd.setVisibility(View.VISIBLE);
        changePwd.setOnClickListener(this.onClick);
        this.btnChangePwd = changePwd;


        paramsL1.topMargin = Config.dpiToPx(10);
        paramsL1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsL1.rightMargin = Config.dpiToPx(0);


        TextView tryPlay = new TextView(context);
        tryPlay.setLayoutParams(paramsL1);
        tryPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(20));
        tryPlay.setTextColor(0xff3497f4);
        tryPlay.setText(BaseLanguageUtils.getValue("一键试玩"));
        tryPlay.setVisibility(View.VISIBLE);
        tryPlay.setOnClickListener(this.onClick);
        this.btnTryPlay = tryPlay;

        // The row reuses paramsL, the same object changePwd holds, so both get the 10dp top
        // margin.
        layoutchangepw.setLayoutParams(paramsL);
        layoutchangepw.addView(btnChangePwd);
        layoutchangepw.addView(btnTryPlay);
        this.layoutContent.addView(layoutchangepw);
        layoutOtherSubmit.setLayoutParams(paramsLin);


        // The QQ and WX icons start hidden; the setType call at the end of the constructor shows
        // WX and keeps QQ hidden.
        ImageView _btnQQLogin = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(40), Config.dpiToPx(40));
        paramsLin.topMargin = Config.dpiToPx(0);
        paramsLin.rightMargin = Config.dpiToPx(20);
        _btnQQLogin.setLayoutParams(paramsLin);
        _btnQQLogin.setBackgroundDrawable(Config.getDrawable("qq_icon.png"));
        this.btnQQLogin = _btnQQLogin;
        this.btnQQLogin.setVisibility(View.GONE);
        this.btnQQLogin.setOnClickListener(this.onClick);

        ImageView _btnWXLogin = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(40), Config.dpiToPx(40));
        paramsLin.leftMargin = Config.dpiToPx(20);
        paramsLin.topMargin = Config.dpiToPx(0);
        _btnWXLogin.setLayoutParams(paramsLin);
        _btnWXLogin.setBackgroundDrawable(Config.getDrawable("weixin_icon.png"));
        this.btnWXLogin = _btnWXLogin;
        this.btnWXLogin.setVisibility(View.GONE);
        this.btnWXLogin.setOnClickListener(this.onClick);

        ImageView _btnPhoneLogin = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(40), Config.dpiToPx(40));
        paramsLin.topMargin = Config.dpiToPx(0);
        _btnPhoneLogin.setLayoutParams(paramsLin);
        _btnPhoneLogin.setBackgroundDrawable(Config.getDrawable("phone_icon.png"));
        this.btnPhoneLogin = _btnPhoneLogin;
        this.btnPhoneLogin.setOnClickListener(this.onClick);
        this.layoutContent.addView(layoutOtherSubmit);

        ImageView _btnGuest = new ImageView(context);
        paramsLin = new LinearLayout.LayoutParams(Config.dpiToPx(40), Config.dpiToPx(40));
        paramsLin.topMargin = Config.dpiToPx(10);
        _btnGuest.setLayoutParams(paramsLin);
        _btnGuest.setBackgroundDrawable(Config.getDrawable("try_btn.png"));
        this.btnGuest = _btnGuest;
        this.btnGuest.setOnClickListener(this.onClick);


        // The icon row order from left to right is QQ, phone and WX, so the 20dp margins sit
        // between the phone icon and its neighbours.
        layoutOtherSubmit.addView(this.btnQQLogin);
        layoutOtherSubmit.addView(this.btnPhoneLogin);
        layoutOtherSubmit.addView(this.btnWXLogin);

        // Full-size overlay inside layoutFrame. Tapping anywhere outside the list closes the popup
        // through hidePop.
        RelativeLayout layoutPop = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsRel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutPop.setLayoutParams(paramsRel);
        layoutPop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hidePop();
            }
        });
        RelativeLayout layoutList = new RelativeLayout(context);
        RelativeLayout.LayoutParams paramsRel1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Places the list 5dp up into the username bar, below the title row and the content's own
        // top offset. This requires layoutContent's params to be RelativeLayout.LayoutParams, or the
        // cast throws ClassCastException.
        paramsRel1.topMargin = Config.dpiToPx(TITLE_TOP + TITLE_HEIGTH + InputBar.BAR_HEIGHT - 5) + ((RelativeLayout.LayoutParams) this.layoutContent
                .getLayoutParams()).topMargin;
        // The list box is a fixed 138dp high and is inset by the frame's left and right padding,
        // so longer account lists scroll inside it.
        paramsRel1.height = dpToPx(138);
        paramsRel1.leftMargin = Config.dpiToPx(FRAME_PADDING_LEFT);
        paramsRel1.rightMargin = Config.dpiToPx(FRAME_PADDING_RIGHT);
        layoutList.setLayoutParams(paramsRel1);
        GradientDrawable gd7 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
        gd7.setStroke(Config.dpiToPx(1), InputBar.COLOR_LINE);
        layoutList.setBackgroundDrawable(gd7);
        int padding = dpToPx(1);
        layoutList.setPadding(padding, padding, padding, padding);
        layoutPop.addView(layoutList);
        this.layoutPop = layoutPop;
        this.layoutFrame.addView(this.layoutPop);
        this.layoutPop.setVisibility(View.GONE);
        // Loaded once for all instances, before any ListItem is built, because rows are created
        // only when the list is laid out.
        if (bgDel == null) {
            bgDel = Config.getDrawable("base_login_btn_del.png");
            bgDelPressed = Config.getDrawable("base_login_btn_del_pressed.png");
        }
        // The ListView fills the bordered box, and layoutList's 1dp padding keeps it inside the
        // stroke.
        ListView lv = new ListView(context);
        paramsRel = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lv.setLayoutParams(paramsRel);
        this.adapter = new UserAdapter();
        lv.setAdapter(this.adapter);
        lv.setDivider(new ColorDrawable(0xffdadada));
        lv.setDividerHeight(Config.dpiToPx(1));
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setFadingEdgeLength(0);
        lv.setScrollingCacheEnabled(false);
        lv.setFooterDividersEnabled(false);
        layoutList.addView(lv);
        this.lvUser = lv;
        // The long-click listener is attached to five views; any long press on them is consumed,
        // and a long press on the drop button shows the account dialog.
        this.tvTitle.setOnClickListener(this.mOnClickListener);
        this.tvTitle.setOnLongClickListener(this.mOnLongClickListener);
        this.btnSubmit.setOnLongClickListener(this.mOnLongClickListener);
        this.inputBarUser.ivIcon.setOnLongClickListener(this.mOnLongClickListener);
        this.inputBarUser.btnDrop.setOnLongClickListener(this.mOnLongClickListener);
        this.inputBarPwd.ivIcon.setOnLongClickListener(this.mOnLongClickListener);
        // This final call shows the WX icon, the phone icon, the agreement tick, its label and the
        // link, overriding the GONE states set on some of them above.
        setType(TYPE_LOGIN);
    }

    /**
     * Returns the agreement tick state that doSubmit also checks.
     */
    protected boolean isCheck() {
        return this.checked;
    }

}
