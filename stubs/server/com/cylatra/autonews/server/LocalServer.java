package com.cylatra.autonews.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's two HTTP JSON APIs (content and account), which can't be had here: the
 * local server that replaces them in tests and the launcher. It listens on port 80 and, with TLS, on 443 at the address of the first host in
 * stubs/hosts, so every URL of the app reaches it through {@code -Djdk.net.hosts.file=stubs/hosts}.
 * A POST carries the form field {@code info} (JSON text, form-encoded, or multipart with the
 * avatar under "file"); its {@code code} picks the answer of {@link Api}, sent as
 * {@code {"code":200,"data":...}} or {@code {"code":<error>,"data":"<error text>"}}. A GET serves
 * the news template and its css/js, uploaded avatars, a solid-colour PNG for any other path under
 * /img/ (the client's /106-style size suffixes name the same picture), and under /sms/&lt;mobile&gt;
 * the validation code last issued for that phone (for {@link #smsCode}).
 */
public final class LocalServer {

	private static final String DATA = "stubs/server/data.json";
	private static final String HOSTS = "stubs/hosts";
	private static final String KEYSTORE = "target/tls/server.jks";
	private static final Pattern SIZE_SUFFIX = Pattern.compile("/1\\d\\d$");

	/** Set once the server runs in this JVM (Robolectric may load this class once per sandbox). */
	private static final String STARTED = "autonews.localServer";

	private LocalServer() {
	}

	/**
	 * Loads the seed data and starts the server; later calls, from any class loader of this JVM, do
	 * nothing. The server's threads are daemons, so it ends with the JVM.
	 */
	public static synchronized void start() {
		if (System.getProperty(STARTED) != null) {
			return;
		}
		try {
			Api store = new Api(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), UTF_8)));
			InetAddress address = InetAddress.getByName(firstHost());
			HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls()));
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "local-server");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", exchange -> serve(store, exchange));
				server.setExecutor(pool);
			}
			// The servers' dispatcher threads take the daemon status of the thread that starts them.
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			System.setProperty(STARTED, address.getHostAddress());
		} catch (Exception e) {
			throw new IllegalStateException("local server did not start", e);
		}
	}

	/**
	 * The validation code that request 1004 last issued for this phone (no SMS is sent), or null.
	 * Asked of the running server (GET /sms/&lt;mobile&gt;), so it works from any class loader.
	 */
	public static String smsCode(String mobile) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL("http://" + firstHost() + "/sms/" + mobile).openConnection();
			if (connection.getResponseCode() != 200) {
				return null;
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), UTF_8);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Column 2 of the first line of stubs/hosts that is not a comment. */
	private static String firstHost() throws IOException {
		for (String line : Files.readAllLines(Paths.get(HOSTS), UTF_8)) {
			String[] columns = line.trim().split("\\s+");
			if (!line.trim().startsWith("#") && columns.length > 1) {
				return columns[1];
			}
		}
		throw new IOException("no host in " + HOSTS);
	}

	private static SSLContext tls() throws Exception {
		KeyStore keys = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "changeit".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		// Sets up the JDK's TLS tables now: at the first handshake Robolectric's Conscrypt, put first among
		// the providers for each test, would be asked for them and fail (ECFieldF2m), and port 443 never answers.
		context.createSSLEngine();
		return context;
	}

	private static void serve(Api store, HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod())) {
				String picture = SIZE_SUFFIX.matcher(path).replaceFirst("");
				byte[] upload;
				String text;
				String code;
				synchronized (store) {
					upload = store.upload(picture);
					text = store.staticText(path);
					code = path.startsWith("/sms/") ? store.smsCode(path.substring(5)) : null;
				}
				if (code != null) {
					send(exchange, 200, "text/plain", code.getBytes(UTF_8));
				} else if (upload != null) {
					send(exchange, 200, "image/jpeg", upload);
				} else if (text != null) {
					String type = path.endsWith(".css") ? "text/css" : path.endsWith(".js") ? "application/javascript" : "text/html";
					send(exchange, 200, type + ";charset=utf-8", text.getBytes(UTF_8));
				} else if (path.startsWith("/img/")) {
					send(exchange, 200, "image/png", png(picture));
				} else {
					send(exchange, 404, "text/plain", "not found".getBytes(UTF_8));
				}
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> fields = new HashMap<>();
			byte[][] file = new byte[1][];
			if (type != null && type.startsWith("multipart/form-data")) {
				readMultipart(body, type, fields, file);
			} else {
				readForm(new String(body, UTF_8), fields);
			}
			JSONObject reply;
			try {
				JSONObject info = new JSONObject(fields.getOrDefault("info", ""));
				Object data;
				synchronized (store) {
					data = store.handle(info, exchange.getRequestHeaders().getFirst("Host"), file[0]);
				}
				reply = Api.obj("code", 200, "data", data);
			} catch (Api.Fail fail) {
				reply = Api.obj("code", fail.code, "data", fail.getMessage());
			} catch (JSONException e) {
				reply = Api.obj("code", 400, "data", "请求格式错误");
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply = Api.obj("code", 500, "data", "服务器内部错误");
			}
			send(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes(UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void readForm(String body, Map<String, String> fields) {
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
	}

	/** Text parts go to fields (UTF-8), the file part named "file" to file[0]. */
	private static void readMultipart(byte[] body, String type, Map<String, String> fields, byte[][] file) {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!boundary.find()) {
			return;
		}
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) {
				continue;
			}
			String headers = part.substring(0, end);
			String content = part.substring(end + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			Matcher field = name.matcher(headers);
			if (!field.find()) {
				continue;
			}
			byte[] bytes = content.getBytes(ISO_8859_1);
			if (headers.contains("filename=")) {
				if ("file".equals(field.group(1))) {
					file[0] = bytes;
				}
			} else {
				fields.put(field.group(1), new String(bytes, UTF_8));
			}
		}
	}

	/** A small PNG in one colour taken from the path. */
	private static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}
}
