// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: the Service an app extends to
// hear of a new messaging token. The stand-in's token never rotates, so nothing calls it here.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
