// Stand-in for this build: io.paperdb.Paper (Paper), not served here. The app only initialises
// it and keeps nothing in it, so there is no store to set up.
package io.paperdb;

import android.content.Context;

public final class Paper {

    public static void init(Context context) {
    }
}
