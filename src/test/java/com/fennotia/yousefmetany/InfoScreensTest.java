/*
 * Tests that the address, mission and about screens open from the navigation menu and show their
 * texts. Each test starts the app through AppHost, which waits out the splash, and picks a screen
 * by menu item id. It then checks three things: the fragment in fragContent, the item id the
 * activity records, and the texts a person can see.
 */
package com.fennotia.yousefmetany;

import android.content.Intent;
import android.view.View;

import com.fennotia.yousefmetany.frags.FragAboutApp;
import com.fennotia.yousefmetany.frags.FragAddress;
import com.fennotia.yousefmetany.frags.FragMission;

import org.junit.Test;

import java.util.List;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppTest {

    @Test
    public void addressShowsTheSettingsAndOpensTheMap() {
        // Written before start, so the value is already in the database when the address screen
        // reads it.
        write("FBaseSettings/ui_work_time", "من 9 إلى 5");
        Main2Activity activity = start();
        nav(activity, R.id.nav_address);

        assertTrue(screen(activity) instanceof FragAddress);
        assertEquals(R.id.nav_address, activity.currFragItemId);
        assertTrue(activity.nav_menu.findItem(R.id.nav_address).isChecked());
        // texts skips any view that is not VISIBLE, so hidden labels can't make these checks pass.
        List<String> shown = texts(activity.findViewById(R.id.fragContent));
        assertTrue(shown.contains(FBaseSettings.objSet.ui_str_adrs));
        assertTrue(shown.contains("من 9 إلى 5"));

        activity.findViewById(R.id.btn_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:30.0000000,31.0000000?q=30.0000000,31.0000000", map.getDataString());
    }

    @Test
    public void missionAndAboutShowTheirTexts() {
        Main2Activity activity = start();
        nav(activity, R.id.nav_mission);
        assertTrue(screen(activity) instanceof FragMission);
        // Looked up once and reused after the second nav. This works because fragContent is the
        // container that stays in place while its fragment is replaced.
        View content = activity.findViewById(R.id.fragContent);
        assertTrue(texts(content).containsAll(List.of(FBaseSettings.objSet.ui_mission1,
                FBaseSettings.objSet.ui_mission2, FBaseSettings.objSet.ui_mission3)));

        nav(activity, R.id.nav_about_app);
        assertTrue(screen(activity) instanceof FragAboutApp);
        assertEquals(R.id.nav_about_app, activity.currFragItemId);
        assertTrue(texts(content).containsAll(List.of(activity.getString(R.string.app_name), "الإصدار 1.0")));
    }
}
