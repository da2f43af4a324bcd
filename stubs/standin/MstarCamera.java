/*
 * A plain stand-in for an MStar Wi-Fi dash camera, for tests and runs on this machine (the app reads its
 * address from -Dmstar.ip). Port 80: /cgi-bin/Config.cgi?action=get|set|del|dir answered in the plain text the
 * app parses ("0\nOK\n" then key=value lines; a failure is only its code line: 703 bad request, 716 SD card),
 * from a property table (firmware, resolutions, status with one-shot ADAS alarms, camera id, ADAS values, the
 * clock); the SD card's files under /SD/Normal and /SD/Photo, with thumbnails under /thumb/Normal and
 * /thumb/Photo. Port 554 (the live stream rtsp://<ip>/liveRTSP/av1) only accepts connections.
 * Start: java -cp <classes> standin.MstarCamera 127.0.72.1
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MstarCamera {

	public static final String STATUS = "Camera.Preview.MJPEG.status.";
	static final List<String> VIDEO_RES = Arrays.asList("3.2K30", "2.5K30", "1080P60", "1080P30", "720P60", "720P30", "VGA");
	static final List<String> IMAGE_RES = Arrays.asList("12MP", "8MP", "5MP", "3MP", "2MP", "1.2MP", "VGA");

	public static class CardFile {
		public final String path, time;
		public final byte[] data;
		CardFile(String path, String time, byte[] data) { this.path = path; this.time = time; this.data = data; }
	}

	/** Properties by name, as get reports them. */
	public final Map<String, String> properties = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** The SD card: path (/SD/Normal/x.MP4, /SD/Photo/x.JPG) to file, in listing order. */
	public final Map<String, CardFile> card = Collections.synchronizedMap(new LinkedHashMap<String, CardFile>());
	/** Every Config.cgi query received, as sent. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** When false, record, capture and listing answer 716. */
	public volatile boolean sdCard = true;
	/** The camera clock minus the host's, in ms; set by TimeSettings. */
	public volatile long clockOffset;
	/** When above 0, a card file is sent chunked and its connection dropped after this many bytes. */
	public volatile int cutAfter;
	/** Connections accepted on the rtsp port. */
	public volatile int rtspConnections;

	private final Map<String, String> alarms = new LinkedHashMap<String, String>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "mstar-standin");
		t.setDaemon(true);
		return t;
	});
	private final ServerSocket rtsp;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private int counter = 2;

	private MstarCamera(String host) throws IOException {
		properties.put("Camera.Menu.FWversion", "MSTAR-STANDIN-V1.0");
		properties.put("Camera.Menu.VideoRes", "1080P30");
		properties.put("Camera.Menu.ImageRes", "12MP");
		properties.put(STATUS + "mode", "Videomode");
		properties.put(STATUS + "record", "Standby");
		properties.put("Camera.Menu.Adas.Enable", "1");
		properties.put("Camera.Menu.Adas.Height", "120");
		properties.put("Camera.Menu.Adas.Yone", "300");
		properties.put("Camera.Menu.Adas.Ytwo", "420");
		properties.put("Camera.Preview.Source.1.Camid", "front");
		add("/SD/Normal/FILE0001.MP4", "2026-12-01 10:00:00", NtkCamera.video(3000));
		add("/SD/Normal/FILE0002.MP4", "2026-12-01 10:05:00", NtkCamera.video(5000));
		add("/SD/Photo/IMG0001.JPG", "2026-12-01 10:10:00", NtkCamera.jpeg(64, 48, Color.ORANGE));
		add("/SD/Photo/IMG0002.JPG", "2026-12-01 10:11:00", NtkCamera.jpeg(64, 48, Color.CYAN));
		InetAddress addr = InetAddress.getByName(host);
		http = HttpServer.create(new InetSocketAddress(addr, 80), 50);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		rtsp = new ServerSocket();
		try {
			rtsp.setReuseAddress(true);
			rtsp.bind(new InetSocketAddress(addr, 554));
		} catch (IOException e) {
			http.stop(0);
			rtsp.close();
			pool.shutdownNow();
			throw e;
		}
		pool.execute(this::accept);
		http.start();
	}

	public static MstarCamera start(String host) throws IOException {
		return new MstarCamera(host);
	}

	public void stop() {
		http.stop(0);
		NtkCamera.close(rtsp);
		for (Socket s : clients) NtkCamera.close(s);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.72.1";
		start(host);
		System.out.println("MstarCamera on " + host + ": 80, 554");
		new CountDownLatch(1).await();
	}

	/** Queues an ADAS alarm (ldws=LEFT|RIGHT, fcws=ALARM, sag=ALARM) for the next status reply only. */
	public void raiseAlarm(String key, String value) {
		synchronized (alarms) {
			alarms.put(key, value);
		}
	}

	/** The paths on the card in folder Normal or Photo. */
	public List<String> files(String folder) {
		List<String> l = new ArrayList<String>();
		synchronized (card) {
			for (String p : card.keySet()) {
				if (p.startsWith("/SD/" + folder + "/")) l.add(p);
			}
		}
		return l;
	}

	private void add(String path, String time, byte[] data) {
		card.put(path, new CardFile(path, time, data));
	}

	private synchronized String newPath(String folder, String ext) {
		return "/SD/" + folder + String.format("/%s%04d.", "Photo".equals(folder) ? "IMG" : "FILE", ++counter) + ext;
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + clockOffset));
	}

	private void accept() {
		while (!rtsp.isClosed()) {
			try {
				final Socket s = rtsp.accept();
				rtspConnections++;
				clients.add(s);
				pool.execute(() -> drain(s));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Reads and drops whatever the app sends, holding the connection until it closes. */
	private void drain(Socket s) {
		// Nothing is ever written back on port 554, so an RTSP request such as OPTIONS or DESCRIBE
		// gets no reply in this stub, unlike an RTSP server, which answers each request with a
		// status line.
		try (InputStream in = s.getInputStream()) {
			byte[] b = new byte[4096];
			while (in.read(b) != -1) {
				// dropped
			}
		} catch (IOException e) {
			// closed
		}
		clients.remove(s);
		NtkCamera.close(s);
	}

	private void handle(HttpExchange ex) throws IOException {
		CardFile cut = cutAfter > 0 ? card.get(ex.getRequestURI().getRawPath()) : null;
		if (cut != null) {
			NtkCamera.cutShort(ex, cut.data, cutAfter, 0);
		}
		try {
			String path = ex.getRequestURI().getRawPath();
			if ("/cgi-bin/Config.cgi".equals(path)) {
				requests.add(ex.getRequestURI().getRawQuery());
				String body = command(query(ex.getRequestURI().getRawQuery()));
				send(ex, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
				return;
			}
			boolean thumb = path.startsWith("/thumb/");
			CardFile f = card.get(thumb ? "/SD" + path.substring(6) : path);
			if (f == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (thumb) {
				send(ex, 200, "image/jpeg", NtkCamera.jpeg(16, 12, Color.GRAY));
			} else {
				send(ex, 200, path.endsWith(".JPG") ? "image/jpeg" : "video/mp4", f.data);
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private String command(Map<String, String> q) {
		String action = q.get("action"), property = q.get("property"), value = q.get("value");
		if (action == null || property == null) return "703\n";
		switch (action) {
		case "get":
			return get(property);
		case "set":
			return set(property, value);
		case "del":
			return card.remove(property) != null ? "0\nOK\n" : "703\n";
		case "dir":
			return dir(property, q.get("from"), q.get("count"));
		default:
			return "703\n";
		}
	}

	private String get(String property) {
		StringBuilder s = new StringBuilder("0\nOK\n");
		if (property.equals("Camera.Preview.MJPEG.TimeStamp.*")) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis() + clockOffset);
			String t = "Camera.Preview.MJPEG.TimeStamp.";
			s.append(t).append("year=").append(c.get(Calendar.YEAR)).append('\n')
					.append(t).append("month=").append(c.get(Calendar.MONTH) + 1).append('\n')
					.append(t).append("day=").append(c.get(Calendar.DAY_OF_MONTH)).append('\n')
					.append(t).append("hour=").append(c.get(Calendar.HOUR_OF_DAY)).append('\n')
					.append(t).append("minute=").append(c.get(Calendar.MINUTE)).append('\n')
					.append(t).append("second=").append(c.get(Calendar.SECOND)).append('\n');
			return s.toString();
		}
		boolean all = property.endsWith(".*");
		String prefix = all ? property.substring(0, property.length() - 1) : property;
		int n = 0;
		synchronized (properties) {
			for (Map.Entry<String, String> e : properties.entrySet()) {
				if (all ? e.getKey().startsWith(prefix) : e.getKey().equals(prefix)) {
					s.append(e.getKey()).append('=').append(e.getValue()).append('\n');
					n++;
				}
			}
		}
		if (property.equals(STATUS + "*")) {
			synchronized (alarms) {
				for (Map.Entry<String, String> e : alarms.entrySet()) {
					s.append(STATUS).append(e.getKey()).append('=').append(e.getValue()).append('\n');
				}
				alarms.clear();
			}
		}
		return n == 0 ? "703\n" : s.toString();
	}

	private String set(String property, String value) {
		if (value == null) return "703\n";
		switch (property) {
		case "TimeSettings":
			try {
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
				f.setLenient(false);
				clockOffset = f.parse(value).getTime() - System.currentTimeMillis();
			} catch (ParseException e) {
				return "703\n";
			}
			return "0\nOK\n";
		case "Video":
			if (!value.equals("record") && !value.equals("capture")) return "703\n";
			if (!sdCard) return "716\n";
			if (value.equals("capture")) {
				add(newPath("Photo", "JPG"), now(), NtkCamera.jpeg(64, 48, Color.GREEN));
			} else if ("Recording".equals(properties.get(STATUS + "record"))) {
				properties.put(STATUS + "record", "Standby");
				add(newPath("Normal", "MP4"), now(), NtkCamera.video(4000));
			} else {
				properties.put(STATUS + "record", "Recording");
			}
			return "0\nOK\n";
		case "Videores":
		case "Imageres":
			if (!(property.equals("Videores") ? VIDEO_RES : IMAGE_RES).contains(value)) return "703\n";
			properties.put(property.equals("Videores") ? "Camera.Menu.VideoRes" : "Camera.Menu.ImageRes", value);
			return "0\nOK\n";
		case "AdasRoi":
			String[] v = value.split(",");
			if (v.length != 3) return "703\n";
			properties.put("Camera.Menu.Adas.Height", v[0]);
			properties.put("Camera.Menu.Adas.Yone", v[1]);
			properties.put("Camera.Menu.Adas.Ytwo", v[2]);
			return "0\nOK\n";
		default:
			return "703\n";
		}
	}

	private String dir(String folder, String from, String count) {
		if (!sdCard) return "716\n";
		int start, max;
		try {
			start = Integer.parseInt(from);
			max = Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return "703\n";
		}
		List<String> paths = files(folder);
		StringBuilder s = new StringBuilder("0\nOK\n");
		for (int i = start; i < paths.size() && i < start + max; i++) {
			CardFile f = card.get(paths.get(i));
			if (f != null) s.append(f.path).append(',').append(f.data.length).append(',').append(f.time).append('\n');
		}
		return s.toString();
	}
}
