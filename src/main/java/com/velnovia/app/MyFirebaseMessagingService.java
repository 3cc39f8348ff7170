package com.velnovia.app;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the backend's push messages and hands each one on as the local "notification"
 * broadcast, whose "title" and "message" MainHomeAct shows in a dialog while it is resumed.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A notification message carries a title and a body; a data message, title and message.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        String title = notification != null ? notification.getTitle() : data.get("title");
        String message = notification != null ? notification.getBody() : data.get("message");

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("notification")
                .putExtra("title", title).putExtra("message", message));
    }
}
