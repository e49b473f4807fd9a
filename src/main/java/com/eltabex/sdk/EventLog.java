/*
 * Keeps two logs in SharedPreferences and uploads one of them. recordFailedLog adds a JSON object
 * to the static list mEvents and rewrites the whole list as a JSON array under "events" in
 * event_log_base. record with flg appends a bracketed text entry under the same key in
 * event_log_google. send merges the stored failures with a batch kept from an earlier failed send
 * and, after a 2 s delay, runs SendResultTask; success clears both entries, failure keeps the
 * merged batch under "event_sending". send does nothing while mSendResultTask is non-null, and
 * onPostExecute sets it back to null.
 */
package com.eltabex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.eltabex.sdk.base.login.ServerLogManager;
import com.eltabex.sdk.base.util.TextUtil;
import com.eltabex.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来记录日志和发送日志
 * 
 * */
public class EventLog {
	private static final String TAG = "event";
	/**
	 * Preference file names and keys: EVENT_LOG_FIELD holds the log text in both files, and
	 * EVENT_LOG_SEND holds the batch kept after a failed send.
	 */
	private static String EVENT_LOG_FILE = "event_log_base";
	private static String EVENT_LOG_GOOGLE = "event_log_google";
	private static String EVENT_LOG_FIELD = "events";
	private static String EVENT_LOG_SEND = "event_sending";

	/**
	 * Failures recorded in this process; the stored value is rewritten from this list on each
	 * recordFailedLog, so it reflects only the entries held here.
	 */
	private static ArrayList<JSONObject> mEvents = new ArrayList<JSONObject>();
	/**
	 * Non-null from the moment the delayed runnable creates a task until that task's
	 * onPostExecute; send checks it as a guard.
	 */
	private static SendResultTask mSendResultTask = null;

	static private JSONObject mLastEvent = null;

	public static String getLastEventId() {
		return getLastEvent("id");
	}

	/**
	 * Returns "" when no last event is held or the key is absent, because getString throws
	 * JSONException for a missing key.
	 */
	static private String getLastEvent(String key) {
		String ret = "";
		try {
			if (mLastEvent != null) {
				ret = mLastEvent.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 空实现,不记录任何内容
	 * */
	public static void record(Context context, String id, String label, String block) {
	}
	
	/**
	 * 记录失败日志,追加到 EVENT_LOG_FILE 中
	 * @param context
	 * @param action 事件类型
	 * @param block 失败的原因
	 * @param label 本地的数据信息
	 * */
	public static void recordFailedLog(Context context, int action ,String block, String label) {
		try {
			SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_APPEND);
			SharedPreferences.Editor editor = sp.edit();

			JSONObject eventJson = new JSONObject();

			try {
				// Example: action 3, block "timeout" and label "x" give
				// {"action":3,"reason":"timeout","ping":"x"}.
				eventJson.put("action", action);
				eventJson.put("reason", block);
				eventJson.put("ping",label);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mEvents.add(eventJson);
			// The whole list is serialized, not just the new entry, so two calls store a
			// two-element array.
			String event = arrToStr(mEvents);
			editor.putString(EVENT_LOG_FIELD, event);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录事件日志,追加到 EVENT_LOG_GOOGLE 中
	 * @param context
	 * @param id 
	 * @param label 本地的数据信息 。
	 * @param block
	 * @param flg 是否记录
	 * */
	public static void record(Context context, String id, String label, String block, boolean flg) {
		// With flg false nothing is logged or stored.
		if(!flg) {
			return;
		}
		try {
			DebugUtil.dev(TAG, "-- " + id + ", " + label + ", " + block + " context:" + context);
			SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_GOOGLE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			
			// Entries have no separator, so two calls give text like [a,b,c][d,e,f], and null
			// arguments appear as the text null.
			String event = "[" + id + "," + label + "," + block + "]";
			
			// Reads the current value from the same file so the new entry goes on its end.
			String saveLog = readEventLog(context);
			String appentStr = saveLog + event;
			editor.putString(EVENT_LOG_FIELD, appentStr);
			editor.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 把实体类就转换成jsonarry数组
	 * **/
	private static String arrToStr(ArrayList<JSONObject> list) {
		JSONArray eventArray = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			eventArray.put(list.get(i));
		}
		return eventArray.toString();
	}
	/**
	 * json数据转换成实体类
	 * */
	private static boolean strToArr(ArrayList<JSONObject> arr, String str) {
		// Returns false if str is not a JSON array or holds a non-object element; objects added
		// before the failure stay in arr.
		boolean ret = true;
		try {
			JSONArray oldJson = new JSONArray(str);
			for(int i = 0; i < oldJson.length(); i++) {
				arr.add((JSONObject) oldJson.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	/**
	 * 清除失败日志(EVENT_LOG_FILE)
	 * */
	public static void clearFailedLog(Context context) {
		// The in-memory list goes too, or the next recordFailedLog would write the cleared events back.
		mEvents.clear();
		SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_PRIVATE);
		// Stores an empty string rather than removing the key, so readFailedLog then returns "".
		sp.edit().putString(EVENT_LOG_FIELD, "").commit();
	}
	
	
	/**
	 * 清除SharedPreferences（事件日志）的数据
	 * */
	public static void clearEventLog(Context context){
		SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_GOOGLE, Context.MODE_PRIVATE);
		sp.edit().putString(EVENT_LOG_FIELD, "").commit();
	}
	/** 读取失败的日志 */
	public static String readFailedLog(Context context) {
		SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_PRIVATE);
		String events = sp.getString(EVENT_LOG_FIELD, "");
		return events;
	}
	
	/** 读取事件的日志 */
	public static String readEventLog(Context context) {
		SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_GOOGLE, Context.MODE_PRIVATE);
		String events = sp.getString(EVENT_LOG_FIELD, "");
		return events;
	}

	/**
	 * Overwrites any earlier kept batch; send has already merged that batch into sendLog when both
	 * values parse as JSON arrays.
	 */
	static private void saveFailSend(Context context, String sendLog) {
		SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_APPEND);
		sp.edit().putString(EVENT_LOG_SEND, sendLog).commit();
	}

	static private void clearSaveFailLog(Context context) {
		SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_APPEND);
		sp.edit().putString(EVENT_LOG_SEND, "").commit();
	}

	/**
	 * Batch text for the current send, shared between send and the failure callback that stores
	 * it.
	 */
	private static String sendLog = null;
	/**
	 * 发送事件日志,当前未实现,总是返回空字符串。
	 * */
	static private String sendEventLog(Context context, String eventLogs) {
		return "";
	}
	/**
	 * 获取请求事件时候的请求参数。
	 * @param eventInfo 需要发送的事件参数。
	 * */
	public static RequestParams getEventLogParams(Context context, String eventInfo) {
		JSONObject json = ServerLogManager.getCommonJson(context, "");

		JSONObject saveLogJson = null;
		JSONObject dataJsonObject = null;
		JSONObject commonJsonObject = null;
		JSONArray nodeJsonArray = null;
		// saveLogJson is always new here, so the data, common and login_fail lookups find nothing
		// and the result is {"data":{"login_fail":<eventInfo array>,"common":<common json>}}; if
		// eventInfo is not JSON array text, the exception leaves saveLogJson as {}.
		try {
			if (saveLogJson == null) saveLogJson = new JSONObject();
			if (!saveLogJson.isNull("data")) dataJsonObject = saveLogJson.getJSONObject("data");
			if (dataJsonObject == null) dataJsonObject = new JSONObject();
			if (!dataJsonObject.isNull("common")) commonJsonObject = dataJsonObject.getJSONObject("common");
			if (commonJsonObject == null) commonJsonObject = new JSONObject();
			if (!dataJsonObject.isNull("login_fail")) nodeJsonArray = dataJsonObject.getJSONArray("login_fail");
			if (nodeJsonArray == null) nodeJsonArray = new JSONArray(eventInfo);
			dataJsonObject.put("login_fail", nodeJsonArray);
			dataJsonObject.put("common", json);
			saveLogJson.put("data", dataJsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ServerLogManager.getEventRequestParams(saveLogJson);
	}

	public static void send(Context context) {
		if (mSendResultTask == null) {
			sendLog = readFailedLog(context);
			SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_APPEND);
			String eventsSend = sp.getString(EVENT_LOG_SEND, "");
			// The newly stored failures come first, followed by the earlier failed batch, which is
			// also sent when there are no new failures. If either value is not a JSON array, the
			// merge is skipped and sendLog keeps only the new failures.
			if (!"".equals(eventsSend)) {
				try {
					JSONArray sendNew = new JSONArray("".equals(sendLog) ? "[]" : sendLog);
					JSONArray sendOld = new JSONArray(eventsSend);
					if (sendOld != null) {
						for (int i = 0;i < sendOld.length();i++) {
							sendNew.put(sendOld.get(i));
						}
					}
					sendLog = sendNew.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (!TextUtil.isEmpty(sendLog)) {
				// context must be an Activity: the 2000 ms delay is posted to its window's decor
				// view, whose handler runs the runnable on the main thread, where
				// AsyncTask.execute must be called.
				int delayTime = 2000;
				((Activity)context).getWindow()                  
				.getDecorView()         
				.postDelayed(new Thread() {
					// The Thread object serves only as a Runnable: postDelayed calls run()
					// directly and no new thread starts.
					public void run() {
						mSendResultTask = new SendResultTask(context) {
							@Override
							void onSucceed() {
								// Both the failure log and the kept batch are cleared, since the
								// merged batch held both.
								clearFailedLog(context);
								clearSaveFailLog(context);
							}

							@Override
							void onFailed() {
								// On failure the merged batch is kept under EVENT_LOG_SEND, and
								// the failures it took in are cleared so the next send does not
								// merge them in twice.
								saveFailSend(context, sendLog);        
								clearFailedLog(context);
							}
						};
						// The batch reaches doInBackground as params[0].
						mSendResultTask.execute(sendLog);
					}
				}, delayTime);
			}
		}
	}

	/**
	 * Runs sendEventLog off the main thread and turns its reply into onSucceed or onFailed, which
	 * send overrides.
	 */
	private static class SendResultTask extends AsyncTask<String, Void, String> {
		private Context context;
		private long start = System.currentTimeMillis();

		private SendResultTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			start = System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(String... params) {
			// ret stays null if sendEventLog throws; the exception is also written to the SLog
			// file.
			String ret = null;
			try {
				String eventLogs = params[0];
				ret = sendEventLog(context, eventLogs);
			} catch(Exception e) {
				e.printStackTrace();
				SLog.e(e);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A reply counts as success only if it is a JSON object whose code is the String
				// "1"; an empty or non-JSON reply throws JSONException, and a numeric 1 is an
				// Integer, so both lead to onFailed.
				JSONObject json = new JSONObject(result);
				if (json.has("code") && "1".equals(json.get("code"))) {
					onSucceed();
				} else {
					onFailed();
				}
			} catch (JSONException e) {
				onFailed();
			}
			// Cleared after either callback, so a later send can start a new task.
			mSendResultTask = null;
		}

		void onSucceed() {}

		void onFailed() {}
	}
}
