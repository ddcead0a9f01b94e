/*
 * Stand-in for the app store and its client, which cannot be had here. login accepts; flush
 * answers each appended AppsRequest from the store listing file that the system property
 * airotp.store.listing names: one app a line, tab-separated package name, title, creator, id,
 * version and version code. No listing, no apps.
 */
package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MarketSession {

    public interface Callback<T> {
        void onResult(Market.ResponseContext context, T response);
    }

    private final Market.RequestContext context = new Market.RequestContext();
    private final List<Market.AppsRequest> requests = new ArrayList<Market.AppsRequest>();
    private final List<Callback<Market.AppsResponse>> callbacks = new ArrayList<Callback<Market.AppsResponse>>();

    public void login(String email, String password) {
    }

    public Market.RequestContext getContext() {
        return context;
    }

    public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
        requests.add(request);
        callbacks.add(callback);
    }

    public void flush() throws IOException {
        List<Market.App> listing = readListing();
        for (int i = 0; i < requests.size(); i++) {
            Market.AppsRequest request = requests.get(i);
            List<Market.App> found = new ArrayList<Market.App>();
            for (Market.App app : listing)
                if (app.getPackageName().equals(request.getQuery()))
                    found.add(app);
            int from = Math.min(request.getStartIndex(), found.size());
            int to = Math.min(from + request.getEntriesCount(), found.size());
            callbacks.get(i).onResult(new Market.ResponseContext(), new Market.AppsResponse(found.subList(from, to)));
        }
        requests.clear();
        callbacks.clear();
    }

    private static List<Market.App> readListing() throws IOException {
        List<Market.App> apps = new ArrayList<Market.App>();
        String path = System.getProperty("airotp.store.listing");
        if (path == null || !new File(path).exists())
            return apps;
        for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 6)
                apps.add(new Market.App(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5].trim())));
        }
        return apps;
    }
}
