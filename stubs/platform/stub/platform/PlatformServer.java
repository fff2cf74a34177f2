// Stand-in for the SDK's platform server (the https hosts InfoBean and ApiLogUtils name), a game's server
// that can't be had here: the JDK's HTTP server on 127.0.0.1, with those https hosts routed to it.
package stub.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class PlatformServer {
    /** The routing reads the target port here on every connection; start() and reset() point it at this server. */
    private static final String PORT_PROPERTY = "platform.stub.port";
    private static final String ROUTING_PROPERTY = "platform.stub.routing";
    private static final Set<String> HOSTS = new HashSet<>(Arrays.asList(
            "cpsdk.platform.example", "cpsdk-pre.platform.example", "report.sdk.example"));
    private static final String SESSION = "PLATFORM_SID";

    public static final class Request {
        public final String route;
        public final String body;
        public final String cookie;
        /** The JSON body the server answered with. */
        public String answer;

        Request(String route, String body, String cookie) {
            this.route = route;
            this.body = body;
            this.cookie = cookie;
        }

        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception raw) {
                    // "data" carries JSON that the client does not encode
                }
                form.put(key, value);
            }
            return form;
        }
    }

    private static HttpServer server;
    private static ServerSocket silent;
    private static final List<Request> received = new ArrayList<>();
    private static final Map<String, Integer> giftNum = new HashMap<>();
    private static final Map<String, String> giftTime = new HashMap<>();
    private static final Map<String, String> signedOrders = new HashMap<>();
    private static int nextStatus = 200;

    private PlatformServer() {
    }

    /** Starts this class loader's server once and routes the platform hosts to it. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", PlatformServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "platform-stub");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        installRouting();
        int port = server.getAddress().getPort();
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        return port;
    }

    /** Forgets requests, devices, gifts and orders, and undoes failNext and refuseConnections. */
    public static synchronized void reset() {
        received.clear();
        giftNum.clear();
        giftTime.clear();
        signedOrders.clear();
        nextStatus = 200;
        start();
    }

    /** The next request to the platform is answered with this HTTP status. */
    public static synchronized void failNext(int status) {
        nextStatus = status;
    }

    /** Routes the platform hosts to a port where nothing listens, until start() or reset(). */
    public static void refuseConnections() {
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(PORT_PROPERTY, String.valueOf(probe.getLocalPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Routes the platform hosts to a port that takes connections and never answers, until start() or reset(). */
    public static synchronized void answerNothing() {
        try {
            if (silent == null) silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(PORT_PROPERTY, String.valueOf(silent.getLocalPort()));
    }

    public static synchronized List<Request> received(String route) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.route.equals(route)) list.add(r);
        }
        return list;
    }

    /** Waits up to 10 s for a request to this route and gives the latest, or null. */
    public static synchronized Request await(String route) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        List<Request> list;
        while ((list = received(route)).isEmpty() && System.currentTimeMillis() < end) {
            PlatformServer.class.wait(100);
        }
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static synchronized void installRouting() {
        if (System.getProperty(ROUTING_PROPERTY) != null) return;
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Router() : null);
        System.setProperty(ROUTING_PROPERTY, "on");
    }

    private static final class Router extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            if (!HOSTS.contains(u.getHost())) {
                throw new UnknownHostException(u.getHost() + " is not served on this machine");
            }
            String port = System.getProperty(PORT_PROPERTY);
            if (port == null) throw new ConnectException("platform stand-in not started");
            return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Request request = new Request(path.substring(path.lastIndexOf('/') + 1), read(ex.getRequestBody()), cookie);
        int status;
        String answer;
        synchronized (PlatformServer.class) {
            status = nextStatus;
            nextStatus = 200;
            try {
                answer = status == 200 ? answer(request) : refusal("服务器错误");
            } catch (Exception badRequest) {
                answer = refusal(badRequest.toString());
            }
            if (answer == null) {
                status = 404;
                answer = refusal("no route " + path);
            }
            request.answer = answer;
            received.add(request);
            PlatformServer.class.notifyAll();
        }
        if (cookie == null || !cookie.startsWith(SESSION + "=")) {
            ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String answer(Request request) throws Exception {
        Map<String, String> form = request.form();
        switch (request.route) {
            case "init":
                String did = "1".equals(form.get("first")) ? UUID.randomUUID().toString().replace("-", "") : value(form, "did");
                return success(new JSONObject().put("did", did));
            case "checklogin":
                return checklogin(new JSONObject(value(form, "data")));
            case "privilege":
                return privilege(form);
            case "pay":
                return pay(form);
            case "ad":
            case "crash":
            case "api_report_log":
                return success("ok");
            default:
                return null;
        }
    }

    private static String checklogin(JSONObject data) throws Exception {
        String order = data.optString("cpOrderNumber");
        String amount = data.optString("orderAmount");
        if ("getpaysign".equals(data.optString("gdtype"))) {
            if (order.isEmpty() || amount.isEmpty()) return refusal("缺少订单号或金额");
            TreeMap<String, String> sorted = new TreeMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!"gdtype".equals(key)) sorted.put(key, data.optString(key));
            }
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                if (text.length() > 0) text.append('&');
                text.append(e.getKey()).append('=').append(e.getValue());
            }
            signedOrders.put(order, amount);
            return success(md5(text.toString()));
        }
        if ("checkpay".equals(data.optString("gdtype"))) {
            boolean known = signedOrders.containsKey(order) && !data.optString("orderNumber").isEmpty();
            JSONObject state = new JSONObject().put("respCode", 200).put("tradeStatus", known ? "0000" : "0001");
            return new JSONObject().put("code", 1).put("jsonData", state).toString();
        }
        return refusal("未知的gdtype");
    }

    private static String privilege(Map<String, String> form) throws JSONException {
        String device = value(form, "did").isEmpty() ? value(form, "androidId") : value(form, "did");
        int num = giftNum.containsKey(device) ? giftNum.get(device) : 0;
        String time = giftTime.containsKey(device) ? giftTime.get(device) : "";
        String type = value(form, "type");
        if ("op".equals(type)) {
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            if (value(form, "playerid").isEmpty() || value(form, "serverid").isEmpty()) return refusal("缺少角色或区服");
            if (today.equals(time)) return refusal("今日已领取");
            if (num >= 7) return refusal("已全部领完");
            num++;
            time = today;
            giftNum.put(device, num);
            giftTime.put(device, time);
        } else if (!"get".equals(type)) {
            return refusal("未知的type");
        }
        return success(new JSONObject().put("gift_num", num).put("gift_time", time));
    }

    private static String pay(Map<String, String> form) throws JSONException {
        String type = value(form, "pay_type");
        String order = UUID.randomUUID().toString().replace("-", "");
        JSONObject result = new JSONObject().put("pay_type", type).put("order_no", order);
        if ("wxpayqrcode".equals(type)) {
            result.put("code_url", "weixin://wxpay/bizpayurl?pr=" + order);
        } else if ("wxpay".equals(type)) {
            result.put("data", new JSONObject()
                    .put("mweb_url", "https://cpsdk.platform.example/wxpay/mweb?order=" + order)
                    .put("safe_url", "cpsdk.platform.example"));
        } else if ("alipay".equals(type)) {
            result.put("data", new JSONObject().put("url", "https://cpsdk.platform.example/alipay/page?order=" + order));
        } else {
            return refusal("不支持的支付方式");
        }
        return success(result);
    }

    private static String value(Map<String, String> form, String key) {
        String v = form.get(key);
        return v == null ? "" : v;
    }

    private static String success(Object result) throws JSONException {
        return new JSONObject().put("code", 1).put("result", result).toString();
    }

    private static String refusal(String message) {
        try {
            return new JSONObject().put("code", 0).put("result", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
