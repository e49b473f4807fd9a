/*
 * Stores network events as a JSON array in SharedPreferences and uploads them with any batch left
 * from a failed upload. GAME_LOG_FIELD holds the pending events and GAME_LOG_SEND holds the batch
 * of the last failed post. send merges both and posts them; success clears both keys, and failure
 * keeps the merged batch in GAME_LOG_SEND for the next send. getEventLogParams wraps the array
 * under data.network_check beside common device fields.
 */
package com.eltabex.sdk.base.network.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.login.ServerLogManager;
import com.eltabex.sdk.base.util.TextUtil;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendLog {

	// 需要发送的网络质量事件日志
	private static ArrayList<JSONObject> mEvents;

	/**
	 * Batch built by the latest send call, shared across calls.
	 */
	private static String sendLog;

	private static String GAME_LOG_FILE = "game_log_base";

	private static String GAME_LOG_FIELD = "game_log";

	// 预先保存上一次没有发送成功的日志
	private static String GAME_LOG_SEND = "game_log_send";

	public static void sendNetWorkLog(Context context,String logtest,String logtype,String logdetail) {
		try {
			SharedPreferences sp = context.getSharedPreferences(GAME_LOG_FILE,
					Context.MODE_APPEND);
			SharedPreferences.Editor editor = sp.edit();
			JSONObject eventJson = new JSONObject();
			try {
				// recordtype 0, apisource 1 and resultsource 1 are fixed; every slot not passed in
				// carries NO_DATA or WITHOUT_PORT.
				eventJson.put("recordtype", 0);
				eventJson.put("apisource", 1);
				eventJson.put("logtest", logtest);
				eventJson.put("logtype", logtype);
				eventJson.put("logdetail", logdetail);
				eventJson.put("resultsource", 1);
				eventJson.put("operate", CheckData.NO_DATA);
				eventJson.put("hosttest", CheckData.NO_DATA);
				eventJson.put("hostcommon", CheckData.NO_DATA);
				eventJson.put("port", CheckData.WITHOUT_PORT);
				eventJson.put("resulttest", CheckData.NO_DATA);
				eventJson.put("resulttest1", CheckData.NO_DATA);
				eventJson.put("resulttest2", CheckData.NO_DATA);
				eventJson.put("resultcommon", CheckData.NO_DATA);
				eventJson.put("resultcommon1", CheckData.NO_DATA);
				eventJson.put("resultcommon2", CheckData.NO_DATA);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 数组重置
			if (mEvents != null) {
				mEvents = null;
			}
			// A new list each time, so the stored field is overwritten with a one-element array,
			// not appended to.
			mEvents = new ArrayList<JSONObject>();
			mEvents.add(eventJson);
			String event = arrToStr(mEvents);
			editor.putString(GAME_LOG_FIELD, event);
			editor.commit();
			send(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 把事件数组转化为字符串
	private static String arrToStr(ArrayList<JSONObject> list) {
		JSONArray eventArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			eventArray.put(list.get(i));
		}
		return eventArray.toString();
	}

	/**
	 * 清理上次记录失败的日志
	 */
	public static void clearFailedLog(Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(GAME_LOG_FILE,
					Context.MODE_PRIVATE);
			// An empty string stays stored rather than removing the key; readFailedLog then
			// returns "" and send posts nothing from it.
			sp.edit().putString(GAME_LOG_FIELD, "").commit();
		}
	}

	/**
	 * 读取上次记录失败的日志
	 */
	public static String readFailedLog(Context context) {
		if (context == null)
			return null;
		SharedPreferences sp = context.getSharedPreferences(GAME_LOG_FILE,
				Context.MODE_PRIVATE);
		return sp.getString(GAME_LOG_FIELD, "");
	}


	/**
	 * 预先保存日志，如果发送失败，就记录到下次
	 */
	private static void saveFailSend(Context context, String sendLog) {

		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(GAME_LOG_FILE,
					Context.MODE_PRIVATE);
			sp.edit().putString(GAME_LOG_SEND, sendLog).commit();

		}
	}

	/**
	 * 清空预先保存的日志
	 */
	private static void clearSaveFailLog(Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(GAME_LOG_FILE,
					Context.MODE_PRIVATE);
			sp.edit().putString(GAME_LOG_SEND, "").commit();
		}
	}

	/**
	 * 把日志发到 log/sdk/network_log：code 为 "1" 时清空日志，否则留到下次发送
	 */
	private static void sendEventLog(final Context context, final String eventLogs) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, YwSyNetConfig.mApiSite + "log/sdk/network_log",
				getEventLogParams(context, eventLogs), new CheckLog.UploadCallBack() {
					@Override
					void onSucceed() {
						clearFailedLog(context);
						clearSaveFailLog(context);
					}

					@Override
					void onFailed() {
						// The merged batch is kept whole, and the next send appends it after the
						// pending events of that time.
						saveFailSend(context, eventLogs);
					}
				});
	}

	/**
	 * 获取网络质量监测的日志参数
	 */
	public static RequestParams getEventLogParams(Context context,
			String eventInfo) {
		JSONObject json = new JSONObject();
		json = ServerLogManager.getCommonJson(context, "");
		JSONObject saveLogJson = null;
		try {
			JSONObject dataJsonObject = null;
			JSONArray nodeJsonArray = null;
			// i is always 0, so saveLogJson is always new and the data, common and network_check
			// lookups below find nothing; the array is always parsed from eventInfo and common is
			// always the json from getCommonJson.
			int i = 0;
			if (i == 0) {
				saveLogJson = new JSONObject();

			}

			if (!saveLogJson.isNull("data")) {
				dataJsonObject = saveLogJson.getJSONObject("data");
			}

			if (dataJsonObject == null) {
				dataJsonObject = new JSONObject();
			}

			JSONObject commonJsonObject = null;
			if (!dataJsonObject.isNull("common")) {
				commonJsonObject = dataJsonObject.getJSONObject("common");
			}

			if (commonJsonObject == null) {
				commonJsonObject = new JSONObject();

			}

			if (!dataJsonObject.isNull("network_check")) {
				nodeJsonArray = dataJsonObject.getJSONArray("network_check");
			}
			if (nodeJsonArray == null) {
				// If eventInfo is not a JSON array, the exception skips the puts below and the
				// params carry an object without data.
				nodeJsonArray = new JSONArray(eventInfo);
			}
			dataJsonObject.put("network_check", nodeJsonArray);
			dataJsonObject.put("common", json);
			saveLogJson.put("data", dataJsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerLogManager.getEventRequestParams(saveLogJson);

	}

	public static void send(Context context) {
		sendLog = SendLog.readFailedLog(context);
		SharedPreferences sp = context.getSharedPreferences(GAME_LOG_FILE,
				Context.MODE_PRIVATE);
		String eventsSend = sp.getString(GAME_LOG_SEND, "");
		// Merges only when a failed batch exists: pending [A] and failed [B, C] give [A, B, C]. If
		// the pending field is empty, parsing it throws, sendLog stays empty and nothing is posted
		// on this call.
		if (!"".equals(eventsSend)) {
			JSONArray sendNew = null;
			try {
				sendNew = new JSONArray(sendLog);
				JSONArray sendOld = new JSONArray(eventsSend);
				if (sendOld != null) {
					for (int i = 0; i < sendOld.length(); i++) {
						sendNew.put(sendOld.get(i));
					}
				}
				sendLog = sendNew.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!TextUtil.isEmpty(sendLog)) {
			SendLog.sendEventLog(context, sendLog);
		}
	}
}
