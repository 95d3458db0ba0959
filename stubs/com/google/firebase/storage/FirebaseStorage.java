/*
 * Stand-in for Firebase Storage's client, which no registry here serves: it only names a place in
 * a bucket; nothing is stored or fetched.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /**
     * The URL is ignored and never checked, unlike Firebase.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference();
    }
}
