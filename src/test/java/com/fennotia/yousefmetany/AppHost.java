package com.fennotia.yousefmetany;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests: what Android does around the app, and a few reads. */
final class AppHost {
    private AppHost() { }

    static final String LAWYER = "+201000000001";
    static final String DEVELOPER = "+201000000002";
    static final String CLIENT = "+201234567890";

    private static final List<ActivityController<Main2Activity>> running = new ArrayList<>();

    /** Ends the app's runs, as Android does when it closes the app. */
    static void end() {
        for (ActivityController<Main2Activity> run : running) run.pause().stop().destroy();
        running.clear();
    }

    /** Launches the app as the launcher does. */
    static ActivityController<Main2Activity> launch(Bundle extras) {
        end();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) launch.putExtras(extras);
        ActivityController<Main2Activity> run = Robolectric.buildActivity(Main2Activity.class, launch).setup();
        running.add(run);
        return run;
    }

    /** Launches the app, and lets the 2 s splash pass. */
    static Main2Activity start(Bundle extras) {
        Main2Activity activity = launch(extras).get();
        View splash = activity.findViewById(R.id.pnlSplash);
        waitFor(() -> splash.getVisibility() == View.GONE);
        shadowOf(activity).clearNextStartedActivities(); // the profile's camera permission request
        return activity;
    }

    static Main2Activity start() {
        return start(null);
    }

    static void signIn(String phone, String name) {
        FirebaseAuth.getInstance().signInWithPhoneNumber(phone)
                .updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
    }

    /** Runs what is queued on the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For the app's timers, which run in real time on their own threads. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static void nav(Main2Activity activity, int itemId) {
        activity.nav_menu.performIdentifierAction(itemId, 0);
        idle();
    }

    static Fragment screen(Main2Activity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragContent);
    }

    /** Presses a button of the newest dialog. */
    static void answer(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle();
    }

    static void confirm() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    /** The value at a path, read through the database client as the app reads it. */
    static <T> T read(String path, Class<T> type) {
        List<T> out = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out.add(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                throw error.toException();
            }
        });
        idle();
        return out.get(0);
    }

    /** Clicks a view that opens the document picker, and hands back a picked file. */
    static void pickFile(Main2Activity activity, int viewId, File picked) {
        activity.findViewById(viewId).performClick();
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.intent.getAction());
        shadowOf(activity).receiveResult(open.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    static File fileWith(String content) throws IOException {
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        Files.writeString(file.toPath(), content);
        return file;
    }

    /** The item at a position, once the list is laid out. */
    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts that a person sees in a view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
