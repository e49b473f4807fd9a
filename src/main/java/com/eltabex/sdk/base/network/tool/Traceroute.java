/*
 * Runs a hop-by-hop route trace by calling the system ping with a growing TTL, one AsyncTask per
 * TTL. Each hop and a final summary are reported through a Handler and a listener. startTrace
 * resets the shared static state and starts the first task at TTL 1. Each task pings three times,
 * parses the reply's address, time and loss into a TracerouteContainer, appends it to traces and
 * sends a per-hop message. onPostExecute then starts the next task or finishes with sendLog.
 * Because all of this state is static, every Traceroute instance shares one trace.
 */
package com.eltabex.sdk.base.network.tool;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class Traceroute {
	/**
	 * Markers searched for in ping's output; the fixed offsets in the parsers below are tied to
	 * these strings' lengths.
	 */
	private static final String SMALL_FROM_PING = "from";
	private static final String FROM_PING = "From";
	private static final String PARENTHESE_OPEN_PING = "(";
	private static final String PARENTHESE_CLOSE_PING = ")";
	private static final String UNREACHABLE_PING = "100%";
	private static final String TIME_PING = "time=";
	private static final String LOSS = "received";
    private static final String PACKET = "packet";
	private static final String PING = "PING";
	private static final String EXCEED_PING = "exceed";
	/**
	 * Hops of the current trace in TTL order; startTrace replaces the list and each task run
	 * appends one entry.
	 */
	private static List<TracerouteContainer> traces;
	/**
	 * Milliseconds from starting ping to its last line containing "from" or "From", across three
	 * packets; it is not reset between runs, so a run without such a line keeps the previous
	 * value.
	 */
	private static String elapsedTime;
	/**
	 * TTL of the run in progress, starting at 1; onPostExecute raises it by one or jumps it to
	 * maxTtl.
	 */
	private static int ttl=1;

	/**
	 * Loss and per-packet time of the target from the last sendLog; both keep their old values
	 * when the summary finds no target entry.
	 */
	private static String pckLoss = "";
	private static String avgTime = "";
	
	/**
	 * Target address read from ping's header on the TTL 1 run; a hop whose address equals it is
	 * treated as the target.
	 */
	public static String ipToPing;
	private static ProgressDialog progressDialog;
	/**
	 * Task started by startTrace; later runs are created in onPostExecute and are not stored here.
	 */
	private static ExecuteTracerouteAsyncTask Task;

	private static TextView txtView;
	private static Handler mHandler;
	private static NetworkDetectionTool.NetworkCheckListener mListener;
	private static String mUrl="";
	private String traceResult="";

	/**
	 * Arguments go into static fields, so the most recently built instance's handler, dialog and
	 * listener receive the results of any trace in progress.
	 */
	public Traceroute(TextView txt, ProgressDialog progress, Handler handler, NetworkDetectionTool.NetworkCheckListener listener) {
		txtView=txt;
		progressDialog=progress;
		mHandler=handler;
		mListener=listener;
	}

	/**
	 * Resets the TTL, target and hop list and cancels the previous first task before starting at
	 * TTL 1; mttl is the highest TTL tried. On Honeycomb and later the first run uses the thread
	 * pool executor, while chained runs use execute().
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void startTrace(int mttl, String url) {
			ipToPing = "";
			ttl = 1;
			mUrl=url;
			if(Task!=null){
				Task.cancel(true);
				Task=null;
			}

			traces = new ArrayList<TracerouteContainer>();

			Task = new ExecuteTracerouteAsyncTask(mttl, url);
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
				Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				Task.execute();

	}

	/*
	* Send the LOG to UI
	*/
	private static void sendResultInLog (TracerouteContainer trace){
		// Per-hop messages are skipped for one fixed host name; the final summary from sendLog is
		// still sent.
		if(!"baidu.com".equals(mUrl)) {
			int color =0;
			String res;
			Message handlermsg = new Message();
			if (ipToPing.equals(trace.getIp())) {
				// The elapsed time covers three pings, so dividing by 3 gives a per-packet figure:
				// "150" is shown as 50.0.
				String lastres = "ip:"+ trace.getIp() + "\n  loss:" + trace.getLoss() + "%  avg time:" + Float.parseFloat(trace.getElapsedTime()) / 3 + "\n";
				// The target's loss picks the color: " 20" is at least 10 but below 30, so the
				// second color is used; other hops keep color 0. parseDouble accepts the leading
				// space left by parseLossPck.
				if (Double.parseDouble(trace.getLoss()) < 10) {
					color = 0xFF009F3C;
				} else if (Double.parseDouble(trace.getLoss()) < 30) {
					color = 0xFFF29041;
				} else {
					color = 0xFFFF0000;
				}
				handlermsg.what = NetworkDetectionTool.TRACE_OK;
				handlermsg.arg1 = color;
				handlermsg.obj = lastres;

				if (mHandler != null) {
					mHandler.sendMessage(handlermsg);
				}
			} else {
				res = "ip:" + trace.getIp() + "  avg time:  " + Float.parseFloat(trace.getElapsedTime()) / 3 + "\n";

				handlermsg.what = NetworkDetectionTool.TRACE_OK;
				handlermsg.arg1 = color;
				handlermsg.obj = res;

				if (mHandler != null) {
					mHandler.sendMessage(handlermsg);
				}
			}
		}
	}
	/**
	 * Builds the summary from every stored hop, putting the target's line last whatever its
	 * position, and records its loss and per-packet time. The text goes to the handler as
	 * TRACE_FINISH and to the listener along with those two values.
	 */
	private static void sendLog () {
		String res = "";
		String lastres = "";
		for (int i=0;i<traces.size();i++) {
			if (ipToPing.equals(traces.get(i).getIp())) {
				lastres = "ip:" + traces.get(i).getIp() + "\n  loss:" + traces.get(i).getLoss() + "%  avg time:" + Float.parseFloat(traces.get(i).getElapsedTime()) / 3 + "\n";
				pckLoss = traces.get(i).getLoss()+"%";
				avgTime = ""+Float.parseFloat(traces.get(i).getElapsedTime()) / 3;
			} else {
				res += "ip:" + traces.get(i).getIp() + "  avg time:  " + Float.parseFloat(traces.get(i).getElapsedTime()) / 3 + "\n";
			}
		}
		
		Message handlermsg = new Message();
		handlermsg.what = NetworkDetectionTool.TRACE_FINISH;
		handlermsg.obj = res + lastres;
		if(mHandler!=null){
			mHandler.sendMessage(handlermsg);
		}

		if(mListener != null){
			mListener.onfinish(res + lastres,pckLoss,avgTime);
		}
	}
	
	private static String parseIpFromPing(String ping) {
		String ip = "";
		if (ping.contains(FROM_PING)) {
			int index = ping.indexOf(FROM_PING);
			ip = ping.substring(index+5);
			// The parenthesis search covers all remaining output, not just the From line.
			if(ip.contains(PARENTHESE_OPEN_PING)){
				int indexOpen = ip.indexOf(PARENTHESE_OPEN_PING);
				int indexClose = ip.indexOf(PARENTHESE_CLOSE_PING);
				ip = ip.substring(indexOpen+1, indexClose);
			}else{
				int index1;
				ip = ip.substring(0, ip.indexOf("\n"));
				if(ip.contains(":")){
					index1 = ip.indexOf(":");
				}else{
					// Without a colon, the address ends at the first space.
					index1 = ip.indexOf(" ");
				}
				ip = ip.substring(0, index1);
			}
		} else {
			// Output without a capitalised "From", such as lowercase reply lines, falls back to
			// the first parenthesised text in the whole output.
			int indexOpen = ping.indexOf(PARENTHESE_OPEN_PING);
			int indexClose = ping.indexOf(PARENTHESE_CLOSE_PING);
			ip = ping.substring(indexOpen+1, indexClose);

		}
		return ip;
	}
	 
	private static String parseIpToPingFromPing(String ping) {
		String ip = "";
			if (ping.contains(PING)) {
				int indexOpen = ping.indexOf(PARENTHESE_OPEN_PING);
				int indexClose = ping.indexOf(PARENTHESE_CLOSE_PING);
				ip = ping.substring(indexOpen+1, indexClose);
				
			}
		return ip;
	}

	/**
	 * For "time=12.3 ms" this skips the five characters of "time=" and stops at the next space,
	 * returning "12.3"; only the first time= in the output is read.
	 */
	private static String parseTimeFromPing(String ping) {
		String time = "";
		if (ping.contains(TIME_PING)) {
			int index = ping.indexOf(TIME_PING);
			time = ping.substring(index+5);
			index = time.indexOf(" ");
			time = time.substring(0,index);
		}
		return time;
	}

	/**
	 * For "3 packets transmitted, 2 received, 33% packet loss" the text after "received," is " 33%
	 * packet loss", and cutting two characters before "packet" leaves " 33"; without "received"
	 * the result is an empty string.
	 */
	private static String parseLossPck(String ping) {
		String loss = "";
		if (ping.contains(LOSS)) {
			int index = ping.indexOf(LOSS);
			loss = ping.substring(index+9);
			loss = loss.substring(0, loss.indexOf(PACKET)-2);
		}
		return loss;
	}
	/*
	 * Command Ping IP
	 */
	public static class ExecuteTracerouteAsyncTask extends
			AsyncTask<Void, Void, String> {
		/**
		 * Highest TTL of the trace; a run at this TTL ends the chain.
		 */
		private int maxTtl;
		private String url;

		public ExecuteTracerouteAsyncTask(int maxTtl, String url) {
			super();
			this.maxTtl = maxTtl;
			this.url = url;
		}

		/**
		 * Runs one ping at the current TTL and turns its output into one hop entry. An IOException
		 * only leaves res empty, which then fails in parsing and also lands in the outer catch.
		 * That catch handles launchPing's argument checks and any parse failure: it reports
		 * TRACE_FAILED and returns an empty string.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String res = "";
			Message handlermsg = new Message();
			try {
				try {
					res = launchPing(url);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				TracerouteContainer trace;
				if(res.contains(UNREACHABLE_PING)&&!res.contains(EXCEED_PING)){
					// The header's address is the target's, so a silent hop is shown as "*".
					trace = new TracerouteContainer("", "*", elapsedTime);
				}else {
					// The time from the reply line is used only on the maxTtl run; other runs use
					// elapsedTime.
					trace = new TracerouteContainer("", parseIpFromPing(res), (ttl==maxTtl)?parseTimeFromPing(res):elapsedTime);
				}
				try {
					// If this throws UnknownHostException, the three setters are skipped, so the
					// entry keeps the constructor's time and has no loss. A successful lookup
					// overwrites the time with elapsedTime.
					InetAddress inetAddr = InetAddress.getByName(trace.getIp());
					String hostname = inetAddr.getHostName();
					trace.setHostname(hostname);
					trace.setElapsedTime(elapsedTime);
					trace.setLoss(parseLossPck(res));
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				// The entry is appended before the message is sent; onPostExecute reads the list's
				// last element.
				traces.add(trace);
				sendResultInLog(trace);
			}catch (Exception e){
				// An empty result makes onPostExecute end the trace, not read a missing hop.
				res = "";
				handlermsg.what = NetworkDetectionTool.TRACE_FAILED;
				if(mHandler!=null){
					mHandler.sendMessage(handlermsg);
				}
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				e.printStackTrace();
			}
		return res;
		}

		/**
		 * Runs "ping -c 3 -t <ttl> host" as separate arguments and reads standard output to the
		 * end before destroying the process.
		 */
		private String launchPing(String url) throws IOException {
			// A host starting with "-" is rejected so that ping cannot take it as an option; this
			// exception and the empty-output one reach doInBackground's outer catch.
			if (url != null && url.trim().startsWith("-")) {
				throw new IllegalArgumentException();
			}
			String[] command = {"ping", "-c", "3", "-t", String.valueOf(ttl), url == null ? null : url.trim()};
			long startTime = System.nanoTime();
			Process p = Runtime.getRuntime().exec(command);
			BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String res = "";
			String s;
			while ((s = stdInput.readLine()) != null) {
				res += s +"\n";
				if(s.contains(FROM_PING)||s.contains(SMALL_FROM_PING)){
				    // Updated on every line mentioning from, so the time ends at the last reply or
				    // hop message; dividing by 1000000f turns nanoseconds into milliseconds.
				    elapsedTime = "" + (int) ((System.nanoTime() - startTime) / 1000000f);
				}
			}
			p.destroy();
			if(res.equals("")){
				throw new IllegalArgumentException();
			}
			// Only the TTL 1 run sets the target address, so later runs compare against that
			// value.
			if(ttl==1){
				ipToPing = parseIpToPingFromPing(res);
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result comes from the failure path, which has already sent TRACE_FAILED, so
			// only the dialog is closed and no further run starts.
			if(TextUtils.isEmpty(result)){
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
			}else {
				// Once the target answers, the trace jumps to maxTtl for one more run that
				// replaces this entry, and that run sends the summary. Otherwise the next TTL is
				// tried until maxTtl, whose run sends the summary without the target.
				if(traces.get(traces.size()-1).getIp().equals(ipToPing)){
					// With maxTtl 30 and the target answering at TTL 5, ttl becomes 30 and one
					// more ping runs. That run's entry matches the target and ttl equals maxTtl,
					// so sendLog is called.
					if(ttl<maxTtl){
						ttl = maxTtl;
						traces.remove(traces.size()-1);
						new ExecuteTracerouteAsyncTask(maxTtl, url).execute();
					}else{
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						if(Task!=null){
							Task=null;
						}
						sendLog();
					}
				}else{
					if (ttl < maxTtl) {
						ttl++;
						new ExecuteTracerouteAsyncTask(maxTtl,url).execute();
					} else {
						// maxTtl is reached without the target answering: the trace ends here.
						if(progressDialog!=null){
							progressDialog.dismiss();
						}
						if(Task!=null){
							Task=null;
						}
						sendLog();
					}
				}
				super.onPostExecute(result);
			}
		}
	}
}
