/*
 * Stand-in for the game's server (which can't be had here). It speaks the team's HTTP protocol
 * (POST <baseUrl>/<action>, JSON object in, JSON object out) on 127.0.0.1 only, with
 * com.sun.net.httpserver, and does the server's work from its own in-memory data: it hands out
 * device keys and starting credits, keeps each device's credits, e-mail, newsletter flag and push
 * token, gives each device free puzzles, reserves paid stock per item type and sells it for the
 * store item's price, validates vouchers against its own fixed table (each code once per device),
 * answers the weekly puzzle and its date, records solve times and averages them, keeps user log
 * entries, and answers the store, credit-pack, reward and achievement lists. Its puzzles are real
 * Tectonic puzzles made by PuzzleGenerator, seeded by puzzle id.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ShopServer {

	public static final int STARTING_CREDITS = 100;
	/** Unsold puzzles reserved per device and item type. */
	public static final int STOCK_PER_TYPE = 2;
	/** Free puzzles per device for each item type of level 1..FREE_MAX_LEVEL, small and large. */
	public static final int FREE_PER_TYPE = 2;
	public static final int FREE_MAX_LEVEL = 3;

	/** Monday 2015-01-05 00:00 UTC: issue 1 of the weekly puzzle runs from here for a week. */
	public static final long WEEKLY_EPOCH = 1420416000000L;
	public static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

	/** Voucher codes and their credits (the server's own table). */
	private static final Map<String, Integer> VOUCHERS = new LinkedHashMap<String, Integer>();
	static {
		VOUCHERS.put("1111-2222-3333", 50);
		VOUCHERS.put("4711-0815-4242", 100);
		VOUCHERS.put("2015-0105-0001", 25);
		VOUCHERS.put("9876-5432-1098", 250);
		VOUCHERS.put("5555-0000-5555", 500);
	}

	/** Credit packs: product id, credits, price text. */
	private static final Object[][] CREDIT_PACKS = {
		{ "credits_100", 100, "0.99" },
		{ "credits_250", 250, "1.99" },
		{ "credits_600", 600, "3.99" },
		{ "credits_1500", 1500, "7.99" },
	};

	/** Reward items: action, credits. */
	private static final Object[][] REWARDS = {
		{ "register", 25 },
		{ "share", 10 },
		{ "rate", 15 },
	};

	private static final String[] ACHIEVEMENTS = {
		"achievement_solved_1", "achievement_solved_10", "achievement_solved_20", "achievement_solved_50",
		"achievement_all_small_levels", "achievement_all_large_levels", "achievement_no_hints",
		"achievement_no_notes", "achievement_day_5", "achievement_day_10", "achievement_day_20",
		"achievement_home_tutorial", "achievement_bought_credits", "achievement_no_corrections",
		"achievement_shared_result", "achievement_registered", "achievement_started_3_times",
		"achievement_played_60_minutes", "achievement_within_30_seconds", "achievement_within_2_minutes",
		"achievement_within_3_minutes", "achievement_within_555_minutes", "achievement_four_star_hard_way",
		"achievement_all_achievements",
	};
	private static final int FIRST_ACHIEVEMENT_ID = 25;

	private static final Set<String> ACTIONS = new HashSet<String>(Arrays.asList(
			"registerDevice", "userData", "storeItems", "stock", "freeStock", "useFree", "buy",
			"achievements", "weeklyDate", "weeklyPuzzle", "startWeekly", "result", "globalAverages",
			"userLog", "voucher", "registerUser", "registerToken", "creditStoreItems",
			"creditRewardItems", "purchaseCredits"));

	/** A puzzle the server handed out; its XML is made on first use from its id. */
	private static class PuzzleRecord {
		final int id;
		final int itemTypeId;
		final String title;
		private String xml;

		PuzzleRecord(int id, int itemTypeId, String title) {
			this.id = id;
			this.itemTypeId = itemTypeId;
			this.title = title;
		}

		synchronized String xml() {
			if (xml == null) {
				int size = isSmall(itemTypeId) ? 5 : 8;
				long seed = id * 1000003L + 7919L;
				xml = PuzzleGenerator.generate(size, size, level(itemTypeId), seed)
						.toXml(family(itemTypeId), level(itemTypeId), title);
			}
			return xml;
		}

		JSONObject toJson() throws JSONException {
			JSONObject o = new JSONObject();
			o.put("puzzleId", id);
			o.put("itemTypeId", itemTypeId);
			o.put("level", String.valueOf(level(itemTypeId)));
			o.put("family", family(itemTypeId));
			o.put("xml", xml());
			return o;
		}
	}

	private static class Result {
		final String family;
		final int level;
		final long timePlayed;

		Result(String family, int level, long timePlayed) {
			this.family = family;
			this.level = level;
			this.timePlayed = timePlayed;
		}
	}

	private static class Device {
		int credits = STARTING_CREDITS;
		String email;
		Boolean newsletter;
		String token;
		final List<Integer> freeStock = new ArrayList<Integer>();
		final List<Integer> usedFree = new ArrayList<Integer>();
		final List<Integer> stock = new ArrayList<Integer>();
		final List<Integer> bought = new ArrayList<Integer>();
		final Set<String> usedVouchers = new HashSet<String>();
		final Set<Integer> startedWeekly = new HashSet<Integer>();
		/** Last result per puzzle id. */
		final Map<Integer, Result> results = new HashMap<Integer, Result>();
		final List<JSONObject> log = new ArrayList<JSONObject>();
	}

	/** A refusal answered as HTTP 200 {"error": code}. */
	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;

		Refusal(String code) {
			super(code);
		}
	}

	private final HttpServer http;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final Map<Integer, PuzzleRecord> puzzles = new HashMap<Integer, PuzzleRecord>();
	private final Map<Integer, Integer> weeklyByIssue = new HashMap<Integer, Integer>();
	private int nextPuzzleId = 1;

	private ShopServer(HttpServer http, ExecutorService executor) {
		this.http = http;
		this.executor = executor;
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port). */
	public static ShopServer start(int port) {
		HttpServer http;
		try {
			InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
			http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("ShopServer could not bind 127.0.0.1:" + port, e);
		}
		ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ShopServer");
				t.setDaemon(true);
				return t;
			}
		});
		final ShopServer server = new ShopServer(http, executor);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.handle(exchange);
			}
		});
		http.setExecutor(executor);
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	// Read-only accessors for tests; null for an unknown device key.

	public synchronized Integer getCredits(String deviceKey) {
		Device d = devices.get(deviceKey);
		return d == null ? null : d.credits;
	}

	public synchronized String getEmail(String deviceKey) {
		Device d = devices.get(deviceKey);
		return d == null ? null : d.email;
	}

	public synchronized Boolean getNewsletter(String deviceKey) {
		Device d = devices.get(deviceKey);
		return d == null ? null : d.newsletter;
	}

	public synchronized String getToken(String deviceKey) {
		Device d = devices.get(deviceKey);
		return d == null ? null : d.token;
	}

	public synchronized List<Integer> getBoughtPuzzles(String deviceKey) {
		Device d = devices.get(deviceKey);
		return d == null ? null : Collections.unmodifiableList(new ArrayList<Integer>(d.bought));
	}

	// Item types: 1..9 small level 1..9, 10..18 large level 1..9.

	static boolean isSmall(int itemTypeId) {
		return itemTypeId <= 9;
	}

	static int level(int itemTypeId) {
		return ((itemTypeId - 1) % 9) + 1;
	}

	static String family(int itemTypeId) {
		return isSmall(itemTypeId) ? "small" : "large";
	}

	static int itemTypeId(String family, int level) {
		return "small".equals(family) ? level : 9 + level;
	}

	/** The store item's credit price: rises with the level, large costs more. */
	static int price(int itemTypeId) {
		int level = level(itemTypeId);
		return isSmall(itemTypeId) ? 10 + 5 * (level - 1) : 20 + 5 * (level - 1);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String action = path.startsWith("/") ? path.substring(1) : path;
			if (!ACTIONS.contains(action)) {
				send(exchange, 404, error("unknownAction"));
				return;
			}
			if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				send(exchange, 405, error("methodNotAllowed"));
				return;
			}
			JSONObject body;
			try {
				body = new JSONObject(readBody(exchange.getRequestBody()));
			} catch (JSONException e) {
				send(exchange, 400, error("malformedJson"));
				return;
			}
			JSONObject answer;
			try {
				answer = dispatch(action, body);
			} catch (Refusal r) {
				answer = error(r.getMessage());
			} catch (JSONException e) {
				// A required field is missing or has the wrong type.
				send(exchange, 400, error("badRequest"));
				return;
			}
			send(exchange, 200, answer);
		} catch (RuntimeException e) {
			send(exchange, 500, error("serverError"));
		} finally {
			exchange.close();
		}
	}

	private synchronized JSONObject dispatch(String action, JSONObject body) throws JSONException, Refusal {
		if (action.equals("registerDevice")) {
			return registerDevice();
		}
		Device device = devices.get(body.optString("deviceKey", ""));
		if (device == null) {
			throw new Refusal("unknownDevice");
		}
		JSONObject answer = new JSONObject();
		switch (action) {
		case "userData":
			answer.put("credits", device.credits);
			answer.put("email", device.email == null ? JSONObject.NULL : device.email);
			return answer;
		case "storeItems":
			return storeItems(body.optString("culture", ""));
		case "stock":
			return stock(device);
		case "freeStock":
			return puzzleList(device.freeStock);
		case "useFree": {
			Integer id = body.getInt("puzzleId");
			if (!device.freeStock.remove(id)) {
				throw new Refusal("notFree");
			}
			device.usedFree.add(id);
			return answer.put("ok", true);
		}
		case "buy":
			return buy(device, body.getInt("puzzleId"));
		case "achievements":
			return achievements();
		case "weeklyDate": {
			int issue = currentIssue();
			answer.put("issueNumber", issue);
			answer.put("nextDate", WEEKLY_EPOCH + issue * WEEK_MILLIS);
			return answer;
		}
		case "weeklyPuzzle": {
			int issue = currentIssue();
			PuzzleRecord p = weeklyPuzzle(issue);
			answer = p.toJson();
			answer.put("issueNumber", issue);
			return answer;
		}
		case "startWeekly": {
			int id = body.getInt("puzzleId");
			if (!weeklyByIssue.containsValue(id)) {
				throw new Refusal("notWeekly");
			}
			device.startedWeekly.add(id);
			return answer.put("ok", true);
		}
		case "result":
			return result(device, body);
		case "globalAverages":
			return globalAverages();
		case "userLog": {
			JSONArray entries = body.getJSONArray("entries");
			for (int i = 0; i < entries.length(); i++) {
				JSONObject e = entries.getJSONObject(i);
				device.log.add(new JSONObject(e.toString()));
			}
			return answer.put("ok", true);
		}
		case "voucher":
			return voucher(device, body.getString("code"));
		case "registerUser": {
			String username = body.getString("username").trim();
			int at = username.indexOf('@');
			if (at <= 0 || at == username.length() - 1) {
				throw new Refusal("invalidUser");
			}
			device.email = username;
			device.newsletter = body.optBoolean("newsletter", false);
			return answer.put("email", username);
		}
		case "registerToken": {
			String token = body.getString("token");
			if (token.length() == 0) {
				throw new JSONException("empty token");
			}
			device.token = token;
			return answer.put("ok", true);
		}
		case "creditStoreItems":
			return creditStoreItems();
		case "creditRewardItems":
			return creditRewardItems();
		case "purchaseCredits": {
			String productId = body.getString("productId");
			for (Object[] pack : CREDIT_PACKS) {
				if (pack[0].equals(productId)) {
					device.credits += (Integer) pack[1];
					return answer.put("credits", device.credits);
				}
			}
			throw new Refusal("unknownProduct");
		}
		default:
			throw new IllegalStateException(action);
		}
	}

	private JSONObject registerDevice() throws JSONException {
		String key;
		do {
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			key = sb.toString();
		} while (devices.containsKey(key));
		Device device = new Device();
		for (String family : new String[] { "small", "large" }) {
			for (int level = 1; level <= FREE_MAX_LEVEL; level++) {
				for (int i = 0; i < FREE_PER_TYPE; i++) {
					device.freeStock.add(newPuzzle(itemTypeId(family, level), null).id);
				}
			}
		}
		devices.put(key, device);
		JSONObject answer = new JSONObject();
		answer.put("deviceKey", key);
		answer.put("credits", device.credits);
		return answer;
	}

	private PuzzleRecord newPuzzle(int itemTypeId, String title) {
		int id = nextPuzzleId++;
		if (title == null) {
			title = (isSmall(itemTypeId) ? "Small " : "Large ") + level(itemTypeId) + " #" + id;
		}
		PuzzleRecord p = new PuzzleRecord(id, itemTypeId, title);
		puzzles.put(id, p);
		return p;
	}

	private JSONObject puzzleList(List<Integer> ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (Integer id : ids) {
			list.put(puzzles.get(id).toJson());
		}
		return new JSONObject().put("puzzles", list);
	}

	private JSONObject storeItems(String culture) throws JSONException {
		if (culture.length() == 0) {
			culture = "en";
		}
		JSONArray items = new JSONArray();
		for (int type = 1; type <= 18; type++) {
			JSONObject item = new JSONObject();
			item.put("id", type);
			item.put("itemTypeId", type);
			item.put("creditPrice", price(type));
			item.put("displayValue", String.valueOf(level(type)));
			item.put("itemFamily", family(type));
			item.put("cultureCode", culture);
			item.put("displayOrder", type);
			items.put(item);
		}
		return new JSONObject().put("items", items);
	}

	/** Tops the device's reserved stock up to STOCK_PER_TYPE unsold puzzles per item type. */
	private JSONObject stock(Device device) throws JSONException {
		int[] count = new int[19];
		for (Integer id : device.stock) {
			count[puzzles.get(id).itemTypeId]++;
		}
		for (int type = 1; type <= 18; type++) {
			for (int i = count[type]; i < STOCK_PER_TYPE; i++) {
				device.stock.add(newPuzzle(type, null).id);
			}
		}
		return puzzleList(device.stock);
	}

	private JSONObject buy(Device device, int puzzleId) throws JSONException, Refusal {
		if (!device.stock.contains(puzzleId)) {
			throw new Refusal("notInStock");
		}
		int price = price(puzzles.get(puzzleId).itemTypeId);
		if (device.credits < price) {
			throw new Refusal("insufficientCredits");
		}
		device.credits -= price;
		device.stock.remove(Integer.valueOf(puzzleId));
		device.bought.add(puzzleId);
		return new JSONObject().put("credits", device.credits);
	}

	private JSONObject achievements() throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ACHIEVEMENTS.length; i++) {
			JSONObject a = new JSONObject();
			a.put("id", FIRST_ACHIEVEMENT_ID + i);
			a.put("description", ACHIEVEMENTS[i]);
			a.put("imageType", "achievement_icon");
			list.put(a);
		}
		return new JSONObject().put("achievements", list);
	}

	/** Weekly issue number: 1 for the week from 2015-01-05, one more each Monday 00:00 UTC. */
	static int currentIssue() {
		return (int) ((System.currentTimeMillis() - WEEKLY_EPOCH) / WEEK_MILLIS) + 1;
	}

	/** The issue's puzzle, the same for every device: always small (the app shows it on the small tab), the level cycles 1..9. */
	private PuzzleRecord weeklyPuzzle(int issue) {
		Integer id = weeklyByIssue.get(issue);
		if (id != null) {
			return puzzles.get(id);
		}
		int level = ((issue - 1) % 9) + 1;
		PuzzleRecord p = newPuzzle(itemTypeId("small", level), "Weekly #" + issue);
		weeklyByIssue.put(issue, p.id);
		return p;
	}

	private JSONObject result(Device device, JSONObject body) throws JSONException {
		int puzzleId = body.getInt("puzzleId");
		String family = body.getString("family");
		int level = body.getInt("level");
		long time = body.getLong("timePlayed");
		if (!("small".equals(family) || "large".equals(family)) || level < 1 || level > 9 || time < 0) {
			throw new JSONException("bad result");
		}
		device.results.put(puzzleId, new Result(family, level, time));
		return new JSONObject().put("ok", true);
	}

	private JSONObject globalAverages() throws JSONException {
		long[] sum = new long[19];
		int[] count = new int[19];
		for (Device d : devices.values()) {
			for (Result r : d.results.values()) {
				int type = itemTypeId(r.family, r.level);
				sum[type] += r.timePlayed;
				count[type]++;
			}
		}
		JSONArray list = new JSONArray();
		for (int type = 1; type <= 18; type++) {
			if (count[type] == 0) {
				continue;
			}
			JSONObject a = new JSONObject();
			a.put("family", family(type));
			a.put("level", level(type));
			a.put("averageTime", sum[type] / count[type]);
			a.put("count", count[type]);
			list.put(a);
		}
		return new JSONObject().put("averages", list);
	}

	/** Codes are dddd-dddd-dddd; twelve digits without dashes (or with spaces) count the same. */
	private JSONObject voucher(Device device, String code) throws JSONException, Refusal {
		String digits = code.replaceAll("[\\s-]", "");
		if (!digits.matches("\\d{12}")) {
			throw new Refusal("invalidVoucher");
		}
		String normal = digits.substring(0, 4) + "-" + digits.substring(4, 8) + "-" + digits.substring(8);
		Integer credits = VOUCHERS.get(normal);
		if (credits == null || device.usedVouchers.contains(normal)) {
			throw new Refusal("invalidVoucher");
		}
		device.usedVouchers.add(normal);
		device.credits += credits;
		JSONObject answer = new JSONObject();
		answer.put("credits", device.credits);
		answer.put("added", credits.intValue());
		return answer;
	}

	private JSONObject creditStoreItems() throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = 0; i < CREDIT_PACKS.length; i++) {
			JSONObject item = new JSONObject();
			item.put("id", i + 1);
			item.put("productId", CREDIT_PACKS[i][0]);
			item.put("credits", CREDIT_PACKS[i][1]);
			item.put("price", CREDIT_PACKS[i][2]);
			items.put(item);
		}
		return new JSONObject().put("items", items);
	}

	private JSONObject creditRewardItems() throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = 0; i < REWARDS.length; i++) {
			JSONObject item = new JSONObject();
			item.put("id", i + 1);
			item.put("action", REWARDS[i][0]);
			item.put("credits", REWARDS[i][1]);
			items.put(item);
		}
		return new JSONObject().put("items", items);
	}

	private static JSONObject error(String code) {
		try {
			return new JSONObject().put("error", code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	private static void send(HttpExchange exchange, int status, JSONObject answer) throws IOException {
		byte[] data = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
