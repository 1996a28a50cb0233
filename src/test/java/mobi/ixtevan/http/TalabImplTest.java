/*
 * Tests how TalabImpl builds requests by sending them to a JDK HttpServer on a loopback port and
 * checking what arrived. The server records each request's method, URI, Content-Type, X-Custom
 * header and body into seen, then replies 201 with body "pong" and a Reply header. send runs
 * executeSync with a StringHandler and a no-op parser, asserts that no exception was kept and that
 * the parser came back, and returns the last recorded request. The tests cover where params,
 * bodies and files go for each method type, requests without params, non-Latin text, and
 * combinations that must fail without reaching the network.
 */
package mobi.ixtevan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.handler.StringHandler;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Request building in TalabImpl, checked against what a local server actually receives.
 */
public class TalabImplTest {

    /** One request as the server saw it. */
    static class Seen {
        /**
         * Written by the server's handler; contentType and custom are null when the request lacks
         * that header.
         */
        String method;
        String uri;
        String contentType;
        String custom;
        String body;
    }

    private HttpServer server;
    private String base;
    private final List<Seen> seen = new ArrayList<>();
    /**
     * executeSync returns this parser on success and null on failure, so assertSame and assertNull
     * on the return tell the outcome.
     */
    private final TalabParser<String> noop = (talab, response) -> { };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context "/" receives every path, so each test can use its own path to tell its requests
        // apart.
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.uri = exchange.getRequestURI().toString();
            s.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            s.custom = exchange.getRequestHeaders().getFirst("X-Custom");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(buf);
            }
            // Decoded as UTF-8, which the non-Latin body test relies on.
            s.body = buf.toString(StandardCharsets.UTF_8);
            // Guards the list because the handler runs on the server's threads while the test
            // reads it.
            synchronized (seen) {
                seen.add(s);
            }
            byte[] out = "pong".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Reply", "yes");
            // 201 with the exact length, so the test can check that the real status code, not an
            // assumed 200, is kept.
            exchange.sendResponseHeaders(201, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Built from the port actually bound, since port 0 was requested.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private Seen send(TalabImpl<String> talab) {
        TalabParser<String> result = talab.executeSync(new StringHandler(), noop, new DefaultHttpClient(), null, null);
        // The message shows the unexpected exception if one was kept.
        assertNull(String.valueOf(talab.getException()), talab.getException());
        assertSame(noop, result);
        // The handler records a request before replying, so once executeSync has its response the
        // request is already in the list.
        return seen.get(seen.size() - 1);
    }

    private File file(String name, String content) throws Exception {
        // Temporary file removed when the JVM exits; used as an upload or as a whole request body.
        File f = File.createTempFile(name, ".tmp");
        f.deleteOnExit();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void eachMethodTypePutsParamsBodyAndFilesWhereItShould() throws Exception {
        // GET: params go into the query string, joined with '&' when the url already has one;
        // caller headers are sent; code, headers and body of the reply are kept.
        TalabImpl<String> get = new TalabImpl<String>().setUrl(base + "/g?a=1").setMethod(Talab.TYPE_GET);
        get.addParam("q", "x y").addHeader("X-Custom", "c1");
        Seen s = send(get);
        assertEquals("GET", s.method);
        // The url already holds "?a=1", so q is joined with '&', and its space is form-encoded: "x
        // y" becomes "x+y".
        assertEquals("/g?a=1&q=x+y", s.uri);
        assertEquals("c1", s.custom);
        assertEquals(201, get.getResponseCode());
        assertEquals("pong", get.getResponse());
        assertEquals("yes", get.getResponseHeaders().get("Reply"));

        // POST without a body: one multipart entity, params as text parts, files as file parts,
        // nothing in the query string.
        TalabImpl<String> multipart = new TalabImpl<String>().setUrl(base + "/m").setMethod(Talab.TYPE_POST);
        // The file part gets the content type and file name given here; the null argument is
        // passed as is.
        multipart.addParam("name", "bob").addFile("pic", file("pic", "IMGDATA"), "image/png", null, "p.png");
        s = send(multipart);
        assertEquals("POST", s.method);
        assertEquals("/m", s.uri);
        // No body was set, so POST sends multipart form data; the query string stays empty ("/m").
        assertTrue(s.contentType, s.contentType.startsWith("multipart/form-data"));
        assertTrue(s.body, s.body.contains("name=\"name\"") && s.body.contains("bob"));
        assertTrue(s.body, s.body.contains("name=\"pic\"; filename=\"p.png\""));
        assertTrue(s.body, s.body.contains("Content-Type: image/png") && s.body.contains("IMGDATA"));

        // POST with a string body: the body is the entity as is, and the params move to the query.
        TalabImpl<String> body = new TalabImpl<String>().setUrl(base + "/b").setMethod("post");
        body.addParam("k", "v").setBody("raw-body");
        s = send(body);
        assertEquals("POST", s.method);
        // With a string body set, the params leave the body and go to the query string: "/b?k=v".
        assertEquals("/b?k=v", s.uri);
        assertEquals("raw-body", s.body);

        // POST with a file body: the file's bytes with the given content type.
        TalabImpl<String> fileBody = new TalabImpl<String>().setUrl(base + "/f").setMethod(Talab.TYPE_POST);
        fileBody.addParam("k", "v").setBody(file("body", "FILEBODY"), "text/csv");
        s = send(fileBody);
        assertEquals("FILEBODY", s.body);
        // The content type passed with the file body is sent as the request's Content-Type.
        assertEquals("text/csv", s.contentType);

        // POST_JSON: all params as one JSON object, nested objects stay objects, JSON content type.
        TalabImpl<String> json = new TalabImpl<String>().setUrl(base + "/j").setMethod(Talab.TYPE_POST_JSON);
        // A JSONObject param stays a nested object in the sent JSON rather than becoming a string.
        json.addParam("n", 5).addParam("analytics", new JSONObject().put("type", "view"));
        s = send(json);
        assertEquals("POST", s.method);
        assertEquals("/j", s.uri);
        assertEquals("application/json", s.contentType);
        JSONObject sent = new JSONObject(s.body);
        assertEquals(5, sent.getInt("n"));
        assertEquals("view", sent.getJSONObject("analytics").getString("type"));
    }

    @Test
    public void requestsWithoutAnyParamAreSent() throws Exception {
        // No params means no '?' is added: the URI is exactly "/n".
        assertEquals("/n", send(new TalabImpl<String>().setUrl(base + "/n").setMethod(Talab.TYPE_GET)).uri);
        Seen s = send(new TalabImpl<String>().setUrl(base + "/s").setMethod(Talab.TYPE_POST).setBody("raw"));
        assertEquals("/s", s.uri);
        assertEquals("raw", s.body);
        // POST_JSON without params still sends an empty object, "{}".
        assertEquals("{}", send(new TalabImpl<String>().setUrl(base + "/j").setMethod(Talab.TYPE_POST_JSON)).body);
    }

    @Test
    public void stringAndJsonBodiesKeepNonLatinText() throws Exception {
        // Arabic and accented text must survive the string body and JSON encoding byte for byte.
        assertEquals("Café مرحبا", send(new TalabImpl<String>().setUrl(base + "/s").setMethod(Talab.TYPE_POST).setBody("Café مرحبا")).body);
        Seen s = send(new TalabImpl<String>().setUrl(base + "/j").setMethod(Talab.TYPE_POST_JSON).addParam("name", "مرحبا"));
        assertEquals("مرحبا", new JSONObject(s.body).getString("name"));
    }

    @Test
    public void refusedCombinationsFailWithoutSendingAndParserErrorsFailTheRequest() throws Exception {
        File f = file("file", "x");
        List<TalabImpl<String>> refused = new ArrayList<>();
        // Each is refused: a body or a file on GET, a file together with a body on POST, and the
        // unknown method type 7.
        refused.add(new TalabImpl<String>().setUrl(base).setMethod(Talab.TYPE_GET).setBody("b"));
        refused.add(new TalabImpl<String>().setUrl(base).setMethod(Talab.TYPE_GET).addFile("f", f));
        refused.add(new TalabImpl<String>().setUrl(base).setMethod(Talab.TYPE_POST).addFile("f", f).setBody("b"));
        refused.add(new TalabImpl<String>().setUrl(base).setMethod(7));
        for (TalabImpl<String> talab : refused) {
            // Each refused request returns null and keeps exactly a ClientProtocolException, not a
            // subclass.
            assertNull(talab.executeSync(new StringHandler(), noop, new DefaultHttpClient(), null, null));
            assertEquals(ClientProtocolException.class, talab.getException().getClass());
        }

        // A missing method ("delete" is not understood, so none is set) or a missing url.
        TalabImpl<String> noMethod = new TalabImpl<String>().setUrl(base).setMethod("delete");
        assertNull(noMethod.executeSync(new StringHandler(), noop, new DefaultHttpClient(), null, null));
        assertTrue(noMethod.getException().getMessage().contains("setMethod"));
        TalabImpl<String> noUrl = new TalabImpl<String>().setMethod(Talab.TYPE_GET);
        assertNull(noUrl.executeSync(new StringHandler(), noop, new DefaultHttpClient(), null, null));
        assertTrue(noUrl.getException().getMessage().contains("setUrl"));
        // Counts every request the server received so far: none of the refused ones may have been
        // sent.
        assertEquals("no refused request may reach the network", 0, seen.size());

        // A parser that throws turns a delivered response into a failed request.
        Exception boom = new Exception("boom");
        TalabImpl<String> parsed = new TalabImpl<String>().setUrl(base).setMethod(Talab.TYPE_GET).addParam("k", "v");
        // The response arrives (seen becomes 1), but the throwing parser fails the request, and
        // the same exception object is kept.
        assertNull(parsed.executeSync(new StringHandler(), (t, r) -> { throw boom; }, new DefaultHttpClient(), null, null));
        assertSame(boom, parsed.getException());
        assertEquals(1, seen.size());
    }
}
