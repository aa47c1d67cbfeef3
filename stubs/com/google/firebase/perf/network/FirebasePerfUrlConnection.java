// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (firebase-perf), for
// this build: nothing is measured; instrument hands back the connection it is given.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
