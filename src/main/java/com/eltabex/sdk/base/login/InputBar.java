/*
 * Builds one horizontal input row: an optional text label, a single-line EditText that takes the
 * remaining width, and a clear button, all exposed as public final fields so subclasses can add
 * more views to layoutTop. Every text change goes through BarTextWatcher, which first offers it to
 * an optional OnTextChangeListener. Unless that listener consumes the change, the watcher shows or
 * hides the clear button and runs onFliterInput, putting the filtered text back into the field
 * when it differs. Subclasses override onFliterInput to restrict what can be typed.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.EventLog;
import com.eltabex.sdk.Utility;
import com.eltabex.sdk.base.ui.Config;

/**
 * 简述：输入框
 */
public class InputBar {

    public static int BAR_HEIGHT = 50;
    /**
     * Height of the edit field in dp.
     */
    public static int ICON_HEIGHT = 30;
    public static int LINE_WIDTH = 1;
    /**
     * Width of the label in dp.
     */
    public static int ICON_WIDTH = 80;
    public static int COLOR_LINE = 0xffd1d1d1;
    public final LinearLayout layoutTop;
    public final TextView ivIcon;
    public final EditText edtInput;
    public final ImageButton btnClear;
    protected Context mContext;
    private boolean isEnableClearBtn = true;
    /**
     * Starts true and is set true on every change the listener does not consume; nothing in this
     * class sets it back to false.
     */
    protected boolean hasChangeText = true;
    private OnTextChangeListener mOnTextChangeListener = null;

    protected InputBar(final Context context) {
        // An empty label makes the constructor hide the label view.
        this(context, "");
    }

    protected InputBar(final Context context, String iconText) {
        mContext = context;

        LinearLayout layoutTop = new LinearLayout(context);
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, Config.dpiToPx(40));
            layoutTop.setLayoutParams(params);
            layoutTop.setOrientation(LinearLayout.HORIZONTAL);
            layoutTop.setGravity(Gravity.CENTER);
            layoutTop.setPadding(Config.dpiToPx(10), 0, Config.dpiToPx(10), 0);
        }
        this.layoutTop = layoutTop;

        TextView icon = new TextView(context);
        {
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            iconParams.height = Config.dpiToPx(25);
            iconParams.width = Config.dpiToPx(ICON_WIDTH);
            icon.setLayoutParams(iconParams);

            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
            icon.setTextColor(Color.BLACK);
            // A null or empty label uses GONE so it takes no width; otherwise the shown text is
            // the value BaseLanguageUtils returns for iconText used as a key.
            if (Utility.strIsNull(iconText)) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setText(BaseLanguageUtils.getValue(iconText));
            }
        }
        this.ivIcon = icon;
        this.layoutTop.addView(this.ivIcon);

        EditText edt = new EditText(context);
        {
            LinearLayout.LayoutParams edtParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Weight 1 lets the edit field fill whatever width the label and the button leave.
            edtParams.weight = 1;
            edtParams.height = Config.dpiToPx(ICON_HEIGHT);
            edt.setLayoutParams(edtParams);
            edt.setPadding(Config.dpiToPx(0), 0, Config.dpiToPx(10), 0);
            edt.setBackgroundDrawable(null);
            edt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            edt.setTextColor(Color.BLACK);
            edt.setHintTextColor(0xffa9a9a9);
            edt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Config.dpiToPx(16));
            edt.setSingleLine(true);
            // Keeps the soft keyboard from switching to its full-screen extract editor.
            edt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }
        this.edtInput = edt;
        this.layoutTop.addView(this.edtInput);

        ImageButton btn = new ImageButton(context);
        {
            int paddingDp = 10;
            int padding = Config.dpiToPx(paddingDp);
            LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            btnParams.width = Config.dpiToPx(35);
            btnParams.height = Config.dpiToPx(35);
            btn.setLayoutParams(btnParams);
            btn.setPadding(padding, padding, padding, padding);
            btn.setImageDrawable(Config.getDrawable("base_login_btn_clear.png",
                    "base_login_btn_clear_pressed.png"));
            btn.setBackgroundDrawable(null);
            btn.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        this.btnClear = btn;
        this.layoutTop.addView(this.btnClear);
        // Hidden until the watcher sees non-empty text.
        this.btnClear.setVisibility(View.GONE);
        this.btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event is recorded first; the setText call then fires the watcher, which
                // hides the button again.
                EventLog.record(context, "login_102", "login_clear_psw", "");
                edtInput.setText("");
            }
        });

        edtInput.addTextChangedListener(new BarTextWatcher());
    }

    /**
     * Disabling hides the button at once; enabling again does not show it until the next text
     * change.
     */
    protected void enableClearBtn(boolean isEnable) {
        isEnableClearBtn = isEnable;
        if (!isEnable) {
            btnClear.setVisibility(View.GONE);
        }
    }

    /**
     * 简述：输入过滤
     */
    protected String onFliterInput(String str) {
        // Default returns the input unchanged; an override that returns a different string makes
        // the watcher replace the field text.
        return str;
    }

    class BarTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A listener returning true skips all default handling, both the clear-button update
            // and the input filter.
            if (mOnTextChangeListener == null || !mOnTextChangeListener.onTextChange(InputBar.this,
                    s)) {
                hasChangeText = true;
                if (isEnableClearBtn) {
                    if (s == null || s.length() == 0) {
                        btnClear.setVisibility(View.GONE);
                    } else {
                        btnClear.setVisibility(View.VISIBLE);
                    }
                }

                String rawStr = edtInput.getText().toString();
                String fliterStr = onFliterInput(rawStr);
                // setText calls onTextChanged again, so the filter must return its own output
                // unchanged or this keeps calling itself.
                if (!rawStr.equals(fliterStr)) {
                    edtInput.setText(fliterStr);
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 简述：文字改变事件监听器
     */
    protected void setOnTextChangeListener(OnTextChangeListener listener) {
        mOnTextChangeListener = listener;
    }

    protected interface OnTextChangeListener {

        /**
         * @return 返回true则跳过默认的文字改变处理
         */
        public boolean onTextChange(InputBar ib, CharSequence s);
    }
}
