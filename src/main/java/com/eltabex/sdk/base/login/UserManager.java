/*
 * Stores saved login accounts in a private SharedPreferences file, one JSON array string per
 * account type under "users_" plus the type. Every call reads and rewrites the whole array, newest
 * account first. saveUser keeps each username at most once and in only one of the two lists.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltabex.sdk.base.data.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * 本地保存的用户（游客与正式用户分开保存），最近登录的在前
 */
public class UserManager {

	public static int TYPE_TEMP = 2;
	public static int TYPE_NORMAL = 1;

	private static final String PREF = "ywsy_users";

	private final SharedPreferences mPref;

	public UserManager(Context context) {
		mPref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
	}

	/** 该类型最近登录的用户，没有则返回 null */
	public UserInfo getUserFromPref(int type) {
		ArrayList<UserInfo> users = getUsers(type);
		return users.isEmpty() ? null : users.get(0);
	}

	public ArrayList<UserInfo> getUsers(int type) {
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		try {
			// A missing key reads as an empty array; entries that UserInfo.parse rejects are
			// skipped, and a JSON error returns whatever was parsed before it.
			JSONArray array = new JSONArray(mPref.getString(key(type), "[]"));
			for (int i = 0; i < array.length(); i++) {
				UserInfo user = UserInfo.parse(array.getJSONObject(i));
				if (user != null) {
					users.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

	/** 保存到该类型，并从另一类型中去掉同名用户 */
	public void saveUser(int type, UserInfo user) {
		// Saving "bob" as TYPE_NORMAL first removes "bob" from the guest list, then any older
		// "bob" from the normal list, and puts the new entry at index 0.
		deleteUser(type == TYPE_TEMP ? TYPE_NORMAL : TYPE_TEMP, user.username);
		ArrayList<UserInfo> users = getUsers(type);
		removeByName(users, user.username);
		users.add(0, user);
		write(type, users);
	}

	public void deleteUser(int type, String username) {
		ArrayList<UserInfo> users = getUsers(type);
		removeByName(users, username);
		write(type, users);
	}

	private static void removeByName(ArrayList<UserInfo> users, String username) {
		// Walking backwards lets removals happen without skipping the element that shifts into the
		// freed index; every duplicate is removed.
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).username.equals(username)) {
				users.remove(i);
			}
		}
	}

	private void write(int type, ArrayList<UserInfo> users) {
		JSONArray array = new JSONArray();
		for (UserInfo u : users) {
			array.put(u.toJson());
		}
		// commit writes synchronously, so a following getUsers sees the new list.
		mPref.edit().putString(key(type), array.toString()).commit();
	}

	private static String key(int type) {
		return "users_" + type;
	}
}
