package com.galnovik.educloud.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the three servers the app talks to, for runs and tests (no real service is reached):
 * the LOG service (/app/..., JSON replies with "status"/"info"), the CHNL service (/config/..., raw
 * "<mac>:{json}" bodies, replies of 4-byte big-endian ints) and the AP's own CGI
 * (http://ap.example/cgi-bin/webif/app-info.php?params=params&action=...). All three listen on
 * 127.0.0.1 on free ports; the AP listener is an HTTP proxy target (see {@link #useProxy(int)}) and
 * answers only requests for host ap.example (others get 502). The state lives in memory, seeded from
 * stub-data.json (class path or a file); each set request changes what the matching get answers.
 * The AP behind ap.example is the one named "localAp" in the data ({@link #setLocalAp(String)}).
 */
public class StubServer {
	public static final String AP_HOST = "ap.example";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";
	private static final int PERCENT_STEP = 25;
	private static final Set<String> LOG_PATHS = Set.of("/app/user/wxLogin", "/app/user/wxRegister", "/app/get/bindedAp",
			"/app/get/urlPreList", "/app/get/urlClass", "/app/set/feedback", "/app/get/apIsBind", "/app/set/apBind",
			"/app/set/apUnbind", "/app/get/client", "/app/get/version", "/app/get/wifiConfig", "/app/set/wifiConfig",
			"/app/get/alarmConfig", "/app/get/alarmInfo", "/app/get/bindTime", "/app/get/apHistoryInfo",
			"/app/get/apAppUsedtime", "/app/get/apClassUsedtime", "/app/set/appListConfig", "/app/set/urlListConfig",
			"/app/set/updateListConfig", "/app/set/deleteListConfig", "/app/get/urlListConfig", "/app/get/recentVisit",
			"/app/get/greenModeTime", "/app/set/clientName", "/app/set/mode", "/app/get/timeConfig", "/app/set/timeConfig",
			"/app/get/trackDay", "/app/get/trackWeek", "/app/get/trackMonth", "/app/set/alarm", "/app/set/addAttention");

	/**
	 * One request as a listener received it. LOG and CHNL: path and body (icon fetches are not kept). AP: path is the
	 * action (or the whole URI when the host was not ap.example), body the form (POST) or the query (GET).
	 */
	public static final class Req {
		public final String method, path, body;

		Req(String method, String path, String body) {
			this.method = method;
			this.path = path;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + body;
		}
	}

	private static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private interface Route {
		Reply handle(HttpExchange ex, String body) throws IOException;
	}

	private final String seed;
	private JsonObject data;
	private HttpServer log, chnl, ap;
	private final List<Req> logReqs = new ArrayList<Req>(), chnlReqs = new ArrayList<Req>(), apReqs = new ArrayList<Req>();
	private final Map<String, Integer> downloads = new HashMap<String, Integer>();// SN -> percent
	private final Set<String> resetting = new HashSet<String>();// SN reset, rs-status not yet asked
	private int nextId = 1;

	/** Seeds from stub-data.json on the class path (or stubs/server/stub-data.json). */
	public StubServer() throws IOException {
		this(null);
	}

	/** Seeds from the given file, or as {@link #StubServer()} when dataPath is null. */
	public StubServer(String dataPath) throws IOException {
		if (dataPath != null) {
			seed = Files.readString(Path.of(dataPath));
		} else {
			InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
			seed = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
					: Files.readString(Path.of("stubs/server/stub-data.json"));
		}
	}

	public synchronized StubServer start() throws IOException {
		log = listen(this::log);
		chnl = listen(this::chnl);
		ap = listen(this::ap);
		data = JsonParser.parseString(seed.replace("{log}", "http://127.0.0.1:" + logPort())).getAsJsonObject();
		data.add("feedback", new JsonArray());
		for (JsonElement a : data.getAsJsonArray("aps"))
			for (JsonElement d : a.getAsJsonObject().getAsJsonArray("devices"))
				for (JsonElement s : list(d.getAsJsonObject(), "learnSites"))
					nextId = Math.max(nextId, s.getAsJsonObject().get("id").getAsInt() + 1);
		return this;
	}

	public void stop() {
		for (HttpServer s : new HttpServer[] { log, chnl, ap })
			if (s != null)
				s.stop(0);
	}

	public int logPort() {
		return log.getAddress().getPort();
	}

	public int chnlPort() {
		return chnl.getAddress().getPort();
	}

	public int apPort() {
		return ap.getAddress().getPort();
	}

	/** Points this JVM's plain-HTTP proxy at the AP listener; 127.0.0.1 and localhost stay direct. */
	public static void useProxy(int apPort) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(apPort));
		System.setProperty("http.nonProxyHosts", "localhost|127.*");
	}

	public StubServer useProxy() {
		useProxy(apPort());
		return this;
	}

	/** Which AP (by SN) answers at ap.example, i.e. whose Wi-Fi the phone is on. */
	public synchronized void setLocalAp(String sn) {
		data.addProperty("localAp", sn);
	}

	/** The live state (the data file's tree plus "feedback"); lock on this server to change it. */
	public JsonObject state() {
		return data;
	}

	public synchronized List<Req> logRequests() {
		return new ArrayList<Req>(logReqs);
	}

	public synchronized List<Req> chnlRequests() {
		return new ArrayList<Req>(chnlReqs);
	}

	public synchronized List<Req> apRequests() {
		return new ArrayList<Req>(apReqs);
	}

	public synchronized void clearRequests() {
		logReqs.clear();
		chnlReqs.clear();
		apReqs.clear();
	}

	public static void main(String[] args) throws IOException {
		StubServer s = new StubServer(args.length > 0 ? args[0] : null).start();
		System.out.println("LOG 127.0.0.1:" + s.logPort() + "  CHNL 127.0.0.1:" + s.chnlPort()
				+ "  AP (proxy for " + AP_HOST + ") 127.0.0.1:" + s.apPort());
	}

	private HttpServer listen(final Route route) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", ex -> {
			try {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Reply r;
				synchronized (StubServer.this) {
					r = route.handle(ex, body);
				}
				ex.getResponseHeaders().set("Content-Type", r.type);
				ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
				if (r.body.length > 0)
					ex.getResponseBody().write(r.body);
			} catch (Exception e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		s.start();
		return s;
	}

	// ---------------------------------------------------------------- LOG service

	private Reply log(HttpExchange ex, String body) {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/icon/"))
			return new Reply(200, "image/png", png(path));
		logReqs.add(new Req(ex.getRequestMethod(), path, body));
		if (!LOG_PATHS.contains(path))
			return new Reply(404, JSON, fail("未知接口：" + path).toString().getBytes(StandardCharsets.UTF_8));
		JsonObject p = params(body), r = ok();
		switch (path) {
		case "/app/user/wxLogin":
		case "/app/user/wxRegister":// a "code" or "openid" may come; the seeded user is the answer
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("user").entrySet())
				r.add(e.getKey(), e.getValue());
			return json(r);
		case "/app/get/bindedAp":
			JsonArray aps = new JsonArray();
			for (JsonElement a : data.getAsJsonArray("aps"))
				if (!s(p, "username").isEmpty() && s(a.getAsJsonObject(), "owner").equals(s(p, "username")))
					aps.add(pick(a.getAsJsonObject(), "SN", "MAC"));
			r.add("apDevices", aps);
			return json(r);
		case "/app/get/urlPreList":
		case "/app/get/urlClass":
			JsonArray l = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("learnClasses"))
				if (path.endsWith("urlClass"))
					l.add(pick(c.getAsJsonObject(), "name", "classid"));
				else if (s(c.getAsJsonObject(), "classid").equals(s(p, "classid")))
					l = c.getAsJsonObject().getAsJsonArray("list");
			r.add("list", l);
			return json(r);
		case "/app/set/feedback":
			data.getAsJsonArray("feedback").add(p);
			return json(r);
		}
		JsonObject a = apBySn(s(p, "SN"));
		if (a == null)
			return json(fail("AP不存在：" + s(p, "SN")));
		switch (path) {
		case "/app/get/apIsBind":
			r.addProperty("isbind", s(a, "owner").isEmpty() ? 0 : 1);
			r.addProperty("username", s(a, "owner"));
			return json(r);
		case "/app/set/apBind":
			if (!s(a, "owner").isEmpty() && !s(a, "owner").equals(s(p, "username")))
				return json(fail("该AP已被其他用户绑定！"));
			if (s(a, "owner").isEmpty())
				a.addProperty("bindDate", LocalDate.now().toString());
			a.addProperty("owner", s(p, "username"));
			return json(r);
		case "/app/set/apUnbind":
			if (s(a, "owner").isEmpty() || !s(a, "owner").equals(s(p, "username")))
				return json(fail("该AP未被当前用户绑定！"));
			a.addProperty("owner", "");
			return json(r);
		case "/app/get/client":
			JsonArray devs = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("devices")) {
				JsonObject d = e.getAsJsonObject();
				if (d.has("hidden"))
					continue;
				JsonObject o = pick(d, "name", "mac", "mode", "status");
				o.add("appList", allowed(list(d, "apps")));
				o.add("urlList", allowed(list(d, "sites")));
				devs.add(o);
			}
			r.add("devices", devs);
			return json(r);
		case "/app/get/version":
			r.add("version", a.get("version"));
			return json(r);
		case "/app/get/wifiConfig":
			r.add("config", a.get("wifiConfig"));
			return json(r);
		case "/app/set/wifiConfig":
			a.add("wifiConfig", config(p, a.getAsJsonObject("wifiConfig")));
			return json(r);
		case "/app/get/alarmConfig":
		case "/app/get/alarmInfo":
			JsonArray al = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("devices")) {
				JsonObject d = e.getAsJsonObject(), o;
				if (path.endsWith("alarmConfig") && d.has("alarm")) {
					o = pick(d, "mac", "name");
					for (Map.Entry<String, JsonElement> f : d.getAsJsonObject("alarm").entrySet())
						o.add(f.getKey(), f.getValue());
					al.add(o);
				} else if (path.endsWith("alarmInfo") && d.has("alarmInfo")) {
					o = d.getAsJsonObject("alarmInfo").deepCopy();
					o.add("client", d.get("mac"));
					o.add("name", d.get("name"));
					al.add(o);
				}
			}
			r.add(path.endsWith("alarmConfig") ? "list" : "lsit", al);// the app reads "lsit"
			return json(r);
		case "/app/get/bindTime":
			r.add("date", a.get("bindDate"));
			return json(r);
		case "/app/get/apHistoryInfo":
		case "/app/get/apAppUsedtime":
		case "/app/get/apClassUsedtime":
			JsonObject h = a.getAsJsonObject("history");
			String[] keys = path.endsWith("HistoryInfo") ? new String[] { "dayTraffic", "monthTraffic" }
					: path.endsWith("AppUsedtime") ? new String[] { "appList", "time" } : new String[] { "classList" };
			for (String k : keys)
				r.add(k, h.get(k));
			return json(r);
		}
		JsonObject d = device(a, s(p, "client"));
		if (d == null)
			return json(fail("终端不存在：" + s(p, "client")));
		switch (path) {
		case "/app/set/appListConfig":
			for (JsonElement e : arr(p, "appList"))
				for (JsonElement x : list(d, "apps"))
					if (s(x.getAsJsonObject(), "appid").equals(s(e.getAsJsonObject(), "appid")))
						x.getAsJsonObject().add("type", e.getAsJsonObject().get("type"));
			return json(r);
		case "/app/set/urlListConfig":// a visited site takes the type; a named item is one of the device's own sites
			for (JsonElement e : arr(p, "urlList")) {
				JsonObject item = e.getAsJsonObject();
				for (JsonElement x : list(d, "sites"))
					if (s(x.getAsJsonObject(), "url").equals(s(item, "url")))
						x.getAsJsonObject().add("type", item.get("type"));
				if (s(item, "name").isEmpty())
					continue;
				JsonObject own = null;
				for (JsonElement x : list(d, "learnSites"))
					if (s(x.getAsJsonObject(), "url").equals(s(item, "url")))
						own = x.getAsJsonObject();
				if (own == null) {
					own = new JsonObject();
					own.addProperty("id", String.valueOf(nextId++));
					list(d, "learnSites").add(own);
				}
				own.add("url", item.get("url"));
				own.add("name", item.get("name"));
				own.add("type", item.get("type"));
			}
			return json(r);
		case "/app/set/updateListConfig":
		case "/app/set/deleteListConfig":
			for (JsonElement e : arr(p, "urlList")) {
				JsonObject item = e.getAsJsonObject(), own = null;
				for (JsonElement x : list(d, "learnSites"))
					if (s(x.getAsJsonObject(), "id").equals(s(item, "id")))
						own = x.getAsJsonObject();
				if (own == null)
					return json(fail("网址不存在：" + s(item, "id")));
				if (path.endsWith("deleteListConfig")) {
					list(d, "learnSites").remove(own);
				} else {
					for (String k : new String[] { "url", "name", "type" })
						own.add(k, item.get(k));
				}
			}
			return json(r);
		case "/app/get/urlListConfig":
			JsonArray own = new JsonArray();
			for (JsonElement x : list(d, "learnSites"))
				if (s(p, "type").isEmpty() || s(x.getAsJsonObject(), "type").equals(s(p, "type")))
					own.add(x);
			r.add("list", own);
			return json(r);
		case "/app/get/recentVisit":
			r.add("appList", list(d, "apps"));
			r.add("urlList", list(d, "sites"));
			return json(r);
		case "/app/get/greenModeTime":
			r.add("time", d.get("greenTime"));
			return json(r);
		case "/app/set/clientName":
			d.add("name", p.get("name"));
			return json(r);
		case "/app/set/mode":
			d.addProperty("mode", p.get("mode").getAsInt());
			return json(r);
		case "/app/get/timeConfig":
			if (!d.has("timeConfig"))
				return json(fail("该终端未设置时间规则"));
			r.add("config", d.get("timeConfig"));
			return json(r);
		case "/app/set/timeConfig":
			JsonObject c = config(p, d.getAsJsonObject("timeConfig"));
			c.addProperty("duration", p.get("duration").getAsInt());
			d.add("timeConfig", c);
			return json(r);
		case "/app/get/trackDay":
			r.add("list", d.has("track") ? d.getAsJsonObject("track").get("day") : new JsonArray());
			return json(r);
		case "/app/get/trackWeek":
		case "/app/get/trackMonth":
			JsonObject t = d.has("track") ? d.getAsJsonObject("track").getAsJsonObject(path.endsWith("Week") ? "week" : "month") : new JsonObject();
			r.add("appList", t.has("appList") ? t.get("appList") : new JsonArray());
			r.add("classList", t.has("classList") ? t.get("classList") : new JsonArray());
			return json(r);
		case "/app/set/alarm":
			if (!d.has("alarm"))
				d.add("alarm", JsonParser.parseString("{\"action\":0,\"times\":0,\"lastTime\":\"\"}"));
			d.getAsJsonObject("alarm").addProperty("action", p.get("action").getAsInt());
			return json(r);
		case "/app/set/addAttention":
			d.addProperty("hidden", true);
			return json(r);
		}
		return json(fail("未知接口：" + path));
	}

	/** A time/Wi-Fi schedule from timeStart, timeStop and weekday (a JSON text "[1,3]" or an array). */
	private JsonObject config(JsonObject p, JsonObject old) {
		JsonObject c = old == null ? new JsonObject() : old.deepCopy();
		c.add("timeStart", p.get("timeStart"));
		c.add("timeStop", p.get("timeStop"));
		c.add("weekday", arr(p, "weekday"));
		return c;
	}

	private static JsonArray allowed(JsonArray items) {
		JsonArray l = new JsonArray();
		for (JsonElement e : items)
			if (!e.getAsJsonObject().has("type") || e.getAsJsonObject().get("type").getAsInt() == 0)
				l.add(e);
		return l;
	}

	// ---------------------------------------------------------------- CHNL service

	private Reply chnl(HttpExchange ex, String body) throws IOException {
		String path = ex.getRequestURI().getPath();
		chnlReqs.add(new Req(ex.getRequestMethod(), path, body));
		int colon = body.indexOf(':');
		String mac = (colon < 0 ? body : body.substring(0, colon)).trim();
		JsonObject p = colon < 0 ? new JsonObject() : params(body.substring(colon + 1));
		JsonObject a = null;
		for (JsonElement e : data.getAsJsonArray("aps"))
			if (s(e.getAsJsonObject(), "MAC").equalsIgnoreCase(mac.replace(':', '-')))
				a = e.getAsJsonObject();
		if (a == null)
			return ints(1);
		String sn = s(a, "SN"), newVersion = s(data, "newVersion");
		Integer percent = downloads.get(sn);
		switch (path) {
		case "/config/check_ap_alive":
			return ints(a.get("alive").getAsBoolean() ? 0 : 1);
		case "/config/check_sys_version":// "<status>:{json}", status 0 = a newer version exists
			boolean newer = !newVersion.equals(s(a, "version"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(ints(newer ? 0 : 1).body);
			out.write((":{\"version\":\"" + (newer ? newVersion : s(a, "version")) + "\"}").getBytes(StandardCharsets.UTF_8));
			return new Reply(200, TEXT, out.toByteArray());
		case "/config/update_ap_config":
			switch (s(p, "action")) {
			case "reboot":
				return ints(0);
			case "reset":
				resetting.add(sn);
				return ints(0);
			case "rs-status":// [status, done]: not done on the first ask after a reset
				return ints(0, resetting.remove(sn) ? 0 : 1);
			}
			return ints(1);
		case "/config/update_ap_version":
			if (!newVersion.equals(s(p, "version")) || newVersion.equals(s(a, "version")))
				return ints(1);
			downloads.put(sn, 0);
			return ints(0);
		case "/config/update_ap_version_ex":
			switch (s(p, "action")) {
			case "process":// [status, percent], one step further on each poll
				if (percent == null)
					return ints(1, 0);
				downloads.put(sn, Math.min(100, percent + PERCENT_STEP));
				return ints(0, downloads.get(sn));
			case "invalidate":
				return ints(percent != null && percent >= 100 ? 0 : 1);
			case "sysupgrade":
				if (percent != null && percent >= 100) {
					downloads.remove(sn);
					a.addProperty("version", newVersion);
				}
				return new Reply(200, TEXT, new byte[0]);
			}
			return ints(1);
		}
		return new Reply(404, TEXT, new byte[0]);
	}

	/** 4-byte big-endian ints (every value here stays below 0x80 per byte). */
	private static Reply ints(int... values) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int v : values)
			b.writeBytes(int4(v));
		return new Reply(200, TEXT, b.toByteArray());
	}

	// ---------------------------------------------------------------- AP CGI (through the proxy)

	private Reply ap(HttpExchange ex, String body) {
		URI u = ex.getRequestURI();
		String host = u.getHost();
		if (host == null) {
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "");
		}
		boolean served = AP_HOST.equalsIgnoreCase(host) && !"CONNECT".equals(ex.getRequestMethod());
		JsonObject q = params(u.getRawQuery() == null ? "" : u.getRawQuery()), f = params(body);
		String action = s(q, "action");
		apReqs.add(new Req(ex.getRequestMethod(), served ? action : u.toString(), "POST".equals(ex.getRequestMethod()) ? body : u.getRawQuery()));
		if (!served)
			return new Reply(502, TEXT, ("Bad Gateway: only " + AP_HOST + " is served here").getBytes(StandardCharsets.UTF_8));
		JsonObject a = apBySn(s(data, "localAp"));
		if (!"/cgi-bin/webif/app-info.php".equals(u.getPath()) || a == null)
			return new Reply(404, TEXT, new byte[0]);
		JsonObject wan = a.getAsJsonObject("wan"), lan = a.getAsJsonObject("lan"), r = new JsonObject();
		switch (action) {
		case "get_ap_device":
			r.add("sn", a.get("SN"));
			r.add("mac", a.get("MAC"));
			r.add("first", a.get("first"));
			return json(r);
		case "check_ap_network":
			return json(a.getAsJsonObject("network"));
		case "get_wan_network":
			r.add("aplist", a.get("aplist"));
			return json(r);
		case "get_ap_network":
			r.add("mode", wan.get("mode"));
			r.add("ssid", wan.get("ssid"));
			r.add("lanip", lan.get("lanip"));
			return json(r);
		case "set_wan_network":
			String mode = s(f, "mode");
			if (!mode.equals("ethernet") && !(mode.equals("wireless") && !s(f, "ssid").isEmpty()))
				return text("Set WAN config failed");
			if (mode.equals("ethernet"))
				f.addProperty("ssid", "");
			a.add("wan", f);
			a.addProperty("first", 0);
			return text("Set WAN config ok [ " + mode + " ]");
		case "set_lan_network":
			if (!f.has("lanip") && s(f, "ssid").isEmpty())
				return text("Set LAN config failed");
			if (f.has("lanip"))
				lan.add("lanip", f.get("lanip"));
			if (!s(f, "ssid").isEmpty()) {
				lan.add("ssid", f.get("ssid"));
				lan.addProperty("encryption", s(f, "encryption").isEmpty() ? "none" : s(f, "encryption"));
				lan.addProperty("key", s(f, "key"));
			}
			return text("Set LAN config ok");
		case "get_client_device":// the phone's own record: offline until it has been given a mode
			r.add("mac", phone(a).get("mac"));
			r.addProperty("offline", phone(a).has("mode") ? 0 : 1);
			return json(r);
		case "set_client_mode":// name is the phone's MAC
			if (!s(q, "name").equalsIgnoreCase(s(phone(a), "mac")) || s(q, "mode").isEmpty())
				return text("1");
			phone(a).add("type", q.get("type"));
			phone(a).add("mode", q.get("mode"));
			return text("0");
		}
		return new Reply(404, TEXT, new byte[0]);
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject apBySn(String sn) {
		for (JsonElement e : data.getAsJsonArray("aps"))
			if (s(e.getAsJsonObject(), "SN").equals(sn))
				return e.getAsJsonObject();
		return null;
	}

	/** The AP's record of the phone that the app runs on, whose MAC is the data's "phoneMac". */
	private JsonObject phone(JsonObject ap) {
		if (!ap.has("phone")) {
			JsonObject p = new JsonObject();
			p.add("mac", data.get("phoneMac"));
			ap.add("phone", p);
		}
		return ap.getAsJsonObject("phone");
	}

	private static JsonObject device(JsonObject ap, String mac) {
		for (JsonElement e : ap.getAsJsonArray("devices"))
			if (s(e.getAsJsonObject(), "mac").equalsIgnoreCase(mac.replace(':', '-')))
				return e.getAsJsonObject();
		return null;
	}

	/** The named array of o, added empty when missing. */
	private static JsonArray list(JsonObject o, String key) {
		if (!o.has(key) || !o.get(key).isJsonArray())
			o.add(key, new JsonArray());
		return o.getAsJsonArray(key);
	}

	/** A JSON object body, or form / query text (k=v&k=v) as an object of strings. */
	private static JsonObject params(String body) {
		try {
			JsonElement e = JsonParser.parseString(body);
			if (e.isJsonObject())
				return e.getAsJsonObject();
		} catch (RuntimeException notJson) {
		}
		JsonObject o = new JsonObject();
		for (String kv : body.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				o.addProperty(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return o;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** An array that came as JSON text inside a string (or as an array). */
	private static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o.get(key);
		if (e != null && e.isJsonPrimitive())
			e = JsonParser.parseString(e.getAsString());
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys)
			r.add(k, o.get(k));
		return r;
	}

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("info", "");
		return r;
	}

	private static JsonObject fail(String info) {
		JsonObject r = new JsonObject();
		r.addProperty("status", 0);
		r.addProperty("info", info);
		return r;
	}

	private static Reply json(JsonObject o) {
		return new Reply(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(String s) {
		return new Reply(200, TEXT, s.getBytes(StandardCharsets.UTF_8));
	}

	/** A 48x48 single-colour PNG, the colour taken from the name. */
	private static byte[] png(String name) {
		int w = 48, c = name.hashCode();
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < w; y++) {
				z.write(0);
				for (int x = 0; x < w; x++)
					z.write(new byte[] { (byte) (0x40 | c & 0x7f), (byte) (0x40 | c >> 8 & 0x7f), (byte) (0x40 | c >> 16 & 0x7f) });
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] b) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(b);
		out.write(int4(b.length));
		out.write(t);
		out.write(b);
		out.write(int4((int) crc.getValue()));
	}

	private static byte[] int4(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}
}
