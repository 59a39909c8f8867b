package app.common;

import android.content.Context;

import java.util.UUID;

public class ResourceHelper {
    public static String getLabel(Context context){
        return "";
    }

    /**
     * The id kept on the device: made once, on the first call, and stored in the preferences.
     */
    public static String loadInstallationId(Context context) {
        String id = PreferenceStore.getString(context, "installationId");
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceStore.putString(context, "installationId", id);
        }
        return id;
    }
}
