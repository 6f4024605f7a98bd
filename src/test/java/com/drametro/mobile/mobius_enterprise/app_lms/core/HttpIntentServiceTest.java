package com.drametro.mobile.mobius_enterprise.app_lms.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.drametro.mobile.mobius_enterprise.app_lms.services.HttpIntentService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The service the register screen uses: it POSTs the body and answers with the reply, or with
 * -9999 and the failure's name the screen recognises.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpIntentServiceTest {

    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/index.php", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                body.write(b);
            }
            byte[] reply = ("{\"success\":1,\"message\":\"got " + body.toString("UTF-8").replace("\"", "'") + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void postsBodyAndAnswersWithReply() throws Exception {
        Object[] result = call(base + "/index.php?r=mobile/api/jxRegisterUser");
        assertEquals(6, result[0]);
        assertEquals("{\"success\":1,\"message\":\"got {'email':'carol@example.com'}\"}",
                ((Bundle) result[1]).getString("response"));
    }

    @Test
    public void failuresAnswerWithErrorName() throws Exception {
        Object[] missing = call(base + "/missing.php");
        assertEquals(-9999, missing[0]);
        assertEquals("FileNotFoundException", ((Bundle) missing[1]).getString("error"));

        server.stop(0);
        Object[] refused = call(base + "/index.php?r=mobile/api/jxRegisterUser");
        assertEquals(-9999, refused[0]);
        assertEquals("java.net.ConnectException", ((Bundle) refused[1]).getString("error"));
    }

    /** Starts the service as the register screen does and waits for its answer. */
    private Object[] call(String link) throws InterruptedException {
        final Object[] result = new Object[2];
        final CountDownLatch answered = new CountDownLatch(1);
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                result[0] = resultCode;
                result[1] = resultData;
                answered.countDown();
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HttpIntentService.class)
                .putExtra("link", link)
                .putExtra("result_receiver", receiver)
                .putExtra("result_code", 6)
                .putExtra("body", "{\"email\":\"carol@example.com\"}");
        Robolectric.buildService(HttpIntentService.class, intent).create().startCommand(0, 1);
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        return result;
    }
}
