/*
 * Static helpers shared by the app's screens. Several build intents that hand the user off to
 * other apps: email, the dialer, a share sheet, a messaging app and a social profile. Others build
 * dialogs with the StyleDialog2 theme, format and parse dates in one fixed pattern, sync Firebase
 * push topics with the signed-in user, and tint buttons and panels while they are pressed.
 * openWhatsApp1 reports failures through ShoDialog01, and showImageDialog01 sizes its controls
 * with dpToPixel. The mutable login_type is the only shared state, and it starts as the customer
 * kind from FBaseSettings.
 */
package com.fennotia.yousefmetany;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AppUtil {
    public static final String Profile_default_img = "Profile-default-img";
    public static final String LOADING_IMAGE_URL = "https://drawable/spin-32.gif";
    public static final int REQUEST_IMAGE = 2;
    public static final int RC_SIGN_IN = 101;
    /**
     * Navigation identifiers: chat ones take 20x values and album ones 21x, so the two groups
     * never collide.
     */
    public static final int R_id_nav_chat_room = 201;
    public static final int R_id_nav_chat_list = 202;

    public static final int R_id_nav_album_item = 211;
    public static final int R_id_nav_album_list = 212;

    public static int login_type = FBaseSettings.UI_KIND_CUSTOMER;

    /**
     * setTopics subscribes every lawyer-kind user to this topic and takes customers, developers
     * and signed-out users off it.
     */
    public static final String topic_LAWYER = "tpc_lawyer";

    // Send Email use Default Mail App
    public static void runIntent_SendEmail(Activity currActv, String to_Email) {
        // ACTION_SENDTO with a bare mailto: URI resolves only to email handlers. The address goes
        // in EXTRA_EMAIL as a one-element array, the type that extra expects. The chooser makes
        // the user pick an app each time.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to_Email});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Contact from app");
        currActv.startActivity(Intent.createChooser(sendIntent, "Email via..."));
    }

    /**
     * Converts density-independent pixels to physical pixels. Adding 0.5 before the int cast
     * rounds to the nearest pixel instead of truncating: 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28 pixels, not 27.
     */
    public static int dpToPixel(Context cxt, int dpSize) {
        final float scale = cxt.getResources().getDisplayMetrics().density;
        return (int) (dpSize * scale + 0.5f);
    }
    ////////////////////////////////////////////////////////////////////////

    public static void callPhone1(Activity a) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved. callPhone1 takes the number from the shared settings object, and callPhone2
        // takes it from the caller.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + FBaseSettings.objSet.ui_str_phone));
        a.startActivity(intent);
    }

    public static void callPhone2(Activity a, String phoneStr) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneStr));
        a.startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////
    public static void openWhatsApp1(Activity a, final String w_Phone) {
        // The intent targets the messaging app's package directly. resolveActivity checks that a
        // handler exists before starting it. Dialogs cover both the missing-app case and any
        // exception thrown while building or starting the intent.
        String w_Url = "https://api.whatsapp.com/send?phone=" + w_Phone;
        try {

            Intent intent_wa = new Intent(Intent.ACTION_VIEW);
            intent_wa.setPackage("com.whatsapp");
            intent_wa.setData(Uri.parse(w_Url));
            if (intent_wa.resolveActivity(a.getPackageManager()) != null) a.startActivity(intent_wa);
            else
                ShoDialog01(a, "Open WhatsApp !", "لا يوجد تطبيق واتساب مثبت على الجهاز",
                        android.R.drawable.ic_dialog_info);
        } catch (Exception e) {
            ShoDialog01(a, "Open WhatsApp !", "خطأ في تشغيل تطبيق واتساب",
                    android.R.drawable.ic_dialog_info);
            e.printStackTrace();
        }
    }

    public static Intent getFacebookIntent(Activity a) {
        String facebookUrl = a.getString(R.string.link_fb) + FBaseSettings.objSet.ui_fb_profile_name;
        Uri uri = Uri.parse(facebookUrl);
        try {
            ApplicationInfo applicationInfo = a.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo != null && applicationInfo.enabled) {
                uri = Uri.parse("fb://profile/" + FBaseSettings.objSet.ui_fb_profile_id);
            }
        } catch (Exception ignored) {
            Log.e("mhd-mbd", "getFacebookIntent Error : " + ignored.getMessage());
        }

        return new Intent(Intent.ACTION_VIEW, uri);

    }

    /**
     * Generic one-argument callback for passing an action to run on an item.
     */
    public interface RunArg<T> {
        void run(T item);
    }

    /**
     * Plain-text ACTION_SEND carrying the app link from resources, started directly rather than
     * through createChooser.
     */
    public static void runShare(Activity act) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, act.getString(R.string.app_link01));
        intent.setType("text/plain");
        act.startActivity(intent);
    }

    /**
     * Information dialog whose single OK button only cancels it. openWhatsApp1 uses it for its
     * failure messages.
     */
    public static void ShoDialog01(Activity actv1, String str_title, String str_msg, int icon_resID) {
        new AlertDialog.Builder(actv1, R.style.StyleDialog2)
                .setIcon(icon_resID)
                .setTitle(str_title)
                .setMessage(str_msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Same theme as ShoDialog01, but the caller supplies both button handlers. AlertDialog buttons
     * dismiss the dialog themselves, so a null handler just closes it with no further action.
     */
    public static void ShoDialog02(Activity actv1, String str_title, String str_msg, int icon_resID,
                                   DialogInterface.OnClickListener onClick_Ok,
                                   DialogInterface.OnClickListener onClick_Cancel) {
        new AlertDialog.Builder(actv1, R.style.StyleDialog2)
                .setIcon(icon_resID)
                .setTitle(str_title)
                .setMessage(str_msg)
                .setPositiveButton("OK", onClick_Ok)
                .setNegativeButton("Cancel", onClick_Cancel)
                .show();
    }

    /**
     * All three date helpers use yyyy-MM-dd HH:mm:ss with an English locale, so digits stay ASCII
     * whatever the device language. Each call makes its own SimpleDateFormat because that class is
     * not thread-safe.
     */
    public static String getCurrDate_01() {
        Date currDate = new Date();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(currDate);
    }

    public static String getStrFromDate_01(Date currDate) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(currDate);
    }

    /**
     * Null, empty and unparseable input all return the current time instead of failing, so a
     * caller cannot tell a bad string from "now". For example, "abc" yields the moment of the
     * call.
     */
    public static Date str_to_date1(String strDate) {
        if (strDate == null || strDate.equals("")) return new Date(); //Curr date
        else {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(strDate);
            } catch (Exception exp) {
                return new Date(); //Curr date
            }
        }
    }

    /**
     * Deletes the Firebase instance ID on a background thread, because that call blocks on network
     * I/O and throws IOException on failure. The caller then sleeps one second on its own thread,
     * which gives the deletion a head start but neither waits for it to finish nor checks its
     * result.
     */
    public static void deleteInstanceId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    Log.d("mhd-mbd", "deleteInstanceId : OK");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d("mhd-mbd", "Exception in deleteInstanceId : " + e.getMessage());
                }
            }
        }).start();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings topic subscriptions in line with the current sign-in state. old_phone must not be
     * null; an empty string means there is no previous phone. A kind that matches none of the
     * three cases changes no subscriptions.
     */
    public static void setTopics(String old_phone) {
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();

        if (firebaseUser == null) {
            firebaseMessaging.unsubscribeFromTopic(topic_LAWYER); // Logged out
            // Signed out: besides leaving the lawyer topic, the previous phone's personal topic is
            // dropped when one is known.
            if (!old_phone.equals("")) {
                String topic_deleted = getTopicName(old_phone);
                firebaseMessaging.unsubscribeFromTopic(topic_deleted);
            }
            Log.d("mhd-mbd", "setTopics - user [NULL] , old_phone : " + old_phone);
        } else {
            // The kind is looked up from the signed-in user's phone number, so the same account
            // always lands in the same branch.
            switch (FBaseSettings.get_ui_kind(firebaseUser.getPhoneNumber())) {
                case FBaseSettings.UI_KIND_LAWYER: // lawyer
                    firebaseMessaging.subscribeToTopic(topic_LAWYER);
                    if (!old_phone.equals("")) {
                        String topic_deleted = getTopicName(old_phone);
                        firebaseMessaging.unsubscribeFromTopic(topic_deleted);
                    }
                    Log.d("mhd-mbd", "setTopics - user UI_KIND_LAWYER , old_phone : " + old_phone);
                    break;
                case FBaseSettings.UI_KIND_DEV:
                case FBaseSettings.UI_KIND_CUSTOMER: // customers
                    firebaseMessaging.unsubscribeFromTopic(topic_LAWYER);
                    String topic_new = getTopicName(firebaseUser.getPhoneNumber());
                    firebaseMessaging.subscribeToTopic(topic_new);
                    // The old topic is dropped only when it differs from the current phone.
                    // Otherwise a repeat call with the same number would unsubscribe from the
                    // topic that was just subscribed above.
                    if (!old_phone.equals("") && !old_phone.equals(firebaseUser.getPhoneNumber())) {
                        String topic_deleted = getTopicName(old_phone);
                        firebaseMessaging.unsubscribeFromTopic(topic_deleted);
                    }
                    Log.d("mhd-mbd", "setTopics - user UI_KIND_CUST_DEV , old_phone : " + old_phone);
                    break;
            } // Switch
        } // Logged in
    }

    /**
     * Builds a topic name by putting "tpc" in front of the phone and replacing every '+' with '_'.
     * For example, +15550100 becomes tpc_15550100.
     */
    public static String getTopicName(String user_phone) {
        return "tpc" + user_phone.replace("+", "_");
    }

    /**
     * Creates a new player for each call. The completion listener resets and releases it, so each
     * sound frees its native resources once playback ends.
     */
    public static void PlaySound(Activity a2, int resId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(a2, resId);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    /**
     * Full-screen image viewer: a title-less dialog with a BackColor window background holds a
     * RelativeLayout. Inside, a zoomable TouchImageView fills the panel and a close button sits
     * near the bottom right. A resImgId of -1 means load imgUrl over the network; any other value
     * loads that drawable resource.
     */
    public static void showImageDialog01(final Context cxt, int resImgId, String imgUrl, int BackColor) {
        final Dialog objDialog = new Dialog(cxt);
        objDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        objDialog.getWindow().setBackgroundDrawable(new ColorDrawable(BackColor));

        objDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        TouchImageView objImage = new TouchImageView(cxt);

        if (resImgId != -1) Picasso.get().load(resImgId).into(objImage); //load saved
        else Picasso.get().load(imgUrl).into(objImage); // load online

        objImage.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout pnl1 = new RelativeLayout(cxt);
        pnl1.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pnl1.addView(objImage); // Add Image

        // Spacer 150 by 10 dp pinned to the bottom right. Its fixed id is the anchor for the close
        // button's ABOVE rule, which lifts the button 10 dp off the bottom edge.
        TextView tx_place_right = new TextView(cxt);
        tx_place_right.setId(9999901);
        RelativeLayout.LayoutParams params_cmd_pnl_place = new RelativeLayout.LayoutParams(AppUtil.dpToPixel(cxt, 150), AppUtil.dpToPixel(cxt, 10));
        params_cmd_pnl_place.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_cmd_pnl_place.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tx_place_right.setLayoutParams(params_cmd_pnl_place);
        pnl1.addView(tx_place_right);

        // add button to close

        // ..build button
        Button btn_close = new Button(cxt);

        // The button wraps its text, sits directly above the spacer, is right-aligned, and has 10
        // dp side and top margins with no bottom margin.
        RelativeLayout.LayoutParams btn_close_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        btn_close_param.addRule(RelativeLayout.ABOVE, 9999901);
        btn_close_param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn_close_param.setMargins(AppUtil.dpToPixel(cxt, 10), AppUtil.dpToPixel(cxt, 10), AppUtil.dpToPixel(cxt, 10), AppUtil.dpToPixel(cxt, 0));
        btn_close.setLayoutParams(btn_close_param);

        btn_close.setBackground(cxt.getResources().getDrawable(R.drawable.back_03));

        btn_close.setPadding(dpToPixel(cxt, 20), dpToPixel(cxt, 10), dpToPixel(cxt, 20), dpToPixel(cxt, 10));
        btn_close.setText("إغلاق");
        btn_close.setTextSize(20);
        btn_close.setTextColor(cxt.getResources().getColor(android.R.color.white));

        // add button
        pnl1.addView(btn_close);

        //..action button
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                objDialog.dismiss();
            }
        });

        // addContentView attaches the panel to the dialog window at full size. The button's click
        // listener closes the same dialog through the captured objDialog.
        objDialog.addContentView(pnl1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        objDialog.show();
    }

    /**
     * Swaps a Button's look while it is pressed: back_03 and the accent colour on ACTION_DOWN,
     * back_02 and the dark primary colour on ACTION_UP. Returning false leaves the event
     * unconsumed, so the view's click handling still runs. The view must be a Button or the cast
     * throws.
     */
    public static class BtnTouch01 implements View.OnTouchListener {
        Activity actv1;

        public BtnTouch01(Activity actv1) {
            this.actv1 = actv1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundResource(R.drawable.back_02); // change back
                ((Button) v).setTextColor(ContextCompat.getColor(actv1, R.color.colorPrimaryDark));
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundResource(R.drawable.back_03); // change back
                ((Button) v).setTextColor(ContextCompat.getColor(actv1, R.color.colorAccent));
            }

            return false;
        }
    }

    /**
     * Highlights a panel with the accent colour on touch down and clears it on touch up. A
     * positive action_up_after also starts a one-shot Timer that clears the highlight after that
     * many milliseconds. This covers gestures that never deliver ACTION_UP, such as ACTION_CANCEL,
     * which is not handled here. ContactsRecViewAdptr passes 500.
     */
    public static class PanelTouch01 implements View.OnTouchListener {
        Activity actv1;
        int action_up_after;


        public PanelTouch01(Activity actv1, int action_up_after) {
            this.actv1 = actv1;
            this.action_up_after = action_up_after;
        }

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackground(null); // back to transparent
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(ContextCompat.getColor(actv1, R.color.colorAccent));
                if (action_up_after > 0) { // if set action up : not zero
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling the timer inside its own task ends the timer's thread
                            // after this single run. The background reset is posted to the UI
                            // thread because views may only be changed there.
                            timer.cancel();
                            actv1.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        v.setBackground(null); // back to transparent
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                        }
                    }, action_up_after);
                }
            }
            return false;
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token. When nothing has focus, a new
     * unattached View stands in, so the call never gets a null view.
     */
    public static void hideKeyboard(Activity a1) {
        InputMethodManager inputManager = (InputMethodManager) a1.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = a1.getCurrentFocus();
        if (v == null)
            v = new View(a1);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
