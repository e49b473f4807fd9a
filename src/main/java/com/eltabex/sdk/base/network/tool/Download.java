/*
 * Only one download runs at a time: start cancels the previous transfer before starting a new one.
 * Each file goes to the same path on external storage and is deleted once it arrives, so only the
 * transfer itself is measured. Progress and results are posted as NetworkDetectionTool message
 * codes.
 */
package com.eltabex.sdk.base.network.tool;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.HttpHandler;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Singleton that downloads a URL to a fixed file. It reports to the caller's Handler with the
 * network tool's start, progress, success and failure messages.
 */
public class Download {

    /**
     * The in-flight download; it is cancelled by the next start and set to null when the transfer
     * is cancelled.
     */
    private HttpHandler<File> httpHandler = null;

    /**
     * Replaced on each download call, so callbacks from a transfer still running post to whichever
     * handler was set last.
     */
    private Handler mHandler;

    private static Download mDownload = null;

    public static synchronized Download getInstance() {
        if (mDownload == null) {
            mDownload = new Download();
        }
        return mDownload;
    }

    public void download(final Context mContext, String datUrl, Handler handler) {
        mHandler = handler;
        try {
            // Any exception thrown while starting is caught and printed here, so the handler
            // receives no failure message for it.
            start(datUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start(String url) {

        if (httpHandler != null) {
            httpHandler.cancel();
        }


        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/test.tpl";

        if (!url.contains("http")) {
            url = "http://" + url;
        }
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(1);
        httpHandler = http.download(url, path, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                Message msg = new Message();
                msg.what = NetworkDetectionTool.DOWMLOAD_START;
                mHandler.sendMessage(msg);
            }


            @Override
            public void onLoading(long total, long current, boolean isUploading) {

                Message msg = new Message();
                msg.what = NetworkDetectionTool.DOWMLOAD_LOADING;
                // Byte counts are narrowed to int, so sizes above Integer.MAX_VALUE wrap. arg1
                // holds the bytes received and arg2 the total.
                msg.arg1 = (int) current;
                msg.arg2 = (int) total;
                msg.obj = 200;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Message msg = new Message();
                msg.what = NetworkDetectionTool.DOWMLOAD_OK;
                msg.obj = 200;
                mHandler.sendMessage(msg);
                // The file is removed after the success message is posted, so no downloaded data
                // is kept.
                deleteFolder(new File(path));
            }


            @Override
            public void onCancelled() {
                httpHandler = null;
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Message msg1 = new Message();
                msg1.what = NetworkDetectionTool.DOWNLOAD_FAILED;
                // Failures carry the exception code in obj instead of the 200 used by the progress
                // and success messages.
                msg1.obj = error.getExceptionCode();
                mHandler.sendMessage(msg1);
            }
        });
    }

    /**
     * Deletes files directly and empties directories depth-first before removing them. A path that
     * does not exist matches neither branch and is left alone, and a directory whose listing
     * returns null is deleted directly.
     */
    private void deleteFolder(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File childFile[] = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                deleteFolder(f);
            }
            file.delete();
        }
    }
}
