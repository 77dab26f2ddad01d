package app.map;

/** Called once a trail row's image or track has finished loading, whether or not it succeeded. */
public interface LoadCallback {
    /**
     * It carries no result, so a failed load looks the same.
     */
    void onLoaded();
}
