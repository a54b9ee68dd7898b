// Stands in for the SDK's own server (which this project does not have): an in-memory HTTP server
// on loopback that speaks the SDK's wire format (form POSTs answered with {status, msg, data}).
// Tests and the example start it on a free port and point SdkUrl.BASE_URL at baseUrl().
package com.daldara.game.server;

import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.sdk.util.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * SDK 服务器替身：账号、令牌、小号、角色、实名信息都保存在内存里。
 */
public class SdkServerStub {
    private static final String AUTH_KEY = "AUTH_KEY_PLACEHOLDER";
    private static final int MAX_TRUMPETS = 10;

    public volatile String bulletinUrl = "";
    public volatile String downloadUrl = "";
    public volatile boolean forceUpdate;
    public volatile boolean initOk = true;

    private final HttpServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Account> mTokens = new HashMap<>();
    private final Map<String, String> mPhoneCodes = new HashMap<>();
    private final Map<String, Map<String, String>> mLastParams = new HashMap<>();
    private Map<String, String> mLastRole;
    private int mNextUserId = 10001;

    private static class Account {
        String userId;
        String account;
        String password;
        String realName;
        String idCard;
        final List<Trumpet> trumpets = new ArrayList<>();
    }

    private static class Trumpet {
        String trumpetToken;
        String openId;
        String remark;
    }

    private SdkServerStub() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
    }

    public static SdkServerStub start() {
        try {
            SdkServerStub stub = new SdkServerStub();
            stub.mServer.start();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("SDK server stand-in failed to start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** 直接建一个账号（测试与示例用，不经注册接口）。 */
    public synchronized void addAccount(String userName, String password) {
        newAccount(userName, password);
    }

    public synchronized Map<String, String> lastParams(String path) {
        Map<String, String> params = mLastParams.get(path);
        return params == null ? null : new HashMap<>(params);
    }

    public synchronized String lastPhoneCode(String phone) {
        return mPhoneCodes.get(phone);
    }

    public synchronized Map<String, String> lastRole() {
        return mLastRole == null ? null : new HashMap<>(mLastRole);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/page/") || path.equals("/v2/pay")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path, exchange.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/v2/") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
                JSONObject answer;
                synchronized (this) {
                    mLastParams.put(path, form);
                    answer = answer(path, form);
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString());
                }
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", "Not Found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** 按路径作答；未知路径返回 null（404）。调用时已持有锁。 */
    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/v2/init":
                return init();
            case "/v2/login":
                return login(form);
            case "/v2/register":
                return register(form.get("userName"), form.get("password"));
            case "/v2/phone_code":
                return phoneCode(form.get("phone"));
            case "/v2/phone_register":
                return phoneRegister(form);
            case "/v2/quick_register":
                return quickRegister();
            default:
                break;
        }
        if (!path.equals("/v2/role") && !path.startsWith("/v2/user/")) {
            return null;
        }
        Account account = mTokens.get(empty(form.get("token")) ? "" : form.get("token"));
        if (account == null) {
            return fail("请先登录");
        }
        switch (path) {
            case "/v2/role":
                return role(form);
            case "/v2/user/trumpet_list":
                return trumpetList(account);
            case "/v2/user/trumpet_add":
                return trumpetAdd(account, form.get("remark"));
            case "/v2/user/trumpet_update":
                return trumpetUpdate(account, form.get("mTrumpetToken"), form.get("remark"));
            case "/v2/user/trumpet_enter":
                return trumpetEnter(account, form.get("mTrumpetToken"));
            case "/v2/user/bind_identify":
                return bindIdentify(account, form.get("realName"), form.get("idCard"));
            case "/v2/user/real_name_info":
                return realNameInfo(account);
            default:
                return null;
        }
    }

    private JSONObject init() throws Exception {
        if (!initOk) {
            return fail("SDK初始化失败，请稍后重试");
        }
        JSONObject data = new JSONObject()
                .put("sdkTitle", "游戏中心")
                .put("bulletinUrl", bulletinUrl)
                .put("downloadUrl", downloadUrl)
                .put("forceUpdate", forceUpdate ? 1 : 0)
                .put("loginFbTips", "登录遇到问题请联系客服")
                .put("statementUrl", baseUrl() + "/page/statement")
                .put("forgotPwdUrl", baseUrl() + "/page/forgot_pwd")
                .put("loginPolicyUrl", baseUrl() + "/page/policy")
                .put("loginProtocolUrl", baseUrl() + "/page/protocol");
        return ok("初始化成功", data);
    }

    private JSONObject login(Map<String, String> form) throws Exception {
        Account account = mAccounts.get(form.get("userName"));
        String userTemp = form.get("userTemp");
        String password = empty(userTemp) ? "" : new MD5Decode().authcodeDecode(userTemp, AUTH_KEY);
        if (account == null || empty(password) || !password.equals(account.password)) {
            return fail("账号或密码错误");
        }
        return ok("登录成功", session(account));
    }

    private JSONObject register(String userName, String password) throws Exception {
        if (empty(userName) || empty(password)) {
            return fail("账号或密码不能为空");
        }
        if (mAccounts.containsKey(userName)) {
            return fail("账号已存在");
        }
        return ok("注册成功", session(newAccount(userName, password)));
    }

    private JSONObject phoneCode(String phone) {
        if (empty(phone) || !phone.matches("1+[0-9]+[0-9]{9}")) {
            return fail("手机号码格式错误");
        }
        mPhoneCodes.put(phone, String.format("%04d", mRandom.nextInt(10000)));
        return ok("验证码已发送", JSONObject.NULL);
    }

    private JSONObject phoneRegister(Map<String, String> form) throws Exception {
        String phone = form.get("phone");
        String code = mPhoneCodes.get(phone);
        if (code == null || !code.equals(form.get("code"))) {
            return fail("验证码错误");
        }
        JSONObject answer = register(phone, form.get("password"));
        if (answer.getInt("status") == 1) {
            mPhoneCodes.remove(phone);
        }
        return answer;
    }

    private JSONObject quickRegister() throws Exception {
        String userName;
        do {
            userName = "qk" + (100000 + mRandom.nextInt(900000));
        } while (mAccounts.containsKey(userName));
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(mRandom.nextInt(32)));
        }
        JSONObject data = session(newAccount(userName, password.toString())).put("password", password.toString());
        return ok("注册成功", data);
    }

    private JSONObject role(Map<String, String> form) {
        if (empty(form.get("roleId"))) {
            return fail("角色信息不完整");
        }
        mLastRole = form;
        return ok("角色信息已更新", JSONObject.NULL);
    }

    private JSONObject trumpetList(Account account) throws Exception {
        JSONArray list = new JSONArray();
        for (Trumpet trumpet : account.trumpets) {
            list.put(new JSONObject().put("trumpetToken", trumpet.trumpetToken).put("remark", trumpet.remark));
        }
        return ok("获取成功", list);
    }

    private JSONObject trumpetAdd(Account account, String remark) throws Exception {
        if (empty(remark)) {
            return fail("小号备注不能为空");
        }
        if (account.trumpets.size() >= MAX_TRUMPETS) {
            return fail("小号数量已达上限");
        }
        Trumpet trumpet = new Trumpet();
        trumpet.trumpetToken = newToken();
        trumpet.openId = account.userId + "_" + (account.trumpets.size() + 1);
        trumpet.remark = remark;
        account.trumpets.add(0, trumpet);
        return ok("小号创建成功", new JSONObject().put("trumpetToken", trumpet.trumpetToken).put("remark", remark));
    }

    private JSONObject trumpetUpdate(Account account, String trumpetToken, String remark) throws Exception {
        Trumpet trumpet = findTrumpet(account, trumpetToken);
        if (trumpet == null) {
            return fail("小号不存在");
        }
        if (empty(remark)) {
            return fail("小号备注不能为空");
        }
        trumpet.remark = remark;
        return ok("小号修改成功", new JSONObject().put("trumpetToken", trumpet.trumpetToken).put("remark", remark));
    }

    private JSONObject trumpetEnter(Account account, String trumpetToken) throws Exception {
        Trumpet trumpet = findTrumpet(account, trumpetToken);
        if (trumpet == null) {
            return fail("小号不存在");
        }
        String token = newToken();
        mTokens.put(token, account);
        JSONObject data = new JSONObject()
                .put("trumpetToken", trumpet.trumpetToken)
                .put("openId", trumpet.openId)
                .put("token", token);
        return ok("登录成功", data);
    }

    private JSONObject bindIdentify(Account account, String realName, String idCard) {
        if (empty(realName)) {
            return fail("请填写真实姓名");
        }
        if (empty(idCard) || (idCard.length() != 15 && idCard.length() != 18)
                || empty(Utils.getBirAgeSex(idCard).get("birthday"))) {
            return fail("身份证号码格式错误");
        }
        account.realName = realName;
        account.idCard = idCard;
        return ok("实名认证成功", JSONObject.NULL);
    }

    private JSONObject realNameInfo(Account account) throws Exception {
        if (account.idCard == null) {
            return fail("未实名认证");
        }
        int age = Integer.parseInt(Utils.getBirAgeSex(account.idCard).get("age"));
        return ok("获取成功", new JSONObject().put("age", age));
    }

    private Account newAccount(String userName, String password) {
        Account account = new Account();
        account.userId = String.valueOf(mNextUserId++);
        account.account = userName;
        account.password = password;
        mAccounts.put(userName, account);
        return account;
    }

    /** 登录/注册的公共 data：新令牌与浮标菜单。 */
    private JSONObject session(Account account) throws Exception {
        String token = newToken();
        mTokens.put(token, account);
        JSONArray floating = new JSONArray()
                .put(floatingItem("个人中心", "user_center", false))
                .put(floatingItem("消息", "message", true));
        return new JSONObject()
                .put("userId", account.userId)
                .put("account", account.account)
                .put("token", token)
                .put("floating", floating);
    }

    private JSONObject floatingItem(String name, String page, boolean hasNewMsg) throws Exception {
        return new JSONObject()
                .put("name", name)
                .put("icon", baseUrl() + "/icon/" + page + ".png")
                .put("linkUrl", baseUrl() + "/page/" + page)
                .put("hasNewMsg", hasNewMsg);
    }

    private static Trumpet findTrumpet(Account account, String trumpetToken) {
        for (Trumpet trumpet : account.trumpets) {
            if (trumpet.trumpetToken.equals(trumpetToken)) {
                return trumpet;
            }
        }
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JSONObject ok(String msg, Object data) {
        return result(1, msg, data);
    }

    private static JSONObject fail(String msg) {
        return result(0, msg, JSONObject.NULL);
    }

    private static JSONObject result(int status, String msg, Object data) {
        try {
            return new JSONObject().put("status", status).put("msg", msg).put("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String page(String path, String rawQuery) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(name)).append("</title></head><body><h3>").append(escape(name)).append("</h3>");
        if (rawQuery != null) {
            for (Map.Entry<String, String> entry : parseForm(rawQuery).entrySet()) {
                html.append("<p>").append(escape(entry.getKey())).append(": ").append(escape(entry.getValue())).append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
