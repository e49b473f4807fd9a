/*
 * Builds a full-screen network diagnostics dialog entirely in code and runs ping, traceroute, a
 * port connect check ("telnet") and a download test against a host the user types in. The ping,
 * traceroute and port checks also run against a fixed reference host. Button clicks validate the
 * input, show a non-cancelable progress dialog and start worker threads. Results come back through
 * NetworkCheckListener callbacks and Message codes posted to the Handler, which writes them into
 * the page views. Run state is shared through static CheckData fields (target host, result
 * strings, completion flags), so one combined record per test reaches CheckLog once both hosts
 * have reported. The latest ping, traceroute and telnet texts are also kept in SharedPreferences
 * for the Show Log button.
 */
package com.eltabex.sdk.base.network.tool;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltabex.sdk.BaseLanguageUtils;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.ui.Config;
import com.eltabex.sdk.base.ui.SdkDialog;
import com.eltabex.sdk.base.util.NetUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * Used as a singleton. init creates every view and stores it in instance fields. The click
 * listener then moves those views in and out of one root column, and the Handler updates them from
 * results posted by worker threads.
 */
public class NetworkDetectionTool {
	
	/**
	 * SharedPreferences file that holds the last saved text per test, under the keys PING,
	 * TRACEROUTE and TELNET.
	 */
	private final String NETWORK_CHECK = "NetWork_Check";
	
	/**
	 * Replaced on every init. The close button dismisses whichever dialog this field refers to at
	 * the time of the click.
	 */
	private static Dialog mDialog = null;
	public static boolean showTool = false;
	/**
	 * The instance handed out by getInstance; all views, the handler and the progress dialog hang
	 * off it.
	 */
	private static NetworkDetectionTool mYwSelectPayWay = null;
	private TextView serverIP = null;
	/**
	 * Static and set only by init. Clicks, log saving and the IP helpers all read it, so init must
	 * run before any of them.
	 */
	private static Context mContext;
	/**
	 * Running text of the current traceroute, grown by each TRACE_OK message and cleared when the
	 * Traceroute action button is pressed.
	 */
	private String traceResult = "";
	/**
	 * helpTxt stays hidden until the first result arrives; the Handler makes it visible.
	 */
	private TextView helpTxt, downloadTxt;
	private EditText pingTxt, traceTxt, telentTxt, uploadLogTxt;

	private EditText mEditIP;
	private EditText mPort;
	private Button btnClose;

	/**
	 * Action buttons that start a test. The tab buttons below only switch pages. The click
	 * listener tells them apart by object identity.
	 */
	private Button mBtnPing,mBtnTrace,mBtnTelnet,mBtnDonwnload,mBtnShowLastLog,mBtnShowUploadLog;

	/**
	 * Tab buttons of the menu row. The selected tab gets the image background and the others get
	 * none.
	 */
	private Button mStrtPage,mPingPage,mTracePage,mTelnetPag,mDownloadPage,mUploadlogPage;

	/**
	 * mFrameLayout is the root column shown in the dialog. The other layouts are pages that are
	 * attached to it only while their tab is active.
	 */
	private LinearLayout mLayoutMenu,mFrameLayout,mTopLinearLayout,mStartLayout,mPingLayout,mTraceLayout,mTelnetLayout,mDownloadLayout,mUploadLayout;
	/**
	 * Reassigned by each test start. It is dismissed by the ping callback, the telnet Handler
	 * cases, the Traceroute runner or a double press of Back.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Values for Message.what that the test runners and this class post to handler. Only the
	 * switch in handleMessage gives them meaning.
	 */
	public static final int TELNET_OK =0;
	public static final int TELNET_FAILED=1;
	public static final int PING_FINISH=2;
	public static final int DOWMLOAD_LOADING=3;
	public static final int DOWMLOAD_OK=4;
	public static final int DOWNLOAD_FAILED=5;
	public static final int TRACE_OK=6;
	public static final int TRACE_FAILED=7;
	public static final int TRACE_FINISH=8;
	public static final int DOWMLOAD_START=9;

	/**
	 * Hop limit passed to startTrace for both the user-host trace and the reference-host trace.
	 */
	public static final int MAX_TTL = 65;

	/**
	 * Completion callback for the Ping, Traceroute and Telnet runners. The callbacks in this class
	 * update the result text views only by posting messages to handler. A telnet result of "1" is
	 * treated as success.
	 */
	public interface NetworkCheckListener {
		public void onfinish(String result,String pckLoss,String avgTime);
	}

	/**
	 * Public, but the class keeps state through getInstance, and that is the path the rest of this
	 * code assumes.
	 */
	public NetworkDetectionTool() {
	}
	
	/**
	 * Lazily creates the instance on the first call. Its field initializers build a Handler with
	 * no Looper argument, which binds to the calling thread's Looper. The first call must
	 * therefore come from a Looper thread, in practice the main thread, for handleMessage to be
	 * allowed to change views.
	 */
	public static NetworkDetectionTool getInstance() {
		if (mYwSelectPayWay == null) {
			mYwSelectPayWay = new NetworkDetectionTool();
		}
		return mYwSelectPayWay;
	}
	
	/**
	 * Any exception thrown while building the UI is printed and swallowed, so a failure leaves no
	 * dialog on screen instead of propagating to the caller.
	 */
	public void show(Context context) {
		try {
			init(context);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call builds a fresh view tree and reassigns every view field, so references from an
	 * earlier dialog are dropped. It must run on the main thread because it creates views and
	 * shows a dialog.
	 */
	public void init(Context context){
		mContext = context;
		getLocalIp();
		LinearLayout.LayoutParams layoutParams = null;
		int conner = Config.dpiToPx(2.0f);
		// One white drawable with 2dp corners serves as background for both the outer FrameLayout
		// and the inner column.
		GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] { 0xFFFFFFFF, 0xFFFFFFFF });
		gd.setCornerRadius(conner);
		FrameLayout layoutAll = new FrameLayout(mContext);
		// The outer layout and the column are sized to the screen dimensions that Config holds in
		// pixels.
		FrameLayout.LayoutParams paramsAll = new FrameLayout.LayoutParams(Config.screenWidth, Config.screenHeight);
		layoutAll.setBackgroundDrawable(gd);
		layoutAll.setLayoutParams(paramsAll);

		LinearLayout frame = new LinearLayout(mContext);
		frame.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutTopParams = new LinearLayout.LayoutParams(Config.screenWidth, Config.screenHeight);
		frame.setLayoutParams(layoutTopParams);		
		frame.setBackgroundDrawable(gd);
		
		mFrameLayout = frame;
		
		LinearLayout topLinearLayout = new LinearLayout(mContext);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Config.dpiToPx(50f));
		GradientDrawable gdTitle = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] { 0xffE3EBED, 0xffE3EBED});
		topLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		topLinearLayout.setBackgroundDrawable(gdTitle);
		topLinearLayout.setLayoutParams(layoutParams);
		
		mTopLinearLayout = topLinearLayout;

		TextView titletxtView = new TextView(mContext);
		LinearLayout.LayoutParams txtlayoutParams1 = new LinearLayout.LayoutParams(Config.dpiToPx(300f), Config.dpiToPx(50f));
		txtlayoutParams1.leftMargin = Config.dpiToPx(10f);
		titletxtView.setLayoutParams(txtlayoutParams1);
		titletxtView.setGravity(Gravity.CENTER_VERTICAL);
		titletxtView.setTextSize(20);
		titletxtView.setTextColor(0xffff7800);
		// The title is set only for region values "5", "6" and "8". Any other region leaves the
		// title TextView empty.
		if ("5".equals(AppInfo.getDefault(mContext).region)) 
			titletxtView.setText("Acme TH Game Network Tool");
		else if ("6".equals(AppInfo.getDefault(mContext).region))
			titletxtView.setText("Acme EN Game Network Tool");
		else if ("8".equals(AppInfo.getDefault(mContext).region))
			titletxtView.setText("More Game Network Tool");

		Button btnclose = new Button(mContext);
		layoutParams = new LinearLayout.LayoutParams(Config.dpiToPx(40f), Config.dpiToPx(40f));
		// Places the close button flush with the right edge minus 10dp. The title takes 10dp
		// margin plus 300dp, this margin adds width minus 360dp, and the button adds 40dp, so its
		// right edge sits at width minus 10dp.
		layoutParams.leftMargin = Config.screenWidth - Config.dpiToPx(360f);
		layoutParams.topMargin = Config.dpiToPx(1f);
		btnclose.setLayoutParams(layoutParams);
		btnclose.setTextSize(TypedValue.COMPLEX_UNIT_PX,Config.dpiToPx(20F));
		btnclose.setTextColor(0xff8d8d8d);
		btnclose.setPadding(0, 0, 0, 0);
		// The close button draws only an image background loaded through Config.getDrawable, so
		// its appearance depends on that asset being available.
		btnclose.setBackgroundDrawable(Config.getDrawable("logout.png"));
		btnclose.setOnClickListener(click);

		btnClose = btnclose;
		
		topLinearLayout.addView(titletxtView);
		topLinearLayout.addView(btnclose);
		
		LinearLayout layoutMenu = new LinearLayout(mContext);
		layoutMenu.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutMenuParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutMenuParams.topMargin = Config.dpiToPx(10f);
		layoutMenu.setLayoutParams(layoutMenuParams);	
		
		mLayoutMenu = layoutMenu;
		
		Button btnStart = new Button(mContext);
		layoutMenuParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutMenuParams.leftMargin = Config.dpiToPx(20f);
		btnStart.setLayoutParams(layoutMenuParams);
		// Start is the only tab created with the highlight background, which matches the page
		// shown first. initView applies the same rule on later tab switches.
		btnStart.setBackgroundDrawable(Config.getDrawable("network_tool_btn.png"));
		btnStart.setText("Start");
		btnStart.setTextSize(15);
		btnStart.setOnClickListener(click);
		
		mStrtPage = btnStart;
		
		Button btnPingPage = new Button(mContext);
		layoutMenuParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutMenuParams.leftMargin = Config.dpiToPx(10f);
		btnPingPage.setLayoutParams(layoutMenuParams);
		btnPingPage.setBackgroundDrawable(null);
		btnPingPage.setText("Ping");
		btnPingPage.setTextSize(15);
		btnPingPage.setOnClickListener(click);
		
		mPingPage = btnPingPage;
		
		Button btnTraceroutePage = new Button(mContext);
		layoutMenuParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutMenuParams.leftMargin = Config.dpiToPx(10f);
		btnTraceroutePage.setLayoutParams(layoutMenuParams);
		btnTraceroutePage.setBackgroundDrawable(null);
		btnTraceroutePage.setText("Traceroute");
		btnTraceroutePage.setTextSize(15);
		btnTraceroutePage.setOnClickListener(click);
		
		mTracePage = btnTraceroutePage;
		
		Button btnTelnetPage = new Button(mContext);
		layoutMenuParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutMenuParams.leftMargin = Config.dpiToPx(10f);
		btnTelnetPage.setLayoutParams(layoutMenuParams);
		btnTelnetPage.setBackgroundDrawable(null);
		btnTelnetPage.setText("Telnet");
		btnTelnetPage.setTextSize(15);
		btnTelnetPage.setOnClickListener(click);
		
		mTelnetPag = btnTelnetPage;
		
		Button btnDownloadPage = new Button(mContext);
		layoutMenuParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutMenuParams.leftMargin = Config.dpiToPx(10f);
		btnDownloadPage.setLayoutParams(layoutMenuParams);
		btnDownloadPage.setBackgroundDrawable(null);
		btnDownloadPage.setText("Download");
		btnDownloadPage.setTextSize(15);
		btnDownloadPage.setOnClickListener(click);
		
		mDownloadPage = btnDownloadPage;
		
		Button btnUploadlog = new Button(mContext);
		layoutMenuParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutMenuParams.leftMargin = Config.dpiToPx(10f);
		btnUploadlog.setLayoutParams(layoutMenuParams);
		btnUploadlog.setBackgroundDrawable(null);
		btnUploadlog.setText("Uploadlog");
		btnUploadlog.setTextSize(15);
		btnUploadlog.setOnClickListener(click);
		
		mUploadlogPage = btnUploadlog;
		
		layoutMenu.addView(btnStart);
		layoutMenu.addView(btnPingPage);
		layoutMenu.addView(btnTraceroutePage);
		layoutMenu.addView(btnTelnetPage);
		layoutMenu.addView(btnDownloadPage);
		layoutMenu.addView(btnUploadlog);
		
		// Page for the Start tab. It holds the host and port inputs, the local network info and
		// both rows of action buttons.
		LinearLayout startLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams paylayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		startLayout.setLayoutParams(paylayoutParams);
		startLayout.setOrientation(LinearLayout.VERTICAL);

		mStartLayout = startLayout;
		
		// Title bar, menu row and Start page go in first. The download and upload result layouts
		// are appended further down this method, so they also sit under the Start page until the
		// first tab switch rebuilds the column.
		frame.addView(topLinearLayout);
		frame.addView(layoutMenu);
		frame.addView(startLayout);
	
		LinearLayout layoutHost = new LinearLayout(mContext);
		layoutHost.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutMenuParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutHost.setLayoutParams(layoutMenuParams4);
		startLayout.addView(layoutHost);
		
		LinearLayout localInfoLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams paylayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		localInfoLayout.setLayoutParams(paylayoutParams1);
		localInfoLayout.setOrientation(LinearLayout.VERTICAL);
		startLayout.addView(localInfoLayout);
		
		EditText txtView1 = new EditText(mContext);
		layoutParams = new LinearLayout.LayoutParams(Config.dpiToPx(300f), LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = Config.dpiToPx(20f);
		layoutParams.leftMargin = Config.dpiToPx(20f);
		txtView1.setLayoutParams(layoutParams);
		txtView1.setTextSize(15);
		txtView1.setGravity(Gravity.CENTER_VERTICAL);
		// Prefilled from the static CheckData.HOST_TEST, which the Ping, Traceroute and Telnet
		// buttons overwrite. The last host tested therefore reappears the next time the dialog is
		// built.
		txtView1.setText(CheckData.HOST_TEST);
		txtView1.setTextColor(0xff000000);
		
		mEditIP = txtView1;
		
		EditText txtPort = new EditText(mContext);
		layoutParams = new LinearLayout.LayoutParams(Config.dpiToPx(100f), LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = Config.dpiToPx(20f);
		layoutParams.leftMargin = Config.dpiToPx(20f);
		txtPort.setLayoutParams(layoutParams);
		txtPort.setTextSize(15);
		txtPort.setGravity(Gravity.CENTER_VERTICAL);
		// Default port. Only the Telnet button reads this field.
		txtPort.setText("80");
		txtPort.setTextColor(0xff000000);
		
		mPort =txtPort;
		
		layoutHost.addView(txtView1);
		layoutHost.addView(txtPort);
		
		LinearLayout layoutLocal = new LinearLayout(mContext);
		layoutLocal.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutMenuParams5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutLocal.setLayoutParams(layoutMenuParams5);
		localInfoLayout.addView(layoutLocal);
		
		TextView txtViewIP = new TextView(mContext);
		LinearLayout.LayoutParams layoutTopParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutTopParams2.leftMargin = Config.dpiToPx(20f);
		txtViewIP.setLayoutParams(layoutTopParams2);
		txtViewIP.setTextSize(15);
		txtViewIP.setGravity(Gravity.CENTER_VERTICAL);
		// When getLocalIpAddress finds no address it returns null, and string concatenation then
		// shows the text "null" after the label.
		txtViewIP.setText("Local IP:  " + getLocalIp());
		txtViewIP.setTextColor(0xff000000);

		TextView txtViewDNS = new TextView(mContext);
		LinearLayout.LayoutParams layoutTopParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutTopParams4.leftMargin = Config.dpiToPx(20);
		txtViewDNS.setLayoutParams(layoutTopParams4);
		txtViewDNS.setTextSize(15);
		txtViewDNS.setGravity(Gravity.CENTER_VERTICAL);
		// getDNS returns text only on a Wi-Fi connection, so on other networks the label shows
		// nothing after the colon.
		txtViewDNS.setText("Local DNS:  " + getDNS());
		txtViewDNS.setTextColor(0xff000000);

		TextView txtViewType = new TextView(mContext);
		LinearLayout.LayoutParams layoutTopParams5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutTopParams5.leftMargin = Config.dpiToPx(20);
		txtViewType.setLayoutParams(layoutTopParams5);
		txtViewType.setTextSize(15);
		txtViewType.setGravity(Gravity.CENTER_VERTICAL);
		// Connect Mode shows whatever name NetUtil reports. getLocalIp and getDNS compare that
		// same name against "WIFI".
		txtViewType.setText("Connect Mode:  " + NetUtil.getNetworkName(mContext));
		txtViewType.setTextColor(0xff000000);
		
		layoutLocal.addView(txtViewIP);
		layoutLocal.addView(txtViewDNS);
		layoutLocal.addView(txtViewType);
		
		EditText txtViewDid = new EditText(mContext);
		LinearLayout.LayoutParams layoutTopParams6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutTopParams6.topMargin = Config.dpiToPx(10);
		layoutTopParams6.leftMargin = Config.dpiToPx(20);
		txtViewDid.setLayoutParams(layoutTopParams6);
		txtViewDid.setTextSize(15);
		txtViewDid.setGravity(Gravity.CENTER_VERTICAL);
		txtViewDid.setText("DID:  " + AppInfo.getDefault(mContext).did);
		txtViewDid.setTextColor(0xff000000);
		// Made non-focusable so the DID line shows without opening the keyboard or accepting
		// edits.
		txtViewDid.setFocusable(false);

		localInfoLayout.addView(txtViewDid);
		
		LinearLayout btnlayout = new LinearLayout(mContext);
		btnlayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams1= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams1.topMargin = Config.dpiToPx(10f);
		btnlayout.setLayoutParams(layoutParams1);
		startLayout.addView(btnlayout);

		// The same orange 3dp-rounded look is passed twice to Config.getDrawable for every action
		// button.
		GradientDrawable gdbtn = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] { 0xffff7800, 0xffff7800});
		GradientDrawable gdbtn2 = new GradientDrawable(Orientation.TOP_BOTTOM,new int[] { 0xffff7800, 0xffff7800 });
		gdbtn.setCornerRadius(Config.dpiToPx(3f));
		gdbtn2.setCornerRadius(Config.dpiToPx(3f));

		Button btnPing = new Button(mContext);
		LinearLayout.LayoutParams layoutTopParams7 = new LinearLayout.LayoutParams(Config.dpiToPx(120f), LayoutParams.WRAP_CONTENT);
		layoutTopParams7.leftMargin = Config.dpiToPx(20f);
		layoutTopParams7.topMargin = Config.dpiToPx(4f);
		btnPing.setBackgroundDrawable(Config.getDrawable(gdbtn,gdbtn2));
		btnPing.setLayoutParams(layoutTopParams7);
		btnPing.setText("Ping");
		btnPing.setTextColor(0xffffffff);
		btnPing.setOnClickListener(click);
		
		btnlayout.addView(btnPing);
		
		mBtnPing = btnPing;
		
		Button btnTraceroute = new Button(mContext);
		LinearLayout.LayoutParams layoutTopParams8 = new LinearLayout.LayoutParams(Config.dpiToPx(120f), ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutTopParams8.leftMargin = Config.dpiToPx(20f);
		layoutTopParams8.topMargin = Config.dpiToPx(4f);
		btnTraceroute.setBackgroundDrawable(Config.getDrawable(gdbtn,gdbtn2));
		btnTraceroute.setLayoutParams(layoutTopParams8);
		btnTraceroute.setText("Traceroute");
		btnTraceroute.setTextColor(0xffffffff);
		btnTraceroute.setOnClickListener(click);
		
		btnlayout.addView(btnTraceroute);
		
		mBtnTrace = btnTraceroute;
		
		Button btnDownload = new Button(mContext);
		LinearLayout.LayoutParams layoutTopParams9 = new LinearLayout.LayoutParams(Config.dpiToPx(120f), LayoutParams.WRAP_CONTENT);
		layoutTopParams9.leftMargin = Config.dpiToPx(20f);
		layoutTopParams9.topMargin = Config.dpiToPx(4f);
		btnDownload.setBackgroundDrawable(Config.getDrawable(gdbtn,gdbtn2));
		btnDownload.setLayoutParams(layoutTopParams9);
		btnDownload.setText("Download");
		btnDownload.setTextColor(0xffffffff);
		btnDownload.setOnClickListener(click);
		
		btnlayout.addView(btnDownload);
		mBtnDonwnload = btnDownload;
		
		LinearLayout layoutTelnet = new LinearLayout(mContext);
		layoutTelnet.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		layoutParams2.bottomMargin = Config.dpiToPx(20f);
		layoutTelnet.setLayoutParams(layoutParams2);
		startLayout.addView(layoutTelnet);
		
		Button btnTelnet = new Button(mContext);
		LinearLayout.LayoutParams layoutTopParams10 = new LinearLayout.LayoutParams(Config.dpiToPx(120f), LayoutParams.WRAP_CONTENT);
		layoutTopParams10.leftMargin = Config.dpiToPx(20f);
		layoutTopParams10.topMargin = Config.dpiToPx(4f);
		btnTelnet.setBackgroundDrawable(Config.getDrawable(gdbtn,gdbtn2));
		btnTelnet.setLayoutParams(layoutTopParams10);
		btnTelnet.setText("Telnet");
		btnTelnet.setTextColor(0xffffffff);
		btnTelnet.setOnClickListener(click);
		layoutTelnet.addView(btnTelnet);

		mBtnTelnet = btnTelnet;
		
		Button btnShowLastLog = new Button(mContext);
		LinearLayout.LayoutParams layoutTopParams11 = new LinearLayout.LayoutParams(Config.dpiToPx(120f), LayoutParams.WRAP_CONTENT);
		layoutTopParams11.leftMargin = Config.dpiToPx(20f);
		layoutTopParams11.topMargin = Config.dpiToPx(4f);
		btnShowLastLog.setLayoutParams(layoutTopParams11);
		btnShowLastLog.setBackgroundDrawable(Config.getDrawable(gdbtn,gdbtn2));
		btnShowLastLog.setTextColor(0xffffffff);
		btnShowLastLog.setText("Show Log");
		btnShowLastLog.setOnClickListener(click);
		
		layoutTelnet.addView(btnShowLastLog);
		
		mBtnShowLastLog = btnShowLastLog;
		
		Button btnShowUploadLog = new Button(mContext);
		LinearLayout.LayoutParams layoutTopParams12 = new LinearLayout.LayoutParams(Config.dpiToPx(120f), LayoutParams.WRAP_CONTENT);
		layoutTopParams12.leftMargin = Config.dpiToPx(20f);
		layoutTopParams12.topMargin = Config.dpiToPx(4f);
		btnShowUploadLog.setLayoutParams(layoutTopParams12);
		btnShowUploadLog.setBackgroundDrawable(Config.getDrawable(gdbtn,gdbtn2));
		btnShowUploadLog.setTextColor(0xffffffff);
		btnShowUploadLog.setText("Uploadlog");
		btnShowUploadLog.setOnClickListener(click);
		layoutTelnet.addView(btnShowUploadLog);
		
		mBtnShowUploadLog = btnShowUploadLog;
		
		// The result pages for ping, traceroute and telnet are built here but not attached. The
		// click listener adds them to mFrameLayout when their tab or action is chosen.
		LinearLayout mPingResultLayout = new LinearLayout(mContext);
		mPingResultLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mPingResultLayout.setLayoutParams(layoutParams3);
		
		mPingLayout = mPingResultLayout;
		
		EditText pingResult = new EditText(mContext);
		LinearLayout.LayoutParams layoutTopParams13 = new LinearLayout.LayoutParams(Config.dpiToPx(400f), LayoutParams.WRAP_CONTENT);
		layoutTopParams13.leftMargin = Config.dpiToPx(20);
		layoutTopParams13.rightMargin = Config.dpiToPx(20);
		layoutTopParams13.topMargin = Config.dpiToPx(10f);
		pingResult.setLayoutParams(layoutTopParams13);
		// The size is computed by dpiToPx, so this result text scales with screen density, unlike
		// the fixed size 15 used by the other result fields.
		pingResult.setTextSize(Config.dpiToPx(3.0F));
		pingResult.setTextColor(0xff000000);
		pingResult.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The long-click listener casts its view to EditText. It is attached only to the four
		// EditText result fields: ping, traceroute, telnet and upload log.
		pingResult.setOnLongClickListener(longClick);
		pingResult.setFocusable(false);
		
		pingTxt = pingResult;
		
		TextView help = new TextView(mContext);
		LinearLayout.LayoutParams layoutTopParams14 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutTopParams14.leftMargin = Config.dpiToPx(10f);
		layoutTopParams14.topMargin = Config.dpiToPx(10f);
		help.setLayoutParams(layoutTopParams14);
		// Hidden at first. The telnet, ping and TRACE_FINISH handler cases reveal it once there is
		// text worth copying.
		help.setVisibility(View.GONE);
		help.setTextSize(Config.dpiToPx(3.0F));
		help.setTextColor(0Xffff0000);
		help.setText("Long press the text can copy the contents");

		helpTxt = help;
		
		mPingResultLayout.addView(pingResult);
		mPingResultLayout.addView(help);
		
		LinearLayout mTraceResultLayout = new LinearLayout(mContext);
		mTraceResultLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mTraceResultLayout.setLayoutParams(layoutParams4);
		
		mTraceLayout = mTraceResultLayout;
		
		// Inside init this local shadows the String field traceResult. The field keeps the
		// accumulated traceroute text, while this variable is the EditText stored in traceTxt.
		EditText traceResult = new EditText(mContext);
		LinearLayout.LayoutParams layoutTopParams15 = new LinearLayout.LayoutParams(Config.dpiToPx(400f), LayoutParams.WRAP_CONTENT);
		layoutTopParams15.leftMargin = Config.dpiToPx(20);
		layoutTopParams15.rightMargin = Config.dpiToPx(20);
		layoutTopParams15.topMargin = Config.dpiToPx(10f);
		traceResult.setLayoutParams(layoutTopParams15);
		traceResult.setTextSize(15);
		traceResult.setTextColor(0xff000000);
		traceResult.setMovementMethod(ScrollingMovementMethod.getInstance());
		traceResult.setOnLongClickListener(longClick);
		traceResult.setFocusable(false);

		traceTxt = traceResult;
		
		mTraceResultLayout.addView(traceResult);
		

		LinearLayout mTelnetResultLayout = new LinearLayout(mContext);
		mTelnetResultLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mTelnetResultLayout.setLayoutParams(layoutParams5);
		
		mTelnetLayout = mTelnetResultLayout;
		
		EditText telnetResult = new EditText(mContext);
		LinearLayout.LayoutParams layoutTopParams16 = new LinearLayout.LayoutParams(Config.dpiToPx(400f), LayoutParams.WRAP_CONTENT);
		layoutTopParams16.leftMargin = Config.dpiToPx(20);
		layoutTopParams16.rightMargin = Config.dpiToPx(20);
		layoutTopParams16.topMargin = Config.dpiToPx(20f);
		telnetResult.setLayoutParams(layoutTopParams16);
		telnetResult.setTextSize(15);
		telnetResult.setTextColor(0xff000000);
		telnetResult.setMovementMethod(ScrollingMovementMethod.getInstance());
		telnetResult.setOnLongClickListener(longClick);
		telnetResult.setFocusable(false);

		telentTxt = telnetResult;
		
		mTelnetResultLayout.addView(telnetResult);
		
		LinearLayout downloadResult = new LinearLayout(mContext);
		downloadResult.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		downloadResult.setLayoutParams(layoutParams6);
		// Attached to the root column at once, unlike the ping, traceroute and telnet pages, so
		// its two TextViews sit below the Start page from the first display.
		frame.addView(downloadResult);
		
		mDownloadLayout = downloadResult;
		
		TextView downloadResultTxt = new TextView(mContext);
		LinearLayout.LayoutParams layoutTopParams17 = new LinearLayout.LayoutParams(Config.dpiToPx(400f), LayoutParams.WRAP_CONTENT);
		layoutTopParams17.leftMargin = Config.dpiToPx(20);
		layoutTopParams17.rightMargin = Config.dpiToPx(20);
		layoutTopParams17.topMargin = Config.dpiToPx(10f);
		downloadResultTxt.setLayoutParams(layoutTopParams17);
		downloadResultTxt.setTextColor(0xff000000);
		downloadResultTxt.setText("");
		
		downloadTxt = downloadResultTxt;
		
		TextView serverIPtxt = new TextView(mContext);
		LinearLayout.LayoutParams layoutTopParams18 = new LinearLayout.LayoutParams(Config.dpiToPx(400f), LayoutParams.WRAP_CONTENT);
		layoutTopParams18.leftMargin = Config.dpiToPx(20);
		layoutTopParams18.rightMargin = Config.dpiToPx(20);
		serverIPtxt.setLayoutParams(layoutTopParams18);
		serverIPtxt.setTextColor(0xff000000);
		
		// Filled from a background thread by getServerIP through showServerIP. The download
		// Handler cases only make it visible.
		serverIP = serverIPtxt;
		
		downloadResult.addView(downloadResultTxt);
		downloadResult.addView(serverIPtxt);
	
		LinearLayout uploadlogResultLayout = new LinearLayout(mContext);
		uploadlogResultLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		uploadlogResultLayout.setLayoutParams(layoutParams7);
		frame.addView(uploadlogResultLayout);
		
		mUploadLayout = uploadlogResultLayout;
		
		EditText uploadLogResult = new EditText(mContext);
		LinearLayout.LayoutParams layoutTopParams19 = new LinearLayout.LayoutParams(Config.dpiToPx(300f), LayoutParams.WRAP_CONTENT);
		layoutTopParams19.leftMargin = Config.dpiToPx(20);
		layoutTopParams19.rightMargin = Config.dpiToPx(20);
		layoutTopParams19.topMargin = Config.dpiToPx(5f);
		layoutTopParams19.gravity =Gravity.LEFT|Gravity.CENTER_VERTICAL;
		uploadLogResult.setLayoutParams(layoutTopParams19);
		uploadLogResult.setTextSize(15);
		uploadLogResult.setTextColor(0xff000000);
		uploadLogResult.setOnLongClickListener(longClick);
		uploadLogResult.setFocusable(false);
		
		uploadLogTxt = uploadLogResult;
		
		uploadlogResultLayout.addView(uploadLogResult);

		layoutAll.addView(frame);
		
		// Back can cancel the dialog but a touch outside cannot. Window animations are set to 0 so
		// the dialog appears and disappears without animation.
		mDialog = SdkDialog.getDialog(mContext);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}
		});
		mDialog.getWindow().setWindowAnimations(0);
		// The dialog content is the outer FrameLayout, which wraps the column that tab switches
		// rebuild.
		mDialog.setContentView(layoutAll);
		mDialog.show();
	}
	/**
	 * Reads the int low byte first, matching how DhcpInfo stores addresses. For example,
	 * 0x0101A8C0 gives 192.168.1.1. The shift runs before the mask, so sign extension of the top
	 * byte is masked away.
	 */
	private String intToIp(int ip){
		return (ip & 0xFF) + "." + (0xFF & ip >> 8) + "." + (0xFF & ip >> 16) + "." + (0xFF & ip >> 24);
	}
	
	/**
	 * Resets the root column to just the title bar and menu row and clears every tab highlight,
	 * then highlights btnPag if it is given. The caller must add the page layout afterwards. An
	 * exception is printed, and the column may then be left partly rebuilt.
	 */
	private void initView(Button btnPag,TextView txtView){
		try{
			// removeAllViews also detaches whichever page was showing. That lets it be added again
			// later without a child-already-has-a-parent failure.
			mFrameLayout.removeAllViews();
			
			mFrameLayout.addView(mTopLinearLayout);
			mFrameLayout.addView(mLayoutMenu);
			
			mStrtPage.setBackgroundDrawable(null);
			mTracePage.setBackgroundDrawable(null);
			mTelnetPag.setBackgroundDrawable(null);
			mDownloadPage.setBackgroundDrawable(null);
			mPingPage.setBackgroundDrawable(null);
			mUploadlogPage.setBackgroundDrawable(null);
			
			if(btnPag!=null)
				btnPag.setBackgroundDrawable(Config.getDrawable("network_tool_btn.png"));
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the last upload record only when it has all three keys: operate, sendtime and
	 * sendstate. Otherwise the field keeps whatever the caller set, which is empty after the
	 * Uploadlog button.
	 */
	private void showUploadlog(){
		JSONObject sendLog = CheckLog.getUploadLog(mContext);
		if(sendLog!=null){
			try{
				if(sendLog.has("operate") && sendLog.has("sendtime") && sendLog.has("sendstate")){
					String uploadlog = "sendtime:"+sendLog.getString("sendtime")+"\noperate:"+ sendLog.getString("operate")+"\nsendstate:"+sendLog.getString("sendstate");
					uploadLogTxt.setText(uploadlog);
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	// Pings the entered host and a reference host in parallel; the log is sent once both have finished.
	private void ping(){
		// All three flags are cleared before either thread starts. Otherwise true values left from
		// an earlier run could trigger the log send as soon as one host finishes.
		CheckData.Test_Ping = false;
		CheckData.Common_Ping = false;
		CheckData.SEND_LOG_Ping = false;
		
		new Thread(new Runnable(){
			public void run(){
				// The user-host thread owns the visible outcome. It dismisses the progress dialog,
				// posts PING_FINISH with the raw result and saves it locally before recording its
				// numbers in CheckData.
				Ping ping = new Ping();
				
				ping.startPing(CheckData.HOST_TEST,new NetworkCheckListener() {
					public void onfinish(String result,String pckLoss,String avgTime){
						if(progressDialog!=null)
							progressDialog.dismiss();

						Message handlermsg = new Message();
						handlermsg.what = PING_FINISH;
						handlermsg.obj = result;
						
						if(handler!=null)
							handler.sendMessage(handlermsg);
						
						saveLogToLocal("PING",result);
						
						CheckData.pingResult_TEST = result;
						CheckData.pingPckLoss_TEST = pckLoss;
						CheckData.pingAvgTime_TEST = avgTime;
						CheckData.Test_Ping = true;
						
						// Whichever callback finishes second sees the other flag set and sends the
						// combined log. SEND_LOG_Ping then stops the later callback from sending
						// again if both flags are already true.
						if(CheckData.Common_Ping && !CheckData.SEND_LOG_Ping){
							sendPingLog();
							CheckData.SEND_LOG_Ping = true;
						}
					}
				});
			}
		}).start();
		
		new Thread(new Runnable(){
			public void run(){
				Ping ping = new Ping();

				// The reference-host run touches no views and no dialog. The progress dialog waits
				// only on the user-host ping.
				ping.startPing("baidu.com",new NetworkCheckListener() {
					public void onfinish(String result,String pckLoss,String avgTime){
						CheckData.pingResult_COMMON = result;
						CheckData.pingPckLoss_COMMON = pckLoss;
						CheckData.pingAvgTime_COMMON = avgTime;
						CheckData.Common_Ping = true;

						if(CheckData.Test_Ping && !CheckData.SEND_LOG_Ping){
							sendPingLog();
							CheckData.SEND_LOG_Ping = true;
						}
					}
				});
			}
		}).start();
	}

	private void sendPingLog(){
		// Both hosts' result, loss and average time go into one PING record with no port, and
		// CheckLog.send is called at once after the record is written.
		CheckLog.recordLog(mContext,0,0,"PING",CheckData.HOST_TEST,"baidu.com",CheckData.WITHOUT_PORT,CheckData.pingResult_TEST,CheckData.pingPckLoss_TEST,
			CheckData.pingAvgTime_TEST,CheckData.pingResult_COMMON,CheckData.pingPckLoss_COMMON,CheckData.pingAvgTime_COMMON);
		CheckLog.send(mContext);
	}

	private void trace(){
		// The Traceroute runner gets the result view, progress dialog and handler. On this path it
		// alone drives the dialog and any TRACE_* messages. This method only stores the numbers
		// and saves the text.
		new Thread(){
			public void run(){
				Traceroute traceRoute = new Traceroute(traceTxt, progressDialog, handler, new NetworkCheckListener() {
					public void onfinish(String result,String pckLoss,String avgTime){
						CheckData.traceResult_TEST = result;
						CheckData.tracePckLoss_TEST = pckLoss;
						CheckData.traceAvgTime_TEST =  avgTime;

						saveLogToLocal("TRACEROUTE",result);
						
						// The reference trace starts only after the user-host trace has reported,
						// so the two never run at the same time. By the time its callback runs,
						// the _TEST fields are already filled for sendTraceLog.
						traceCommon();
					}
				});
				
				traceRoute.startTrace(MAX_TTL,CheckData.HOST_TEST);
			}
		}.start();
	}

	private void traceCommon(){
		new Thread(){
			public void run(){
				// Given the same traceTxt, progressDialog and handler as the first trace. This
				// callback skips the local save and goes straight to sending the combined record.
				Traceroute traceRoute = new Traceroute(traceTxt, progressDialog, handler,new NetworkCheckListener() {
					public void onfinish(String result,String pckLoss,String avgTime){
						CheckData.traceResult_COMMON = result;
						CheckData.tracePckLoss_COMMON = pckLoss;
						CheckData.traceAvgTime_COMMON = avgTime;

						sendTraceLog();
					}
				});
				
				traceRoute.startTrace(MAX_TTL, "baidu.com");
			}
		}.start();
	}

	private void sendTraceLog(){
		// Sends one TRACEROUTE record with both hosts' result, loss and time, with no port, after
		// the reference trace completes.
		CheckLog.recordLog(mContext,0,0,"TRACEROUTE",CheckData.HOST_TEST,"baidu.com",CheckData.WITHOUT_PORT,CheckData.traceResult_TEST,CheckData.tracePckLoss_TEST,
				CheckData.traceAvgTime_TEST,CheckData.traceResult_COMMON,CheckData.tracePckLoss_COMMON,CheckData.traceAvgTime_COMMON);
		CheckLog.send(mContext);
	}

	private void telnet(final int port){
		// Same two-thread pattern as ping: flags reset first, then whichever connect check
		// finishes second sends the log, with SEND_LOG_Telnet guarding against a second send.
		CheckData.Test_Telnet = false;
		CheckData.Common_Telnet = false; 
		CheckData.SEND_LOG_Telnet = false;

		new Thread(){
			public void run(){
				Telnet mTelnet= new Telnet();
				
				mTelnet.telent(CheckData.HOST_TEST,port,new NetworkCheckListener(){
					public void onfinish(String result,String pckLoss,String avgTime){
						Message handlermsg = new Message();
						
						// Only the exact string "1" counts as connected. Any other result,
						// including null, posts TELNET_FAILED.
						if("1".equals(result))
							handlermsg.what = TELNET_OK;
						else
							handlermsg.what = TELNET_FAILED;
						
						if(handler!=null)
							handler.sendMessage(handlermsg);
						
						CheckData.mTelnetResTestHost = result;
						CheckData.Test_Telnet = true;

						if(CheckData.Common_Telnet	&& !CheckData.SEND_LOG_Telnet){
							sendTelnetLog(port);
							CheckData.SEND_LOG_Telnet = true;
						}
					}
				});
			}
		}.start();
		
		new Thread(){
			public void run(){
				Telnet mTelnet= new Telnet();
				
				// The reference-host check uses the same port the user entered and only records
				// its result for the log.
				mTelnet.telent("baidu.com",port,new NetworkCheckListener(){
					public void onfinish(String result,String pckLoss,String avgTime){
						CheckData.mTelnetResCommonHost = result;
						CheckData.Common_Telnet = true;
						
						if(CheckData.Test_Telnet && !CheckData.SEND_LOG_Telnet){
							sendTelnetLog(port);
							CheckData.SEND_LOG_Telnet = true;
						}
					}
				});
			}
		}.start();
	}

	private void sendTelnetLog(int port){
		// Telnet results have no loss or timing. The result string fills both the result and loss
		// slots for each host, CheckData.NO_DATA fills the time slots, and the user's port is
		// recorded.
		CheckLog.recordLog(mContext,0,0,"TELNET",CheckData.HOST_TEST,"baidu.com",port,CheckData.mTelnetResTestHost,CheckData.mTelnetResTestHost,CheckData.NO_DATA,CheckData.mTelnetResCommonHost,
				CheckData.mTelnetResCommonHost,CheckData.NO_DATA);
		CheckLog.send(mContext);
	}

	/**
	 * State for download speed, kept on the singleton. These fields carry their values from one
	 * download run to the next.
	 */
	long startTime = 0;
	long lastTime = 0;
	int lastRead = 0;
	
	/**
	 * msg.arg1 is a running count, and speed is the increase since the last update divided by the
	 * elapsed milliseconds. For example, going from 20000 to 70000 in 250 ms gives 200 per ms.
	 * That becomes 200000 per second, which getSizeStr shows as "195KB/s". Integer division drops
	 * fractions, so under 1 per ms shows as 0B/s.
	 */
	void updateProgress(Message msg){
		long curTime = System.currentTimeMillis();
		int speed = 0;
		int current = msg.arg1;
		
		// speed is recomputed only when the count moved and the clock moved. Otherwise it stays 0
		// for this update.
		if(lastRead != current){
			if(curTime != lastTime){
				speed = (int)((current - lastRead)/(curTime - lastTime));
				
				lastRead = current;
				lastTime = curTime;
			}
		}
		
		// On a first reading of 0 this seeds lastTime and startTime. On a first non-zero reading
		// the branch above has already divided by the whole epoch time, so speed comes out 0.
		if(lastTime == 0){
			lastTime = curTime;
			startTime = curTime;
		}
		
		if(lastRead == 0){
			lastRead = current;
		}

		String url="";
		if(mEditIP!=null)
			url = mEditIP.getText().toString();
		String speedKb = getSizeStr(speed*1000) +"/s";
		// msg.obj is shown as the HTTP code. The URL label is read from the host field now, not
		// from when the download started.
		String result = "Download Test:  "+url+"\n"+"Speed:  " + speedKb +"\n" + "Http Code:  "+ msg.obj ;

		if(downloadTxt!=null){
			downloadTxt.setVisibility(View.VISIBLE);
			downloadTxt.setText(result);
		}
	}

	/**
	 * Integer KB first, then picks a unit. For example, 3000000 gives 2929KB, which is above 1024,
	 * so it shows "2.86MB". 500000 gives "488KB". 500 gives 0KB, so it shows "500B". Exactly
	 * 1024KB stays "1024KB". The MB format uses the default locale's decimal separator.
	 */
	public static String getSizeStr(long size) {
		int kbSize = (int)(size / 1024);
		if (kbSize > 1024) {
			return String.format("%.2fMB", kbSize/1024F);
		} else if (kbSize > 0) {
			return kbSize + "KB";
		} else {
			return size + "B";
		}
	}
	
	/** The lookup thread hands its line to the main thread, which alone may change the view. */
	private void showServerIP(final String text){
		serverIP.post(new Runnable(){
			public void run(){
				serverIP.setText(text);
			}
		});
	}

	/**
	 * Resolves the host field on a new thread, because the name lookup blocks, and posts the
	 * address to the serverIP label. Lookup failures are printed and leave the label unchanged.
	 */
	private void getServerIP(){
		String resipTxt = "Server IP:  ";
		
		if(mEditIP!=null){
			String url = mEditIP.getText().toString();
			try{
				new Thread(){
					public void run(){
						try {
							// Any text containing "http" is parsed as a URL and only its host part
							// is resolved. A malformed URL is caught by the outer catch.
							if(url.contains("http")){
								URL urls = new URL(url);
								String host = urls.getHost();
						
								try {
									// InetAddress.toString gives "name/address", so the part after
									// the slash is the bare address.
									String address=InetAddress.getByName(host).toString();
									int b=address.indexOf("/");

									if(serverIP!=null)
										showServerIP(resipTxt + address.substring(b+1));
								} catch (UnknownHostException e) {
									e.printStackTrace();
								}
							} else{
								try{
									// Text without "http" goes straight to getByName as a host
									// name or literal address.
									InetAddress x = InetAddress.getByName(url);
									String ip =x.getHostAddress();

									if(serverIP!=null)
										showServerIP(resipTxt + ip);					
								} catch(Exception e){
									e.printStackTrace();
								}
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				}.start();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the Looper this Handler was bound to when the instance was created. Host and port
	 * are read from the input fields when each message is handled, so labels reflect the fields as
	 * they are then, not as they were when the test started.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			String get_host = "";
			String get_port = "";

			if(mEditIP!=null && mPort!=null){
				get_host = mEditIP.getText().toString();
				get_port = mPort.getText().toString();
			}
			
			switch (msg.what){
				// Both telnet outcomes dismiss the progress dialog, write the status line and save
				// that same line under TELNET. That line overwrites any earlier telnet entry.
				case TELNET_OK:
					if(progressDialog!=null)
						progressDialog.dismiss();
					
					if(telentTxt!=null)
						telentTxt.setText("Telnet:  "+get_host+"  port  "+ get_port +"  ok");
					
					if(helpTxt!=null)
						helpTxt.setVisibility(View.VISIBLE);
					
					saveLogToLocal("TELNET","Telnet:  "+get_host+"  port  "+ get_port +"  ok");
				break;
				
				case TELNET_FAILED:
					if(progressDialog!=null)
						progressDialog.dismiss();
					
					if(telentTxt!=null)
						telentTxt.setText("Telnet:  "+get_host+"  port  "+ get_port +"  failed");
					
					if(helpTxt!=null)
						helpTxt.setVisibility(View.VISIBLE);
					
					saveLogToLocal("TELNET","Telnet:  "+get_host+"  port  "+ get_port +"  failed");
				break;
				
				case PING_FINISH:
					// A result equal to Ping.PING_FAILURE or empty is replaced with a readable
					// failure line and saved again under PING. That save replaces the raw text the
					// ping callback stored. Every shown ping result gets the DID appended, but
					// only while mContext is set.
					String result = msg.obj.toString();
					
					if(mContext!=null){
						if((Ping.PING_FAILURE).equals(result) || "".equals(result)){
							result = "ping failed :maybe the host unreachable" +"\ndid:"+AppInfo.getDefault(mContext).did;
							saveLogToLocal("PING",result);
						} else
							result = msg.obj.toString()+"\ndid:"+AppInfo.getDefault(mContext).did;
					}

					if(pingTxt!=null){
						pingTxt.setText(result);
						pingTxt.setVisibility(View.VISIBLE);
					}
					
					if(helpTxt!=null)
						helpTxt.setVisibility(View.VISIBLE);
				break;
				
				// Each progress message refreshes the speed text and reveals the server IP label,
				// which getServerIP may have filled by then.
				case DOWMLOAD_LOADING:
					updateProgress(msg);
					if(serverIP!=null)
						serverIP.setVisibility(View.VISIBLE);
				break;
				
				// On completion the speed line shows fixed text instead of a rate, and msg.obj is
				// shown as the HTTP code.
				case DOWMLOAD_OK:
					String result1 = "Download Test:  " + get_host+"\nSpeed:  "  + "finish download" +"\nHttp Code:  " + msg.obj;
					
					if(downloadTxt!=null){
						downloadTxt.setVisibility(View.VISIBLE);
						downloadTxt.setText(result1);
					}
					
					if(serverIP!=null)
						serverIP.setVisibility(View.VISIBLE);
				break;
				
				case DOWNLOAD_FAILED:
					String result2 = "Download Test:  " + get_host+"\nSpeed:  "  + "failed download" +"\nHttp Code:  " + msg.obj +"\ndownload url unreachable";
					
					if(downloadTxt!=null){
						downloadTxt.setVisibility(View.VISIBLE);
						downloadTxt.setText(result2);
					}
					
					if(serverIP!=null)
						serverIP.setVisibility(View.VISIBLE);
				break;
				
				case TRACE_OK:
					if(traceTxt!=null){
						traceTxt.setTextSize(15);
						// traceResult collects the TRACE_OK lines of the current trace, and the
						// whole text is re-rendered each time.
						traceResult +=msg.obj.toString();
						
						SpannableString ss = new SpannableString(traceResult);
						
						try{
							int length = traceResult.length();
							
							// The line containing the target address is colored with msg.arg1 from
							// its start to the end of the text. If setSpan throws, the text is
							// still shown, just without the color.
							if(msg.obj.toString().contains(Traceroute.ipToPing)){
								int index = traceResult.indexOf(msg.obj.toString());
								int color = msg.arg1;
								ss.setSpan(new ForegroundColorSpan(color), index, length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						} catch(Exception e){
							e.printStackTrace();
						}
						
						traceTxt.setText(ss);
					}
				break;
				
				// Replaces the whole view text, but the traceResult field keeps its content. A
				// later TRACE_OK in the same run would render the accumulated lines again.
				case TRACE_FAILED:
					if(traceTxt!=null){
						traceTxt.setTextSize(15);
						traceTxt.setText("Traceroute failed :maybe the host unreachable");
					}
				break;
				
				// Only reveals the copy hint. The trace text itself is already in place from the
				// TRACE_OK messages.
				case TRACE_FINISH:
					if(helpTxt!=null)
						helpTxt.setVisibility(View.VISIBLE);
				break;
				
				// Shown before any progress arrives, so the page has text while the connection is
				// being made.
				case DOWMLOAD_START:
					if(downloadTxt!=null){
						downloadTxt.setVisibility(View.VISIBLE);
						downloadTxt.setText("connecting......");
					}
					
					if(serverIP!=null)
						serverIP.setVisibility(View.VISIBLE);
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Dispatches on view identity. The first six branches are tab switches that rebuild the column
	 * and attach one page. The action branches check connectivity and input, switch to the
	 * matching page and start the test.
	 */
	View.OnClickListener click = new View.OnClickListener(){
		public void onClick(View v){
			if(v==mStrtPage){
				initView(mStrtPage,null);
				mFrameLayout.addView(mStartLayout);
			} else if(v==mPingPage){
				initView(mPingPage,pingTxt);
				mFrameLayout.addView(mPingLayout);
			} else if(v==mTracePage){
				initView(mTracePage,traceTxt);
				mFrameLayout.addView(mTraceLayout);
			} else if(v==mTelnetPag){
				initView(mTelnetPag,telentTxt);
				mFrameLayout.addView(mTelnetLayout);
			} else if(v==mDownloadPage){
				initView(mDownloadPage,downloadTxt);
				mFrameLayout.addView(mDownloadLayout);
			} else if(v==mUploadlogPage){
				initView(mUploadlogPage,uploadLogTxt);
				mFrameLayout.addView(mUploadLayout);
			} else if(v==mBtnPing){
				if(!isConnect(mContext)){
					Toast.makeText(mContext, "no network!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// HOST_TEST is overwritten before the empty check, so an empty entry is still
				// stored even though the ping is refused.
				CheckData.HOST_TEST = mEditIP.getText().toString();
				
				if("".equals(CheckData.HOST_TEST)){
					Toast.makeText(mContext, "Please input the correct host name or ip", Toast.LENGTH_SHORT).show();
					return;
				} else{
					initView(mPingPage,pingTxt);
					
					pingTxt.setText("");
					mFrameLayout.addView(mPingLayout);
					
					// Indeterminate and not cancelable, so Back does not close it by default.
					// onKeyListener's double press is the only way to dismiss it by key.
					progressDialog = ProgressDialog.show(mContext, BaseLanguageUtils.getValue("请稍后"), "", true, false);
					progressDialog.setOnKeyListener(onKeyListener);
					ping();
				} 
			} else if(v==mBtnTrace){
				if(!isConnect(mContext)){
					Toast.makeText(mContext, "no network!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Chained assignment: the entered text goes into both CheckData.HOST_TEST, which
				// trace() reads, and the local used for the empty check.
				String url = CheckData.HOST_TEST = mEditIP.getText().toString();
				
				if("".equals(url)){
					Toast.makeText(mContext, "Please input the correct host name or ip", Toast.LENGTH_SHORT).show();
					return;
				} else{
					initView(mTracePage,traceTxt);
					
					traceTxt.setText("");
					// Clears the accumulated text so TRACE_OK lines from this run do not append to
					// the previous run's output.
					traceResult = "";
					mFrameLayout.addView(mTraceLayout);
					
					progressDialog = ProgressDialog.show(mContext, BaseLanguageUtils.getValue("请稍后"), "", true, false);
					progressDialog.setOnKeyListener(onKeyListener);
					trace();
				}
			} else if(v==mBtnTelnet){
				if(!isConnect(mContext)){
					Toast.makeText(mContext, "no network!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String url = CheckData.HOST_TEST = mEditIP.getText().toString();
				
				if("".equals(url)){
					Toast.makeText(mContext, "Please input the correct host name or ip", Toast.LENGTH_SHORT).show();
					return;
				} else{
					// Non-numeric port text is rejected here, before any view changes. The value
					// is parsed again below for the actual call.
					try{
						Integer.parseInt(mPort.getText().toString());
					} catch(Exception e){
						Toast.makeText(mContext, "Please input the correct port", Toast.LENGTH_SHORT).show();
						return;
					}
					
					initView(mTelnetPag,telentTxt);

					telentTxt.setText("");
					mFrameLayout.addView(mTelnetLayout);
					
					int port = Integer.parseInt(mPort.getText().toString());
					
					progressDialog = ProgressDialog.show(mContext, BaseLanguageUtils.getValue("请稍后"), "", true, false);
					progressDialog.setOnKeyListener(onKeyListener);
					telnet(port);
				}
			} else if(v==mBtnDonwnload){
				if(!isConnect(mContext)){
					Toast.makeText(mContext, "no network!!!", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The download test uses the raw text as its URL and leaves CheckData.HOST_TEST
				// untouched.
				String url = mEditIP.getText().toString();
				
				if("".equals(url)){
					Toast.makeText(mContext, "Please input the correct url", Toast.LENGTH_SHORT).show();
					return;
				} else{
					initView(mDownloadPage,downloadTxt);
					mFrameLayout.addView(mDownloadLayout);
					
					getServerIP();
					
					// Download reports progress and outcome by posting the DOWMLOAD_* codes to
					// this handler.
					Download.getInstance().download(mContext, url, handler);
				}
			} else if(v==mBtnShowLastLog){
				// Reads the three saved entries, each of which starts with the time stamp added by
				// saveLogToLocal. A missing key reads as an empty string.
				SharedPreferences preferences = mContext.getSharedPreferences(NETWORK_CHECK, Context.MODE_PRIVATE);
				String ping = preferences.getString("PING", "");
				String trace = preferences.getString("TRACEROUTE", "");
				String telnet = preferences.getString("TELNET", "");
				
				String did = "\ndid:"+AppInfo.getDefault(mContext).did;

				// Entries equal to CheckData.NO_DATA are skipped, and the matching result view
				// keeps its current text.
				if(!CheckData.NO_DATA.equals(ping))
					pingTxt.setText(ping + did);
				
				if(!CheckData.NO_DATA.equals(trace))
					traceTxt.setText(trace + did);
				
				if(!CheckData.NO_DATA.equals(telnet))
					telentTxt.setText(telnet + did);

				// The page shown is the first of ping, traceroute and telnet that has data. If
				// none has data, the Start page returns with a "no data" toast.
				if(!CheckData.NO_DATA.equals(ping)){
					initView(mPingPage,pingTxt);
					mFrameLayout.addView(mPingLayout);
				} else if(!CheckData.NO_DATA.equals(trace)){
					initView(mTracePage,traceTxt);
					mFrameLayout.addView(mTraceLayout);
				} else if(!CheckData.NO_DATA.equals(telnet)){
					initView(mTelnetPag,telentTxt);
					mFrameLayout.addView(mTelnetLayout);
				} else{
					initView(mStrtPage,null);
					mFrameLayout.addView(mStartLayout);
					Toast.makeText(mContext, "no data", Toast.LENGTH_SHORT).show();
				}
			} else if(v==mBtnShowUploadLog){
				initView(mUploadlogPage,uploadLogTxt);
				// Cleared first so an upload record without the required keys leaves an empty
				// field rather than older text.
				uploadLogTxt.setText("");
				mFrameLayout.addView(mUploadLayout);
				
				showUploadlog();
			} else if(v==btnClose){
				mDialog.dismiss();
			}
		}
	};           
	
	/**
	 * Offers to copy the long-pressed result field's text to the clipboard. The text is captured
	 * when the long press happens, not when Copy is tapped.
	 */
	View.OnLongClickListener longClick = new View.OnLongClickListener(){
		@SuppressLint("NewApi")
		public boolean onLongClick(View v){
			try{
				EditText txtTemp =(EditText)v;
				String contentLog = txtTemp.getText().toString();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Copy the log?");
				builder.setTitle("Help");
				// The negative button is labelled Copy and the positive one Cancel. Clipboard
				// errors only close the dialog, with no message.
				builder.setNegativeButton("Copy",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {				
								try {
									ClipboardManager cm =(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
									cm.setText(contentLog);
									Toast.makeText(mContext, BaseLanguageUtils.getValue("已经复制到剪贴板"), Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								} catch(Exception e) {
									dialog.dismiss();
								}
							}
						});
				
				builder.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			
				final AlertDialog exitDialog =builder.create();
				exitDialog.show();
			} catch(Exception e){
				e.printStackTrace();
			}
			
			// Returning false leaves the long press unconsumed, so the view's own long-click
			// handling still runs after the dialog opens.
			return false ;
		}
		
	};
	
	/**
	 * On Wi-Fi the address comes from WifiManager; otherwise it comes from the first non-loopback
	 * IPv4 interface address. Exceptions give "", but the interface path itself can return null.
	 */
	public String getLocalIp(){
		String ip = "";
		
		try {
			if("WIFI".equals(NetUtil.getNetworkName(mContext)))
				ip = getWIFILocalIpAdress(mContext);
			else
				ip = getLocalIpAddress();
		} catch(Exception e) {
		}
		
		return ip;
	}
	
	/**
	 * If Wi-Fi is disabled this turns it on before reading the connection info. Any failure,
	 * including a missing permission, returns "".
	 */
	public static String getWIFILocalIpAdress(Context mContext){
		String ip = "";
		
		try{
			WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			
			if (!wifiManager.isWifiEnabled())
				wifiManager.setWifiEnabled(true);
			
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			ip = formatIpAddress(ipAddress);
		} catch(Exception e){
		}
		
		return ip;
	}

	/**
	 * Same low-byte-first order as intToIp. For example, 0x0100000A gives 10.0.0.1.
	 */
	private static String formatIpAddress(int ipAdress){
		return (ipAdress & 0xFF) + "." +((ipAdress >> 8) & 0xFF) + "."
				+ ((ipAdress >> 16) & 0xFF) + "." + ( ipAdress >> 24 & 0xFF);
	}
	
	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first IPv4 address
	 * that is not loopback. It returns null when there is none or when listing the interfaces
	 * throws SocketException.
	 */
	public  String getLocalIpAddress(){
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
				en.hasMoreElements();){
				NetworkInterface intf = en.nextElement();
				
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
					enumIpAddr.hasMoreElements();){
					InetAddress inetAddress = enumIpAddr.nextElement();
					
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address))
						return inetAddress.getHostAddress().toString();
				}
			}
		} catch (SocketException ex){
		}
		
		return null;
	}
	
	/**
	 * Only on Wi-Fi does this read the primary DNS server from DHCP info. Other network types and
	 * any failure give "".
	 */
	private String getDNS(){
		String dns = "";
		
		try{
			String netwkName = NetUtil.getNetworkName(mContext);
			
			if("WIFI".equals(netwkName)){
				WifiManager my_wifiManager =(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo dhcpInfo = my_wifiManager.getDhcpInfo();
				dns = intToIp(dhcpInfo.dns1);
			}
		} catch(Exception e){
		}
		
		return dns;
	}
	
	/**
	 * True only when an active network exists, reports isConnected, and its state is CONNECTED. A
	 * null ConnectivityManager or no active network gives false.
	 */
	private boolean isConnect(Context context){
		ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(connectionManager!=null){
			NetworkInfo info = connectionManager.getActiveNetworkInfo();
			
			if(info!=null){
				if(info.isConnected()){
					if (info.getState() == NetworkInfo.State.CONNECTED)
						return true;
				} 
			}
		}
		return false;
	}
	
	/**
	 * One entry per test name, overwritten each time and prefixed with the time from
	 * CommonTools.getTime. commit writes synchronously on the calling thread, which for ping is
	 * the worker thread.
	 */
	private void saveLogToLocal(String LogName,String result){
		String saveLog = CommonTools.getTime()+"\n"+result;
		
		SharedPreferences preferences = mContext.getSharedPreferences(NETWORK_CHECK, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		editor.putString(LogName, saveLog);
		editor.commit();
	}
	
	// Back must be pressed twice within one second to dismiss the progress dialog.
	private OnKeyListener onKeyListener=new OnKeyListener(){
		// Only ACTION_UP of Back counts. The first press records its time and returns true to
		// consume the event. A second press within 1000 ms dismisses the progress dialog and
		// returns false. Every other key or action returns false.
		public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event){
	    	if(keyCode==KeyEvent.KEYCODE_BACK){
	        	int action=event.getAction();
	        	
	        	if(action==KeyEvent.ACTION_UP){
	            	if(System.currentTimeMillis()-mLastClickBackTime<1000){
	                	if(progressDialog!=null)
	                		progressDialog.dismiss();
	            	} else{
	            		mLastClickBackTime=System.currentTimeMillis();
	            		return true;
	            	}
	        	}
	    	}
	    	
	    	return false;
		}
	};
	
	/**
	 * A single timestamp shared by every progress dialog this listener is attached to, since each
	 * test reuses the same listener.
	 */
	private long mLastClickBackTime=0;
	
}
