/*
 * Stand-in backend of this project's client (not the real service): the parameters of one request,
 * read from the query string and from a url-encoded or multipart body, UTF-8. When a name comes twice
 * the first value counts (the client sends "phone" twice in user.password).
 */
package eduapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class Params {

	static final class Upload {
		final String filename;
		final byte[] data;

		Upload(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();

	/** The value, or "" when the parameter is absent. */
	String get(String name) {
		String v = values.get(name);
		return v == null ? "" : v;
	}

	boolean has(String name) {
		return values.containsKey(name);
	}

	Upload upload(String name) {
		return uploads.get(name);
	}

	Map<String, String> all() {
		return values;
	}

	private void add(String name, String value) {
		if (!values.containsKey(name)) {
			values.put(name, value);
		}
	}

	static Params read(HttpExchange ex) throws IOException {
		Params p = new Params();
		p.addEncoded(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		if (body.length > 0) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String lower = type == null ? "" : type.toLowerCase();
			if (lower.startsWith("multipart/")) {
				p.addMultipart(body, boundaryOf(type));
			} else {
				p.addEncoded(new String(body, UTF8));
			}
		}
		return p;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private void addEncoded(String raw) throws UnsupportedEncodingException {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private static String boundaryOf(String contentType) {
		for (String piece : contentType.split(";")) {
			String s = piece.trim();
			if (s.toLowerCase().startsWith("boundary=")) {
				String b = s.substring("boundary=".length());
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return "";
	}

	private void addMultipart(byte[] body, String boundary) {
		if (boundary.length() == 0) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(UTF8);
		int start = indexOf(body, delim, 0);
		while (start >= 0) {
			int partStart = start + delim.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				return;
			}
			partStart = skipLineBreak(body, partStart);
			int next = indexOf(body, delim, partStart);
			if (next < 0) {
				return;
			}
			int partEnd = next;
			if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n') {
				partEnd -= 2;
			}
			addPart(body, partStart, partEnd);
			start = next;
		}
	}

	private static int skipLineBreak(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private void addPart(byte[] body, int from, int to) {
		int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), from);
		if (headEnd < 0 || headEnd > to) {
			return;
		}
		String head = new String(body, from, headEnd - from, UTF8);
		byte[] content = new byte[to - (headEnd + 4)];
		System.arraycopy(body, headEnd + 4, content, 0, content.length);
		String name = null;
		String filename = null;
		Charset charset = UTF8;
		for (String line : head.split("\r\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = attribute(line, "name");
				filename = attribute(line, "filename");
			} else if (lower.startsWith("content-type:") && lower.contains("charset=")) {
				String cs = line.substring(lower.indexOf("charset=") + 8).trim();
				int semi = cs.indexOf(';');
				if (semi >= 0) {
					cs = cs.substring(0, semi).trim();
				}
				try {
					charset = Charset.forName(cs);
				} catch (RuntimeException e) {
					charset = UTF8;
				}
			}
		}
		if (name == null) {
			return;
		}
		if (filename != null) {
			if (!uploads.containsKey(name)) {
				uploads.put(name, new Upload(filename, content));
			}
		} else {
			add(name, new String(content, charset));
		}
	}

	private static String attribute(String header, String attr) {
		for (String piece : header.split(";")) {
			String s = piece.trim();
			if (s.startsWith(attr + "=")) {
				String v = s.substring(attr.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
