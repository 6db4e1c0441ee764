/*
 * STAND-IN SERVER - not part of the program; for tests and local runs only.
 * A stand-in for the program's vendor API server (/app/api/...), for the cloud storage upload
 * service the Qiniu SDK talks to (form upload "POST /", v1 resumable mkblk/bput/mkfile; host
 * "127.0.0.1:<port>", plain http) and for the update file (GET /update/upgrade_version.json).
 * Loopback only, state in memory, every reply computed from the request and that state.
 * The vendor's sign-in, licence (activation), billing and OCR engine are NOT rebuilt: codes are
 * printed on this console, activation always refuses, an order is paid only by the test call
 * "POST /test/pay?order_ns=", and "conversion" hands back the uploaded bytes under the output name.
 * Start: mvn -B -q test-compile exec:java@standin -Dexec.args="--port 8881 --version 1.1.6"
 */
package standin;

import com.google.gson.*;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.CRC32;

import static java.nio.charset.StandardCharsets.*;

public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final long DAY = 86_400_000L;
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$"),
            PHONE = Pattern.compile("^1[3-9]\\d{9}$"), PAGE = Pattern.compile("/Type\\s*/Page(?!\\w)");
    /** API call -> HTTP method it is sent with (see apiTasks/). */
    private static final Map<String, String> ROUTES = new HashMap<>();
    static {
        for (String s : "login email sms tokenRegisterEmail takePhoneRegister getInfo activationKey".split(" "))
            ROUTES.put("pdfConverter/" + s, "POST");
        for (String s : "getPayList wxPayNative aliQcCodePay CheckOrderState".split(" ")) ROUTES.put("payPdfConverter/" + s, "GET");
        for (String s : ("getUploadFileKey getUploadAccuracyFileKey getMultiColumnFormulaPdfFileKey UploadSucceeded "
                + "getFileInfo authorizeFileUrl").split(" ")) ROUTES.put("pdfConverter/file/" + s, "GET");
    }

    /** A package, listed as doo.SetMenuEntity; paying adds {@code days} of membership. */
    private record Pkg(int id, double amount, String label, int days, String activity, int timeType, Long countdown) {}
    private static final List<Pkg> PKGS = List.of(new Pkg(1, 29.9, "1个月", 30, "", 1, null),
            new Pkg(2, 79.9, "3个月", 90, "", 2, null), new Pkg(3, 199.0, "12个月", 365, "限时优惠", 3, DAY));

    /** Field names follow doo.GetUserInfoResult; null fields are left out of the JSON. */
    private static final class User {
        int id, device_number = 1, bind_number, allow_bind_number = 3;
        String email, phone, token, ip, device;
        long register_time = System.currentTimeMillis(), vip_expire_date;
        int formula_pdf_count, pay_formula_count, pdf_ocr_count, pay_ocr_pdf_count;
        boolean formula_pdf = true;
        String account() { return phone != null ? phone : email; }
    }
    private static final class Order { String no; User user; Pkg pkg; boolean ali, paid; }
    private static final class Job {
        int id, type, pages, polls; User owner; String fileName, outType, lang, outName, upToken, hash, dl;
        long deadline, uploadTime, doneTime; byte[] data; boolean fails;
    }
    private record Code(String code, long until) {}
    private record R(int status, String data, Object info) {}
    private static R ok(String d, Object info) { return new R(1, d, info); }
    private static R no(String d) { return new R(0, d, null); }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String version;
    private final SecureRandom rnd = new SecureRandom();
    private final String secret = hex(20);
    private final Map<String, User> byToken = new HashMap<>(), byDevice = new HashMap<>(), byAccount = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> lastIssued = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Job> jobs = new HashMap<>(), upTokens = new HashMap<>(), outputs = new HashMap<>(), downloads = new HashMap<>();
    private final Map<String, Object[]> blocks = new HashMap<>(); // resumable ctx -> {Job, bytes so far}
    private int seq;
    private volatile boolean processingFails;

    private StandInServer(int port, String version) throws IOException {
        this.version = version;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public static StandInServer start(int port, String version) throws IOException {
        StandInServer s = new StandInServer(port, version);
        s.http.start();
        return s;
    }
    public int getPort() { return http.getAddress().getPort(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    public synchronized String issuedCode(String address) { return lastIssued.get(key(address)); }
    public void setProcessingFails(boolean fails) { processingFails = fails; }

    public static void main(String[] args) throws Exception {
        int port = 8881;
        String ver = null;
        for (int i = 0; i < args.length; i += 2) {
            if (args[i].equals("--port") && i + 1 < args.length) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--version") && i + 1 < args.length) ver = args[i + 1];
            else throw new IllegalArgumentException("usage: [--port N] [--version x.y.z]");
        }
        if (ver == null) ver = com.zaldetra.pdfConverter.config.AppConfig.CLIENT_VERSION.toString();
        StandInServer s = start(port, ver);
        String b = s.base();
        System.out.println("[stand-in] listening on " + b + " (loopback only)\n[stand-in]   api.url=" + b + "/app/api/  upload.host=127.0.0.1:"
                + s.getPort() + "\n[stand-in]   update.url=" + b + "/update/upgrade_version.json (version " + ver + ")");
        Thread.currentThread().join();
    }

    private String base() { return "http://127.0.0.1:" + getPort(); }

    // ---------------------------------------------------------------- dispatch
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), m = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = params(ex, body);
            if (path.startsWith("/app/api/")) {
                String sub = path.substring(9), want = ROUTES.get(sub);
                if (want == null) { json(ex, 404, no("接口不存在: " + sub)); return; }
                if (!want.equals(m)) { json(ex, 405, no("请求方式错误,应为 " + want)); return; }
                R r;
                synchronized (this) { r = api(sub, p, ex); }
                json(ex, 200, r);
            } else if (path.equals("/test/pay")) {
                R r = no("请求方式错误,应为 POST");
                if (m.equals("POST")) synchronized (this) { r = pay(p.get("order_ns")); }
                json(ex, r.status == 1 ? 200 : m.equals("POST") ? 404 : 405, r);
            } else if (path.endsWith("/update/upgrade_version.json") && m.equals("GET")) {
                send(ex, 200, "application/json", GSON.toJson(Map.of("version", version)).getBytes(UTF_8));
            } else if (path.equals("/alipay.com/standard/pay") && m.equals("GET")) {
                alipayPage(ex, p.get("order_ns"));
            } else if (path.startsWith("/download/") && m.equals("GET")) {
                Job j;
                synchronized (this) { j = downloads.get(path.split("/", 4).length > 2 ? path.split("/", 4)[2] : ""); }
                if (j == null) send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
                else send(ex, 200, "application/octet-stream", j.data);
            } else if (m.equals("POST") && (path.equals("/") || path.matches("/(mkblk|bput|mkfile)/.*"))) {
                storage(ex, path, body);
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, no("服务器错误: " + e));
        } finally {
            ex.close();
        }
    }

    private R api(String sub, Map<String, String> p, HttpExchange ex) {
        User u = p.get("token") == null ? null : byToken.get(p.get("token"));
        String fileName = String.valueOf(p.get("fileName"));
        switch (sub) {
            case "pdfConverter/login": {
                String dev = p.get("device");
                if (blank(dev)) return no("设备号不能为空");
                User d = byDevice.computeIfAbsent(dev, this::newUser);
                d.ip = ex.getRemoteAddress().getAddress().getHostAddress();
                return ok("登录成功", d.token);
            }
            case "pdfConverter/email": return sendCode(p.get("mail"), true);
            case "pdfConverter/sms": return sendCode(p.get("phoneNumber"), false);
            case "pdfConverter/tokenRegisterEmail": return register(p, u, true);
            case "pdfConverter/takePhoneRegister": return register(p, u, false);
            case "pdfConverter/getInfo": return u == null ? no("token无效,请重新登录") : ok("获取成功", u);
            case "pdfConverter/activationKey": return no(blank(p.get("key")) ? "请输入激活码" : "激活码无效");
            case "payPdfConverter/getPayList": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Pkg k : PKGS) {
                    list.add(map("id", k.id, "amount", k.amount, "days_info", k.label, "activity_information", k.activity,
                            "time_type", k.timeType, "buy_time", orders.values().stream().filter(o -> o.paid && o.user == u && o.pkg == k).count(),
                            "new_people", u != null && orders.values().stream().noneMatch(o -> o.paid && o.user == u), "countdown_time", k.countdown));
                }
                return ok("获取成功", GSON.toJson(list));
            }
            case "payPdfConverter/wxPayNative":
            case "payPdfConverter/aliQcCodePay": {
                if (u == null) return no("token无效,请重新登录");
                Pkg k = PKGS.stream().filter(x -> String.valueOf(x.id).equals(p.get("type_id"))).findFirst().orElse(null);
                if (k == null) return no("套餐不存在");
                Order o = new Order();
                o.no = String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%2$05d", new Date(), ++seq);
                o.user = u; o.pkg = k; o.ali = sub.endsWith("aliQcCodePay");
                orders.put(o.no, o);
                // The client loads this HTML as a data: URL in its WebView; a timer then leaves for the pay page.
                String page = base() + "/alipay.com/standard/pay?order_ns=" + o.no;
                return ok("下单成功", map("orderNo", o.no, "payInfo", !o.ali ? "weixin://wxpay/bizpayurl?pr=" + o.no : "<p><a id=\"pay\" href=\""
                        + page + "\">前往支付</a></p><script>setTimeout(function(){location.replace(document.getElementById('pay').href);},0);</script>"));
            }
            case "payPdfConverter/CheckOrderState": {
                Order o = orders.get(String.valueOf(p.get("order_ns")));
                if (o == null || o.user != u) return new R(0, o == null ? "订单不存在" : "订单不属于当前用户", false);
                return ok(o.paid ? "已支付" : "未支付", o.paid);
            }
            case "pdfConverter/file/getUploadFileKey":
            case "pdfConverter/file/getUploadAccuracyFileKey":
            case "pdfConverter/file/getMultiColumnFormulaPdfFileKey": {
                if (u == null) return no("token无效,请重新登录");
                String out = p.get("out_file_type"), type = p.getOrDefault("type", "0");
                if (blank(p.get("fileName")) || fileName.matches(".*([/\\\\]|\\.\\.).*")) return no("文件名无效");
                if (out == null || !out.matches("[A-Za-z0-9]{1,8}")) return no("输出格式无效");
                if (!type.matches("[01]")) return no("PDF类型无效");
                if ((type.equals("1") || sub.endsWith("MultiColumnFormulaPdfFileKey")) && u.vip_expire_date < System.currentTimeMillis())
                    return no("您还不是会员,请开通会员后使用该功能");
                Job j = jobs.get(fileName);
                if (j != null && (j.owner != u || j.data != null)) return no("该文件名已被使用");
                if (j == null) { j = new Job(); j.id = ++seq; j.fileName = fileName; j.owner = u; jobs.put(fileName, j); }
                j.type = Integer.parseInt(type); j.lang = p.get("ocr_language"); j.outType = out.toLowerCase(Locale.ROOT);
                int dot = fileName.lastIndexOf('.');
                j.outName = (j.outType.equals("pdf") ? "ocr" : "") + (dot > 0 ? fileName.substring(0, dot) : fileName) + "." + j.outType;
                j.deadline = System.currentTimeMillis() / 1000 + 3600;
                String policy = b64(GSON.toJson(Map.of("scope", "standin-ocr:" + fileName, "deadline", j.deadline)).getBytes(UTF_8));
                // The storage service builds an upload token from an access key, a signature and
                // the encoded policy, and the signature is an HMAC-SHA1 of that policy under the
                // secret key. This stub puts a fixed "standin" in place of the access key and a
                // plain SHA-1 of secret plus policy in the middle. upJob never verifies that
                // signature; it accepts only a token that is exactly one it handed out.
                j.upToken = "standin:" + b64(sha1((secret + policy).getBytes(UTF_8))) + ":" + policy; // the SDK reads the scope from part 3
                upTokens.put(j.upToken, j);
                return ok("获取成功", j.upToken);
            }
            case "pdfConverter/file/UploadSucceeded": {
                Job j = jobs.get(fileName);
                return u == null || j == null || j.owner != u || j.data == null ? no("文件未上传") : ok("上传成功", j.fileName);
            }
            case "pdfConverter/file/getFileInfo": {
                Job j = jobs.get(fileName);
                if (u == null || j == null || j.owner != u || j.data == null)
                    return ok("文件不存在", map("file_name", fileName, "operation_status", 3));
                int st = ++j.polls == 1 ? 1 : j.fails ? 3 : 2;
                if (st > 1 && j.doneTime == 0) {
                    j.doneTime = System.currentTimeMillis();
                    if (st == 2) {
                        if (j.type == 1) u.formula_pdf_count += j.pages; else u.pdf_ocr_count += j.pages;
                        j.dl = hex(12); outputs.put(j.outName, j); downloads.put(j.dl, j);
                    }
                }
                Map<String, Object> info = map("id", j.id, "file_name", fileName, "user_email", u.account(), "file_type", j.type,
                        "file_size", String.valueOf(j.data.length), "upload_time", j.uploadTime, "completion_time", j.doneTime,
                        "operation_status", st, "ocr_language", j.lang, "out_file_type", j.outType, "pages", j.pages,
                        "file_hash", j.hash, "version", 1, "out_file_name", st == 2 ? j.outName : null);
                return ok(st == 1 ? "处理中" : st == 2 ? "处理成功" : "处理失败", info);
            }
            case "pdfConverter/file/authorizeFileUrl": {
                Job j = outputs.get(fileName);
                if (u == null || j == null || j.owner != u) return no("文件不存在");
                return ok("获取成功", base() + "/download/" + j.dl + "/" + URLEncoder.encode(j.outName, UTF_8).replace("+", "%20"));
            }
            default: return no("接口不存在");
        }
    }

    private User newUser(String device) {
        User u = new User();
        u.id = ++seq; u.device = device; u.token = hex(16);
        byToken.put(u.token, u);
        return u;
    }

    private R sendCode(String addr, boolean email) {
        if (addr == null || !(email ? EMAIL : PHONE).matcher(addr.trim()).matches())
            return no(email ? "邮箱格式不正确" : "手机号格式不正确");
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        codes.put(key(addr), new Code(code, System.currentTimeMillis() + 600_000));
        lastIssued.put(key(addr), code);
        System.out.println("[stand-in] verification code for " + addr.trim() + ": " + code);
        return ok("验证码已发送", null);
    }

    /** Right code: the account of that address, or else the caller's account-less user bound to it (or a new user). */
    private R register(Map<String, String> p, User cur, boolean email) {
        String addr = p.get(email ? "email" : "phone");
        if (blank(addr)) return no(email ? "邮箱不能为空" : "手机号不能为空");
        Code c = codes.get(key(addr));
        if (c == null || c.until < System.currentTimeMillis()) return no("验证码错误或已过期,请重新获取");
        if (!c.code.equals(p.get(email ? "emailCode" : "smsCode"))) return no("验证码错误");
        codes.remove(key(addr));
        User u = byAccount.get(key(addr));
        if (u == null) {
            u = cur != null && cur.account() == null ? cur : newUser(p.get("device"));
            if (email) u.email = addr.trim(); else u.phone = addr.trim();
            u.bind_number++;
            byAccount.put(key(addr), u);
        }
        return ok(email ? "邮箱验证通过" : "手机号验证通过", u.token);
    }

    private R pay(String no) {
        Order o = no == null ? null : orders.get(no);
        if (o == null) return new R(0, "订单不存在", false);
        if (!o.paid) {
            o.paid = true;
            o.user.vip_expire_date = Math.max(System.currentTimeMillis(), o.user.vip_expire_date) + o.pkg.days * DAY;
            System.out.println("[stand-in] order " + no + " paid; member until " + new Date(o.user.vip_expire_date));
        }
        return ok("已支付", o.user.vip_expire_date);
    }

    /** Stand-in pay page: its first canvas is drawn synchronously from a zxing module matrix. */
    private void alipayPage(HttpExchange ex, String no) throws Exception {
        Order o;
        synchronized (this) { o = no == null ? null : orders.get(no); }
        if (o == null || !o.ali) { send(ex, 404, "text/html; charset=utf-8", "<html><body>订单不存在</body></html>".getBytes(UTF_8)); return; }
        String amount = String.format("%.2f", o.pkg.amount);
        BitMatrix bm = new QRCodeWriter().encode("standin-alipay://pay?order_ns=" + o.no + "&amount=" + amount,
                BarcodeFormat.QR_CODE, 0, 0, Map.of(EncodeHintType.MARGIN, 0));
        StringJoiner rows = new StringJoiner(",");
        for (int y = 0; y < bm.getHeight(); y++) {
            StringBuilder r = new StringBuilder("'");
            for (int x = 0; x < bm.getWidth(); x++) r.append(bm.get(x, y) ? '1' : '0');
            rows.add(r.append('\''));
        }
        int s = 8, q = 4, size = (bm.getWidth() + 2 * q) * s;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>扫码支付 (stand-in)</title></head><body>"
                + "<p>stand-in 收银台 - 订单 " + o.no + " - " + o.pkg.label + " ¥" + amount + "</p>"
                + "<canvas id=\"qr\" width=\"" + size + "\" height=\"" + size + "\"></canvas><script>(function(){var m=[" + rows
                + "],s=" + s + ",q=" + q + ",c=document.getElementById('qr'),g=c.getContext('2d');g.fillStyle='#fff';"
                + "g.fillRect(0,0,c.width,c.height);g.fillStyle='#000';for(var y=0;y<m.length;y++)for(var x=0;x<m[y].length;x++)"
                + "if(m[y].charAt(x)=='1')g.fillRect((x+q)*s,(y+q)*s,s,s);})();</script></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    // ---------------------------------------------------------------- storage upload (Qiniu protocol)
    private void storage(HttpExchange ex, String path, byte[] body) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization"), err = null;
        String[] seg = path.substring(1).split("/");
        Map<String, Object> r = null;
        int code = 401;
        Map<String, byte[]> f = path.equals("/") ? multipart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))) : null;
        synchronized (this) {
            Job j = upJob(f != null ? str(f.get("token")) : auth != null && auth.startsWith("UpToken ") ? auth.substring(8) : null);
            if (j == null) err = "bad token";
            else if (f != null) { // form upload: token, key, file
                String key = str(f.get("key"));
                byte[] file = f.get("file");
                if (!j.fileName.equals(key)) err = "key doesn't match with scope";
                else if (file == null) { code = 400; err = "file is empty"; }
                else { store(j, file); r = map("key", key, "hash", j.hash); }
            } else if (seg[0].equals("mkfile")) { // mkfile/<size>/key/<b64 key>/... body: block ctxs
                String key = null;
                for (int i = 2; i + 1 < seg.length; i += 2)
                    if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), UTF_8);
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                for (String ctx : new String(body, UTF_8).split(",")) {
                    Object[] b = blocks.get(ctx.trim());
                    if (b == null || b[0] != j) { all = null; break; }
                    ((ByteArrayOutputStream) b[1]).writeTo(all);
                }
                if (!j.fileName.equals(key)) err = "key doesn't match with scope";
                else if (all == null || seg.length < 2 || !String.valueOf(all.size()).equals(seg[1])) { code = 400; err = "invalid ctx or file size"; }
                else { store(j, all.toByteArray()); r = map("key", key, "hash", j.hash); blocks.values().removeIf(b -> b[0] == j); }
            } else { // mkblk/<blockSize> or bput/<ctx>/<offset>: body is the next chunk
                // The storage service's v1 protocol cuts a file into 4 MB blocks. This stub checks
                // no block size and never reads the size after mkblk or the offset after bput.
                // Each chunk is appended to the block its ctx points to. Every reply issues a new
                // ctx for the same block, so any ctx of a block stands for all bytes written to it
                // so far.
                Object[] b = seg[0].equals("mkblk") ? new Object[]{j, new ByteArrayOutputStream()} : blocks.get(seg.length > 1 ? seg[1] : "");
                if (b == null || b[0] != j) { code = 400; err = "invalid ctx"; }
                else {
                    ByteArrayOutputStream bo = (ByteArrayOutputStream) b[1];
                    bo.write(body);
                    String ctx = hex(16);
                    blocks.put(ctx, b);
                    r = map("ctx", ctx, "checksum", b64(sha1(body)), "crc32", crc(body), "offset", bo.size(), "host", base(),
                            "expired_at", System.currentTimeMillis() / 1000 + 7 * 86400);
                }
            }
        }
        if (err != null) r = map("error", err); else code = 200;
        ex.getResponseHeaders().set("X-Reqid", hex(8)); // the SDK counts a reply as OK only with a request id
        send(ex, code, "application/json", GSON.toJson(r).getBytes(UTF_8));
    }

    private Job upJob(String token) {
        Job j = token == null ? null : upTokens.get(token);
        return j == null || j.deadline < System.currentTimeMillis() / 1000 || !token.equals(j.upToken) ? null : j;
    }

    private void store(Job j, byte[] data) throws IOException {
        j.data = data; j.uploadTime = System.currentTimeMillis(); j.fails = processingFails; j.polls = 0; j.doneTime = 0;
        ByteArrayOutputStream e = new ByteArrayOutputStream(), all = new ByteArrayOutputStream();
        for (int i = 0, bs = 4 << 20; i < data.length || i == 0; i += bs) all.write(sha1(Arrays.copyOfRange(data, i, Math.min(data.length, i + bs))));
        e.write(data.length <= 4 << 20 ? 0x16 : 0x96); // the storage service's etag
        e.write(data.length <= 4 << 20 ? all.toByteArray() : sha1(all.toByteArray()));
        j.hash = b64(e.toByteArray());
        Matcher m = PAGE.matcher(new String(data, ISO_8859_1));
        int n = 0;
        while (m.find()) n++;
        j.pages = Math.max(1, n);
    }

    // ---------------------------------------------------------------- helpers
    private static void json(HttpExchange ex, int code, R r) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(map("status", r.status, "data", r.data, "info", r.info)).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** Query parameters plus a JSON-object or form body, as one map. */
    private static Map<String, String> params(HttpExchange ex, byte[] body) {
        Map<String, String> p = new HashMap<>();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT), b = new String(body, UTF_8).trim();
        if (ct.contains("json") && b.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(b).getAsJsonObject().entrySet())
                if (!e.getValue().isJsonNull()) p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else if (ct.contains("x-www-form-urlencoded")) form(b, p);
        form(ex.getRequestURI().getRawQuery(), p);
        return p;
    }

    private static void form(String q, Map<String, String> p) {
        if (q != null && !q.isEmpty()) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static Map<String, byte[]> multipart(byte[] body, String ctype) {
        Map<String, byte[]> m = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (!bm.find()) return m;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1), sep = "\r\n\r\n".getBytes(ISO_8859_1);
        Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
        for (int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0); pos >= 0; ) {
            int start = pos + delim.length - 2, hEnd = indexOf(body, sep, start), next = hEnd < 0 ? -1 : indexOf(body, delim, hEnd + 4);
            if (next < 0) break;
            Matcher nm = name.matcher(new String(body, start, hEnd - start, UTF_8));
            if (nm.find()) m.put(nm.group(1), Arrays.copyOfRange(body, hEnd + 4, next));
            pos = next + 2;
        }
        return m;
    }

    private static int indexOf(byte[] a, byte[] x, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - x.length; i++) {
            for (int k = 0; k < x.length; k++) if (a[i + k] != x[k]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] sha1(byte[] d) {
        try { return MessageDigest.getInstance("SHA-1").digest(d); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static long crc(byte[] d) { CRC32 c = new CRC32(); c.update(d); return c.getValue(); }
    private static String b64(byte[] b) { return Base64.getUrlEncoder().encodeToString(b); }
    private static String str(byte[] b) { return b == null ? null : new String(b, UTF_8).trim(); }
    private static boolean blank(String s) { return s == null || s.isBlank(); }
    private static String key(String addr) { return addr == null ? "" : addr.trim().toLowerCase(Locale.ROOT); }

    private String hex(int n) {
        byte[] b = new byte[n];
        rnd.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
