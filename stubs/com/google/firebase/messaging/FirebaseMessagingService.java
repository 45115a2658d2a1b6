// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging),
// which no registry here serves. A plain Service: a message reaches it when something calls
// onMessageReceived with a RemoteMessage (a test, as the push server would).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Override to handle a push message.
     */
    public void onMessageReceived(RemoteMessage message) {
    }
}
