// Stand-in for Firebase Storage (FirebaseStorage): the bucket lives on this machine, see StorageReference.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** The reference for a bucket URL such as gs://BUCKET/PATH. */
    public StorageReference getReferenceFromUrl(String url) {
        // Any string is accepted here, while Firebase throws IllegalArgumentException when the URL
        // is not a valid storage location.
        return new StorageReference(url);
    }
}
