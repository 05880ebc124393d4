/*
 * Robolectric unit tests of the rules the app's jobs rest on: which user kind a phone number gets
 * from the settings' phone lists, how cached phone lists are read back, which messaging topic the
 * signed-in user holds, how message dates are shown and parsed, and how TouchImageView zooms and
 * pans. Tests that read settings through static calls first install an FBaseSettings in
 * FBaseSettings.objSet. Each topic check calls idle() before reading the stored topic set.
 */
package com.fennotia.yousefmetany;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTest {
    /**
     * The Robolectric application, so preferences saved through it are the ones a new
     * FBaseSettings reads back in the second test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void kindsComeFromThePhoneListsAndALawyerListedTwiceIsALawyer() {
        FBaseSettings settings = new FBaseSettings(context);
        // LAWYER is added to the developer list as well, and the first assertion still expects the
        // lawyer kind for it.
        settings.phone_dev.add(LAWYER);
        // get_ui_kind is static and takes no settings argument, so the settings must be installed
        // here, before the assertions.
        FBaseSettings.objSet = settings;
        assertEquals(FBaseSettings.UI_KIND_LAWYER, FBaseSettings.get_ui_kind(LAWYER));
        assertEquals(FBaseSettings.UI_KIND_DEV, FBaseSettings.get_ui_kind(DEVELOPER));
        assertEquals(FBaseSettings.UI_KIND_CUSTOMER, FBaseSettings.get_ui_kind(CLIENT));
    }

    @Test
    public void cachedPhoneListsDropBlanksAndAnEmptyOneFallsBackToTheBuiltInNumber() {
        // Of the four saved entries, one empty and one null, only the two non-blank ones are
        // expected back, in their saved order.
        FBaseSettings.Pref_saveArrayList(context, new ArrayList<>(Arrays.asList("+2011", "", null, "+2022")), "pref_FBaseSettings", "pref_phone_lawyer");
        // An empty saved developer list is expected to read back as a list holding only DEVELOPER.
        FBaseSettings.Pref_saveArrayList(context, new ArrayList<>(), "pref_FBaseSettings", "pref_phone_dev");
        FBaseSettings settings = new FBaseSettings(context);
        assertEquals(List.of("+2011", "+2022"), settings.phone_lawyer);
        assertEquals(List.of(DEVELOPER), settings.phone_dev);
    }

    @Test
    public void topicsFollowTheUserAndKeepAClientsOwnTopicOnTheSamePhone() {
        FBaseSettings.objSet = new FBaseSettings(context);
        signIn(CLIENT, "سامي");
        // The argument is CLIENT in both calls, so the expected topics differ only by who is
        // signed in.
        AppUtil.setTopics(CLIENT);
        idle();
        assertEquals(Set.of("tpc_201234567890"), SignInTest.topics());

        signIn(LAWYER, "المحامي");
        AppUtil.setTopics(CLIENT);
        idle();
        // Set equality means the client's topic is gone, not kept beside the lawyer topic.
        assertEquals(Set.of("tpc_lawyer"), SignInTest.topics());
    }

    @Test
    public void datesShowTimeOnlyWithinADayAndBadDatesReadAsNow() throws Exception {
        // The pattern the test writes dt_send in; Locale.ENGLISH keeps the output in Western
        // digits whatever the default locale.
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        FriendlyMessage msg = new FriendlyMessage();
        // One hour before now is within a day, so the shown form is expected to have no date part
        // and hence no slash.
        msg.dt_send = stored.format(new Date(System.currentTimeMillis() - 3600_000L));
        assertFalse(msg._get_dt_send_str2().contains("/"));
        msg.dt_send = "2020-05-04 13:07:00";
        // An old date gets the full form: 13:07 is expected as 1:07 PM after the date written with
        // slashes.
        assertEquals("2020/05/04 1:07 PM", msg._get_dt_send_str2());
        msg.dt_send = "";
        assertEquals("", msg._get_dt_send_str2());
        // An unparseable string is expected to give the current time, checked to within five
        // seconds.
        assertTrue(Math.abs(AppUtil.str_to_date1("not a date").getTime() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void photoZoomsWithTwoFingersAndPansWhileZoomed() {
        TouchImageView photo = new TouchImageView(context);
        // A 100 by 100 bitmap in a 400 by 400 view, so fitting it takes a scale of 4.
        photo.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        photo.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        touch(photo, t, MotionEvent.ACTION_DOWN, 150, 200);
        // Pointer index 1 goes into the action's pointer-index bits, marking the second finger as
        // the one that went down.
        touch(photo, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200);
        // The fingers move apart by 10 px each per step, from 150 and 250 to 50 and 350, so their
        // spread grows from 100 to 300 px.
        for (int i = 1; i <= 10; i++) touch(photo, t + 20 * i, MotionEvent.ACTION_MOVE, 150 - 10 * i, 200, 250 + 10 * i, 200);
        touch(photo, t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 200, 350, 200);
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
        float[] zoomed = new float[9];
        photo.getImageMatrix().getValues(zoomed);
        assertTrue(zoomed[Matrix.MSCALE_X] > 4f); // fitted: 100 px shown in 400

        // A new one-finger gesture on the zoomed image; a 30 px move to the right should shift the
        // translation by exactly 30 and leave the scale alone.
        touch(photo, t + 300, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, t + 320, MotionEvent.ACTION_MOVE, 130, 100);
        float[] panned = new float[9];
        photo.getImageMatrix().getValues(panned);
        assertEquals(zoomed[Matrix.MSCALE_X], panned[Matrix.MSCALE_X], 0.001f);
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, panned[Matrix.MTRANS_X], 0.001f);
    }

    /**
     * Builds and sends one MotionEvent from x,y pairs. Pointer ids equal their index, down time
     * equals event time, and an odd trailing value is dropped by the integer division.
     */
    private static void touch(TouchImageView view, long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.onTouchEvent(MotionEvent.obtain(time, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
