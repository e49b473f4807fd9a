/*
 * Small helpers used for network checks: a DNS lookup whose outcome goes to a listener, a plain
 * GET of a host's root path, and a formatted timestamp. checkDNS runs the lookup on the caller's
 * thread and calls the listener before it returns. curl hands the request and the caller's
 * callback to HttpUtils.
 */
package com.eltabex.sdk.base.network.tool;

import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 网络检测用到的 DNS、curl 与时间工具
 */
public class CommonTools {

    /**
     * These are public and not final, so listeners receive whatever the two fields hold when
     * checkDNS runs.
     */
    public static String DNS_SUCCESS = "1";
    public static String DNS_FAILURE = "0";

    public interface CheckDNSListener {
        void onfinish(String result);
    }

    /** 解析域名，成功回调 DNS_SUCCESS，否则 DNS_FAILURE */
    public void checkDNS(String host, CheckDNSListener listener) {
        String result;
        // Any exception from the lookup, such as an unknown host, turns into DNS_FAILURE; the
        // resolved addresses themselves are discarded.
        try {
            InetAddress.getAllByName(host);
            result = DNS_SUCCESS;
        } catch (Exception e) {
            result = DNS_FAILURE;
        }
        listener.onfinish(result);
    }

    /** GET http://host/ */
    public void curl(String host, RequestCallBack<String> callBack) {
        // The host is placed between the scheme and a trailing slash, so a host given with a port,
        // such as h:8080, keeps that port in the request.
        new HttpUtils(10000).send(HttpRequest.HttpMethod.GET, "http://" + host + "/", new RequestParams(), callBack);
    }

    public static String getTime() {
        // Locale.US keeps the digits ASCII whatever the device language is; the hours use the
        // 24-hour HH field.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
