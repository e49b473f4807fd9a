/*
 * Builds event JSON from app, device and role fields, signs it with a timestamp and an MD5 flag,
 * and posts it. apiSendLog retries failed sends on new threads, waiting 5 s between attempts, up
 * to maxRetryTime attempts. Pending events live in one SharedPreferences string. appendSaveLog
 * merges a new event into that string by moving shared fields into a common object. A response
 * with code "1" to one of the core events clears the string. The static roleName, roleLevel and
 * user are read by getCommonJson, so they must be set before JSON is built. checkUploadErrorFlag
 * stores the server's answer on whether to keep a persistent log.
 */
package com.eltabex.sdk.base.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.eltabex.net.YwSyException;
import com.eltabex.net.YwSyLog;
import com.eltabex.net.YwSyParameters;
import com.eltabex.sdk.ApiServer;
import com.eltabex.sdk.SLog;
import com.eltabex.sdk.TimeLog;
import com.eltabex.sdk.Utility;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.data.UserInfo;
import com.eltabex.sdk.base.util.TextUtil;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.client.HttpRequest;

import java.util.Iterator;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerLogManager {
	/**
	 * Attempts are counted from 1, so at most three are made before apiSendLog returns early.
	 */
	static final int maxRetryTime = 3;

	private static String TAG = "sendlog";

	// 打开游戏
	public static String NAME_OPEN_APP = "open_game";

	// 打开登录页面
	public static String NAME_OPEN_LOGIN = "open_login";

	// 登录成功
	public static String NAME_LOGIN_SUCCESS = "login_success";

	// 选择服务器
	public static String NAME_SELECT_SERVER = "select_server";

	// 角色创建
	public static String NAME_CREATE_ROLE = "create_role";

	// 角色升级
	public static String NAME_ROLE_LEAVE_CHANGE = "role_level_change";
	
	// 发送短信注册日志上传
	public static String NAME_SEND_PHONE_REG = "send_phone_reg";
	
	//sendlog 入口信息出错
	public static String NAME_SEND_ERROR = "send_error";
	
	private static String EVENT_LOG_FILE = "statistics_log_base";

	private static String EVENT_LOG_FIELD = "logData";

	private static Timer mTimer = null;

	/**
	 * Both role fields go into every common JSON as they stand, for example roleLevel "0" until
	 * the game updates it.
	 */
	public static String roleName = "";

	public static String roleLevel = "0";

	/**
	 * Refreshed from LoginManager on each public sendLog call; getCommonJson uses it for uid, and
	 * "0" when it is null.
	 */
	public static UserInfo user = null;
	
	public static String NAME_PHONE_REG_PHONE_SEND            = "phone_send"; //发送验证码
	public static String NAME_PHONE_REG_PHONE_SHOW            = "phone_show"; //弹出验证码框
	public static String NAME_PHONE_REG_PHONE_CLICK           = "phone_click"; //弹出验证码点击确认
	public static String NAME_PHONE_REG_PHONE_REGISTER        = "phone_register"; // 手机注册

	public static void sendLog(Context context, String name)
	{
		// A null context or an empty name does nothing.
		if (context == null || TextUtil.isEmpty(name))
			return;

		
		// The user is read on the calling thread before the background thread starts.
		user = LoginManager.getInstance().getUser();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// Runs off the calling thread, with a listener whose onfinish does nothing.
				initParamsThread(context,new YwSyGetGAIDListener(){

					@Override
					public void onfinish() {
						
					}
					
				});
			}
		}).start();
		
	}

	/**
	 * initParamsThread calls onfinish on both the normal path and the exception path.
	 */
	public interface YwSyGetGAIDListener{
		
		/**
		 * 设置完成
		 */
		void onfinish();
	}
	
	/**
	 * 打开AppInfo.GAID_SDK配置后回调listener，出错时也回调
	 * @param context
	 * @param listener
	 */
	public static void initParamsThread(final Context context,final YwSyGetGAIDListener listener){
		try {
			
			// Opens, creating it if needed, the preferences file named by AppInfo.GAID_SDK; the
			// returned object is not kept.
			context.getSharedPreferences(AppInfo.GAID_SDK,Context.MODE_PRIVATE);
			
			if(listener != null)
				listener.onfinish();
			
		} catch (Exception e) {
			
			if(listener != null)
				listener.onfinish();
			
			e.printStackTrace();
		}
	}
	
	public static void sendErrorLog(Context context, String errorInfo){
	}

	/**
	 * @see 功能描述:发送手机注册日志
	 * @param context
	 * @param name
	 * @param isSuccess
	 */
	protected static void sendLogPhoneReg(Context context, String name,
			boolean isSuccess) {
		String url = null;

		// Names are compared case-insensitively through eq, so name must not be null.
		if (eq(name, NAME_PHONE_REG_PHONE_SEND)) {// 发送验证码
		} else if (eq(name, NAME_PHONE_REG_PHONE_SHOW)) {// 弹出验证码框
		} else if (eq(name, NAME_PHONE_REG_PHONE_CLICK)) {// 弹出验证码框点击确认
		} else if (eq(name, NAME_PHONE_REG_PHONE_REGISTER)) {// 手机注册
		} 
		
		// A request is built and posted only when url is non-empty.
		if (TextUtil.isNotEmpty(url)) {
			JSONObject json = getCommonJson(context,"");
			sendLog(context, json, url, name);
		}
	}
	
	public static RequestParams getEventRequestParams(JSONObject json) {
		// Milliseconds become whole seconds, for example 1700000000123 becomes "1700000000".
		String time = "" + (int) (System.currentTimeMillis() / 1000);
		String data = json.toString();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("time", time);
		// The flag is the lowercase hex MD5 of the data string followed by the time and a fixed
		// suffix, so changing the body, the time or the order changes the flag.
		params.addQueryStringParameter(
				"flag",
				Utility.md5(
						new StringBuffer(data).append(time)
								.append("your_log_sign_salt")
								.toString()).toLowerCase());
		// Only the data travels in the body; the time and the flag go in the query string.
		params.addBodyParameter("data", data);
		YwSyLog.d("{\n"+data+" \ntime:"+time+" \nflag:"+Utility.md5(new StringBuffer(data).append(time).append("your_log_sign_salt").toString())
				.toLowerCase()+"}");
		return params;
	}
	
	/**
	 * 
	 * 功能描述: 发送日志 失败时最多尝试maxRetryTime次
	 * 
	 * @param context
	 * @param logName
	 *            日志名称
	 * @param uri
	 *            要发送给的服务器
	 * @param params
	 *            发送内容
	 */
	public static void apiSendLog(final Context context, final String logName,
			final String uri, RequestParams params) {
		apiSendLog(context, logName, uri, params, 1);

	}
	
	public static void apiSendLog(final Context context, final String logName,
			final String uri, final RequestParams params, final int tryTime) {
		// Example: the first call uses tryTime 1; three failures raise it to 4, and this check
		// stops any fourth attempt.
		if (tryTime > maxRetryTime) // 达到重试上限 直接停止发送
			return;

		YwSyLog.w("开始发送日志 " + logName);
		
		// Each attempt gets its own thread; a retry starts yet another one from the failure
		// callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ApiServer.send(context, uri, params, new ApiServer.CallBack() {
					@Override
					public void onApiSuccess(JSONObject json)
							throws JSONException {
						YwSyLog.w("日志发送成功" + logName);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						YwSyLog.w("日志发送失败" + logName + msg);
						// 5s 后再试
						YwSyLog.w("日志发送失败" + logName);
						try {
							// Blocks the callback's thread for 5 s before the next attempt.
							Thread.sleep(5000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						apiSendLog(context, logName, uri, params, tryTime + 1);
					}
				});
			}

		}).start();

	}

	/**
	 * 
	 * 功能描述: 发送
	 * 
	 * @param context
	 * @param json
	 * @param url
	 * @param name
	 */
	private static void sendLog(final Context context, JSONObject json,
			String url, final String name) {
		RequestParams params = getEventRequestParams(json);

		HttpUtils http = new HttpUtils();
		// The anonymous subclass calls super in both callbacks, so the request leaves
		// RequestCallBackLogin's tracked list.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBackLogin() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				log("log ok", responseInfo);
				
				// 返回成功之后根据code判断是否清空保存的日志
				if (eq(name, NAME_OPEN_APP) 
						||	eq(name, NAME_OPEN_LOGIN)
						||	eq(name, NAME_LOGIN_SUCCESS)
						||	eq(name, NAME_SELECT_SERVER)
						||	eq(name, NAME_CREATE_ROLE)
						||	eq(name, NAME_ROLE_LEAVE_CHANGE)) {
					try {
						// getString turns a numeric code into text, so both {"code":1} and
						// {"code":"1"} clear the stored log.
						if (responseInfo.result != null && !"".equals(responseInfo.result)) {
							JSONObject jback = new JSONObject(responseInfo.result);
							if (jback.isNull("code") == false) {
								String code = jback.getString("code");
								if ("1".equals(code)) {
									
									if (mTimer != null) {
										mTimer.cancel();
										mTimer = null;
									}

									clearEventLog(context);
								}
							}

						}
					} catch (JSONException e) {
						// A response that is not valid JSON leaves the stored log untouched.
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				log("log fail", error, msg);
			}
		});
	}

	public static JSONObject getCommonJson(final Context context,String errorInfo)
	{
		
		JSONObject json = null;
		String time = "" + (int) (System.currentTimeMillis() / 1000);
		AppInfo appInfo = AppInfo.getDefault(context);
		
		
		json = new JSONObject();
		
		// JSONObject.put with a null value removes the key, so any null AppInfo field is left out
		// instead of stored as null.
		try {
			json.put("eventId", "0"); //eventId 可以填写0
			json.put("ip", "0"); //ip 可以填写0
			
			json.put("did", appInfo.did); //did 设备唯一标识
			json.put("appVersion",appInfo.appVersion); //appVersion 游戏版本
			json.put("sdkVersion", "1.0.0.0"); //sdk版本
			json.put("channelId", appInfo.channelId); //SDK渠道
			json.put("gameId", appInfo.gameId); //游戏key
			json.put("os", "android"); //android
			json.put("osVersion", appInfo.osVersion); //设备操作系统版本
			json.put("device", appInfo.device); //设备
			json.put("deviceType", "android"); 
			
			json.put("screen", appInfo.screenStr); //分辨率
			json.put("mno", appInfo.mno); //运营商
			json.put("nm", appInfo.nm);//网络类型
			
			json.put("android_id", appInfo.androidId);//设备android id
			json.put("advertising_id", appInfo.advertisingId); //谷歌广告id

			json.put("areaId", "1"); //区服
			json.put("roleLevel", roleLevel); //角色等级
			json.put("roleName", roleName); //角色名称
			json.put("nickname", "");
			// An empty serverId is sent as "0", and a missing user is sent as uid "0".
			json.put("serverId", TextUtil.isEmpty(appInfo.serverId) ? "0" : appInfo.serverId); //服id
			json.put("uid", user == null ? "0" : user.userId);
			json.put("eventTime", time); //时间戳
			json.put("afsiteid", appInfo.afSiteId);
			
			json.put("new_install", appInfo.newInstall); 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		return json;
	}
	
	
	
	/**
	 * @see 把新的日志合并到已保存的日志中并返回
	 * @param sendJson
	 * @return
	 */
	public static JSONObject appendSaveLog(final Context context,JSONObject sendJson,String nodeId){
		// Keys listed here are moved into data.common and removed from the event, so stored events
		// do not repeat the shared fields.
		String[] commonString = {"client_secret","game_id","did","device","redirect_uri","eventId","os",
	    						  "response_type","osVersion","mac","mno","screen","gameId","areaId",
	    						  "deviceType","device_id","android_id","advertising_id","new_install"};//公共部分的字段
	    JSONObject saveLogJson = null;
	    JSONObject commonJsonObject = null;
	    JSONObject dataJsonObject = null;
	    JSONArray nodeJsonArray = null;
		try{
			//1.read
			String saveLog = readEventLog(context); 
			// A stored string that is not valid JSON is wiped, and merging restarts from an empty
			// object.
			if(saveLog != null && !"".equals(saveLog)){
				
				try{
					saveLogJson = new JSONObject(saveLog);
				} catch(Exception e){
					clearEventLog(context);
					saveLogJson = new JSONObject();
					e.printStackTrace();
				}
					
			}else{
				saveLogJson = new JSONObject();
			}
			if(saveLogJson.isNull("data") == false)
				dataJsonObject = saveLogJson.getJSONObject("data");
			
			if(dataJsonObject == null)
				dataJsonObject = new JSONObject();
			
			if(dataJsonObject.isNull("common") == false)
				commonJsonObject = dataJsonObject.getJSONObject("common");
			
			if(commonJsonObject  == null )
				commonJsonObject  = new JSONObject();
			
			// Events are grouped into arrays under data[nodeId], one array per nodeId.
			if(dataJsonObject.isNull(nodeId) == false)
				nodeJsonArray = dataJsonObject.getJSONArray(nodeId);
			if(nodeJsonArray  == null )
				nodeJsonArray = new JSONArray();
			
			
			Iterator<String> mIterator = sendJson.keys();		
			while (mIterator.hasNext()) {
				String mkey = mIterator.next();
				// getString converts every value to a string, so common holds only string values.
				String mVaulue = sendJson.getString(mkey);
				for(int i = 0;i< commonString.length;i++)
				{	
					if(mkey.equals(commonString[i])){
						commonJsonObject.put(mkey,mVaulue);
					}
				}		  		  		  
			}
			//删除common中出现的字段
			Iterator<String> distinctIterator = commonJsonObject.keys();	
			while (distinctIterator.hasNext()) {
				String distinctKey = distinctIterator.next();
				sendJson.remove(distinctKey);
			}
			
			// Resulting shape: {"data":{"common":{...},"<nodeId>":[event,...]}}.
			nodeJsonArray.put(sendJson);
			
			dataJsonObject.put(nodeId, nodeJsonArray);
			dataJsonObject.put("common",commonJsonObject);
			
			saveLogJson.put("data", dataJsonObject);
			
		} catch(Exception e){
			e.printStackTrace();
		}
		
		// The merged result is not written back here.
		return saveLogJson;
		
	}
	
	private static void clearEventLog(final Context context){
		SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_PRIVATE);
		
		// Clearing writes an empty string, which appendSaveLog treats the same as no stored log.
		sp.edit().putString(EVENT_LOG_FIELD,"").commit();
	}
	
	/*
	 * 从文件里读取日志
	 */
	private static String readEventLog(final Context context){
		SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_PRIVATE);
		
		String events = sp.getString(EVENT_LOG_FIELD, "");
		return events;
	}
	
	private static void saveLog(Context context,JSONObject jsonObject) {
		SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String log = jsonObject.toString();
		editor.putString(EVENT_LOG_FIELD, log);
		editor.commit();
	}
	
	
	private static boolean eq(String str1, String str2) {
		// A null first argument throws NullPointerException; a null second argument just gives
		// false.
		return str1.equalsIgnoreCase(str2);
	}
	
	public static void checkUploadErrorFlag(final Context context){
		new Thread(){
			public void run(){
				try {
					// The network call below runs on this new thread, not on the caller's thread.
					TimeLog.init(context);
					// 设置参数
					YwSyParameters postParams = new YwSyParameters();

					// did
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// getDeviceId needs the phone-state permission; without it the check goes on
					// with no did.
					String deviceId = null;
					try {
						deviceId = telephonyManager.getDeviceId();
					} catch (SecurityException e) {
						e.printStackTrace();
					}

					// did may be null when the permission is missing.
					postParams.add("did", deviceId);
					String isUploadFlag = Utility.openUrl(
							context, YwSyNetConfig.mApiSite + "plugin/error/check",
							"GET", postParams, null);

					// The response body must be exactly "1"; any other body stores false.
					if(isUploadFlag != null && "1".equals(isUploadFlag)){
						SharedPreferences mPref = context.getSharedPreferences("saveLog", Context.MODE_PRIVATE);
						mPref.edit().putBoolean("persist_log", true).commit();
						
						String steps = TimeLog.getAllSave(context);
						
						if(steps != null && !"".equals(steps)){
							sendErrorLog(context,steps); 
							
							// Stored steps are cleared once they have been passed to sendErrorLog.
							TimeLog.clearAllSave(context);//清空保存的操作步骤
						}
						
					}else{
						SharedPreferences mPref = context.getSharedPreferences("saveLog", Context.MODE_PRIVATE);
						mPref.edit().putBoolean("persist_log", false).commit();
					}
				} catch (YwSyException e) {
					
					// Only YwSyException is caught here; any other exception ends this thread.
					e.printStackTrace();
					SLog.e(e);
				}
			}
		}.start();
	}
}
