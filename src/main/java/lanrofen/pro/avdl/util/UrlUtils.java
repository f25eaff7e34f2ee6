/*
 * Form-encodes text as UTF-8, so "cats & dogs" becomes "cats+%26+dogs"; falls back to the raw
 * text.
 */
package lanrofen.pro.avdl.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
