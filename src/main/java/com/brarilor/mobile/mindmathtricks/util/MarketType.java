/*
 * Identifies the app store that installed the app by matching the installer package name, and
 * stores each store's deep-link and web URL prefixes. getMarketType asks the PackageManager for
 * the installer name, and getItem maps that name to a constant, falling back to DEFAULT.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.Context;

public enum MarketType {
    GOOGLE(0, "com.android.vending", "market://details?id=", "http://play.google.com/store/apps/details?id="),
    YANDEX(1, "com.yandex.store", "yastore://details?id=", "http://play.google.com/store/apps/details?id="),
    AMAZON(2, "com.amazon.venezia", "amzn://apps/android?p=", "http://www.amazon.com/gp/mas/dl/android?p="),
    SAMSUNG(3, "com.sec.android.app.samsungapps", "samsungapps://ProductDetail/", "http://www.samsungapps.com/appquery/appDetail.as?appId="),
    DEFAULT(4, "", "market://details?id=", "http://play.google.com/store/apps/details?id="),
    /**
     * BBW is matched by prefix in getItem, while the other stores need an exact name.
     */
    BBW(5, "com.rim", "appworld://", "https://appworld.blackberry.com/webstore/");

    private int id;

    private String intentURLPrefix;

    private String packageName;

    private String webURLPrefix;


    MarketType(int id, String packageName, String intentURLPrefix, String webURLPrefix) {
        this.id = id;
        this.packageName = packageName;
        this.intentURLPrefix = intentURLPrefix;
        this.webURLPrefix = webURLPrefix;
    }

    public static MarketType getMarketType(Context currentContext) {
        // When no installer name comes back, whether null or empty, getItem falls back to DEFAULT.
        return getItem(currentContext.getPackageManager().getInstallerPackageName(currentContext.getPackageName()));
    }

    public static MarketType getItem(String marketPackageName) {
        // The CommonUtils.isBB flag overrides the installer name entirely.
        if (CommonUtils.isBB) {
            return BBW;
        }
        if (marketPackageName != null && !marketPackageName.isEmpty()) {
            if (GOOGLE.getPackageName().equals(marketPackageName)) {
                return GOOGLE;
            } else if (YANDEX.getPackageName().equals(marketPackageName)) {
                return YANDEX;
            } else if (AMAZON.getPackageName().equals(marketPackageName)) {
                return AMAZON;
            } else if (SAMSUNG.getPackageName().equals(marketPackageName)) {
                return SAMSUNG;
            } else if (marketPackageName.startsWith(BBW.getPackageName())) {
                return BBW;
            } else {
                // Unknown installers fall back to DEFAULT, which shares GOOGLE's URL prefixes but
                // has an empty package name.
                return DEFAULT;
            }
        } else {
            return DEFAULT;
        }
    }

    public int getId() {
        return id;
    }

    public String getIntentURLPrefix() {
        return intentURLPrefix;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getWebURLPrefix() {
        return webURLPrefix;
    }
}
