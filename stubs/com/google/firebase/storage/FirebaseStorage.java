// Stand-in for Firebase Storage, for this build: the bucket is the folder "storage" in the app's
// files directory, so an upload is a copy into it and its download address is a file: Uri.
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File bucket() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "storage");
    }
}
