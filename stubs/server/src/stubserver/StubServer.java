/*
 * Stand-in for the app's backend (its real server cannot be had): a small server on the JDK's
 * com.sun.net.httpserver, bound to 127.0.0.1 only, that answers every path the app's sources call
 * with the envelope the app parses ({"code":100 on success, "msg", "data"}), doing the work on what
 * it is sent. It also stands in for AMap's two lookups (/amap/regeo, /amap/weather). What it keeps
 * lives in memory; uploads go to a temporary folder. See stubs/server/README.md.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final LocalDate DAY1 = LocalDate.of(2000, 1, 1); // day number 1 of the device's clock
    static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    static final Set<String> OPEN = Set.of("/auth/verificationCode", "/auth/verificationCodeLogin", "/auth/appAuthLogin");
    static final Set<String> SIGNED = Set.of("/auth/logOut", "/userInfo/selectOne", "/userInfo/saveOrUpdate",
            "/userInfo/upload", "/deviceManage/getList", "/deviceManage/saveOrUpdate", "/deviceManage/delByIdArrRtnList",
            "/deviceManage/delByIdRtnList", "/deviceManage/queryNewVersion", "/deviceConfig/getDeviceConfig",
            "/deviceConfig/saveDeviceConfig", "/sleepLog/saveOrUpdate", "/sleepLog/getHavingHoursThreeDays",
            "/sleepLog/countDay", "/sleepLog/countHours", "/sleepLog/countDays", "/motionLog/savaMotionData",
            "/motionLog/getMotionLogs", "/motionLog/getCurrentDay", "/motionLog/countDays", "/musicConfig/getByType",
            "/appconfig/getNewVersion", "/feedBack/saveOrUpdate");
    static final List<String> USER_EDITABLE = List.of("nickName", "gender", "province", "country", "city", "county",
            "avatarUrl", "wxNo", "birth", "remarks", "miniState", "firstUse", "firstBind", "set1", "set2", "set3");
    static final List<String> DEVICE_FIELDS = List.of("deviceId", "name", "edition", "serialNum", "productName",
            "deviceName", "estimate");

    /** A refusal: answered as the envelope with this code and msg. */
    static class Refuse extends RuntimeException {
        final int code;

        Refuse(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path home = home(), store;
    private final SecureRandom rnd = new SecureRandom();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), wxUsers = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, Object[]> codes = new HashMap<>(); // phone -> {code, valid until (ms)}
    private final Map<Integer, Map<String, Object>> devices = new LinkedHashMap<>(), configs = new HashMap<>();
    private final Map<Integer, TreeMap<Integer, int[]>> sleep = new HashMap<>(), steps = new HashMap<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private int nextUser = 1, nextDevice = 1;

    private StubServer(int port) throws IOException {
        store = Files.createTempDirectory("stubserver");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (var walk = Files.walk(store)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** The last code sent to this phone by /auth/verificationCode (the SMS stand-in), or null. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Feedback received so far: contact, content, deviceId, troubleClass, userId, files (stored paths). */
    public synchronized List<Map<String, Object>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public static void main(String[] a) {
        StubServer s = start(Integer.getInteger("stub.port", 8090));
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in server on " + s.base() + " (data " + s.dataDir() + ")");
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/files/") || path.startsWith("/uploads/")) {
                serveFile(x, path);
                return;
            }
            Map<String, Object> in = new HashMap<>();
            List<Object[]> files = new ArrayList<>(); // {field, file name, bytes}
            Map<String, Object> env = new LinkedHashMap<>();
            int status = 200;
            try {
                read(x, in, files);
                if (path.startsWith("/amap/")) {
                    Object r;
                    synchronized (this) {
                        r = amap(path, in);
                    }
                    send(x, r == null ? 404 : 200, "application/json;charset=utf-8", json(r == null ? Map.of("info", "not found") : r));
                    return;
                }
                if (!OPEN.contains(path) && !SIGNED.contains(path)) {
                    status = 404;
                    throw new Refuse(404, "no such path: " + path);
                }
                Object[] r;
                synchronized (this) {
                    r = route(x, path, in, files);
                }
                env.put("code", 100);
                env.put("msg", r[0]);
                env.put("data", r[1]);
            } catch (Refuse e) {
                env.put("code", e.code);
                env.put("msg", e.getMessage());
                env.put("data", null);
            } catch (RuntimeException e) {
                status = 500;
                env.put("code", 500);
                env.put("msg", "服务器错误: " + e);
                env.put("data", null);
            }
            send(x, status, "application/json;charset=utf-8", json(env));
        } catch (IOException e) {
            System.err.println("stand-in server: " + e);
        } finally {
            x.close();
        }
    }

    private static void read(HttpExchange x, Map<String, Object> in, List<Object[]> files) throws IOException {
        String q = x.getRequestURI().getRawQuery();
        if (q != null) for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) in.put(dec(kv.substring(0, e)), dec(kv.substring(e + 1)));
        }
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        try {
            if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, in, files);
            else if (body.length > 0) {
                Object j = new Parser(new String(body, StandardCharsets.UTF_8)).value();
                if (j instanceof Map) for (Map.Entry<?, ?> en : ((Map<?, ?>) j).entrySet()) in.put((String) en.getKey(), en.getValue());
            }
        } catch (RuntimeException e) {
            throw new Refuse(400, "请求格式错误");
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void multipart(byte[] b, String ct, Map<String, Object> in, List<Object[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) throw new IllegalArgumentException("no boundary");
        byte[] d = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, d, 0);
        while (i >= 0 && i + d.length + 1 < b.length && b[i + d.length] != '-') {
            int h = indexOf(b, crlf2, i), e = h < 0 ? -1 : indexOf(b, d, h + 4);
            if (e < 0) break;
            String head = new String(b, i + d.length, h - i - d.length, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(b, h + 4, e - 2);
            String name = attr(head, "name"), file = attr(head, "filename");
            if (file != null) files.add(new Object[]{name, file, content});
            else if (name != null) in.put(name, new String(content, StandardCharsets.UTF_8));
            i = e;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange x, int status, String type, String body) throws IOException {
        send(x, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
    }

    private void serveFile(HttpExchange x, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        Path f = (path.startsWith("/files/") ? home.resolve("files") : store).resolve(name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !Files.isRegularFile(f)) {
            send(x, 404, "text/plain", "not found");
            return;
        }
        String type = name.endsWith(".oga") || name.endsWith(".ogg") ? "audio/ogg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(name);
        send(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
    }

    // ---------------------------------------------------------------- the API

    private static Object[] ok(String msg, Object data) {
        return new Object[]{msg, data};
    }

    private Object[] route(HttpExchange x, String p, Map<String, Object> in, List<Object[]> files) throws IOException {
        switch (p) {
            case "/auth/verificationCode": {
                String phone = str(in, "phone");
                if (phone == null || !phone.matches("1\\d{10}")) throw new Refuse(400, "请输入正确的手机号");
                String code = String.format("%06d", rnd.nextInt(1_000_000));
                codes.put(phone, new Object[]{code, System.currentTimeMillis() + 300_000});
                lastCodes.put(phone, code);
                // The six-digit code is only printed to standard output and kept for lastCode,
                // where the endpoint it stands in for sends it to the phone as a text message. It
                // stays valid for 300 000 ms, five minutes, and a new request for the same phone
                // replaces the old code.
                System.out.println("[SMS stand-in] " + phone + " 验证码: " + code);
                return ok("已发送", null);
            }
            case "/auth/verificationCodeLogin": {
                String phone = str(in, "phone"), code = str(in, "verificationCode");
                Object[] c = codes.get(phone);
                if (c == null || (long) c[1] < System.currentTimeMillis()) throw new Refuse(400, "请先获取验证码");
                if (!c[0].equals(code)) throw new Refuse(400, "验证码错误");
                codes.remove(phone);
                Map<String, Object> u = users.values().stream().filter(v -> phone.equals(v.get("phone"))).findFirst().orElse(null);
                if (u == null) {
                    u = newUser();
                    u.put("phone", phone);
                    u.put("nickName", "用户" + phone.substring(7));
                }
                return login(x, u);
            }
            case "/auth/appAuthLogin": { // WeChat's code exchange: the same code gives the same user
                String code = str(in, "code");
                if (code == null || code.isEmpty()) throw new Refuse(400, "缺少授权码");
                // A code here never expires and can be used again and again, always logging in the
                // same user, because wxUsers keeps the code-to-user link until that user logs out.
                // WeChat's OAuth instead accepts an authorization code only once and only for
                // about five minutes.
                Map<String, Object> u = users.get(wxUsers.get(code));
                if (u == null) {
                    u = newUser();
                    u.put("openId", "wx_" + code);
                    u.put("nickName", "微信用户" + u.get("id"));
                    wxUsers.put(code, (String) u.get("id"));
                }
                return login(x, u);
            }
        }
        Map<String, Object> me = users.get(tokens.get(x.getRequestHeaders().getFirst("sign")));
        if (me == null) throw new Refuse(401, "请先登录");
        String uid = (String) me.get("id");
        switch (p) {
            case "/auth/logOut":
                users.remove(uid);
                tokens.values().removeIf(uid::equals);
                wxUsers.values().removeIf(uid::equals);
                for (Map<String, Object> d : myDevices(uid)) removeDevice((Integer) d.get("id"));
                return ok("已注销", null);
            case "/userInfo/selectOne":
                if (in.get("id") != null && !uid.equals(str(in, "id"))) throw new Refuse(403, "无权查看该用户");
                return ok("成功", me);
            case "/userInfo/saveOrUpdate":
                if (in.get("id") != null && !uid.equals(str(in, "id"))) throw new Refuse(403, "无权修改该用户");
                for (String k : USER_EDITABLE) if (in.get(k) != null) me.put(k, in.get(k));
                return ok("修改成功", me);
            case "/userInfo/upload": {
                Object[] f = files.stream().filter(v -> "file".equals(v[0])).findFirst().orElseThrow(() -> new Refuse(400, "缺少文件"));
                String url = base() + "/uploads/" + keep(f);
                me.put("avatarUrl", url);
                return ok("上传成功", Map.of("resPath", url));
            }
            case "/deviceManage/getList":
                return ok("成功", myDevices(uid));
            case "/deviceManage/saveOrUpdate":
                return saveDevice(uid, in);
            case "/deviceManage/delByIdArrRtnList": {
                List<Integer> ids = new ArrayList<>();
                Object arr = in.get("idArr");
                if (!(arr instanceof List)) throw new Refuse(400, "缺少idArr");
                for (Object o : (List<?>) arr) ids.add((Integer) device(uid, o).get("id"));
                ids.forEach(this::removeDevice);
                return ok("删除成功", myDevices(uid));
            }
            case "/deviceManage/delByIdRtnList":
                removeDevice((Integer) device(uid, in.get("id")).get("id"));
                return ok("已解除绑定", myDevices(uid));
            case "/deviceManage/queryNewVersion": {
                Map<String, Object> d = device(uid, in.get("id"));
                Map<String, Object> v = new LinkedHashMap<>(Map.of("firmwareVersion", "暂无"));
                for (Object o : (List<?>) data("firmware.json")) { // the last entry of the device's type is the newest
                    Map<?, ?> f = (Map<?, ?>) o;
                    if (String.valueOf(f.get("xiaocType")).equals(String.valueOf(d.get("xiaocType")))) {
                        v.clear();
                        for (String k : List.of("firmwareName", "firmwareVersion", "firmwareContent", "firmwareUri", "uploadTime"))
                            v.put(k, k.endsWith("Uri") ? url(f.get(k)) : f.get(k));
                    }
                }
                return ok("成功", v);
            }
            case "/deviceConfig/getDeviceConfig":
            case "/deviceConfig/saveDeviceConfig": {
                Integer id = (Integer) device(uid, in.get("deviceId")).get("id");
                Map<String, Object> c = configs.computeIfAbsent(id, k -> new LinkedHashMap<>(Map.of("deviceId", k)));
                boolean set = false;
                for (String k : List.of("shift", "strip", "theHot")) { // 1 = on, the default
                    c.put(k, in.get(k) != null ? (integer(in, k) > 0 ? 1 : 0) : c.getOrDefault(k, 1));
                    set |= in.get(k) != null;
                }
                return ok(set ? "设置已保存" : "成功", c);
            }
            case "/sleepLog/saveOrUpdate": {
                int[] r = record(str(in, "sleepData"), 0x10);
                sleep.computeIfAbsent(deviceByMac(uid, str(in, "deviceId")), k -> new TreeMap<>()).put(r[0] * 24 + r[1], java.util.Arrays.copyOfRange(r, 2, r.length));
                return ok("保存成功", null);
            }
            case "/motionLog/savaMotionData": {
                int[] r = record(str(in, "motionData"), 0x58);
                steps.computeIfAbsent((Integer) device(uid, in.get("deviceId")).get("id"), k -> new TreeMap<>()).put(r[0] * 24 + r[1], new int[]{r[2], r[3]});
                return ok("保存成功", null);
            }
            case "/sleepLog/getHavingHoursThreeDays":
                return ok("成功", missing(sleep.get(deviceByMac(uid, str(in, "deviceId"))), in.get("actualTime") == null ? LocalDate.now() : date(in, "actualTime")));
            case "/motionLog/getMotionLogs":
                return ok("成功", missing(steps.get((Integer) device(uid, in.get("deviceId")).get("id")), LocalDate.now()));
            case "/sleepLog/countDay": {
                int[] n = night(sleep.get(deviceByMac(uid, str(in, "deviceId"))), date(in, "recordTime"));
                int total = n[0] + n[1] + n[2];
                Map<String, Object> o = new LinkedHashMap<>();
                String[] names = {"deep", "light", "dream"};
                for (int i = 0; i < 3; i++) {
                    o.put(names[i], n[i]);
                    o.put(names[i] + "_", (total == 0 ? 0 : Math.round(100.0 * n[i] / total)) + "%");
                }
                o.put("total", total);
                return ok("成功", Map.of("other", o));
            }
            case "/sleepLog/countHours": {
                TreeMap<Integer, int[]> m = sleep.get(deviceByMac(uid, str(in, "deviceId")));
                int from = nightStart(date(in, "recordTime")), first = -1, last = -1;
                for (int s = from; s < from + 24; s++)
                    if (sum(m, s, s)[3] > 0) {
                        if (first < 0) first = s;
                        last = s;
                    }
                List<String> category = new ArrayList<>(), timeInfo = new ArrayList<>();
                List<Double> deep = new ArrayList<>(), light = new ArrayList<>(), dream = new ArrayList<>();
                for (int s = first; first >= 0 && s <= last; s++) {
                    int[] h = sum(m, s, s);
                    category.add(String.format("%02d:00", s % 24));
                    timeInfo.add(date(s / 24) + String.format(" %02d:00-%02d:00", s % 24, s % 24 + 1));
                    deep.add((double) h[0]);
                    light.add((double) h[1]);
                    dream.add((double) h[2]);
                }
                return ok("成功", Map.of("category", category, "timeInfo", timeInfo, "deep", deep, "light", light, "dream", dream));
            }
            case "/sleepLog/countDays": {
                TreeMap<Integer, int[]> m = sleep.get(deviceByMac(uid, str(in, "deviceId")));
                Map<String, Object> r = days(in);
                List<Double> quality = new ArrayList<>(), had = new ArrayList<>();
                for (String d : castList(r.get("infotime"))) {
                    int[] n = night(m, LocalDate.parse(d.substring(0, 10)));
                    int total = n[0] + n[1] + n[2];
                    quality.add(total == 0 ? 0.0 : Math.round(100.0 * (n[0] + n[2]) / total) * 1.0);
                    if (total > 0) had.add(quality.get(quality.size() - 1));
                }
                r.put("quality", quality);
                double ave = had.stream().mapToDouble(Double::doubleValue).average().orElse(0);
                r.put("other", Map.of("ave", Math.round(ave * 10) / 10.0, "min", had.stream().mapToDouble(Double::doubleValue).min().orElse(0),
                        "max", had.stream().mapToDouble(Double::doubleValue).max().orElse(0)));
                return ok("成功", r);
            }
            case "/motionLog/getCurrentDay": {
                TreeMap<Integer, int[]> m = steps.get((Integer) device(uid, in.get("deviceId")).get("id"));
                int day = dayNo(date(in, "motionTime")), walks = 0, minutes = 0;
                if (m != null) for (int[] v : m.subMap(day * 24, day * 24 + 24).values()) {
                    walks += v[0];
                    minutes += v[1];
                }
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("walks", walks);
                o.put("duration", String.valueOf(minutes));
                o.put("km", String.format(Locale.ROOT, "%.1f", walks * 0.7 / 1000));
                o.put("calorie", String.valueOf(Math.round(walks * 0.04)));
                return ok("成功", o);
            }
            case "/motionLog/countDays": {
                TreeMap<Integer, int[]> m = steps.get((Integer) device(uid, in.get("deviceId")).get("id"));
                Map<String, Object> r = days(in);
                List<Double> duration = new ArrayList<>();
                for (String d : castList(r.get("infotime"))) {
                    int day = dayNo(LocalDate.parse(d.substring(0, 10))), minutes = 0;
                    if (m != null) for (int[] v : m.subMap(day * 24, day * 24 + 24).values()) minutes += v[1];
                    duration.add(Math.round(minutes / 6.0) / 10.0); // hours, as the motion tab draws them (0-12)
                }
                r.put("duration", duration);
                return ok("成功", r);
            }
            case "/musicConfig/getByType": {
                List<Object> out = new ArrayList<>();
                for (Object o : (List<?>) data("music.json")) {
                    Map<String, Object> mu = new LinkedHashMap<>(castMap(o));
                    if (in.get("type") != null && !String.valueOf(mu.get("type")).equals(str(in, "type"))) continue;
                    for (String k : List.of("musicUrl", "musicLogo", "musicLogo2", "musicLogo3")) mu.put(k, url(mu.get(k)));
                    out.add(mu);
                }
                return ok("成功", out);
            }
            case "/appconfig/getNewVersion": {
                Map<String, Object> best = null;
                for (Object o : (List<?>) data("appconfig.json")) {
                    Map<String, Object> v = new LinkedHashMap<>(castMap(o));
                    if (String.valueOf(v.get("mobileSys")).equals(str(in, "mobileSys"))
                            && (best == null || compareVersion(String.valueOf(v.get("versionNo")), String.valueOf(best.get("versionNo"))) > 0))
                        best = v;
                }
                if (best == null || compareVersion(String.valueOf(best.get("versionNo")), String.valueOf(str(in, "versionNo"))) <= 0)
                    return ok("已是最新版本", null);
                best.put("appUri", url(best.get("appUri")));
                return ok("发现新版本", best);
            }
            case "/feedBack/saveOrUpdate": {
                String content = str(in, "content");
                if (content == null || content.trim().isEmpty()) throw new Refuse(400, "请填写问题描述");
                Map<String, Object> fb = new LinkedHashMap<>();
                fb.put("id", feedbacks.size() + 1);
                fb.put("userId", uid);
                for (String k : List.of("contact", "content", "deviceId", "troubleClass")) fb.put(k, str(in, k));
                List<String> kept = new ArrayList<>();
                for (Object[] f : files) kept.add(store.resolve(keep(f)).toString());
                fb.put("files", kept);
                feedbacks.add(fb);
                return ok("提交成功", null);
            }
        }
        throw new IllegalStateException(p);
    }

    private Object[] login(HttpExchange x, Map<String, Object> u) {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sign = new StringBuilder();
        for (byte v : b) sign.append(String.format("%02x", v));
        tokens.put(sign.toString(), (String) u.get("id"));
        x.getResponseHeaders().set("sign", sign.toString());
        return ok("登录成功", u);
    }

    private Map<String, Object> newUser() {
        Map<String, Object> u = new LinkedHashMap<>();
        for (String k : List.of("id", "openId", "sessionKey", "nickName", "gender", "province", "country", "city", "county",
                "avatarUrl", "unionId", "phone", "wxNo", "birth", "remarks")) u.put(k, null);
        u.put("id", String.valueOf(nextUser++));
        u.put("delFlag", 0);
        u.put("miniState", "app");
        u.put("firstUse", true);
        u.put("firstBind", false);
        for (String k : List.of("set1", "set2", "set3")) u.put(k, true);
        users.put((String) u.get("id"), u);
        return u;
    }

    /** Stores an uploaded part {field, file name, bytes}; answers the stored name (served at /uploads/name). */
    private String keep(Object[] f) throws IOException {
        String name = (String) f[1], ext = name.matches(".*\\.[A-Za-z0-9]{1,5}") ? name.substring(name.lastIndexOf('.')) : "";
        byte[] id = new byte[8];
        rnd.nextBytes(id);
        String stored = new java.math.BigInteger(1, id).toString(16) + ext;
        Files.write(store.resolve(stored), (byte[]) f[2]);
        return stored;
    }

    private List<Map<String, Object>> myDevices(String uid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> d : devices.values()) if (uid.equals(d.get("userId"))) l.add(d);
        return l;
    }

    private Map<String, Object> device(String uid, Object id) {
        Map<String, Object> d;
        try {
            d = devices.get(Integer.valueOf(String.valueOf(id).trim()));
        } catch (NumberFormatException e) {
            throw new Refuse(400, "设备编号错误");
        }
        if (d == null || !uid.equals(d.get("userId"))) throw new Refuse(404, "设备不存在");
        return d;
    }

    private Integer deviceByMac(String uid, String mac) {
        for (Map<String, Object> d : myDevices(uid)) if (d.get("deviceId") != null && d.get("deviceId").equals(mac)) return (Integer) d.get("id");
        throw new Refuse(404, "设备不存在");
    }

    private void removeDevice(Integer id) {
        devices.remove(id);
        configs.remove(id);
        sleep.remove(id);
        steps.remove(id);
    }

    /** With an id: update that device of the caller. Without: bind by MAC (or advertised name). */
    private Object[] saveDevice(String uid, Map<String, Object> in) {
        Map<String, Object> d;
        String msg = "修改成功";
        if (in.get("id") != null) d = device(uid, in.get("id"));
        else {
            String mac = str(in, "deviceId"), adv = str(in, "deviceName");
            if (mac == null && adv == null) throw new Refuse(400, "缺少设备标识");
            d = devices.values().stream().filter(v -> mac != null ? mac.equals(v.get("deviceId")) : adv.equals(v.get("deviceName")))
                    .findFirst().orElse(null);
            if (d != null && !uid.equals(d.get("userId"))) throw new Refuse(403, "该设备已被其他账号绑定");
            if (d == null) {
                d = new LinkedHashMap<>();
                d.put("id", nextDevice);
                d.put("userId", uid);
                devices.put(nextDevice++, d);
            }
            msg = "绑定成功";
        }
        for (String k : DEVICE_FIELDS) if (in.get(k) != null) d.put(k, str(in, k));
        if (in.get("identity") != null) d.put("identify", str(in, "identity"));
        if (in.get("xiaocType") != null) d.put("xiaocType", integer(in, "xiaocType"));
        return ok(msg, String.valueOf(d.get("id")));
    }

    // ---------------------------------------------------------------- records and statistics

    /**
     * Parses a device reply "4347 CMD 02 LEN DDDD HH ..." (hex): sleep (CMD 10) LEN 3..15 with one
     * stage byte (0..3) per 5 minutes; steps (CMD 58) LEN 6 with SSSS steps and MM active minutes.
     * Answers {day, hour, payload after the hour byte...}.
     */
    static int[] record(String hex, int cmd) {
        if (hex == null || !hex.matches("([0-9A-Fa-f]{2})+")) throw new Refuse(400, "记录格式错误");
        int[] b = new int[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        boolean okLen = b.length >= 8 && b[4] == b.length - 5 && (cmd == 0x10 ? b[4] <= 15 : b[4] == 6);
        if (!okLen || b[0] != 0x43 || b[1] != 0x47 || b[2] != cmd || b[3] != 2 || b[7] > 23) throw new Refuse(400, "记录格式错误");
        int[] r = new int[cmd == 0x10 ? b.length - 6 : 4];
        r[0] = b[5] << 8 | b[6];
        r[1] = b[7];
        if (cmd == 0x10) for (int i = 8; i < b.length; i++) {
            if (b[i] > 3) throw new Refuse(400, "记录格式错误");
            r[i - 6] = b[i];
        }
        else {
            r[2] = b[8] << 8 | b[9];
            r[3] = b[10];
            if (r[3] > 60) throw new Refuse(400, "记录格式错误");
        }
        return r;
    }

    /** Hours of the three days ending at `day` (up to now) that have no record, plus the running hour, as "DDDDHH". */
    static List<String> missing(TreeMap<Integer, int[]> m, LocalDate day) {
        LocalDateTime now = LocalDateTime.now();
        int cur = dayNo(now.toLocalDate()) * 24 + now.getHour(), to = Math.min(dayNo(day) * 24 + 23, cur);
        List<String> out = new ArrayList<>();
        for (int s = (dayNo(day) - 2) * 24; s <= to; s++)
            if (s == cur || m == null || !m.containsKey(s)) out.add(String.format("%04X%02X", s / 24, s % 24));
        return out;
    }

    /** Minutes {deep, light, dream, asleep} in the hour slots from..to (slot = day * 24 + hour). */
    static int[] sum(TreeMap<Integer, int[]> m, int from, int to) {
        int[] r = new int[4];
        if (m != null) for (int[] slots : m.subMap(from, true, to, true).values())
            for (int v : slots) if (v > 0) {
                r[v == 2 ? 0 : v == 1 ? 1 : 2] += 5;
                r[3] += 5;
            }
        return r;
    }

    /** The night of a date: 12:00 the day before up to 12:00 of the date. */
    static int nightStart(LocalDate d) {
        return (dayNo(d) - 1) * 24 + 12;
    }

    static int[] night(TreeMap<Integer, int[]> m, LocalDate d) {
        return sum(m, nightStart(d), nightStart(d) + 23);
    }

    /** category ("MM.dd") and infotime ("yyyy-MM-dd 周X") for the `days` days ending today. */
    static Map<String, Object> days(Map<String, Object> in) {
        int n = in.get("days") == null ? 7 : integer(in, "days");
        if (n < 1 || n > 366) throw new Refuse(400, "天数错误");
        List<String> category = new ArrayList<>(), infotime = new ArrayList<>();
        for (int i = n - 1; i >= 0; i--) {
            LocalDate d = LocalDate.now().minusDays(i);
            category.add(d.format(DateTimeFormatter.ofPattern("MM.dd")));
            infotime.add(d + " " + WEEK[d.getDayOfWeek().getValue() - 1]);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("category", category);
        r.put("infotime", infotime);
        return r;
    }

    static int dayNo(LocalDate d) {
        return (int) ChronoUnit.DAYS.between(DAY1, d) + 1;
    }

    static LocalDate date(int dayNo) {
        return DAY1.plusDays(dayNo - 1);
    }

    static LocalDate date(Map<String, Object> in, String k) {
        String[] p = String.valueOf(str(in, k)).trim().split("[-/.]");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].substring(0, Math.min(2, p[2].length()))));
        } catch (RuntimeException e) {
            throw new Refuse(400, "日期格式错误: " + k);
        }
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    // ---------------------------------------------------------------- AMap stand-in

    private Object amap(String path, Map<String, Object> in) throws IOException {
        // This lookup picks the districts.json entry whose centre is nearest to the point, with
        // longitude differences scaled by cos(lat) so that east-west and north-south distances
        // compare on a flat map. AMap's reverse geocoding instead gives the area that contains the
        // point, so here a point outside every listed district still gets the closest one.
        if (path.equals("/amap/regeo")) {
            double lat, lng;
            try {
                lat = Double.parseDouble(str(in, "lat"));
                lng = Double.parseDouble(str(in, "lng"));
            } catch (RuntimeException e) {
                return null;
            }
            Map<String, Object> best = null;
            double bestD = Double.MAX_VALUE;
            for (Object o : (List<?>) data("districts.json")) {
                Map<String, Object> d = castMap(o);
                double dy = ((Number) d.get("lat")).doubleValue() - lat, dx = (((Number) d.get("lng")).doubleValue() - lng) * Math.cos(Math.toRadians(lat));
                if (dx * dx + dy * dy < bestD) {
                    bestD = dx * dx + dy * dy;
                    best = d;
                }
            }
            return best == null ? null : Map.of("city", best.get("city"), "district", best.get("district"), "adcode", best.get("adcode"));
        }
        if (path.equals("/amap/weather")) {
            String adcode = str(in, "adcode");
            Object w = castMap(data("weather.json")).get(adcode);
            if (w == null) return null;
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("city", null);
            for (Object o : (List<?>) data("districts.json"))
                if (String.valueOf(castMap(o).get("adcode")).equals(adcode)) r.put("city", castMap(o).get("city"));
            for (String k : List.of("weather", "temperature", "windDirection", "windPower", "humidity")) r.put(k, castMap(w).get(k));
            Object rt = castMap(w).get("reportTime");
            // Weather always comes from weather.json, keyed by adcode. When an entry has no
            // reportTime, the current local time is filled in, so the report looks freshly made on
            // every call. AMap instead gives the time at which its observation was published.
            r.put("reportTime", rt != null ? rt : LocalDateTime.now().withNano(0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            return r;
        }
        return null;
    }

    // ---------------------------------------------------------------- data files and small helpers

    private Path dataDir() {
        String d = System.getProperty("stub.data");
        return d != null ? Paths.get(d) : home.resolve("data");
    }

    /** Data files are read on each use, so a run may change them. */
    private Object data(String file) throws IOException {
        return new Parser(Files.readString(dataDir().resolve(file))).value();
    }

    private String url(Object v) {
        return v instanceof String && ((String) v).startsWith("/") ? base() + v : (String) v;
    }

    static Path home() {
        String h = System.getProperty("stub.home");
        if (h != null) return Paths.get(h);
        Path p = Paths.get(System.getProperty("user.dir"));
        for (Path c : List.of(p.resolve("stubs/server"), p.resolve("server"), p)) if (Files.isDirectory(c.resolve("data"))) return c;
        return p.resolve("stubs/server");
    }

    static String str(Map<String, Object> in, String k) {
        Object v = in.get(k);
        return v == null ? null : String.valueOf(v);
    }

    static Integer integer(Map<String, Object> in, String k) {
        try {
            return Integer.valueOf(str(in, k).trim());
        } catch (RuntimeException e) {
            throw new Refuse(400, k + " 格式错误");
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<String> castList(Object o) {
        return (List<String>) o;
    }

    // ---------------------------------------------------------------- compact JSON

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) sb.append(o);
        else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof Collection) {
            String sep = "[";
            for (Object e : (Collection<?>) o) {
                sb.append(sep);
                write(sb, e);
                sep = ",";
            }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray())
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            sb.append('"');
        }
    }

    /** Objects become LinkedHashMap, arrays ArrayList, integers Long, other numbers Double. */
    static final class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                ws();
                if (s.charAt(i) == (c == '{' ? '}' : ']')) i++;
                else do {
                    ws();
                    if (c == '{') {
                        String k = string();
                        ws();
                        if (s.charAt(i++) != ':') throw new IllegalArgumentException("':' expected at " + i);
                        m.put(k, value());
                    } else l.add(value());
                    ws();
                } while (s.charAt(i++) == ',' || fail(c));
                return c == '{' ? m : l;
            }
            if (c == '"') return string();
            for (String w : List.of("true", "false", "null"))
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private boolean fail(char open) { // the char just read must close the container
            if (s.charAt(i - 1) != (open == '{' ? '}' : ']')) throw new IllegalArgumentException("bad json at " + i);
            return false;
        }

        private String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("string expected at " + i);
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') b.append(c);
                else switch (c = s.charAt(i++)) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(c);
                }
            }
            return b.toString();
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
