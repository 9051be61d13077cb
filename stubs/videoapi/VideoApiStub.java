package videoapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the video API hosts that the app names (videoapi.*.example), which can't be had
 * here. It serves the catalogue in stubs/videos.tsv on 127.0.0.1, and start() points the JVM's
 * http.proxyHost / http.proxyPort at it, so the app's own URLs reach it unchanged:
 * /hp.asp the first 20 videos, /?pg=N the home list's page N (hp.asp being page 0),
 * /search.asp?k=K[&pg=N] the videos whose name or keywords hold K (pg from 1, with VideoTotal),
 * /img/ID.jpg a thumbnail of one colour made from ID; anything else 404.
 */
public class VideoApiStub {
	static final int PAGE = 20;
	static final String[] FIELDS = { "VideoId", "VideoDuration", "VideoName", "VideoImageURL", "VideoSource", "VideoPlayURL", "VideoKeywords", "Ad" };
	/** Each request's path and query, in the order received. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** The catalogue read from videos.tsv; a test may shorten it. */
	public final List<String[]> videos = new ArrayList<String[]>();
	/** Milliseconds to wait before each answer, so that a test can act while a fetch is on its way. */
	public volatile int delay;
	private final HttpServer server;

	private VideoApiStub() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/videos.tsv"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.isEmpty()) {
				videos.add(line.split("\t"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on a free port and sends the app's HTTP to it. */
	public static VideoApiStub start() throws IOException {
		VideoApiStub stub = new VideoApiStub();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + stub.server.getAddress().getPort());
		return stub;
	}

	/** Stops serving; the proxy setting stays, so the app's requests now fail to connect. */
	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String raw = ex.getRequestURI().getRawQuery();
		requests.add(raw == null ? path : path + "?" + raw);
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] body;
		String type = "application/json; charset=utf-8";
		if (path.equals("/hp.asp")) {
			body = json(videos, 0, null);
		} else if (path.equals("/") && query.containsKey("pg")) {
			body = json(videos, Integer.parseInt(query.get("pg")), null);
		} else if (path.equals("/search.asp") && query.containsKey("k")) {
			String key = query.get("k");
			List<String[]> found = new ArrayList<String[]>();
			for (String[] v : videos) {
				if (v[2].contains(key) || v[6].contains(key)) {
					found.add(v);
				}
			}
			body = json(found, Integer.parseInt(query.getOrDefault("pg", "1")) - 1, found.size());
		} else if (path.matches("/img/\\d+\\.jpg")) {
			body = thumbnail(Integer.parseInt(path.replaceAll("\\D", "")));
			type = "image/jpeg";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** One line: {"ItemCount":n,"0":{…},…[,"VideoTotal":t]}, for page number page of list. */
	private static byte[] json(List<String[]> list, int page, Integer total) {
		int from = Math.min(list.size(), Math.max(0, page) * PAGE);
		List<String[]> items = list.subList(from, Math.min(list.size(), from + PAGE));
		StringBuilder sb = new StringBuilder("{\"ItemCount\":" + items.size());
		for (int i = 0; i < items.size(); i++) {
			sb.append(",\"").append(i).append("\":{");
			for (int f = 0; f < FIELDS.length; f++) {
				sb.append(f == 0 ? "" : ",").append('"').append(FIELDS[f]).append("\":");
				sb.append(f == 7 ? items.get(i)[f] : quote(items.get(i)[f]));
			}
			sb.append('}');
		}
		if (total != null) {
			sb.append(",\"VideoTotal\":").append(total);
		}
		return sb.append("}\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c > 126 ? String.format("\\u%04x", (int) c) : "" + c);
		}
		return sb.append('"').toString();
	}

	/** An 80x60 JPEG of one colour taken from the video's id. */
	private static byte[] thumbnail(int id) throws IOException {
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		int rgb = (int) (id * 2654435761L) & 0xffffff;
		for (int y = 0; y < 60; y++) {
			for (int x = 0; x < 80; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
