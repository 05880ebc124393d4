/*
 * Feeds RemoteMessage objects to a MyFirebaseMessagingService built by Robolectric and checks what
 * the app does with them. A chat push posts a notification whose content intent opens
 * Main2Activity on that chat, and an open room for that chat gets only a sound. A new token is
 * stored for the signed-in user. Notifications are read from the shadow NotificationManager, and
 * played sounds come from a ShadowMediaPlayer info provider.
 */
package com.fennotia.yousefmetany;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushMessageTest extends AppTest {

    /**
     * These are the data keys a chat push carries: its category, the screen to open, and the
     * client's name and phone.
     */
    private static final Map<String, String> CHAT = Map.of("ntf-category", "ntf-chat", "open-frag", "frag-chat",
            "client-name", "سامي", "client-phone", CLIENT);

    /** The messaging host hands a push to the app's service. */
    private static void push(Map<String, String> data, String title, String body) {
        // Each push builds and creates a fresh service, then idles so any work it posted runs.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/tpc_lawyer", data, title, body));
        idle();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aChatPushShowsANotificationThatOpensTheChat() {
        start();
        push(CHAT, "سامي", "عندي سؤال");

        Notification shown = notifications().get(0);
        assertEquals("سامي", shadowOf(shown).getContentTitle().toString());
        assertEquals("عندي سؤال", shadowOf(shown).getContentText().toString());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Main2Activity.class.getName(), opens.getComponent().getClassName());
        assertEquals("frag-chat", opens.getStringExtra("open-frag"));
        assertEquals(CLIENT, opens.getStringExtra("client-phone"));
        assertEquals("سامي", opens.getStringExtra("client-name"));

        // After a second chat push from another sender, the first listed notification carries that
        // push's phone and name.
        push(Map.of("ntf-category", "ntf-chat", "open-frag", "frag-chat", "client-name", "منى",
                "client-phone", LAWYER), "منى", "سؤال آخر");
        opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(LAWYER, opens.getStringExtra("client-phone"));
        assertEquals("منى", opens.getStringExtra("client-name"));
    }

    @Test
    public void withThatChatRoomOpenOnlyASoundPlays() {
        List<DataSource> played = new ArrayList<>();
        // The provider records each source the player prepares and reports a 300 ms length with no
        // delay, so the player can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        signIn(CLIENT, "سامي");
        Main2Activity activity = start();
        ChatRoomTest.openClientRoom(activity);

        push(CHAT, "المحامي", "أهلاً");
        // With the client inside this chat's room, no notification is posted and exactly one sound
        // is prepared.
        assertTrue(notifications().isEmpty());
        assertEquals(1, played.size());
    }

    @Test
    public void aNewTokenIsStoredForTheSignedInUser() {
        signIn(CLIENT, "سامي");
        start();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-2");
        idle();
        // The token is written under db_tokens keyed by the phone, and the user's topic stays
        // among the subscribed topics.
        assertEquals("token-2", read("db_tokens/" + CLIENT, String.class));
        assertTrue(SignInTest.topics().contains("tpc_201234567890"));
    }
}
