// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the Service an app extends to
// receive push messages. Nothing pushes here; a sender (a test) builds a RemoteMessage and hands
// it to onMessageReceived of the running service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
