/*
 * Device-level helpers: key names for a local config store, a random short invitation code, and a
 * device identifier cached in the static deviceId field by the first call that has a Context.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.brarilor.mobile.mindmathtricks.dao.TaskStatistics;

import java.util.UUID;

public class ParseUtils {

    public static final String LOCAL_CONFIG = "LocalConfig";
    public static final String LOCAL_CONFIG_DEVICE_REGISTERED = "deviceRegistered";
    public static final String LOCAL_CONFIG_DEVICE_INVITE_ID = "deviceInviteId";
    public static final String LOCAL_CONFIG_ADS_STATUS = "adsStatus";
    public static final String DEFAULT_ID = "defaultId";
    private static final String LOCAL_CONFIG_INVITES_COUNT = "invitesCount";
    public static final int ERROR_ENTITY_NOT_FOUND = 101;

    public static String deviceId;

    public static final int ADS_DISABLE_THRESHOLD = 3;

    /**
     * Builds a code shaped like "ddd-ddd-ddd": minus signs in the decimal text of the UUID bits
     * become zeros so only digits remain, the two texts are joined, and characters 4 to 12 are cut
     * into three groups of three.
     */
    public static String generateDeviceInvitationId() {
        UUID guid = UUID.randomUUID();
        long l1 = guid.getMostSignificantBits();
        long l2 = guid.getMostSignificantBits();
        String first = Long.toString(l1).replace('-', '0');
        String second = Long.toString(l2).replace('-', '0');
        String result = first + second;
        result = result.substring(4, 7) + "-" + result.substring(7, 10) + "-" + result.substring(10, 13);
        return result;
    }

    /**
     * Without a Context it falls back to the cached id, or DEFAULT_ID if nothing is cached;
     * otherwise the id is ANDROID_ID followed by Build.SERIAL, each null part replaced by an empty
     * string, and an empty result also becomes DEFAULT_ID.
     */
    public static String getDeviceId(Context context) {
        if (context == null) return deviceId == null ? DEFAULT_ID : deviceId;
        if (deviceId == null) {
            deviceId = ((Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID)) != null ?
                    Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID) : "")
                    + (Build.SERIAL != null ?
                    Build.SERIAL : "");
        }
        return deviceId.isEmpty() ? DEFAULT_ID : deviceId;
    }

    public static boolean isAdsDisabledLocally(Context context, String statusKey) {
        return CommonUtils.isAdsDisabled(context, statusKey);
    }

    public static void saveTaskEventually(Context context, TaskStatistics statistics) {
    }
}
