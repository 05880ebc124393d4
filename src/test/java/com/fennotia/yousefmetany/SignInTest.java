package com.fennotia.yousefmetany;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennotia.yousefmetany.classes.CustomerChatContent;
import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    private static void type(Main2Activity activity, String name, String phone) {
        ((EditText) activity.findViewById(R.id.tx_uname)).setText(name);
        ((EditText) activity.findViewById(R.id.tx_phone)).setText(phone);
        activity.findViewById(R.id.btn_login).performClick();
        // Runs posted work so the click's effects, a toast or a started screen, are in place
        // before the caller checks them.
        idle();
    }

    /** The host runs the sign-in screen that the app started, and hands its result back. */
    private static void runSignInScreen(Main2Activity activity, boolean verify) {
        // Takes the intent the app started for a result; it is null if no screen was started, as
        // the refusal test asserts.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        PhoneSignInActivity signIn = Robolectric.buildActivity(PhoneSignInActivity.class, started.intent).setup().get();
        // Child 1 of the sign-in screen's layout is its Verify button, child 0 its number label.
        // Activity.onBackPressed finishes with RESULT_CANCELED and no result intent.
        if (verify) ((ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        else signIn.onBackPressed();
        assertTrue(signIn.isFinishing());
        // Hands the screen's result code and intent to the activity as its answer, so the app's
        // result handling runs.
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
    }

    /**
     * Shared with other tests in the package: opens the chat screen, types the details and
     * confirms the sign-in.
     */
    static void signInThroughTheApp(Main2Activity activity, String name, String localPhone) {
        nav(activity, R.id.nav_chat);
        type(activity, name, localPhone);
        runSignInScreen(activity, true);
    }

    static Set<String> topics() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("firebase_messaging", 0)
                .getStringSet("topics", Set.of());
    }

    @Test
    public void blankNameBlankPhoneAndAPhoneWithoutZeroAreRefused() {
        Main2Activity activity = start();
        nav(activity, R.id.nav_chat);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnl_register).getVisibility());

        // A name of one space counts as blank, so the name is checked after trimming.
        type(activity, " ", "0123");
        assertEquals("أدخل الاسم", ShadowToast.getTextOfLatestToast());
        type(activity, "سامي", "");
        assertEquals("أدخل رقم الهاتف", ShadowToast.getTextOfLatestToast());
        // Ten digits with no leading zero is refused as a wrong number rather than passed on.
        type(activity, "سامي", "1234567890");
        assertEquals("رقم الهاتف غير صحيح", ShadowToast.getTextOfLatestToast());
        // Expects an error toast whose text starts with Error:, not one of the three messages
        // above.
        type(activity, "سامي", "01x");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void clientSignsInIsStoredAndLogsOut() {
        Main2Activity activity = start();
        // The local number typed here is expected to become CLIENT, which the panel shows and the
        // database paths use.
        signInThroughTheApp(activity, "سامي", "01234567890");

        assertEquals("سامي", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnl_logged).getVisibility());
        assertEquals(CLIENT, ((TextView) activity.findViewById(R.id.lb_phone1)).getText().toString());
        assertEquals("سامي", read("db_inbox/" + CLIENT, CustomerChatContent.CustomerChatItem.class).uname);
        assertNotNull(read("db_tokens/" + CLIENT, String.class));
        assertEquals(Set.of("tpc_201234567890"), topics());

        activity.findViewById(R.id.btn_logout).performClick();
        // The logout takes effect only after confirm(); then the user is signed out and the topics
        // are cleared.
        confirm();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnl_register).getVisibility());
        assertEquals(Set.of(), topics());
    }

    @Test
    public void lawyerSignsInToTheLawyersTopicWithoutAnInboxEntry() {
        Main2Activity activity = start();
        signInThroughTheApp(activity, "المحامي", "01000000001");

        assertEquals(Set.of("tpc_lawyer"), topics());
        assertNotNull(read("db_tokens/" + LAWYER, String.class));
        // Unlike a client, the lawyer gets no db_inbox entry, though a token is still written.
        assertNull(read("db_inbox/" + LAWYER, Object.class));
        assertEquals("نسخة المحامي", ((TextView) activity.findViewById(R.id.lb_user_role)).getText().toString());
    }

    @Test
    public void backingOutOfTheSignInScreenSignsNobodyIn() {
        Main2Activity activity = start();
        nav(activity, R.id.nav_chat);
        type(activity, "سامي", "01234567890");
        // Backing out hands back no response, so nobody is signed in and the register panel stays.
        runSignInScreen(activity, false);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pnl_register).getVisibility());
    }
}
