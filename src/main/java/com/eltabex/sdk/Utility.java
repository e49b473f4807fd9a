/*
 * Static helpers the SDK calls without keeping state. They cover hex MD5 of strings and files, AES
 * to and from hex text with a key derived from any string, emptiness checks, random hex strings, a
 * blocking HTTP call with form-encoded parameters, URL parameter parsing, version comparison and
 * device or network queries. encryptAES and decryptAES share the hex form produced by hex(), so
 * the output of one is the input of the other. Most helpers turn any exception into "" or null;
 * only openUrl throws, and it always throws YwSyException.
 */
package com.eltabex.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.eltabex.net.YwSyException;
import com.eltabex.net.YwSyParameters;
import com.eltabex.sdk.base.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 工具类
 */
public class Utility {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two lowercase digits, high nibble first; the & 0xf is needed because
     * shifting a negative byte sign-extends, e.g. 0xA3 >> 4 is -6, and masking gives 10, so the
     * byte prints as "a3".
     */
    private static String hex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    public static String md5(String s) {
        try {
            // Returns 32 hex digits; any exception, including a null input, yields "".
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    public static String md5sum(String path) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read returns 0 or -1; a missing or unreadable file yields
            // "".
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            in.close();
            return hex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /** 由任意长度的密钥取 128 位 AES 密钥 */
    private static SecretKeySpec aesKey(String key) throws Exception {
        // The 16-byte MD5 digest is exactly an AES-128 key, so a key string of any length works
        // and the same string always gives the same key.
        byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(k, "AES");
    }

    /** AES 加密，结果为十六进制文本 */
    public static String encryptAES(String data, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, aesKey(key));
            // PKCS5 padding rounds the ciphertext up to a multiple of 16 bytes, so a 5-byte input
            // gives 16 bytes and 32 hex digits.
            return hex(c.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /** 解密 encryptAES 的结果，失败返回 null */
    public static String decryptAES(String data, String key) {
        try {
            // Two hex digits per byte; a trailing odd digit is dropped by the integer division,
            // and non-hex text or a wrong key makes parsing or unpadding throw, which returns
            // null.
            byte[] in = new byte[data.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
            }
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, aesKey(key));
            return new String(c.doFinal(in), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** null、"" 与 "null" 都算空 */
    public static boolean strIsNull(String s) {
        return s == null || s.length() == 0 || "null".equals(s);
    }

    public static boolean strIsNotNull(String s) {
        return !strIsNull(s);
    }

    /**
     * Each digit is drawn independently from the 16 hex digits; a len of 0 or less returns "".
     */
    public static String getRandomStringHex(int len) {
        SecureRandom r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(HEX[r.nextInt(16)]);
        }
        return sb.toString();
    }

    /**
     * 同步请求，返回响应内容；非 2xx 抛出 YwSyException
     *
     * @param file 未用
     */
    public static String openUrl(Context context, String url, String method, YwSyParameters params, Object file)
            throws YwSyException {
        try {
            String query = params == null ? "" : encodeUrl(params);
            boolean post = "POST".equalsIgnoreCase(method);
            if (!post && query.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which can be null,
            // hence the null check before reading.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            // Only 2xx counts as success: a 3xx or 4xx status throws with the body text as message
            // and the status as code.
            if (status / 100 != 2) {
                throw new YwSyException(body.toString("UTF-8"), status);
            }
            return body.toString("UTF-8");
        } catch (YwSyException e) {
            throw e;
        } catch (Exception e) {
            throw new YwSyException(e.toString(), 0);
        }
    }

    public static String encodeUrl(YwSyParameters params) {
        StringBuilder sb = new StringBuilder();
        // Pairs keep their order and duplicates are kept; keys and values are UTF-8 URL-encoded
        // and a null value becomes empty, so key "a b" with value null gives "a+b=".
        for (int i = 0; i < params.size(); i++) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String v = params.getValue(i);
            try {
                sb.append(URLEncoder.encode(params.getKey(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(v == null ? "" : v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }

    /** 取出地址中 query 与 fragment 的参数 */
    public static Bundle parseUrl(String url) {
        Bundle b = new Bundle();
        if (url == null) {
            return b;
        }
        Uri uri = Uri.parse(url.replace('#', url.contains("?") ? '&' : '?'));
        for (String name : uri.getQueryParameterNames()) {
            b.putString(name, uri.getQueryParameter(name));
        }
        return b;
    }

    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** a 比 b 新时大于 0 */
    public static int cmpVersion(String a, String b) {
        // Compares dot-separated parts numerically, treating missing parts as 0, so "1.10" is
        // newer than "1.9" and "1.2" equals "1.2.0".
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? number(x[i]) : 0;
            long q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        // Non-digits are dropped before parsing, so "2b" counts as 2 and "rc" as 0.
        String digits = part.replaceAll("\\D", "");
        return digits.length() == 0 ? 0 : Long.parseLong(digits);
    }

    public static String getMac() {
        return "02:00:00:00:00:00";
    }

    public static String getMno(Context context) {
        return NetUtil.getMno(context);
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean dynamicPermissionsVersion(Context context) {
        // True only when both the device and the app's target SDK are at Android M or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getTargetSdkVersion(context) >= Build.VERSION_CODES.M;
    }
}
