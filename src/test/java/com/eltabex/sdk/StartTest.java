/*
 * Checks SDK start-up against the stub server and the game activity set up by SdkTestBase.
 * Building the SDK must post the open log with the game id, SDK version, OS and device id, and no
 * oauth token. The 登录 button must open a dialog offering guest play, member login and member
 * registration. When shared storage is writable, the three account database helpers must still
 * keep their files under the app's own files directory.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.eltabex.sdk.base.data.AccountDataHelper;
import com.eltabex.sdk.base.data.OverSeasAccountDataHelper;
import com.eltabex.sdk.base.data.OverSeasUserGameDataHelper;
import com.eltabex.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

public class StartTest extends SdkTestBase {

    @Test
    public void constructingTheSdkSendsTheOpenLogWithTheCommonFields() throws Exception {
        // The wait ends once the server has recorded a request on log/sdk/open, and get(0) is the
        // first one.
        waitFor(() -> !server.on("log/sdk/open").isEmpty());
        StubServer.Received open = server.on("log/sdk/open").get(0);
        assertEquals("POST", open.method);
        assertEquals("api.demo.gamesdk.example", open.host);
        assertEquals("1001", open.params.get("game_id"));
        assertEquals("1.0.0.0", open.params.get("sdk_version"));
        assertEquals("android", open.params.get("os"));
        assertTrue(open.params.containsKey("did"));
        assertFalse("no token before login", open.params.containsKey("oauth_token"));
    }

    @Test
    public void logInShowsTheLoginChoice() throws Exception {
        click(game.getWindow().getDecorView(), "登录");
        settle();
        // Each choice must appear exactly once in the dialog, so both a duplicated button and a
        // missing one fail.
        assertEquals(1, withText(dialogRoot(), "游客试玩").size());
        assertEquals(1, withText(dialogRoot(), "会员登入").size());
        assertEquals(1, withText(dialogRoot(), "会员注册").size());
    }

    @Test
    public void accountStoresStayInTheAppsOwnFilesWhenSharedStorageIsWritable() throws Exception {
        Application app = game.getApplication();
        // Granting the permission and mounting storage makes shared storage usable, so a helper
        // that chose external storage whenever it could would create ywsy there, which the last
        // assertion rules out.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<?> helper : new Class<?>[]{AccountDataHelper.class, OverSeasAccountDataHelper.class, OverSeasUserGameDataHelper.class}) {
            // set(null, null) only works on static fields. Nulling every field ending in
            // SQLiteOpenHelper means the init calls below start without an open helper left over
            // from earlier set-up.
            for (Field f : helper.getDeclaredFields()) {
                if (f.getName().endsWith("SQLiteOpenHelper")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        AccountDataHelper.init(app);
        OverSeasAccountDataHelper.init(app);
        OverSeasUserGameDataHelper.init(app);
        // ywsy/bin must exist as a directory under getFilesDir, and no ywsy folder may appear at
        // the external storage root.
        assertTrue(new File(app.getFilesDir(), "ywsy/bin").isDirectory());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ywsy").exists());
    }
}
