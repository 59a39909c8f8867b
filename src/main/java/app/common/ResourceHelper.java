package app.common;

import android.content.Context;

public class ResourceHelper {
    public static String getLabel(Context context){
        return "";
    }
}
