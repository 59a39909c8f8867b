/*
 * Reports conversions through AdWordsConversionReporter, skipping the report when the context is
 * null. Ad clicks and purchases use separate labels and values, and pass opposite final flags.
 */
package com.brarilor.mobile.mindmathtricks.util;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class AdwordCampaingTracker {

    public static void trackAdClick(Context context){
        if (context != null) {
            AdWordsConversionReporter.reportWithConversionId(context,
                "YOUR_CONVERSION_ID", "YOUR_AD_CLICK_CONVERSION_LABEL", "0.10", true);
        }
    }

    public static void trackPurchase(Context context){
        if (context != null) {
            AdWordsConversionReporter.reportWithConversionId(context,
                    "YOUR_CONVERSION_ID", "YOUR_PURCHASE_CONVERSION_LABEL", "100.00", false);
        }
    }
}
