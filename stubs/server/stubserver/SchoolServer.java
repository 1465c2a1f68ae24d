/*
 * Stand-in for the school's HTTP server, which cannot be had: a small working replacement that the
 * app's tests start in-process and that also runs alone (main: port, 0 = a free one). It loads its
 * records from stubs/server/school-data.xml at every start, keeps what the app posts in memory, and
 * answers with the XML the app's parsers read. Listens on 127.0.0.1 only, on one port for plain HTTP
 * and for HTTPS (login and password change), the latter with its own certificate, stubs/server/stand-in.p12,
 * which the tests' JVM trusts (pom.xml).
 *
 * Paths: <host>/m/app/GetClientHost.aspx and /m/app/MobileAppVersion.xml (the directory host, reached
 * through the JVM's http.proxyHost), /MobileAppServer/app/action/*.aspx, /MobileAppServer/student/*.aspx
 * and /MobileAppServer/Report/*.aspx, /api/*.ashx and uploaded or generated files under the image host.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class SchoolServer {

	static final String API = "/MobileAppServer/";
	static final String COOKIE = "ASP.NET_SessionId";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	/** Writes the body of an answer; the frame adds the root element and the result before it. */
	interface Body {
		void write(Req q, Xml x) throws Exception;
	}

	/** Answers with a whole document of its own (HTML pages, .ashx lists). */
	interface Raw {
		Object answer(Req q) throws Exception;
	}

	final HttpServer http;
	/** The public port: a TLS connection is unwrapped here, then each connection goes on to http. */
	private final ServerSocket front;
	private final SSLSocketFactory tls;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "school-server");
		t.setDaemon(true);
		return t;
	});
	final Rec data;
	final Map<String, Rec> sessions = new ConcurrentHashMap<>();
	final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	final Map<String, Object[]> actions = new HashMap<>();
	final Map<String, Raw> raws = new HashMap<>();
	/** The paths asked for, in order: what the app fetched. */
	public final List<String> requested = new CopyOnWriteArrayList<>();
	private int nextId = 90000;

	private SchoolServer(int port, File dataFile) throws Exception {
		data = load(dataFile);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(pool);
		front = new ServerSocket();
		front.setReuseAddress(true);
		// Only loopback connections are accepted, on one port for both plain HTTP and TLS, whereas
		// the school's server is reached over the network.
		front.bind(new InetSocketAddress("127.0.0.1", port));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(stubFile("stand-in.p12"))) {
			ks.load(in, "stand-in".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, "stand-in".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
		ctx.init(kmf.getKeyManagers(), null, null);
		tls = ctx.getSocketFactory();
		http.createContext("/", this::handle);
		Core.register(this);
		Lists.register(this);
		Teachers.register(this);
		Media.register(this);
	}

	/** Starts the server with freshly loaded records; port 0 takes a free port. */
	public static SchoolServer start(int port) throws IOException {
		try {
			SchoolServer s = new SchoolServer(port, dataFile());
			s.http.start();
			s.pool.execute(s::accept);
			return s;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("stand-in server did not start: " + e, e);
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	/** The school host that the directory hands out: this server, reached directly on loopback. */
	public String schoolHost() {
		return "127.0.0.1:" + port() + "/MobileAppServer";
	}

	public void stop() {
		http.stop(0);
		try {
			front.close();
		} catch (IOException e) {
		}
	}

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				pool.execute(() -> relay(c));
			} catch (IOException e) {
			}
		}
	}

	/** A first byte of 22 opens a TLS handshake; either way the bytes go on to http and back. */
	private void relay(Socket c) {
		try (Socket back = new Socket("127.0.0.1", http.getAddress().getPort())) {
			int b = c.getInputStream().read();
			if (b < 0)
				return;
			Socket s = b == 22 ? tls.createSocket(c, new ByteArrayInputStream(new byte[] { 22 }), true) : c;
			if (b != 22)
				back.getOutputStream().write(b);
			pool.execute(() -> pipe(s, back));
			pipe(back, s);
		} catch (IOException e) {
		} finally {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		byte[] buf = new byte[8192];
		try {
			InputStream in = from.getInputStream();
			for (int n; (n = in.read(buf)) > 0;)
				to.getOutputStream().write(buf, 0, n);
		} catch (IOException e) {
		} finally {
			try {
				to.shutdownOutput();
			} catch (IOException | UnsupportedOperationException e) {
			}
		}
	}

	public static void main(String[] args) throws IOException {
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.port());
		System.out.println("school host: " + s.schoolHost() + "  (directory: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
	}

	static File dataFile() {
		String p = System.getProperty("school.data");
		return p != null ? new File(p) : stubFile("school-data.xml");
	}

	static File stubFile(String name) {
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/server/" + name);
			if (f.isFile())
				return f;
		}
		throw new IllegalStateException("stubs/server/" + name + " not found above " + System.getProperty("user.dir")
				+ "; run from the project or set -Dschool.data=<file>");
	}

	// ---------------------------------------------------------------- registration

	void action(String name, String root, Body body) {
		actions.put(name.toLowerCase(), new Object[] { root, body, Boolean.TRUE });
	}

	/** An action that answers without a login (the login itself, the directory). */
	void open(String name, String root, Body body) {
		actions.put(name.toLowerCase(), new Object[] { root, body, Boolean.FALSE });
	}

	/** A path below the school host (e.g. "student/PublicInfo.aspx") or the image host ("api/GetCamera.ashx"). */
	void raw(String path, Raw r) {
		raws.put(path.toLowerCase(), r);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req q = new Req(this, ex);
			requested.add(q.path);
			Object out;
			synchronized (this) { // one request at a time: the records are plain maps and lists
				out = route(q);
			}
			if (out == null) {
				send(ex, 404, "text/plain; charset=utf-8", ("not found: " + q.path).getBytes(StandardCharsets.UTF_8), null);
			} else if (out instanceof byte[]) {
				send(ex, 200, contentType(q.path), (byte[]) out, q.setCookie);
			} else {
				String s = out.toString();
				String type = s.startsWith("<?xml") ? "text/xml; charset=utf-8" : "text/html; charset=utf-8";
				send(ex, 200, type, s.getBytes(StandardCharsets.UTF_8), q.setCookie);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body, String cookie) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (cookie != null)
			ex.getResponseHeaders().add("Set-Cookie", cookie);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	private Object route(Req q) throws Exception {
		String path = q.path;
		String lower = path.toLowerCase();
		String tail = lower.substring(lower.lastIndexOf('/') + 1);
		if (lower.startsWith("/mobileappserver/app/action/") && tail.endsWith(".aspx"))
			return runAction(q, tail.substring(0, tail.length() - 5));
		String rel = lower.startsWith("/mobileappserver/") ? lower.substring(API.length()) : lower.substring(1);
		Raw r = raws.get(rel);
		if (r == null)
			return file(path);
		try {
			return r.answer(q);
		} catch (Fail f) {
			return Lists.page("", "", f.getMessage());
		}
	}

	private Object runAction(Req q, String name) throws Exception {
		Object[] a = actions.get(name);
		if (a == null)
			return null;
		String root = (String) a[0];
		Xml body = new Xml(null);
		try {
			if ((Boolean) a[2] && q.user() == null)
				throw new Fail(LOGIN_EXPIRED, "登录已过期，请重新登录");
			((Body) a[1]).write(q, body);
		} catch (Fail f) {
			return new Xml(root).result(f.code, f.getMessage()).toString();
		}
		return new Xml(root).result(1, "操作成功").append(body).toString();
	}

	/** Uploaded files, and images that records name (ads, seeded pictures), drawn in the record's colour. */
	private Object file(String path) throws IOException {
		String key = path.startsWith(API) ? path.substring(API.length()) : path.substring(1);
		byte[] b = uploads.get(key);
		if (b != null)
			return b;
		// Ad images are not uploaded pictures but a flat 64 by 40 block drawn in the record's
		// colour, which is enough for the app to load and show something in the ad's place.
		for (Rec ad : data.all("ad"))
			if (ad.get("img").equals(key))
				return png(ad.get("colour"));
		// Seeded pictures get a flat grey-range colour computed from the path's hash, so the same
		// path always gives the same image, but none of them shows real content.
		if (key.startsWith("upload/seed/") && key.endsWith(".png"))
			return png("#" + Integer.toHexString(0x808080 | (key.hashCode() & 0x7f7f7f)));
		// Seeded audio paths always get the same short silent clip, not a recorded voice message.
		if (key.startsWith("upload/seed/") && key.endsWith(".mp3"))
			return silentMp3();
		// A recording is answered with one line of text naming the camera and time, sent with the
		// video/mp4 type, not with real video data as the school's server sends it, so a player on
		// the app side cannot actually play it.
		if (key.startsWith("video/")) {
			for (Rec v : data.all("video"))
				if (key.equals("video/" + Media.fileName(v)))
					return ("stand-in recording " + v.get("camera") + " " + v.get("time")).getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	static byte[] png(String colour) throws IOException {
		BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.decode(colour.isEmpty() ? "#808080" : colour));
		g.fillRect(0, 0, 64, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** About a second of silence: 38 MPEG-1 Layer III frames (32 kbit/s, 44.1 kHz, mono) with empty audio data. */
	static byte[] silentMp3() {
		byte[] b = new byte[38 * 104];
		for (int i = 0; i < b.length; i += 104) {
			b[i] = (byte) 0xFF;
			b[i + 1] = (byte) 0xFB;
			b[i + 2] = (byte) 0x10;
			b[i + 3] = (byte) 0xC0;
		}
		return b;
	}

	private static String contentType(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png"))
			return "image/png";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg"))
			return "image/jpeg";
		if (p.endsWith(".mp3"))
			return "audio/mpeg";
		if (p.endsWith(".amr"))
			return "audio/amr";
		if (p.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		if (p.endsWith(".mp4"))
			return "video/mp4";
		return "application/octet-stream";
	}

	/** Stores an upload and returns its path below the image host. */
	String store(Req.Upload u) {
		String name = u.name.replaceAll("[^A-Za-z0-9._-]", "_");
		String key = "upload/" + today().replace("-", "") + "/" + newId() + "_" + name;
		uploads.put(key, u.bytes);
		return key;
	}

	synchronized int newId() {
		return nextId++;
	}

	// ---------------------------------------------------------------- session

	Rec login(Req q, Rec user) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, user);
		q.setCookie = COOKIE + "=" + sid + "; path=/";
		return user;
	}

	// ---------------------------------------------------------------- records

	/** One record of the data file (or posted by the app): its element name, attributes and children. */
	static final class Rec {
		final String type;
		final Map<String, String> a = new LinkedHashMap<>();
		final List<Rec> kids = new ArrayList<>();
		Rec up;

		Rec(String type) {
			this.type = type;
		}

		String get(String k) {
			String v = a.get(k);
			return v == null ? "" : v;
		}

		int num(String k) {
			try {
				return Integer.parseInt(get(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		double dec(String k) {
			try {
				return Double.parseDouble(get(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		Rec set(String k, Object v) {
			a.put(k, String.valueOf(v));
			return this;
		}

		boolean is(String k, Object v) {
			return get(k).equals(String.valueOf(v));
		}

		Rec add(Rec r) {
			r.up = this;
			kids.add(r);
			return r;
		}

		/** Children of this type, in order. */
		List<Rec> kids(String t) {
			List<Rec> out = new ArrayList<>();
			for (Rec r : kids)
				if (r.type.equals(t))
					out.add(r);
			return out;
		}

		/** Every record of this type below this one. */
		List<Rec> all(String t) {
			List<Rec> out = new ArrayList<>();
			collect(t, out);
			return out;
		}

		private void collect(String t, List<Rec> out) {
			for (Rec r : kids) {
				if (r.type.equals(t))
					out.add(r);
				r.collect(t, out);
			}
		}

		Rec byId(String t, Object id) {
			for (Rec r : kids(t))
				if (r.is("id", id))
					return r;
			return null;
		}

		/** A list attribute ("101,102") as items. */
		List<String> list(String k) {
			List<String> out = new ArrayList<>();
			for (String s : get(k).split(","))
				if (!s.trim().isEmpty())
					out.add(s.trim());
			return out;
		}

		Rec school() {
			Rec r = this;
			while (r != null && !r.type.equals("school"))
				r = r.up;
			return r;
		}

		@Override
		public String toString() {
			return type + a;
		}
	}

	private static final Pattern RELATIVE = Pattern.compile("^today(?:([+-])(\\d+))?(.*)$");

	static Rec load(File f) throws Exception {
		Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
		Rec root = read(doc, LocalDate.now());
		for (Rec school : root.kids("school"))
			prepare(school);
		return root;
	}

	private static Rec read(Element e, LocalDate today) {
		Rec r = new Rec(e.getTagName());
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node n = attrs.item(i);
			String v = n.getNodeValue();
			Matcher m = RELATIVE.matcher(v);
			if (m.matches()) {
				int d = m.group(2) == null ? 0 : Integer.parseInt(m.group(2)) * ("-".equals(m.group(1)) ? -1 : 1);
				v = today.plusDays(d).format(DAY) + m.group(3);
			}
			r.a.put(n.getNodeName(), v);
		}
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				r.add(read((Element) n, today));
		return r;
	}

	/**
	 * Expands repeated lessons into dated ones, gives every lesson its status and every student of a
	 * lesson's class a mark (the lesson-student record: attendance, evaluation, replies), merging the
	 * marks the file writes out.
	 */
	private static void prepare(Rec school) {
		String today = today();
		int seq = 0;
		for (Rec v : school.kids("video")) {
			school.kids.remove(v);
			LocalDateTime t = LocalDateTime.parse(v.get("from"), MINUTE), end = LocalDateTime.parse(v.get("to"), MINUTE);
			for (; t.isBefore(end); t = t.plusMinutes(v.num("every")))
				school.add(new Rec("video").set("camera", v.get("camera")).set("id", ++seq).set("time", t.format(MINUTE)));
		}
		List<Rec> lessons = new ArrayList<>();
		for (Rec l : school.kids("lesson")) {
			school.kids.remove(l);
			if (l.get("every").isEmpty()) {
				lessons.add(l);
				continue;
			}
			LocalDate d = LocalDate.parse(l.get("from"));
			LocalDate to = LocalDate.parse(l.get("to"));
			for (int k = 0; !d.isAfter(to); k++, d = d.plusDays(l.num("every"))) {
				Rec one = new Rec("lesson");
				one.a.putAll(l.a);
				one.a.remove("from");
				one.a.remove("to");
				one.a.remove("every");
				one.set("id", l.num("id") + k).set("date", d.format(DAY));
				lessons.add(one);
			}
		}
		for (Rec r : school.all("reply"))
			r.a.putIfAbsent("id", String.valueOf(++seq));
		for (Rec r : school.all("msg"))
			r.a.putIfAbsent("id", String.valueOf(++seq));
		for (Rec r : school.all("reply"))
			defaults(r);
		for (Rec r : school.all("msg"))
			defaults(r);
		lessons.sort((x, y) -> (x.get("date") + x.get("start")).compareTo(y.get("date") + y.get("start")));
		List<Rec> written = school.kids("mark");
		school.kids.removeAll(written);
		int markId = school.kids("shift").isEmpty() ? 5000 : school.kids("shift").get(0).num("id") * 1000;
		for (Rec l : lessons) {
			if (l.get("status").isEmpty())
				l.set("status", l.get("date").compareTo(today) < 0 ? "1" : "0");
			school.add(l);
			Rec shift = school.byId("shift", l.get("shift"));
			for (String sid : shift.list("students")) {
				Rec m = new Rec("mark").set("id", ++markId).set("lesson", l.get("id")).set("student", sid);
				boolean held = l.is("status", 1);
				m.set("attendance", held ? "1" : "0").set("ifCost", held ? "1" : "0").set("cause", "0");
				for (Rec w : written)
					if (w.is("shift", l.get("shift")) && w.is("date", l.get("date")) && w.is("student", sid)) {
						w.a.remove("shift");
						w.a.remove("date");
						m.a.putAll(w.a);
						for (Rec reply : w.kids)
							m.add(reply);
					}
				school.add(m);
			}
		}
	}

	private static void defaults(Rec message) {
		message.a.putIfAbsent("type", "0");
		message.a.putIfAbsent("preview", "");
		message.a.putIfAbsent("length", "0");
		message.a.putIfAbsent("read", "0");
	}

	// ---------------------------------------------------------------- dates

	static String today() {
		return LocalDate.now().format(DAY);
	}

	static String now() {
		return LocalDateTime.now().format(MINUTE);
	}

	static String day(String dateTime) {
		return dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime;
	}

	/** Today's day of the week, 1 Monday .. 7 Sunday. */
	static int todayDow() {
		return LocalDate.now().getDayOfWeek().getValue();
	}

	static String plusDays(int days) {
		return LocalDate.now().plusDays(days).format(DAY);
	}

	// ---------------------------------------------------------------- errors

	/** The result code the app reads as "log in again". */
	static final int LOGIN_EXPIRED = -100;

	/** A refused request: the frame answers with this code and message in the result. */
	static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	// ---------------------------------------------------------------- request

	/** One request: its path, its parameters (query, form or multipart), uploaded files and the session's user. */
	static final class Req {
		static final class Upload {
			final String field, name;
			final byte[] bytes;

			Upload(String field, String name, byte[] bytes) {
				this.field = field;
				this.name = name;
				this.bytes = bytes;
			}
		}

		final SchoolServer s;
		final HttpExchange ex;
		final String path;
		final Map<String, String> p = new HashMap<>();
		final List<Upload> files = new ArrayList<>();
		String setCookie;
		private Rec user;

		Req(SchoolServer s, HttpExchange ex) throws IOException {
			this.s = s;
			this.ex = ex;
			this.path = ex.getRequestURI().getPath();
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			else if (body.length > 0)
				form(new String(body, StandardCharsets.UTF_8));
		}

		private void form(String s) {
			if (s == null)
				return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					p.put(decode(pair.substring(0, i)).toLowerCase(), decode(pair.substring(i + 1)));
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void multipart(byte[] body, String boundary) {
			byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, mark, 0);
			while (at >= 0) {
				int start = at + mark.length + 2;
				int next = indexOf(body, mark, start);
				if (next < 0 || start >= body.length)
					break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = attr(head, "name"), file = attr(head, "filename");
				if (file != null)
					files.add(new Upload(name, file, content));
				else if (name != null)
					p.put(name.toLowerCase(), new String(content, StandardCharsets.UTF_8));
				at = next;
			}
		}

		private static String attr(String head, String key) {
			Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] b, byte[] m, int from) {
			outer: for (int i = from; i <= b.length - m.length; i++) {
				for (int j = 0; j < m.length; j++)
					if (b[i + j] != m[j])
						continue outer;
				return i;
			}
			return -1;
		}

		/** The first of these parameters that is present (names are matched without case). */
		String p(String... names) {
			for (String n : names) {
				String v = p.get(n.toLowerCase());
				if (v != null)
					return v.trim();
			}
			return "";
		}

		int num(int def, String... names) {
			try {
				return Integer.parseInt(p(names));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		Upload file(String... kinds) {
			for (Upload u : files) {
				String n = u.name.toLowerCase() + " " + u.field.toLowerCase();
				for (String k : kinds)
					if (n.contains(k))
						return u;
			}
			return null;
		}

		/** The logged-in user: by the session cookie LoginValidate set, else by a uid parameter. */
		Rec user() {
			if (user != null)
				return user;
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			if (cookies != null)
				for (String c : cookies.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(COOKIE) && s.sessions.containsKey(kv[1]))
						return user = s.sessions.get(kv[1]);
				}
			// the pages the app opens in a browser view (Report/*.aspx) name the user by uid
			String uid = p("uid");
			if (!uid.isEmpty() && !path.toLowerCase().contains("/app/action/"))
				for (Rec u : s.data.all("user"))
					if (u.is("id", uid))
						return user = u;
			return null;
		}

		Rec school() {
			return user().school();
		}

		/** The date range asked for, or the server's own range of back..ahead days around today. */
		String[] range(int back, int ahead) {
			String a = day(p("startDate")), b = day(p("endDate"));
			return new String[] { a.isEmpty() ? plusDays(-back) : a, b.isEmpty() ? plusDays(ahead) : b };
		}

		static boolean in(String[] range, String dateTime) {
			String d = day(dateTime);
			return d.compareTo(range[0]) >= 0 && d.compareTo(range[1]) <= 0;
		}

		/**
		 * Writes the paging elements and returns the asked page. The app sends pageIndex 0 for the
		 * first page and the page number the server returned, plus one, for the next.
		 */
		<T> List<T> page(Xml x, List<T> all, String[] range) {
			int size = num(10, "pageSize");
			if (size <= 0)
				size = 10;
			int count = (all.size() + size - 1) / size;
			int index = Math.max(1, num(0, "pageIndex"));
			x.el("pageSize", size).el("pageIndex", index).el("totalCount", all.size()).el("pageCount", count);
			if (range != null)
				x.el("startDate", range[0]).el("endDate", range[1]);
			int from = Math.min(all.size(), (index - 1) * size);
			return all.subList(from, Math.min(all.size(), from + size));
		}
	}

	// ---------------------------------------------------------------- XML

	/** A small XML writer: elements with escaped text, opened and closed in order. */
	static final class Xml {
		private final StringBuilder b = new StringBuilder();
		private final Deque<String> open = new ArrayDeque<>();

		Xml(String root) {
			if (root != null) {
				b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				open(root);
			}
		}

		Xml open(String tag) {
			b.append('<').append(tag).append('>');
			open.push(tag);
			return this;
		}

		Xml close() {
			b.append("</").append(open.pop()).append('>');
			return this;
		}

		Xml el(String tag, Object value) {
			b.append('<').append(tag).append('>').append(esc(String.valueOf(value == null ? "" : value))).append("</").append(tag).append('>');
			return this;
		}

		/** Elements named by pairs: xml name, attribute of the record. */
		Xml rec(Rec r, String... pairs) {
			for (int i = 0; i < pairs.length; i += 2)
				el(pairs[i], r.get(pairs[i + 1]));
			return this;
		}

		Xml result(int code, String message) {
			return open("result").el("errorCode", code).el("errorMessage", message).close();
		}

		Xml append(Xml fragment) {
			while (!fragment.open.isEmpty())
				fragment.close();
			b.append(fragment.b);
			return this;
		}

		static String esc(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}

		@Override
		public String toString() {
			while (!open.isEmpty())
				close();
			return b.toString();
		}
	}
}
