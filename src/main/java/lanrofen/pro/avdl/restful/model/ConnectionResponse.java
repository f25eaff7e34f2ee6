/*
 * Carries the status of a failed server call: an HTTP code, or a ProcessErrorCode value such as
 * -1.
 */
package lanrofen.pro.avdl.restful.model;

public class ConnectionResponse {
    private final int statusCode;

    public ConnectionResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
