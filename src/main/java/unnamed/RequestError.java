package unnamed;

/**
 * Why a content-server request failed: the HTTP status, or the I/O or parse error.
 */
public class RequestError extends Exception {
    public RequestError(String message) {
        super(message);
    }
}
