// Stand-in for Firebase Storage's OnProgressListener, for this build.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
