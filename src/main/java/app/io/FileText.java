package app.io;

import java.io.File;

/**
 * Thin wrapper that delegates to {@link FileBase}.
 */
public final class FileText extends FileBase {

    /** Delegates to {@link FileBase#readText(File)}. */
    public static String readText(File file) {
        // Qualified call is required; an unqualified readText(file) would recurse into this
        // method.
        return FileBase.readText(file);
    }
}
