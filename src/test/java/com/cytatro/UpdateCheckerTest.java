package com.cytatro;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** The update check at enable against a local HTTP server, and the notice to admins on join. */
class UpdateCheckerTest extends ServerTest {

    private HttpServer http;
    /**
     * Volatile because the handler reads these on the HTTP server's thread while the test thread
     * sets them in check.
     */
    private volatile int status;
    private volatile String body;

    /** Serves status and body at /v/proj1 on 127.0.0.1 and returns the api-url config. */
    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back for the config.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Any other path gets 404 with the same body, so a URL built with the wrong project-id
            // shows up as a failed check.
            boolean known = exchange.getRequestURI().getPath().equals("/v/proj1");
            exchange.sendResponseHeaders(known ? status : 404, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
        return config(http.getAddress().getPort());
    }

    private static String config(int port) {
        // The %s stays in the URL for the checker to fill with project-id; only /v/proj1 gets the
        // chosen status.
        return "update-checker:\n  enabled: true\n  project-id: proj1\n  api-url: \"http://127.0.0.1:" + port + "/v/%s\"\n";
    }

    /** (Re)starts the server with that answer and waits for the checker's log line. */
    private String check(int answer, String json) throws Exception {
        status = answer;
        body = json;
        // A server from an earlier call is shut down so that start enables the plugin again and
        // the check runs anew.
        if (server != null) server.shutdown();
        StringBuilder out = new StringBuilder(String.join("\n", start("")));
        // The check may finish after start returns, so this polls up to 100 times with "sleep 50"
        // and stops at the first [UpdateChecker] line; if no line appears, the output is returned
        // as it is and the assertions report it.
        for (int i = 0; i < 100 && !out.toString().contains("[UpdateChecker]"); i++) out.append(run("sleep 50"));
        return out.toString();
    }

    private String version() { return plugin.getDescription().getVersion(); }

    @AfterEach
    void stopHttp() {
        // stop(0) closes the server without waiting for open exchanges.
        if (http != null) http.stop(0);
    }

    @Test
    void newerVersionIsLoggedAndToldToAdminsOnlyWhileFailuresJustWarn() throws Exception {
        file("config.yml", serve());
        // 9.9.9 is listed first, so it is taken as the latest version, even though a lower 0.1
        // follows.
        String out = check(200, "[{\"version_number\":\"9.9.9\"},{\"version_number\":\"0.1\"}]");
        assertHas(out, "[CytaTro] INFO [UpdateChecker] A new version is available: 9.9.9 (current: " + version() + ")");
        // The op admin joins after the check and gets the notice; bob gets nothing, and no raw
        // JSON ("{") reaches any message.
        out = run("op admin", "connect admin", "connect bob");
        assertHas(out, "[admin] CytaTro 9.9.9 is available (current: " + version() + "). ", "/plugin/proj1");
        assertLacks(out, "[bob]", "{");

        out = check(200, "[{\"version_number\":\"" + version() + "\"}]");
        assertHas(out, "[CytaTro] INFO [UpdateChecker] Plugin is up to date (" + version() + ").");
        // When the plugin is up to date, an op who joins gets no message at all.
        assertLacks(run("op admin", "connect admin"), "[admin]");

        out = check(500, "[{\"version_number\":\"9.9.9\"}]");
        assertHas(out, "[CytaTro] WARNING [UpdateChecker] Could not retrieve version info");
        assertLacks(run("op admin", "connect admin"), "[admin]");

        // The socket finds a free port and is closed when the try ends, so the config points at a
        // port with no listener: a connection failure, not an HTTP status.
        try (ServerSocket closed = new ServerSocket(0)) {
            file("config.yml", config(closed.getLocalPort()));
        }
        out = check(200, "[{\"version_number\":\"9.9.9\"}]");
        assertHas(out, "[CytaTro] WARNING [UpdateChecker] Could not check for updates");
        assertLacks(run("op admin", "connect admin"), "[admin]");
    }

    /** The first version_number of the array counts; an answer without one is a failure. */
    @Test
    void onlyTheFirstVersionNumberIsRead() throws Exception {
        file("config.yml", serve());
        // An entry with no version_number field fails the same way as a bad status.
        assertHas(check(200, "[{\"name\":\"9.9.9\"}]"), "WARNING [UpdateChecker] Could not retrieve");
        // Truncated JSON, with the string never closed, also fails.
        assertHas(check(200, "[{\"version_number\":\"9.9.9"), "WARNING [UpdateChecker] Could not retrieve");
        assertLacks(run("op admin", "connect admin"), "[admin]");
        String v = version();
        // The current version comes first and 9.9.9 second; only the first counts, so the plugin
        // reports up to date.
        assertHas(check(200, "[{\"version_number\":\"" + v + "\"},{\"version_number\":\"9.9.9\"}]"), "up to date");
    }
}
