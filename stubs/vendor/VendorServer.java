/*
 * Stand-in for the vendor's server that ConfigUtil.SERVER_URL and URL_OF_CHECK_VRESION name, which
 * cannot be had here. It serves data.json and pictures/ beside this file on 127.0.0.1.
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorServer {

	public static final File ROOT = new File("stubs/vendor");

	/** Each device log request as "code customer_sn", in the order they came. */
	public final List<String> deviceLog = Collections.synchronizedList(new ArrayList<String>());
	/** The newest version, as /version/ answers it. */
	public volatile String version;

	private final JSONObject data;
	private final HttpServer server;

	public VendorServer() throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(new File(ROOT, "data.json").toPath()), StandardCharsets.UTF_8));
		version = data.getString("version");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String customerSn = query != null && query.startsWith("customer_sn=") ? query.substring(12) : "";
		String[] parts = path.split("/", 4);
		if (path.equals("/version/")) {
			send(exchange, 200, "text/plain", version.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/app/all_scenics")) {
			sendJson(exchange, data.getJSONArray("scenics").toString());
		} else if (path.startsWith("/app/ad/")) {
			sendJson(exchange, matching(data.getJSONArray("ads"), ad -> ad.optString("place_id").equals(parts[3])));
		} else if (path.startsWith("/app/search_product/")) {
			sendJson(exchange, matching(data.getJSONArray("products"), product -> product.optString("name").contains(parts[3])));
		} else if (path.startsWith("/app/device_log/")) {
			deviceLog.add(parts[3] + " " + customerSn);
			sendJson(exchange, "{}");
		} else if (path.startsWith("/app/scenic_map/")) {
			exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
			sendJson(exchange, data.getJSONObject("scenic_maps").getJSONObject(parts[3]).toString());
		} else {
			File file = new File(ROOT, path);
			if (file.isFile()) {
				send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		}
	}

	private static String matching(JSONArray items, Predicate<JSONObject> test) throws Exception {
		JSONArray found = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			if (test.test(items.getJSONObject(i))) {
				found.put(items.getJSONObject(i));
			}
		}
		return found.toString();
	}

	private static void sendJson(HttpExchange exchange, String json) throws IOException {
		send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		exchange.close();
	}

}
