/*
 * The "info" object of the server's answer, which Gson fills by JSON name; this is why webpage_url
 * keeps its underscore.
 */
package lanrofen.pro.avdl.model;

import java.util.List;

/**
 * Field names follow the server's JSON.
 */
public class DownloadInfoResponse {
    private String url;
    private String ext;
    private String format;
    private int width;
    private int height;
    private String webpage_url;
    /**
     * The list GetLinkActivity shows; it is null when the JSON has no "formats" array.
     */
    private List<DownloadFormatResponse> formats;

    public String getUrl() {
        return url;
    }

    public String getExt() {
        return ext;
    }

    public String getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getWebpage_url() {
        return webpage_url;
    }

    public List<DownloadFormatResponse> getFormats() {
        return formats;
    }

    public void setFormats(List<DownloadFormatResponse> formats) {
        this.formats = formats;
    }
}
