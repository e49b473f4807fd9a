/*
 * Robolectric unit tests for data rules. They cover plist-to-JSON conversion and per-type
 * preference storage, user info parsed from the server reply and saved per user type, and the
 * mobile number check. Each test uses the Robolectric application as its context.
 */
package com.eltabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltabex.sdk.base.data.UserInfo;
import com.eltabex.sdk.base.login.UserManager;
import com.eltabex.sdk.base.util.MailInfoPlistUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    /**
     * A root dict holding a string, an integer, an empty dict and a nested dict, so each
     * conversion rule is exercised once.
     */
    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<plist version=\"1.0\"><dict>"
            + "<key>host</key><string>mail.example</string>"
            + "<key>port</key><integer>993</integer>"
            + "<key>reserved</key><dict/>"
            + "<key>login</key><dict><key>user</key><string>u1</string><key>last</key><string>kept</string></dict>"
            + "</dict></plist>";

    @Test
    public void plistRootKeysBecomeJsonAndAreKeptPerType() throws Exception {
        MailInfoPlistUtil util = new MailInfoPlistUtil(RuntimeEnvironment.getApplication());
        JSONObject json = new JSONObject(util.parser(new ByteArrayInputStream(PLIST.getBytes("UTF-8"))));
        assertEquals("mail.example", json.getString("host"));
        // Integers come back as strings, so "993" is read with getString.
        assertEquals("993", json.getString("port"));
        assertEquals("an empty dict gives \"\"", "", json.getString("reserved"));
        assertEquals("a nested dict gives its last value", "kept", json.getString("login"));
        // Both null input and non-plist text yield "{}" instead of throwing, so the result can
        // always be passed to new JSONObject.
        assertEquals("{}", util.parser(null));
        assertEquals("{}", util.parser(new ByteArrayInputStream("not a plist".getBytes("UTF-8"))));

        // Storage is keyed by type: reading a type that was never saved ("pop") gives an empty
        // string, not null.
        util.saveToPref(RuntimeEnvironment.getApplication(), "imap", json.toString());
        assertEquals(json.toString(), util.getFromPref(RuntimeEnvironment.getApplication(), "imap"));
        assertEquals("", util.getFromPref(RuntimeEnvironment.getApplication(), "pop"));
    }

    @Test
    public void userInfoFromTheServerReply() throws Exception {
        // The reply uses snake_case keys; a user_type of "TMP" is what makes isTmpUser true.
        UserInfo u = UserInfo.parseFromServer(new JSONObject("{\"user_id\":\"7\",\"username\":\"guest7\","
                + "\"oauth_token\":\"tk\",\"auto_login_str\":\"al\",\"sydid\":\"sy\",\"user_type\":\"TMP\","
                + "\"need_name_auth\":false}"));
        assertEquals("7", u.userId);
        assertEquals("tk", u.oauthToken);
        assertTrue(u.isTmpUser());
        assertFalse(u.needNameAuth);
        assertTrue("a missing flag counts as true", u.forceNameAuth);
        assertTrue(u.isAvailable());
        // A need_name_auth value that is not a boolean makes parsing return null rather than a
        // partly filled user.
        assertNull(UserInfo.parseFromServer(new JSONObject("{\"need_name_auth\":\"maybe\"}")));
        // toJson and parse round-trip the user, at least keeping userId.
        assertEquals("7", UserInfo.parse(u.toJson()).userId);

        UserManager users = new UserManager(RuntimeEnvironment.getApplication());
        // Saving under TYPE_TEMP and reading back checks that sydid and both name-auth flags
        // survive preference storage.
        users.saveUser(UserManager.TYPE_TEMP, u);
        UserInfo saved = users.getUserFromPref(UserManager.TYPE_TEMP);
        assertEquals("sy", saved.sydid);
        assertFalse(saved.needNameAuth);
        assertTrue(saved.forceNameAuth);
    }

    @Test
    public void phoneNumbersAreElevenToTwentyDigits() {
        // Exactly 11 digits passes; 10 digits fails, a leading "+" with a country code fails, and
        // null gives false instead of throwing.
        assertTrue(Validate.isMobilePhoneNumber("13800000000"));
        assertFalse(Validate.isMobilePhoneNumber("1380000000"));
        assertFalse(Validate.isMobilePhoneNumber("+8613800000000"));
        assertFalse(Validate.isMobilePhoneNumber(null));
    }
}
