// Stand-in for firebase-messaging's FirebaseMessagingService, for this build: the app's subclass,
// declared in its manifest for com.google.firebase.MESSAGING_EVENT, is created by PushRelay, which
// calls onMessageReceived on the main looper for each push sent to the app's token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
