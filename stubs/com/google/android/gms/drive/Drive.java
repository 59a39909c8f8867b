// Stand-in for the Drive API's scope constant (play-services-drive, not served here): the app-folder scope
// the Play Games sign-in asks for (saved games live there).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");

    private Drive() {
    }
}
