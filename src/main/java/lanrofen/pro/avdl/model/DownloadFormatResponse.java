/*
 * One format from the server's answer. Gson fills the private fields by their JSON names, so
 * renaming a field stops it from being read.
 */
package lanrofen.pro.avdl.model;

/**
 * One downloadable format. Field names follow the server's JSON.
 */
public class DownloadFormatResponse {
    private String url;
    private String ext;
    private String format;
    private int width;
    private int height;
    /**
     * A byte count; when the JSON has no filesize it stays 0.
     */
    private long filesize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }
}
