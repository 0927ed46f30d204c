package backend;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Backend stand-in: a small replacement of the app's server (/ddj_api/), JDK HttpServer + org.json.
 * Every endpoint answers {"header":{"state":"0000","msg":"成功"},"data":...}; GET and POST both.
 */
public class Server {
    static final String PREFIX = "/ddj_api/";
    private static final AtomicLong ids = new AtomicLong(1000);
    private static final Map<String, String> codes = new HashMap<String, String>();

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Route> pages = new HashMap<String, Route>();
    private final Map<String, Route> files = new HashMap<String, Route>();
    private final File uploads;

    private Server(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        uploads = Files.createTempDirectory("ddj-upload").toFile();
        Params.register(this);
        Users.register(this);
        Topics.register(this);
        Ads.register(this);
        AppPages.register(this);
        Shops.register(this);
        Coupons.register(this);
        Groups.register(this);
        Rewards.register(this);
        Property.register(this);
        http.createContext(PREFIX, this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ddj-api");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** 在 127.0.0.1 上启动 (port 0 = 任一空闲端口) */
    public static Server start(int port) {
        try {
            return new Server(port);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    File uploadDir() {
        return uploads;
    }

    /** 注册一个接口，path 不带前缀，例如 "shop/findShopInfoByPage.htm" */
    void on(String path, Route r) {
        routes.put(path, r);
    }

    /** 注册一个网页，Route 返回的字符串以 text/html 发送 */
    void html(String path, Route r) {
        pages.put(path, r);
    }

    /** 注册一个下载文件，Route 返回 byte[] */
    void file(String path, Route r) {
        files.put(path, r);
    }

    /** 分页：pageNumbers 从 1 开始 (默认 1)，countPerPages 默认 10 */
    static JSONObject page(Req r, List<JSONObject> all) {
        int page = toInt(r.get("pageNumbers"), 1);
        int count = toInt(r.get("countPerPages"), 10);
        if (page < 1) page = 1;
        if (count < 1) count = 10;
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
            list.put(all.get(i));
        }
        JSONObject o = new JSONObject();
        try {
            o.put("totalRecord", all.size());
            o.put("resultsList", list);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** 新 id (数字字符串) */
    static String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static void log(String line) {
        System.out.println(line);
    }

    /** 短信：没有短信网关，验证码写到日志里 */
    static void sms(String mobileNo, String code) {
        synchronized (codes) {
            codes.put(mobileNo, code);
        }
        log("SMS " + mobileNo + " " + code);
    }

    /** 最后一次发给这个手机号的验证码 (测试用)；没有时为 null */
    public static String lastCode(String mobileNo) {
        synchronized (codes) {
            return codes.get(mobileNo);
        }
    }

    private void serve(HttpExchange ex) {
        try {
            log(ex.getRequestMethod() + " " + ex.getRequestURI()); // 访问日志：每个请求一行
            String path = ex.getRequestURI().getPath().substring(PREFIX.length());
            if (path.startsWith("img/") || path.startsWith("upload/")) {
                File dir = path.startsWith("img/") ? new File(Seed.dir(), "img") : uploads;
                String name = path.substring(path.indexOf('/') + 1);
                File f = new File(dir, name);
                if (name.contains("/") || name.contains("..") || !f.isFile()) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, type(name), Files.readAllBytes(f.toPath()));
                }
                return;
            }
            Route page = pages.get(path);
            Route route = routes.get(path);
            if (files.containsKey(path)) {
                send(ex, 200, type(path), (byte[]) files.get(path).handle(null));
                return;
            }
            if (page == null && route == null) {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Req r = new Req(this, ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            if (page != null) {
                Object html = page.handle(r);
                send(ex, 200, "text/html; charset=utf-8", String.valueOf(html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject header = new JSONObject();
            JSONObject out = new JSONObject();
            try {
                Object data = route.handle(r);
                header.put("state", "0000");
                header.put("msg", r.msg());
                out.put("header", header);
                out.put("data", data == null ? "" : data);
            } catch (Fail f) {
                header.put("state", "0001");
                header.put("msg", f.getMessage());
                out.put("header", header);
                out.put("data", "");
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** 单独运行：java backend.Server <port> */
    public static void main(String[] args) throws Exception {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.base());
        Thread.currentThread().join();
    }
}
