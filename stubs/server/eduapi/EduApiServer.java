/*
 * Stand-in backend of this project's client (not the real service). The real api.php server cannot be
 * had, so this small JDK-only HTTP server answers the client's api.php methods from its own data file
 * (stubs/server/eduapi-data.json, or the file named by the system property eduapi.data), serves
 * solid-colour PNGs for /img/ paths, uploaded avatars under /uploads/, and a plain HTML page for any
 * other path. It answers on any Host header; stubs/hosts points the client's host names here.
 * SMS codes are not sent: they are printed to stdout and kept for lastAuthCode(phone).
 */
package eduapi;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class EduApiServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String DEFAULT_DATA = "stubs/server/eduapi-data.json";

	private final HttpServer http;
	private final ExecutorService pool;
	private final EduApi api;
	private final Map<String, Object> pages;
	private final File uploadDir;
	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	private EduApiServer(HttpServer http, ExecutorService pool, EduApi api, Map<String, Object> pages,
			File uploadDir) {
		this.http = http;
		this.pool = pool;
		this.api = api;
		this.pages = pages;
		this.uploadDir = uploadDir;
	}

	/** Binds 0.0.0.0:port and serves a fresh state read from the data file. */
	public static EduApiServer start(int port) throws IOException {
		File dataFile = new File(System.getProperty("eduapi.data", DEFAULT_DATA));
		Map<String, Object> db = EduApi.map(Json.parse(new String(Files.readAllBytes(dataFile.toPath()), UTF8)));
		File uploadDir = Files.createTempDirectory("eduapi-uploads").toFile();
		HttpServer http = HttpServer.create(new InetSocketAddress("0.0.0.0", port), 0);
		ExecutorService pool = Executors.newCachedThreadPool();
		final EduApiServer server = new EduApiServer(http, pool, new EduApi(db, uploadDir),
				EduApi.map(db.get("pages")), uploadDir);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					server.handle(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					server.send(ex, 500, "text/plain; charset=utf-8", "error".getBytes(UTF8));
				} finally {
					ex.close();
				}
			}
		});
		http.setExecutor(pool);
		http.start();
		System.out.println("[eduapi] listening on port " + port + " with data " + dataFile.getPath()
				+ ", uploads in " + uploadDir);
		return server;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		File[] dirs = uploadDir.listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				File[] files = dir.listFiles();
				if (files != null) {
					for (File f : files) {
						f.delete();
					}
				}
				dir.delete();
			}
		}
		uploadDir.delete();
	}

	/** The last SMS code sent to the phone, or null. */
	public String lastAuthCode(String phone) {
		return api.lastAuthCode(phone);
	}

	/** The rows of one table of the server's state, so that tests see what the client stored. */
	public List<Map<String, Object>> rows(String table) {
		return api.rows(table);
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			send(ex, 200, "image/png", image(path.substring("/img/".length())));
			return;
		}
		if (path.startsWith("/uploads/")) {
			sendUpload(ex, path.substring("/uploads/".length()));
			return;
		}
		if (path.endsWith("/api.php")) {
			Params p = Params.read(ex);
			String method = p.get("method");
			log(ex, p);
			if ("invite.inviteRule".equals(method)) {
				sendPage(ex, "invite_rule");
				return;
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(api.call(method, p)).getBytes(UTF8));
			return;
		}
		sendPage(ex, pageKey(path, ex.getRequestURI().getRawQuery()));
	}

	private static void log(HttpExchange ex, Params p) {
		StringBuilder sb = new StringBuilder("[eduapi] ").append(ex.getRequestMethod()).append(' ')
				.append(p.get("method"));
		for (Map.Entry<String, String> e : p.all().entrySet()) {
			String k = e.getKey();
			if (k.equals("method")) {
				continue;
			}
			boolean secret = k.equals("password") || k.equals("newpass") || k.equals("pre_pwd") || k.equals("pwd");
			sb.append(' ').append(k).append('=').append(secret ? "***" : e.getValue());
		}
		System.out.println(sb);
	}

	/** A solid-colour PNG; the colour follows the name. */
	private byte[] image(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
			float hue = (name.hashCode() & 0xffff) / 65536f;
			int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			images.put(name, png);
		}
		return png;
	}

	private void sendUpload(HttpExchange ex, String rest) throws IOException {
		int slash = rest.indexOf('/');
		String dir = slash < 0 ? "" : rest.substring(0, slash);
		String name = slash < 0 ? rest : rest.substring(slash + 1);
		File file = new File(new File(uploadDir, dir), name);
		if (dir.contains("..") || name.contains("..") || name.contains("/") || !file.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
			return;
		}
		String lower = name.toLowerCase();
		String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	/** Picks the page for the client's web links (exam calendar, about, agreement, download, ...). */
	private static String pageKey(String path, String rawQuery) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String c = q.containsKey("c") ? q.get("c") : "";
		String m = q.containsKey("m") ? q.get("m") : "";
		String a = q.containsKey("a") ? q.get("a") : "";
		if ("xieyi".equals(m)) {
			return "xieyi";
		} else if ("exam".equals(c) || "about".equals(c) || "download".equals(c) || "share".equals(c)) {
			return c;
		} else if ("xieyi".equals(c)) {
			return "report_xieyi";
		} else if ("point".equals(a) || "credit".equals(a) || "bring".equals(a)) {
			return a;
		} else if (path.endsWith("nj.html")) {
			return "home";
		}
		return "default";
	}

	private void sendPage(HttpExchange ex, String key) throws IOException {
		Map<String, Object> page = EduApi.map(pages.containsKey(key) ? pages.get(key) : pages.get("default"));
		String title = EduApi.s(page, "title");
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + EduApi.s(page, "body") + "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF8));
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.flush();
	}
}
