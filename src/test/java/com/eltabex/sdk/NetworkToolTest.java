package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eltabex.sdk.base.network.tool.CheckLog;
import com.eltabex.sdk.base.network.tool.NetWorkCheckAPI;
import com.eltabex.sdk.base.network.tool.NetworkDetectionTool;
import com.eltabex.sdk.base.network.tool.SendLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;

public class NetworkToolTest extends SdkTestBase {

    private NetworkDetectionTool tool;

    private Object field(String name) throws Exception {
        Field f = NetworkDetectionTool.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(tool);
    }

    private void press(String button) throws Exception {
        ((TextView) field(button)).performClick();
    }

    private String shown(String text) throws Exception {
        return ((TextView) field(text)).getText().toString();
    }

    private void open(String host) throws Exception {
        tool = NetworkDetectionTool.getInstance();
        tool.show(game);
        settle();
        ((EditText) field("mEditIP")).setText(host);
    }

    private String saved(String key) {
        return game.getSharedPreferences("NetWork_Check", 0).getString(key, "");
    }

    @Test
    public void pingAndTracerouteOnThisMachine() throws Exception {
        open("127.0.0.1");
        assertEquals(1, withText(dialogRoot(), "DID:  " + DEVICE_ID).size());
        press("mBtnShowLastLog");
        assertEquals("no data", ShadowToast.getTextOfLatestToast());

        press("mBtnPing");
        waitFor(() -> shown("pingTxt").contains("did:"), 30);
        assertTrue(shown("pingTxt"), shown("pingTxt").contains("0% packet loss"));
        assertTrue(shown("pingTxt").endsWith("did:" + DEVICE_ID));
        assertTrue(saved("PING").contains("127.0.0.1"));

        press("mBtnTrace");
        waitFor(() -> !saved("TRACEROUTE").isEmpty(), 30);
        assertTrue(shown("traceTxt"), shown("traceTxt").contains("ip:127.0.0.1"));
        assertTrue(shown("traceTxt"), shown("traceTxt").contains("loss: 0%"));

        ((TextView) field("pingTxt")).setText("");
        press("mBtnShowLastLog");
        assertTrue(shown("pingTxt") + " / " + saved("PING"), shown("pingTxt").contains(saved("PING")));
    }

    @Test
    public void telnetDownloadAndInputChecks() throws Exception {
        open("127.0.0.1");
        ServerSocket listening = new ServerSocket(0);
        ((EditText) field("mPort")).setText(String.valueOf(listening.getLocalPort()));
        press("mBtnTelnet");
        waitFor(() -> shown("telentTxt").endsWith("ok"));
        assertEquals("Telnet:  127.0.0.1  port  " + listening.getLocalPort() + "  ok", shown("telentTxt"));
        int closed = listening.getLocalPort();
        listening.close();
        press("mBtnTelnet");
        waitFor(() -> shown("telentTxt").endsWith("failed"));
        assertEquals("Telnet:  127.0.0.1  port  " + closed + "  failed", shown("telentTxt"));

        server.updateVersion = "9.9.9";
        server.updateApk = new byte[200 * 1024];
        ((EditText) field("mEditIP")).setText("http://127.0.0.1:" + server.port() + "/update/9.9.9.apk");
        press("mBtnDonwnload");
        waitFor(() -> shown("downloadTxt").contains("finish download"));
        assertTrue(shown("downloadTxt").contains("Http Code:  200"));
        ((EditText) field("mEditIP")).setText("http://127.0.0.1:" + server.port() + "/missing");
        press("mBtnDonwnload");
        waitFor(() -> shown("downloadTxt").contains("failed download"));
        assertTrue(shown("downloadTxt").contains("Http Code:  404"));

        ((EditText) field("mEditIP")).setText("");
        press("mBtnPing");
        assertEquals("Please input the correct host name or ip", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press("mBtnTelnet");
        assertEquals("no network!!!", ShadowToast.getTextOfLatestToast());
    }

    private static JSONObject record(Context c) throws Exception {
        String log = CheckLog.readFailedLog(c);
        return log.isEmpty() ? new JSONObject() : new JSONArray(log).getJSONObject(0);
    }

    @Test
    public void automaticCheckRunsItsStagesInOrderOncePerInterval() throws Exception {
        NetWorkCheckAPI.getInstance().checkNetWorkSDK(game, "api.sample-games.example");
        waitFor(() -> "TRACEROUTE".equals(record(game).optString("operate")), 60);
        assertEquals("api.sample-games.example", record(game).getString("hosttest"));
        assertEquals("the tested host and the reference host", 2, server.on("").size());
        assertTrue(server.on("").get(0).host.equals("api.sample-games.example") || server.on("").get(1).host.equals("api.sample-games.example"));

        NetWorkCheckAPI.getInstance().checkNetWorkSDK(game, "api.sample-games.example");
        settle();
        assertEquals("a second check within the interval does nothing", 2, server.on("").size());

        // A malformed name fails the lookup on this machine, with no query leaving it.
        NetWorkCheckAPI.getInstance().checkNetWorkGame(game, "[::1");
        waitFor(() -> "DNS".equals(record(game).optString("operate")));
        assertEquals("0", record(game).getString("resulttest"));
        settle();
        assertEquals("no curl after a failed lookup", 2, server.on("").size());
    }

    @Test
    public void networkLogIsRecorded() throws Exception {
        SendLog.sendNetWorkLog(game, "login", "timeout", "direct_login took 60 s");
        JSONObject entry = new JSONArray(SendLog.readFailedLog(game)).getJSONObject(0);
        assertEquals("login", entry.getString("logtest "));
        assertEquals("timeout", entry.getString("logtype"));
        assertEquals("direct_login took 60 s", entry.getString("logdetail"));
        assertFalse(entry.has("hosttest") && !entry.getString("hosttest").isEmpty());
    }
}
