// Stands in for the service's HTTP servers (tumorsp_app, belnelia_tumorsp_app, clinic_app API and the km_jkyh_resource / resource file server): routing, Des3 transport encoding, form and multipart parsing, uploads and image files.
package backend;

import com.alibaba.fastjson.JSONObject;
import com.belnelia.docstudiopatient.security.Des3;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in. The app reaches it through the JVM proxy setting, so request lines carry absolute
 * URLs; the path's base segment (/tumorsp_app, /belnelia_tumorsp_app, /clinic_app, /app before /app/...,
 * /km_jkyh_resource) is dropped and the rest (e.g. /app/user/login.do) picks the handler in {@link Store}.
 * Every parameter value except locale arrives Des3-encoded (query or form body; a value that is not
 * Des3 text is taken as it is), and answers go back Des3-encoded unless the request came in plain.
 */
public class Backend {
	public static final String DEMO_PHONE = "13800000000", DEMO_PASSWORD = "123456";
	/** a token the seed gives the demo patient, valid from the start (for tests that begin logged in) */
	public static final String DEMO_TOKEN = "DEMO-TOKEN-13800000000";
	public static final String UPLOAD_PATH = "/message/savepicturebyandroid.do";

	private static final String[] BASES = {"/belnelia_tumorsp_app", "/tumorsp_app", "/clinic_app", "/km_jkyh_resource"};
	private static final String[] FILE_BASES = {"/km_jkyh_resource", "/resource"};
	/** a 16x16 light steel blue PNG */
	private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR4nGPYcOQeSYhhVMOohuGrAQCaU1If0XVhzQAAAABJRU5ErkJggg==");

	private final Store store;
	private final HttpServer server;
	private final ExecutorService executor;
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private final AtomicInteger uploads = new AtomicInteger();
	private volatile String lastPath;
	private volatile Map<String, String> lastParams = Collections.emptyMap();

	private Backend(Store store, HttpServer server, ExecutorService executor) {
		this.store = store;
		this.server = server;
		this.executor = executor;
	}

	/** Binds 127.0.0.1:port (0 = any free port) and serves on daemon threads. */
	public static Backend start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			ExecutorService executor = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			});
			Backend b = new Backend(new Store(readSeed()), server, executor);
			server.createContext("/", b::handle);
			server.setExecutor(executor);
			server.start();
			return b;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
		System.out.println("[backend] listening on 127.0.0.1:" + b.port());
		new CountDownLatch(1).await();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** the last SMS code sent to the phone (null if none is pending) */
	public String smsCode(String phone) {
		return store.smsCode(phone);
	}

	/** the API path of the last request after the base segment, e.g. /app/user/login.do */
	public String lastPath() {
		return lastPath;
	}

	/** the decoded parameters of the last request */
	public Map<String, String> lastParams() {
		return lastParams;
	}

	/** every request so far as "METHOD path {decoded params}" */
	public List<String> requests() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** the live state of a patient (userId, memId, password, tokens, profile, favourites, addresses, recipes,
	 * advice, consults, bookings, messages), or null; read it, don't change it */
	public JSONObject user(String phone) {
		return store.byPhone(phone);
	}

	/** the newest token of the patient, or null */
	public String tokenOf(String phone) {
		JSONObject u = store.byPhone(phone);
		return u == null || u.getJSONArray("tokens").isEmpty() ? null
				: u.getJSONArray("tokens").getString(u.getJSONArray("tokens").size() - 1);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if ("GET".equals(ex.getRequestMethod()) && !path.endsWith(".do")) { // files: /km_jkyh_resource/..., /resource/...
				for (String base : FILE_BASES) {
					if (path.startsWith(base)) {
						path = path.substring(base.length());
						break;
					}
				}
				log.add("GET " + path);
				serveFile(ex, path);
				return;
			}
			String route = route(path);
			Map<String, String> raw = new LinkedHashMap<>();
			Map<String, byte[]> files = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), raw);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type, raw, files);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), raw);
			}
			Map<String, String> params = new LinkedHashMap<>();
			boolean any = false, decoded = false;
			for (Map.Entry<String, String> e : raw.entrySet()) {
				if ("locale".equals(e.getKey())) {
					params.put(e.getKey(), e.getValue());
					continue;
				}
				String plain = decrypt(e.getValue());
				params.put(e.getKey(), plain == null ? e.getValue() : plain);
				any = true;
				decoded |= plain != null;
			}
			boolean encrypted = !any || decoded; // a request sent plain (HttpClient with encrypt=false) is answered plain
			lastPath = route;
			lastParams = Collections.unmodifiableMap(params);
			log.add(ex.getRequestMethod() + " " + route + " " + params + (files.isEmpty() ? "" : " files=" + files.keySet()));
			String answer;
			if (UPLOAD_PATH.equals(route)) {
				answer = Des3.encode(storeUploads(files));
			} else {
				String json = store.call(route, params).toJSONString();
				answer = encrypted ? Des3.encode(json) : json;
			}
			send(ex, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** drops the base segment: /tumorsp_app/app/x.do, /app/app/x.do, /clinic_app/app/x.do -> /app/x.do */
	static String route(String path) {
		for (String base : BASES) {
			if (path.startsWith(base + "/")) {
				path = path.substring(base.length());
				break;
			}
		}
		return path.startsWith("/app/app/") ? path.substring(4) : path;
	}

	/** the plain text of a Des3 value, or null when the value is not Des3 text */
	static String decrypt(String v) {
		if (v == null || v.isEmpty()) return null;
		for (String c : new String[] {v, v.replace(' ', '+')}) {
			try {
				byte[] bytes = Base64.getMimeDecoder().decode(c);
				if (bytes.length == 0 || bytes.length % 8 != 0) continue;
			} catch (IllegalArgumentException e) {
				continue;
			}
			String plain = Des3.decode(c);
			if (plain != null && strip(Des3.encode(plain)).equals(strip(c))) return plain;
		}
		return null;
	}

	private static String strip(String s) {
		return s.replaceAll("\\s", "");
	}

	private String storeUploads(Map<String, byte[]> files) {
		List<String> paths = new ArrayList<>();
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (Map.Entry<String, byte[]> f : files.entrySet()) {
			String name = f.getKey().substring(f.getKey().indexOf('\n') + 1);
			int dot = name.lastIndexOf('.');
			String ext = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot).toLowerCase() : ".jpg";
			String p = "/upload/patient/" + day + "/" + (100000 + uploads.incrementAndGet()) + ext;
			store.putFile(p, f.getValue());
			paths.add(p);
		}
		return String.join(",", paths);
	}

	private void serveFile(HttpExchange ex, String path) throws IOException {
		byte[] data = store.file(path);
		if (data == null) {
			send(ex, 200, "image/png", PLACEHOLDER_PNG); // any unknown image: a placeholder, so image loading never fails
			return;
		}
		String p = path.toLowerCase();
		String type = p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif"
				: p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}

	static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** form fields go to fields; file parts go to files under "fieldName\nfileName", in arrival order */
	static void parseMultipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start), head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
			String name = n.find() ? n.group(1) : "part" + files.size();
			if (f.find()) {
				files.put(name + "\n" + f.group(1), content);
			} else {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** stubs/server/seed.json under the working directory (the project root under Maven), else -Dbackend.seed */
	static String readSeed() throws IOException {
		Path f = Paths.get("stubs/server/seed.json");
		if (!Files.exists(f) && System.getProperty("backend.seed") != null) f = Paths.get(System.getProperty("backend.seed"));
		return Files.readString(f, StandardCharsets.UTF_8);
	}
}
