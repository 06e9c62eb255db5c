/*
 * Stand-in for the four payment gateways (commonpay, face4pay, juxinpay, ronyipay), which are
 * billing services outside this project. It takes each gateway's pay request at the payUrl that
 * application-pay.yml names and answers with a page of its own showing the order number and amount
 * it received. It never reports a payment: every order stays unpaid until a notify is sent by hand.
 * Run: java stubs/PayGateway.java [port]   (default 8090)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayGateway {
	/** Per gateway: the names of its order number and amount fields. */
	static final Map<String, String[]> FIELDS = Map.of(
			"/commonpay", new String[] {"pay_orderid", "pay_amount"},
			"/face4pay", new String[] {"merOrderNo", "orderAmt"},
			"/juxinpay", new String[] {"sdorderno", "total_fee"},
			"/ronyipay", new String[] {"out_trade_no", "total_fee"});

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String base = "http://localhost:" + port;
		server.createContext("/page", ex -> page(ex, decode(ex.getRequestURI().getRawQuery())));
		FIELDS.forEach((path, names) -> server.createContext(path, ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> in = path.equals("/ronyipay") ? json(body) : form(body);
			String order = "order=" + in.get(names[0]) + "&amount=" + in.get(names[1]);
			String page = base + "/page?" + order;
			if (path.equals("/face4pay")) {
				reply(ex, "application/json", "{\"jumpUrl\":\"" + page + "\"}");
			} else if (path.equals("/ronyipay")) {
				reply(ex, "application/json", "{\"data\":{\"payurl\":\"" + page + "\"}}");
			} else {
				page(ex, order);
			}
		}));
		server.start();
		System.out.println("pay gateway stand-in on " + base);
	}

	static Map<String, String> form(String body) {
		Map<String, String> map = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
		return map;
	}

	/** The flat string and number members of a JSON text, at any depth. */
	static Map<String, String> json(String body) {
		Map<String, String> map = new HashMap<>();
		Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"([^\"]*)\"|([-\\d.]+))").matcher(body);
		while (m.find()) {
			map.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
		}
		return map;
	}

	static String decode(String s) {
		return s == null ? "" : URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** The gateway's own page: the order it received, unpaid. */
	static void page(HttpExchange ex, String order) throws IOException {
		reply(ex, "text/html", "<html><body><h1>Unpaid</h1><p>" + order + "</p></body></html>");
	}

	static void reply(HttpExchange ex, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
