package app.map;

/** Receives the trails downloaded for the signed-in user (the records, or null when a download failed). */
public interface DownloadCallback extends TrailsLoadedListener {
}
