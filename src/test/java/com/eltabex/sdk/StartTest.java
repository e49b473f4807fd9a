package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltabex.stub.StubServer;

import org.junit.Test;

public class StartTest extends SdkTestBase {

    @Test
    public void constructingTheSdkSendsTheOpenLogWithTheCommonFields() throws Exception {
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
        assertEquals(1, withText(dialogRoot(), "游客试玩").size());
        assertEquals(1, withText(dialogRoot(), "会员登入").size());
        assertEquals(1, withText(dialogRoot(), "会员注册").size());
    }
}
