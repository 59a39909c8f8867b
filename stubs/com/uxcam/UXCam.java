// Stand-in for UXCam (com.uxcam:uxcam, not served here): session tags go to a UXCam recording, and no
// session is recorded here, so a tag has nowhere to go.
package com.uxcam;

public final class UXCam {

    private UXCam() {
    }

    public static void addTagWithProperties(String eventName) {
    }
}
