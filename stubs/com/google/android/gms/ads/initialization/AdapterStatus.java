// Stand-in for AdMob's initialization.AdapterStatus (play-services-ads, not served here).
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    State getInitializationState();

    enum State {
        NOT_READY,
        READY
    }
}
