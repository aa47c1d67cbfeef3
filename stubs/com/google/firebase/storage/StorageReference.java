// Stand-in for Firebase Storage's StorageReference, for this build: a path below the bucket
// folder of FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder b = new StringBuilder(path);
        for (String s : pathString.split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return new StorageReference(b.toString());
    }

    File file() {
        return new File(FirebaseStorage.bucket(), path);
    }

    /** Copies the content behind the Uri into the bucket; see UploadTask. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, uri);
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        return f.isFile() ? Tasks.forResult(Uri.fromFile(f))
                : Tasks.forException(new FileNotFoundException("Object does not exist at location: /" + path));
    }
}
