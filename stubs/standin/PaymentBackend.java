/*
 * Stand-in for the payment backend that the SDK talks to over plain HTTP/JSON (the real one cannot be had).
 * A small working server on 127.0.0.1:8536 (the SDK's hard-coded config host reaches it through the test JVM's
 * hosts file). It answers QueryAppConfig, QueryTmsMasterKey, EOSTrade (0800 sign-in, 0200 sale, 0480 query) and
 * SetSignPicNew from what it receives: it knows the readers it is told about, keeps per-terminal batch numbers,
 * the sign-in state, the sales by terminal/batch/trace and the uploaded signatures, and refuses what it cannot
 * accept with a real code (ISO 8583 style: 30 format error, 97 terminal unknown, 77 sign in again, 25 no such
 * trade). The JSON keys are those of PMCustomISO8583. It is written on a plain ServerSocket (HTTP/1.1, one request
 * per connection) so that a held sale can end in a connection reset, which the client takes as a timeout without
 * a test waiting for the client's 60 s socket timeout.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

public final class PaymentBackend {
	public static final int PORT = 8536;
	private static PaymentBackend running;

	/** A reader the backend knows, and the terminal it stands for. */
	public static final class Terminal {
		public final String sn, termId, masterKey, encKey, pinKey;
		public String batchNo = "000001";
		public boolean signedIn, tmsUpdate;

		Terminal(String sn, String termId) {
			this.sn = sn;
			this.termId = termId;
			this.masterKey = randomHex(8);
			this.encKey = randomHex(8);
			this.pinKey = randomHex(8);
		}
	}

	/** An uploaded signature. */
	public static final class Signature {
		public final String batchNo, deviceId, traceNo;
		public final byte[] jpeg;

		Signature(String batchNo, String deviceId, String traceNo, byte[] jpeg) {
			this.batchNo = batchNo;
			this.deviceId = deviceId;
			this.traceNo = traceNo;
			this.jpeg = jpeg;
		}
	}

	private final ObjectMapper json = new ObjectMapper();
	private final ServerSocket server;
	private final Map<String, Terminal> bySn = new ConcurrentHashMap<>();
	private final Map<String, Terminal> byTermId = new ConcurrentHashMap<>();
	/** Sale answers ("Detail" objects) by terminal/batch/trace. */
	public final Map<String, JsonNode> sales = new ConcurrentHashMap<>();
	public final Map<String, Signature> signatures = new ConcurrentHashMap<>();
	/** The message types (bf01) of the EOSTrade requests received, in order. */
	public final List<String> trades = new CopyOnWriteArrayList<>();
	private volatile String versionNo = "2.2.0";
	private volatile String configRefusal;
	private volatile boolean holdNextSale;
	private int referenceNo = 100000;

	private PaymentBackend() throws IOException {
		server = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "payment-backend");
		t.setDaemon(true);
		t.start();
	}

	/** Starts the backend once per JVM, or forgets all it holds when it already runs. */
	public static synchronized PaymentBackend start() throws IOException {
		if (running == null) {
			running = new PaymentBackend();
		}
		running.bySn.clear();
		running.byTermId.clear();
		running.sales.clear();
		running.signatures.clear();
		running.trades.clear();
		running.versionNo = "2.2.0";
		running.configRefusal = null;
		running.holdNextSale = false;
		return running;
	}

	/** The backend learns of a reader (by serial number) and the terminal id it gets. */
	public Terminal registerReader(String sn, String termId) {
		Terminal t = new Terminal(sn, termId);
		bySn.put(sn, t);
		byTermId.put(termId, t);
		return t;
	}

	public Terminal terminal(String termId) {
		return byTermId.get(termId);
	}

	/** The SDK version the config answer names as the newest one required. */
	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	/** The config query is refused with this message from now on (null: answered again). */
	public void refuseConfig(String message) {
		this.configRefusal = message;
	}

	/** The next sale is booked, but its answer never reaches the client: the connection is reset. */
	public void holdNextSale() {
		this.holdNextSale = true;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + PORT;
	}

	private void acceptLoop() {
		while (true) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "payment-backend-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			String requestLine = readLine(in);
			if (requestLine == null) {
				return;
			}
			Map<String, String> headers = new HashMap<>();
			for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
				}
			}
			int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
			byte[] body = in.readNBytes(length);
			String path = requestLine.split(" ")[1];
			ObjectNode answer;
			try {
				answer = handle(path, headers, body);
			} catch (IOException | RuntimeException e) {
				answer = refusal("30", "报文格式错误");
			}
			if (answer == null) {
				socket.setSoLinger(true, 0);
				return;
			}
			byte[] out = json.writeValueAsBytes(answer);
			boolean gzip = headers.getOrDefault("accept-encoding", "").contains("gzip");
			if (gzip) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream z = new GZIPOutputStream(zipped)) {
					z.write(out);
				}
				out = zipped.toByteArray();
			}
			OutputStream os = socket.getOutputStream();
			os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\n"
					+ (gzip ? "Content-Encoding: gzip\r\n" : "") + "Content-Length: " + out.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			os.write(out);
			os.flush();
		} catch (IOException ignored) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return c == -1 && sb.length() == 0 ? null : sb.toString();
	}

	/** The answer to one request, or null when the connection is to be reset without one. */
	private ObjectNode handle(String path, Map<String, String> headers, byte[] body) throws IOException {
		switch (path) {
			case "/QueryAppConfig":
				return queryAppConfig(json.readTree(body));
			case "/QueryTmsMasterKey":
				return queryTmsMasterKey(json.readTree(body));
			case "/EOSTrade":
				return eosTrade(json.readTree(body).get("Req"));
			case "/SetSignPicNew":
				return setSignPic(headers, body);
			default:
				return refusal("40", "不支持的交易");
		}
	}

	private ObjectNode queryAppConfig(JsonNode req) {
		if (!req.path("Req").isTextual() || req.path("Req").asText().isEmpty()) {
			return refusal("30", "报文格式错误");
		}
		if (configRefusal != null) {
			return refusal("96", configRefusal);
		}
		ObjectNode detail = json.createObjectNode();
		detail.put("VersionNo", versionNo);
		detail.put("EosServiceUrl", baseUrl());
		detail.put("AppName", "刷卡支付");
		detail.put("ThemeColor", "#1E88E5");
		detail.put("EffectColor", "#1565C0");
		return success(detail);
	}

	private ObjectNode queryTmsMasterKey(JsonNode req) {
		Terminal t = bySn.get(req.path("Req").asText());
		if (t == null) {
			return refusal("97", "终端未登记");
		}
		ObjectNode detail = json.createObjectNode();
		detail.put("PTDeviceID", t.termId);
		detail.put("MasterKey", t.masterKey);
		detail.put("MasterKeyMac", checkValue(t.masterKey));
		detail.put("EncKey", t.encKey);
		detail.put("EncKeyMac", checkValue(t.encKey));
		t.tmsUpdate = false;
		return success(detail);
	}

	private ObjectNode eosTrade(JsonNode req) {
		if (req == null || !req.isObject()) {
			return refusal("30", "报文格式错误");
		}
		trades.add(req.path("bf01").asText());
		Terminal t = byTermId.get(req.path("b41").asText());
		if (t == null) {
			return refusal("97", "终端未登记");
		}
		switch (req.path("bf01").asText()) {
			case "0800":
				return signIn(t, req);
			case "0200":
				return sale(t, req);
			case "0480":
				JsonNode sale = sales.get(saleKey(t.termId, req.path("b602").asText(), req.path("b11").asText()));
				return sale == null ? refusal("25", "原交易不存在") : success(sale.deepCopy());
			default:
				return refusal("40", "不支持的交易");
		}
	}

	private ObjectNode signIn(Terminal t, JsonNode req) {
		if (!req.path("b11").asText().matches("\\d{6}") || req.path("b42").asText().isEmpty()) {
			return refusal("30", "报文格式错误");
		}
		Date now = new Date();
		t.signedIn = true;
		ObjectNode detail = json.createObjectNode();
		detail.put("bf01", "0810");
		detail.put("b11", req.path("b11").asText());
		detail.put("b12", new SimpleDateFormat("HHmmss", Locale.ROOT).format(now));
		detail.put("b13", new SimpleDateFormat("MMdd", Locale.ROOT).format(now));
		detail.put("b41", t.termId);
		detail.put("b57", t.tmsUpdate ? "02" : "00");
		detail.put("b602", t.batchNo);
		detail.put("b621", t.pinKey);
		detail.put("b622", checkValue(t.pinKey));
		detail.put("b63", "测试商户");
		return success(detail);
	}

	private ObjectNode sale(Terminal t, JsonNode req) {
		if (!t.signedIn) {
			return refusal("77", "请重新签到");
		}
		String[] required = {"b02", "b04", "b11", "b22", "b35", "b42", "b601", "b602"};
		for (String field : required) {
			if (req.path(field).asText().isEmpty()) {
				return refusal("30", "报文格式错误: " + field);
			}
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(req.path("b04").asText());
		} catch (NumberFormatException e) {
			return refusal("13", "无效金额");
		}
		if (amount.signum() <= 0) {
			return refusal("13", "无效金额");
		}
		if (!req.path("b602").asText().equals(t.batchNo)) {
			return refusal("77", "请重新签到");
		}
		String key = saleKey(t.termId, t.batchNo, req.path("b11").asText());
		if (sales.containsKey(key)) {
			return refusal("94", "重复交易");
		}
		Date now = new Date();
		ObjectNode detail = json.createObjectNode();
		detail.put("bf01", "0210");
		detail.put("b02", req.path("b02").asText());
		detail.put("b04", amount.toPlainString());
		detail.put("b11", req.path("b11").asText());
		detail.put("b12", new SimpleDateFormat("HHmmss", Locale.ROOT).format(now));
		detail.put("b13", new SimpleDateFormat("MMdd", Locale.ROOT).format(now));
		synchronized (this) {
			detail.put("b37", String.format(Locale.ROOT, "%012d", ++referenceNo));
		}
		detail.put("b38", randomHex(3));
		detail.put("b41", t.termId);
		detail.put("b601", req.path("b601").asText());
		detail.put("b602", t.batchNo);
		sales.put(key, detail);
		if (holdNextSale) {
			holdNextSale = false;
			return null;
		}
		return success(detail.deepCopy());
	}

	private ObjectNode setSignPic(Map<String, String> headers, byte[] body) {
		String batch = headers.get("batchno"), device = headers.get("deviceid"), trace = headers.get("traceno");
		if (batch == null || device == null || trace == null) {
			return refusal("30", "报文格式错误");
		}
		if (body.length < 2 || (body[0] & 0xFF) != 0xFF || (body[1] & 0xFF) != 0xD8) {
			return refusal("30", "签名图片格式错误");
		}
		signatures.put(saleKey(device, batch, trace), new Signature(batch, device, trace, body));
		ObjectNode answer = json.createObjectNode();
		answer.put("Code", "0000");
		answer.put("m_sMessage", "上传成功");
		return answer;
	}

	public static String saleKey(String termId, String batchNo, String traceNo) {
		return termId + "/" + batchNo + "/" + traceNo;
	}

	private ObjectNode success(JsonNode detail) {
		ObjectNode answer = json.createObjectNode();
		answer.put("Code", "0000");
		answer.put("m_sMessage", "成功");
		answer.set("Detail", detail);
		return answer;
	}

	private ObjectNode refusal(String code, String message) {
		ObjectNode answer = json.createObjectNode();
		answer.put("Code", code);
		answer.put("m_sMessage", message);
		return answer;
	}

	/** The key check value of a single-length DES key: the first 4 bytes of eight zero bytes encrypted with it. */
	private static String checkValue(String keyHex) {
		try {
			byte[] key = new byte[8];
			for (int i = 0; i < 8; i++) {
				key[i] = (byte) Integer.parseInt(keyHex.substring(2 * i, 2 * i + 2), 16);
			}
			javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES/ECB/NoPadding");
			des.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "DES"));
			byte[] d = des.doFinal(new byte[8]);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				sb.append(String.format("%02X", d[i]));
			}
			return sb.toString();
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}
}
