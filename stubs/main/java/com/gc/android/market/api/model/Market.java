/*
 * Stand-in for the store client's request and response model, with the members Intro uses; see
 * MarketSession.
 */
package com.gc.android.market.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Nested value types for store requests and replies. The builder fills one AppsRequest field by
 * field, and build returns that same instance; MarketSession reads only its query, start index and
 * entry count. App holds one listing line's six fields, and AppsResponse keeps its own copy of the
 * list it is given.
 */
public final class Market {

    public static final class RequestContext {
        private String androidId;

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }
    }

    public static final class ResponseContext {
    }

    public static final class App {
        private final String packageName, title, creator, id, version;
        private final int versionCode;

        public App(String packageName, String title, String creator, String id, String version, int versionCode) {
            this.packageName = packageName;
            this.title = title;
            this.creator = creator;
            this.id = id;
            this.version = version;
            this.versionCode = versionCode;
        }

        public String getPackageName() { return packageName; }
        public String getTitle() { return title; }
        public String getCreator() { return creator; }
        public String getId() { return id; }
        public String getVersion() { return version; }
        public int getVersionCode() { return versionCode; }
    }

    public static final class AppsRequest {
        public enum OrderType { NEWEST }

        private String query;
        private int startIndex;
        private int entriesCount;
        private OrderType orderType;
        private boolean withExtendedInfo;

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getQuery() { return query; }
        public int getStartIndex() { return startIndex; }
        public int getEntriesCount() { return entriesCount; }

        public static final class Builder {
            private final AppsRequest request = new AppsRequest();

            public Builder setQuery(String query) { request.query = query; return this; }
            public Builder setStartIndex(int startIndex) { request.startIndex = startIndex; return this; }
            public Builder setEntriesCount(int entriesCount) { request.entriesCount = entriesCount; return this; }
            public Builder setOrderType(OrderType orderType) { request.orderType = orderType; return this; }
            public Builder setWithExtendedInfo(boolean withExtendedInfo) { request.withExtendedInfo = withExtendedInfo; return this; }
            public AppsRequest build() { return request; }
        }
    }

    public static final class AppsResponse {
        private final List<App> apps;

        public AppsResponse(List<App> apps) {
            this.apps = new ArrayList<App>(apps);
        }

        public int getAppCount() { return apps.size(); }
        public App getApp(int index) { return apps.get(index); }
    }
}
