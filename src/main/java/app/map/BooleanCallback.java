package app.map;

/** Told whether a server request succeeded. */
public interface BooleanCallback {
    /**
     * success is false when the request did not succeed.
     */
    void onResult(boolean success);
}
