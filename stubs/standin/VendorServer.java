/*
 * A plain stand-in for the vendor's servers, for tests and runs on this machine (the names the app
 * uses are pointed here by stubs/hosts). Port 8088: the statistics upload
 * (AppMonitorBack/eqpCtrl/addMonitorOperation2.do, each monitorOP kept in order), the firmware check
 * (AppMonitorBack/firmwareCtrl/checkVersion.do, answered from the firmware file it is given) and that
 * file. Port 80: the phone's address lookup (getip.aspx), answered with the caller's address (each
 * answer kept in order).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorServer {

	public final List<String> records = new CopyOnWriteArrayList<String>();
	public final List<String> lookups = new CopyOnWriteArrayList<String>();
	private final HttpServer erp;
	private final HttpServer lookup;
	private final File firmware;
	private final String version;
	private final String productModel;

	/**
	 * firmware: the file offered as the newest for productModel, as version (a letter and the
	 * numbers, "X1.0.6"). A check from a camera of that model with a lower version ("1.0.5") is
	 * told to update.
	 */
	public static VendorServer start(String host, File firmware, String version, String productModel) throws IOException {
		return new VendorServer(host, firmware, version, productModel);
	}

	private VendorServer(final String host, File firmware, String version, String productModel) throws IOException {
		this.firmware = firmware;
		this.version = version;
		this.productModel = productModel;
		erp = HttpServer.create(new InetSocketAddress(host, 8088), 0);
		erp.createContext("/AppMonitorBack/eqpCtrl/addMonitorOperation2.do", ex -> {
			String op = formValue(ex, "monitorOP");
			if (op != null) {
				records.add(op);
			}
			reply(ex, "{\"success\":" + (op != null) + "}");
		});
		erp.createContext("/AppMonitorBack/firmwareCtrl/checkVersion.do", ex -> {
			String info = formValue(ex, "firmwareInfo");
			String model = field(info, "productModel");
			boolean update = this.productModel.equals(model) && number(this.version) > number(field(info, "version"));
			reply(ex, "{\"success\":" + update + ",\"message\":\"" + (update ? "update" : "latest") + "\""
					+ ",\"version\":\"" + this.version + "\",\"project\":\"" + field(info, "project") + "\""
					+ ",\"productModel\":\"" + this.productModel + "\",\"programme\":\"" + this.firmware.getName() + "\""
					+ ",\"languageCN\":\"" + this.version + "\",\"languageEN\":\"Firmware " + this.version + "\""
					+ ",\"languageRU\":\"Firmware " + this.version + "\",\"fileSize\":" + this.firmware.length()
					+ ",\"downloadPath\":\"http://erp.firmware-vendor.example:8088/firmware/" + this.firmware.getName() + "\"}");
		});
		erp.createContext("/firmware/", ex -> {
			byte[] body = Files.readAllBytes(this.firmware.toPath());
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		});
		erp.start();
		lookup = HttpServer.create(new InetSocketAddress(host, 80), 0);
		lookup.createContext("/getip.aspx", ex -> {
			String ip = ex.getRemoteAddress().getAddress().getHostAddress();
			lookups.add(ip);
			reply(ex, "{\"ip\":\"" + ip + "\"}");
		});
		lookup.start();
	}

	public void stop() {
		erp.stop(0);
		lookup.stop(0);
	}

	private static String formValue(HttpExchange ex, String name) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		in.transferTo(bos);
		for (String pair : bos.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json == null ? "" : json);
		return m.find() ? m.group(1) : "";
	}

	/** A version's digits as one number, as the app compares them: "X1.0.6" → 106. */
	private static long number(String version) {
		String digits = version.replaceAll("[^0-9]", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	private static void reply(HttpExchange ex, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** args: [firmware file] [version] [productModel] [host]. */
	public static void main(String[] args) throws IOException {
		File fw = new File(args.length > 0 ? args[0] : "fwx.bin");
		if (!fw.exists()) {
			Files.write(fw.toPath(), new byte[64 * 1024]);
		}
		start(args.length > 3 ? args[3] : "127.0.0.10", fw, args.length > 1 ? args[1] : "X1.0.6",
				args.length > 2 ? args[2] : "Firefly_X");
		System.out.println("vendor stand-in on " + (args.length > 3 ? args[3] : "127.0.0.10") + ":8088 and :80");
	}
}
