/*
 * Drives Main2Activity's drawer and toolbar menu under Robolectric: drawer items that dial, share
 * and exit, the menu and back keys opening and closing the drawer, and chat titles and shortcuts
 * that follow the signed-in kind. Items are picked with nav. Menus are read only after forcing a
 * rebuild, and the drawer's slide is stepped by hand so its open state settles before it is
 * checked.
 */
package com.fennotia.yousefmetany;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fennotia.yousefmetany.frags.FragChatInit;

import org.junit.Test;

import java.time.Duration;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DrawerMenuTest extends AppTest {

    /**
     * Invalidating and idling first makes the activity rebuild the options menu. Titles and
     * visibility then match the current screen and user before the toolbar's menu is read.
     */
    private static Menu options(Main2Activity activity) {
        activity.invalidateOptionsMenu();
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** The frames that run the drawer's animation, which Robolectric doesn't draw. */
    private static void frames(DrawerLayout drawer) {
        // Sixty 16 ms steps advance the main looper about 960 ms. Calling computeScroll after each
        // step lets the drawer move its view, so isDrawerOpen reports the settled state.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerCallsSharesAndExits() {
        Main2Activity activity = start();
        nav(activity, R.id.nav_call);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:" + LAWYER, dial.getDataString());
        // The dial intent uses the tel: scheme with LAWYER's number, and pnlLoad is left visible
        // once it starts.
        assertEquals(View.VISIBLE, activity.pnlLoad.getVisibility());

        nav(activity, R.id.nav_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.app_link01), share.getStringExtra(Intent.EXTRA_TEXT));

        nav(activity, R.id.nav_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuKeyAndBackCloseOrOpenTheDrawer() {
        Main2Activity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        frames(drawer);
        // The menu key opens the drawer at the right edge. The first back press only closes it,
        // and the activity finishes only on a second press with the drawer shut.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        activity.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chatShortcutAndTitlesFollowTheKind() {
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        // Signed in as the lawyer, the chat item takes the str_chat_lawyer2 title and nav_edit1
        // shows; after logout and confirm, both go back to the customer's state.
        assertEquals(activity.getString(R.string.str_chat_lawyer2), activity.nav_menu.findItem(R.id.nav_chat).getTitle());
        assertTrue(activity.nav_menu.findItem(R.id.nav_edit1).isVisible());
        Menu menu = options(activity);
        assertEquals(activity.getString(R.string.str_chat_lawyer2), menu.findItem(R.id.action_chat_lawyer).getTitle());

        menu.performIdentifierAction(R.id.action_chat_lawyer, 0);
        idle();
        assertTrue(screen(activity) instanceof FragChatInit);
        // Once the chat screen is showing, its own shortcut is hidden.
        assertFalse(options(activity).findItem(R.id.action_chat_lawyer).isVisible());

        activity.findViewById(R.id.btn_logout).performClick();
        confirm();
        assertEquals(activity.getString(R.string.str_chat_lawyer), activity.nav_menu.findItem(R.id.nav_chat).getTitle());
        assertFalse(activity.nav_menu.findItem(R.id.nav_edit1).isVisible());
    }

    @Test
    public void lawyerInAChatRoomCallsTheClient() {
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        write("db_inbox/" + CLIENT, new com.fennotia.yousefmetany.classes.CustomerChatContent.CustomerChatItem("سامي", ""));
        nav(activity, R.id.nav_chat);
        activity.findViewById(R.id.btn_chat_start).performClick();
        idle();
        item(activity.findViewById(R.id.recycView_contact_list), 0).findViewById(R.id.pnl_contact).performClick();
        idle();

        Menu menu = options(activity);
        // Inside a chat room, the lawyer's action_call_lawyer item is retitled str_call_client and
        // dials the room's client instead of LAWYER.
        assertEquals(activity.getString(R.string.str_call_client), menu.findItem(R.id.action_call_lawyer).getTitle());
        menu.performIdentifierAction(R.id.action_call_lawyer, 0);
        idle();
        assertEquals("tel:" + CLIENT, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
