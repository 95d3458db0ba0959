/*
 * Stand-in for Firebase Storage's StorageReference (see FirebaseStorage).
 */
package com.google.firebase.storage;

public class StorageReference {
    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
