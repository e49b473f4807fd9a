/*
 * Checks whether a TCP connection to a host and port opens, using the Apache Commons Net
 * TelnetClient on a new thread, and reports TELNET_SUCCESS or TELNET_FAILURE to the listener. A
 * 10-second timer reports failure if connect has not returned by then. A successful connection is
 * closed at once.
 */
package com.eltabex.sdk.base.network.tool;

import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.telnet.TelnetClient;

public class Telnet {

	public static final String TELNET_SUCCESS = "1";
	public static final String TELNET_FAILURE = "0";

	private String mRemoteip = "";
	private int mRemoteport;
	private NetworkDetectionTool.NetworkCheckListener mNetworkCheckListener;

	/**
	 * Static, so it holds the outcome of the latest attempt across all instances.
	 */
	public static boolean isConnected = false;

	private TelnetClient tc;
	private static Message handlermsg = null;

	private Timer mTimer;

	public void telent(String remoteip, int remoteport,
			NetworkDetectionTool.NetworkCheckListener mListener) {

		this.mRemoteip = remoteip;
		this.mRemoteport = remoteport;
		this.mNetworkCheckListener = mListener;
		try {
			new Thread(downloadRun).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Runnable downloadRun = new Runnable() {
		public void run() {
			try {
				// Any timer left by an earlier attempt on this instance is cancelled before a new
				// one is made.
				cancelTimer();
				tc = new TelnetClient();
				handlermsg = new Message();
				try {
					// 10秒内未连上则按失败处理
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
						public void run() {
							// Cancelling ends the timer thread after this single run.
							mTimer.cancel();
							if (mNetworkCheckListener != null)
								mNetworkCheckListener.onfinish(
										TELNET_FAILURE, "", "");
							try {
								if (tc != null) {
									tc = null;
								}
							} catch (Exception e) {

							}
						}
					}, 10000);
					tc.connect(mRemoteip, mRemoteport);
					// Each end of the attempt cancels the 10-second timer: here when connect
					// returns, in the catch below when it throws.
					cancelTimer();
					isConnected = tc.isConnected();
					if (isConnected) {
						// Closed before reporting, so no connection outlives the check.
						tc.disconnect();

						if (mNetworkCheckListener != null)
							mNetworkCheckListener.onfinish(TELNET_SUCCESS,
									"", "");
					} else {
						if (mNetworkCheckListener != null)
							mNetworkCheckListener.onfinish(TELNET_FAILURE,
									"", "");

						tc.disconnect();

					}
				} catch (Exception e) {
					// connect throws on refusal, bad host or unreachable network; each becomes a
					// failure report.
					cancelTimer();
					if (mNetworkCheckListener != null)
						mNetworkCheckListener.onfinish(TELNET_FAILURE,
								"", "");
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

}
