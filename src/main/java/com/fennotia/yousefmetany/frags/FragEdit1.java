/*
 * Shows an editable form of the app-wide settings held in the static FBaseSettings.objSet, and
 * after a confirmation dialog writes them back as one object to the Firebase Realtime Database
 * node "FBaseSettings". onViewCreated copies each stored value into its EditText. The save
 * button's confirm path calls performSave, which first runs validate_fields so blank inputs fall
 * back to stored values, then builds a fresh FBaseSettings from the trimmed text. On a successful
 * write the new object is written to shared preferences, replaces objSet, and the host activity's
 * navigation view is refreshed. A 13-second timer re-enables the button and warns about
 * connectivity if no completion has arrived by then.
 */
package com.fennotia.yousefmetany.frags;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.FBaseSettings;
import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Works only inside Main2Activity: onViewCreated casts getActivity() to it, and performSave and
 * onResume rely on its pnlLoad, nav_menu and helper methods.
 */
public class FragEdit1 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public FragEdit1() {
        // Required empty public constructor
    }

    /**
     * Keeps both strings in the arguments Bundle rather than in fields, so they are restored when
     * the system recreates the fragment through the empty constructor; onCreate reads them back.
     */
    public static FragEdit1 newInstance(String param1, String param2) {
        FragEdit1 fragment = new FragEdit1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the plain constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_edit1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws ClassCastException under any other activity; currActv is kept for the
        // save callbacks and onResume.
        currActv = (Main2Activity) getActivity();
        currActv.nav_menu.findItem(R.id.nav_edit1).setChecked(true);

        // The static settings must already be loaded, since a null objSet makes the first setText
        // below throw a NullPointerException.
        FBaseSettings objSet = FBaseSettings.objSet;

        txe_ui_title_ar = view.findViewById(R.id.txe_ui_title_ar);
        txe_ui_title_ar.setText(objSet.ui_title_ar);

        txe_ui_title_0 = view.findViewById(R.id.txe_ui_title_0);
        txe_ui_title_0.setText(objSet.ui_title_0);

        txe_ui_title_1 = view.findViewById(R.id.txe_ui_title_1);
        txe_ui_title_1.setText(objSet.ui_title_1);
        txe_ui_title_2 = view.findViewById(R.id.txe_ui_title_2);
        txe_ui_title_2.setText(objSet.ui_title_2);

        txe_ui_title_3 = view.findViewById(R.id.txe_ui_title_3);
        txe_ui_title_3.setText(objSet.ui_title_3);

        txe_ui_str_phone = view.findViewById(R.id.txe_ui_str_phone);
        txe_ui_str_phone.setText(objSet.ui_str_phone);

        txe_ui_str_whats = view.findViewById(R.id.txe_ui_str_whats);
        txe_ui_str_whats.setText(objSet.ui_str_whats);

        txe_ui_str_email = view.findViewById(R.id.txe_ui_str_email);
        txe_ui_str_email.setText(objSet.ui_str_email);

        txe_ui_fb_profile_id = view.findViewById(R.id.txe_ui_fb_profile_id);
        txe_ui_fb_profile_id.setText(objSet.ui_fb_profile_id);

        txe_ui_fb_profile_name = view.findViewById(R.id.txe_ui_fb_profile_name);
        txe_ui_fb_profile_name.setText(objSet.ui_fb_profile_name);

        txe_ui_tw_profile_name = view.findViewById(R.id.txe_ui_tw_profile_name);
        txe_ui_tw_profile_name.setText(objSet.ui_tw_profile_name);

        txe_ui_str_adrs = view.findViewById(R.id.txe_ui_str_adrs);
        txe_ui_str_adrs.setText(objSet.ui_str_adrs);

        txe_ui_address_lat = view.findViewById(R.id.txe_ui_address_lat);
        txe_ui_address_lat.setText(objSet.ui_address_lat);

        txe_ui_address_lng = view.findViewById(R.id.txe_ui_address_lng);
        txe_ui_address_lng.setText(objSet.ui_address_lng);

        txe_ui_work_time = view.findViewById(R.id.txe_ui_work_time);
        txe_ui_work_time.setText(objSet.ui_work_time);

        txe_ui_mission1 = view.findViewById(R.id.txe_ui_mission1);
        txe_ui_mission1.setText(objSet.ui_mission1);
        txe_ui_mission2 = view.findViewById(R.id.txe_ui_mission2);
        txe_ui_mission2.setText(objSet.ui_mission2);
        txe_ui_mission3 = view.findViewById(R.id.txe_ui_mission3);
        txe_ui_mission3.setText(objSet.ui_mission3);

        txe_ui_isteshara = view.findViewById(R.id.txe_ui_isteshara);
        txe_ui_isteshara.setText(objSet.ui_isteshara);

        btn_save = view.findViewById(R.id.btn_save);
        btn_save.setOnTouchListener(new AppUtil.BtnTouch01(currActv));
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written until the dialog is answered: the first listener passed calls
                // performSave, and the second only cancels the dialog.
                AppUtil.ShoDialog02(currActv, "إدارة التطبيق",
                        "هل تريد حقاً تعديل التطبيق؟",
                        android.R.drawable.ic_dialog_info,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                performSave();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
            }
        });
    }

    private void performSave(){
        // 13 * 1000 = 13000 ms, shared by the loading-panel hide and the timer that re-enables the
        // button.
        final int DelayBtn_Millis = 13 * 1000;
        // Disabled to block a second write while one is in flight; the completion callback or the
        // timer turns it back on, whichever runs first.
        btn_save.setEnabled(false);

        currActv.pnlLoad.setVisibility(View.VISIBLE);
        // The loading panel and the button timeout expire together.
        currActv.hideLoadingAfter(DelayBtn_Millis);

        // Must run before the reads below: blank fields are refilled from the stored settings, so
        // a field the user cleared is saved with its old value rather than an empty string.
        validate_fields();

        // A new object rather than objSet itself, so the shared settings change only once the
        // server reports success.
        final FBaseSettings tmp_obj = new FBaseSettings(currActv);
        // Each value is trimmed, so " abc " is stored as "abc".
        tmp_obj.ui_title_ar = txe_ui_title_ar.getText().toString().trim();
        tmp_obj.ui_title_0 = txe_ui_title_0.getText().toString().trim();
        tmp_obj.ui_title_1 = txe_ui_title_1.getText().toString().trim();
        tmp_obj.ui_title_2 = txe_ui_title_2.getText().toString().trim();
        tmp_obj.ui_title_3 = txe_ui_title_3.getText().toString().trim();

        tmp_obj.ui_str_phone = txe_ui_str_phone.getText().toString().trim();
        tmp_obj.ui_str_whats = txe_ui_str_whats.getText().toString().trim();
        tmp_obj.ui_str_email = txe_ui_str_email.getText().toString().trim();
        tmp_obj.ui_fb_profile_id = txe_ui_fb_profile_id.getText().toString().trim();
        tmp_obj.ui_fb_profile_name = txe_ui_fb_profile_name.getText().toString().trim();
        tmp_obj.ui_tw_profile_name = txe_ui_tw_profile_name.getText().toString().trim();

        tmp_obj.ui_str_adrs = txe_ui_str_adrs.getText().toString().trim();
        tmp_obj.ui_address_lat = txe_ui_address_lat.getText().toString().trim();
        tmp_obj.ui_address_lng = txe_ui_address_lng.getText().toString().trim();

        tmp_obj.ui_work_time = txe_ui_work_time.getText().toString().trim();
        tmp_obj.ui_mission1 = txe_ui_mission1.getText().toString().trim();
        tmp_obj.ui_mission2 = txe_ui_mission2.getText().toString().trim();
        tmp_obj.ui_mission3 = txe_ui_mission3.getText().toString().trim();
        tmp_obj.ui_isteshara = txe_ui_isteshara.getText().toString().trim();

        // A one-element array because the anonymous callbacks can capture only effectively final
        // locals yet must share a mutable flag; the completion listener sets it and the timer
        // reads it.
        final boolean[] req_completed = {false};
        // setValue replaces the whole "FBaseSettings" node with tmp_obj's fields; Task listeners
        // added without an executor run on the main thread, so the view calls inside run on the UI
        // thread.
        FirebaseDatabase.getInstance().getReference("FBaseSettings").setValue(tmp_obj).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Both outcomes hide the panel, mark the request done and re-enable the button
                // before branching.
                currActv.pnlLoad.setVisibility(View.GONE);
                req_completed[0] = true;
                btn_save.setEnabled(true);
                if (task.isSuccessful()) {
                    Log.d("app-log", "FBaseSettings save success");
                    // Persisted locally first, then made the shared objSet; the navigation view is
                    // refreshed only after that swap.
                    FBaseSettings.saveToSharedPref(currActv, tmp_obj);
                    FBaseSettings.objSet = tmp_obj;
                    currActv.ui_nav_view_set();

                    AppUtil.ShoDialog01(currActv, "إدارة التطبيق",
                            "تم الحفظ بنجاح", android.R.drawable.ic_dialog_info);
                } else {
                    // getException may be null, in which case a fixed fallback text is shown in
                    // place of a message.
                    Exception ex = task.getException();
                    Log.d("app-log", "Error in save app setting", ex);
                    AppUtil.ShoDialog01(currActv, "إدارة التطبيق",
                            "خطأ في عملية الحفظ: \n" +
                                    (ex == null ? "غير معروف" : ex.getMessage()),
                            android.R.drawable.ic_dialog_alert);
                }
            }
        });

        // Re-enable the button after the delay and warn if the save never completed
        final Timer t = new Timer();
        // One-shot timer on its own background thread; it fires after 13000 ms even if the save
        // already finished, and then only re-enables a button that is already enabled.
        t.schedule(new TimerTask() {
                       @Override
                       public void run() {
                           // Cancelling inside the task lets the Timer's thread end after this
                           // single run.
                           t.cancel();
                           // The flag and the button are handled on the UI thread, the same thread
                           // as the completion callback.
                           currActv.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   btn_save.setEnabled(true);
                                   // Example: a write that completed at 4 s set the flag, so no
                                   // toast; with no response by 13 s the toast shows, though the
                                   // callback may still arrive later and show its own dialog.
                                   if (!req_completed[0])
                                       Toast.makeText(currActv,
                                               R.string.check_internet_connect,
                                               Toast.LENGTH_SHORT).show();
                               }
                           });
                       }
                   },
                DelayBtn_Millis
        );
    }

    // Restores the current setting into any field left empty
    private void validate_fields(){
        // Reads objSet at save time, so the value restored is whatever is shared then, such as the
        // result of the last successful save.
        FBaseSettings objSet = FBaseSettings.objSet;

        // A field counts as empty after trimming, so spaces-only text is replaced as well, while
        // any non-blank text is left as typed.
        if (txe_ui_title_ar.getText().toString().trim().equals(""))
            txe_ui_title_ar.setText(objSet.ui_title_ar);

        if (txe_ui_title_0.getText().toString().trim().equals(""))
            txe_ui_title_0.setText(objSet.ui_title_0);

        if (txe_ui_title_1.getText().toString().trim().equals(""))
            txe_ui_title_1.setText(objSet.ui_title_1);
        if (txe_ui_title_2.getText().toString().trim().equals(""))
            txe_ui_title_2.setText(objSet.ui_title_2);

        if (txe_ui_title_3.getText().toString().trim().equals(""))
            txe_ui_title_3.setText(objSet.ui_title_3);

        if (txe_ui_str_phone.getText().toString().trim().equals(""))
            txe_ui_str_phone.setText(objSet.ui_str_phone);

        if (txe_ui_str_whats.getText().toString().trim().equals(""))
            txe_ui_str_whats.setText(objSet.ui_str_whats);

        if (txe_ui_str_email.getText().toString().trim().equals(""))
            txe_ui_str_email.setText(objSet.ui_str_email);

        if (txe_ui_fb_profile_id.getText().toString().trim().equals(""))
            txe_ui_fb_profile_id.setText(objSet.ui_fb_profile_id);

        if (txe_ui_fb_profile_name.getText().toString().trim().equals(""))
            txe_ui_fb_profile_name.setText(objSet.ui_fb_profile_name);

        if (txe_ui_tw_profile_name.getText().toString().trim().equals(""))
            txe_ui_tw_profile_name.setText(objSet.ui_tw_profile_name);

        if (txe_ui_str_adrs.getText().toString().trim().equals(""))
            txe_ui_str_adrs.setText(objSet.ui_str_adrs);

        if (txe_ui_address_lat.getText().toString().trim().equals(""))
            txe_ui_address_lat.setText(objSet.ui_address_lat);

        if (txe_ui_address_lng.getText().toString().trim().equals(""))
            txe_ui_address_lng.setText(objSet.ui_address_lng);

        if (txe_ui_work_time.getText().toString().trim().equals(""))
            txe_ui_work_time.setText(objSet.ui_work_time);

        if (txe_ui_mission1.getText().toString().trim().equals(""))
            txe_ui_mission1.setText(objSet.ui_mission1);

        if (txe_ui_mission2.getText().toString().trim().equals(""))
            txe_ui_mission2.setText(objSet.ui_mission2);

        if (txe_ui_mission3.getText().toString().trim().equals(""))
            txe_ui_mission3.setText(objSet.ui_mission3);

        if (txe_ui_isteshara.getText().toString().trim().equals(""))
            txe_ui_isteshara.setText(objSet.ui_isteshara);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs after onViewCreated each time this screen returns, so currActv is set; it records this
     * screen's menu id on the activity, refreshes the menu and sets the title.
     */
    @Override
    public void onResume() {
        super.onResume();
        currActv.currFragItemId = R.id.nav_edit1;
        currActv.setMenuNav();
        currActv.setTitle("إدارة التطبيق");
    }

    /**
     * Null until onViewCreated assigns it; the save path and onResume use it afterwards.
     */
    Main2Activity currActv;
    Button btn_save;

    /**
     * Each EditText mirrors the FBaseSettings field with the same suffix; adding a setting needs a
     * field here plus matching lines in onViewCreated, performSave and validate_fields.
     */
    EditText txe_ui_title_ar;
    EditText txe_ui_title_0, txe_ui_title_1,
            txe_ui_title_2, txe_ui_title_3;

    EditText txe_ui_str_phone;
    EditText txe_ui_str_whats;
    EditText txe_ui_str_email;

    EditText txe_ui_fb_profile_id;
    EditText txe_ui_fb_profile_name;
    EditText txe_ui_tw_profile_name;

    EditText txe_ui_str_adrs;
    EditText txe_ui_address_lat;
    EditText txe_ui_address_lng;

    EditText txe_ui_work_time;
    EditText txe_ui_mission1, txe_ui_mission2,
            txe_ui_mission3;

    EditText txe_ui_isteshara;
}
