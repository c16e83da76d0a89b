// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging: register()
// gives a registration id derived from the package name and the sender ids (the same each time
// for the same app and senders); getMessageType() reads the "message_type" extra a GCM intent
// carries (none means an ordinary message).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        StringBuilder key = new StringBuilder(context.getPackageName());
        for (String senderId : senderIds) {
            key.append(':').append(senderId);
        }
        return "APA91b" + UUID.nameUUIDFromBytes(key.toString().getBytes("UTF-8"))
                .toString().replace("-", "");
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
