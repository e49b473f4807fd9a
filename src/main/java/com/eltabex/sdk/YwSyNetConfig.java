/*
 * Holds the SDK's server base addresses in static fields that init fills in. The choice depends on
 * YwSyEngine.isDevelope(): development mode selects the test hosts, any other mode the production
 * hosts.
 */
package com.eltabex.sdk;

import android.content.Context;

import com.eltabex.net.YwSyEngine;

public class YwSyNetConfig {

	//是否为测试模式
	public static final boolean IS_TEST = false;
	public static String mApiSite;        // api 服务器地址
	public static String mMobileSite;     // h5 服务器地址
	public static String mRedireceSite;   // 免登陆地址
	public static String mRegion;	
	
	private static YwSyNetConfig mYwNetConfig = null;
	
	public YwSyNetConfig() {};
	
	public static YwSyNetConfig getInstance() {
		if (mYwNetConfig == null) {
			mYwNetConfig = new YwSyNetConfig();
		}
		return mYwNetConfig;
	}
	
	public void init(Context context, String region) {
		mRegion = region;
		// In both branches the redirect address is the API base plus "service/user/callback", so
		// it follows whichever API base was chosen.
		if (YwSyEngine.isDevelope()) {
			mApiSite = "http://api." + "demo.gamesdk.example/";// 测试地址
			mMobileSite = "http://a." + "demo.gamesdk.example/";
			mRedireceSite = mApiSite + "service/user/callback";
		} else {
			mApiSite = "https://api." + "gamesdk.example/";// 正式地址
			mMobileSite = "https://a." + "gamesdk.example/";
			mRedireceSite = mApiSite + "service/user/callback";

		}
	}

}
