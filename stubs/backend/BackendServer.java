// Stand-in for the app's backend, which can't be had: an HTTP server on 127.0.0.1 that does the work of every call
// MyHttpCilentImpl makes, with its state in memory and its products and settings in backend.json beside this file.
package backend;

import com.drarano.bb.util.CTBDESUtil;
import com.drarano.bb.util.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 后端替身：每个接口是 POST .../{code}，表单字段 param；100001 发密钥并建会话（JSESSIONID），
 * 其余接口（300021 与上传除外）的请求和应答都用会话密钥经 Utils.Encrypt / Utils.Decryption 加解密。
 * 启动：mvn -q -B compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.args=8080
 * 数据文件：系统属性 backend.data，默认为工作目录下的 stubs/backend/backend.json。
 */
public class BackendServer implements HttpHandler {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String TIMEOUT = "{\"mc\":\"MWC:0005\",\"ms\":\"登录超时，请重新登录\"}";
	/** 不需要登录的接口 */
	private static final Set<String> NO_LOGIN = new HashSet<String>(Arrays.asList("100011", "100021", "100031", "100051"));

	/** 红包状态：可用、等待对方领取、已兑换、已充值 */
	private static final String AVAILABLE = "available", WAITING = "waiting", EXCHANGED = "exchanged", USED = "used";

	private static class Session {
		String key;
		String phone;
	}

	private static class User {
		String phone, password;
		String nickName = "", headImg = "", sex = "", qq = "", birthDay = "", address = "";
		BigDecimal monbi;
		/** 各运营商（下标 1、2、3）已充到手机的流量，单位 M */
		int[] used = new int[4];
	}

	private static class Packet {
		String code, owner, isp, state;
		int volume;
		BigDecimal price;
	}

	private static class Gift {
		Packet packet;
		String from, to;
		LocalDateTime sent, received;
	}

	private HttpServer server;
	private ExecutorService executor;
	private final JsonArray flows;
	private final JsonObject settings;
	private final Random random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, User> users = new HashMap<String, User>();
	/** 手机号 → 最近一次发出的验证码 */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Packet> packets = new LinkedHashMap<String, Packet>();
	private final List<Gift> gifts = new ArrayList<Gift>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int seq = 100000;

	private BackendServer() throws IOException {
		String file = System.getProperty("backend.data", "stubs/backend/backend.json");
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), UTF_8)).getAsJsonObject();
		flows = data.getAsJsonArray("flows");
		settings = data.getAsJsonObject("settings");
	}

	/** 在 127.0.0.1 上启动，port 为 0 时取一个空闲端口 */
	public static BackendServer start(int port) throws IOException {
		BackendServer backend = new BackendServer();
		backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		backend.server.createContext("/", backend);
		backend.executor = Executors.newCachedThreadPool();
		backend.server.setExecutor(backend.executor);
		backend.server.start();
		return backend;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** 丢掉所有会话，之后的调用都会得到 MWC:0005 */
	public synchronized void forgetSessions() {
		sessions.clear();
	}

	/** 短信网关替身的收件箱：手机号最近收到的验证码 */
	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	public static void main(String[] args) throws Exception {
		BackendServer backend = start(Integer.parseInt(args[0]));
		System.out.println("后端替身已启动: http://127.0.0.1:" + backend.getPort() + "/psflowservice/");
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] data;
				synchronized (this) {
					data = uploads.get(name);
				}
				if (data == null) {
					send(ex, 404, "text/plain;charset=UTF-8", "文件不存在".getBytes(UTF_8));
				} else {
					send(ex, 200, "image/jpeg", data);
				}
			} else if ("Upload".equalsIgnoreCase(name)) {
				String file;
				synchronized (this) {
					file = "img" + (uploads.size() + 1) + ".jpg";
					uploads.put(file, filePart(body, ex.getRequestHeaders().getFirst("Content-Type")));
				}
				String url = "http://" + ex.getRequestHeaders().getFirst("Host")
						+ path.substring(0, path.lastIndexOf('/') + 1) + "upload/" + file;
				Map<String, Object> r = ok("上传成功");
				r.put("imageUrl", url);
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(r).getBytes(UTF_8));
			} else {
				String reply = call(name, formParam(body), sessionId(ex), ex);
				send(ex, 200, "text/plain;charset=UTF-8", reply.getBytes(UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private synchronized String call(String code, String param, String sid, HttpExchange ex) {
		if ("100001".equals(code)) {
			Session s = new Session();
			s.key = CTBDESUtil.getCTBDESUtil().getBase64Key(CTBDESUtil.getCTBDESUtil().getKey());
			String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sessions.put(id, s);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
			Map<String, Object> r = ok("获取密钥成功");
			r.put("k", s.key);
			return GSON.toJson(r);
		}
		if ("300021".equals(code)) {
			Map<String, Object> r = ok("获取版本信息成功");
			for (Map.Entry<String, JsonElement> e : settings.getAsJsonObject("app").entrySet()) {
				r.put(e.getKey(), e.getValue());
			}
			return GSON.toJson(r);
		}
		Session s = sessions.get(sid);
		if (s == null) {
			return TIMEOUT;
		}
		JsonElement req = null;
		try {
			req = JsonParser.parseString(Utils.Decryption(param, s.key, null));
		} catch (RuntimeException e) {
			// 用别的密钥加密的请求解不开
		}
		if (req == null || !req.isJsonObject()) {
			return TIMEOUT;
		}
		User u = s.phone == null ? null : users.get(s.phone);
		if (u == null && !NO_LOGIN.contains(code)) {
			return TIMEOUT;
		}
		return Utils.Encrypt(GSON.toJson(reply(code, req.getAsJsonObject(), s, u)), s.key);
	}

	private Map<String, Object> reply(String code, JsonObject req, Session s, User u) {
		Map<String, Object> r;
		switch (code) {
		case "100011": { // 验证码
			String phone = str(req, "uphone");
			String ucode = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, ucode);
			System.out.println("[短信] " + phone + " 验证码: " + ucode);
			r = ok("验证码已发送");
			r.put("ucode", ucode);
			return r;
		}
		case "100031": { // 注册
			String phone = str(req, "phone");
			if (users.containsKey(phone)) {
				return fail("该手机号已注册");
			}
			if (!str(req, "vcode").equals(codes.get(phone))) {
				return fail("验证码错误");
			}
			codes.remove(phone);
			User n = new User();
			n.phone = phone;
			n.password = str(req, "password");
			n.monbi = new BigDecimal(settings.get("startMonbi").getAsString());
			users.put(phone, n);
			return ok("注册成功");
		}
		case "100021": { // 登录
			User n = users.get(str(req, "uname"));
			if (n == null) {
				return fail("该手机号尚未注册");
			}
			if (!n.password.equals(str(req, "upass"))) {
				return fail("密码错误，请重新输入");
			}
			s.phone = n.phone;
			r = ok("登录成功");
			r.put("uname", n.phone);
			r.put("discount", settings.get("discount").getAsString());
			r.put("headImg", n.headImg);
			r.put("sex", n.sex);
			r.put("qq", n.qq);
			r.put("birthDay", n.birthDay);
			r.put("address", n.address);
			return r;
		}
		case "100041": // 个人资料
			u.headImg = str(req, "headImg");
			u.qq = str(req, "qq");
			u.birthDay = str(req, "birthDay");
			u.address = str(req, "address");
			u.nickName = str(req, "nickName");
			u.sex = str(req, "sex");
			return ok("个人资料修改成功");
		case "100051": { // 找回密码
			String phone = str(req, "phone");
			User n = users.get(phone);
			if (n == null) {
				return fail("该手机号尚未注册");
			}
			if (!str(req, "vcode").equals(codes.get(phone))) {
				return fail("验证码错误");
			}
			codes.remove(phone);
			n.password = str(req, "password");
			return ok("密码重置成功，请用新密码登录");
		}
		case "100061": // 修改密码
			if (!u.password.equals(str(req, "oldPassword"))) {
				return fail("原密码错误");
			}
			u.password = str(req, "newPassword");
			return ok("密码修改成功");
		case "100071": // 退出
			s.phone = null;
			return ok("已退出登录");
		case "200041": // 商品列表
			r = ok("查询成功");
			r.put("flows", flows);
			return r;
		case "200061": { // 购买
			JsonObject product = null;
			for (JsonElement e : flows) {
				if (str(e.getAsJsonObject(), "MODEL").equals(str(req, "model"))) {
					product = e.getAsJsonObject();
				}
			}
			if (product == null) {
				return fail("该流量包不存在");
			}
			int num = Integer.parseInt(str(req, "num"));
			BigDecimal price = new BigDecimal(str(product, "TMPRICE"));
			BigDecimal cost = price.multiply(BigDecimal.valueOf(num));
			if (u.monbi.compareTo(cost) < 0) {
				return fail("梦币余额不足");
			}
			u.monbi = u.monbi.subtract(cost);
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < num; i++) {
				Packet p = new Packet();
				p.code = String.valueOf(++seq);
				p.owner = u.phone;
				p.isp = str(product, "ISP");
				p.volume = Integer.parseInt(str(product, "VOLUME"));
				p.price = price;
				p.state = AVAILABLE;
				packets.put(p.code, p);
				ids.add(p.code);
			}
			r = ok("购买成功");
			r.put("balance", money(u.monbi));
			r.put("flowId", String.join(",", ids));
			r.put("monbi", money(u.monbi));
			return r;
		}
		case "200081": { // 梦币与流量
			int[] un = new int[4];
			for (Packet p : packets.values()) {
				if (p.owner.equals(u.phone) && AVAILABLE.equals(p.state)) {
					un[Integer.parseInt(p.isp)] += p.volume;
				}
			}
			r = ok("查询成功");
			r.put("monbi", money(u.monbi));
			for (int i = 1; i <= 3; i++) {
				r.put("un" + i, String.valueOf(un[i]));
				r.put("u" + i, String.valueOf(u.used[i]));
			}
			return r;
		}
		case "200091": { // 可用红包
			String isp = str(req, "isp");
			List<Map<String, Object>> hb = new ArrayList<Map<String, Object>>();
			for (Packet p : packets.values()) {
				if (p.owner.equals(u.phone) && AVAILABLE.equals(p.state) && ("0".equals(isp) || p.isp.equals(isp))) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("code", p.code);
					m.put("isp", p.isp);
					m.put("volume", String.valueOf(p.volume));
					m.put("price", money(p.price));
					hb.add(m);
				}
			}
			r = ok("查询成功");
			r.put("hb", hb);
			return r;
		}
		case "200071": { // 兑换成梦币
			Packet p = own(req, u);
			if (p == null) {
				return fail("该流量包不存在或已使用");
			}
			p.state = EXCHANGED;
			u.monbi = u.monbi.add(p.price.multiply(new BigDecimal(settings.get("discount").getAsString()))
					.divide(BigDecimal.valueOf(100)));
			r = ok("兑换成功");
			r.put("balance", money(u.monbi));
			r.put("monbi", money(u.monbi));
			return r;
		}
		case "200021": { // 转赠
			String receiver = str(req, "receiver");
			if (receiver.isEmpty()) {
				return fail("请输入对方手机号");
			}
			if (receiver.equals(u.phone)) {
				return fail("不能转赠给自己");
			}
			if (!users.containsKey(receiver)) {
				return fail("对方手机号尚未注册");
			}
			Packet p = own(req, u);
			if (p == null) {
				return fail("该流量包不存在或已使用");
			}
			p.state = WAITING;
			p.owner = receiver;
			Gift g = new Gift();
			g.packet = p;
			g.from = u.phone;
			g.to = receiver;
			g.sent = LocalDateTime.now().withNano(0);
			gifts.add(g);
			return ok("转赠成功");
		}
		case "200051": { // 待领取红包
			List<Map<String, Object>> hb = new ArrayList<Map<String, Object>>();
			for (Gift g : gifts) {
				if (g.to.equals(u.phone) && g.received == null) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("code", g.packet.code);
					m.put("isp", g.packet.isp);
					m.put("volume", String.valueOf(g.packet.volume));
					m.put("from", g.from);
					m.put("fname", users.get(g.from).nickName);
					m.put("time", TIME.format(g.sent));
					hb.add(m);
				}
			}
			r = ok("查询成功");
			r.put("hb", hb);
			return r;
		}
		case "200031": { // 领取
			Packet p = packets.get(str(req, "flowId"));
			if (p == null || !p.owner.equals(u.phone) || !WAITING.equals(p.state)) {
				return fail("该红包不存在或已领取");
			}
			p.state = AVAILABLE;
			for (Gift g : gifts) {
				if (g.packet == p && g.received == null) {
					g.received = LocalDateTime.now().withNano(0);
				}
			}
			return ok("领取成功");
		}
		case "200101": { // 赠送/收到记录
			boolean sent = "1".equals(str(req, "type"));
			LocalDateTime begin = time(str(req, "begin"), false), end = time(str(req, "end"), true);
			List<Gift> found = new ArrayList<Gift>();
			for (Gift g : gifts) {
				LocalDateTime t = sent ? g.sent : g.received;
				if ((sent ? g.from : g.to).equals(u.phone) && t != null && !t.isBefore(begin) && !t.isAfter(end)) {
					found.add(g);
				}
			}
			Collections.reverse(found);
			List<Map<String, Object>> his = new ArrayList<Map<String, Object>>();
			for (Gift g : found) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("to", g.to);
				m.put("from", g.from);
				m.put("fname", users.get(g.from).nickName);
				m.put("volume", String.valueOf(g.packet.volume));
				m.put("isp", g.packet.isp);
				m.put("begin", TIME.format(sent ? g.sent : g.received));
				his.add(m);
			}
			r = ok("查询成功");
			r.put("his", his);
			return r;
		}
		case "200011":
		case "300041": { // 充到本机
			Packet p = own(req, u);
			if (p == null) {
				return fail("该流量包不存在或已使用");
			}
			if (!p.isp.equals(Utils.getISP(u.phone))) {
				return fail("该流量包与您的手机运营商不符");
			}
			p.state = USED;
			u.used[Integer.parseInt(p.isp)] += p.volume;
			return ok("充值成功");
		}
		default:
			return fail("不支持的接口：" + code);
		}
	}

	/** 请求里 flowId 指的、属于用户且可用的红包 */
	private Packet own(JsonObject req, User u) {
		Packet p = packets.get(str(req, "flowId"));
		return p != null && p.owner.equals(u.phone) && AVAILABLE.equals(p.state) ? p : null;
	}

	private static Map<String, Object> ok(String ms) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("mc", "DELIVRD");
		r.put("ms", ms);
		return r;
	}

	private static Map<String, Object> fail(String ms) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("mc", "MWC:0001");
		r.put("ms", ms);
		return r;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static String money(BigDecimal m) {
		return m.stripTrailingZeros().toPlainString();
	}

	/** 时间段的起止：只有日期时，起于当天 0 点，止于当天末 */
	private static LocalDateTime time(String s, boolean end) {
		if (s.length() <= 10) {
			LocalDate d = LocalDate.parse(s);
			return end ? d.atTime(LocalTime.MAX) : d.atStartOfDay();
		}
		return LocalDateTime.parse(s, TIME);
	}

	private static String sessionId(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String h : headers) {
				for (String c : h.split(";")) {
					c = c.trim();
					if (c.startsWith("JSESSIONID=")) {
						return c.substring("JSESSIONID=".length());
					}
				}
			}
		}
		return null;
	}

	private static String formParam(byte[] body) {
		for (String pair : new String(body, UTF_8).split("&")) {
			if (pair.startsWith("param=")) {
				return URLDecoder.decode(pair.substring("param=".length()), UTF_8);
			}
		}
		return "";
	}

	/** multipart/form-data 请求体里带 filename 的那一段的内容 */
	private static byte[] filePart(byte[] body, String contentType) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).split(";")[0]
				.replace("\"", "");
		String text = new String(body, ISO_8859_1);
		int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
		int end = text.indexOf("\r\n--" + boundary, start);
		return Arrays.copyOfRange(body, start, end);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}
}
