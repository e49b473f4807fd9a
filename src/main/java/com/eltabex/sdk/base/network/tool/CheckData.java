/*
 * Holds process-wide static state for the network check tool: operation names, small integer
 * codes, the two hosts checked, and mutable result strings and flags kept separately for the test
 * host and the common host. CheckLog reads NETWORKCHECK, SDK and NO_DATA from here when it builds
 * a record.
 */
package com.eltabex.sdk.base.network.tool;

public class CheckData {
    public static final String TRACEROUTE = "TRACEROUTE";
    public static final String PING = "PING";
    public static final String DNS = "DNS";
    public static final String CURL = "CURL";
    public static final String TELNET = "TELNET";

    /**
     * These are three pairs of 0/1 codes whose values overlap, so compare a code only with the
     * other member of its own pair; CheckLog tests both its resultsource and apisource arguments
     * against SDK (0).
     */
    public static final int MANUAL = 0;
    public static final int AUTOMATION = 1;
    public static final int GAME = 1;
    public static final int SDK = 0;
    public static final int NETWORKCHECK = 1;
    public static final int NETWORKLOG = 0;

    public static final String HOST_COMMON = "baidu.com";
    public static String HOST_TEST = "api.sample-games.example";
    public static int WITHOUT_PORT = 0;

    /**
     * Written into the logtest, logtype and logdetail fields of every check record CheckLog
     * stores.
     */
    public static String NO_DATA = "";

    public static String mTelnetResCommonHost;
    public static String mTelnetResTestHost;
    public static String mTraceResCommonHost;
    public static String mTraceResTestHost;

    /**
     * Plain static fields with no synchronization, so every thread in the process reads and writes
     * the same copies.
     */
    public static boolean Test_Ping = false;
    public static boolean Common_Ping = false;
    public static boolean SEND_LOG_Ping = false;
    public static boolean Test_Trace = false;
    public static boolean Common_Trace = false;
    public static boolean SEND_LOG_Trace = false;
    public static boolean Test_Telnet = false;
    public static boolean Common_Telnet = false;
    public static boolean SEND_LOG_Telnet = false;

    public static String pingResult_TEST = "";
    public static String pingPckLoss_TEST = "";
    public static String pingAvgTime_TEST = "";
    public static String pingResult_COMMON = "";
    public static String pingPckLoss_COMMON = "";
    public static String pingAvgTime_COMMON = "";
    public static String traceResult_TEST = "";
    public static String tracePckLoss_TEST = "";
    public static String traceAvgTime_TEST = "";
    public static String traceResult_COMMON = "";
    public static String tracePckLoss_COMMON = "";
    public static String traceAvgTime_COMMON = "";

    /**
     * Unlike the ping and trace strings, which start empty, these results start as "0".
     */
    public static String DNS_TEST = "0";
    public static String DNS_COMMON = "0";
    public static String CURL_TEST = "0";
    public static String CURL_COMMON = "0";

    public static boolean FINISH_DNS_TEST = false;
    public static boolean FINISH_DNS_COMMON = false;
    public static boolean SEND_DNSLOG = false;
    public static boolean FINISH_CURL_TEST = false;
    public static boolean FINISH_CURL_COMMON = false;
    public static boolean SEND_CURLLOG = false;

}
