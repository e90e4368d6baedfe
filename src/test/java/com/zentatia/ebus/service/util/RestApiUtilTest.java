/*
 * Tests RestApiUtil against an HTTP server started on a free local port before each test, whose
 * handler records the method, the api-key and content-type headers and the body of each request
 * into a map and answers a small JSON object. Success, connection failure and an unreadable
 * keystore are each checked.
 */
package com.zentatia.ebus.service.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RestApiUtilTest {

    private HttpServer server;
    private String url;
    /**
     * Written by the server's handler thread and read after each call returns; every request
     * overwrites all four entries.
     */
    private final Map<String, String> seen = new HashMap<>();

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back once the server is bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("api-key", exchange.getRequestHeaders().getFirst("api-key"));
            // Header names are looked up without regard to case, so Content-type matches
            // Content-Type.
            seen.put("content-type", exchange.getRequestHeaders().getFirst("Content-type"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void getAndPostSendApiKeyAndJson() throws Exception {
        assertEquals("{\"ok\":true}", new RestApiUtil(url, null, null).getRequest());
        assertEquals("GET", seen.get("method"));
        assertEquals("api-passkey", seen.get("api-key"));
        assertEquals("application/json", seen.get("content-type"));

        // Empty keystore path and password are expected to behave like null ones and reach the
        // server the same way.
        assertEquals("{\"ok\":true}", new RestApiUtil(url, "", "").sendPostRequest("{\"amount\":\"12.50\"}"));
        assertEquals("POST", seen.get("method"));
        assertEquals("api-passkey", seen.get("api-key"));
        assertEquals("application/json", seen.get("content-type"));
        assertEquals("{\"amount\":\"12.50\"}", seen.get("body"));
    }

    @Test
    void failuresRaiseRequestExceptions() {
        String closed = url;
        // With the server stopped the connection is refused, which each method must turn into its
        // own exception type.
        server.stop(0);
        assertThrows(GetRequestException.class, () -> new RestApiUtil(closed, null, null).getRequest());
        assertThrows(PostRequestException.class, () -> new RestApiUtil(closed, null, null).sendPostRequest("{}"));
    }

    @Test
    void keystoreSetTakesCertificateBranch() {
        RestApiUtil util = new RestApiUtil(url, "/nonexistent/client.p12", "secret");
        assertThrows(GetRequestException.class, util::getRequest);
        assertThrows(PostRequestException.class, () -> util.sendPostRequest("{}"));
        // No recorded method shows the keystore failure happens before any request is sent.
        assertEquals(null, seen.get("method"));
    }
}
