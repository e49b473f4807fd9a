/*
 * Exercises the network diagnosis dialog and the background checks against loopback addresses and
 * the stub server. The helpers reach the dialog's private views by reflection on
 * NetworkDetectionTool field names, so renaming those fields breaks these tests. Results are read
 * from three places: the views, the "NetWork_Check" preferences where each operation saves its
 * last output, and the upload requests parsed out of the server's records. Operations finish off
 * the main thread, so tests poll with waitFor, giving slow ones a longer limit.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltabex.sdk.base.network.tool.NetWorkCheckAPI;
import com.eltabex.sdk.base.network.tool.NetworkDetectionTool;
import com.eltabex.sdk.base.network.tool.Ping;
import com.eltabex.sdk.base.network.tool.SendLog;
import com.eltabex.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

public class NetworkToolTest extends SdkTestBase {

    /**
     * Set by open; field, press and shown all read from it, so they must be called after open.
     */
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

    /**
     * The host is typed only after settle, once the dialog's views exist.
     */
    private void open(String host) throws Exception {
        tool = NetworkDetectionTool.getInstance();
        tool.show(game);
        settle();
        ((EditText) field("mEditIP")).setText(host);
    }

    /**
     * Returns "" for a missing key, so an empty result means nothing has been saved yet.
     */
    private String saved(String key) {
        return game.getSharedPreferences("NetWork_Check", 0).getString(key, "");
    }

    /** The records of the network check uploads that reached the server, the latest upload's first. */
    private JSONArray uploaded(String path) throws Exception {
        // Only the last matching request is parsed; its "data" parameter is a JSON string holding
        // data.network_check. The empty array lets length checks run before any upload.
        List<StubServer.Received> ups = server.on(path);
        if (ups.isEmpty()) return new JSONArray();
        return new JSONObject(ups.get(ups.size() - 1).params.get("data")).getJSONObject("data").getJSONArray("network_check");
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void pingAndTracerouteOnThisMachine() throws Exception {
        open("127.0.0.1");
        assertEquals(1, withText(dialogRoot(), "DID:  " + DEVICE_ID).size());
        for (String action : new String[]{"mBtnPing", "mBtnTrace", "mBtnTelnet", "mBtnDonwnload", "mBtnShowLastLog", "mBtnShowUploadLog"}) {
            assertWholeIn(dialogRoot(), (View) field(action));
        }
        // Before any ping there is no saved log, so the tool answers with a "no data" toast.
        press("mBtnShowLastLog");
        assertEquals("no data", ShadowToast.getTextOfLatestToast());

        press("mBtnPing");
        // The device id is appended after the ping output, so its "did:" marker signals that the
        // ping has finished.
        waitFor(() -> shown("pingTxt").contains("did:"), 30);
        assertTrue(shown("pingTxt"), shown("pingTxt").contains("0% packet loss"));
        assertTrue(shown("pingTxt").endsWith("did:" + DEVICE_ID));
        assertTrue(saved("PING").contains("127.0.0.1"));
        waitFor(() -> uploaded("log/sdk/network_check").length() > 0);
        assertEquals("PING", uploaded("log/sdk/network_check").getJSONObject(0).getString("operate"));
        assertEquals("127.0.0.1", uploaded("log/sdk/network_check").getJSONObject(0).getString("hosttest"));
        assertTrue(uploaded("log/sdk/network_check").getJSONObject(0).has("resultsource"));
        settle();
        press("mBtnShowUploadLog");
        // The upload log records the PING upload with sendstate true once the server has accepted
        // it.
        assertTrue(shown("uploadLogTxt"), shown("uploadLogTxt").contains("operate:PING\nsendstate:true"));

        ((EditText) field("mEditIP")).setText("127.0.0.2");
        press("mBtnTrace");
        waitFor(() -> !saved("TRACEROUTE").isEmpty(), 30);
        assertTrue(shown("traceTxt"), shown("traceTxt").contains("ip:127.0.0.2"));
        assertTrue(shown("traceTxt"), shown("traceTxt").contains("loss: 0%"));
        // Exactly one coloured span may exist, and it must begin at the target's own line.
        Spanned trace = (Spanned) ((TextView) field("traceTxt")).getText();
        ForegroundColorSpan[] target = trace.getSpans(0, trace.length(), ForegroundColorSpan.class);
        assertTrue("the target's line is coloured from its start",
                target.length == 1 && trace.toString().startsWith("ip:127.0.0.2", trace.getSpanStart(target[0])));

        ((TextView) field("pingTxt")).setText("");
        press("mBtnShowLastLog");
        assertTrue(shown("pingTxt") + " / " + saved("PING"), shown("pingTxt").contains(saved("PING")));

        // Waits for the first trace's upload before starting a second trace.
        waitFor(() -> "TRACEROUTE".equals(uploaded("log/sdk/network_check").getJSONObject(0).optString("operate")), 30);
        press("mBtnTrace");
        waitFor(() -> shown("traceTxt").contains("ip:127.0.0.2"), 30);
        // Splitting on the target line yields two pieces only if the line occurs once, so the
        // second trace replaces the earlier text instead of appending to it.
        assertEquals("a second trace starts with its own line only", 2, shown("traceTxt").split("ip:127.0.0.2", -1).length);
    }

    @Test
    public void aPingThatCannotResolveItsHostReportsOneFailure() throws Exception {
        // The callback may run on another thread, hence the concurrent list.
        List<String> results = new java.util.concurrent.CopyOnWriteArrayList<String>();
        new Ping().startPing("no-such-host.invalid", (result, pckLoss, avgTime) -> results.add(result));
        waitFor(() -> !results.isEmpty(), 30);
        // The extra wait and settle give any duplicate callback time to arrive, so the list must
        // hold exactly one PING_FAILURE.
        Thread.sleep(500);
        settle();
        assertEquals(java.util.Arrays.asList(Ping.PING_FAILURE), results);
    }

    @Test
    public void telnetDownloadAndInputChecks() throws Exception {
        open("127.0.0.2");
        // Binding an ephemeral port and closing it yields a port with no listener, so the telnet
        // attempt fails.
        ServerSocket closedSocket = new ServerSocket(0);
        int closed = closedSocket.getLocalPort();
        closedSocket.close();
        ((EditText) field("mPort")).setText(String.valueOf(closed));
        // The server refuses this upload, so the failed record must be kept for a later send.
        server.refuseLogs = true;
        long failedAt = System.currentTimeMillis();
        press("mBtnTelnet");
        waitFor(() -> shown("telentTxt").endsWith("failed"));
        assertEquals("Telnet:  127.0.0.2  port  " + closed + "  failed", shown("telentTxt"));
        waitFor(() -> !server.on("log/sdk/network_check").isEmpty());
        settle();

        server.refuseLogs = false;
        // The listener is bound on the same loopback address the tool is given.
        ServerSocket listening = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"));
        ((EditText) field("mPort")).setText(String.valueOf(listening.getLocalPort()));
        press("mBtnTelnet");
        waitFor(() -> shown("telentTxt").endsWith("ok"));
        assertEquals("Telnet:  127.0.0.2  port  " + listening.getLocalPort() + "  ok", shown("telentTxt"));
        // The next upload carries two records: the successful one first and the earlier refused
        // one at index 1 with resulttest "0".
        waitFor(() -> uploaded("log/sdk/network_check").length() == 2);
        assertEquals("the refused record is sent with the next", "0",
                uploaded("log/sdk/network_check").getJSONObject(1).getString("resulttest"));
        while (System.currentTimeMillis() < failedAt + 11000) settle();
        assertTrue("still ok after the failed attempt's 10 s", shown("telentTxt").endsWith("ok") && saved("TELNET").endsWith("ok"));
        listening.close();

        // The stub serves a 200 KB file under this version's path; an unknown path must produce a
        // 404 and "failed download".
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
        // With no active network, telnet stops at the "no network!!!" toast.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        press("mBtnTelnet");
        assertEquals("no network!!!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the newest uploaded record, or an empty object so that optString yields "" before
     * any upload exists.
     */
    private JSONObject record() throws Exception {
        JSONArray records = uploaded("log/sdk/network_check");
        return records.length() == 0 ? new JSONObject() : records.getJSONObject(0);
    }

    @Test
    public void automaticCheckRunsItsStagesInOrderOncePerInterval() throws Exception {
        // The SDK check runs its stages and ends with TRACEROUTE; the server must see two
        // requests, one of them to the tested host.
        NetWorkCheckAPI.getInstance().checkNetWorkSDK(game, "api.sample-games.example");
        waitFor(() -> "TRACEROUTE".equals(record().optString("operate")), 60);
        assertEquals("api.sample-games.example", record().getString("hosttest"));
        assertEquals("the tested host and the reference host", 2, server.on("").size());
        assertTrue(server.on("").get(0).host.equals("api.sample-games.example") || server.on("").get(1).host.equals("api.sample-games.example"));

        // A second call within the interval must send nothing more.
        NetWorkCheckAPI.getInstance().checkNetWorkSDK(game, "api.sample-games.example");
        settle();
        assertEquals("a second check within the interval does nothing", 2, server.on("").size());

        // A malformed name fails the lookup on this machine, with no query leaving it.
        NetWorkCheckAPI.getInstance().checkNetWorkGame(game, "[::1");
        // The failed lookup is uploaded as a DNS record with resulttest "0", and the request count
        // stays at 2.
        waitFor(() -> "DNS".equals(record().optString("operate")));
        assertEquals("0", record().getString("resulttest"));
        settle();
        assertEquals("no curl after a failed lookup", 2, server.on("").size());
    }

    @Test
    public void networkLogIsUploadedOrKeptForTheNextSend() throws Exception {
        // A network log is uploaded with its three fields and no host. Once the upload succeeds,
        // the stored failed log must be empty.
        SendLog.sendNetWorkLog(game, "login", "timeout", "direct_login took 60 s");
        waitFor(() -> uploaded("log/sdk/network_log").length() > 0);
        JSONObject entry = uploaded("log/sdk/network_log").getJSONObject(0);
        assertEquals("login", entry.getString("logtest"));
        assertEquals("timeout", entry.getString("logtype"));
        assertEquals("direct_login took 60 s", entry.getString("logdetail"));
        assertFalse(entry.has("hosttest") && !entry.getString("hosttest").isEmpty());
        waitFor(() -> SendLog.readFailedLog(game).isEmpty());

        // The refused "first" entry is kept; the next send then carries it along with "second",
        // placing it at index 1.
        server.refuseLogs = true;
        SendLog.sendNetWorkLog(game, "pay", "refused", "first");
        waitFor(() -> server.on("log/sdk/network_log").size() == 2);
        settle();
        server.refuseLogs = false;
        SendLog.sendNetWorkLog(game, "pay", "timeout", "second");
        waitFor(() -> server.on("log/sdk/network_log").size() == 3);
        assertEquals("first", uploaded("log/sdk/network_log").getJSONObject(1).getString("logdetail"));
    }
}
