package model;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;
import java.util.Map;

/**
 * The trails' star ratings in Firestore: collection "Ratings", one document per user and trail with the trail's
 * file name, the user's id and the stars ("value").
 */
public class RatingRepository {
    private static final String RATINGS = "Ratings";

    /** The signed-in user's stars by trail file name; null until observeUser's first answer. */
    public Map<String, Long> userRatings;

    /** Every rating of the trail, now and after each change. */
    public static void observeAverage(String fileName, EventListener<QuerySnapshot> listener) {
        // The listener fires once with the current ratings and again on every change. Averaging is
        // left to the listener.
        FirebaseFirestore.getInstance().collection(RATINGS).whereEqualTo("fileName", fileName).addSnapshotListener(listener);
    }

    /** The signed-in user's ratings, kept in userRatings and handed on; nothing while signed out. */
    public void observeUser(EventListener<QuerySnapshot> listener) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // While signed out, no listener is added and the given one is never called, so userRatings
        // stays as it was.
        if (user == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection(RATINGS).whereEqualTo("userId", user.getUid())
                .addSnapshotListener((value, error) -> {
                    // On an error, value is null: userRatings keeps its last map, but the listener
                    // still gets the error.
                    if (value != null) {
                        Map<String, Long> ratings = new HashMap<>();
                        for (DocumentSnapshot doc : value.getDocuments()) {
                            // A document without fileName is stored under a null key. When two
                            // documents name the same trail, the later one wins.
                            ratings.put(doc.getString("fileName"), (Long) doc.get("value"));
                        }
                        // A fresh map replaces the old one on each answer; it is never edited in
                        // place.
                        userRatings = ratings;
                    }
                    listener.onEvent(value, error);
                });
    }

    /** The user's stars for the trail, or -1 when the user has not rated it. */
    public long getUserRating(String fileName) {
        Long rating = userRatings.get(fileName);
        return rating == null ? -1 : rating;
    }

    public void saveRating(long rating, String fileName, String userId) {
        Map<String, Object> doc = new HashMap<>();
        doc.put("fileName", fileName);
        doc.put("userId", userId);
        doc.put("value", rating);
        // The id fileName_userId keeps one document per user and trail, and set overwrites an
        // earlier rating.
        FirebaseFirestore.getInstance().collection(RATINGS).document(fileName + "_" + userId).set(doc);
    }
}
