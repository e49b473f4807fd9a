/*
 * Collects device, app and channel details into a process-wide singleton held in the inherited
 * _instance. From them it builds common request parameters and request signatures. initByContext
 * must run once before instance or getDefault return anything but null; the protected constructor
 * registers itself and then calls load to fill every field. getCommonParam gathers these values
 * with the login token and sydid, and fillCommon and commonParamAsUri copy that map into different
 * request types. sydid is stored through DataManager under a key supplied by getSyKey.
 */
package com.eltabex.sdk.base.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;

import com.eltabex.net.Helper;
import com.eltabex.net.YwSyAppInfo;
import com.eltabex.net.YwSyLog;
import com.eltabex.net.YwSyParameters;
import com.eltabex.sdk.DebugUtil;
import com.eltabex.sdk.Utility;
import com.eltabex.sdk.base.login.DataManager;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.util.NetUtil;
import com.eltabex.xutils.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**游戏信息数据类*/
public class AppInfo extends YwSyAppInfo {

	/**
	 * Set only by the Context constructor. Objects made with the no-arg constructor leave it null,
	 * so the sydid, key and temp-file methods need the instance built by initByContext.
	 */
	protected DataManager mDataManager;

	/**
	 * Written by load and refresh, but not read anywhere in this class.
	 */
	private static long mLastRefreshTime = 0;

	public static int VISIBLE = View.VISIBLE;

	public static int GONE = View.GONE;

	public AppInfo(){
	}
	
	protected AppInfo(Context c) {
		
		// Registers itself before load runs, so anything load reaches through instance() already
		// sees this object.
		_instance = this;
		
		mContext = c;
		
		mDataManager = new DataManager(mContext);
		
		load(c);
	}
	
	public static AppInfo instance() {
		return (AppInfo)_instance;
	}
	
	/**
	 * There is no synchronization and the first call wins. Later calls ignore their Context.
	 */
	public static void initByContext(Context c){
		if(null == _instance){
			_instance = new AppInfo(c);
		}
		return;
	}
	
	/**
	 * Ignores the Context and returns null until initByContext has run.
	 */
	public static AppInfo getDefault(Context c){
		return instance();
	}
	
	public Map<String, String> getCommonParam() {
		Map<String, String> map = new HashMap<String, String>();
		// oauth_token is added only when the current user has a non-empty token.
		if(Utility.strIsNotNull(LoginManager.getInstance().getUser().oauthToken)){
			map.put("oauth_token", LoginManager.getInstance().getUser().oauthToken);
		}
		
		//deviceid
		map.put("did", did);
		map.put("app_version", appVersion);
		map.put("sdk_version", "1.0.0.0");
		map.put("device", device);
		map.put("channel_id", channel_id);
		map.put("os_version", osVersion);
		map.put("server_id", serverId);
		map.put("game_id", gameId);
		map.put("android_id", androidId);
		//sydid
		String sydid = getSydid();
		if (Utility.strIsNull(sydid))
			sydid = "";
		map.put("sydid", sydid);
		map.put("os", os);
		map.put("device_type", deviceType);
		// mac
		map.put("mac", Utility.getMac());
		return map;
	}

	public void fillCommon(RequestParams postParams) {
		Set<String> keys;
		Map<String, String> common = getCommonParam();
		keys = common.keySet();
		// The source is a HashMap, so parameter order can vary from call to call.
		for (Object k : keys) {
			String key = k.toString();
			String val = common.get(key);
			postParams.addQueryStringParameter(key, val);
		}
	}
	
	public void fillCommon(YwSyParameters postParams) {
		Set<String> keys;
		Map<String, String> common = getCommonParam();
		keys = common.keySet();
		for (Object k : keys) {
			String key = k.toString();
			String val = common.get(key);
			postParams.add(key, val);
		}
	}
	
	public void fillSign(RequestParams postParams) {
		// The sign is Utility.md5 of gameId, channel_id, ts and clientKey joined in that order
		// with no separators. For example, gameId "12", channel "3" and ts "1000" give the input
		// "1231000" followed by clientKey.
		String ts = String.valueOf(System.currentTimeMillis());
		postParams.addQueryStringParameter("ts", ts);
		String sign = Utility.md5(new StringBuffer().append(gameId)
				.append(channel_id).append(ts).append(clientKey).toString());

		postParams.addQueryStringParameter("sign", sign);
	}

	/**
	 * Updates only the network name, mno and refresh time. Every other field keeps the value set
	 * by load.
	 */
	public void refresh(Context c) {
		nm = NetUtil.getNetworkName(c);
		mno = Utility.getMno(c);
		mLastRefreshTime = System.currentTimeMillis();
	}

	public void load(Context c) {
		// A null Context leaves every field untouched.
		if (null == c) {
			return;
		}
		YwSyLog.d("load:context," + c);
		YwSyLog.d("context.getResources : "+c.getResources() );
		DisplayMetrics dm = c.getResources().getDisplayMetrics();

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		PackageManager packageManager = c.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					c.getPackageName(), 0);
			appVersion = packInfo.versionName;
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		nm = NetUtil.getNetworkName(c);
		mno = Utility.getMno(c);


		// Width always comes first here, unlike getDeviceInfoStr, so this string changes with
		// orientation.
		screenStr = String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
		TelephonyManager tm = null;
		String deviceId = null;
		try {
			tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or unreadable device id becomes the all-zero string, which is then used for both
		// did and deviceId.
		if (deviceId == null) {
			deviceId = "0000000000000";
		}
		this.did = deviceId;
		this.deviceId=deviceId;

		try {
			androidId = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			//取得清单文件中包类型、渠道号和注册类型
			ApplicationInfo appinfo = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			// packageType, channel_id and regType are set only when the manifest has metadata.
			// Otherwise they keep their earlier values.
			if (appinfo.metaData != null) {

				packageType = appinfo.metaData.getString("com.eltabex.packageType"); // 打包类型
				packageType = packageType == null ?  "" : packageType;

				channelId = Helper.getChannelId(c);
				channel_id = channelId;//设置渠道号

				regType = appinfo.metaData.getInt("com.eltabex.default.register"); //注册类型
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		device = android.os.Build.MODEL == null ? "" : android.os.Build.MODEL; // 设备类型
		osVersion = android.os.Build.VERSION.RELEASE == null ? "" : android.os.Build.VERSION.RELEASE; // 系统版本

		try {
			//获取保存的广告ID
			if ("".equals(advertisingId)) {
				SharedPreferences prefs = c.getSharedPreferences(GAID_SDK, 0);
				advertisingId = prefs.getString(GAID_SDK, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 检测是否第一次安装
		SharedPreferences spf = c.getSharedPreferences("new_install", 0);
		// A missing value defaults to "1", and the first load then writes "0". newInstall is "1"
		// only during the first load after install or after app data is cleared.
		newInstall = spf.getString("new_install", "1"); //第一次打开应用
		if ("1".equals(newInstall)) {
			spf.edit().putString("new_install", "0").commit();
		}
		appName = getAppName(c); //获取app名字

		mLastRefreshTime = System.currentTimeMillis();
	}

	public static String getAppName(Context context) {
		String appName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 1);
			appName = pm.getApplicationLabel(packageInfo.applicationInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}


	public static int  getPayFlag(Context c,String payWay){
		int SHOW_PAY = GONE;
		try{
			if (null !=  Helper.getChannelId(c)) {
				String payFlag[] = null;
				DebugUtil.dev("test", "payFlag:" + Helper.getChannelId(c));
				DebugUtil.dev("test", "payFlag:" + payFlag[0]);
				if (null != payFlag) {
					for (int i = 0; i < payFlag.length; i++) {
						if (payWay.equals(payFlag[i])) {
							SHOW_PAY = VISIBLE;
						}
					}
				}
			} else {
				SHOW_PAY = VISIBLE;
			}
		}catch (Exception e){
			DebugUtil.dev("test", "e:" + e.getMessage());
			SHOW_PAY = VISIBLE;
		}
		return SHOW_PAY;
	}

	public void deleteTemp() {
		mDataManager.deleteAllSyFile();
	}
	
	/**
	 * Saved under the key from getSyKey, so getSydid can only read it back with that same key.
	 */
	public void saveSydid(String sydid) {
		String key = getSyKey();
		mDataManager.saveSydid(sydid, key);
	}
	
	public String getSydid() {
		String sydid = null;
		String key = getSyKey();
		sydid = mDataManager.synchronizeAndGetDecryptSydid(key);
		return sydid;
	}
	
	/**
	 * Uses the saved key when there is one. Otherwise it builds one from did and gameId, keeps the
	 * first 16 characters of the digest and saves it, so later calls reuse that key even if did
	 * changes.
	 */
	protected String getSyKey() {
		String key = null;
		key = mDataManager.getDecryptSykeyFromSave();
		if (Utility.strIsNull(key)) {
			key = did + gameId + "YOUR_SYKEY_SALT";
			key = Utility.md5(key).substring(0, 16);
			mDataManager.saveSykey(key);
		}
		return key;
	}
	
	public String commonParamAsUri() {
		YwSyParameters params = new YwSyParameters();
		Map<String, String> common = getCommonParam();
		Set<String> keys = common.keySet();
		for (Object k : keys) {
			String key = k.toString();
			String val = common.get(key);
			params.add(key, val);
		}
		// Encodes the same map that fillCommon uses, through Utility.encodeUrl.
		return Utility.encodeUrl(params);
	}
}
