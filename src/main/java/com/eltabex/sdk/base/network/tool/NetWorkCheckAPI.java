/*
 * Runs a staged network check of one host next to a fixed reference host: DNS lookup, then an HTTP
 * fetch, then ping, then traceroute. Each stage tests both hosts on separate threads, and the
 * tested host's stage starts the next stage only when DNS returns DNS_SUCCESS or the fetch reaches
 * onSuccess; ping always continues to traceroute. The paired results meet in static CheckData
 * fields, where finish flags and a sent flag let the thread that finishes second record and send
 * one log through CheckLog. The two public entry points throttle runs per kind with timestamps
 * kept in SharedPreferences.
 */
package com.eltabex.sdk.base.network.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;

import java.util.Timer;
import java.util.TimerTask;

public class NetWorkCheckAPI {

	private static NetWorkCheckAPI mNetWorkCheckAPI;
	/**
	 * Name of the SharedPreferences file that holds the last-run timestamps under the two keys
	 * below.
	 */
	private final String CHECKTIME = "CHECKTIME";
	private final String OLDCHECKTIME_GAME = "OLDCHECKTIME_GAME";
	private final String OLDCHECKTIME_SDK = "OLDCHECKTIME_SDK";

	private long checkNetWorkTimeGame = 0;
	private long checkNetWorkTimeSDK = 0;
	private long currentTime = 0;

	private long INTERVAL_GAME = 300000;// 防止多次检测，5分钟检测一回
	private long INTERVAL_SDK = 1800000;// 防止多次检测，30分钟检测一回
	/**
	 * Host of the most recent check call; every log records it as the tested host, whichever run
	 * produced the log.
	 */
	private String host_test = "";

	/**
	 * Static, so a second curl log scheduled before the first fires replaces it.
	 */
	private static Timer mTimer = null;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized NetWorkCheckAPI getInstance() {
		if (mNetWorkCheckAPI == null) {
			mNetWorkCheckAPI = new NetWorkCheckAPI();
		}
		return mNetWorkCheckAPI;
	}

	/**
	 * 检查游戏服务器
	 */
	public void checkNetWorkGame(Context context, String host) {
		// Stored before the throttle check, so a skipped call still changes the host that logs of
		// a run in flight report.
		host_test = host;
		if (startCheck(context, checkNetWorkTimeGame, OLDCHECKTIME_GAME,
				INTERVAL_GAME)) {
			// Game checks pass apisource 1 and SDK checks pass 0; both values travel unchanged to
			// CheckLog.recordLog.
			checkNetWork(context, host, 1, 1);
		}
	}

	/**
	 * 检查SDK服务器
	 */
	public void checkNetWorkSDK(Context context, String host) {
		host_test = host;
		if (startCheck(context, checkNetWorkTimeSDK, OLDCHECKTIME_SDK,
				INTERVAL_SDK)) {
			checkNetWork(context, host, 1, 0);
		}
	}

	/**
	 * 控制检测间隔时间
	 */
	private boolean startCheck(Context context, long checkTime,
			String saveCheckTime, long inetrval) {
		// Returns true and stores now as the last run when no timestamp exists or at least the
		// interval has passed; with 300000 and a stored 1,000,000, a call at 1,200,000 gives
		// 200,000 and returns false, one at 1,300,000 returns true and stores 1,300,000. Any
		// exception, such as a null context, returns false.
		boolean isCheck = false;
		long checkOldTime = 0;
		try {
			currentTime = System.currentTimeMillis();
			SharedPreferences oldSetSp = context.getSharedPreferences(CHECKTIME,
					Context.MODE_PRIVATE);
			checkOldTime = oldSetSp.getLong(saveCheckTime, 0);
			// 0 is the getLong default, so it means this kind has never run.
			if (checkOldTime != 0) {
				if ((currentTime - checkOldTime) < inetrval) {
					isCheck = false;
				} else {
					SharedPreferences setPreferences = context
							.getSharedPreferences(CHECKTIME,
									android.content.Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = setPreferences.edit();
					editor.putLong(saveCheckTime, currentTime);
					// commit writes synchronously, so the new timestamp is stored before the check
					// starts.
					editor.commit();
					isCheck = true;
				}

			} else {
				SharedPreferences setPreferences = context
						.getSharedPreferences(CHECKTIME,
								android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = setPreferences.edit();
				editor.putLong(saveCheckTime, currentTime);
				editor.commit();
				isCheck = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isCheck;
	}

	/**
	 * 检测DNS
	 * 
	 * @param host
	 */
	public void checkNetWork(final Context context, final String host,
			final int resultsource, final int apisource) {
		try {
			// Only exceptions thrown while starting the threads land here; errors inside the
			// threads are handled there.
			dns(context, host, resultsource, apisource);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * DNS域名检查
	 */
	public void dns(final Context context, final String host,
			final int resultsource, final int apisource) {
		// The flags are reset before either thread starts, so results of an earlier run cannot
		// count as finished for this one.
		CheckData.FINISH_DNS_TEST = false;
		CheckData.FINISH_DNS_COMMON = false;
		CheckData.SEND_DNSLOG = false;
		new Thread() {
			@Override
			public void run() {
				CommonTools mCommonTools = new CommonTools();
				mCommonTools.checkDNS(host, new CommonTools.CheckDNSListener() {
					@Override
					public void onfinish(String result) {
						try {
							// Only a successful lookup of the tested host leads on to the fetch
							// stage; the DNS log is written either way.
							if (CommonTools.DNS_SUCCESS.equals(result)) {
								crul(context, host, resultsource, apisource);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						CheckData.DNS_TEST = result;
						CheckData.FINISH_DNS_TEST = true;
						// Each thread sets its own finish flag, then checks the other's: only the
						// one finishing second finds both set, and SEND_DNSLOG keeps the pair to a
						// single log.
						if (CheckData.FINISH_DNS_COMMON
								&& !CheckData.SEND_DNSLOG) {
							CheckData.SEND_DNSLOG = true;
							sendDNSLog(context, resultsource, apisource);
						}
					}
				});

			};
		}.start();

		// The reference lookup runs in parallel and only feeds the log; it never starts a later
		// stage.
		new Thread() {
			@Override
			public void run() {
				CommonTools mCommonTools = new CommonTools();
				mCommonTools.checkDNS("baidu.com",
						new CommonTools.CheckDNSListener() {
							@Override
							public void onfinish(String result) {
								CheckData.DNS_COMMON = result;
								CheckData.FINISH_DNS_COMMON = true;
								if (CheckData.FINISH_DNS_TEST
										&& !CheckData.SEND_DNSLOG) {
									CheckData.SEND_DNSLOG = true;
									sendDNSLog(context, resultsource, apisource);
								}
							}
						});
			};
		}.start();
	}

	private void sendDNSLog(Context context, int resultsource, int apisource) {
		// Each host's DNS result fills both of its first two result slots, and the third slot
		// carries NO_DATA.
		CheckLog.recordLog(context, resultsource, apisource, "DNS",
				host_test, "baidu.com", CheckData.WITHOUT_PORT,
				CheckData.DNS_TEST, CheckData.DNS_TEST, CheckData.NO_DATA,
				CheckData.DNS_COMMON, CheckData.DNS_COMMON, CheckData.NO_DATA);
		CheckLog.send(context);
	}

	/**
	 * curl检测
	 */
	public void crul(final Context context, final String host,
			final int resultsource, final int apisource) {
		// Fetch flags are reset here for the same reason as in dns.
		CheckData.FINISH_CURL_TEST = false;
		CheckData.FINISH_CURL_COMMON = false;
		CheckData.SEND_CURLLOG = false;
		new Thread() {
			@Override
			public void run() {
				CommonTools mCommonTools = new CommonTools();
				mCommonTools.curl(host, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Only a successful fetch of the tested host continues to ping; a
							// failure ends the chain after its log.
							ping(context, host, resultsource, apisource);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The fetch result is logged as "1" on success and "0" on failure.
						CheckData.CURL_TEST = "1";
						CheckData.FINISH_CURL_TEST = true;
						if (CheckData.FINISH_CURL_COMMON
								&& !CheckData.SEND_CURLLOG) {
							CheckData.SEND_CURLLOG = true;
							sendCurlLog(context, resultsource, apisource);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CheckData.CURL_TEST = "0";
						CheckData.FINISH_CURL_TEST = true;
						if (CheckData.FINISH_CURL_COMMON
								&& !CheckData.SEND_CURLLOG) {
							CheckData.SEND_CURLLOG = true;
							sendCurlLog(context, resultsource, apisource);
						}
					}
				});
			}
		}.start();

		new Thread() {
			@Override
			public void run() {
				CommonTools mCommonTools = new CommonTools();
				mCommonTools.curl("baidu.com",
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								CheckData.CURL_COMMON = "1";
								CheckData.FINISH_CURL_COMMON = true;
								if (CheckData.FINISH_CURL_TEST
										&& !CheckData.SEND_CURLLOG) {
									CheckData.SEND_CURLLOG = true;
									sendCurlLog(context, resultsource, apisource);
								}

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								CheckData.CURL_COMMON = "0";
								CheckData.FINISH_CURL_COMMON = true;
								if (CheckData.FINISH_CURL_TEST
										&& !CheckData.SEND_CURLLOG) {
									CheckData.SEND_CURLLOG = true;
									sendCurlLog(context, resultsource, apisource);
								}
							}
						});
			}
		}.start();
	}

	private void sendCurlLog(final Context context, final int resultsource,
			final int apisource) {

		// Any pending curl log from an earlier call is cancelled, so only the latest one is sent.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		// The log is written 5000 ms later, and the CheckData values are read when the task runs,
		// not when it is scheduled.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				CheckLog.recordLog(context, resultsource, apisource,
						"CURL", host_test, "baidu.com",
						CheckData.WITHOUT_PORT, CheckData.CURL_TEST,
						CheckData.CURL_TEST, CheckData.NO_DATA,
						CheckData.CURL_COMMON, CheckData.CURL_COMMON,
						CheckData.NO_DATA);
				CheckLog.send(context);
				// Cancelling the timer ends its thread after this single task.
				mTimer.cancel();
			}
		}, 5000);

	}

	/**
	 * ping请求
	 */
	public void ping(final Context context, final String host,
			final int resultsource, final int apisource) {
		// Ping flags are reset before the two ping threads start.
		CheckData.Test_Ping = false;
		CheckData.Common_Ping = false;
		CheckData.SEND_LOG_Ping = false;
		new Thread() {
			@Override
			public void run() {
				Ping ping = new Ping();
				ping.startPing(host, new NetworkDetectionTool.NetworkCheckListener() {
					@Override
					public void onfinish(String result, String result1,
							String result2) {
						try {
							// Traceroute starts whatever the ping returned, including
							// PING_FAILURE.
							trace(context, host, resultsource, apisource);
						} catch (Exception e) {
							e.printStackTrace();
						}
						CheckData.pingResult_TEST = result;
						CheckData.pingPckLoss_TEST = result1;
						CheckData.pingAvgTime_TEST = result2;
						CheckData.Test_Ping = true;
						if (CheckData.Common_Ping && !CheckData.SEND_LOG_Ping) {
							sendPingLog(context, resultsource, apisource);
							CheckData.SEND_LOG_Ping = true;
						}
					}
				});
			}
		}.start();

		new Thread() {
			@Override
			public void run() {
				Ping ping = new Ping();
				ping.startPing("baidu.com",
						new NetworkDetectionTool.NetworkCheckListener() {
							@Override
							public void onfinish(String result, String result1,
									String result2) {
								CheckData.pingResult_COMMON = result;
								CheckData.pingPckLoss_COMMON = result1;
								CheckData.pingAvgTime_COMMON = result2;
								CheckData.Common_Ping = true;
								if (CheckData.Test_Ping
										&& !CheckData.SEND_LOG_Ping) {
									sendPingLog(context, resultsource, apisource);
									CheckData.SEND_LOG_Ping = true;
								}
							}
						});

			}
		}.start();
	}

	private void sendPingLog(Context context, int resultsource, int apisource) {
		CheckLog.recordLog(context, resultsource, apisource, "PING",
				host_test, "baidu.com", CheckData.WITHOUT_PORT,
				CheckData.pingResult_TEST, CheckData.pingPckLoss_TEST,
				CheckData.pingAvgTime_TEST, CheckData.pingResult_COMMON,
				CheckData.pingPckLoss_COMMON, CheckData.pingAvgTime_COMMON);
		CheckLog.send(context);
	}

	/**
	 * 路由追踪list
	 */
	public void trace(final Context context, final String host,
			final int resultsource, final int apisource) {
		// Traceroute runs in sequence rather than in parallel: the tested host first, then the
		// reference host from its callback, then the log, so no finish flags are needed.
		new Thread() {
			@Override
			public void run() {
				Traceroute traceRoute = new Traceroute(null, null, null,
						new NetworkDetectionTool.NetworkCheckListener() {
							@Override
							public void onfinish(String result, String result1,
									String result2) {
								CheckData.traceResult_TEST = result;
								CheckData.tracePckLoss_TEST = result1;
								CheckData.traceAvgTime_TEST = result2;
								// The reference trace begins only after the tested host's trace
								// has reported.
								traceCommon(context, "baidu.com",
										resultsource, apisource);
							}
						});
				traceRoute.startTrace(65, host);
			}
		}.start();
	}

	public void traceCommon(final Context context, final String host,
			final int resultsource, final int apisource) {
		new Thread() {
			@Override
			public void run() {
				Traceroute traceRoute = new Traceroute(null, null, null,
						new NetworkDetectionTool.NetworkCheckListener() {
							@Override
							public void onfinish(String result, String result1,
									String result2) {
								CheckData.traceResult_COMMON = result;
								CheckData.tracePckLoss_COMMON = result1;
								CheckData.traceAvgTime_COMMON = result2;
								// Reached once per run, after both traces have stored their
								// results.
								sendTraceLog(context, resultsource, apisource);
							}
						});
				traceRoute.startTrace(65, host);
			}
		}.start();
	}

	private void sendTraceLog(Context context, int resultsource, int apisource) {
		CheckLog.recordLog(context, resultsource, apisource,
				"TRACEROUTE", host_test, "baidu.com",
				CheckData.WITHOUT_PORT, CheckData.traceResult_TEST,
				CheckData.tracePckLoss_TEST, CheckData.traceAvgTime_TEST,
				CheckData.traceResult_COMMON, CheckData.tracePckLoss_COMMON,
				CheckData.traceAvgTime_COMMON);
		CheckLog.send(context);
	}

}
