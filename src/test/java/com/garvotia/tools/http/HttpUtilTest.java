/*
 * Runs HttpUtil.postJson against loopback sockets and reads fields of its returned JSON with
 * JacksonMapper.getResultCode. One test posts to a port with no listener. The other serves from a
 * thread that drops the first connection and answers the second, so the expected message can only
 * come back if postJson connects again.
 */
package com.garvotia.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garvotia.tools.json.JacksonMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void refusedConnectionAnswersTimeoutCodeUnderHandlerKeys() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the connect is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String res = HttpUtil.getInstance().postJson("http://127.0.0.1:" + port + "/EOSTrade", "{}");
        // Even on a refused connection postJson returns JSON: Code "408" and a non-empty
        // m_sMessage.
        assertEquals("408", JacksonMapper.getResultCode(res, "Code"));
        assertFalse(JacksonMapper.getResultCode(res, "m_sMessage").isEmpty());
    }

    @Test
    public void droppedConnectionIsTriedAgainAndItsUtf8AnswerRead() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread backend = new Thread(() -> {
                try {
                    // The request is read in full, then the socket closes with no response.
                    try (Socket first = server.accept()) { // closed with no answer
                        readRequest(first.getInputStream());
                    }
                    try (Socket second = server.accept()) {
                        readRequest(second.getInputStream());
                        // Content-Length below is the UTF-8 byte count, which differs from the
                        // character count of this text.
                        byte[] body = "{\"Code\":\"00\",\"m_sMessage\":\"交易成功\"}".getBytes(StandardCharsets.UTF_8);
                        OutputStream out = second.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(body);
                        out.flush();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            backend.start();
            String res = HttpUtil.getInstance().postJson("http://127.0.0.1:" + server.getLocalPort() + "/EOSTrade", "{}");
            // Waits at most 5 s for the server thread before the server socket is closed.
            backend.join(5000);
            assertEquals("交易成功", JacksonMapper.getResultCode(res, "m_sMessage"));
        }
    }

    /** Reads the request line, headers and a body of Content-Length bytes. */
    private static void readRequest(InputStream in) throws Exception {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) in.read());
        }
        String lower = head.toString().toLowerCase();
        int at = lower.indexOf("content-length:");
        // Headers are lowercased so the match ignores case; 15 is the length of "content-length:",
        // and the value runs to the next CRLF.
        int length = at < 0 ? 0 : Integer.parseInt(lower.substring(at + 15, lower.indexOf("\r\n", at)).trim());
        // Consumes the body so the whole request is read before the socket is answered or closed.
        in.readNBytes(length);
    }
}
