/*
 * Stores the latest network check record in a SharedPreferences file and uploads it, adding any
 * earlier payload whose upload failed. recordLog writes a record and sets a static flag. send then
 * merges and posts. The reply either clears the stored data or keeps the merged payload for the
 * next send. When the flag from the latest recordLog call is set, each upload outcome also saves a
 * snapshot with its state and time, which getUploadLog reads back.
 */
package com.eltabex.sdk.base.network.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.login.ServerLogManager;
import com.eltabex.sdk.base.util.TextUtil;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckLog {

    /**
     * Keys in the check_log_base file: "check" holds the latest record, "check_sending" holds a
     * payload whose upload failed, and the three check_upload keys hold the snapshot of the last
     * upload with its state and time.
     */
    private static String EVENT_LOG_FILE = "check_log_base";
    private static String EVENT_LOG_FIELD = "check";
    private static String EVENT_LOG_UPLOAD = "check_upload";
    private static String EVENT_LOG_UPLOAD_STATE = "check_upload_state";
    private static String EVENT_LOG_UPLOAD_TIME = "check_upload_time";
    private static String EVENT_LOG_SEND = "check_sending";
    /**
     * Reset at the start of each recordLog and set only when both sources are SDK. saveUploadLog
     * reads it later, so the latest record decides whether the next upload outcome is saved.
     */
    private static boolean save_upload_log = false;
    private static String sendLog;
    private static ArrayList<JSONObject> mEvents;

    public static void recordLog(Context context, int resultsouce, int apisource, String operate, String hosttest, String hostcommon, int port,
                                 String resulttest, String resulttest1, String resulttest2,
                                 String resultcommon, String resultcommon1, String resultcommon2) {
        try {
            // Cleared before anything can throw, so a record that fails to be stored also disables
            // the upload snapshot.
            save_upload_log = false;
            //文件信息
            SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE, Context.MODE_APPEND);
            SharedPreferences.Editor editor = sp.edit();

            JSONObject eventJson = new JSONObject();

            // A JSONException here leaves the object only partly filled, but that object is still
            // stored below.
            try {
                eventJson.put("recordtype", CheckData.NETWORKCHECK);
                eventJson.put("resultsource", resultsouce);
                eventJson.put("apisource", apisource);
                eventJson.put("logtest", CheckData.NO_DATA);
                eventJson.put("logtype", CheckData.NO_DATA);
                eventJson.put("logdetail", CheckData.NO_DATA);
                eventJson.put("operate", operate);
                eventJson.put("hosttest", hosttest);
                eventJson.put("hostcommon", hostcommon);
                eventJson.put("port", port);
                eventJson.put("resulttest", resulttest);
                eventJson.put("resulttest1", resulttest1);
                eventJson.put("resulttest2", resulttest2);
                eventJson.put("resultcommon", resultcommon);
                eventJson.put("resultcommon1", resultcommon1);
                eventJson.put("resultcommon2", resultcommon2);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mEvents != null) {
                mEvents = null;
            }
            // A new list on each call means the stored array always holds exactly one record and
            // overwrites the previous "check" value, so unsent records do not pile up.
            mEvents = new ArrayList<JSONObject>();

            mEvents.add(eventJson);

            String event = arrToStr(mEvents);
            editor.putString(EVENT_LOG_FIELD, event);
            editor.commit();

            // For example, resultsouce 0 with apisource 0 sets the flag, while resultsouce 0 with
            // apisource 1 leaves it false.
            if (resultsouce == CheckData.SDK && (apisource == CheckData.SDK)) {
                save_upload_log = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String arrToStr(ArrayList<JSONObject> list) {
        JSONArray eventArray = new JSONArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            eventArray.put(list.get(i));
        }
        return eventArray.toString();
    }

    /**
     * Returns false on a parse error or on an element that is not an object; elements added before
     * the error stay in arr.
     */
    private static boolean strToArr(ArrayList<JSONObject> arr, String str) {
        try {
            JSONArray oldJson = new JSONArray(str);
            for (int i = 0; i < oldJson.length(); i++) {
                arr.add((JSONObject) oldJson.get(i));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs after a successful upload. It first snapshots the current record with state "true" (if
     * the flag allows it), then empties "check".
     */
    public static void clearFailedLog(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE,
                    Context.MODE_PRIVATE);
            String sendlog = sp.getString(EVENT_LOG_FIELD, "");
            saveUploadLog(context, sendlog, "true");
            sp.edit().putString(EVENT_LOG_FIELD, "").commit();
        }
    }

    /**
     * Returns "" when nothing has been recorded; it returns null only when context is null.
     */
    public static String readFailedLog(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE,
                Context.MODE_PRIVATE);
        String sendlog = sp.getString(EVENT_LOG_FIELD, "");
        return sendlog;
    }

    /**
     * Overwrites "check_sending" with the whole merged payload. Earlier failures survive because
     * send merges them in before posting. The snapshot gets state "false".
     */
    private static void saveFailSend(Context context, String sendLog) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE,
                    Context.MODE_PRIVATE);

            sp.edit().putString(EVENT_LOG_SEND, sendLog).commit();

            saveUploadLog(context, sendLog, "false");
        }
    }

    private static void clearSaveFailLog(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE,
                    Context.MODE_PRIVATE);
            sp.edit().putString(EVENT_LOG_SEND, "").commit();
        }
    }

    /**
     * The timestamp comes from CommonTools.getTime at the moment the outcome is saved.
     */
    private static void saveUploadLog(Context context, String sendLog, String result) {
        if (context != null && save_upload_log) {
            SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE,
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();
            editor.putString(EVENT_LOG_UPLOAD, sendLog);
            editor.putString(EVENT_LOG_UPLOAD_STATE, result);
            editor.putString(EVENT_LOG_UPLOAD_TIME, CommonTools.getTime());
            editor.commit();
        }
    }

    /**
     * Returns only the first record of the snapshot array, with sendtime and sendstate added. It
     * returns null when context is null, no snapshot exists, or the stored text does not parse.
     */
    public static JSONObject getUploadLog(Context context) {
        if (context == null) {
            return null;
        }

        JSONObject sendLog = null;

        SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE,
                Context.MODE_PRIVATE);
        String sendlog = sp.getString(EVENT_LOG_UPLOAD, "");
        String sendtime = sp.getString(EVENT_LOG_UPLOAD_TIME, "");
        String sendstate = sp.getString(EVENT_LOG_UPLOAD_STATE, "");
        if (!"".equals(sendlog)) {
            try {
                sendLog = new JSONArray(sendlog).getJSONObject(0);
                sendLog.put("sendtime", sendtime);
                sendLog.put("sendstate", sendstate);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return sendLog;
    }


    /**
     * Posts the merged records to log/sdk/network_check. A reply whose code is "1" clears the record and the kept
     * payload; any other reply, or a failure, keeps the payload for the next send.
     */
    private static void sendEventLog(final Context context,
                                     final String eventLogs) {
        // The callback runs after this method returns, which is why context and eventLogs are
        // final captures.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, YwSyNetConfig.mApiSite + "log/sdk/network_check",
                getEventLogParams(context, eventLogs), new UploadCallBack() {
                    @Override
                    void onSucceed() {
                        // Order matters: clearFailedLog reads "check" for the snapshot before
                        // emptying it, then the kept payload is dropped.
                        clearFailedLog(context);
                        clearSaveFailLog(context);
                    }

                    @Override
                    void onFailed() {
                        saveFailSend(context, eventLogs);
                    }
                });
    }

    /** The answer to a log upload: onSucceed when the reply's code is "1", onFailed for any other reply or a failure. */
    abstract static class UploadCallBack extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            try {
                // A reply that is not JSON or has no "code" throws a JSONException here, which is
                // caught, so control falls through to onFailed.
                if ("1".equals(new JSONObject(responseInfo.result).getString("code"))) {
                    onSucceed();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onFailed();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            onFailed();
        }

        abstract void onSucceed();

        abstract void onFailed();
    }

    public static RequestParams getEventLogParams(Context context,
                                                  String eventInfo) {
        // Because saveLogJson starts empty, the isNull checks find nothing and the body is built
        // fresh as {"data":{"network_check":<parsed eventInfo>,"common":<this json>}}.
        JSONObject json = ServerLogManager.getCommonJson(context, "");

        JSONArray nodeJsonArray = null;
        JSONObject saveLogJson = null;
        JSONObject commonJsonObject = null;
        JSONObject dataJsonObject = null;

        try {
            saveLogJson = new JSONObject();
            if (!saveLogJson.isNull("data")) {
                dataJsonObject = saveLogJson.getJSONObject("data");
            }
            if (dataJsonObject == null) {
                dataJsonObject = new JSONObject();
            }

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

                // If eventInfo is not a JSON array, the exception skips the puts below, and the
                // params are built from an empty object.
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

    /**
     * Posts the stored record with any kept failed payload. For example, "check" holding [A] and
     * "check_sending" holding [B,C] is sent as [A,B,C].
     */
    public static void send(Context context) {
        sendLog = CheckLog.readFailedLog(context);
        SharedPreferences sp = context.getSharedPreferences(EVENT_LOG_FILE,
                Context.MODE_PRIVATE);
        String eventsSend = sp.getString(EVENT_LOG_SEND, "");
        if (!"".equals(eventsSend)) {
            try {
                // When "check" is empty but a failed payload exists, parsing "" throws. sendLog
                // then stays empty and nothing is sent until a new record is stored.
                JSONArray sendNew = new JSONArray(sendLog);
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
        // Skips the upload entirely when there is nothing to send.
        if (!TextUtil.isEmpty(sendLog)) {
            CheckLog.sendEventLog(context, sendLog);

        }
    }

}
