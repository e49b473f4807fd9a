/* The example: a game activity that does the host's part (the game and its SDK shell) and no more. */
package com.eltabex.example;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltabex.net.DialogError;
import com.eltabex.net.YwSyAuthListener;
import com.eltabex.net.YwSyEngine;
import com.eltabex.net.YwSyException;
import com.eltabex.net.YwSyGameInfo;
import com.eltabex.net.YwSyTradeInfo;
import com.eltabex.sdk.YwSyBase;
import com.eltabex.sdk.base.social.ImagePicker;
import com.eltabex.stub.StubServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DemoGameActivity extends Activity {
    /**
     * Shared by every instance, so a recreated activity reuses the stub server started on first
     * creation.
     */
    public static StubServer server;

    public YwSyBase sdk;
    /** What the game was told, in order: "login", "cancel", "error", "dismiss". */
    public final List<String> events = new ArrayList<String>();
    /**
     * Null until the first login; each later loginCallback replaces it.
     */
    public Bundle loginValues;
    /** The image picker the game called, if any: its results go back to it. */
    public ImagePicker imagePicker;

    /**
     * Each callback only records an outcome name, so a test can check the order of what the SDK
     * reported; both exception kinds record "error".
     */
    public final YwSyAuthListener authListener = new YwSyAuthListener() {
        public void onYwSyException(YwSyException e) { events.add("error"); }

        public void onError(DialogError e) { events.add("error"); }

        public void loginCallback(Bundle values) {
            loginValues = values;
            events.add("login");
        }

        public void onCancel() { events.add("cancel"); }
    };

    /**
     * Builds a new trade on every call; the pay button passes it to showPayView.
     */
    public static YwSyTradeInfo demoTrade() {
        YwSyTradeInfo trade = new YwSyTradeInfo();
        trade.productName = "60 钻石";
        trade.money = "6";
        trade.callbackInfo = "order-from-game-1";
        trade.roleId = "role-1";
        trade.serverId = "s1";
        return trade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (server == null) {
            try {
                server = new StubServer().start();
            } catch (IOException e) {
                // onCreate cannot throw checked exceptions, so a failed start stops the activity
                // with an unchecked one.
                throw new IllegalStateException(e);
            }
        }
        // Runs on every creation, not only when the server was just started.
        server.useAsProxy();
        YwSyEngine.setDevelope(true);
        YwSyGameInfo info = new YwSyGameInfo();
        info.gameId = "1001";
        info.clientSecret = "demo-client-secret";
        info.wxAppId = "wxdemo";
        // The game info fields must be set before YwSyBase is constructed with them.
        sdk = new YwSyBase(this, info);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Added first, so it is child 0 of the layout, the button DemoRun presses.
        addButton(layout, "登录", new View.OnClickListener() {
            public void onClick(View v) { sdk.logIn(DemoGameActivity.this, authListener); }
        });
        addButton(layout, "支付", new View.OnClickListener() {
            public void onClick(View v) {
                sdk.showPayView(DemoGameActivity.this, demoTrade(), new DialogInterface.OnDismissListener() {
                    // Records "dismiss" whenever the pay view closes, however it was closed.
                    public void onDismiss(DialogInterface dialog) { events.add("dismiss"); }
                });
            }
        });
        addButton(layout, "注销", new View.OnClickListener() {
            public void onClick(View v) { sdk.logOut(DemoGameActivity.this); }
        });
        setContentView(layout);
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(listener);
        layout.addView(b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK sees every result first; the image picker then gets the same result only if one
        // was stored.
        sdk.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the SDK.
        sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The SDK is released before the activity finishes its own teardown.
        sdk.onDestroy();
        super.onDestroy();
    }
}
