/*
 * Classifies the device's connection as no network, Wi-Fi, 2G, 3G, 4G or unknown using
 * ConnectivityManager and TelephonyManager, names those classes, caches the result for a
 * caller-given time, and finds the SIM operator name. It also maps network exception messages to
 * numeric codes 1001 to 1011, and those codes to localized user messages.
 * getErrorMsgForNet(Context, String) chains the two steps, and the message step queries
 * connectivity again through hasNet.
 */
package com.eltabex.sdk.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.eltabex.sdk.BaseLanguageUtils;

import java.util.Calendar;

public class NetUtil {

	/**
	 * Type codes used by getNetworkType, getNetType and networkTypeToName; NO_NET is the only
	 * negative one and the only value that hasNet treats as offline.
	 */
	public static final int NET_TYPE_UNKNOWN = 0;
	public static final String NET_NAME_UNKNOWN = "UNKNOWN";

	public static final int NET_TYPE_NO_NET = -1;
	public static final String NET_NAME_NO_NET = "NO_NET";

	public static final int NET_TYPE_WIFI = 1;
	public static final String NET_NAME_WIFI = "WIFI";

	public static final int NET_TYPE_2G = 2;
	public static final String NET_NAME_2G = "2G";

	public static final int NET_TYPE_3G = 4;
	public static final String NET_NAME_3G = "3G";

	public static final int NET_TYPE_4G = 8;
	public static final String NET_NAME_4G = "4G";



	/**
	 * Unlike getNetworkType, this also requires the active network to be connected, not just
	 * available; no active network returns false.
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI&& activeNetInfo.isConnected()) {
			return true;
		}
		return false;
	}


	/**
	 * Any code outside the constants maps to UNKNOWN; for example, 4 gives "3G" while 3 gives
	 * "UNKNOWN".
	 */
	public static String networkTypeToName(int  type) {
		String s = "";
		switch(type) {
		case NET_TYPE_NO_NET: s = NET_NAME_NO_NET; break;
		case NET_TYPE_WIFI: s = NET_NAME_WIFI; break;
		case NET_TYPE_2G: s = NET_NAME_2G; break;
		case NET_TYPE_3G: s = NET_NAME_3G; break;
		case NET_TYPE_4G: s = NET_NAME_4G; break;
		default: s = NET_NAME_UNKNOWN; break;
		}
		return s; 
	}

	public static String getNetworkName(Context context) {
		String s = networkTypeToName(getNetworkType(context));
		return s;
	}

    /**
     * The timestamp starts at 0, so the first call queries; later calls within cacheMs of the last
     * query reuse its type.
     */
    private static long lastGetNetworkTypeTime = 0;
    private static int cacheNetworkType = 0;
    /**
     * With cacheMs 5000, a call 3000 ms after the last query returns the cached type, and a call
     * 6000 ms after queries again; the timestamp is taken after the query finishes.
     */
    public static int getNetworkTypeCache(Context context, int cacheMs) {
        if(System.currentTimeMillis() - lastGetNetworkTypeTime > cacheMs) {
            cacheNetworkType = getNetworkType(context);
            lastGetNetworkTypeTime = System.currentTimeMillis();
        }
        return cacheNetworkType;
    }
	/**
	 * Falls to UNKNOWN (0) for mobile subtypes not listed, for active networks that are neither
	 * Wi-Fi nor mobile, and when any call throws; only a missing or unavailable active network
	 * gives NO_NET.
	 */
	public static int getNetworkType(Context context) {
		int ret = 0;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isAvailable()) {
				int netType = networkInfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					ret = NET_TYPE_WIFI;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					//get 2G 3G 4G
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// Subtypes are grouped by generation: the first block is 3G, LTE alone is 4G,
					// and the last block is 2G.
					int subType = telephonyManager.getNetworkType();
					switch (subType) {
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						ret = NET_TYPE_3G;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						ret = NET_TYPE_4G;
						break;
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						ret = NET_TYPE_2G;
						break;
					default:
						ret = NET_TYPE_UNKNOWN; break;
					}
				}
			} else {
				ret = NET_TYPE_NO_NET;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			ret = NET_TYPE_UNKNOWN;
		}
		return ret;
	}



	/**
	 * 网络运营商
	 */
	public static String getMno(Context activity)
	{
		// The SIM operator name is preferred; the subscriber ID is checked against a few fixed
		// prefixes only when that name is null or empty.
		String str = "";
		try
		{
			TelephonyManager tel = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			str = tel.getSimOperatorName();
			if ((str == null) || ("".equals(str))) {
				// Reading the subscriber ID may throw without permission; the catch below then
				// returns whatever str holds.
				String IMSI = tel.getSubscriberId();
				
				// A null subscriber ID yields an empty string; a non-null one that matches no
				// prefix leaves str as it was, which can be null.
				if (IMSI == null) {
					str = "";
				}
				else if (IMSI.startsWith("46000")) {
					str = "中国移动";
				} else if (IMSI.startsWith("46002")) {
					str = "中国移动";
				} else if (IMSI.startsWith("46001")) {
					str = "中国联通";
				} else if (IMSI.startsWith("46003")) {
					str = "中国电信";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Also true when the type is UNKNOWN, including when detection threw, since only NO_NET counts
	 * as offline.
	 */
	public static boolean hasNet(Context context) {
		return getNetType(context) != NET_TYPE_NO_NET;
	}

	/**
	 * 获取网络状态，wifi,2g,3g,4g.
	 */
	public static int getNetType(Context context){
		// Same mapping as getNetworkType; hasNet and getErrorMsgForNet use this one.
		int ret = 0;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isAvailable()) {
				int netType = networkInfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					ret = NET_TYPE_WIFI;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {
					//get 2G 3G 4G
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					int subType = telephonyManager.getNetworkType();
					switch (subType) {
						case TelephonyManager.NETWORK_TYPE_UMTS:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
							ret = NET_TYPE_3G;
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							ret = NET_TYPE_4G;
							break;
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							ret = NET_TYPE_2G;
							break;
						default:
							ret = NET_TYPE_UNKNOWN; break;
					}
				}
			} else {
				ret = NET_TYPE_NO_NET;
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			ret = NET_TYPE_UNKNOWN;
		}
		return ret;
	}

    /**
     * Checks are case-insensitive and run in order, so the first match wins: a message containing
     * both "Bad Request" and "Not Found" gives 1002. A null message becomes the text "null", which
     * matches nothing and gives 0, as any unmatched message does.
     */
    public static int getErrorCodeForNet(String msg) {
        int ret = 0;
        String s = "" + msg;
        s = s.toLowerCase();
        int code = 0;
        if(s.contains("UnknownHostException".toLowerCase())) {//无法连接至服务器
            code = 1001;
        } else if(s.contains("Bad Request".toLowerCase())) {
            code = 1002;
        } else if(s.contains("HttpHostConnectException".toLowerCase())) {
            code = 1003;
        } else if(s.contains("javax.net.ssl.SSLException".toLowerCase())) {
            code = 1004;
        } else if(s.contains("NoHttpResponseException".toLowerCase())) {
            code = 1005;
        } else if(s.contains("SocketException".toLowerCase())) {
            code = 1006;
        } else if(s.contains("ClientProtocolException".toLowerCase())) {
            code = 1007;
        } else if(s.contains("SSLHandshakeException".toLowerCase())) {
            code = 1008;
        } else if(s.contains("InterruptedIOException".toLowerCase())
                    || s.contains("SocketTimeoutException".toLowerCase())
                    || s.contains("ConnectTimeoutException".toLowerCase())) {
            // Any of the three timeout-related names gives the same code.
            code = 1009;
        } else if(s.contains("Internal Server Error".toLowerCase())) {
            code = 1010;
        } else if(s.contains("Not Found".toLowerCase())) {
            code = 1011;
        }
        ret = code;
        return ret;
    }

    /**
     * Returns an empty string when the message maps to code 0; otherwise returns the result of the
     * code overload.
     */
    public static String getErrorMsgForNet(Context context, String msg) {
        String ret = "";
        int code = getErrorCodeForNet(msg);
        if(code > 0) {
            ret = getErrorMsgForNet(context, code);
        }
        return ret;
    }

    /**
     * Starts from the generic network message, which is kept for every code whenever hasNet is
     * false. With a network, codes 1004 and 1008 switch to a clock-check message when the device
     * year is before a fixed cutoff. Otherwise 1004 switches to a Wi-Fi authentication message
     * when on Wi-Fi, and 1010 and 1011 get server error texts. For example, code 1011 with a
     * network yields the localized 404 text followed by " (Error Code: 1011)".
     */
    public static String getErrorMsgForNet(Context context, int code) {
		String prefix = BaseLanguageUtils.getValue("您的网络不给力哦，请重新 打开网络或 换个网络试试！");
		if(!hasNet(context)) {
			prefix = BaseLanguageUtils.getValue("您的网络不给力哦，请重新 打开网络或 换个网络试试！");
		} else {
			switch(code) {
				case 1004:
					{
						prefix = BaseLanguageUtils.getValue("您的网络不给力哦，请重新 打开网络或 换个网络试试！");
						Calendar c = Calendar.getInstance();
						if(c.get(Calendar.YEAR) < 2017) {
							prefix = BaseLanguageUtils.getValue("网络认证失败，请确认手机时间正确。");
						} else {
							// This queries connectivity a second time, after the one made by
							// hasNet.
							if(getNetType(context) == NET_TYPE_WIFI) {
								prefix = BaseLanguageUtils.getValue("网络认证失败，请检查 Wifi是否认证。");
							}
						}
					}
					break;
				case 1008:
					{
						prefix = BaseLanguageUtils.getValue("您的网络不给力哦，请重新 打开网络或 换个网络试试！");
						Calendar c = Calendar.getInstance();
						if(c.get(Calendar.YEAR) < 2017) {
							prefix = BaseLanguageUtils.getValue("网络认证失败，请确认手机时间正确。");
						}
						break;
					}
				case 1011: prefix = BaseLanguageUtils.getValue("服务器404错误 "); break;
				case 1010: prefix = BaseLanguageUtils.getValue("服务器500错误 "); break;
				case 1009: prefix = BaseLanguageUtils.getValue("您的网络不给力哦，请重新 打开网络或 换个网络试试！"); break;
				// These codes, and any other, keep the generic message.
				case 1001: case 1002: case 1003: case 1005:
				case 1006: case 1007:
				default: break;
			}
		}
		// The code is always appended, even for 0 or unlisted codes.
		prefix = prefix +" (Error Code: " + code + ")";
    	return prefix;
    }
}
