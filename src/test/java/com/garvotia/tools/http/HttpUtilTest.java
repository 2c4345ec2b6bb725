package com.garvotia.tools.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garvotia.tools.json.JacksonMapper;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void refusedConnectionAnswersTimeoutCodeUnderHandlerKeys() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String res = HttpUtil.getInstance().postJson("http://127.0.0.1:" + port + "/EOSTrade", "{}");
        assertEquals("408", JacksonMapper.getResultCode(res, "Code"));
        assertFalse(JacksonMapper.getResultCode(res, "m_sMessage").isEmpty());
    }
}
