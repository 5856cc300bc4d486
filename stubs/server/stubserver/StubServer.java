/*
 * Stand-in for the SDK's account server and its gift site (a sign-in service and a game's server,
 * not rebuilt here): a JDK HttpServer on 127.0.0.1 that answers by path, whatever the host, with
 * accounts and gifts from accounts.txt and gifts.txt beside it, and SMS codes that it prints and
 * records instead of sending. Point the JVM's http.proxyHost/http.proxyPort at it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class StubServer {

	private static final String BOUND_ELSEWHERE = "该手机号已绑定其他帐号";

	private final HttpServer server;
	/** account -> MD5 hex of its password */
	private final Map<String, String> passwords = new HashMap<>();
	/** account -> bound phone */
	private final Map<String, String> phones = new HashMap<>();
	/** phone -> the last code that the SMS stand-in sent to it */
	private final Map<String, String> codes = new HashMap<>();
	/** id, name, time, detail */
	private final List<String[]> gifts = new ArrayList<>();
	private final Random random = new Random();

	private StubServer(int port) throws IOException {
		for (String line : lines("accounts.txt")) {
			String[] account = line.split(" ");
			passwords.put(account[0], md5(account[1]));
			if (!account[2].equals("-")) {
				phones.put(account[0], account[2]);
			}
		}
		for (String line : lines("gifts.txt")) {
			gifts.add(line.split("\\|"));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server with the seeded state; port 0 takes a free port. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code sent to this phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.endsWith(".png")) {
			try (InputStream in = StubServer.class.getResourceAsStream("gift.png")) {
				body = in.readAllBytes();
			}
		} else {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = exchange.getRequestURI().getRawQuery();
			String json = answer(path, params((query == null ? "" : query) + "&" + form));
			if (json == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = json.getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> p) {
		String account = p.get("code");
		String phone = p.get("phoneNum");
		switch (path.substring(path.lastIndexOf('/') + 1)) {
		case "login.html":
			return md5Matches(account, p.get("password")) ? ok("contact", phones.getOrDefault(account, "")) : fail("用户名或密码错误");
		case "verifyCode.html":
			if (isBoundElsewhere(phone, account)) {
				return ok("msg", BOUND_ELSEWHERE);
			}
			return sms(phone);
		case "continueBind.html":
			return sms(phone);
		case "bind.html":
			if (!md5Matches(account, p.get("password"))) {
				return fail("密码错误");
			}
			return bindIfCodeMatches(account, phone, phone, p.get("verifyCode"));
		case "code_updPwd.html":
		case "code_updBind.html":
			return phone != null && phone.equals(phones.get(account)) ? sms(phone) : fail("该手机号不是您绑定的手机号");
		case "verify_checkCode.html":
			return codeMatches(phone, p.get("verifyCode")) ? ok("msg", "") : fail("验证码错误");
		case "changePassword_updPwd.html":
			if (!p.get("oldPw").equals(passwords.get(account))) {
				return fail("原密码错误");
			}
			passwords.put(account, p.get("password"));
			return ok("msg", "");
		case "upd_bindPhone.html":
			if (codeMatches(p.get("oldPhoneNum"), p.get("verifyCode")) && isBoundElsewhere(p.get("newPhoneNum"), account)) {
				return ok("msg", BOUND_ELSEWHERE);
			}
			return bindIfCodeMatches(account, p.get("oldPhoneNum"), p.get("newPhoneNum"), p.get("verifyCode"));
		case "continueUPD_bind.html":
			return bindIfCodeMatches(account, p.get("oldPhoneNum"), p.get("newPhoneNum"), p.get("verifyCode"));
		case "getGiftList.html":
			return giftPage(Integer.parseInt(p.get("pageIndex")), Integer.parseInt(p.get("pageSize")));
		case "getGiftDetail.html":
			for (String[] gift : gifts) {
				if (gift[0].equals(p.get("id"))) {
					return ok("content", gift[3]);
				}
			}
			return fail("礼包不存在");
		default:
			return null;
		}
	}

	/** The SMS stand-in: a new 6-digit code for the phone, printed and recorded. */
	private String sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return ok("msg", "");
	}

	private boolean codeMatches(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}

	private boolean isBoundElsewhere(String phone, String account) {
		return phones.containsValue(phone) && !phone.equals(phones.get(account));
	}

	/** Binds newPhone to the account, taking it from any other, once the code sent to codePhone is given. */
	private String bindIfCodeMatches(String account, String codePhone, String newPhone, String code) {
		if (!codeMatches(codePhone, code)) {
			return fail("验证码错误");
		}
		phones.values().remove(newPhone);
		phones.put(account, newPhone);
		return ok("msg", "");
	}

	private boolean md5Matches(String account, String md5) {
		return md5 != null && md5.equals(passwords.get(account));
	}

	private String giftPage(int pageIndex, int pageSize) {
		int from = (pageIndex - 1) * pageSize;
		if (from < 0 || from >= gifts.size()) {
			return fail("没有更多礼包了");
		}
		StringBuilder rows = new StringBuilder();
		for (String[] gift : gifts.subList(from, Math.min(from + pageSize, gifts.size()))) {
			rows.append(rows.length() == 0 ? "" : ",").append('[').append(quote(gift[1])).append(',').append(quote(gift[0]))
					.append(',').append(quote(gift[2])).append(",\"/images/gift.png\"]");
		}
		return "{\"success\":true,\"giftList\":[" + rows + "]}";
	}

	private static String ok(String key, String value) {
		return "{\"success\":true," + quote(key) + ":" + quote(value) + "}";
	}

	private static String fail(String msg) {
		return "{\"success\":false,\"msg\":" + quote(msg) + "}";
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static List<String> lines(String resource) throws IOException {
		List<String> lines = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(StubServer.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.isEmpty() && !line.startsWith("#")) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
