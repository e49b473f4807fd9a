/*
 * Holds a logged-in user's identity, tokens and name-auth flags, and converts them to and from
 * server JSON, local JSON and a Bundle. parseFromServer reads the server's snake_case keys, while
 * parse(JSONObject) reads the camelCase keys that toJson writes, so toJson followed by parse
 * round-trips every field. A static slot keeps one current user for the process.
 */
package com.eltabex.sdk.base.data;

import android.os.Bundle;

import com.eltabex.sdk.base.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public String userId = ""; //账号唯一id
    public String username = "";
    public String oauthToken = "";
    public String autoLoginStr = "";
    public String expiration = "";
    public String sydid = "";
    public String source = "";
    public String userType = "";

    /**
     * Both flags become true when a JSON source lacks the key, and stay false when the user is
     * built from a Bundle or the constructor.
     */
    public boolean needNameAuth;
    public boolean forceNameAuth;

    public boolean isAvailable() {
        // A user counts as available only when both userId and username are non-empty.
        return (TextUtil.isNotEmpty(userId) && TextUtil.isNotEmpty(username));
    }

    public boolean isTmpUser() {
        if (userType.equals("TMP")) {
            return true;
        }
        return false;
    }

    public boolean isTempAccount() {
        return isTmpUser();
    }

    /**
     * One current user for the whole process, null until setCurrentUser is called; nothing here
     * persists it.
     */
    private static UserInfo mCurrentUser = null;

    public static UserInfo getCurrentUser() {
        return mCurrentUser;
    }

    public static void setCurrentUser(UserInfo userInfo) {
        mCurrentUser = userInfo;
    }

    public static UserInfo parseFromServer(JSONObject jsObject) {
        UserInfo ret = new UserInfo();
        // A null input gives null rather than an empty user.
        if (jsObject == null) {
            ret = null;
        } else {
            try {
                // Missing keys fall back to "" or true; a value of the wrong type throws
                // JSONException, and the whole result becomes null rather than a partial user.
                ret.needNameAuth = getBoolean(jsObject, "need_name_auth");  //需要实名认证
                ret.forceNameAuth = getBoolean(jsObject, "force_name_auth"); //强制实名认证
                ret.username = getString(jsObject, "username");
                ret.source = getString(jsObject, "source");
                ret.userType = getString(jsObject, "user_type");
                ret.userId = getString(jsObject, "user_id");
                ret.oauthToken = getString(jsObject, "oauth_token");
                ret.autoLoginStr = getString(jsObject, "auto_login_str");
                ret.expiration = getString(jsObject, "expiration");
                ret.sydid = getString(jsObject, "sydid");
            } catch (JSONException e) {
                e.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }

    public static UserInfo parse(JSONObject jsObject) {
        UserInfo ret = new UserInfo();
        if (jsObject == null) {
            ret = null;
        } else {
            try {
                ret.needNameAuth = getBoolean(jsObject, "needNameAuth");
                ret.forceNameAuth = getBoolean(jsObject, "forceNameAuth");
                ret.username = getString(jsObject, "username");
                ret.source = getString(jsObject, "source");
                ret.userType = getString(jsObject, "userType");
                ret.userId = getString(jsObject, "userId");
                ret.oauthToken = getString(jsObject, "oauthToken");
                ret.autoLoginStr = getString(jsObject, "autoLoginStr");
                ret.expiration = getString(jsObject, "expiration");
                ret.sydid = getString(jsObject, "sydid");
            } catch (JSONException e) {
                e.printStackTrace();
                ret = null;
            }
        }
        return ret;
    }

    public static UserInfo parse(Bundle bundle) {
        UserInfo ret = new UserInfo();
        if (bundle == null) {
            ret = null;
        } else {
            // Bundle.getString returns null for absent keys, so fields here can be null instead of
            // "", and sydid and both flags are never set from a Bundle.
            ret.userId = bundle.getString("userId");
            ret.username = bundle.getString("username");
            ret.oauthToken = bundle.getString("oauthToken");
            ret.autoLoginStr = bundle.getString("autoLoginStr");
            ret.userType = bundle.getString("userType");
            ret.expiration = bundle.getString("expiration");
            ret.source = bundle.getString("source");
        }
        return ret;
    }

    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            // The "" + prefix turns a null field into the text "null" instead of omitting the key.
            ret.put("userId", "" + userId);
            ret.put("username", "" + username);
            ret.put("oauthToken", "" + oauthToken);
            ret.put("autoLoginStr", "" + autoLoginStr);
            ret.put("expiration", "" + expiration);
            ret.put("source", "" + source);
            ret.put("userType", "" + userType);
            ret.put("sydid", "" + sydid);
            ret.put("needNameAuth", needNameAuth);
            ret.put("forceNameAuth", forceNameAuth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public Bundle toBundle() {
        // Writes the same seven keys that parse(Bundle) reads; sydid and the two flags are not
        // carried.
        Bundle ret = new Bundle();
        ret.putString("userId", "" + userId);
        ret.putString("username", "" + username);
        ret.putString("oauthToken", "" + oauthToken);
        ret.putString("autoLoginStr", "" + autoLoginStr);
        ret.putString("expiration", "" + expiration);
        ret.putString("source", "" + source);
        ret.putString("userType", "" + userType);
        return ret;
    }

    private static String getString(JSONObject json, String key) throws JSONException {
        String ret;
        if (json.has(key)) {
            ret = json.getString(key);
        } else {
            ret = "";
        }
        return ret;
    }

    private static boolean getBoolean(JSONObject json, String key) throws JSONException {
        boolean ret = true;
        if (json.has(key)) {
            ret = json.getBoolean(key);
        }
        return ret;
    }

    public boolean isThirdParty() {
        // Case-sensitive substring test anywhere in the name, so "bqq7" counts as third party.
        if (username.contains("wx") || username.contains("qq")) {
            return true;
        }
        return false;
    }

}
