/*
 * Bridges push messaging into the app. An instance built with a context runs the registration
 * path, while the instance the system creates handles delivered pushes. The registration id is
 * cached in a private preference file, so later runs skip GCM and only request the SNS endpoint
 * again. Incoming pushes are sorted by their keys into one of two fixed notification ids, so a new
 * push of one kind replaces the earlier notification of that kind.
 */
package com.valnelix.org;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valnelix.org.pushnotification.GCMConfig;
import com.valnelix.org.ui.DialogsActivity;
import com.valnelix.org.ui.EventDetailActivity;
import com.valnelix.org.util.UserDataPreferences;

import java.io.IOException;

/**
 * Push notifications. checkRegistration() registers with GCM, keeps the registration id and
 * creates the SNS platform endpoint for it, whose ARN goes to UserDataPreferences. As a service it
 * handles the pushes GCM delivers (through GcmBroadcastReceiver): an event push ("eventId",
 * "eventObj") posts a notification opening EventDetailActivity; a chat push ("dialogid") sends the
 * local "new-push-event" broadcast and posts a notification opening DialogsActivity. Both carry
 * their text in "message".
 */
public class GCMIntentService extends IntentService {

    private static final String TAG = "GCMIntentService";
    /**
     * registrationId here is the preference key, not the id itself.
     */
    private static final String GCM_PREF = "BoaGcmPref", registrationId = "registrationId";
    /**
     * These also serve as the PendingIntent request codes, which keeps the event and chat intents
     * apart so FLAG_UPDATE_CURRENT refreshes only its own kind.
     */
    private static final int EVENT_NOTIFICATION_ID = 1, CHAT_NOTIFICATION_ID = 2;

    /**
     * Set only by the one-argument constructor; on the system-created service it stays null, so
     * checkRegistration needs an instance built with a context.
     */
    private Context context;

    public GCMIntentService() {
        super("GCMIntentService");
    }

    public GCMIntentService(Context context) {
        this();
        this.context = context;
    }

    /**
     * Blocks on the network, so it runs off the UI thread (MainActivity calls it from an
     * AsyncTask). A registration id kept from an earlier run is reused.
     */
    public void checkRegistration() {
        SharedPreferences preferences = context.getSharedPreferences(GCM_PREF, Context.MODE_PRIVATE);
        String regId = preferences.getString(registrationId, "");
        try {
            // An empty stored value means there has been no registration yet; commit writes the
            // new id before the endpoint step goes on.
            if (regId.equals("")) {
                regId = GoogleCloudMessaging.getInstance(context).register(GCMConfig.GOOGLE_SENDER_ID);
                preferences.edit().putString(registrationId, regId).commit();
            }
            Log.d(TAG, "Registration id " + regId);

            // The endpoint is requested on every call, even with a cached id, and its ARN is
            // handed to UserDataPreferences each time.
            AmazonSNSClient snsClient = new AmazonSNSClient(new BasicAWSCredentials(GCMConfig.AWS_ACCESS_KEY,
                    GCMConfig.AWS_SECRET_KEY));
            snsClient.setEndpoint(GCMConfig.SNS_ENDPOINT);
            CreatePlatformEndpointResult result = snsClient.createPlatformEndpoint(new CreatePlatformEndpointRequest()
                    .withPlatformApplicationArn(GCMConfig.PLATFORM_APPLICATION_ARN)
                    .withToken(regId));
            UserDataPreferences.saveEndpointArn(context, result.getEndpointArn());
            Log.d(TAG, "Endpoint Arn " + result.getEndpointArn());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AmazonClientException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent);
        // Only data messages with extras are handled; other message types, such as send errors or
        // deleted-message notices, fall through to releasing the wake lock.
        if (extras != null && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            String message = extras.getString(GCMConfig.EXTRA_MESSAGE);
            Log.d(TAG, "Push " + extras);
            // An event push is recognised by eventObj alone, so a push carrying both eventObj and
            // dialogid is treated as an event.
            if (extras.containsKey("eventObj")) {
                Intent eventIntent = new Intent(this, EventDetailActivity.class);
                eventIntent.putExtra("eventId", extras.getString("eventId"));
                eventIntent.putExtra("eventObj", extras.getString("eventObj"));
                sendNotification(message, eventIntent, EVENT_NOTIFICATION_ID);
            } else if (extras.containsKey("dialogid")) {
                // The local broadcast lets an open screen react, and the notification is posted
                // either way.
                Intent pushIntent = new Intent("new-push-event");
                pushIntent.putExtra(GCMConfig.EXTRA_MESSAGE, message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushIntent);

                Intent chatIntent = new Intent(this, DialogsActivity.class);
                chatIntent.putExtra("dialogid", extras.getString("dialogid"));
                sendNotification(message, chatIntent, CHAT_NOTIFICATION_ID);
            }
        }
        // This must run on every path, ignored pushes included, or the wake lock taken by
        // startWakefulService is never released.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String message, Intent intent, int notificationId) {
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP brings an existing
        // instance of the target forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT swaps in the extras for a pending intent with the same request code, so
        // tapping an older notification opens the latest event or dialog.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Receives the GCM broadcast (com.google.android.c2dm.intent.RECEIVE) and hands it to this
     * service, holding a wake lock until onHandleIntent is done.
     */
    public static class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Targets this service by its class in the same package, so the wakeful start reaches
            // onHandleIntent.
            ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
            startWakefulService(context, intent.setComponent(comp));
        }
    }
}
