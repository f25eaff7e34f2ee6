package lanrofen.pro.avdl.task;

import lanrofen.pro.avdl.model.DownloadResponse;
import lanrofen.pro.avdl.restful.model.ConnectionResponse;

/**
 * Called on the UI thread with the server's result, or with the status that stood in its way.
 */
public interface GetDownloadFromServerTask$GetDownloadFromServerTaskListener {
    void onResultAlready(DownloadResponse downloadResponse);

    void onConnectionError(ConnectionResponse connectionResponse);
}
