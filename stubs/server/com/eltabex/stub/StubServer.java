/*
 * Stand-in for the SDK's own web server (accounts, logs, orders, pay pages): a sign-in and billing service that is not
 * rebuilt. It runs in-process on 127.0.0.1 and an ephemeral port; the JVM's http.proxyHost/http.proxyPort point the
 * code's own addresses at it, so it routes on the path of the full URL a proxied request carries. Accounts, codes and
 * orders live in memory and every answer comes from what the request carries.
 */
package com.eltabex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as a scripted back end: handle decodes each request into a Received record and logs it,
 * then route picks a reply by the cleaned path and answers with JSON, a PNG, HTML, plain text or
 * raw bytes. Handler threads share the account, code, order, image and coin maps, so these are
 * concurrent collections. Tests can read them, or seed them through newAccount, platMoney and
 * acceptedCards, before the code under test calls in. The volatile settings steer the update, pay
 * and log routes, and resetSettings restores them. start must run before port, useAsProxy or stop,
 * because those use the server it creates.
 */
public class StubServer {

    /** One request as it arrived. */
    public static class Received {
        /**
         * The host comes from the absolute URI that a proxied request carries, or otherwise from
         * the Host header; path is the cleaned path that route dispatched on.
         */
        public final String method, host, path;
        /**
         * Query fields come first, then form or non-file multipart fields, so a body field
         * replaces a query field of the same name.
         */
        public final Map<String, String> params;
        /**
         * Header names are lower-cased, and a repeated header keeps only its first value.
         */
        public final Map<String, String> headers;

        Received(String method, String host, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }
    }

    /** An account the server keeps. */
    public static class Account {
        /**
         * token is what later calls send as oauth_token, and autoLoginStr is what auto_login
         * matches. sydid is set only on guests made by directLogin. phone is set by phone
         * registration, and account() matches it as well as username.
         */
        public String userId, username, pwd, token, autoLoginStr, sydid = "", phone = "", userType = "";
        /**
         * Sent as need_name_auth in every user reply; a successful name auth clears it.
         */
        public boolean needNameAuth;
        public String realName, idNumber;
    }

    /**
     * Every request that was decoded, in arrival order. The list is synchronized, but iterating it
     * needs a lock on the list itself, as on() takes.
     */
    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    /**
     * Keyed by userId; lookups by name, phone, token or auto-login string scan all values.
     */
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** The captcha code of the last image fetched for each device id. */
    public final Map<String, String> captchaCodes = new ConcurrentHashMap<String, String>();
    /**
     * Each order is a copy of the request's fields plus the user_id of the account that placed it.
     */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
    /** Uploaded images by id. */
    public final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

    /** The latest version the update service offers (null: it answers with text that is no version info). */
    public volatile String updateVersion;
    public volatile String updateDesc = "";
    public volatile boolean updateForce;
    /** The new APK's bytes. */
    public volatile byte[] updateApk;
    /** When set, the update is a patch from these bytes to updateApk, offered to the APK whose MD5 they have. */
    public volatile byte[] installedApk;
    /** When set, the pay config answers with a server error. */
    public volatile boolean payConfigFails;
    /** Each account's platform coins, by user id. */
    public final Map<String, Integer> platMoney = new ConcurrentHashMap<String, Integer>();
    /** MyCard cards the server was told to accept, as "card_id:card_pwd". */
    public final java.util.Set<String> acceptedCards = ConcurrentHashMap.newKeySet();
    /** The MyCard trade type the server hands out: "1" card in game, "2" the MyCard web page. */
    public volatile String myCardTradeType = "1";
    /** When set, the network log uploads are refused. */
    public volatile boolean refuseLogs;
    /** Pause between 8 KiB chunks of a download, so a test can pause it halfway. */
    public volatile int downloadChunkDelayMs;

    /**
     * Supplies SMS and captcha codes, tokens, auto-login strings, sydids and nonces.
     */
    private final Random random = new Random();
    private HttpServer server;
    /**
     * One counter, starting at 1000, numbers user ids, order ids, image ids and guest names alike.
     */
    private int nextId = 1000;

    public StubServer start() throws IOException {
        // Port 0 lets the OS pick a free port, which port() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context on "/" receives every path, so all dispatching happens in route.
        server.createContext("/", this::handle);
        // A cached pool lets a slowed download keep running while other requests are served.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    /** Puts back the settings tests may change (not the accounts, codes and orders it keeps). */
    public void resetSettings() {
        updateVersion = null;
        updateDesc = "";
        updateForce = false;
        updateApk = null;
        installedApk = null;
        downloadChunkDelayMs = 0;
        payConfigFails = false;
        refuseLogs = false;
        myCardTradeType = "1";
        acceptedCards.clear();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's plain-HTTP proxy at this server, so the code's own addresses reach it. */
    public StubServer useAsProxy() {
        // These properties send plain http URLs of the whole JVM through this server until they
        // are changed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public void stop() {
        // A delay of 0 closes at once, without waiting for exchanges still running.
        server.stop(0);
    }

    /** The requests that arrived on a path, oldest first. */
    public List<Received> on(String path) {
        List<Received> out = new ArrayList<Received>();
        // Locks the synchronized list's own monitor, so handler threads wait to add while the copy
        // is made.
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) out.add(r);
            }
        }
        return out;
    }

    /** The account whose name or phone is username; an empty name matches none. */
    public Account account(String username) {
        if (username == null || username.isEmpty()) return null;
        for (Account a : accounts.values()) {
            // Returns the first account, in map order, whose username or phone equals the
            // argument. A phone-registered new account has both set to the number.
            if (username.equals(a.username) || username.equals(a.phone)) return a;
        }
        return null;
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // A proxied request carries an absolute URI that includes the host; a direct one has
            // only a path, and there the Host header names the host.
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            // Collapses repeated slashes and strips one leading and one trailing slash:
            // "//user//login/" becomes "user/login", and "/" becomes the empty path.
            String path = uri.getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            Map<String, String> params = new LinkedHashMap<String, String>();
            // Query fields go in first, so same-named form or multipart fields parsed next
            // overwrite them.
            parseForm(uri.getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Only form and multipart bodies add fields; any other body is read and then dropped.
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, "UTF-8"), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                // "boundary=" is 9 characters long, so for "multipart/form-data; boundary=XyZ" the
                // substring is "XyZ".
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (String k : ex.getRequestHeaders().keySet()) headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
            // Recorded before routing, so a test still sees the request when the route then
            // throws.
            received.add(new Received(ex.getRequestMethod(), host, path, params, headers));
            route(ex, path, params);
        } catch (Exception e) {
            // Any exception in decoding or routing becomes a 500 whose body is the exception's
            // text.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        // The empty path gets a small page containing the URI's host, so a request to a bare host
        // gets a 200.
        if (path.isEmpty()) {
            send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + ex.getRequestURI().getHost() + "</body></html>").getBytes("UTF-8"));
        } else if (path.equals("log/sdk/network_check") || path.equals("log/sdk/network_log")) {
            // A log is accepted with the string code "1" only when refuseLogs is off and
            // carriesLog finds records; otherwise the code is "0".
            json(ex, !refuseLogs && carriesLog(p.get("data")) ? new JSONObject().put("code", "1")
                    : new JSONObject().put("code", "0").put("msg", "no log"));
        } else if (path.startsWith("log/sdk/")) {
            // Accepts any other log path without reading its body. It must follow the two exact
            // log paths above, because this prefix would also match them.
            json(ex, ok());
        } else if (path.equals("user/user/direct_login")) {
            json(ex, directLogin(p));
        } else if (path.equals("user/user/login")) {
            Account a = account(p.get("username"));
            // The password must equal the stored one. An account with no password, such as a guest
            // or a WeChat account, cannot log in here.
            json(ex, a != null && a.pwd != null && a.pwd.equals(p.get("pwd")) ? userReply(a) : fail("用户名或密码错误"));
        } else if (path.equals("user/user/auto_login")) {
            Account a = null;
            // Scans every account and keeps the last match; a missing auto_login_str matches no
            // account made by newAccount.
            for (Account x : accounts.values()) if (x.autoLoginStr.equals(p.get("auto_login_str"))) a = x;
            json(ex, a != null ? userReply(a) : fail("自动登录已失效，请重新登录"));
        } else if (path.equals("user/phone/send_code")) {
            String phone = p.get("phone_number");
            // Only 11 to 20 digits pass: "12345678901" is accepted, and "123-456" or a missing
            // number fails.
            if (phone == null || !phone.matches("\\d{11,20}")) {
                json(ex, fail("手机号错误"));
            } else {
                // A fresh six-digit code, zero-padded (random 42 gives "000042"), replaces any
                // earlier code for that phone. No SMS is sent, so tests read the code from
                // smsCodes.
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                json(ex, ok());
            }
        } else if (path.equals("user/phone/register")) {
            json(ex, phoneRegister(p));
        } else if (path.equals("user/user/change_pwd")) {
            // Finds the account by phone_number through account(), which also matches usernames.
            // The SMS code must equal the last code sent to that number.
            Account a = account(p.get("phone_number"));
            if (!codeOk(p) || a == null) {
                json(ex, fail("验证码错误"));
            } else {
                a.pwd = p.get("pwd");
                json(ex, ok());
            }
        } else if (path.equals("user/user/name_auth") || path.equals("user/phone/name_auth")) {
            json(ex, nameAuth(p));
        } else if (path.equals("user/user/captcha")) {
            // A four-digit zero-padded code is stored under did and drawn into the PNG. A missing
            // did is stored under the text "null".
            String code = String.format("%04d", random.nextInt(10000));
            captchaCodes.put(String.valueOf(p.get("did")), code);
            send(ex, 200, "image/png", png(code));
        } else if (path.equals("user/user/register")) {
            json(ex, nameRegister(p));
        } else if (path.equals("user/wx/login")) {
            String code = p.get("code");
            if (code == null || code.isEmpty()) {
                json(ex, fail("微信授权失败"));
                return;
            }
            // The code names an account "wx" plus the code, made on first use, so repeating a code
            // signs into the same account.
            Account a = account("wx" + code);
            if (a == null) a = newAccount("wx" + code, null, "");
            json(ex, userReply(a));
        } else if (path.equals("pay/center/create_order")) {
            json(ex, createOrder(p));
        } else if (path.equals("sdk/game/upload_img")) {
            // parseMultipart stored the file part under its field name, and file_key names that
            // field. The remove means each stored part can be uploaded once.
            String file = files.remove(p.get("file_key"));
            // Without a token that belongs to an account, or without the named file part, the
            // upload is refused with the string code "0".
            if (byToken(p.get("oauth_token")) == null || file == null) {
                json(ex, new JSONObject().put("code", "0").put("msg", "upload refused"));
                return;
            }
            String id = "img" + (nextId++);
            // The file text was made with ISO-8859-1, which maps each byte to one char, so
            // encoding it back restores the original bytes.
            images.put(id, file.getBytes("ISO-8859-1"));
            String url = "http://a.demo.gamesdk.example/help/question/view_question_attachment?&id=" + id;
            // content is a JSON string nested in the reply, not an object. The url leads back to
            // the attachment route below.
            json(ex, new JSONObject().put("code", "1")
                    .put("content", new JSONObject().put("user_img_id", id).put("url", url).toString()));
        } else if (path.equals("help/question/view_question_attachment")) {
            // String.valueOf turns a missing id into "null", which matches no stored image, so
            // that case is a 404.
            byte[] image = images.get(String.valueOf(p.get("id")));
            if (image == null) send(ex, 404, "text/plain", "no image".getBytes("UTF-8"));
            else send(ex, 200, "image/png", image);
        } else if (path.equals("service/version/get_info")) {
            if (updateVersion == null) {
                send(ex, 200, "text/plain", "no update info".getBytes("UTF-8"));
                return;
            }
            String base = "http://a.demo.gamesdk.example/update/" + updateVersion;
            // A patch only for the APK it was made from; another build gets the whole APK.
            boolean patch = installedApk != null && md5(installedApk).equalsIgnoreCase(String.valueOf(p.get("packageMd5")));
            // updateApk must be set whenever updateVersion is, because its length is read here.
            // packageSize is always the full APK's length, even when a patch is offered, and
            // apkUrl always names the whole APK.
            JSONObject info = new JSONObject().put("versionCode", updateVersion).put("updateDesc", updateDesc)
                    .put("forceUpdate", updateForce ? "1" : "0").put("hasPatch", patch ? "1" : "0")
                    .put("downloadUrl", base + (patch ? ".patch" : ".apk")).put("apkUrl", base + ".apk")
                    .put("packageSize", updateApk.length);
            send(ex, 200, "application/json", info.toString().getBytes("UTF-8"));
        } else if (path.startsWith("update/")) {
            // Any update/ path ending in .patch gets a patch built on each request from
            // installedApk to updateApk. Every other update/ path gets updateApk, whatever version
            // it names.
            download(ex, path.endsWith(".patch") ? patch(installedApk, updateApk) : updateApk);
        } else if (path.startsWith("pay/")) {
            // This generic prefix comes after pay/center/create_order, which it would otherwise
            // catch.
            payWay(ex, path, p);
        } else if (path.startsWith("page/")) {
            // Serves the pages that payWay hands out; each one just repeats its path in a heading.
            send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path + "</h1></body></html>").getBytes("UTF-8"));
        } else {
            send(ex, 404, "text/plain", ("no route " + path).getBytes("UTF-8"));
        }
    }

    // ------------------------------------------------------------------ accounts

    public synchronized Account newAccount(String username, String pwd, String userType) {
        // The method is synchronized on the server, so concurrent calls get distinct user ids.
        Account a = new Account();
        a.userId = String.valueOf(nextId++);
        a.username = username;
        a.pwd = pwd;
        a.userType = userType;
        // byToken and phone binding match the token; the auto_login route matches the auto-login
        // string.
        a.token = "tk" + Long.toHexString(random.nextLong());
        a.autoLoginStr = "al" + Long.toHexString(random.nextLong());
        accounts.put(a.userId, a);
        return a;
    }

    private JSONObject directLogin(Map<String, String> p) throws JSONException {
        String sydid = p.get("sydid");
        String did = p.get("did");
        for (Account a : accounts.values()) {
            // A guest is found again by a non-empty sydid, or by the device id it was created
            // with. Only TMP accounts qualify, so a guest that has bound a phone is no longer
            // returned here.
            if ("TMP".equals(a.userType) && ((sydid != null && !sydid.isEmpty() && sydid.equals(a.sydid))
                    || (did != null && did.equals(guestDids.get(a.userId))))) {
                return userReply(a);
            }
        }
        // With no match and no did, nothing identifies the device, so no guest is made.
        if (did == null || did.isEmpty()) return fail("设备无法识别");
        // The name reads nextId before newAccount takes it: with nextId at 1005, the name is
        // "guest1005" and the user id is also 1005.
        Account a = newAccount("guest" + nextId, null, "TMP");
        a.sydid = "sy" + Long.toHexString(random.nextLong());
        // Remembers the did that created the guest, so the same device gets the same guest on the
        // next call.
        guestDids.put(a.userId, did);
        return userReply(a);
    }

    private final Map<String, String> guestDids = new ConcurrentHashMap<String, String>();

    private boolean codeOk(Map<String, String> p) {
        // A missing phone_number becomes "null" and finds no code. Only phoneRegister removes a
        // code after use, so change_pwd and name auth leave the code valid.
        String code = smsCodes.get(String.valueOf(p.get("phone_number")));
        return code != null && code.equals(p.get("phone_code"));
    }

    private JSONObject phoneRegister(Map<String, String> p) throws JSONException {
        String phone = p.get("phone_number");
        if (!codeOk(p)) return fail("验证码错误");
        // Fails if any account already has this number as its name or its phone.
        if (account(phone) != null) return fail("该手机号已注册");
        String bind = p.get("bind_token");
        Account a = null;
        // With bind_token, the number is added to the signed-in account, which keeps its id and
        // name and stops being a guest. Without it, a new account named after the number is made.
        if (bind != null) {
            for (Account x : accounts.values()) if (x.token.equals(bind)) a = x;
            if (a == null) return fail("绑定失败，请重新登录");
        } else {
            a = newAccount(phone, null, "");
        }
        a.phone = phone;
        a.userType = "";
        a.pwd = p.get("pwd");
        // The code is spent only after success, so a failed attempt leaves it usable.
        smsCodes.remove(phone);
        return userReply(a);
    }

    private JSONObject nameRegister(Map<String, String> p) throws JSONException {
        String did = null;
        // The captcha is matched by value across all devices, not by the caller's did. If two
        // devices hold the same code, the entry that comes last in map order wins.
        for (Map.Entry<String, String> e : captchaCodes.entrySet()) {
            if (e.getValue().equals(p.get("captcha_code"))) did = e.getKey();
        }
        if (did == null) return fail("验证码错误");
        // The captcha is spent before the name and password checks, so a rejected name needs a new
        // image.
        captchaCodes.remove(did);
        String name = p.get("username");
        // Names need at least 4 characters and passwords at least 6: "abc" fails, while "abcd"
        // with "123456" passes unless the name is taken.
        if (name == null || name.length() < 4) return fail("用户名至少4位");
        if (p.get("pwd") == null || p.get("pwd").length() < 6) return fail("密码至少6位");
        if (account(name) != null) return fail("用户名已被注册");
        return userReply(newAccount(name, p.get("pwd"), ""));
    }

    private JSONObject nameAuth(Map<String, String> p) throws JSONException {
        // The SMS code is checked before the token, so a wrong code is reported even when the
        // caller is not signed in.
        if (!codeOk(p)) return fail("验证码错误");
        Account a = byToken(p.get("oauth_token"));
        if (a == null) return fail("请先登录");
        a.needNameAuth = false;
        a.realName = p.get("real_name");
        a.idNumber = p.get("id_number");
        // data is a JSON string holding the real name, not a nested object.
        return ok().put("data", new JSONObject().put("real_name", a.realName).toString());
    }

    private Account byToken(String token) {
        // A missing token matches no account made by newAccount, since each of those has a token.
        for (Account a : accounts.values()) if (a.token.equals(token)) return a;
        return null;
    }

    private JSONObject userReply(Account a) throws JSONException {
        // Every login route answers in this shape; force_name_auth and expiration are fixed
        // values.
        JSONObject d = new JSONObject();
        d.put("user_id", a.userId);
        d.put("username", a.username);
        d.put("oauth_token", a.token);
        d.put("auto_login_str", a.autoLoginStr);
        d.put("sydid", a.sydid);
        d.put("user_type", a.userType);
        d.put("need_name_auth", a.needNameAuth);
        d.put("force_name_auth", false);
        d.put("expiration", "");
        return ok().put("data", d);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lower-case hex digits per byte, so the 16 digest bytes give 32 characters.
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** Whether an uploaded network log's data carries at least one record. */
    private static boolean carriesLog(String data) {
        try {
            // The data must be JSON whose data object holds a network_check array. A null value,
            // non-JSON text or any other shape throws here and counts as no log.
            return new JSONObject(data).getJSONObject("data").getJSONArray("network_check").length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ orders

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        Account a = byToken(p.get("oauth_token"));
        if (a == null) return fail("请先登录");
        String money = p.get("money");
        // Money must be digits with at most two decimals, and above zero: "6" and "6.50" pass,
        // while "6.505", "-1" and "0.00" fail.
        if (money == null || !money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) {
            return fail("充值金额错误");
        }
        String key = p.get("pay_type_key");
        String orderId = "od" + (nextId++);
        // The order is stored before the pay type is checked, so an unsupported type still leaves
        // an order and uses up an id.
        Map<String, String> order = new LinkedHashMap<String, String>(p);
        order.put("user_id", a.userId);
        orders.put(orderId, order);
        JSONObject d = new JSONObject().put("order_id", orderId);
        if ("alipay".equals(key)) {
            d.put("order_info", "out_trade_no=" + orderId + "&total_amount=" + money);
        } else if ("wxpay".equals(key)) {
            // timestamp is in seconds, and sign is the hex hash code of the order id joined with
            // the money.
            d.put("appid", "wxstub").put("partnerid", "1900000109").put("prepayid", "wx" + orderId)
                    .put("package", "Sign=WXPay").put("noncestr", Long.toHexString(random.nextLong()))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("sign", Integer.toHexString((orderId + money).hashCode()));
        } else {
            return fail("不支持的支付方式");
        }
        return ok().put("data", d);
    }

    /** The overseas pay ways: string codes, "0" for success, pages on this server. */
    private void payWay(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        // Looked up first, but the config and gold-rate routes also answer callers without a
        // token.
        Account a = byToken(p.get("oauth_token"));
        if (path.equals("pay/util/config")) {
            if (payConfigFails) {
                send(ex, 500, "text/plain", "config unavailable".getBytes("UTF-8"));
                return;
            }
            // Two fixed products. plat_money is the caller's coins, or 0 when the caller is not
            // signed in or has never been given any.
            JSONObject google = new JSONObject().put("product_list", new org.json.JSONArray()
                    .put(new JSONObject().put("product_id", "gems_500").put("price", "4.99").put("gold_num", "500"))
                    .put(new JSONObject().put("product_id", "gems_1200").put("price", "9.99").put("gold_num", "1200")));
            JSONObject content = new JSONObject().put("plat_currency", "USD").put("in_app_product_name", "Gems")
                    .put("plat_money", String.valueOf(a == null ? 0 : platMoney.getOrDefault(a.userId, 0)))
                    .put("pay_list", new JSONObject().put("google_wallet", google).put("alipay", new JSONObject())
                            .put("idr_new_e2p", new JSONObject()).toString());
            // pay_list is a string inside content, and content is a string inside the reply, so
            // the client parses JSON three times.
            json(ex, new JSONObject().put("code", "0").put("content", content.toString()));
            return;
        }
        if (path.equals("pay/util/amount_to_gold")) {
            // Ten gold per unit: amount_list "12" gives {"12":"120"}. Anything that is not plain
            // digits, including a missing field, gets the string code "2".
            String amount = String.valueOf(p.get("amount_list"));
            if (!amount.matches("\\d+")) {
                json(ex, new JSONObject().put("code", "2").put("content", "").put("result", "bad amount"));
                return;
            }
            json(ex, new JSONObject().put("code", "0").put("content",
                    new JSONObject().put(amount, String.valueOf(Long.parseLong(amount) * 10)).toString()));
            return;
        }
        if (a == null) {
            // From here on a token is required. The MyCard order route reports a bad token as
            // plain text, and every other route as code "101".
            if (path.startsWith("pay/mycard/ingame_get_order_id")) send(ex, 200, "text/plain", "invalid_token".getBytes("UTF-8"));
            else json(ex, new JSONObject().put("code", "101").put("result", "").put("content", ""));
            return;
        }
        // Every remaining route first stores an order copied from the request, even a card charge
        // that is then refused.
        String orderId = "od" + (nextId++);
        Map<String, String> order = new LinkedHashMap<String, String>(p);
        order.put("user_id", a.userId);
        orders.put(orderId, order);
        // The page is named after the second path segment: pay/easy2pay/new_pay gives a page path
        // ending in page/pay/easy2pay?order= and the order id.
        String page = "http://a.demo.gamesdk.example/page/pay/" + path.split("/")[1] + "?order=" + orderId;
        if (path.equals("pay/easy2pay/new_pay")) {
            json(ex, new JSONObject().put("code", "0").put("content", page));
        } else if (path.equals("pay/mycard/ingame_get_order_id")) {
            // Here content is a JSON object, not a string.
            json(ex, new JSONObject().put("code", "0").put("content", new JSONObject().put("trade_type", myCardTradeType)
                    .put("order_id", orderId).put("ingame_type2_pay_url", page)));
        } else if (path.equals("pay/mycard/ingame_pay")) {
            // A card passes only if "card_id:card_pwd", for example "A1:p1", was put in
            // acceptedCards; accepting a card does not remove it.
            boolean ok = acceptedCards.contains(p.get("card_id") + ":" + p.get("card_pwd"));
            json(ex, new JSONObject().put("code", ok ? "0" : "1").put("content", ok ? "储值成功" : "卡号或密码错误"));
        } else if (path.equals("pay/platmoney/pay_to_game")) {
            int have = platMoney.getOrDefault(a.userId, 0);
            // With 50 coins, a request for 30 leaves 20 and returns the order id, while a request
            // for 60 gets code "3" and changes nothing. A missing or non-integer value throws and
            // becomes a 500 in handle.
            int want = Integer.parseInt(String.valueOf(p.get("plat_money")));
            if (want > have) {
                json(ex, new JSONObject().put("code", "3").put("result", "not enough coins"));
                return;
            }
            platMoney.put(a.userId, have - want);
            json(ex, new JSONObject().put("code", "0").put("result", orderId));
        } else {
            // Any other pay path, when the caller is signed in, gets its page as result.
            json(ex, new JSONObject().put("code", "0").put("result", page));
        }
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject ok() throws JSONException {
        // ok and fail use numeric codes 1 and 0, unlike the string codes of the pay routes.
        return new JSONObject().put("code", 1).put("msg", "ok");
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        // Every JSON reply is a 200, failures included; clients must read code in the body.
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HttpServer treats a length of 0 as chunked output, so an empty body goes out as an empty
        // chunked reply.
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        // Splits on "&", then on the first "=": "a=1&b&c=x=y" gives a="1", b="" and c="x=y".
        // URLDecoder also turns "+" into a space.
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    /**
     * The patch format that the native stand-in (stubs/packjni) applies: "EPATCH01", then 8 bytes big-endian saying
     * how many leading bytes of the old file the new one keeps, then the bytes that follow them.
     */
    static byte[] patch(byte[] from, byte[] to) {
        // keep counts the common prefix: from "ABCD" to "ABXYZ" it is 2, so the patch is
        // "EPATCH01", seven zero bytes, a byte 2, then "XYZ".
        int keep = 0;
        while (keep < from.length && keep < to.length && from[keep] == to[keep]) keep++;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("EPATCH01".getBytes(), 0, 8);
        // Writes keep highest byte first; the mask keeps each value to one byte.
        for (int i = 7; i >= 0; i--) out.write((int) ((long) keep >>> (8 * i)) & 0xff);
        out.write(to, keep, to.length - keep);
        return out.toByteArray();
    }

    /** Serves bytes, honouring "Range: bytes=start-end" (end inclusive, clamped), slowly when asked to. */
    private void download(HttpExchange ex, byte[] body) throws IOException {
        int start = 0, status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // Only the start after "bytes=" is parsed: "bytes=100-" gives a 206 with Content-Range
            // "bytes 100-(length-1)/length" and sends every byte from 100 on.
            start = Integer.parseInt(range.substring(6, range.indexOf('-')));
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // The declared length is what remains after start.
        ex.sendResponseHeaders(status, body.length - start);
        OutputStream out = ex.getResponseBody();
        try {
            // Writes and flushes 8 KiB at a time, sleeping downloadChunkDelayMs between chunks, so
            // the client sees progress and can stop midway.
            for (int i = start; i < body.length; i += 8192) {
                out.write(body, i, Math.min(8192, body.length - i));
                out.flush();
                if (downloadChunkDelayMs > 0) Thread.sleep(downloadChunkDelayMs);
            }
        } catch (InterruptedException | IOException e) {
            // the client went away (a paused download)
        } finally {
            // Closing can fail once the client has left, and that failure is ignored as well.
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** File parts of the last multipart request, by field name, as ISO-8859-1 text of their bytes. */
    private final Map<String, String> files = new ConcurrentHashMap<String, String>();

    private void parseMultipart(byte[] body, String boundary, Map<String, String> into) throws IOException {
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive being split as
        // text.
        String text = new String(body, "ISO-8859-1");
        // The preamble and the closing "--" piece contain no blank line, so the check below skips
        // them.
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            // Drops the CRLF that comes before the next boundary marker.
            String value = part.substring(head + 4, part.length() - 2);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            // A file part replaces any earlier file part of the same field name, from any request,
            // and stays out of params. Other fields are decoded back into UTF-8 text.
            if (headers.contains("filename=")) files.put(name, value);
            else into.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
        }
    }

    /** The segments a, b, c, d, e, f, g (bit 0 to 6) that a seven-segment display lights for each digit. */
    public static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /**
     * An 80×30 image that shows the code's four digits as dark seven-segment bars on a light ground, one 20-pixel
     * cell a digit: bars 2 pixels thick, x 5 to 14, y 3 to 26.
     */
    private static byte[] png(String code) throws IOException {
        BufferedImage im = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = im.createGraphics();
        g.setColor(new java.awt.Color(0xEEEEEE));
        g.fillRect(0, 0, 80, 30);
        g.setColor(new java.awt.Color(0x202020));
        for (int i = 0; i < 4; i++) {
            // The code must be four digits 0 to 9: any other char falls outside SEGMENTS and
            // throws, and so does a shorter code. Digit i starts at x = 20i + 5, so the third
            // digit starts at x = 45.
            int on = SEGMENTS[code.charAt(i) - '0'], x = 20 * i + 5;
            // Each bar is x, y, width, height, listed in SEGMENTS bit order: a top, b upper right,
            // c lower right, d bottom, e lower left, f upper left, g middle.
            int[][] bars = {{x, 3, 10, 2}, {x + 8, 3, 2, 12}, {x + 8, 14, 2, 13}, {x, 25, 10, 2},
                    {x, 14, 2, 13}, {x, 3, 2, 12}, {x, 14, 10, 2}};
            // Bit s of the mask lights bar s; for digit 1 the mask 0x06 sets bits 1 and 2, so only
            // b and c are drawn.
            for (int s = 0; s < 7; s++) if ((on >> s & 1) != 0) g.fillRect(bars[s][0], bars[s][1], bars[s][2], bars[s][3]);
        }
        // Frees the graphics context before the image is encoded.
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
