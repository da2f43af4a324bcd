/*
 * A plain stand-in for a Novatek Wi-Fi dash camera, for tests and runs on this machine (the app reads its
 * address from -Dntk.ip). Port 80: the command API (GET /?custom=1&cmd=N[&par=P|&str=S], also under
 * /test.htm) answered in the XML the app parses, from a settings table that 3014 reports and a menu list (3031)
 * kept consistent with it; and the SD card under /CARDV/ (listed by 3015, served with Content-Length, thumbnails
 * by ?custom=1&cmd=4001, deleted by 4003, added to by photo 1001 and record stop 2001&par=0). Ports 554 (rtsp)
 * and 8192 (http stream) only accept connections; port 3333 keeps them open for sendNotification.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class NtkCamera {

	/** Menu of each setting: cmd, name, option Ids (Index = position). The first number is the default. */
	static final Object[][] MENUS = {
		{1002, 0, "CAPTURESIZE", "12M 4032x3024", "10M 3648x2736", "8M 3264x2448", "5M 2592x1944", "VGA 640x480"},
		{2002, 0, "MOVIE_SIZE", "1920x1080P60", "1280x720P60", "848x480P30", "640x480P30"},
		{2003, 2, "CYCLIC_REC", "OFF", "1MIN", "2MIN", "5MIN", "10MIN"},
		{2005, 4, "EV", "-2.0", "-1.5", "-1.0", "-0.5", "0.0", "+0.5", "+1.0", "+1.5", "+2.0"},
		{2007, 1, "MOVIE_AUDIO", "OFF", "ON"},
		{2008, 1, "DATE_IMPRINT", "OFF", "DATETIME", "DATE"},
		{3007, 2, "AUTO_POWER_OFF", "OFF", "1MIN", "2MIN", "5MIN", "10MIN"},
		{8002, 0, "GYRO", "OFF", "ON"},
		{8003, 2, "FOV", "SMALL", "MIDDLE", "LARGE"},
		{8004, 0, "LONG_EXPOSURE", "OFF", "1S", "2S", "5S", "10S", "30S"},
		{8005, 0, "SLOW_MOTION", "OFF", "2X", "4X"},
		{8007, 0, "FRAME_FIRST", "OFF", "ON"},
		{8008, 0, "HDMI_OUTPUT", "AUTO", "1080P30", "1080I60", "720P60"},
		{8009, 0, "FAST_BOOT", "OFF", "ON"},
		{8010, 1, "USB_POWEROFF", "OFF", "ON"},
		{8011, 0, "NIGHT_MODE", "OFF", "ON"},
		{8012, 0, "ISO", "AUTO", "ISO100", "ISO200", "ISO400", "ISO800", "ISO1600"},
		{8013, 3, "AWB", "TUNGSTEN", "CLOUDY", "DAYLIGHT", "AUTO", "UNDERWATER", "FLUORESCENT"},
		{8014, 0, "SPECIAL_EFFECT", "NORMAL", "BW", "SEPIA", "SKETCH"},
		{8015, 1, "SHARPNESS", "SHARP", "NORMAL", "SOFT"},
		{8016, 0, "FLIP", "OFF", "ON"},
		{8017, 0, "TIMELAPSE_VIDEO", "OFF", "1S", "5S", "10S"},
		{8018, 0, "DIVING_MODE", "OFF", "ON"},
		{8019, 0, "DUAL_FILES", "OFF", "ON"},
		{8020, 0, "SELF_TIMER", "OFF", "2S", "5S", "10S"},
		{8021, 0, "BURST", "OFF", "3", "5", "10"},
		{8022, 0, "AUTO_PHOTO", "OFF", "2S", "5S", "10S"},
		{8023, 0, "RAW", "OFF", "ON"},
		{8024, 1, "QUALITY", "SUPER", "FINE", "NORMAL"},
		{8025, 0, "PHOTO_DATE_STAMP", "OFF", "DATE", "DATETIME"},
		{8027, 1, "LIGHT_FREQUENCY", "50HZ", "60HZ"},
		// only in 3031: the settings screen shows 8027's status through this list as well
		{8028, -1, "COLOR", "COLOR", "BW", "SEPIA"},
		{8030, 1, "SCREEN_OFF", "OFF", "30SEC", "1MIN", "2MIN"},
		{8031, 1, "BEEP", "OFF", "ON"},
		{8032, 1, "LED", "OFF", "ON"},
		{8033, 1, "BITRATE", "LOW", "NORMAL", "HIGH"},
	};
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
	static final long CAPACITY = 32L << 30;
	static byte[] thumbnail;

	/** One file on the card; path is the URL path, e.g. /CARDV/MOVIE/X.MP4. */
	public static class CardFile {
		public final String path, time;
		public final byte[] data;
		public CardFile(String path, String time, byte[] data) { this.path = path; this.time = time; this.data = data; }
		public String name() { return path.substring(path.lastIndexOf('/') + 1); }
		public String fpath() { return "A:" + path.replace('/', '\\'); }
	}

	/** cmd -> current index, reported by 3014 and changed by &cmd=N&par=P. */
	public final Map<Integer, Integer> settings = new ConcurrentSkipListMap<Integer, Integer>();
	/** The card, by URL path, in listing order. */
	public final Map<String, CardFile> card = java.util.Collections.synchronizedMap(new LinkedHashMap<String, CardFile>());
	/** Every command received, as path?query. */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	/** When set, every command answers Status -1 (files are still served). */
	public volatile boolean fail;
	/** Milliseconds every command waits before its answer, as a camera busy switching modes does. */
	public volatile long delay;
	/** When above 0, a card file longer than this stops after this many bytes and, delay ms later, its connection
	 *  drops, as when the Wi-Fi goes mid-download (sent chunked, so the phone sees the body end early). */
	public volatile int cut;
	public volatile int mode = 1, cardState = 1, freePhotos = 2000, recordSeconds = 7384;
	public volatile boolean recording, liveView = true;
	public volatile String ssid = "Firefly8NTK", passphrase = "12345678", version = "NTK-STANDIN-V1.0";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "ntk-standin");
		t.setDaemon(true);
		return t;
	});
	private final List<ServerSocket> listeners = new CopyOnWriteArrayList<ServerSocket>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final List<Socket> notifyClients = new CopyOnWriteArrayList<Socket>();
	private int counter = 4;

	private NtkCamera(String host) throws IOException {
		reset();
		seed();
		InetAddress addr = InetAddress.getByName(host);
		http = HttpServer.create(new InetSocketAddress(addr, 80), 50);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		try {
			listen(addr, 554, false);
			listen(addr, 8192, false);
			listen(addr, 3333, true);
		} catch (IOException e) {
			stop();
			throw e;
		}
		http.start();
	}

	public static NtkCamera start(String host) throws IOException {
		return new NtkCamera(host);
	}

	public void stop() {
		http.stop(0);
		for (ServerSocket s : listeners) close(s);
		for (Socket s : clients) close(s);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.1.254";
		start(host);
		System.out.println("NtkCamera on " + host + ": 80, 554, 8192, 3333");
		new CountDownLatch(1).await();
	}

	/** Sends a notification (Status 3: Wi-Fi disconnect, 6: power off) to every 3333 client; returns how many got it. */
	public int sendNotification(String status) {
		byte[] b = (XML + "<Function>\n<Cmd>3333</Cmd>\n<Status>" + status + "</Status>\n</Function>\n")
				.getBytes(StandardCharsets.UTF_8);
		int n = 0;
		for (Socket s : notifyClients) {
			try {
				s.getOutputStream().write(b);
				s.getOutputStream().flush();
				n++;
			} catch (IOException e) {
				notifyClients.remove(s);
			}
		}
		return n;
	}

	/** Puts every setting back to its default. */
	public void reset() {
		for (Object[] m : MENUS) {
			if ((Integer) m[1] >= 0) settings.put((Integer) m[0], (Integer) m[1]);
		}
	}

	private void seed() {
		add("/CARDV/MOVIE/2026_1201_100000_001.MP4", "2026/12/01 10:00:00", video(3000));
		add("/CARDV/MOVIE/2026_1201_100500_002.MP4", "2026/12/01 10:05:00", video(5000));
		add("/CARDV/PHOTO/2026_1201_101000_003.JPG", "2026/12/01 10:10:00", jpeg(64, 48, Color.ORANGE));
		add("/CARDV/PHOTO/2026_1201_101100_004.JPG", "2026/12/01 10:11:00", jpeg(64, 48, Color.CYAN));
	}

	private void add(String path, String time, byte[] data) {
		card.put(path, new CardFile(path, time, data));
	}

	private synchronized String newPath(String folder, String ext) {
		String stamp = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
		return "/CARDV/" + folder + "/" + stamp + String.format("_%03d.", ++counter) + ext;
	}

	static byte[] video(int size) {
		byte[] b = new byte[size];
		byte[] head = {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
		System.arraycopy(head, 0, b, 0, head.length);
		return b;
	}

	static byte[] jpeg(int w, int h, Color c) {
		try {
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void listen(InetAddress addr, int port, final boolean notify) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(addr, port));
		listeners.add(server);
		pool.execute(() -> {
			while (!server.isClosed()) {
				try {
					final Socket s = server.accept();
					clients.add(s);
					if (notify) notifyClients.add(s);
					pool.execute(() -> drain(s));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	/** Reads and drops whatever the app sends, holding the connection until it closes. */
	private void drain(Socket s) {
		// On ports 554 and 8192 no request ever gets a reply in this stub, unlike an RTSP or HTTP
		// server, which answers each request with a status line; port 3333 receives data only when
		// sendNotification writes to it.
		try (InputStream in = s.getInputStream()) {
			byte[] b = new byte[4096];
			while (in.read(b) != -1) {
				// dropped
			}
		} catch (IOException e) {
			// closed
		}
		clients.remove(s);
		notifyClients.remove(s);
		close(s);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Sends the first n bytes of data chunked, waits holdMillis, then drops the connection without the last chunk,
	 *  so the phone sees the body end early. */
	static void cutShort(HttpExchange ex, byte[] data, int n, long holdMillis) throws IOException {
		ex.sendResponseHeaders(200, 0);
		ex.getResponseBody().write(data, 0, Math.min(n, data.length));
		ex.getResponseBody().flush();
		sleep(holdMillis);
		throw new IOException("cut short");
	}

	static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		CardFile cutFile = ex.getRequestURI().getRawQuery() == null ? card.get(ex.getRequestURI().getRawPath()) : null;
		if (cutFile != null && cut > 0 && cutFile.data.length > cut) {
			cutShort(ex, cutFile.data, cut, delay);
		}
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/CARDV/")) {
				CardFile f = card.get(path);
				if (f == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else if ("4001".equals(q.get("cmd"))) {
					synchronized (NtkCamera.class) {
						if (thumbnail == null) thumbnail = jpeg(16, 12, Color.GRAY);
					}
					send(ex, 200, "image/jpeg", thumbnail);
				} else {
					send(ex, 200, path.endsWith(".JPG") ? "image/jpeg" : "video/mp4", f.data);
				}
			} else if (("/".equals(path) || "/test.htm".equals(path)) && q.containsKey("cmd")) {
				commands.add(path + "?" + ex.getRequestURI().getRawQuery());
				if (delay > 0) sleep(delay);
				String body = fail ? reply(q.get("cmd"), "-1", "") : command(q);
				send(ex, 200, "text/xml", body.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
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
			if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), "ISO-8859-1"));
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String reply(String cmd, String status, String extra) {
		return XML + "<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status + "</Status>\n" + extra + "</Function>\n";
	}

	private static String value(String cmd, Object v) {
		return reply(cmd, "0", "<Value>" + v + "</Value>\n");
	}

	private static Object[] menu(int cmd) {
		for (Object[] m : MENUS) {
			if ((Integer) m[0] == cmd) return m;
		}
		return null;
	}

	private String command(Map<String, String> q) {
		String c = q.get("cmd");
		String par = q.get("par"), str = q.get("str");
		int cmd;
		try {
			cmd = Integer.parseInt(c);
		} catch (NumberFormatException e) {
			return reply(c, "-1", "");
		}
		boolean hasCard = cardState == 1;
		switch (cmd) {
		case 1001:
			if (!hasCard) return reply(c, "-1", "");
			add(newPath("PHOTO", "JPG"), now(), jpeg(64, 48, Color.GREEN));
			return reply(c, "0", "");
		case 1003:
			return value(c, hasCard ? freePhotos : 0);
		case 2001:
			if ("1".equals(par)) {
				recording = true;
			} else if (recording) {
				recording = false;
				add(newPath("MOVIE", "MP4"), now(), video(4000));
			}
			return reply(c, "0", "");
		case 2009:
			return value(c, hasCard ? recordSeconds : 0);
		case 2015:
			liveView = "1".equals(par);
			return reply(c, "0", "");
		case 3001:
			if (!"0".equals(par) && !"1".equals(par) && !"2".equals(par)) return reply(c, "-1", "");
			mode = Integer.parseInt(par);
			return reply(c, "0", "");
		case 3003:
		case 3004:
			if (str == null || str.isEmpty()) return reply(c, "-1", "");
			if (cmd == 3003) ssid = str; else passphrase = str;
			return reply(c, "0", "");
		case 3005:
		case 3006:
		case 3016:
		case 3018:
			return reply(c, "0", "");
		case 3010:
			card.clear();
			return reply(c, "0", "");
		case 3011:
			reset();
			return reply(c, "0", "");
		case 3012:
			return reply(c, "0", "<String>" + version + "</String>\n");
		case 3014:
			StringBuilder s = new StringBuilder(XML + "<Function>\n");
			for (Map.Entry<Integer, Integer> e : settings.entrySet()) {
				s.append("<Cmd>").append(e.getKey()).append("</Cmd>\n<Status>").append(e.getValue()).append("</Status>\n");
			}
			return s.append("</Function>\n").toString();
		case 3015:
			return fileList();
		case 3017:
			long used = 0;
			synchronized (card) {
				for (CardFile f : card.values()) used += f.data.length;
			}
			return value(c, hasCard ? CAPACITY - used : 0);
		case 3024:
			return value(c, cardState);
		case 3029:
			return XML + "<LIST>\n<SSID>" + esc(ssid) + "</SSID>\n<PASSPHRASE>" + esc(passphrase) + "</PASSPHRASE>\n</LIST>\n";
		case 3030:
			StringBuilder r = new StringBuilder(XML + "<LIST>\n");
			Object[] sizes = menu(2002);
			for (int i = 3; i < sizes.length; i++) {
				r.append("<Item>\n<Name>").append(sizes[i]).append("</Name>\n<Index>").append(i - 3).append("</Index>\n</Item>\n");
			}
			return r.append("</LIST>\n").toString();
		case 3031:
			return menuList();
		case 4003:
			if (str == null) return reply(c, "-1", "");
			String path = str.startsWith("A:") ? str.substring(2).replace('\\', '/') : str;
			return reply(c, card.remove(path) != null ? "0" : "-1", "");
		default:
			Object[] m = menu(cmd);
			if (m == null || (Integer) m[1] < 0) return reply(c, "-1", "");
			if (par == null) return value(c, settings.get(cmd));
			try {
				int p = Integer.parseInt(par);
				if (p < 0 || p >= m.length - 3) return reply(c, "-1", "");
				settings.put(cmd, p);
				return reply(c, "0", "");
			} catch (NumberFormatException e) {
				return reply(c, "-1", "");
			}
		}
	}

	private String fileList() {
		StringBuilder s = new StringBuilder(XML + "<LIST>\n<ALLFile>\n");
		synchronized (card) {
			for (CardFile f : card.values()) {
				s.append("<File>\n<NAME>").append(esc(f.name())).append("</NAME>\n<FPATH>").append(esc(f.fpath()))
						.append("</FPATH>\n<SIZE>").append(f.data.length).append("</SIZE>\n<TIMECODE>")
						.append(f.time.replaceAll("\\D", "")).append("</TIMECODE>\n<TIME>").append(f.time)
						.append("</TIME>\n</File>\n");
			}
		}
		return s.append("</ALLFile>\n</LIST>\n").toString();
	}

	private static String menuList() {
		StringBuilder s = new StringBuilder(XML + "<LIST>\n");
		for (Object[] m : MENUS) {
			s.append("<Item>\n<Cmd>").append(m[0]).append("</Cmd>\n<Name>").append(m[2]).append("</Name>\n<MenuList>\n");
			for (int i = 3; i < m.length; i++) {
				s.append("<Option>\n<Index>").append(i - 3).append("</Index>\n<Id>").append(esc((String) m[i]))
						.append("</Id>\n</Option>\n");
			}
			s.append("</MenuList>\n</Item>\n");
		}
		return s.append("</LIST>\n").toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
