/*
 * Replacement for the mall's content server, which can't be had here: a small working server on
 * 127.0.0.1:80 that answers the app's paths from its own data file, stubs/mall.json. Every answer
 * is computed from that data and the request; what the app changes (accounts, read marks, gifts,
 * interests, favourites, e-bulletin sign-ups, push keys) lives in memory while the server runs.
 * The app reaches it under the mall's host names through the hosts file stubs/hosts
 * (-Djdk.net.hosts.file). Images are plain placeholders drawn on request; a trailer is a
 * placeholder file.
 */
package mallcms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ContentServer {
	private static final String DATA_FILE = "stubs/mall.json";
	static final String MAIL_PATTERN = "[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}";

	private static HttpServer server;
	private static JSONObject data;
	private static JSONObject loyalty;
	private static final List<String> subscriptions = new ArrayList<String>();
	private static boolean failing;
	private static volatile CountDownLatch held = new CountDownLatch(0);

	private ContentServer() {
	}

	/** Starts the server once and sets its state back to the data file. */
	public static synchronized void start() throws IOException {
		reset();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/", ContentServer::handle);
			server.start();
		}
	}

	public static synchronized void reset() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
			loyalty = data.getJSONObject("loyalty");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		subscriptions.clear();
		failing = false;
		held.countDown();
	}

	/** While failing, every JSON path answers 500, as a broken server would. */
	public static synchronized void setFailing(boolean isFailing) {
		failing = isFailing;
	}

	/** While answers are held, each request waits for them to go, as on a slow network. */
	public static void holdAnswers(boolean isHeld) {
		if (isHeld) {
			held = new CountDownLatch(1);
		} else {
			held.countDown();
		}
	}

	/** Changes one field of the mall's entry, as an editor of the content does. */
	public static synchronized void setMallField(String key, String value) throws JSONException {
		data.getJSONObject("mall").put(key, value);
	}

	public static synchronized List<String> subscriptions() {
		return new ArrayList<String>(subscriptions);
	}

	/** The stored account with this e-mail address or Facebook id, as JSON text, or null. */
	public static synchronized String account(String mailOrFacebookId) {
		JSONArray accounts = loyalty.optJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.optJSONObject(i);
			if (mailOrFacebookId.equalsIgnoreCase(account.optString("mail")) || mailOrFacebookId.equals(account.optString("facebookID"))) {
				return account.toString();
			}
		}
		return null;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			held.await();
			if (path.endsWith(".png") || path.endsWith(".jpg")) {
				body = image(path);
				type = "image/png";
			} else if (path.startsWith("/trailers/")) {
				// A placeholder trailer: an MP4 file type box and nothing to play.
				body = new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0 };
				type = "video/mp4";
			} else {
				synchronized (ContentServer.class) {
					if (failing) {
						throw new IllegalStateException("the server is failing");
					}
					String answer = answer(path, query, readBody(exchange));
					if (answer == null) {
						status = 404;
						answer = "{\"error\":\"no such path\"}";
					}
					body = answer.getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			status = 500;
			body = ("{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String answer(String path, Map<String, String> query, JSONObject request) throws JSONException {
		switch (path) {
		case "/json/avms":
			return new JSONArray().put(mall(device(query))).toString();
		case "/json/stores":
			return stores(device(query), Integer.parseInt(query.getOrDefault("version", "0"))).toString();
		case "/json/categories":
			return data.getJSONArray("categories").toString();
		case "/json/public_services":
			return services(device(query)).toString();
		case "/json/funs":
			return funs(device(query)).toString();
		case "/json/sessions":
			return new JSONObject().put("s", films()).toString();
		case "/json/offers":
			return offers(!"tr".equals(query.get("language"))).toString();
		case "/json/galleries":
			return galleries().toString();
		case "/json/shortestpath":
			return Route.find(data, device(query), query).toString();
		case "/json/subscribe":
			return subscribe(request.optString("mail")).toString();
		default:
			return path.startsWith("/loyalty/") ? Loyalty.answer(path.substring("/loyalty/".length()), request, loyalty) : null;
		}
	}

	// ---- the mall's content

	static double scale(int device) {
		return data.optJSONObject("scales").optDouble(String.valueOf(device), 1.0);
	}

	private static int device(Map<String, String> query) {
		return Integer.parseInt(query.getOrDefault("device", "1"));
	}

	static JSONObject mall(int device) throws JSONException {
		JSONObject mall = new JSONObject(data.getJSONObject("mall").toString());
		JSONArray floors = new JSONArray();
		for (JSONObject floor : list(data.getJSONArray("floors"))) {
			floors.put(new JSONObject().put("no", floor.getInt("no")).put("u", "/floors/d" + device + "/" + floor.getInt("no") + ".png").put("ue", ""));
		}
		return mall.put("fs", floors);
	}

	/**
	 * Element 0 carries the current store version; then every store added or changed after the
	 * asked version, and every store deleted after it as a "DELETED" entry.
	 */
	static JSONArray stores(int device, int version) throws JSONException {
		int current = data.getInt("storeVersion");
		JSONArray answer = new JSONArray().put(new JSONObject().put("version", current));
		for (JSONObject store : list(data.getJSONArray("stores"))) {
			int deleted = store.optInt("deleted", Integer.MAX_VALUE);
			if (deleted <= current) {
				if (deleted > version && store.getInt("since") <= version) {
					answer.put(new JSONObject().put("sid", store.getInt("sid")).put("t", "DELETED"));
				}
			} else if (store.getInt("since") > version) {
				JSONArray categories = new JSONArray();
				for (int c : ints(store.getJSONArray("c"))) {
					categories.put(new JSONObject().put("c", c));
				}
				answer.put(new JSONObject().put("sid", store.getInt("sid")).put("t", store.getString("t")).put("mail", store.getString("mail"))
						.put("telephone", store.getString("telephone")).put("web", store.getString("web")).put("facebook", store.getString("facebook"))
						.put("u", "/logos/" + store.getInt("sid") + ".png").put("categories", categories).put("ls", locations(store, device)));
			}
		}
		return answer;
	}

	private static JSONArray services(int device) throws JSONException {
		JSONArray answer = new JSONArray();
		for (JSONObject service : list(data.getJSONArray("services"))) {
			answer.put(texts(service, new JSONObject().put("hid", service.getInt("hid"))).put("small", "/services/" + service.getInt("hid") + ".png")
					.put("ls", locations(service, device)));
		}
		return answer;
	}

	private static JSONArray funs(int device) throws JSONException {
		JSONArray answer = new JSONArray();
		for (JSONObject fun : list(data.getJSONArray("funs"))) {
			int fid = fun.getInt("fid");
			answer.put(texts(fun, new JSONObject().put("fid", fid)).put("sid", fun.getInt("sid")).put("sname", storeName(fun.getInt("sid")))
					.put("small", "/funs/" + fid + ".png").put("big", "/funs/" + fid + "_big.png").put("ls", locations(fun, device)));
		}
		return answer;
	}

	private static JSONArray films() throws JSONException {
		JSONArray answer = new JSONArray();
		for (JSONObject film : list(data.getJSONArray("films"))) {
			int id = film.getInt("id");
			answer.put(new JSONObject(film.toString()).put("v", "http://media.example/trailers/" + id + ".mp4")
					.put("i", "http://media.example/posters/" + id + "_big.png"));
		}
		return answer;
	}

	private static JSONArray offers(boolean english) throws JSONException {
		JSONArray answer = new JSONArray();
		for (JSONObject offer : list(data.getJSONArray("offers"))) {
			int id = offer.getInt("id");
			JSONObject item = new JSONObject().put("i", offer.getString("i")).put("id", id).put("start", offer.getString("start"))
					.put("end", offer.getString("end")).put("small", "/offers/" + id + ".png").put("big", "/offers/" + id + "_big.png")
					.put("t", offer.getString(english ? "teng" : "t")).put("e", offer.getString(english ? "eeng" : "e"));
			if (offer.has("sid")) {
				item.put("sid", offer.getInt("sid")).put("sname", storeName(offer.getInt("sid")));
			}
			answer.put(item);
		}
		return answer;
	}

	private static JSONObject galleries() throws JSONException {
		JSONArray imageGalleries = new JSONArray();
		List<JSONObject> galleries = list(data.getJSONArray("imageGalleries"));
		for (int g = 0; g < galleries.size(); g++) {
			JSONArray images = new JSONArray();
			for (int n = 1; n <= galleries.get(g).getInt("images"); n++) {
				images.put(new JSONObject().put("u", "/gallery/" + (g + 1) + "/" + n + ".png"));
			}
			imageGalleries.put(new JSONObject().put("t", galleries.get(g).getString("t")).put("e", galleries.get(g).getString("e")).put("is", images));
		}
		JSONArray videoGalleries = new JSONArray();
		for (JSONObject gallery : list(data.getJSONArray("videoGalleries"))) {
			JSONArray videos = new JSONArray();
			for (int v = 0; v < gallery.getJSONArray("videos").length(); v++) {
				videos.put(new JSONObject().put("vid", gallery.getJSONArray("videos").getString(v)));
			}
			videoGalleries.put(new JSONObject().put("t", gallery.getString("t")).put("e", gallery.getString("e")).put("vs", videos));
		}
		return new JSONObject().put("igs", imageGalleries).put("vgs", videoGalleries);
	}

	private static JSONObject subscribe(String mail) throws JSONException {
		boolean valid = mail.matches(MAIL_PATTERN);
		if (valid && !subscriptions.contains(mail)) {
			subscriptions.add(mail);
		}
		return new JSONObject().put("status", valid ? 1 : 0);
	}

	// ---- helpers

	private static JSONObject texts(JSONObject from, JSONObject to) throws JSONException {
		return to.put("t", from.getString("t")).put("teng", from.getString("teng")).put("e", from.getString("e")).put("eeng", from.getString("eeng"));
	}

	static JSONArray locations(JSONObject place, int device) throws JSONException {
		JSONArray answer = new JSONArray();
		for (int i = 0; i < place.getJSONArray("ls").length(); i++) {
			int[] xyz = ints(place.getJSONArray("ls").getJSONArray(i));
			answer.put(new JSONObject().put("x", scaled(xyz[0], device)).put("y", scaled(xyz[1], device)).put("z", xyz[2]));
		}
		return answer;
	}

	static int scaled(double value, int device) {
		return (int) Math.round(value * scale(device));
	}

	static JSONObject find(String listName, String key, int id) throws JSONException {
		for (JSONObject item : list(data.getJSONArray(listName))) {
			if (item.getInt(key) == id) {
				return item;
			}
		}
		return null;
	}

	private static String storeName(int sid) throws JSONException {
		JSONObject store = find("stores", "sid", sid);
		return store == null ? "" : store.getString("t");
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.getJSONObject(i));
		}
		return items;
	}

	static int[] ints(JSONArray array) throws JSONException {
		int[] values = new int[array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.getInt(i);
		}
		return values;
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		return body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
	}

	/**
	 * A placeholder image, one solid colour: floor plans are the floor's size for the asked device
	 * type, big pictures 480x320 and the rest 120x120; the colour follows the path.
	 */
	private static byte[] image(String path) throws IOException, JSONException {
		int width = 120, height = 120;
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
		if (path.startsWith("/floors/d")) {
			String[] parts = path.substring("/floors/d".length(), path.length() - ".png".length()).split("/");
			JSONObject floor = find("floors", "no", Integer.parseInt(parts[1]));
			width = scaled(floor.getInt("w"), Integer.parseInt(parts[0]));
			height = scaled(floor.getInt("h"), Integer.parseInt(parts[0]));
			color = new Color(0xEEE8DC);
		} else if (path.contains("_big") || path.startsWith("/gallery/") || path.startsWith("/vi/")) {
			width = 480;
			height = 320;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int[] row = new int[width];
		Arrays.fill(row, color.getRGB());
		for (int y = 0; y < height; y++) {
			image.setRGB(0, y, width, 1, row, 0, width);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
