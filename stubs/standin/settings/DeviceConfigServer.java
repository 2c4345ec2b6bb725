/*
 * Stand-in for the device-config server that com.cylalix.adiplugins.ADIPlugin asks for per-model reader settings
 * (the real one cannot be had). A small JDK HTTP server on 127.0.0.1 (a free port), under /DeviceConfigsServer/:
 *   queryParam?type=T&model=M           the <mobile> entries of settings type T (1 audio, 2 Bluetooth) whose model
 *                                        attribute is M, as one XML fragment without declaration
 *                                        (what AudioManager/BlueToothManage.downloadNetParams wrap in a root); ""
 *                                        when it holds none
 *   uploadUnsupportPhone?model=&factory=&OSVersion=&commType=&deviceType=   records the phone; answers with the
 *                                        number of phones recorded, 400 when model or deviceType is missing
 *   queryBtAddress                      the MAC sections document (btdevice.xml form: <version>, <device type>
 *                                        with <from>/<to>), 404 when it holds none
 * Answers are UTF-8 with a text/xml type and no charset, as the client decodes them. The settings it holds are
 * given with setParams(type, document) (a document in the form of assets/X/mobileConfig*.xml or btConfig/*.xml)
 * and setBtAddresses(document).
 */
package standin.settings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class DeviceConfigServer implements AutoCloseable {

	private final HttpServer server;
	private final Map<String, String> params = new ConcurrentHashMap<>();
	private volatile String btAddresses;
	private final List<Map<String, String>> unsupported = new ArrayList<>();

	public DeviceConfigServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/DeviceConfigsServer/queryParam", this::queryParam);
		server.createContext("/DeviceConfigsServer/uploadUnsupportPhone", this::uploadUnsupportPhone);
		server.createContext("/DeviceConfigsServer/queryBtAddress", this::queryBtAddress);
		server.start();
	}

	/** Full URL of one of the three services, e.g. url("queryParam"). */
	public String url(String service) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/DeviceConfigsServer/" + service;
	}

	/** Holds the settings document of one type ("1" audio, "2" Bluetooth). */
	public void setParams(String type, String document) {
		params.put(type, document);
	}

	public void setBtAddresses(String document) {
		btAddresses = document;
	}

	/** The phones recorded by uploadUnsupportPhone, with the query fields they were sent with. */
	public synchronized List<Map<String, String>> unsupportedPhones() {
		return new ArrayList<>(unsupported);
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void queryParam(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String document = q.get("type") == null ? null : params.get(q.get("type"));
		String model = q.get("model");
		StringBuilder out = new StringBuilder();
		if (document != null && model != null) {
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(document))).getDocumentElement();
				Transformer t = TransformerFactory.newInstance().newTransformer();
				t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				NodeList mobiles = root.getElementsByTagName("mobile");
				for (int i = 0; i < mobiles.getLength(); i++) {
					Element mobile = (Element) mobiles.item(i);
					if (model.equals(mobile.getAttribute("model"))) {
						StringWriter w = new StringWriter();
						t.transform(new DOMSource(mobile), new StreamResult(w));
						out.append(w);
					}
				}
			} catch (Exception e) {
				answer(ex, 500, e.toString());
				return;
			}
		}
		answer(ex, 200, out.toString());
	}

	private void uploadUnsupportPhone(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		if (q.get("model") == null || q.get("deviceType") == null) {
			answer(ex, 400, "model and deviceType are required");
			return;
		}
		int count;
		synchronized (this) {
			unsupported.add(q);
			count = unsupported.size();
		}
		answer(ex, 200, String.valueOf(count));
	}

	private void queryBtAddress(HttpExchange ex) throws IOException {
		String document = btAddresses;
		answer(ex, document == null ? 404 : 200, document == null ? "" : document);
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static void answer(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml");
		ex.sendResponseHeaders(code, b.length); // 0: an empty chunked body, read as ""
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
