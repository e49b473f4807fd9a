/*
 * Runs the system ping command on an AsyncTask and passes the listener the output, packet loss and
 * average round-trip time. ping() reads the whole output, trims reply lines and parses the summary
 * into instance fields that onPostExecute then reports. On an exception it reports PING_FAILURE
 * from the background thread and clears the listener.
 */
package com.eltabex.sdk.base.network.tool;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Ping {

	private NetworkDetectionTool.NetworkCheckListener mListener;
	public static Ping mPing;
	private NetPingTask Task;
	public static String PING_FAILURE = "FALILURE";
	private String pckLoss = "", avgTime = "";

	/**
	 * Listener and task are instance fields, so a second call before the first finishes sends the
	 * first result to the new listener.
	 */
	public void startPing(String url, NetworkDetectionTool.NetworkCheckListener listener) {
		mListener = listener;
		Task = new NetPingTask();
		Task.execute(url);
	}

	private String ping(String str) {
		String resault = "";
		Process p;
		try {
			// Ten probes with a deadline; waitFor means all output is read only after the command
			// ends.
			p = Runtime.getRuntime().exec("ping -c 10 -w 100 " + str);
			p.waitFor();

			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));

			String line;
			StringBuffer buffer = new StringBuffer();
			while ((line = in.readLine()) != null) {
				try {
					// 去掉回显行中的来源地址
					if (line.contains("from") && line.contains(":")) {
						// "64 bytes from host: icmp_seq=1" becomes "64 bytes : icmp_seq=1".
						int indexstart = line.indexOf("from");
						int indexstop = line.indexOf(":");
						String start = line.substring(0, indexstart);
						String stop = line.substring(indexstop, line.length());
						line = start + stop;
					}

					if (line.contains("min/avg/max/mdev")) {
						// For "rtt min/avg/max/mdev = 10.1/20.2/30.3/4.0 ms" the text between "="
						// and "ms" splits on "/" into four parts, and index 1 gives "20.2".
						int indexstart = line.indexOf("=");
						int indexstop = line.indexOf("ms");
						avgTime = line.substring(indexstart, indexstop).split(
								"/")[1];
					}
				}catch(Exception e){}
				buffer.append(line + "\n");

			}
			// Ending the finished process also closes its streams.
			p.destroy();
			resault = buffer.toString();

			int indexstart = resault.indexOf("received");
			int indexstop = resault.indexOf("packet loss");
			// On "10 received, 0% packet loss", skipping "received" plus 10 characters leaves "0%
			// ". If either marker is missing, an exception is thrown, and the listener gets
			// PING_FAILURE, only.
			pckLoss = resault.substring(indexstart + 10, indexstop);

		} catch (Exception e) {
			try {
				if (mListener != null)
					mListener.onfinish(PING_FAILURE, this.pckLoss, this.avgTime);
				e.printStackTrace();
			} catch (Exception e1) {

				if (mListener != null)
					mListener.onfinish(PING_FAILURE, this.pckLoss, this.avgTime);
				e1.printStackTrace();
			}
			// The failure is reported; onPostExecute must not report the raw output as well.
			mListener = null;
		}

		return resault;
	}

	private class NetPingTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String mPingResult = ping(params[0]);
			return mPingResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null after a failure, so nothing more is reported.
			if (mListener != null)
				mListener.onfinish(result, pckLoss, avgTime);
			if (Task != null) {
				Task = null;
			}
			super.onPostExecute(result);

		}
	};

}
