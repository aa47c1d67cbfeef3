// Stand-in for Firebase Remote Config (firebase-config), for this build: the app only declares a
// field of this type and never calls it.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
}
