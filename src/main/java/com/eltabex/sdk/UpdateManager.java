/*
 * Checks a server for a newer build of the running app, offers it in a dialog, then downloads, and
 * if needed patches, and installs it. checkUpdateInfo starts CheckUpdateTask, whose JSON reply
 * becomes a DownloadItem. showUpdateDialog opens only if that item is usable and its version is
 * newer than the installed versionName. The dialog's buttons start, pause or clear a resumable
 * DownloadTask that writes a temp file on external storage and reports through
 * UpdateOnDownLoadListener, and installApk then produces the final apk and launches the installer.
 * Each task kind has at most one live instance in its field, shared preferences keep file paths
 * and the last percentage across runs, and outcomes reach the YwSyVersionUpdateListener.
 */
package com.eltabex.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Toast;

import com.eltabex.net.YwSyException;
import com.eltabex.net.YwSyLog;
import com.eltabex.net.YwSyParameters;
import com.eltabex.net.YwSyVersionUpdateListener;
import com.eltabex.sdk.base.ctrl.UpdateDialogCtrl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private Context mContext;
	private YwSyVersionUpdateListener mListener;
	private static final String TAG = "check update";
	/**
	 * Hidden gestures on the dialog title: a quick double tap opens the download link in another
	 * app, five taps then a long press show the item's details, and any other long press copies
	 * the link.
	 */
	private class ClickOperationListener implements OnClickListener, OnLongClickListener{
		/**
		 * Counts every tap, double taps included, and is reset only by onLongClick.
		 */
		int clickCnt = 0;
		long lastClickTime = 0L;
		DownloadItem item;
		ClickOperationListener(DownloadItem item) {
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			clickCnt++;
			// double click opens the download link in another app
			if (System.currentTimeMillis() - lastClickTime < 250) {
				// Two taps 200 ms apart (for example at 1000 and 1200) pass the 250 ms test, so
				// the link is opened with an ACTION_VIEW intent.
				Uri uri = Uri.parse( getDownloadUrl() );
				Intent it = new Intent( Intent.ACTION_VIEW, uri );
				mContext.startActivity( it );		
				Toast.makeText(mContext, BaseLanguageUtils.getValue("\u7528\u5176\u4ed6\u65b9\u5f0f\u4e0b\u8f7d"), 
						Toast.LENGTH_SHORT).show();
			}
			// Updated after every tap, so a third quick tap opens the link again.
			lastClickTime = System.currentTimeMillis();
		}
		/**
		 * Prefers apkUrl when it is non-blank and falls back to downloadUrl; the string
		 * concatenation always returns a String, which is "null" if both are null.
		 */
		String getDownloadUrl() {
			String url = item.apkUrl;
			if (url == null || url.trim().length() == 0) {
				url = item.downloadUrl;
			}
			return "" + url;
		}

		@Override
		public boolean onLongClick(View v) {
			String msg = null;
			// five clicks followed by a long click show the update details
			if (clickCnt == 5) {
				msg = "";
				// Debug text: server version, force and patch flags, then the download URL.
				msg += item.serverVersionCode + "\n";
				msg += "force: " + item.forceUpdate + "\n";
				msg += "patch: " + item.hasPatch + "\n";
				msg += item.downloadUrl;
				// apkUrl is added only when it is non-blank and differs from downloadUrl, ignoring
				// case.
				if (item.apkUrl != null && item.apkUrl.trim().length() > 0 
						&& !item.apkUrl.equalsIgnoreCase(item.downloadUrl)) {
					msg += "\n\n" + item.apkUrl;
				}
			} else {
				// Any click count other than exactly five, six included, copies the link instead
				// of showing details.
				ClipboardManager clipboard = 
						(ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard .setText(getDownloadUrl()); 
				Toast.makeText(mContext, BaseLanguageUtils.getValue("\u5df2\u590d\u5236\u4e0b\u8f7d\u94fe\u63a5"), 
						Toast.LENGTH_SHORT).show();
			}
			if (msg != null) DebugUtil.showDialog(mContext, msg);
			// Resets the count after every long press, so the five-tap sequence must start over.
			clickCnt = 0;
			// Returning true consumes the long press, so no ordinary click is delivered for it.
			return true;
		}
	}
	/**
	 * Cap on DownloadTask's failure counter; together with getSleepTime it bounds how long a
	 * download keeps retrying.
	 */
	private static final int RETRY_TIME = 100;
	private static final int RETRY_DELAY = 3000;

	/**
	 * Status codes travel through the same publishProgress channel as percentages, so they start
	 * at 10000, well above 100, to let onProgress tell them apart.
	 */
	private static final int CMD_START = 10000;
	private static final int CMD_NO_NET_WORK = CMD_START + 1;
	private static final int CMD_NET_WORK_ERR = CMD_START + 2;
	private static final int CMD_CONN_SERVER_ERR = CMD_START + 3;
	private static final int CMD_CHECK_DOWNLOAD_FILE_ERR = CMD_START + 4;

	/**
	 * Default update descriptions that DownloadItem.parse uses when the server sends none.
	 */
	private static final String MSG_UPDATE_FORCE = "\u4eb2\uff0c\u7531\u4e8e\u6dfb\u52a0\u4e86\u65b0\u7684\u529f\u80fd\uff0c\u9700\u8981\u4e0b\u8f7d\u65b0\u7684\u5305\u624d\u80fd\u4f7f\u7528\u54e6~";
	private static final String MSG_UPDATE_NORMAL = "\u6709\u6700\u65b0\u7684\u8f6f\u4ef6\u5305\u54e6\uff0c\u4eb2\u5feb\u4e0b\u8f7d\u5427~";


	private String mGameId;

	/**
	 * Preference file and keys: the last apk and temp paths let a later download delete stale
	 * files, and the last percentage restores the progress bar when the dialog reopens.
	 */
	private final String KEY_FILE_NAME = "download_for_update";
	private final String KEY_APK_NAME = "name_apk";
	private final String KEY_APK_TEMP_NAME = "name_tempapk";
	private final String KEY_LAST_PROGRESS = "last_progress";
	private final String KEY_APK_FILE_SIZE = "file_size";

	/**
	 * Path of the installed apk. Its md5 is sent to the server and it is the base for patch
	 * merging; it stays empty if the lookup fails.
	 */
	private String currApkPatch = "";

	/**
	 * server is concatenated directly with the request path, so it needs its own trailing
	 * separator.
	 */
	public UpdateManager(Context context, YwSyVersionUpdateListener listener,
			String server) {
		mContext = context;
		mListener = listener;
		mServer = server;
		try {
			currApkPatch = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), 0).sourceDir;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			SLog.e(e);
		}
	}

	/**
	 * Entry point. The game id is stored for the request and for naming download files; with no
	 * network only onNetWorkError is reported and no task starts.
	 */
	public void checkUpdateInfo(String gameId) {
		mGameId = gameId;
		if (!Utility.checkNet(mContext)) {
			if (mListener != null)
				mListener.onNetWorkError();
		} else {
			startCheckUpdate();
		}
	}

	/**
	 * The md5 of game id plus downloadUrl gives each URL its own file, so a changed URL starts a
	 * fresh download; apkUrl plays no part.
	 */
	private String getDownloadName(DownloadItem item) {
		return Utility.md5(mGameId + "_" + item.downloadUrl);
	}

	/**
	 * Final apk on the external storage root. It appears only after installApk renames or merges
	 * the temp file.
	 */
	private String getFullPathSaveFile(DownloadItem item) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String downloadName = getDownloadName(item);
		return path + "/" + downloadName + ".apk";
	}

	/**
	 * Same name with a ".temp" suffix; this file receives the downloaded bytes and is what
	 * resumption measures.
	 */
	private String getFullPathSaveTempFile(DownloadItem item) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String downloadName = getDownloadName(item);
		return path + "/" + downloadName + ".apk.temp";
	}

	/**
	 * Rejects a null item, server version "0", and a blank or literal "null" download URL.
	 */
	private boolean isAvailable(DownloadItem item) {
		boolean ret = false;
		if (item != null  && !"0".equalsIgnoreCase(item.serverVersionCode)) {
			if (item.downloadUrl != null && item.downloadUrl.trim().length() != 0 
						&& !"null".equals(item.downloadUrl)) {
				ret = true;
			} else {
				YwSyLog.d("url is null");
			}
		}
		return ret;
	}
	
	/**
	 * Compares the server version with the installed versionName (not versionCode) through
	 * Utility.cmpVersion; only a strictly greater server version counts, and a failed package
	 * lookup yields false.
	 */
	private boolean canUpdate(DownloadItem item) {
		boolean ret = false;
		if (item != null) {
			try {
				String packageVersionCode = mContext.getPackageManager()
						.getPackageInfo(mContext.getPackageName(), 0).versionName
						.trim();
				if (Utility.cmpVersion(item.serverVersionCode, packageVersionCode) > 0) {
					ret = true;
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Whole kilobytes by integer division. 5,242,880 bytes gives 5120 KB, which is above 1024, so
	 * "5.00M"; 204,800 gives "200k"; 1,500 gives "1k"; 500 gives "500B". Exactly 1024 KB stays
	 * "1024k" because the test is strict.
	 */
	private String getSizeStr(long size) {
		String ret;
		int kbSize = (int) (size / 1024);
		if (kbSize > 1024) {
			float f = kbSize / 1024.0f;
			ret = String.format("%.2fM", f);
		} else if (kbSize > 0) {
			ret = kbSize + "k";
		} else {
			ret = size + "B";
		}
		return ret;
	}

	/**
	 * The size in parentheses is added only for a positive total; the dialog first calls this with
	 * 0, then GetSizeTask and the first download progress call it with the real length.
	 */
	private void setUIVersionAndFileSize(DownloadItem item,
			final UpdateDialogCtrl ctrl, long totalSize) {
		String title = BaseLanguageUtils.getValue("\u6700\u65b0\u7248\u672c\uff1a") + item.serverVersionCode;
		if (totalSize > 0) {
			String fileSize = "(" + getSizeStr(totalSize) + ")";
			title += " " + fileSize;
		}
		ctrl.tvVersion.setText(title);
	}


	/**
	 * A null item reports a check failure instead of showing a dialog. Otherwise the title is set
	 * without a size while GetSizeTask fetches it in the background.
	 */
	private void showUpdateDialog(final DownloadItem item) {
		if (item == null) {
			DebugUtil.dev(TAG, "null 1");
			if (mListener != null)
				mListener.onCheckVersionFailure();
		} else {
			final UpdateDialogCtrl ctrl = new UpdateDialogCtrl(mContext);

			setUIVersionAndFileSize(item, ctrl, 0);

			startGetSizeTask(item, ctrl);

			ctrl.progressBar.setProgress(0);
			ctrl.tvDescribe.setText(item.updateDesc);
			// The bar stays hidden until the stored download state below says there is progress to
			// show.
			ctrl.progressBar.setVisibility(View.GONE);
			
			setTestOperation(item, ctrl);

			// Cancel's label and the listener callback depend on forceUpdate. Dismissing also
			// fires the dismiss listener, which stops the tasks again; the stop methods do nothing
			// once their field is null.
			ctrl.btnCancel.setText(item.forceUpdate ? BaseLanguageUtils.getValue("\u9000\u51fa")
					: BaseLanguageUtils.getValue("\u53d6\u6d88"));
			ctrl.btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					stopDownloadTask();
					ctrl.getDialog().dismiss();
					if (mListener != null)
						if (item.forceUpdate)
							mListener.onCancelForceUpdate();
						else
							mListener.onCancelNormalUpdate();
				}
			});
			// A long press on cancel asks for confirmation, then deleteCache removes both files.
			ctrl.btnCancel.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(BaseLanguageUtils.getValue("\u6e05\u9664\u63d0\u793a"));
					builder.setMessage(BaseLanguageUtils
							.getValue("\u60a8\u786e\u5b9a\u8981\u6e05\u9664\u5df2\u4e0b\u8f7d\u7684\u66f4\u65b0\u5417\uff1f"));
					builder.setPositiveButton(BaseLanguageUtils.getValue("\u6e05\u9664"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									deleteCache(item, ctrl);
								}
							});
					builder.setNegativeButton(BaseLanguageUtils.getValue("\u53d6\u6d88"), new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
		                }
	                });
					builder.show();
					return true;
				}
			});
						
			// Initial state: an existing final apk shows a full bar and the install label. An
			// existing temp file shows the resume label and the saved percentage when positive.
			// Otherwise the start label is shown.
			boolean isDownloaded = hasDownloaded(item);
			if (isDownloaded) {
				ctrl.progressBar.setVisibility(View.VISIBLE);
				ctrl.progressBar.setProgress(100);
				ctrl.btnUpdate.setText(BaseLanguageUtils.getValue("\u70b9\u51fb\u5b89\u88c5"));
			} else {
				File apkTempFile = new File(getFullPathSaveTempFile(item));
				if (apkTempFile.exists()) {
					SharedPreferences sp = mContext.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
					// The saved percentage is one value shared by all items, so it reflects
					// whichever download last wrote it.
					int progress = sp.getInt(KEY_LAST_PROGRESS, 0);
					if (progress > 0) {
						ctrl.progressBar.setVisibility(View.VISIBLE);
						ctrl.progressBar.setProgress(progress);
					}
					ctrl.btnUpdate.setText(BaseLanguageUtils.getValue("\u7ee7\u7eed\u66f4\u65b0"));
				} else {
					ctrl.btnUpdate.setText(BaseLanguageUtils.getValue("\u7acb\u5373\u66f4\u65b0"));
				}
			}
			// Toggles behaviour. A finished apk is installed; a running download is stopped as a
			// pause, leaving the temp file so the next start resumes from its length; otherwise a
			// new task starts with a fresh listener.
			ctrl.btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasDownloaded(item)) {
						DebugUtil.dev(TAG, "call install");
						ctrl.startProgressAnim(false);
						installApk(item);
					} else {
						ctrl.progressBar.setVisibility(View.VISIBLE);
						if (isStartingDownloadTask()) {
							ctrl.startProgressAnim(false);
							stopDownloadTask();
							ctrl.btnUpdate.setText(BaseLanguageUtils
									.getValue("\u5df2\u6682\u505c"));
						} else {
							ctrl.startProgressAnim(true);
							startDownloadTask(item, new UpdateOnDownLoadListener(item, ctrl));
							ctrl.btnUpdate.setText(BaseLanguageUtils
									.getValue("\u6b63\u5728\u4e0b\u8f7d"));
						}
					}
				}
			});

			// However the dialog closes (cancel, onFail or back), animation, download and size
			// lookup stop; the temp file stays for a later resume.
			ctrl.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
	            @Override
	            public void onDismiss(DialogInterface dialog) {
	            	ctrl.startProgressAnim(false);
	            	stopDownloadTask();
	            	stopGetSizeTask();
	            }});

			ctrl.getDialog().show();
		}
	}

	private void setTestOperation(DownloadItem item, UpdateDialogCtrl ctrl) {
		ClickOperationListener listener = new ClickOperationListener(item);
		ctrl.tvTitle.setOnClickListener(listener);
		ctrl.tvTitle.setOnLongClickListener(listener);	
	}
	
	/**
	 * Only checks that the final file exists, not its size or content.
	 */
	private boolean hasDownloaded(DownloadItem item) {
		return (new File(getFullPathSaveFile(item))).exists();
	}

	/**
	 * Blank text hides the tips view; visibility is touched only when it actually changes.
	 */
	private void showTips(UpdateDialogCtrl ctrl, String s) {
		int visibility = View.VISIBLE;
		if (s == null || s.trim().length() == 0)
			visibility = View.GONE;
		if (ctrl.tvTips.getVisibility() != visibility)
			ctrl.tvTips.setVisibility(visibility);
		ctrl.tvTips.setText(s);
	}

	/**
	 * The download is stopped first so no task keeps writing the temp file while it is deleted;
	 * the saved percentage is reset to 0 as well.
	 */
	private void deleteCache(DownloadItem item, UpdateDialogCtrl ctrl) {
		stopDownloadTask();
		
		File f = new File(getFullPathSaveFile(item));
		if (f.exists()) {
			f.delete();
		}
		
		File temp = new File(getFullPathSaveTempFile(item));
		if (temp.exists()) {
			temp.delete();
		}
		
		ctrl.progressBar.setProgress(0);
		ctrl.btnUpdate.setText(BaseLanguageUtils.getValue("\u91cd\u65b0\u4e0b\u8f7d"));
		
		SharedPreferences sp = mContext.getSharedPreferences(KEY_FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putInt(KEY_LAST_PROGRESS, 0).commit();
		
		Toast.makeText(mContext, BaseLanguageUtils.getValue("\u5df2\u6e05\u9664\u66f4\u65b0\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d"), Toast.LENGTH_SHORT).show();
	}

	/**
	 * At most one check runs: a start cancels the previous task, and onPostExecute clears the
	 * field.
	 */
	private CheckUpdateTask mCheckUpdateTask = null;

	private void startCheckUpdate() {
		stopCheckUpdate();
		mCheckUpdateTask = new CheckUpdateTask();
		mCheckUpdateTask.execute();
	}

	private void stopCheckUpdate() {
		if (mCheckUpdateTask != null) {
			mCheckUpdateTask.cancel(true);
			mCheckUpdateTask = null;
		}
	}

	private GetSizeTask mGetSizeTask = null;

	/**
	 * Same single-instance pattern as the check task; the dismiss listener also clears it.
	 */
	private void startGetSizeTask(DownloadItem item, UpdateDialogCtrl ctrl) {
		stopGetSizeTask();
		mGetSizeTask = new GetSizeTask(item, ctrl);
		mGetSizeTask.execute();
	}

	private void stopGetSizeTask() {
		if (mGetSizeTask != null) {
			mGetSizeTask.cancel(true);
			mGetSizeTask = null;
		}
	}

	private DownloadTask mDownloadTask = null;

	/**
	 * The loading callback fires as soon as the task is queued, before any bytes arrive.
	 */
	private void startDownloadTask(DownloadItem item, OnDownLoadListener listener) {
		stopDownloadTask();
		mDownloadTask = new DownloadTask(item, listener);
		mDownloadTask.execute();
		if (mListener != null)
			if (item.forceUpdate)
				mListener.onForceUpdateLoading();
			else
				mListener.onNormalUpdateLoading();
	}

	/**
	 * True from start until onPostExecute or stopDownloadTask clears the field; the update button
	 * uses it as its pause or start state.
	 */
	private boolean isStartingDownloadTask() {
		return mDownloadTask != null;
	}

	/**
	 * isCancel is set before cancel(true) because the read loop polls that flag, while the
	 * interrupt can break a retry sleep. A cancelled AsyncTask runs onCancelled instead of
	 * onPostExecute, so neither onFinish nor onFail follows a stop.
	 */
	private void stopDownloadTask() {
		if (mDownloadTask != null) {
			mDownloadTask.isCancel = true;
			mDownloadTask.cancel(true);
			mDownloadTask = null;
		}
	}

	/**
	 * Receives DownloadTask progress on the UI thread and maps it onto the dialog's bar, tips,
	 * title and install step.
	 */
	private class UpdateOnDownLoadListener implements OnDownLoadListener {
		boolean hasSetSize = false;
		UpdateDialogCtrl ctrl = null;
		DownloadItem item = null;
		UpdateOnDownLoadListener(DownloadItem item, UpdateDialogCtrl ctrl) {
			this.item = item;
			this.ctrl = ctrl;
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onProgress(int progress, long totalSize) {
			// A started download shows at least 1%, even when it begins from byte 0.
			if (progress < 1)
				progress = 1;

			// The title gets the size once, from the first positive length; status codes are
			// published with a length of 0 and never set it.
			if (!hasSetSize && totalSize > 0) {
				setUIVersionAndFileSize(item, ctrl, totalSize);
				hasSetSize = true;
			}

			// values from CMD_START upwards are status codes, not progress
			if (progress >= CMD_START) {
				switch (progress) {
				case CMD_NO_NET_WORK:
					showTips(ctrl, BaseLanguageUtils.getValue("\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc"));
					break;
				case CMD_NET_WORK_ERR:
					showTips(ctrl, BaseLanguageUtils.getValue("\u60a8\u7684\u7f51\u7edc\u4e0d\u7a33\u5b9a"));
					break;
				case CMD_CONN_SERVER_ERR:
					showTips(ctrl, BaseLanguageUtils.getValue("\u83b7\u53d6\u66f4\u65b0\u5931\u8d25"));
					break;
				case CMD_CHECK_DOWNLOAD_FILE_ERR:
					showTips(ctrl, BaseLanguageUtils.getValue("\u6587\u4ef6\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d"));
					break;
				}
			} else {
				// A real percentage clears any earlier status tip.
				showTips(ctrl, "");
				if (ctrl.progressBar.getVisibility() != View.VISIBLE)
					ctrl.progressBar.setVisibility(View.VISIBLE);
				ctrl.progressBar.setProgress(progress);
			}
		}

		@Override
		public void onFinish() {
			ctrl.startProgressAnim(false);
			ctrl.progressBar.setProgress(100);
			ctrl.btnUpdate.setText(BaseLanguageUtils.getValue("\u70b9\u51fb\u5b89\u88c5"));

			installApk(item);
		}

		@Override
		public void onFail() {
			ctrl.getDialog().dismiss();
			if (mListener != null)
				mListener.onNetWorkError();
		}
	}

	private interface OnDownLoadListener {
		void onCancel();

		void onProgress(int progress, long totalSize);

		void onFinish();

		void onFail();
	}

	private String mServer;

	/**
	 * Requests version info in the background; a null result stands for any failure, and the
	 * handling happens on the UI thread.
	 */
	private class CheckUpdateTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// The server address and the service path are joined without a separator.
			String url = mServer + "service/version/get_info";

			YwSyParameters postParams = new YwSyParameters();
			try {
				ApplicationInfo appinfo = mContext.getPackageManager()
						.getApplicationInfo(mContext.getPackageName(),
								PackageManager.GET_META_DATA);
				// The app's meta-data value is sent with its "packageHd_" prefix removed, and only
				// when present.
				String packageHd = appinfo.metaData
						.getString("com.eltabex.packageHd");
				if (packageHd != null)
					postParams.add("packageHd",
							packageHd.replace("packageHd_", ""));
			} catch (NameNotFoundException e1) {
				e1.printStackTrace();
			}
			postParams.add("game_id", mGameId);
			// The md5 of the installed apk file goes with the game id.
			String md5 = Utility.md5sum(currApkPatch);
			postParams.add("packageMd5", md5);

			String ret = null;
			DebugUtil.debug("ywSdkLog", "begin: " + url);
			try {
				// A YwSyException leaves ret null, which onPostExecute treats as a failed check.
				ret = Utility.openUrl(mContext, url, "GET", postParams, null);
			} catch (YwSyException e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			// The field is cleared first so a new check can start from any callback below.
			mCheckUpdateTask = null;

			// Blank reply, unparsable JSON or an unusable item report failure; a usable newer
			// version opens the dialog, and a usable one that is not newer reports
			// onNotNewVersion.
			if (result == null || result.trim().length() == 0) {
				YwSyLog.d("get data null");
				if (mListener != null)
					mListener.onCheckVersionFailure();
			} else {
				DownloadItem item = DownloadItem.parse(result);
				if (item != null && isAvailable(item)) {
					if (canUpdate(item))
						showUpdateDialog(item);
					else if (mListener != null)
						mListener.onNotNewVersion();
				} else {
					if (mListener != null)
						mListener.onCheckVersionFailure();
				}
			}
		}
	}

	/**
	 * Reads Content-Length from downloadUrl (not apkUrl); the result is -1 when the server gives
	 * none or 0 after an exception, and only positive values reach the title.
	 */
	private class GetSizeTask extends AsyncTask<String, Integer, Integer> {
		DownloadItem item = null;
		UpdateDialogCtrl ctrl = null;
		GetSizeTask(DownloadItem item, UpdateDialogCtrl ctrl) {
			this.item = item;
			this.ctrl = ctrl;
		}

		@Override
		protected Integer doInBackground(String... params) {
			int ret = 0;
			try {
				URL url = new URL(item.downloadUrl + "");

				HttpURLConnection httpURLConnectionForGetLenth = (HttpURLConnection) url
						.openConnection();

				ret = httpURLConnectionForGetLenth.getContentLength();

				httpURLConnectionForGetLenth.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mGetSizeTask = null;
			if (result > 0) {
				setUIVersionAndFileSize(item, ctrl, result);
			}
		}
	}

	/**
	 * Resumable download with retries into the temp file. It returns true only when the stream
	 * ended or the temp file already matched the server length.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
		DownloadItem item = null;
		OnDownLoadListener listener = null;
		/**
		 * Set by stopDownloadTask and onCancelled, and polled before and after each write.
		 */
		boolean isCancel = false;

		DownloadTask(DownloadItem item, OnDownLoadListener listener) {
			this.item = item;
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean ret = false;

			if (item != null) {
				YwSyLog.d("start");
				long start = System.currentTimeMillis();

				// Consecutive failure counter. It is reset to 0 whenever bytes arrive, and the
				// loop gives up once it reaches RETRY_TIME.
				int time = 0;

				RandomAccessFile outputStream = null;

				do {
					try {
						DebugUtil.debug("ywSdkLog",
								"url: " + item.downloadUrl);
						URL url = new URL(item.downloadUrl + "");

						// Without network the status is published only from the third attempt,
						// since the check runs before the increment: attempts with time 0 and 1
						// stay silent.
						if (!Utility.checkNet(mContext)) {
							if (time >= 2) {
								this.publishProgress(CMD_NO_NET_WORK, 0);
							}

							DebugUtil.debug("ywSdkLog", "not net " + ++time);
							
							if (time < RETRY_TIME) {
								try {
									Thread.sleep(getSleepTime(time));
								} catch (InterruptedException e) {
									// cancel(true) interrupts the sleep, which ends the loop.
									e.printStackTrace();
									break;
								}
							} else {
								break;
							}
							continue;
						}

						int length = 0;

						// A separate connection learns the length before the ranged request is
						// opened.
						HttpURLConnection httpURLConnectionForGetLenth = (HttpURLConnection) url
								.openConnection();
						length = httpURLConnectionForGetLenth
								.getContentLength();
						httpURLConnectionForGetLenth.disconnect();

						DebugUtil.debug("ywSdkLog", "length: " + length);

						// After two failures, a length of -1 (unknown) and of 0 are reported as
						// different status codes.
						if (time >= 2) {
							if (length < 0) {
								this.publishProgress(CMD_NET_WORK_ERR, 0);
							} else if (length == 0) {
								this.publishProgress(CMD_CONN_SERVER_ERR, 0);
							}
						}

						// A non-positive length retries without touching any file.
						if (length <= 0) {
							++time;
							DebugUtil
									.debug("ywSdkLog", "length = " + length
											+ ", " + time);
							if (time < RETRY_TIME) {
								try {
									Thread.sleep(getSleepTime(time));
								} catch (InterruptedException e) {
									e.printStackTrace();
									break;
								}
							} else {
								break;
							}
							continue;
						}

						SharedPreferences sp = mContext.getSharedPreferences(KEY_FILE_NAME,
								Context.MODE_PRIVATE);

						// Paths from the previous download; empty strings mean none were recorded.
						String lastApkName = sp.getString(KEY_APK_NAME, "");
						String lastApkTempName = sp.getString(KEY_APK_TEMP_NAME,
								"");

						String apkName = getFullPathSaveFile(item);
						String apkTempName = getFullPathSaveTempFile(item);

						DebugUtil.debug("ywSdkLog", "save: " + apkTempName);

						// remove files left over from a previous update
						if (!"".equals(lastApkName)) {
							if (!lastApkName.equalsIgnoreCase(apkName)) {
								File f = new File(lastApkName);
								if (f.exists()) {
									f.delete();
								}
							}
						}
						if (!"".equals(lastApkTempName)) {
							if (!lastApkTempName.equalsIgnoreCase(apkTempName)) {
								File f = new File(lastApkTempName);
								if (f.exists()) {
									f.delete();
								}
							}
						}

						// The current paths are recorded before writing, so a later run with a
						// different URL can delete these files.
						sp.edit().putString(KEY_APK_NAME, apkName).commit();
						sp.edit().putString(KEY_APK_TEMP_NAME, apkTempName)
								.commit();

						File apkTemp = new File(apkTempName);
						// createNewFile does nothing if the temp file already exists, which keeps
						// resumed bytes.
						apkTemp.createNewFile();

						File ApkTempFile = new File(apkTempName);
						outputStream = new RandomAccessFile(ApkTempFile, "rw");

						// resume from the bytes already in the temp file
						long startPosition = outputStream.length();
						// A temp file already as long as the server length returns true without
						// reading, and onFinish then installs.
						if (startPosition == length) {
							outputStream.close();
							return true;
						} else if (startPosition > length) {
							YwSyLog.d("size err, " + startPosition + " > "
									+ length);
							File f = new File(lastApkName);
							if (f.exists()) {
								f.delete();
							}
							File temp = new File(lastApkTempName);
							if (temp.exists()) {
								temp.delete();
							}
							startPosition = 0;
							// The temp file may be the one just deleted: open it anew, empty.
							outputStream.close();
							outputStream = new RandomAccessFile(ApkTempFile, "rw");
							outputStream.setLength(0);
						}

						DebugUtil.debug("ywSdkLog", "size startPosition: "
								+ startPosition);

						outputStream.seek(startPosition);
						HttpURLConnection httpURLConnection = (HttpURLConnection) url
								.openConnection();
						httpURLConnection.setConnectTimeout(5000);

						httpURLConnection.setRequestProperty("Referer",
								url.toString());
						// The Range header covers from the temp length onward; with 400,000 bytes
						// saved of 1,000,000 it asks for "bytes=400000-1000000".
						httpURLConnection.setRequestProperty("RANGE", "bytes="
								+ startPosition + "-" + length);

						InputStream is = httpURLConnection.getInputStream();

						int progress;

						// The starting percentage comes from the bytes already saved, for example
						// 400,000 / 1,000,000 gives 40.
						progress = (int) (((float) startPosition / (float) length) * 100);
						this.publishProgress(progress, length);

						long count = startPosition;
						byte buf[] = new byte[1024 * 16];

						int numread;
						int lastProgress = -1;
						// Each chunk is written at the current position. The percentage is saved
						// and published only when its integer value changes, which keeps
						// preference writes to about one per percent.
						while ((numread = is.read(buf)) > 0) {

							if (isCancel) {
								break;
							}

							outputStream.write(buf, 0, numread);

							count += numread;

							progress = (int) (((float) count / (float) length) * 100);
							if (lastProgress != progress) {
								sp.edit().putInt(KEY_LAST_PROGRESS, progress)
										.commit();
								publishProgress(progress, length);
								lastProgress = progress;
							}

							if (numread > 0) {
								time = 0;
							}

							if (isCancel) {
								break;
							}
						}

						// the stream reached its end
						if (numread <= 0) {
							sp.edit().putInt(KEY_LAST_PROGRESS, 0).commit();
							ret = true;
							publishProgress(100, length);
						}

						if (outputStream != null)
							outputStream.close();
						if (is != null)
							is.close();

						// One full pass, finished or cancelled, ends the retry loop.
						break;
					} catch (MalformedURLException e) {
						YwSyLog.e(e.getMessage());
					} catch (IOException e) {
						YwSyLog.e(e.getMessage());
					} catch (Exception e) {
						YwSyLog.e(e.getMessage());
					}

					// Failures are counted here; once time reaches RETRY_TIME no sleep happens and
					// the loop condition ends it.
					time++;
					if (time < RETRY_TIME) {
						try {
							Thread.sleep(getSleepTime(time));
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}

				} while (time < RETRY_TIME);

				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				long duration = System.currentTimeMillis() - start;
				YwSyLog.d("end, " + duration);

			}
			return ret;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (listener != null) {
				listener.onProgress(values[0], values[1]);
			}
		}

		@Override
		protected void onCancelled() {
			YwSyLog.d("cancel");
			isCancel = true;
			if (listener != null)
				listener.onCancel();
		}

		@Override
		protected void onPostExecute(Boolean isFinish) {
			mDownloadTask = null;

			if (listener != null)
				if (isFinish)
					listener.onFinish();
				else
					listener.onFail();
		}

	}

	/**
	 * Backoff by failure count: counts 1–19 wait 3 s, 20–39 wait 6 s, 40–59 wait 15 s, and 60–99
	 * wait 30 s. The full 99 sleeps add up to 57 + 120 + 300 + 1200 = 1677 s, about 28 minutes.
	 */
	private int getSleepTime(int cnt) {
		if (cnt < 20) {
			return 3000;
		} else if (cnt < 40) {
			return 6000;
		} else if (cnt < 60) {
			return 15000;
		} else {
			return 30000;
		}
	}

	private void installApk(DownloadItem item) {
		if (item != null) {
			File apkTempFile = new File(getFullPathSaveTempFile(item));
			File apkFile = new File(getFullPathSaveFile(item));

			// a patch is merged with the installed apk into the full apk
			if (item.hasPatch) {
				// The installed apk path, the final path and the temp path are passed to
				// PackJNI.pack.
				PackJNI jni = new PackJNI();
				jni.pack(currApkPatch, apkFile.getAbsolutePath(),
						apkTempFile.getAbsolutePath());
			} else {
				// The result of renameTo is not checked; the existence test below decides whether
				// installation goes ahead.
				apkTempFile.renameTo(apkFile);
			}

			YwSyLog.d("install " + getFullPathSaveFile(item));

			// The installer opens only if the final file exists. It uses a file URI with the
			// package-archive MIME type, and NEW_TASK because mContext may not be an Activity.
			if ((apkFile = new File(getFullPathSaveFile(item))).exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(
						Uri.parse("file://" + apkFile.toString()),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * Parsed server reply. forceUpdate's default of true applies only to an item built outside
	 * parse, since parse always sets it.
	 */
	private static class DownloadItem {
		String serverVersionCode = null;
		String downloadUrl = null;
		String apkUrl = null;
		
		boolean forceUpdate = true;
		String updateDesc = null;
		boolean hasPatch = false;
		int packageSize = 0;

		static DownloadItem parse(String json) {
			DownloadItem item = null;
			// A reply without the "versionCode" text yields null without parsing.
			if (json.contains("versionCode")) {
				try {
					item = new DownloadItem();
					JSONObject jsonObj = new JSONObject(json);
					String val = null;
					// versionCode, updateDesc, downloadUrl, forceUpdate and hasPatch are required,
					// because a missing key makes getString throw and the item becomes null;
					// packageSize and apkUrl are optional.
					item.serverVersionCode = jsonObj.getString("versionCode");
					item.updateDesc = jsonObj.getString("updateDesc");
					item.packageSize = jsonObj.has("packageSize") ? jsonObj
							.getInt("packageSize") : 0;
					item.downloadUrl = jsonObj.getString("downloadUrl");
					item.apkUrl = jsonObj.has("apkUrl") ? jsonObj.getString("apkUrl") : null;

					val = jsonObj.getString("forceUpdate");
					// A flag is true only for the value "1"; anything else, "true" included, is
					// false.
					item.forceUpdate = "1".equalsIgnoreCase(val);
					val = jsonObj.getString("hasPatch");
					item.hasPatch = "1".equalsIgnoreCase(val);
					// A blank or "null" description is replaced by the default message that
					// matches the force flag.
					if (item.updateDesc == null
							|| item.updateDesc.trim().length() == 0
							|| "null".equalsIgnoreCase(item.updateDesc)) {
						if (item.forceUpdate)
							item.updateDesc = BaseLanguageUtils
									.getValue(MSG_UPDATE_FORCE);
						else
							item.updateDesc = BaseLanguageUtils
									.getValue(MSG_UPDATE_NORMAL);
					}
				} catch (JSONException e) {
					item = null;
					YwSyLog.d("parse err");
					e.printStackTrace();
				}
			}
			return item;
		}
	}
}
