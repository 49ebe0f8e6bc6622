/*
 * Stand-in for the app's server, which can't be had: an in-memory HTTP server on 127.0.0.1 that speaks
 * the protocol the app uses (GetCompanyInfo.aspx, GetCompanyJob.aspx, GetJob.aspx, action in "action").
 * Everything the app writes lives in memory only; data the app never writes (trade kinds, job kinds,
 * job seekers, conversations) comes from one plain data file (see loadData). It does not check "sign".
 */
package com.vellatra.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final String PREFIX = "/Youth/api/";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String DES_KEY = "YOUR_KEY";
    private static final String[] COMPANY_KEYS = {"id", "companyname", "mobile", "logo", "isauth", "tradekind", "scale",
            "score", "ncontent", "province", "city", "area", "address", "highLight", "username",
            "pic1", "pic2", "pic3", "pic4", "pic5"};
    /** Job parameters kept as sent (name on the left of '=' is the Main field, on the right the parameter). */
    private static final String[] JOB_KEYS = {"jobtype", "btradetype", "stradetype", "province", "city", "area",
            "jobdatatype=jobdatetype", "jobdate", "jobtime", "salary", "unit", "settlement", "commission", "welfare",
            "AddressType=addresstype", "address", "agetype", "agestart", "ageend", "heighttype", "heightstart",
            "heightend", "sex", "ncontent", "mark", "recruitment", "username", "cutofftime", "showcity", "edu", "health"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private HttpServer http;
    private ExecutorService pool;
    private String fileBase;

    private final List<String> outbox = new ArrayList<String>();
    private final Map<String, String> codes = new HashMap<String, String>();                    // mobile -> last code
    private final Map<String, Map<String, String>> companies = new LinkedHashMap<String, Map<String, String>>(); // by mobile
    private final Map<String, String> passwords = new HashMap<String, String>();                // mobile -> plain
    private final Map<String, Map<String, String>> auths = new HashMap<String, Map<String, String>>(); // mobile|type
    private final Map<Integer, Map<String, String>> jobs = new TreeMap<Integer, Map<String, String>>();
    private final Map<Integer, Map<String, String[]>> applicants = new HashMap<Integer, Map<String, String[]>>(); // uid -> {state, note}
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Set<String> read = new HashSet<String>();                                      // mobile|conversation id
    private int companySeq, jobSeq, fileSeq;
    private String failing;                                                                      // action to answer with a 500 once

    /** A refused request: answered with ret "0" and this message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Fail(String msg) { super(msg, null, false, false); }
    }

    private StubServer(JsonObject data) { this.data = data; }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(loadData());
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        final StubServer self = s;
        s.http.createContext("/", ex -> self.serve(ex));
        s.http.start();
        return s;
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + PREFIX; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Answers the next request with this action with a server error (HTTP 500), as a failing server would. */
    public synchronized void failNext(String action) {
        failing = action;
    }

    /** The SMS gateway's outbox: one "mobile code" line per SendCode. */
    public List<String> sentSms() {
        synchronized (this) { return new ArrayList<String>(outbox); }
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    /** System property "stub.data" (a path) if set, else classpath "/stub-data.json", else stubs/server/data.json. */
    private static JsonObject loadData() throws IOException {
        String path = System.getProperty("stub.data");
        InputStream in = path == null ? StubServer.class.getResourceAsStream("/stub-data.json") : null;
        if (in == null) {
            File f = new File(path == null ? "stubs/server/data.json" : path);
            if (!f.isFile()) throw new IOException("stub data file not found: " + f.getAbsolutePath());
            in = new FileInputStream(f);
        }
        try {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rest = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : null;
            if (rest != null && rest.startsWith("files/")) {
                byte[] img;
                synchronized (this) { img = files.get(rest.substring(6)); }
                if (img == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/jpeg", img);
                return;
            }
            if (rest == null || !rest.endsWith(".aspx") || rest.indexOf('/') >= 0) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> p = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (type == null || !type.toLowerCase().contains("multipart")) parse(body, p);
            String host = ex.getRequestHeaders().getFirst("Host");
            Map<String, Object> r;
            synchronized (this) {
                fileBase = (host == null ? baseUrl() : "http://" + host + PREFIX) + "files/";
                String action = p.containsKey("action") ? p.get("action") : "";
                if (action.equals(failing)) {
                    failing = null;
                    send(ex, 500, JSON, gson.toJson(res("0", "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                try {
                    r = dispatch(rest.substring(0, rest.length() - 5), action, p);
                } catch (Fail f) {
                    r = res("0", f.getMessage());
                }
            }
            send(ex, 200, JSON, gson.toJson(r).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, JSON, gson.toJson(res("0", "服务器内部错误")).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- dispatch

    private Map<String, Object> dispatch(String seg, String action, Map<String, String> p) {
        switch (seg + "." + action) {
            case "GetCompanyInfo.SendCode": return sendCode(p);
            case "GetCompanyInfo.RegCompany": return register(p);
            case "GetCompanyInfo.CompanyLogin": return login(p);
            case "GetCompanyInfo.CompanyLoginByCode": return loginByCode(p);
            case "GetCompanyInfo.GetCompanyInfo": return res("1", "获取成功", "Company", company(p));
            case "GetCompanyInfo.ForgetPassword":
            case "GetCompanyInfo.ChangePasswordByCode": return resetPassword(p, action.equals("ForgetPassword") ? "password" : "newPassword");
            case "GetCompanyInfo.ChangePassword": return changePassword(p);
            case "GetCompanyInfo.GetTradeKind": return res("1", "获取成功", "TradeKindList", data.getAsJsonArray("tradeKinds"));
            case "GetCompanyInfo.CompanyInfo": return companyInfo(p);
            case "GetCompanyInfo.DelCompanyPic": return deleteCompanyPic(p);
            case "GetCompanyInfo.CompanyAuth": return companyAuth(p);
            case "GetCompanyInfo.GetCompanyAuth": return getCompanyAuth(p);
            case "GetCompanyInfo.GetMessage": return messages(p);
            case "GetCompanyInfo.GetMessageList": return messageList(p);
            case "GetCompanyInfo.UpdateMessageState": return markRead(p);
            case "GetJob.GetjobKindList": return res("1", "获取成功", "JobKindInfoList", data.getAsJsonArray("jobKinds"));
            case "GetCompanyJob.AddCompanyJob": return addJob(p);
            case "GetCompanyJob.GetjobList": return jobList(p);
            case "GetCompanyJob.ModifyJobState": return modifyJobState(p);
            case "GetCompanyJob.ShowJob": return showJob(p);
            case "GetCompanyJob.ShowUserInfo": return showUser(p);
            case "GetCompanyJob.ModifyRegState": return modifyRegState(p);
            case "GetCompanyJob.ApplyJob": return applyJob(p);
            default: return res("0", "未知的请求: " + seg + ".aspx " + action);
        }
    }

    private static Map<String, Object> res(String ret, String msg, Object... more) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("ret", ret);
        r.put("msg", msg);
        for (int i = 0; i + 1 < more.length; i += 2) r.put((String) more[i], more[i + 1]);
        return r;
    }

    private static String g(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static void need(boolean ok, String msg) {
        if (!ok) throw new Fail(msg);
    }

    private Map<String, String> company(Map<String, String> p) {
        Map<String, String> c = companies.get(g(p, "mobile").trim());
        need(c != null, "该用户不存在");
        return c;
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> sendCode(Map<String, String> p) {
        String mobile = g(p, "mobile").trim();
        need(mobile.matches("1\\d{10}"), "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        outbox.add(mobile + " " + code);
        System.out.println("[stub sms] " + mobile + " " + code);
        return res("1", "验证码已发送");
    }

    /** Checks the mobile's last code; the caller consumes it (codes.remove) once the request succeeds. */
    private void checkCode(Map<String, String> p) {
        String code = g(p, "code").trim();
        need(!code.isEmpty() && code.equals(codes.get(g(p, "mobile").trim())), "验证码错误");
    }

    private static void checkNewPassword(String pwd, String again) {
        need(pwd.equals(again), "两次输入的密码不一致");
        need(pwd.length() >= 6, "密码长度不能少于6位");
    }

    private Map<String, Object> register(Map<String, String> p) {
        String mobile = g(p, "mobile").trim();
        checkCode(p);
        need(!companies.containsKey(mobile), "该手机号已注册");
        need(!g(p, "companyname").trim().isEmpty(), "请填写公司名称");
        need(!g(p, "name").trim().isEmpty(), "请填写联系人");
        need(!g(p, "password").isEmpty(), "请输入密码");
        String pwd = des(g(p, "password"));
        Map<String, String> c = new LinkedHashMap<String, String>();
        for (String k : COMPANY_KEYS) c.put(k, "");
        c.put("id", String.valueOf(++companySeq));
        c.put("companyname", g(p, "companyname").trim());
        c.put("mobile", mobile);
        c.put("isauth", "未认证");
        c.put("username", g(p, "name").trim());
        companies.put(mobile, c);
        passwords.put(mobile, pwd);
        codes.remove(mobile);
        return res("1", "注册成功");
    }

    private Map<String, Object> login(Map<String, String> p) {
        String mobile = g(p, "mobile").trim();
        need(companies.containsKey(mobile), "该手机号未注册");
        need(passwords.get(mobile).equals(des(g(p, "password"))), "密码错误");
        return res("1", "登录成功");
    }

    private Map<String, Object> loginByCode(Map<String, String> p) {
        checkCode(p);
        String mobile = g(p, "mobile").trim();
        need(companies.containsKey(mobile), "该手机号未注册");
        codes.remove(mobile);
        return res("1", "登录成功");
    }

    /** ForgetPassword (password, passwordAgain) and ChangePasswordByCode (newPassword, passwordAgain), DES-encrypted. */
    private Map<String, Object> resetPassword(Map<String, String> p, String key) {
        checkCode(p);
        String mobile = g(p, "mobile").trim();
        need(companies.containsKey(mobile), "该手机号未注册");
        String pwd = des(g(p, key));
        checkNewPassword(pwd, des(g(p, "passwordAgain")));
        passwords.put(mobile, pwd);
        codes.remove(mobile);
        return res("1", "密码修改成功");
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        Map<String, String> c = company(p);
        need(passwords.get(c.get("mobile")).equals(g(p, "password")), "原密码错误");
        checkNewPassword(g(p, "newPassword"), g(p, "passwordAgain"));
        passwords.put(c.get("mobile"), g(p, "newPassword"));
        return res("1", "密码修改成功");
    }

    /** The app's passwords: Base64 (no wrap) of DES/ECB/PKCS5Padding over UTF-8, key = the 8 UTF-8 bytes of DES_KEY. */
    static String des(String v) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
            byte[] plain = c.doFinal(Base64.getMimeDecoder().decode(v.replace(' ', '+')));
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
        } catch (Exception e) {
            throw new Fail("密码格式错误");
        }
    }

    // ---------------------------------------------------------------- profile and certification

    /** Stores an uploaded Base64 image and returns its URL; an "http…" value is already a URL. */
    private String store(String b64) {
        if (b64.startsWith("http")) return b64;
        int i = b64.indexOf("base64,");
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode((i >= 0 ? b64.substring(i + 7) : b64).replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            b = new byte[0];
        }
        need(b.length > 0, "图片格式错误");
        String name = "img" + (++fileSeq) + "_" + Integer.toHexString(random.nextInt(0x10000)) + ".jpg";
        files.put(name, b);
        return fileBase + name;
    }

    private Map<String, Object> companyInfo(Map<String, String> p) {
        Map<String, String> c = company(p);
        String logo = g(p, "logo").isEmpty() ? null : store(g(p, "logo"));
        List<String> pics = new ArrayList<String>();
        for (int i = 1; i <= 20; i++) if (!g(p, "pic" + i).isEmpty()) pics.add(store(g(p, "pic" + i)));
        if (logo != null) c.put("logo", logo);
        Iterator<String> it = pics.iterator();
        for (int slot = 1; slot <= 5 && it.hasNext(); slot++)
            if (c.get("pic" + slot).isEmpty()) c.put("pic" + slot, it.next());
        for (JsonElement e : data.getAsJsonArray("tradeKinds")) {
            JsonObject k = e.getAsJsonObject();
            if (str(k, "id").equals(g(p, "tradekind").trim())) c.put("tradekind", str(k, "kind"));
        }
        String[][] fields = {{"companyname", "name"}, {"province", "province"}, {"city", "city"}, {"area", "area"},
                {"ncontent", "ncontent"}, {"username", "username"}, {"address", "address"}};
        for (String[] f : fields) if (p.containsKey(f[1])) c.put(f[0], p.get(f[1]).trim());
        return res("1", "保存成功");
    }

    private Map<String, Object> deleteCompanyPic(Map<String, String> p) {
        Map<String, String> c = company(p);
        int slot;
        try {
            slot = Integer.parseInt(g(p, "id").trim());
        } catch (NumberFormatException e) {
            slot = 0;
        }
        need(slot >= 1 && slot <= 5 && !c.get("pic" + slot).isEmpty(), "图片不存在");
        for (int i = slot; i < 5; i++) c.put("pic" + i, c.get("pic" + (i + 1)));
        c.put("pic5", "");
        return res("1", "删除成功");
    }

    private Map<String, Object> companyAuth(Map<String, String> p) {
        Map<String, String> c = company(p);
        String type = g(p, "type").trim();
        need(type.equals("1") || type.equals("2"), "认证类型错误");
        need(!g(p, "name").trim().isEmpty() && !g(p, "cardno").trim().isEmpty(), "请填写完整的认证信息");
        String key = c.get("mobile") + "|" + type;
        Map<String, String> a = auths.get(key);
        if (a == null) {
            a = new LinkedHashMap<String, String>();
            for (String k : new String[]{"name", "cardno", "pic1", "pic2", "pic3"}) a.put(k, "");
        }
        for (int i = 1; i <= 3; i++) if (!g(p, "pic" + i).isEmpty()) a.put("pic" + i, store(g(p, "pic" + i)));
        a.put("name", g(p, "name").trim());
        a.put("cardno", g(p, "cardno").trim());
        auths.put(key, a);
        c.put("isauth", "已认证");
        return res("1", "认证信息提交成功");
    }

    private Map<String, Object> getCompanyAuth(Map<String, String> p) {
        Map<String, String> a = auths.get(company(p).get("mobile") + "|" + g(p, "type").trim());
        need(a != null, "暂无认证信息");
        return res("1", "获取成功", "companyAuth", a);
    }

    // ---------------------------------------------------------------- messages

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private JsonObject conversation(Map<String, String> p) {
        for (JsonElement e : data.getAsJsonArray("conversations"))
            if (str(e.getAsJsonObject(), "id").equals(g(p, "id").trim())) return e.getAsJsonObject();
        throw new Fail("消息不存在");
    }

    private Map<String, String> row(String mobile, JsonObject conv, JsonObject msg) {
        Map<String, String> r = new LinkedHashMap<String, String>();
        for (String k : new String[]{"id", "type", "title", "name", "pic"}) r.put(k, str(conv, k));
        r.put("desc", str(msg, "content"));
        r.put("content", str(msg, "content"));
        r.put("stamp", str(msg, "stamp"));
        r.put("readstate", read.contains(mobile + "|" + str(conv, "id")) ? "1" : "0");
        return r;
    }

    private Map<String, Object> messages(Map<String, String> p) {
        String mobile = company(p).get("mobile");
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (JsonElement e : data.getAsJsonArray("conversations")) {
            JsonObject last = null;
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("messages"))
                if (last == null || str(m.getAsJsonObject(), "stamp").compareTo(str(last, "stamp")) >= 0)
                    last = m.getAsJsonObject();
            if (last != null) rows.add(row(mobile, e.getAsJsonObject(), last));
        }
        Collections.sort(rows, (a, b) -> b.get("stamp").compareTo(a.get("stamp")));
        return res("1", "获取成功", "messagelist", rows);
    }

    private Map<String, Object> messageList(Map<String, String> p) {
        String mobile = company(p).get("mobile");
        JsonObject conv = conversation(p);
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (JsonElement m : conv.getAsJsonArray("messages")) rows.add(row(mobile, conv, m.getAsJsonObject()));
        return res("1", "获取成功", "messagelist", rows);
    }

    private Map<String, Object> markRead(Map<String, String> p) {
        read.add(company(p).get("mobile") + "|" + str(conversation(p), "id"));
        return res("1", "操作成功");
    }

    // ---------------------------------------------------------------- jobs

    private Map<String, Object> addJob(Map<String, String> p) {
        Map<String, String> c = company(p);
        need(!g(p, "name").trim().isEmpty(), "请填写岗位名称");
        List<String> pics = new ArrayList<String>();
        for (int i = 1; i <= 5; i++) pics.add(g(p, "pic" + i).isEmpty() ? "" : store(g(p, "pic" + i)));
        Map<String, String> j = new LinkedHashMap<String, String>();
        int id = ++jobSeq;
        j.put("id", String.valueOf(id));
        j.put("jobname", g(p, "name").trim());
        for (String k : JOB_KEYS) {
            int eq = k.indexOf('=');
            j.put(eq < 0 ? k : k.substring(0, eq), g(p, eq < 0 ? k : k.substring(eq + 1)));
        }
        j.put("salary", j.get("salary").replace("元", ""));      // the amount is kept as a number; the form adds 元
        String big = "", small = "";
        for (JsonElement e : data.getAsJsonArray("jobKinds")) {
            JsonObject t = e.getAsJsonObject();
            if (!str(t, "pId").equals(j.get("btradetype"))) continue;
            big = str(t, "kind");
            for (JsonElement s : t.getAsJsonArray("jobSkindInfo"))
                if (str(s.getAsJsonObject(), "id").equals(j.get("stradetype"))) small = str(s.getAsJsonObject(), "kind");
        }
        j.put("btradetypename", big);
        j.put("stradetypename", small);
        j.put("companyid", c.get("id"));
        j.put("companyname", c.get("companyname"));
        j.put("logo", c.get("logo"));
        j.put("highLight", "");
        j.put("pv", "0");
        for (int i = 1; i <= 5; i++) j.put("pic" + i, pics.get(i - 1));
        j.put("state", "1");
        j.put("stamp", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        jobs.put(id, j);
        applicants.put(id, new LinkedHashMap<String, String[]>());
        return res("1", "发布成功");
    }

    private Map<String, String> jobOut(int id) {
        Map<String, String> j = new LinkedHashMap<String, String>(jobs.get(id));
        j.put("jobregcount", String.valueOf(applicants.get(id).size()));
        return j;
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private Map<String, Object> jobList(Map<String, String> p) {
        String cid = company(p).get("id");
        int cap = num(g(p, "maxId"), 0), page = Math.max(1, num(g(p, "page"), 1)), size = num(g(p, "pageCount"), 20);
        String state = g(p, "state").trim().isEmpty() ? "1" : g(p, "state").trim();
        int maxId = 0;
        List<Integer> ids = new ArrayList<Integer>();
        for (Map.Entry<Integer, Map<String, String>> e : jobs.entrySet()) {
            if (!e.getValue().get("companyid").equals(cid) || (cap > 0 && e.getKey() > cap)) continue;
            maxId = Math.max(maxId, e.getKey());
            if (e.getValue().get("state").equals(state)) ids.add(0, e.getKey()); // TreeMap ascends: newest first
        }
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (int i = (page - 1) * Math.max(size, 1); size > 0 && i < ids.size() && out.size() < size; i++)
            out.add(jobOut(ids.get(i)));
        return res("1", "获取成功", "maxId", String.valueOf(maxId), "CompanyJobInfoList", out);
    }

    private int jobId(Map<String, String> p, String key) {
        int id = num(g(p, key), -1);
        need(jobs.containsKey(id), "岗位不存在");
        return id;
    }

    private Map<String, Object> modifyJobState(Map<String, String> p) {
        int id = jobId(p, "id");
        String state = g(p, "state").trim();
        if (state.equals("0")) {
            jobs.remove(id);
            applicants.remove(id);
            return res("1", "删除成功");
        }
        need(state.equals("1") || state.equals("2"), "状态错误");
        jobs.get(id).put("state", state);
        return res("1", state.equals("2") ? "下线成功" : "上线成功");
    }

    private JsonObject seeker(String uid) {
        for (JsonElement e : data.getAsJsonArray("seekers"))
            if (str(e.getAsJsonObject(), "uid").equals(uid.trim())) return e.getAsJsonObject();
        throw new Fail("求职者不存在");
    }

    private Map<String, Object> showJob(Map<String, String> p) {
        int id = jobId(p, "id");
        Map<String, Object> info = new LinkedHashMap<String, Object>(jobOut(id));
        String[] states = {"1", "2", "0"};
        for (int i = 0; i < 3; i++) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (Map.Entry<String, String[]> a : applicants.get(id).entrySet()) {
                if (!a.getValue()[0].equals(states[i])) continue;
                JsonObject s = seeker(a.getKey());
                Map<String, String> u = new LinkedHashMap<String, String>();
                for (String k : new String[]{"uid", "name", "gender", "age", "profession", "ncontent", "logo"}) u.put(k, str(s, k));
                u.put("state", a.getValue()[0]);
                u.put("remark", a.getValue()[1]);
                list.add(u);
            }
            info.put("userInfo" + (i + 1), list);
        }
        return res("1", "获取成功", "JobInfoList", info);
    }

    private Map<String, Object> showUser(Map<String, String> p) {
        JsonObject s = seeker(g(p, "uid"));
        Map<String, Object> u = new LinkedHashMap<String, Object>();
        u.put("id", str(s, "uid"));
        for (String k : new String[]{"name", "weight", "height", "mobile", "pic", "gender", "age", "profession", "ncontent", "email"})
            u.put(k, str(s, k));
        for (String k : new String[]{"eduinfolist", "userjob"}) u.put(k, s.has(k) ? s.get(k) : new JsonArray());
        return res("1", "获取成功", "userInfo", u);
    }

    private Map<String, Object> modifyRegState(Map<String, String> p) {
        String[] a = applicants.get(jobId(p, "jid")).get(g(p, "uid").trim());
        need(a != null, "该求职者未申请此岗位");
        String state = g(p, "state").trim();
        need(state.equals("0") || state.equals("1") || state.equals("2"), "状态错误");
        a[0] = state;
        a[1] = g(p, "ncontent");
        return res("1", "操作成功");
    }

    /** The job seekers' side: a seeker of the data file applies to an online job. */
    private Map<String, Object> applyJob(Map<String, String> p) {
        int id = jobId(p, "jid");
        String uid = str(seeker(g(p, "uid")), "uid");
        need(jobs.get(id).get("state").equals("1"), "岗位已下线");
        need(!applicants.get(id).containsKey(uid), "已申请");
        applicants.get(id).put(uid, new String[]{"1", ""});
        Map<String, String> j = jobs.get(id);
        j.put("pv", String.valueOf(num(j.get("pv"), 0) + 1));
        return res("1", "申请成功");
    }
}
