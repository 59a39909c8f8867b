/*
 * Maps the package that installed the app to a store entry holding that store's app-link URI
 * prefix and web URL prefix. fromInstallingStore asks PackageManager for the installer and passes
 * its name to fromInstallerPackage. That method matches store packages exactly, except BBW, which
 * it matches by prefix, and falls back to DEFAULT.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageManager;

public enum InstallerStore {
    GOOGLE(0, "com.android.vending", "market://details?id=", "http://play.google.com/store/apps/details?id="),
    YANDEX(1, "com.yandex.store", "yastore://details?id=", "http://play.google.com/store/apps/details?id="),
    AMAZON(2, "com.amazon.venezia", "amzn://apps/android?p=", "http://www.amazon.com/gp/mas/dl/android?p="),
    SAMSUNG(3, "com.sec.android.app.samsungapps", "samsungapps://ProductDetail/", "http://www.samsungapps.com/appquery/appDetail.as?appId="),
    DEFAULT(4, "", "market://details?id=", "http://play.google.com/store/apps/details?id="),
    BBW(5, "com.rim", "appworld://", "https://appworld.blackberry.com/webstore/");

    private int storeId;
    private String packageName;
    private String marketUrlPrefix;
    private String webUrlPrefix;

    public static InstallerStore fromInstallerPackage(String packageName) {

        // While AppHelper.rateDialogShown is true, BBW is returned whatever the installer is.
        if (AppHelper.rateDialogShown) {
            return BBW;
        }
        // PackageManager reports null when no installer is recorded. A null or empty name gives
        // DEFAULT, so DEFAULT's empty package name is never compared below.
        if (packageName == null || packageName.isEmpty()) {
            return DEFAULT;
        }
        if (GOOGLE.getPackageName().equals(packageName)) {
            return GOOGLE;
        } else if (YANDEX.getPackageName().equals(packageName)) {
            return YANDEX;
        } else if (AMAZON.getPackageName().equals(packageName)) {
            return AMAZON;
        } else if (SAMSUNG.getPackageName().equals(packageName)) {
            return SAMSUNG;
        } else if (packageName.startsWith(BBW.getPackageName())) {
            return BBW;
        }

        return DEFAULT;
    }

    public static InstallerStore fromInstallingStore(Context context) {
        PackageManager manager = context.getPackageManager();
        String installerPackageName = manager.getInstallerPackageName(context.getPackageName());
        return fromInstallerPackage(installerPackageName);
    }

    private InstallerStore(int storeId, String packageName, String marketUrlPrefix, String webUrlPrefix) {
        this.storeId = storeId;
        this.packageName = packageName;
        this.marketUrlPrefix = marketUrlPrefix;
        this.webUrlPrefix = webUrlPrefix;
    }

    public String getMarketUrlPrefix() {
        return marketUrlPrefix;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getWebUrlPrefix() {
        return webUrlPrefix;
    }

}
