package lanrofen.pro.avdl.model;

/**
 * Sent to the download-info server as JSON.
 */
public class DownloadRequest {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }
}
