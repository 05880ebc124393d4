/*
 * Checks that each contact line on the profile screen starts the intent it should, read back from
 * Robolectric's record of started activities. clickAndGetIntent clicks, idles and takes the next
 * started intent, which is null when nothing started. Installed packages and resolvable intents
 * are added to the shadow package manager to switch between the app link and the web link.
 */
package com.fennotia.yousefmetany;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    private static Intent clickAndGetIntent(Main2Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachLineOpensItsIntent() {
        Main2Activity activity = start();

        Intent dial = clickAndGetIntent(activity, R.id.line_phone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + LAWYER, dial.getDataString());

        Intent mail = clickAndGetIntent(activity, R.id.line_email);
        // Mail goes through a chooser that wraps an ACTION_SENDTO intent carrying the address
        // array in EXTRA_EMAIL.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertArrayEquals(new String[]{"lawyer@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent fb = clickAndGetIntent(activity, R.id.tx_fb);
        assertEquals("https://www.facebook.com/karim.haddad1", fb.getDataString());

        Intent tw = clickAndGetIntent(activity, R.id.lnk_tw);
        assertEquals("twitter://user?screen_name=KarimHaddad", tw.getDataString());
    }

    @Test
    public void facebookAppGetsTheProfileIdLink() {
        PackageInfo fbApp = new PackageInfo();
        fbApp.packageName = "com.facebook.katana";
        fbApp.applicationInfo = new ApplicationInfo();
        fbApp.applicationInfo.packageName = fbApp.packageName;
        fbApp.applicationInfo.enabled = true;
        Main2Activity activity = start();
        // Installing the package after start still takes effect, because the link is chosen at
        // click time; the result is the fb profile id URI rather than the web page.
        shadowOf(activity.getPackageManager()).installPackage(fbApp);

        assertEquals("fb://profile/1000000001", clickAndGetIntent(activity, R.id.lnk_fb).getDataString());
    }

    @Test
    public void whatsAppOpensWhenInstalledElseADialogSaysItIsMissing() {
        Main2Activity activity = start();
        // When nothing resolves the wanted intent, no activity starts and an alert names the
        // missing app. Registering a ResolveInfo for that exact VIEW intent with its package makes
        // the same click open the link.
        assertNull(clickAndGetIntent(activity, R.id.line_whats));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("WhatsApp"));

        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.Main";
        Intent wanted = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + LAWYER))
                .setPackage("com.whatsapp");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(wanted, whatsApp);
        Intent open = clickAndGetIntent(activity, R.id.line_whats);
        assertEquals("https://api.whatsapp.com/send?phone=" + LAWYER, open.getDataString());
    }
}
