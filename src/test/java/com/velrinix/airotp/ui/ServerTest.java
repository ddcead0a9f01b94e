package com.velrinix.airotp.ui;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.velrinix.airotp.AppDriver;
import com.velrinix.airotp.model.SiteDBSelectData;
import com.velrinix.airotp.utils.DBManager;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import otp.server.ProvisionServer;

/** Tests against the OTP server stand-in, which also serves a maintenance page that is no JSON at /page. */
public abstract class ServerTest extends AppDriver {
    protected ProvisionServer server;

    @Before
    public void startServer() throws Exception {
        server = new ProvisionServer();
        server.https.createContext("/page", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = "<html><body>Maintenance</body></html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's address with another path; nothing is served at /missing. */
    protected String at(String path) {
        return server.url().replace(ProvisionServer.PATH, path);
    }

    protected List<SiteDBSelectData> sites() {
        return new DBManager(ctx, "airotp.db", null, 1).getDBAllData();
    }
}
