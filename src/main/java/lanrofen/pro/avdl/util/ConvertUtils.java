package lanrofen.pro.avdl.util;

import java.util.Locale;

public class ConvertUtils {
    /**
     * A byte count as text with one decimal in the largest fitting unit, such as "1.5 MB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        int unit = (int) (Math.log(size) / Math.log(1024));
        return String.format(Locale.US, "%.1f %cB", size / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }
}
