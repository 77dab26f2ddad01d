// Stand-in for Cloud Firestore's ListenerRegistration: what addSnapshotListener returns (nothing stops a listener here).
package com.google.firebase.firestore;

public interface ListenerRegistration {
}
