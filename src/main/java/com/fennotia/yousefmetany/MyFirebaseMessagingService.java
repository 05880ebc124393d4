/*
 * Handles Firebase Cloud Messaging events. An incoming message becomes a system notification that
 * reopens Main2Activity with the data payload as intent extras. Each new token is written to the
 * Realtime Database under db_tokens plus the signed-in user's phone number. onMessageReceived
 * reads the ntf-category data key and checks the static Main2Activity.global_activ and
 * FragChatRoom.ref_THIS to skip the notification when the message is for the chat room already on
 * screen. fetchTokenAndSend and sendRegistrationToServer are static, so they can be called without
 * a service instance.
 */
package com.fennotia.yousefmetany;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennotia.yousefmetany.frags.FragChatRoom;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "mhd-FirebaseMsg";
    /**
     * Every notification is posted with this one id, so a new one replaces the one before instead
     * of stacking.
     */
    public final int notify_id = 1001;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "New Msg Received From: " + remoteMessage.getFrom());


        // Stays empty when the payload has no ntf-category, and the empty value matches no case
        // below.
        String ntf_category = "";
        Map<String,String> data = remoteMessage.getData();
        if (data.size() > 0) {
            Log.d(TAG, "Message data payload: " + data);

            if(data.containsKey("ntf-category")){
                ntf_category = data.get("ntf-category");
            }
        }


        // A chat message for the chat room already open only plays a sound instead of a notification.
        boolean notif_show = true;
        // The chat-room test needs a live activity; without one every message with a notification
        // part is shown.
        if(Main2Activity.global_activ != null) {
            switch (ntf_category) {
                case "ntf-chat":
                    // Only when the activity shows the chat room and that room's usr_phone equals
                    // the payload's client-phone is the notification replaced by a sound.
                    if (Main2Activity.global_activ.currFragItemId == AppUtil.R_id_nav_chat_room) {
                        String client_phone = data.get("client-phone");
                        if (FragChatRoom.ref_THIS != null
                                && FragChatRoom.ref_THIS.usr_phone.equals(client_phone)){

                            AppUtil.PlaySound(Main2Activity.global_activ, R.raw.to_point);
                            notif_show = false;
                        }
                    }
                    break;
            }
        }


        // Data-only messages have no notification part, so nothing is shown for them here.
        RemoteMessage.Notification ntf_notif = remoteMessage.getNotification();
        if (ntf_notif != null && notif_show) {
            Log.d(TAG, "Message Notification : " + ntf_notif.getTitle() + " ,,, " + ntf_notif.getBody());
            sendNotification(ntf_notif.getTitle(), ntf_notif.getBody(), data);
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token received");

        // Stored only when a user is signed in; otherwise the token is just logged.
        sendRegistrationToServer(token);

        // Called after every new token, with an empty string.
        AppUtil.setTopics("");
    }


    /**
     * Asks Firebase for the current instance ID token and, once the task succeeds, stores it
     * through sendRegistrationToServer; a failed task is only logged.
     */
    public static void fetchTokenAndSend(){
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.d(TAG, "fetchTokenAndSend failed : " + task.getException().getMessage());
                        return;
                    }

                    // Get new Instance ID token
                    String token = task.getResult().getToken();

                    sendRegistrationToServer(token);
                    Log.d(TAG, "fetchTokenAndSend : token sent");
                }
            });
    }

    /**
     * Each phone number has a single token value, so a later write replaces any earlier token for
     * that number.
     */
    public static void sendRegistrationToServer(String token) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        if(currentUser != null) {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            DatabaseReference db_TokenRef = db.getReference("db_tokens/" + currentUser.getPhoneNumber());
            db_TokenRef.setValue(token);

            Log.d(TAG, "db_TokenRef.setValue : token stored");
        }else {
            Log.d(TAG, "db_TokenRef.setValue : [FirebaseUser NULL]");
        }
    }





    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title received.
     * @param messageBody FCM message body received.
     * @param data FCM data payload, passed on as intent extras.
     */
    private void sendNotification(String title, String messageBody, Map<String,String> data) {
        Intent intent = new Intent(this, Main2Activity.class);

        // Each data key becomes a string extra, which the splash task in Main2Activity reads back
        // as open-frag, client-name and client-phone.
        if(data != null && data.size() > 0){
            for (String k : data.keySet())
                intent.putExtra(k,data.get(k));
        }


        //region PndIntent
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 and FLAG_ONE_SHOT the intent can fire once; FLAG_UPDATE_CURRENT gives
        // one still unused this message's extras. CLEAR_TOP removes any activities above an
        // existing Main2Activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        //endregion


        String channelId = "fennotia.yousefmetany";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // The channel id here must match the channel created below for API 26 and later.
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.law08)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //region oreo v26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    title,
                    NotificationManager.IMPORTANCE_HIGH);

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();

            channel.setSound(defaultSoundUri, attributes);

            notificationManager.createNotificationChannel(channel);
        }
        //endregion

        notificationManager.notify(notify_id /* ID of notification */, notificationBuilder.build());
    }
}
