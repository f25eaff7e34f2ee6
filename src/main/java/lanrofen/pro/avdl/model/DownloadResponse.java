package lanrofen.pro.avdl.model;

/**
 * The download-info server's answer, {"info": {...}}.
 */
public class DownloadResponse {
    private DownloadInfoResponse info;

    public DownloadInfoResponse getInfo() {
        return info;
    }
}
