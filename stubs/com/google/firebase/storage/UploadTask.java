// Stand-in for Firebase Storage's UploadTask, for this build: on the main looper (so listeners
// added right after putFile hear everything) it reads the Uri through the ContentResolver, writes
// the bytes to the reference's file in chunks and reports progress after each chunk, then
// completes with success or with the failure.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts the copy to the main looper from the constructor, passes each chunk of up to 64 KiB to the
 * progress listeners, then settles a TaskCompletionSource whose Task carries the success and
 * failure listeners.
 */
public class UploadTask {
    public class TaskSnapshot {
        private final long transferred, total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    private final StorageReference ref;
    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progress = new ArrayList<>();

    UploadTask(StorageReference ref, Uri uri) {
        this.ref = ref;
        // Firebase uploads on its own threads; here the reading and writing run on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> upload(uri));
    }

    private void upload(Uri uri) {
        File out = ref.file();
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            long total = Math.max(in.available(), 0), done = 0;
            out.getParentFile().mkdirs();
            try (OutputStream o = new FileOutputStream(out)) {
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    o.write(buf, 0, n);
                    done += n;
                    total = Math.max(total, done);
                    TaskSnapshot s = new TaskSnapshot(done, total);
                    for (OnProgressListener<? super TaskSnapshot> l : new ArrayList<>(progress)) l.onProgress(s);
                }
            }
            source.setResult(new TaskSnapshot(done, done));
        } catch (Exception e) {
            out.delete();
            source.setException(e);
        }
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progress.add(listener);
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }
}
