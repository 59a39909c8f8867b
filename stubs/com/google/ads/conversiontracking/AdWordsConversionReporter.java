// Stand-in for the AdWords conversion tracking SDK (a manual download, never on Maven): conversions are
// reported to the AdWords server, which is not reachable from here, so nothing is sent.
package com.google.ads.conversiontracking;

import android.content.Context;

public final class AdWordsConversionReporter {

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
    }
}
