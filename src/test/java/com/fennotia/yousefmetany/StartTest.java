/*
 * Robolectric tests of the app's start. Settings written to the database before start reach the
 * header, the cached preferences and the profile screen, and leaving during the splash still ends
 * on the profile. Phone lists missing from the settings make even the lawyer a customer, an
 * app_status of off shows only the const panel, and a chat notification's extras open that chat
 * only for a signed-in user.
 */
package com.fennotia.yousefmetany;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennotia.yousefmetany.frags.FragChatRoom;
import com.fennotia.yousefmetany.frags.FragProfile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;

public class StartTest extends AppTest {

    @Test
    public void startReadsTheSettingsOnceAndShowsTheProfile() {
        // Written before start so the settings read during start see it.
        write("FBaseSettings/ui_title_1", "مكتب الاختبار");
        Main2Activity activity = start();

        assertTrue(screen(activity) instanceof FragProfile);
        TextView header = activity.findViewById(R.id.tx_nav_hdr_2);
        assertEquals("مكتب الاختبار", header.getText().toString());
        assertEquals("مكتب الاختبار", RuntimeEnvironment.getApplication()
                .getSharedPreferences("pref_FBaseSettings", 0).getString("ui_title_1", null));
        assertTrue(texts(activity.findViewById(R.id.fragContent)).contains("مكتب الاختبار"));
    }

    @Test
    public void leavingDuringTheSplashStillGivesTheProfileOnReturn() {
        ActivityController<Main2Activity> run = launch(null);
        Main2Activity activity = run.get();
        // Paused, state saved and stopped while the splash shows, then resumed only once the
        // splash has gone.
        run.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> activity.findViewById(R.id.pnlSplash).getVisibility() == View.GONE);
        run.restart().resume();
        assertTrue(screen(activity) instanceof FragProfile);
    }

    @Test
    public void aSettingsNodeWithoutPhoneListsMakesEveryoneACustomer() {
        write("FBaseSettings/phone_lawyer", null);
        write("FBaseSettings/phone_dev", null);
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        assertTrue(screen(activity) instanceof FragProfile);
        // Even with LAWYER signed in, login_type is the customer kind once both phone lists are
        // null.
        assertEquals(FBaseSettings.UI_KIND_CUSTOMER, AppUtil.login_type);
    }

    @Test
    public void appSwitchedOffShowsTheConstPanelAndNoScreen() {
        write("FBaseSettings/app_status", "off");
        Main2Activity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnlConst).getVisibility());
        assertNull(screen(activity));
        // Navigation is tried as well, and still no screen is shown.
        nav(activity, R.id.nav_mission);
        assertNull(screen(activity));
    }

    @Test
    public void chatNotificationOpensThatChatForASignedInUserOnly() {
        Bundle extras = new Bundle();
        extras.putString("open-frag", "frag-chat");
        extras.putString("client-name", "سامي");
        extras.putString("client-phone", CLIENT);

        // Not signed in: the same extras give the profile instead of the chat.
        assertTrue(screen(start(extras)) instanceof FragProfile);

        signIn(LAWYER, "المحامي");
        Main2Activity activity = start(extras);
        FragChatRoom room = (FragChatRoom) screen(activity);
        assertEquals(CLIENT, room.usr_phone);
        assertEquals("سامي", activity.getTitle().toString());
    }
}
