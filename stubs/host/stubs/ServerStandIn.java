// Stand-in for the app's servers (search, routes, notices, updates, feedback, offline maps, ...):
// one local HTTP server on 127.0.0.1:18080 answering every service key of
// src/main/assets/mobileServicesURL3.1.json from the request, over the data in stubs/data/.
// The path's first segment is the service key; the answers follow the formats the app's protocol
// classes and parsers read.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerStandIn {
	public static final int PORT = 18080;
	public static final String BASE = "http://127.0.0.1:" + PORT;
	/** The data folder, from the project's folder (Maven's and the launcher's working folder). */
	public static final File DATA = new File("stubs/data");
	static final double WALK_SPEED = 80; // m per minute
	static final double BUS_SPEED = 333; // m per minute
	static final double SUBWAY_SPEED = 600; // m per minute
	static final double DRIVE_SPEED = 40 / 3.6; // m per second

	private static final String RUNNING = "stubs.ServerStandIn.running";
	private static HttpServer sServer = null;
	/**
	 * What the feedback and upload services received, kept in the system properties: Robolectric
	 * loads a copy of this class per sandbox, and every copy must see what the running server got.
	 */
	@SuppressWarnings("unchecked")
	private static final Map<String, List<String>> sUploads = (Map<String, List<String>>) System.getProperties()
			.computeIfAbsent("stubs.ServerStandIn.uploads", k -> new HashMap<String, List<String>>());

	/**
	 * Starts the server once; later calls do nothing. Robolectric loads a copy of this class per
	 * sandbox: a later copy finds the port bound by an earlier one in this JVM and leaves it.
	 */
	public static synchronized void start() throws IOException {
		if (sServer != null)
			return;
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException e) {
			if (System.getProperty(RUNNING) != null)
				return;
			throw e;
		}
		server.createContext("/", ServerStandIn::service);
		server.createContext("/files/", ServerStandIn::files);
		server.start();
		sServer = server;
		System.setProperty(RUNNING, "true");
	}

	/** The JSON texts the feedback or upload service has received, oldest first. */
	public static List<String> uploads(String key) {
		synchronized (sUploads) {
			List<String> list = sUploads.get(key);
			return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		}
	}

	/**
	 * GET /files/PATH: the file stubs/data/files/PATH; with "Range: bytes=FROM-" (a download
	 * continuing) the bytes from FROM on, as 206.
	 */
	private static void files(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(DATA, "files/" + path);
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= data.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(exchange, 416, new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(exchange, 206, java.util.Arrays.copyOfRange(data, from, data.length));
			return;
		}
		send(exchange, 200, data);
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static void send(HttpExchange exchange, String type, String text) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
	}

	/** Any other path: its first segment names the service. */
	private static void service(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String[] parts = path.substring(1).split("/", 2);
		String key = parts[0];
		String rest = parts.length > 1 ? parts[1] : "";
		try {
			if (path.contains("/TDTM/")) {
				qrCode(exchange, path.substring(path.lastIndexOf('/') + 1));
				return;
			}
			switch (key) {
			case "jsonURL":
				send(exchange, 200, Files.readAllBytes(new File("src/main/assets/mobileServicesURL3.1.json").toPath()));
				break;
			case "searchService":
				search(exchange, form(new String(body, StandardCharsets.UTF_8)));
				break;
			case "drivingService":
				send(exchange, "text/xml", route(query));
				break;
			case "noticeService":
				send(exchange, "application/json", notices(query).toString());
				break;
			case "updateService":
				send(exchange, "application/json", update(query).toString());
				break;
			case "feedbackService":
			case "uploadService":
				upload(exchange, key, body);
				break;
			case "categoryService":
				send(exchange, "text/xml", categories());
				break;
			case "weathercityService":
				send(exchange, "application/json", weatherCitys().toString());
				break;
			case "dianpingService":
				business(exchange, rest, query);
				break;
			default:
				send(exchange, 404, new byte[0]);
				break;
			}
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			send(exchange, 400, new byte[0]);
		}
	}

	// ---------------------------------------------------------------- request and data helpers

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** "a=1&b=x%20y" as a map; null gives an empty map. */
	static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.length() == 0)
			return map;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return map;
	}

	static String data(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
	}

	static JSONArray array(String name) throws IOException, JSONException {
		return new JSONArray(data(name));
	}

	static JSONObject object(String name) throws IOException, JSONException {
		return new JSONObject(data(name));
	}

	static int toInt(String text, int def) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** "x,y" or "x,y,..." (also "x,y|") as {x, y}; null when it has no two numbers. */
	static double[] point(String text) {
		if (text == null)
			return null;
		String[] parts = text.replace("|", "").split(",");
		if (parts.length < 2)
			return null;
		try {
			return new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** "x1,y1,x2,y2" in any corner order as {west, south, east, north}; null when malformed. */
	static double[] bound(String text) {
		if (text == null)
			return null;
		String[] parts = text.split(",");
		if (parts.length < 4)
			return null;
		try {
			double x1 = Double.parseDouble(parts[0]), y1 = Double.parseDouble(parts[1]);
			double x2 = Double.parseDouble(parts[2]), y2 = Double.parseDouble(parts[3]);
			return new double[] { Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static double[] bound(JSONArray array) throws JSONException {
		return new double[] { array.getDouble(0), array.getDouble(1), array.getDouble(2), array.getDouble(3) };
	}

	static boolean inside(double[] bound, double x, double y) {
		return bound != null && x >= bound[0] && x <= bound[2] && y >= bound[1] && y <= bound[3];
	}

	/** Great-circle distance in metres. */
	static double distance(double x1, double y1, double x2, double y2) {
		double r = 6371000;
		double dLat = Math.toRadians(y2 - y1), dLon = Math.toRadians(x2 - x1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static double distance(double[] p, double[] q) {
		return distance(p[0], p[1], q[0], q[1]);
	}

	/** Bearing from p to q in degrees, 0 east and counter-clockwise (90 north). */
	static double heading(double[] p, double[] q) {
		double dx = (q[0] - p[0]) * Math.cos(Math.toRadians((p[1] + q[1]) / 2));
		return Math.toDegrees(Math.atan2(q[1] - p[1], dx));
	}

	static final String[] DIRECTIONS = { "东", "东北", "北", "西北", "西", "西南", "南", "东南" };

	/** The compass name of a heading, e.g. 90 gives "北". */
	static String direction(double heading) {
		int i = (int) Math.floor(((heading % 360 + 360 + 22.5) % 360) / 45);
		return DIRECTIONS[i];
	}

	static String lonlat(double[] p) {
		return p[0] + "," + p[1];
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- admins, POIs, lines

	/** The cities of admins.json; each district gets "parent" (its city) and "center". */
	static List<JSONObject> cities() throws IOException, JSONException {
		JSONArray array = object("admins.json").getJSONArray("cities");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject city = array.getJSONObject(i);
			JSONArray districts = city.getJSONArray("districts");
			for (int j = 0; j < districts.length(); j++) {
				JSONObject district = districts.getJSONObject(j);
				double[] b = bound(district.getJSONArray("bound"));
				district.put("center", ((b[0] + b[2]) / 2) + "," + ((b[1] + b[3]) / 2));
				district.put("parent", city);
				district.put("level", 12);
			}
			list.add(city);
		}
		return list;
	}

	/** {city, district} containing the point; either may be null. */
	static JSONObject[] adminAt(List<JSONObject> cities, double x, double y) throws JSONException {
		for (JSONObject city : cities) {
			if (!inside(bound(city.getJSONArray("bound")), x, y))
				continue;
			JSONArray districts = city.getJSONArray("districts");
			for (int j = 0; j < districts.length(); j++) {
				JSONObject district = districts.getJSONObject(j);
				if (inside(bound(district.getJSONArray("bound")), x, y))
					return new JSONObject[] { city, district };
			}
			return new JSONObject[] { city, null };
		}
		return new JSONObject[] { null, null };
	}

	/** The city or district with this code, or null. */
	static JSONObject adminByCode(List<JSONObject> cities, int code) throws JSONException {
		for (JSONObject city : cities) {
			if (city.getInt("code") == code)
				return city;
			JSONArray districts = city.getJSONArray("districts");
			for (int j = 0; j < districts.length(); j++)
				if (districts.getJSONObject(j).getInt("code") == code)
					return districts.getJSONObject(j);
		}
		return null;
	}

	/** The city or district called by the keyword, with or without its "市"/"区", or null. */
	static JSONObject adminByName(List<JSONObject> cities, String keyword) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject city : cities) {
			all.add(city);
			JSONArray districts = city.getJSONArray("districts");
			for (int j = 0; j < districts.length(); j++)
				all.add(districts.getJSONObject(j));
		}
		for (JSONObject admin : all) {
			String name = admin.getString("name");
			if (name.equals(keyword) || name.substring(0, name.length() - 1).equals(keyword))
				return admin;
		}
		return null;
	}

	/** The city an admin belongs to (itself for a city). */
	static JSONObject cityOf(JSONObject admin) throws JSONException {
		return admin.has("parent") ? admin.getJSONObject("parent") : admin;
	}

	static String shortName(String lineName) {
		int i = lineName.indexOf('(');
		return i < 0 ? lineName : lineName.substring(0, i);
	}

	/** The POIs of pois.json, then one per bus or subway station of buslines.json. */
	static List<JSONObject> pois() throws IOException, JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = array("pois.json");
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		Map<Integer, JSONObject> stations = new LinkedHashMap<Integer, JSONObject>();
		JSONArray lines = array("buslines.json");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			JSONArray stops = line.getJSONArray("stations");
			for (int j = 0; j < stops.length(); j++) {
				JSONObject stop = stops.getJSONObject(j);
				JSONObject station = stations.get(stop.getInt("uuid"));
				if (station == null) {
					station = new JSONObject();
					station.put("name", stop.getString("name"));
					station.put("lonlat", stop.getString("lonlat"));
					station.put("classtype", "公交站");
					station.put("phone", "");
					station.put("station", stop.getInt("uuid"));
					station.put("lines", new JSONArray());
					stations.put(stop.getInt("uuid"), station);
				}
				station.getJSONArray("lines").put(line);
			}
		}
		for (JSONObject station : stations.values()) {
			JSONArray lineList = station.getJSONArray("lines");
			StringBuilder address = new StringBuilder();
			for (int k = 0; k < lineList.length(); k++)
				address.append(k == 0 ? "" : ";").append(shortName(lineList.getJSONObject(k).getString("name")));
			station.put("address", address.toString());
			list.add(station);
		}
		return list;
	}

	static double[] where(JSONObject poi) throws JSONException {
		return point(poi.getString("lonlat"));
	}

	static boolean matches(JSONObject poi, String keyword) throws JSONException {
		return poi.getString("name").contains(keyword) || poi.getString("classtype").equals(keyword);
	}

	/** The code categories.json gives a category name (e.g. "中餐" 0101), or the name itself. */
	static String classCode(String name) throws IOException, JSONException {
		JSONArray groups = array("categories.json");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray subs = groups.getJSONObject(i).getJSONArray("subs");
			for (int j = 0; j < subs.length(); j++)
				if (subs.getJSONObject(j).getString("name").equals(name))
					return subs.getJSONObject(j).getString("code");
		}
		return name;
	}

	/** A POI as PoiInfo reads it, its class as a category code; distance is left out when negative. */
	static JSONObject poiJson(JSONObject poi, int distance) throws IOException, JSONException {
		double[] p = where(poi);
		JSONObject json = new JSONObject();
		json.put("name", poi.getString("name"));
		json.put("address", poi.getString("address"));
		json.put("phone", poi.getString("phone"));
		json.put("lonlat", p[0] + " " + p[1]);
		json.put("classtype", classCode(poi.getString("classtype")));
		if (distance >= 0)
			json.put("distance", distance);
		if (poi.has("business"))
			json.put("dianping", BASE + "/dianpingService/shop/" + poi.getInt("business") + ".html");
		if (poi.has("station")) {
			json.put("poiType", 102);
			json.put("stationUuid", String.valueOf(poi.getInt("station")));
			JSONArray data = new JSONArray();
			JSONArray lines = poi.getJSONArray("lines");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				data.put(new JSONObject().put("lineName", line.getString("name")).put("uuid",
						String.valueOf(line.getInt("uuid"))));
			}
			json.put("stationData", data);
		} else {
			json.put("poiType", 0);
		}
		return json;
	}

	static JSONObject adminJson(JSONObject admin) throws JSONException {
		return new JSONObject().put("name", admin.getString("name")).put("adminCode", admin.getInt("code"));
	}

	static void sortByDistance(List<JSONObject> pois, final double[] from) {
		if (from == null)
			return;
		Collections.sort(pois, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				try {
					return Double.compare(distance(where(a), from), distance(where(b), from));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	// ---------------------------------------------------------------- searchService

	private static void search(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
		String type = form.get("type");
		JSONObject post = new JSONObject(form.get("postStr"));
		if ("query".equals(type)) {
			send(exchange, "application/json", query(post).toString());
		} else if ("changeCity".equals(type)) {
			JSONObject district = changeCity(post);
			if (district == null)
				send(exchange, 404, new byte[0]);
			else
				send(exchange, "application/json", district.toString());
		} else if ("geocode".equals(type)) {
			send(exchange, "application/json", geocode(post).toString());
		} else if ("weather".equals(type)) {
			send(exchange, "application/json", weather(post).toString());
		} else if ("busline".equals(type) && post.has("uuid")) {
			JSONObject answer = busUuid(toInt(post.getString("uuid"), 0));
			if (answer == null)
				send(exchange, 404, new byte[0]);
			else
				send(exchange, "application/json", answer.toString());
		} else if ("busline".equals(type)) {
			send(exchange, "application/json", transit(post).toString());
		} else {
			send(exchange, 400, new byte[0]);
		}
	}

	/**
	 * queryType 1 (keyword, 7 without areas and lines), 2 (in the view), 3 (around a point), 4
	 * (suggestions). A keyword naming a city or district gives that area; one naming a bus line
	 * gives the lines; else the POIs in the chosen admin area, else in the view, else in the view's
	 * city, else in the one city that has any (offered as a prompt when the view is in another
	 * city), else the count per city.
	 */
	static JSONObject query(JSONObject post) throws IOException, JSONException {
		String keyword = post.optString("keyWord").trim();
		int queryType = toInt(post.optString("queryType"), 1);
		int start = Math.max(0, toInt(post.optString("start"), 0));
		int count = Math.max(0, toInt(post.optString("count"), 10));
		double[] view = bound(post.optString("mapBound"));
		double[] center = view == null ? point(post.optString("positionLonlat"))
				: new double[] { (view[0] + view[2]) / 2, (view[1] + view[3]) / 2 };
		int adminCode = toInt(post.optString("specifyAdminCode"), 0);
		List<JSONObject> cities = cities();
		JSONObject result = new JSONObject();

		if (queryType == 4)
			return suggest(cities, keyword, center, count);
		if (queryType == 3)
			return around(keyword, point(post.optString("pointLonlat")), toInt(post.optString("queryRadius"), 0), start, count);

		if (queryType == 1 && adminCode == 0) {
			JSONObject admin = adminByName(cities, keyword);
			if (admin != null) {
				double[] b = bound(admin.getJSONArray("bound"));
				JSONObject area = new JSONObject();
				area.put("name", admin.getString("name"));
				area.put("level", admin.getInt("level"));
				area.put("lonlat", admin.getString("center"));
				area.put("bound", b[0] + "," + b[3] + "," + b[2] + "," + b[1]);
				return result.put("count", "1").put("resultType", 3).put("area", area);
			}
		}
		if (queryType == 1) {
			JSONObject lines = lines(cities, keyword, adminCode, center, start, count);
			if (lines != null)
				return lines;
		}

		List<JSONObject> matched = new ArrayList<JSONObject>();
		for (JSONObject poi : pois())
			if (matches(poi, keyword))
				matched.add(poi);
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (adminCode != 0) {
			JSONObject admin = adminByCode(cities, adminCode);
			for (JSONObject poi : matched) {
				double[] p = where(poi);
				if (admin != null && inside(bound(admin.getJSONArray("bound")), p[0], p[1]))
					found.add(poi);
			}
		} else {
			for (JSONObject poi : matched)
				if (inside(view, where(poi)[0], where(poi)[1]))
					found.add(poi);
			JSONObject viewCity = center == null ? null : adminAt(cities, center[0], center[1])[0];
			if (found.isEmpty() && queryType != 2 && viewCity != null) {
				for (JSONObject poi : matched)
					if (adminAt(cities, where(poi)[0], where(poi)[1])[0] == viewCity)
						found.add(poi);
			}
			if (found.isEmpty() && queryType != 2) {
				Map<JSONObject, List<JSONObject>> byCity = new LinkedHashMap<JSONObject, List<JSONObject>>();
				for (JSONObject poi : matched) {
					JSONObject city = adminAt(cities, where(poi)[0], where(poi)[1])[0];
					if (city == null)
						continue;
					if (!byCity.containsKey(city))
						byCity.put(city, new ArrayList<JSONObject>());
					byCity.get(city).add(poi);
				}
				if (byCity.size() == 1 && viewCity != null) {
					// None in the viewed city: the one city that has any is offered (prompt type 1).
					JSONObject other = byCity.keySet().iterator().next();
					JSONArray offer = new JSONArray().put(new JSONObject().put("type", 1).put("keyword", keyword)
							.put("admins", new JSONArray().put(adminJson(other))));
					return result.put("count", "0").put("resultType", 1).put("prompt", offer).put("pois", new JSONArray());
				} else if (byCity.size() == 1)
					found = byCity.values().iterator().next();
				else if (byCity.size() > 1)
					return statistics(cities, keyword, byCity);
			}
		}
		sortByDistance(found, center);

		JSONArray prompt = new JSONArray();
		if (found.isEmpty()) {
			prompt.put(new JSONObject().put("type", 2).put("keyword", keyword));
		} else {
			JSONObject city = adminAt(cities, where(found.get(0))[0], where(found.get(0))[1])[0];
			if (city != null)
				prompt.put(new JSONObject().put("type", 4).put("keyword", keyword).put("admins",
						new JSONArray().put(adminJson(city))));
		}
		JSONArray pois = new JSONArray();
		for (int i = start; i < found.size() && i < start + count; i++)
			pois.put(poiJson(found.get(i), -1));
		return result.put("count", String.valueOf(found.size())).put("resultType", 1).put("prompt", prompt)
				.put("pois", pois);
	}

	/** POIs of the keyword within radius metres of the point, nearest first. */
	static JSONObject around(String keyword, double[] from, int radius, int start, int count)
			throws IOException, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (from != null)
			for (JSONObject poi : pois())
				if (matches(poi, keyword) && distance(where(poi), from) <= radius)
					found.add(poi);
		sortByDistance(found, from);
		JSONArray pois = new JSONArray();
		for (int i = start; i < found.size() && i < start + count; i++)
			pois.put(poiJson(found.get(i), (int) Math.round(distance(where(found.get(i)), from))));
		return new JSONObject().put("count", String.valueOf(found.size())).put("resultType", 1).put("pois", pois);
	}

	/** Names holding the keyword, nearest the view first, each name once. */
	static JSONObject suggest(List<JSONObject> cities, String keyword, double[] center, int count)
			throws IOException, JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject poi : pois())
			if (poi.getString("name").contains(keyword))
				found.add(poi);
		sortByDistance(found, center);
		JSONArray suggests = new JSONArray();
		List<String> names = new ArrayList<String>();
		for (JSONObject poi : found) {
			if (names.size() >= count || names.contains(poi.getString("name")))
				continue;
			names.add(poi.getString("name"));
			JSONObject city = adminAt(cities, where(poi)[0], where(poi)[1])[0];
			suggests.put(new JSONObject().put("name", poi.getString("name")).put("address", poi.getString("address"))
					.put("gbCode", city == null ? 0 : city.getInt("code")));
		}
		return new JSONObject().put("count", String.valueOf(names.size())).put("resultType", 4).put("suggests", suggests);
	}

	/** Bus lines the keyword names ("1路", "4号线"), in the chosen or viewed city first; or null. */
	static JSONObject lines(List<JSONObject> cities, String keyword, int adminCode, double[] center, int start,
			int count) throws IOException, JSONException {
		JSONObject scope = null;
		if (adminCode != 0 && adminByCode(cities, adminCode) != null)
			scope = cityOf(adminByCode(cities, adminCode));
		else if (center != null)
			scope = adminAt(cities, center[0], center[1])[0];
		List<JSONObject> all = new ArrayList<JSONObject>();
		List<JSONObject> inScope = new ArrayList<JSONObject>();
		JSONArray lines = array("buslines.json");
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			String name = shortName(line.getString("name"));
			boolean named = name.equals(keyword) || (keyword.endsWith("路") || keyword.endsWith("线"))
					&& name.endsWith(keyword) && !Character.isDigit(name.charAt(name.length() - keyword.length() - 1));
			if (!named)
				continue;
			all.add(line);
			double[] first = point(line.getJSONArray("stations").getJSONObject(0).getString("lonlat"));
			if (scope != null && adminAt(cities, first[0], first[1])[0] == scope)
				inScope.add(line);
		}
		List<JSONObject> found = inScope.isEmpty() ? all : inScope;
		if (found.isEmpty())
			return null;
		double[] first = point(found.get(0).getJSONArray("stations").getJSONObject(0).getString("lonlat"));
		JSONObject city = adminAt(cities, first[0], first[1])[0];
		JSONArray data = new JSONArray();
		for (int i = start; i < found.size() && i < start + count; i++) {
			JSONObject line = found.get(i);
			data.put(new JSONObject().put("poiType", 103).put("name", line.getString("name"))
					.put("uuid", String.valueOf(line.getInt("uuid")))
					.put("stationNum", line.getJSONArray("stations").length()));
		}
		JSONArray prompt = new JSONArray().put(new JSONObject().put("type", 4).put("keyword", keyword)
				.put("admins", new JSONArray().put(adminJson(city))));
		return new JSONObject().put("count", String.valueOf(found.size())).put("resultType", 5).put("prompt", prompt)
				.put("lineData", data);
	}

	/** The count per city, and per district within it. */
	static JSONObject statistics(List<JSONObject> cities, String keyword, Map<JSONObject, List<JSONObject>> byCity)
			throws JSONException {
		JSONArray admins = new JSONArray();
		int total = 0;
		for (Map.Entry<JSONObject, List<JSONObject>> entry : byCity.entrySet()) {
			Map<JSONObject, Integer> byDistrict = new LinkedHashMap<JSONObject, Integer>();
			for (JSONObject poi : entry.getValue()) {
				JSONObject district = adminAt(cities, where(poi)[0], where(poi)[1])[1];
				if (district != null)
					byDistrict.put(district, byDistrict.containsKey(district) ? byDistrict.get(district) + 1 : 1);
			}
			JSONArray children = new JSONArray();
			for (Map.Entry<JSONObject, Integer> d : byDistrict.entrySet())
				children.put(adminJson(d.getKey()).put("count", d.getValue()));
			admins.put(adminJson(entry.getKey()).put("count", entry.getValue().size()).put("childAdmins", children));
			total += entry.getValue().size();
		}
		JSONObject statistics = new JSONObject().put("keyword", keyword).put("allAdmins", admins);
		return new JSONObject().put("count", String.valueOf(total)).put("resultType", 2).put("statistics", statistics);
	}

	/** The district (level 3 and up) or city holding the point; null outside both cities. */
	static JSONObject changeCity(JSONObject post) throws IOException, JSONException {
		double[] p = point(post.getString("lonlat"));
		JSONObject[] admin = adminAt(cities(), p[0], p[1]);
		if (admin[0] == null)
			return null;
		JSONObject city = admin[0];
		JSONObject district = post.optInt("level", 1) >= 3 ? admin[1] : null;
		JSONObject answer = new JSONObject();
		if (district == null) {
			answer.put("name", city.getString("name"));
			answer.put("wholeName", city.getString("name"));
			answer.put("gbcode", String.valueOf(city.getInt("code")));
			answer.put("weatherCode", city.getString("weatherCode"));
		} else {
			answer.put("name", district.getString("name"));
			answer.put("wholeName", city.getString("name") + district.getString("name"));
			answer.put("gbcode", String.valueOf(district.getInt("code")));
			answer.put("weatherCode", district.optString("weatherCode", city.getString("weatherCode")));
			answer.put("parentName", city.getString("name"));
			answer.put("parentGbcode", String.valueOf(city.getInt("code")));
		}
		answer.put("ds", "");
		answer.put("Streetview", 0);
		return answer;
	}

	/** The nearest road to a point, as {name, metres}, within the given city; null without roads. */
	static Object[] nearestRoad(JSONObject city, double[] p) throws JSONException {
		Object[] best = null;
		JSONArray roads = city.getJSONArray("roads");
		for (int i = 0; i < roads.length(); i++) {
			String[] points = roads.getJSONObject(i).getString("points").split(";");
			for (int j = 0; j + 1 < points.length; j++) {
				double[] a = point(points[j]), b = point(points[j + 1]);
				double t = ((p[0] - a[0]) * (b[0] - a[0]) + (p[1] - a[1]) * (b[1] - a[1]))
						/ ((b[0] - a[0]) * (b[0] - a[0]) + (b[1] - a[1]) * (b[1] - a[1]));
				t = Math.max(0, Math.min(1, t));
				double d = distance(p, new double[] { a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]) });
				if (best == null || d < (Double) best[1])
					best = new Object[] { roads.getJSONObject(i).getString("name"), d };
			}
		}
		return best;
	}

	/** The nearest POI, road and city of a point; status 1 and no result outside the cities. */
	static JSONObject geocode(JSONObject post) throws IOException, JSONException {
		double[] p = { post.getDouble("lon"), post.getDouble("lat") };
		List<JSONObject> cities = cities();
		JSONObject[] admin = adminAt(cities, p[0], p[1]);
		if (admin[0] == null)
			return new JSONObject().put("status", 1);
		JSONObject nearest = null;
		for (JSONObject poi : pois())
			if (adminAt(cities, where(poi)[0], where(poi)[1])[0] == admin[0]
					&& (nearest == null || distance(where(poi), p) < distance(where(nearest), p)))
				nearest = poi;
		Object[] road = nearestRoad(admin[0], p);
		JSONObject component = new JSONObject();
		if (nearest != null) {
			String position = direction(heading(where(nearest), p));
			int d = (int) Math.round(distance(where(nearest), p));
			component.put("poi", nearest.getString("name")).put("poi_distance", d).put("poi_position", position);
			component.put("address", nearest.getString("address")).put("address_distance", d)
					.put("address_position", position);
		}
		if (road != null)
			component.put("road", road[0]).put("road_distance", (int) Math.round((Double) road[1]));
		component.put("city", admin[0].getString("name"));
		component.put("lon", p[0]).put("lat", p[1]);
		String full = admin[0].getString("name") + (admin[1] == null ? "" : admin[1].getString("name"))
				+ (road == null ? "" : road[0]);
		JSONObject result = new JSONObject().put("formatted_address", full).put("addressComponent", component);
		return new JSONObject().put("status", 0).put("result", result);
	}

	/** The admin (city or district) whose weather code this is, or null. */
	static JSONObject adminByWeatherCode(List<JSONObject> cities, String code) throws JSONException {
		for (JSONObject city : cities) {
			if (city.getString("weatherCode").equals(code))
				return city;
			JSONArray districts = city.getJSONArray("districts");
			for (int j = 0; j < districts.length(); j++)
				if (code.equals(districts.getJSONObject(j).optString("weatherCode")))
					return districts.getJSONObject(j);
		}
		return null;
	}

	/** "days" forecasts from today for a weather code, its day patterns taken in turn; [] if unknown. */
	static JSONArray weather(JSONObject post) throws IOException, JSONException {
		String code = post.getString("weatherCode");
		int days = post.optInt("days", 1);
		JSONArray answer = new JSONArray();
		JSONObject admin = adminByWeatherCode(cities(), code);
		JSONArray patterns = object("weather.json").optJSONArray(code);
		if (admin == null || patterns == null)
			return answer;
		Calendar day = Calendar.getInstance();
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd 08:00", Locale.US);
		SimpleDateFormat week = new SimpleDateFormat("EEEE", Locale.US);
		for (int i = 0; i < days; i++) {
			JSONObject item = new JSONObject(patterns.getJSONObject(i % patterns.length()).toString());
			item.put("weatherCode", code).put("city", admin.getString("name"));
			item.put("date", date.format(day.getTime())).put("week", week.format(day.getTime()));
			answer.put(item);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return answer;
	}

	// ---------------------------------------------------------------- bus lines

	static JSONObject lineByUuid(int uuid) throws IOException, JSONException {
		JSONArray lines = array("buslines.json");
		for (int i = 0; i < lines.length(); i++)
			if (lines.getJSONObject(i).getInt("uuid") == uuid)
				return lines.getJSONObject(i);
		return null;
	}

	/** Metres along a line's stations from index i to j, either way. */
	static double rideLength(JSONArray stations, int i, int j) throws JSONException {
		double length = 0;
		for (int k = Math.min(i, j); k < Math.max(i, j); k++)
			length += distance(point(stations.getJSONObject(k).getString("lonlat")),
					point(stations.getJSONObject(k + 1).getString("lonlat")));
		return length;
	}

	/** A line's detail (key "station") or a station with its lines (key "linedata"); null if unknown. */
	static JSONObject busUuid(int uuid) throws IOException, JSONException {
		JSONObject line = lineByUuid(uuid);
		if (line != null) {
			JSONArray stations = line.getJSONArray("stations");
			JSONArray list = new JSONArray();
			StringBuilder points = new StringBuilder();
			for (int i = 0; i < stations.length(); i++) {
				JSONObject s = stations.getJSONObject(i);
				list.put(new JSONObject().put("uuid", String.valueOf(s.getInt("uuid"))).put("name", s.getString("name"))
						.put("lonlat", s.getString("lonlat")));
				points.append(i == 0 ? "" : ";").append(s.getString("lonlat"));
			}
			double length = rideLength(stations, 0, stations.length() - 1);
			double speed = line.getInt("type") == 2 ? SUBWAY_SPEED : BUS_SPEED;
			JSONObject answer = new JSONObject();
			answer.put("byuuid", String.valueOf(uuid)).put("linename", line.getString("name"));
			answer.put("linetype", line.getInt("type")).put("length", (int) Math.round(length));
			answer.put("company", line.getString("company")).put("starttime", line.getString("starttime"));
			answer.put("endtime", line.getString("endtime")).put("totaltime", (int) Math.ceil(length / speed));
			answer.put("interval", line.getInt("interval")).put("ticketcal", 0);
			answer.put("totalprice", line.getInt("price")).put("startprice", line.getInt("price"));
			answer.put("increasedprice", 0).put("increasedstep", 0).put("ismonticket", 1);
			answer.put("isbidirectional", 1).put("ismanual", 0).put("stationnum", stations.length());
			answer.put("station", list).put("linepoint", points.toString());
			return answer;
		}
		for (JSONObject poi : pois()) {
			if (poi.optInt("station") != uuid || !poi.has("station"))
				continue;
			JSONArray data = new JSONArray();
			JSONArray lines = poi.getJSONArray("lines");
			for (int i = 0; i < lines.length(); i++)
				data.put(new JSONObject().put("name", lines.getJSONObject(i).getString("name")).put("uuid",
						String.valueOf(lines.getJSONObject(i).getInt("uuid"))));
			return new JSONObject().put("name", poi.getString("name")).put("lonlat", poi.getString("lonlat"))
					.put("uuid", String.valueOf(uuid)).put("linedata", data);
		}
		return null;
	}

	static JSONObject stationJson(double[] p, String name, int uuid) throws JSONException {
		return new JSONObject().put("lonlat", lonlat(p)).put("name", name).put("uuid", uuid == 0 ? "" : String.valueOf(uuid));
	}

	static JSONObject walk(double[] from, String fromName, int fromUuid, double[] to, String toName, int toUuid)
			throws JSONException {
		double d = distance(from, to);
		JSONObject segLine = new JSONObject().put("segmentStationCount", "0")
				.put("segmentTime", String.valueOf((int) Math.ceil(d / WALK_SPEED))).put("segmentTransferTime", "0")
				.put("segmentDistance", String.valueOf((int) Math.round(d))).put("direction", "")
				.put("linePoint", lonlat(from) + ";" + lonlat(to)).put("lineName", "").put("byuuid", "");
		return new JSONObject().put("segmentType", "1").put("stationStart", stationJson(from, fromName, fromUuid))
				.put("stationEnd", stationJson(to, toName, toUuid)).put("segmentLine", new JSONArray().put(segLine));
	}

	/**
	 * One plan per line: walk to the station nearest the start, ride to the one nearest the end,
	 * walk on. The groups follow the asked condition: 1 quickest, 2 fewest changes (all plans ride
	 * once, so by time), 4 least walking, 8 no subway.
	 */
	static JSONObject transit(JSONObject post) throws IOException, JSONException {
		double[] from = point(post.getString("startposition"));
		double[] to = point(post.getString("endposition"));
		int lineType = toInt(post.optString("linetype"), 1);
		if (distance(from, to) < 200)
			return new JSONObject().put("resultCode", "4");
		List<double[]> costs = new ArrayList<double[]>(); // {time, walk, line index, board, alight}
		JSONArray lines = array("buslines.json");
		for (int l = 0; l < lines.length(); l++) {
			JSONObject line = lines.getJSONObject(l);
			if (lineType == 8 && line.getInt("type") == 2)
				continue;
			JSONArray stations = line.getJSONArray("stations");
			int board = 0, alight = 0;
			for (int i = 0; i < stations.length(); i++) {
				double[] s = point(stations.getJSONObject(i).getString("lonlat"));
				if (distance(s, from) < distance(point(stations.getJSONObject(board).getString("lonlat")), from))
					board = i;
				if (distance(s, to) < distance(point(stations.getJSONObject(alight).getString("lonlat")), to))
					alight = i;
			}
			double walk = distance(from, point(stations.getJSONObject(board).getString("lonlat")))
					+ distance(to, point(stations.getJSONObject(alight).getString("lonlat")));
			if (board == alight || walk >= distance(from, to))
				continue;
			double speed = line.getInt("type") == 2 ? SUBWAY_SPEED : BUS_SPEED;
			double time = walk / WALK_SPEED + rideLength(stations, board, alight) / speed;
			costs.add(new double[] { time, walk, l, board, alight });
		}
		if (costs.isEmpty())
			return new JSONObject().put("resultCode", "3");
		final int key = lineType == 4 ? 1 : 0;
		Collections.sort(costs, new Comparator<double[]>() {
			public int compare(double[] a, double[] b) {
				return Double.compare(a[key], b[key]);
			}
		});
		boolean subway = false;
		JSONArray plans = new JSONArray();
		for (double[] cost : costs) {
			JSONObject line = lines.getJSONObject((int) cost[2]);
			JSONArray stations = line.getJSONArray("stations");
			int board = (int) cost[3], alight = (int) cost[4];
			JSONObject bs = stations.getJSONObject(board), as = stations.getJSONObject(alight);
			double[] bp = point(bs.getString("lonlat")), ap = point(as.getString("lonlat"));
			boolean isSubway = line.getInt("type") == 2;
			subway |= isSubway;
			StringBuilder points = new StringBuilder();
			for (int k = board; ; k += board < alight ? 1 : -1) {
				points.append(k == board ? "" : ";").append(stations.getJSONObject(k).getString("lonlat"));
				if (k == alight)
					break;
			}
			double ride = rideLength(stations, board, alight);
			String terminal = stations.getJSONObject(board < alight ? stations.length() - 1 : 0).getString("name");
			String name = shortName(line.getString("name"));
			JSONObject segLine = new JSONObject().put("segmentStationCount", String.valueOf(Math.abs(alight - board)))
					.put("segmentTime", String.valueOf((int) Math.ceil(ride / (isSubway ? SUBWAY_SPEED : BUS_SPEED))))
					.put("segmentTransferTime", "0").put("segmentDistance", String.valueOf((int) Math.round(ride)))
					.put("direction", name + "(" + terminal + ")").put("linePoint", points.toString())
					.put("lineName", line.getString("name")).put("byuuid", String.valueOf(line.getInt("uuid")));
			JSONObject rideSeg = new JSONObject().put("segmentType", isSubway ? "3" : "2")
					.put("stationStart", stationJson(bp, bs.getString("name"), bs.getInt("uuid")))
					.put("stationEnd", stationJson(ap, as.getString("name"), as.getInt("uuid")))
					.put("segmentLine", new JSONArray().put(segLine));
			JSONArray segments = new JSONArray();
			segments.put(walk(from, "", 0, bp, bs.getString("name"), bs.getInt("uuid")));
			segments.put(rideSeg);
			segments.put(walk(ap, as.getString("name"), as.getInt("uuid"), to, "", 0));
			plans.put(new JSONObject().put("lineName", name).put("segments", segments));
		}
		JSONArray results = new JSONArray().put(new JSONObject().put("lineType", String.valueOf(lineType)).put("lines", plans));
		return new JSONObject().put("resultCode", "0").put("hasSubway", String.valueOf(subway)).put("results", results);
	}

	// ---------------------------------------------------------------- drivingService

	/** The turn code the route list shows for a change of heading (left positive). */
	static int turnType(double change) {
		change = (change % 360 + 540) % 360 - 180;
		double a = Math.abs(change);
		if (a < 20)
			return 727;
		if (a > 170)
			return 728;
		if (a < 60)
			return change > 0 ? 723 : 724;
		if (a < 120)
			return change > 0 ? 721 : 722;
		return change > 0 ? 725 : 726;
	}

	static String turnText(int type) {
		switch (type) {
		case 721: return "左转";
		case 722: return "右转";
		case 723: return "向左前方行驶";
		case 724: return "向右前方行驶";
		case 725: return "向左后方行驶";
		case 726: return "向右后方行驶";
		case 728: return "掉头";
		default: return "直行";
		}
	}

	/**
	 * A drive from orig through the mid points to dest in straight legs, at a fixed speed: one
	 * route and one simple per leg, and the routes again, gzipped, as the route data navigation
	 * takes. No route when a point lies outside the cities, which have the only roads.
	 */
	static String route(Map<String, String> query) throws IOException, JSONException {
		List<String> names = new ArrayList<String>();
		List<double[]> points = new ArrayList<double[]>();
		List<String> texts = new ArrayList<String>();
		texts.add(query.get("orig"));
		names.add("起点");
		String mid = query.get("mid");
		if (mid != null && mid.length() > 0) {
			String[] mids = mid.split(";");
			for (int i = 0; i < mids.length; i++) {
				String[] parts = mids[i].split(",");
				texts.add(parts[0] + "," + parts[1]);
				names.add("途经点" + (i + 1));
			}
		}
		texts.add(query.get("dest"));
		names.add("终点");
		List<JSONObject> cities = cities();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>\n");
		for (String text : texts) {
			points.add(point(text));
			if (adminAt(cities, points.get(points.size() - 1)[0], points.get(points.size() - 1)[1])[0] == null)
				return xml.append("<distance>0</distance>\n<duration>0</duration>\n</result>\n").toString();
		}
		int legs = points.size() - 1;
		String[] roads = new String[legs];
		double[] lengths = new double[legs];
		double total = 0;
		for (int i = 0; i < legs; i++) {
			double[] a = points.get(i), b = points.get(i + 1);
			double[] m = { (a[0] + b[0]) / 2, (a[1] + b[1]) / 2 };
			JSONObject city = adminAt(cities, m[0], m[1])[0];
			Object[] road = city == null ? null : nearestRoad(city, m);
			roads[i] = road != null && (Double) road[1] < 1000 ? (String) road[0] : "无名道路";
			lengths[i] = distance(a, b);
			total += lengths[i];
		}
		StringBuilder routes = new StringBuilder("<routes>\n");
		StringBuilder simples = new StringBuilder("<simples>\n");
		for (int i = 0; i < legs; i++) {
			double[] a = points.get(i), b = points.get(i + 1);
			double h = heading(a, b);
			int turn = i == 0 ? 727 : turnType(h - heading(points.get(i - 1), a));
			String go = "沿" + roads[i] + "向" + direction(h) + "行驶" + Math.round(lengths[i]) + "米";
			String guide = (i == 0 ? "从起点出发," : "从" + names.get(i) + turnText(turn) + ",") + go;
			String next = i + 1 < legs ? roads[i + 1] : "";
			routes.append("<route>\n<item><strguide>").append(escape(guide)).append("</strguide><signage></signage><streetName>")
					.append(escape(roads[i])).append("</streetName><nextStreetName>").append(escape(roads[i]))
					.append("</nextStreetName><tollStatus>0</tollStatus><turnlatlon>").append(texts.get(i))
					.append("</turnlatlon><TurnTipType>").append(turn).append("</TurnTipType></item>\n")
					.append("<item><strguide>").append("到达" + names.get(i + 1)).append("</strguide><signage></signage><streetName>")
					.append(escape(roads[i])).append("</streetName><nextStreetName>").append(escape(next))
					.append("</nextStreetName><tollStatus>0</tollStatus><turnlatlon>").append(texts.get(i + 1))
					.append("</turnlatlon><TurnTipType>727</TurnTipType></item>\n<latlons>").append(texts.get(i))
					.append(";").append(texts.get(i + 1)).append("</latlons>\n</route>\n");
			simples.append("<simple>\n<item><strguide>").append(escape(guide)).append("</strguide><streetNames>")
					.append(escape(roads[i])).append("</streetNames><lastStreetName>")
					.append(i == 0 ? "" : escape(roads[i - 1])).append("</lastStreetName><linkStreetName>")
					.append(escape(next)).append("</linkStreetName><signage></signage>")
					.append("<tollStatus>0</tollStatus><turnlatlon>").append(texts.get(i)).append("</turnlatlon><streetLatLon>")
					.append(texts.get(i)).append(";").append(texts.get(i + 1)).append("</streetLatLon><streetDistance>")
					.append(Math.round(lengths[i])).append("</streetDistance><segmentNumber>0-1</segmentNumber></item>\n</simple>\n");
		}
		routes.append("</routes>\n");
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		GZIPOutputStream zip = new GZIPOutputStream(data);
		zip.write(routes.toString().getBytes(StandardCharsets.UTF_8));
		zip.close();
		xml.append("<distance>").append(String.format(Locale.US, "%.3f", total / 1000)).append("</distance>\n");
		xml.append("<duration>").append(Math.round(total / DRIVE_SPEED)).append("</duration>\n");
		xml.append("<style>").append(escape(String.valueOf(query.get("style")))).append("</style>\n");
		xml.append(routes).append(simples).append("</simples>\n");
		xml.append("<routedata>").append(Base64.getEncoder().encodeToString(data.toByteArray())).append("</routedata>\n");
		return xml.append("</result>\n").toString();
	}

	// ---------------------------------------------------------------- other services

	/** The build number at the end of a version such as "x_4.0_b23969", or -1. */
	static final Pattern VERSION = Pattern.compile("^(.*)_([^_]+)_b(\\d+)(\\.apk)?$");

	/** The notices for the asking system, those with a maxBuild only up to that build. */
	static JSONObject notices(Map<String, String> query) throws IOException, JSONException {
		String system = String.valueOf(query.get("ms"));
		Matcher version = VERSION.matcher(String.valueOf(query.get("mv")));
		int build = version.matches() ? Integer.parseInt(version.group(3)) : -1;
		JSONArray adver = new JSONArray();
		JSONArray notices = array("notices.json");
		for (int i = 0; i < notices.length(); i++) {
			JSONObject notice = notices.getJSONObject(i);
			String forSystem = notice.getString("system");
			if (forSystem.length() != 0 && !forSystem.equalsIgnoreCase(system))
				continue;
			if (notice.has("maxBuild") && (build < 0 || build > notice.getInt("maxBuild")))
				continue;
			adver.put(new JSONObject().put("id", notice.getInt("id")).put("author", notice.getString("author"))
					.put("title", notice.getString("title")).put("url", BASE + "/files/" + notice.getString("url"))
					.put("date", notice.getString("date")).put("gps_x", notice.getDouble("gps_x"))
					.put("gps_y", notice.getDouble("gps_y")));
		}
		return new JSONObject().put("adver", adver);
	}

	/** The latest version when it is newer than the asking one, named in the asker's own form. */
	static JSONObject update(Map<String, String> query) throws IOException, JSONException {
		JSONObject latest = object("version.json");
		Matcher version = VERSION.matcher(String.valueOf(query.get("mv")));
		if (!latest.getString("system").equalsIgnoreCase(String.valueOf(query.get("ms"))) || !version.matches()
				|| Integer.parseInt(version.group(3)) >= latest.getInt("build"))
			return new JSONObject().put("jsonMobileVersion", JSONObject.NULL);
		JSONObject info = new JSONObject();
		info.put("id", latest.getInt("id"));
		info.put("soft_down_url", BASE + "/files/" + latest.getString("url"));
		info.put("date", latest.getString("date"));
		info.put("mobileSystem", latest.getString("system"));
		info.put("imprint", latest.getString("imprint"));
		info.put("version", version.group(1) + "_" + latest.getString("name") + "_b" + latest.getInt("build") + ".apk");
		return new JSONObject().put("jsonMobileVersion", info);
	}

	/** Feedback and usage uploads: a 32-character check string, then the gzipped JSON. */
	private static void upload(HttpExchange exchange, String key, byte[] body) throws IOException, JSONException {
		if (body.length <= 32) {
			send(exchange, 400, new byte[0]);
			return;
		}
		String json;
		try {
			json = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body, 32, body.length - 32))),
					StandardCharsets.UTF_8);
			new JSONObject(json);
		} catch (IOException | JSONException e) {
			send(exchange, 400, new byte[0]);
			return;
		}
		synchronized (sUploads) {
			if (!sUploads.containsKey(key))
				sUploads.put(key, new ArrayList<String>());
			sUploads.get(key).add(json);
		}
		send(exchange, "application/json", new JSONObject().put("result", "0").toString());
	}

	/** The category list as XML: main groups with their sub categories, name before code. */
	static String categories() throws IOException, JSONException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<category>\n");
		JSONArray groups = array("categories.json");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject group = groups.getJSONObject(i);
			xml.append("<main name=\"").append(escape(group.getString("name"))).append("\" code=\"")
					.append(group.getString("code")).append("\">\n");
			JSONArray subs = group.getJSONArray("subs");
			for (int j = 0; j < subs.length(); j++)
				xml.append("<sub name=\"").append(escape(subs.getJSONObject(j).getString("name"))).append("\" code=\"")
						.append(subs.getJSONObject(j).getString("code")).append("\"/>\n");
			xml.append("</main>\n");
		}
		return xml.append("</category>\n").toString();
	}

	/** Every city and district with its own weather code, grouped by the initial of its pinyin. */
	static JSONObject weatherCitys() throws IOException, JSONException {
		TreeMap<String, JSONArray> groups = new TreeMap<String, JSONArray>();
		for (JSONObject city : cities()) {
			List<JSONObject> admins = new ArrayList<JSONObject>();
			admins.add(city);
			JSONArray districts = city.getJSONArray("districts");
			for (int j = 0; j < districts.length(); j++)
				if (districts.getJSONObject(j).has("weatherCode"))
					admins.add(districts.getJSONObject(j));
			for (JSONObject admin : admins) {
				String key = admin.getString("pinyin").substring(0, 1).toUpperCase(Locale.US);
				if (!groups.containsKey(key))
					groups.put(key, new JSONArray());
				groups.get(key).put(new JSONObject().put("cityname", admin.getString("name"))
						.put("weathercode", admin.getString("weatherCode")).put("gbcode", String.valueOf(admin.getInt("code"))));
			}
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> group : groups.entrySet())
			list.put(new JSONObject().put("key", group.getKey()).put("count", group.getValue().length())
					.put("citys", group.getValue()));
		return new JSONObject().put("count", list.length()).put("groups", list);
	}

	/** GET .../TDTM/KEY: the POI the QR key stands for. */
	private static void qrCode(HttpExchange exchange, String key) throws IOException, JSONException {
		String name = object("qr.json").optString(key, null);
		for (JSONObject poi : pois()) {
			if (poi.getString("name").equals(name)) {
				double[] p = where(poi);
				JSONObject json = new JSONObject().put("name", name).put("address", poi.getString("address"))
						.put("phone", poi.getString("phone")).put("lonlat", p[0] + " " + p[1]);
				send(exchange, "application/json", json.toString());
				return;
			}
		}
		send(exchange, 404, new byte[0]);
	}

	// ---------------------------------------------------------------- business reviews

	static JSONObject businessById(int id) throws IOException, JSONException {
		JSONArray list = array("business.json");
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getInt("id") == id)
				return list.getJSONObject(i);
		return null;
	}

	static String shopPage(int id) {
		return BASE + "/dianpingService/shop/" + id + ".html";
	}

	/**
	 * business?business_id=, deals?deal_ids=a,b, reviews?business_id=, and the pages
	 * reviews/more?business_id= and shop/ID.html.
	 */
	private static void business(HttpExchange exchange, String path, Map<String, String> query)
			throws IOException, JSONException {
		JSONObject answer = new JSONObject().put("status", "OK");
		JSONObject business = businessById(toInt(String.valueOf(query.get("business_id")), 0));
		if (path.startsWith("shop/"))
			business = businessById(toInt(path.substring(5).replace(".html", ""), 0));
		if (path.equals("business")) {
			JSONArray list = new JSONArray();
			if (business != null) {
				JSONObject b = new JSONObject();
				b.put("business_id", business.getInt("id"));
				for (String k : new String[] { "avg_rating", "avg_price", "product_grade", "decoration_grade", "service_grade" })
					if (business.has(k))
						b.put(k, business.get(k));
				b.put("review_count", business.getJSONArray("reviews").length());
				b.put("business_url", shopPage(business.getInt("id")));
				b.put("photo_url", BASE + "/files/" + business.getString("photo"));
				b.put("s_photo_url", BASE + "/files/" + business.getString("photo"));
				JSONArray deals = business.getJSONArray("deals");
				JSONArray dealIds = new JSONArray();
				for (int i = 0; i < deals.length(); i++)
					dealIds.put(new JSONObject().put("id", deals.getJSONObject(i).getString("id"))
							.put("description", deals.getJSONObject(i).getString("description"))
							.put("url", shopPage(business.getInt("id"))));
				b.put("has_deal", deals.length() > 0 ? 1 : 0).put("deals", dealIds);
				list.put(b);
			}
			send(exchange, "application/json", answer.put("count", list.length()).put("businesses", list).toString());
		} else if (path.equals("deals")) {
			List<String> ids = java.util.Arrays.asList(String.valueOf(query.get("deal_ids")).split(","));
			JSONArray list = new JSONArray();
			JSONArray all = array("business.json");
			for (int i = 0; i < all.length(); i++) {
				JSONArray deals = all.getJSONObject(i).getJSONArray("deals");
				for (int j = 0; j < deals.length(); j++) {
					JSONObject deal = deals.getJSONObject(j);
					if (!ids.contains(deal.getString("id")))
						continue;
					String page = shopPage(all.getJSONObject(i).getInt("id"));
					list.put(new JSONObject().put("deal_id", deal.getString("id")).put("title", deal.getString("title"))
							.put("s_image_url", BASE + "/files/" + deal.getString("image")).put("deal_url", page)
							.put("deal_h5_url", page).put("list_price", deal.getDouble("list_price"))
							.put("current_price", deal.getDouble("current_price"))
							.put("purchase_count", deal.getInt("purchase_count"))
							.put("publish_date", deal.getString("publish_date"))
							.put("purchase_deadline", deal.getString("purchase_deadline")));
				}
			}
			send(exchange, "application/json", answer.put("count", list.length()).put("deals", list).toString());
		} else if (path.equals("reviews")) {
			JSONArray list = new JSONArray();
			if (business != null) {
				JSONArray reviews = business.getJSONArray("reviews");
				for (int i = 0; i < reviews.length(); i++)
					list.put(new JSONObject(reviews.getJSONObject(i).toString()).put("review_url",
							BASE + "/dianpingService/reviews/more?business_id=" + business.getInt("id")));
			}
			send(exchange, "application/json", answer.put("count", list.length()).put("reviews", list).toString());
		} else if ((path.equals("reviews/more") || path.startsWith("shop/")) && business != null) {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
			html.append("<p>").append(business.getDouble("avg_rating")).append("</p><ul>");
			JSONArray reviews = business.getJSONArray("reviews");
			for (int i = 0; i < reviews.length(); i++)
				html.append("<li>").append(escape(reviews.getJSONObject(i).getString("user_nickname"))).append(": ")
						.append(escape(reviews.getJSONObject(i).getString("text_excerpt"))).append("</li>");
			send(exchange, "text/html", html.append("</ul></body></html>").toString());
		} else {
			send(exchange, 404, new byte[0]);
		}
	}
}
