package app.geo;

import app.map.MarkerClickListener;
import app.map.TrailLoadedListener;
import app.map.TrailsCallback;
import app.map.TrailsLoadedListener;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import trip.GeocacheLog;

import app.trip.TripRepository;

import search.GeoResponse;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.bgTasks.DownloadWorker;
import altitude.alarm.erol.apps.tracks_search.ui.routes.TracksSearchRoutes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.work.Data;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import org.osmdroid.util.GeoPoint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServerApi {
    /**
     * Every outcome ends with listener.onComplete(null). The result is only written into the given
     * log.
     */
    public static void fetchTrailDetails(GeocacheLog log, String docId, MarkerClickListener listener, GeoPoint startPoint, Context context) {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("Routes").document(docId)
                .get()
                .addOnCompleteListener(task -> onTrailDetailsFetched(log, startPoint, context, listener, task))
                .addOnFailureListener(e -> onTrailDetailsFailed(listener, e));
    }

    public static void updateTrailDetails(String docId, Map<String, Object> map, GeocacheLog log, String userId) {
        final FirebaseFirestore db = FirebaseFirestore.getInstance();

        db.collection("Routes").document(docId)
                .update("Updates", FieldValue.arrayUnion(map))
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d("TAG", "UpdateFireStoreTrailDetails DocumentSnapshot successfully deleted!");
                        // The trails server hears of the new report (the older trail-updates screen has no route to name).
                        if (log != null)
                            TracksSearchRoutes.RouteApi.postNotification(log.getFileName(), -1L, userId, log.getName(), "comment", log.getDescription());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("TAG", "UpdateFireStoreTrailDetails Error deleting document" + e);
                    }
                });
    }

    /**
     * Does nothing when signed out or once "trails_fetched" is set. That flag is set only when the
     * fetch returns an empty list. A non-empty result enqueues a download and leaves the flag
     * unset.
     */
    public static void syncMyTrails(Context context) {
        boolean alreadyDownloaded = PrefsUtils.getPrefBoolean(context, "trails_fetched", false);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        if (alreadyDownloaded) {
            return;
        }
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        String userId = user.getUid();
        TrailsCallback cb = (success, trails, offset) -> onMyTrailsDownloaded(context, compositeDisposable, success, trails, offset);
        TracksSearchRoutes.RouteApi.getUserTrails(cb, compositeDisposable, userId, 123L);
    }

    public static void downloadTrailFile(Context context, String fileName, TrailLoadedListener listener) {

        // The download is capped at 2097152 bytes (2 MiB). A larger file takes the failure path
        // and the listener gets null.
        FirebaseStorage.getInstance().getReference().child("routes_comp/" + fileName).getBytes(2097152L)
                .addOnSuccessListener(bytes -> onTrailFileDownloaded(context, listener, bytes))
                .addOnFailureListener(e -> onTrailFileFailed(listener, e));
    }

    /**
     * The one-element arrays let the lambdas update shared counters. The listener fires once
     * count equals size, with null when no file could be read. An empty list starts no request and
     * never calls the listener. Unlike downloadTrailFile, no size cap is applied.
     */
    public static void downloadTrailsFromDb(Context context, List<String> fileNames, TrailsLoadedListener listener) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference().child("routes_comp");
        int[] size = {fileNames.size()};
        int[] count = {0};
        List<TripRepository.TripRecord> logs = new ArrayList<>();

        for (String fileName:fileNames) {
            Log.w("TAG", "downloadTrailFromDB request " + fileName);
            storageRef.child(fileName).getBytes(Long.MAX_VALUE).addOnSuccessListener(bytes -> onTrailDbFileDownloaded(fileName, context, logs, size, count, listener, bytes))
                    .addOnFailureListener(e -> onTrailDbFailed(listener, logs, size, count, e));
        }
    }

    /**
     * Each field is applied only when present, so absent fields keep the log's existing values.
     * "diffSec" goes to distance, "elevationM" to setLength, "author" to comment and "id" to
     * setDescription.
     */
    public static void applyTrailDetails(GeocacheLog log, DocumentSnapshot document, GeoPoint startPoint, Context context) {
        String f = document.getString("file_name");
        if (f != null) {
            log.setFileName(f);
        }

        String title = document.getString("title");
        if (title != null) {
            log.setName(title);
        }

        if (document.contains("tripTime")) {
            log.summary = document.getString("tripTime");
        }
        if (document.contains("gDistanceMetric")) {
            Double d = document.getDouble("gDistanceMetric");
            if (d != null) {
                log.setSpeed(d.floatValue());
            }
        }

        // The type check keeps getDouble from being called on a stored non-number. Both integer
        // and floating values are accepted.
        if (document.contains("diffSec") && (document.get("diffSec") instanceof Double || document.get("diffSec") instanceof Long)) {
            log.distance = document.getDouble("diffSec");
        }
        if (document.contains("actType")) {
            Double d = document.getDouble("actType");
            if (d != null) {
                // A fractional value is truncated, for example 2.9 gives icon index 2.
                log.iconIndex = d.intValue();
            }
        }
        if (document.contains("description")) {
            log.notes = document.getString("description");
        }
        if (document.contains("Updates")) {
            log.pois = TrailUtils.toLogEntries((List<Map<String, Object>>) document.get("Updates"));
            log.updatePointCount();
        }
        if (document.contains("author")) {
            log.comment = document.getString("author");
        }
        if (document.contains("elevationM") && (document.get("elevationM") instanceof Double || document.get("elevationM") instanceof Long)) {
            log.setLength(document.getDouble("elevationM"));
        }
        if (document.contains("stars")) {
            Double d = document.getDouble("stars");
            if (d != null) {
                log.rating = d;
            }
        }
        if (document.contains("id")) {
            String description = document.getString("id");
            if (description != null) {
                log.setDescription(description);
            }
        }
        // Both coordinates must be stored as Double. Integer-stored coordinates leave firstPoint
        // unset.
        if (document.contains("lat") && document.contains("lon") && document.get("lat") instanceof Double && document.get("lon") instanceof Double) {
            Double lat = document.getDouble("lat");
            Double lon = document.getDouble("lon");
            if (lat != null && lon != null) {
                log.firstPoint = new GeoPoint(lat, lon);
                log.setDuration(startPoint.distanceToAsDouble(new GeoPoint(lat, lon)));
            }
        }
    }

    /**
     * Builds one log per document, in query order. With useIcon set, documents whose actType
     * differs from routeFilter.fromIndex are skipped. Documents with no actType field pass the
     * filter.
     */
    public static ArrayList<GeocacheLog> parseTrails(QuerySnapshot snapshot, float iconSize, GeoPoint startPoint, boolean useIcon, RouteFilter routeFilter) {
        ArrayList<GeocacheLog> points = new ArrayList<>();
        for (QueryDocumentSnapshot doc : snapshot) {
            GeocacheLog log = new GeocacheLog(iconSize);

            if (doc.contains("actType")) {
                Double d = doc.getDouble("actType");
                if (d != null) {
                    log.iconIndex = d.intValue();
                }
                if (useIcon) {
                    if (routeFilter.fromIndex != log.iconIndex) {
                        continue;
                    }
                }
            }

            String f = doc.getString("file_name");
            if (f != null) {
                log.setFileName(f);
            }

            String title = doc.getString("title");
            if (title != null) {
                log.setName(title);
            }
            if (doc.contains("tripTime")) {
                log.summary = doc.getString("tripTime");
            }
            if (doc.contains("gDistanceMetric")) {
                Double d = doc.getDouble("gDistanceMetric");
                if (d != null) {
                    log.setSpeed(d.floatValue());
                }
            }

            if (doc.contains("diffSec") && (doc.get("diffSec") instanceof Double || doc.get("diffSec") instanceof Long)) {
                log.distance = doc.getDouble("diffSec");
            }
            if (doc.contains("author")) {
                log.comment = doc.getString("author");
            }

            if (doc.contains("description")) {
                log.notes = doc.getString("description");
            }

            if (doc.contains("Updates")) {
                log.pois = TrailUtils.toLogEntries((List<Map<String, Object>>) doc.get("Updates"));
                log.updatePointCount();
            }
            if (doc.contains("elevationM") && (doc.get("elevationM") instanceof Double || doc.get("elevationM") instanceof Long)) {
                log.setLength(doc.getDouble("elevationM"));
            }
            if (doc.contains("stars")) {
                Double d = doc.getDouble("stars");
                if (d != null) {
                    log.rating = d;
                }
            }
            // Unlike applyTrailDetails, this passes the id on even when getString returns null.
            if (doc.contains("id")) {
                log.setDescription(doc.getString("id"));
            }
            if (doc.contains("lat") && doc.contains("lon") && doc.get("lat") instanceof Double && doc.get("lon") instanceof Double) {
                Double lat = doc.getDouble("lat");
                Double lon = doc.getDouble("lon");
                if (lat != null && lon != null) {
                    log.firstPoint = new GeoPoint(lat, lon);
                    log.setDuration(startPoint.distanceToAsDouble(new GeoPoint(lat, lon)));
                }
            }
            points.add(log);
        }
        return points;
    }

    /**
     * Zero is treated as absent for speed and distance. Elevation, rating, difficulty and
     * coordinates are always copied, so an item without coordinates gets a first point at 0,0.
     */
    public static ArrayList<GeocacheLog> convertTrails(List<GeoResponse.SearchItem> documents, float iconSize, GeoPoint startPoint, boolean useIcon, RouteFilter routeFilter) {
        ArrayList<GeocacheLog> points = new ArrayList<>();

        for (GeoResponse.SearchItem doc : documents) {

            GeocacheLog log = new GeocacheLog(iconSize);

            log.iconIndex = doc.actType;
            // iconIndex is set before filtering because the filter compares against it.
            if (useIcon) {
                if (routeFilter.fromIndex != log.iconIndex) {
                    continue;
                }
            }

            if (doc.fileName != null) {
                log.setFileName(doc.fileName);
            }

            if (doc.title != null) {
                log.setName(doc.title);
            }
            if (doc.tripTime != null) {
                log.summary = doc.tripTime;
            }
            if (doc.distanceMetric != 0.0) {
                log.setSpeed((float) doc.distanceMetric);
            }

            if (doc.diffSec != 0.0) {
                log.distance = doc.diffSec;
            }
            if (doc.author != null) {
                log.comment = doc.author;
            }

            if (doc.description != null) {
                log.notes = doc.description;
            }

            if (doc.updates != null) {
                log.pois = TrailUtils.toLogEntries(doc.updates);
                log.updatePointCount();
            }
            if (doc.imagePoints != null) {
                log.imagePoints = doc.imagePoints;
            }
            if (doc.id != null) {
                log.setDescription(doc.id);
            }
            log.setLength(doc.elevationM);

            log.rating = doc.stars;

            log.difficulty= doc.difficulty;

            double lat = doc.lat;
            double lon = doc.lon;
            log.firstPoint = new GeoPoint(lat, lon);
            log.setDuration(startPoint.distanceToAsDouble(new GeoPoint(lat, lon)));

            points.add(log);
        }
        return points;
    }

    /**
     * The view is shown only after a successful load. Returning false from both callbacks leaves
     * Glide's normal target handling in place.
     */
    public static void loadImage(Context context, ImageView imageView, String fileEntry, FirebaseStorage storage) {
        StorageReference httpsReference = storage.getReference().child("Images/" + fileEntry);

        // the view is hidden when the image cannot be loaded
        Glide.with(context).load(httpsReference).placeholder(R.drawable.ic_public).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                imageView.setVisibility(View.VISIBLE);

                return false;
            }
        }).into(imageView);
    }

    /**
     * The listener always receives null. A missing document leaves the log unchanged.
     */
    private static void onTrailDetailsFetched(GeocacheLog log, GeoPoint startPoint, Context context, MarkerClickListener listener, Task task) {
        if (task.isSuccessful()) {
            DocumentSnapshot doc = (DocumentSnapshot) task.getResult();
            if (doc.exists()) {
                applyTrailDetails(log, doc, startPoint, context);
                log.updatePointCount();
            }
            listener.onMarkerClick(null);
        } else {
            Log.w("TAG", "GetFireStoreSpecificTrailDetails get failed with ", task.getException());
            listener.onMarkerClick(null);
        }
    }

    private static void onTrailDetailsFailed(MarkerClickListener listener, Exception e) {
        Log.w("TAG", "GetFireStoreSpecificTrailDetails Failed" + e);
        listener.onMarkerClick(null);
    }

    /**
     * Only the file names are passed to the worker, and a null fileName becomes a null entry. The
     * empty-list branch returns before the last line runs, and a null list on success enqueues
     * nothing.
     */
    private static void onMyTrailsDownloaded(Context context, CompositeDisposable compositeDisposable, boolean success, List<GeoResponse.SearchItem> trails, int offset) {
        if (success) {
            if (trails != null && trails.isEmpty()) {
                android.util.Log.i("FireBaseUtil", "[ALT@@][downloadAsyncMyTrails] result.isEmpty()");
                PrefsUtils.putPrefBoolean(context, "trails_fetched", true);
                return;
            } else if (trails != null) {
                String[] fileNames = new String[trails.size()];
                int i = 0;
                for (GeoResponse.SearchItem it : trails) {
                    fileNames[i++] = it.fileName;
                }

                Data data = new Data.Builder()
                        .putStringArray("file_names", fileNames)
                        .build();

                OneTimeWorkRequest downloadWorkRequest =
                        new OneTimeWorkRequest.Builder(DownloadWorker.class)
                                .setInputData(data)
                                .build();
                WorkManager.getInstance(context).enqueue(downloadWorkRequest);
            }
        } else {
            android.util.Log.i("FireBaseUtil", "[ALT@@][History][downloadAsyncMyTrails] AACCOUNT Error occurred!");
        }

        compositeDisposable.dispose();
    }

    /**
     * An IOException is swallowed here, and then the listener is not called at all.
     */
    private static void onTrailFileDownloaded(Context context, TrailLoadedListener listener, byte[] data) {
        try {
            byte[] bytes = TrailUtils.decompress(data);
            TripRepository.TripRecord log = TripRepository.readRecord(new ByteArrayInputStream(bytes),
                    context.getFilesDir().getPath() + "trip.json", null);
            listener.onTrailLoaded(log);
        } catch (IOException ignored) {
        }
    }

    private static void onTrailFileFailed(TrailLoadedListener listener, Exception e) {
        listener.onTrailLoaded(null);
    }

    /**
     * On a read error the expected total is lowered, so the completion check can still be met
     * without this file; when no file at all could be read, the listener gets null.
     */
    private static void onTrailDbFileDownloaded(String fileName, Context context, List<TripRepository.TripRecord> logs, int[] size, int[] count, TrailsLoadedListener listener, byte[] data) {
        try {
            Log.w("TAG", "downloadTrailFromDB GOT " + fileName);
            byte[] bytes = TrailUtils.decompress(data);
            TripRepository.TripRecord log = TripRepository.readRecord(new ByteArrayInputStream(bytes),
                    context.getFilesDir().getPath() + "trip.json", fileName);
            logs.add(log);
            count[0]++;
        } catch (Exception e) {
            Log.w("TAG", "downloadTrailFromDB got error " + e.getMessage());
            size[0]--;
        }
        if (count[0] == size[0]) {
            Log.w("TAG", "downloadTrailFromDB all ok updating... ");
            listener.onTrailsLoaded(size[0] > 0 ? logs : null);
        }
    }

    private static void onTrailDbFailed(TrailsLoadedListener listener, List<TripRepository.TripRecord> logs, int[] size, int[] count, Exception e) {
        listener.onTrailsLoaded(null);
        size[0]--;
        Log.w("TAG", "downloadTrailFromDB onFailure " + e.getMessage());
        if (count[0] == size[0] && size[0] > 0) {
            listener.onTrailsLoaded(logs);
        }
    }
}
