/*
 * Covers the picture menu on mg_prof2: pick from the gallery, take a photo, or restore the
 * default. pick opens the three-item dialog and clicks one item. answer pops the activity the app
 * started for a result and replies RESULT_OK, so each test walks chooser or camera, then crop,
 * then upload in that order. Customers get no menu.
 */
package com.fennotia.yousefmetany;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfilePictureTest extends AppTest {

    /** Opens the picture's context menu and picks one of its items. */
    private static void pick(Main2Activity activity, int index) {
        // Resetting first makes getLatestAlertDialog return this click's dialog, not one left from
        // before.
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.mg_prof2).performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(index);
        idle();
    }

    /** Hands back a result to the activity that the app started last. */
    private static Intent answer(Main2Activity activity, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
        return started.intent;
    }

    @Test
    public void galleryPictureIsCroppedUploadedAndItsUrlSaved() {
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();

        pick(activity, 0);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The chooser is answered with the picked content URI. The crop intent then carries that
        // URI and is answered with a 158 by 158 bitmap in the data extra.
        assertEquals(Intent.ACTION_CHOOSER, answer(activity, new Intent().setData(picked)).getAction());
        Bitmap cropped = Bitmap.createBitmap(158, 158, Bitmap.Config.ARGB_8888);
        Intent crop = answer(activity, new Intent().putExtra("data", cropped));
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());

        String url = read("FBaseSettings/ui_mg_prof_url", String.class);
        // The cropped image is uploaded under gal-profile with a pht-prof- name. Its file: URL is
        // saved both in the settings record and in FBaseSettings.objSet.
        assertTrue(url, url.startsWith("file:") && url.contains("gal-profile/pht-prof-"));
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        assertEquals(url, FBaseSettings.objSet.ui_mg_prof_url);
    }

    @Test
    public void cameraPictureGoesToTheCropStep() {
        signIn(DEVELOPER, "المطور");
        Main2Activity activity = start();

        pick(activity, 1);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera returns no data, so the crop step uses the EXTRA_OUTPUT URI the camera was
        // given.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

        // Cancelling the crop uploads nothing, so the stored URL stays Profile-default-img.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertEquals("Profile-default-img", read("FBaseSettings/ui_mg_prof_url", String.class));
    }

    @Test
    public void restoreSetsTheDefaultPictureBack() {
        write("FBaseSettings/ui_mg_prof_url", "file:///tmp/old.jpg");
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();

        // Index 2 asks for confirmation. After it, both the stored and cached URLs become
        // Profile-default-img and the view shows the meninblack3 drawable.
        pick(activity, 2);
        confirm();
        assertEquals("Profile-default-img", read("FBaseSettings/ui_mg_prof_url", String.class));
        assertEquals("Profile-default-img", FBaseSettings.objSet.ui_mg_prof_url);
        ImageView picture = activity.findViewById(R.id.mg_prof2);
        assertEquals(R.drawable.meninblack3, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void customersGetNoPictureMenu() {
        Main2Activity activity = start();
        ShadowAlertDialog.reset();
        activity.findViewById(R.id.mg_prof2).performClick();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
