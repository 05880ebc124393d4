/*
 * Lets a user sign in by phone through FirebaseUI, records their display name, and opens the chat
 * screen that matches the user's kind. onViewCreated binds the views and buttons, then check_login
 * picks the logged-in panel or the register panel from the current FirebaseAuth user. The login
 * button runs startAuthAtv, whose result comes back to onActivityResult. On success,
 * updateUserData sets the display name, update_user_data_in_firebase writes the inbox entry and
 * topics, and check_login refreshes the UI. currUsr, last_phone_num and the static
 * AppUtil.login_type are shared across these steps and are set by check_login and set_Ui_logged.
 */
package com.fennotia.yousefmetany.frags;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.FBaseSettings;
import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.MyFirebaseMessagingService;
import com.fennotia.yousefmetany.R;
import com.fennotia.yousefmetany.classes.CustomerChatContent;

import java.util.Arrays;
import java.util.List;

public class FragChatInit extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    //region newInstance
    public static FragChatInit newInstance(String param1, String param2) {
        FragChatInit fragment = new FragChatInit();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region variables
    Main2Activity currActv;
    /**
     * Set by check_login and updateUserData; the chat-start click and the database update read its
     * phone number and display name.
     */
    FirebaseUser currUsr;
    TextView lb_phone1;
    TextView lb_uname1;
    TextView lb_err1;
    LinearLayout btMenu1;
    Button btn_login;
    Button btn_retry;

    LinearLayout pnl_info;
    LinearLayout pnl_logged;
    LinearLayout pnl_register;

    Button btn_chat_start,btn_logout;

    TextView lb_user_role;

    EditText tx_phone,tx_uname;

    /**
     * Phone number of the last user shown as logged in. The logout handler passes it to
     * AppUtil.setTopics after signOut, when FirebaseAuth no longer reports a current user to read
     * it from.
     */
    String last_phone_num = "";
    //endregion

    public FragChatInit() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates here; view lookups and listeners are set in onViewCreated, which receives
        // this view.
        View view = inflater.inflate(R.layout.frag_chat_init, container, false);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is Main2Activity; mAuth, nav_menu and setMenuNav used
        // throughout come from it.
        currActv = (Main2Activity)getActivity();

        currActv.nav_menu.findItem(R.id.nav_chat).setChecked(true);

        TextView tx_ui_isteshara = view.findViewById(R.id.tx_ui_isteshara);
        // The heading text comes from the shared settings object FBaseSettings.objSet rather than
        // from a resource.
        tx_ui_isteshara.setText(FBaseSettings.objSet.ui_isteshara);

        pnl_info = view.findViewById(R.id.pnl_info);
        pnl_register = view.findViewById(R.id.pnl_register);
        pnl_logged = view.findViewById(R.id.pnl_logged);

        tx_phone = view.findViewById(R.id.tx_phone);
        tx_uname = view.findViewById(R.id.tx_uname);
        lb_phone1 = view.findViewById(R.id.lb_phone1);
        lb_uname1 = view.findViewById(R.id.lb_uname1);
        lb_err1 = view.findViewById(R.id.lb_err1);

        lb_user_role = view.findViewById(R.id.lb_user_role);

        btMenu1 = view.findViewById(R.id.btMenu1);
        btMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btn_login = view.findViewById(R.id.btn_login);
        btn_login.setOnTouchListener(new AppUtil.BtnTouch01(currActv));
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads both fields at click time; startAuthAtv does its own trimming and
                // validation and shows a toast for the first problem it finds.
                startAuthAtv(currActv,tx_uname.getText().toString(),tx_phone.getText().toString());
            }
        });

        btn_retry = view.findViewById(R.id.btn_retry);
        btn_retry.setOnTouchListener(new AppUtil.BtnTouch01(currActv));
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(currActv,"btn retry",Toast.LENGTH_LONG).show();
            }
        });

        btn_chat_start = view.findViewById(R.id.btn_chat_start);
        btn_chat_start.setOnTouchListener(new AppUtil.BtnTouch01(currActv));
        btn_chat_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = null;

                // The kind is derived from the signed-in phone number, not from
                // AppUtil.login_type. Dev and customer share the chat room path, a lawyer gets the
                // contact list, and any other kind leaves fragment null so nothing happens.
                switch (FBaseSettings.get_ui_kind(currUsr.getPhoneNumber()))
                {
                    case FBaseSettings.UI_KIND_DEV:
                    case FBaseSettings.UI_KIND_CUSTOMER:
                        // The room is opened as UI_KIND_CUSTOMER even for a dev user; a missing
                        // photo URL becomes an empty string, so toString is never called on null.
                        fragment = FragChatRoom.newInstance(new CustomerChatContent.CustomerChatItem(currUsr.getDisplayName(), currUsr.getPhotoUrl() == null ? "" : currUsr.getPhotoUrl().toString()), currUsr.getPhoneNumber(), FBaseSettings.UI_KIND_CUSTOMER);
                        break;
                    case FBaseSettings.UI_KIND_LAWYER:
                        fragment = FragContactList.newInstance(1);//columnCount
                        break;
                }

                if (fragment != null) {

                    FragmentManager fragmentManager = currActv.getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    ft.replace(R.id.fragContent, fragment);

                    // The back-stack entry lets the back button return to this screen.
                    ft.addToBackStack(null);

                    ft.commit();
                    // Runs the committed replace immediately instead of on a later main-loop pass.
                    fragmentManager.executePendingTransactions();

                }
            }
        });

        btn_logout = view.findViewById(R.id.btn_logout);
        btn_logout.setOnTouchListener(new AppUtil.BtnTouch01(currActv));
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first listener signs out and resets the UI; the second only cancels the
                // dialog.
                AppUtil.ShoDialog02(currActv,"تعديل البيانات", "هل تريد حقاً تعديل البيانات ؟\n" +"سيتم حذف كل المحادثات السابقة",
                        android.R.drawable.ic_dialog_info,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                currActv.mAuth.signOut();
                                // Uses last_phone_num because the user was just signed out;
                                // check_login then finds no user and shows the register panel.
                                AppUtil.setTopics(last_phone_num);
                                check_login();

                            }
                        }
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }
                );

            }
        });

        check_login();
    }

    /**
     * Reads the current FirebaseAuth user and chooses between the logged-in and register panels.
     * It is called on view creation, after logout and after the profile update completes.
     * AppUtil.login_type is set in both branches before setMenuNav and setTitle run.
     */
    void check_login(){
        currUsr = currActv.mAuth.getCurrentUser();

        if(currUsr != null)
        {
            set_Ui_logged();
        }else
        {
            // No user means customer kind, so the static login type is reset before the menu is
            // rebuilt below.
            AppUtil.login_type = FBaseSettings.UI_KIND_CUSTOMER;

            Log.d("mhd-mbd","not logged-in");
            // The inputs are cleared so a previous user's name and phone do not reappear on the
            // register panel.
            tx_phone.setText("");
            tx_uname.setText("");
            pnl_logged.setVisibility(View.GONE);
            pnl_register.setVisibility(View.VISIBLE);
        }

        currActv.setMenuNav();

        currActv.setTitle(FBaseSettings.objSet.ui_title_ar);
    }

    /**
     * Requires currUsr to be non-null, which check_login ensures before calling.
     */
    private void set_Ui_logged(){
        lb_uname1.setText(currUsr.getDisplayName());
        lb_phone1.setText(currUsr.getPhoneNumber());
        last_phone_num = currUsr.getPhoneNumber();

        // Control UI by user type
        AppUtil.login_type = FBaseSettings.get_ui_kind(currUsr.getPhoneNumber());
        // The role label is shown only for dev and lawyer. The lawyer's button text differs
        // because the chat-start click opens the contact list for that kind. An unknown kind keeps
        // whatever label and button text were set before.
        switch (AppUtil.login_type)
        {
            case FBaseSettings.UI_KIND_DEV:
                lb_user_role.setText("نسخة المطور");
                lb_user_role.setVisibility(View.VISIBLE);
                btn_chat_start.setText("بدء المحادثة");
                break;

            case FBaseSettings.UI_KIND_LAWYER:
                lb_user_role.setText("نسخة المحامي");
                lb_user_role.setVisibility(View.VISIBLE);
                btn_chat_start.setText("مشاهدة الرسائل");
                break;

            case FBaseSettings.UI_KIND_CUSTOMER:
                lb_user_role.setVisibility(View.GONE);
                btn_chat_start.setText("بدء المحادثة");
                break;

            default:
                break;
        }

        // The panels are swapped for every kind, including the default branch.
        pnl_register.setVisibility(View.GONE);
        pnl_logged.setVisibility(View.VISIBLE);

        Log.d("mhd-mbd", "Signd-in - name : " + currUsr.getDisplayName() + " - phone : " + currUsr.getPhoneNumber());
    }

    /**
     * Validates the typed name and phone, normalises the phone, and launches FirebaseUI phone
     * sign-in for a result. Returns false without launching on any validation or builder error,
     * and true once the intent is started.
     */
    boolean startAuthAtv(Activity wnd_activity, String uname, String phone_str)
    {
        String uname_ref = uname.trim();
        // A whitespace-only name is rejected because the value was trimmed first.
        if(uname_ref.equals("")){
            Toast.makeText(wnd_activity,"أدخل الاسم",Toast.LENGTH_SHORT).show();
            return false;
        }

        String ph_ref = phone_str.trim();

        if(ph_ref.equals("")){
            Toast.makeText(wnd_activity,"أدخل رقم الهاتف",Toast.LENGTH_SHORT).show();
            return false;
        }

        // Numbers must begin with 0; anything else, such as a number already starting with +, is
        // rejected.
        if(!ph_ref.startsWith("0")){
            Toast.makeText(wnd_activity,"رقم الهاتف غير صحيح",Toast.LENGTH_SHORT).show();
            return false;
        }

        // Two forms are accepted. A single leading 0 gets "+2" prepended, so 01012345678 becomes
        // +201012345678. A leading 00 is replaced by +, so 00441234567 becomes +441234567.
        if (!ph_ref.startsWith("00"))
            ph_ref = "+2" + ph_ref;
        else
            ph_ref = "+" + ph_ref.substring(2);

        AuthUI.IdpConfig.PhoneBuilder iPhone = new AuthUI.IdpConfig.PhoneBuilder();

            // Any exception from setDefaultNumber is shown to the user and stops the sign-in
            // before an intent is built.
            try {
                iPhone.setDefaultNumber(ph_ref);
            } catch (Exception e) {
                Toast.makeText(wnd_activity,"Error: " + e.getMessage(),Toast.LENGTH_SHORT).show();
                return  false;
            }

        AuthUI.IdpConfig config = iPhone.build();

        // Choose authentication providers
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                config
        );

        // Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .build(),
                AppUtil.RC_SIGN_IN);

        // The fragment's own startActivityForResult is used, so the result is delivered to this
        // fragment's onActivityResult under AppUtil.RC_SIGN_IN.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Records the chat entry as the activity's current navigation item on every resume.
        currActv.currFragItemId = R.id.nav_chat;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must match the request code passed to startActivityForResult in startAuthAtv.
        if (requestCode == AppUtil.RC_SIGN_IN) {
            // Null when the user backed out of the sign-in screen, which the failure branch checks
            // before reading the error.
            IdpResponse response = IdpResponse.fromResultIntent(data);

            if (resultCode == Activity.RESULT_OK) {
                // Successfully signed in
                Log.d("mhd-mbd", "Sign-in OK - ph : " + response.getPhoneNumber());


                // The profile and database updates run next; the UI is refreshed only from their
                // completion callbacks, not here.
                updateUserData();


                return;
            } else {
                // Sign in failed. If response is null the user canceled the
                // sign-in flow using the back button. Otherwise check
                // response.getError().getErrorCode() and handle the error.
                if (response == null) {
                    // User pressed back button
                    Log.d("mhd-mbd", "Cancelled by user");
                    return;
                }

                // Only a network failure gets a specific message; every other error code falls
                // through to the generic toast and an error log.
                if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                    Log.d("mhd-mbd", "No internet connection : " + response.getError().getMessage());
                    Toast.makeText(currActv, "No internet connection", Toast.LENGTH_LONG).show();
                    return;
                }

                Toast.makeText(currActv, "Unknown error", Toast.LENGTH_LONG).show();
                Log.e("mhd-mbd", "Sign-in error: ", response.getError());
            }
        }
    }

    /**
     * Sets the name typed before sign-in as the FirebaseAuth display name, then updates the
     * database entry. The progress dialog is dismissed in the success chain after the database
     * step, or in the failure listener.
     */
    private void updateUserData()
    {
        // Not cancelable, so the user cannot dismiss it while the profile update runs.
        ProgressDialog prog1 = ProgressDialog.show(currActv, "يرجى الانتظار", "يتم التحميل", false, false);

        currUsr = currActv.mAuth.getCurrentUser();

        // Profile Name[Display Name]:
        //Create user profile
        UserProfileChangeRequest profileUpdate = new UserProfileChangeRequest.Builder()
                .setDisplayName( tx_uname.getText().toString().trim() )
                .build();

        // The display name comes from tx_uname after the sign-in activity returns, so it uses the
        // text still in the field from before startAuthAtv.
        currUsr.updateProfile(profileUpdate)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        Log.d("mhd-mbd", "User nickname is set! : " + currUsr.getDisplayName());

                        // check_login runs whether the database step reports true or false, so the
                        // panels refresh either way.
                        update_user_data_in_firebase(new AppUtil.RunArg<Boolean>(){
                            @Override
                            public void run(Boolean is_success) {
                                check_login();
                                prog1.dismiss();
                            }
                        });
                    }
                })
                .addOnFailureListener(currActv,new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception ex) {
                // Signing out here means the user must sign in again to retry setting the name.
                currActv.mAuth.signOut();
                prog1.dismiss();
                Toast.makeText(currActv, "Error in set User name : " + ex.getMessage(),Toast.LENGTH_LONG).show();
                Log.d("mhd-mbd", "Error in SET User nickname : " + ex.getMessage());
            }
        });
    }

    /**
     * For dev and customer kinds, writes the user's inbox entry and then registers for messaging;
     * lawyers skip the database and only register. Reports the outcome through done_listener.
     */
    private void update_user_data_in_firebase(AppUtil.RunArg<Boolean> done_listener) {
        switch (FBaseSettings.get_ui_kind(currUsr.getPhoneNumber()))
        {
            case FBaseSettings.UI_KIND_DEV:
            case FBaseSettings.UI_KIND_CUSTOMER:
                // The entry is keyed by the full normalised phone number under db_inbox.
                DatabaseReference db_userRef = FirebaseDatabase.getInstance().getReference("db_inbox/" + currUsr.getPhoneNumber());

                // A single read: the listener fires once, so the write below does not trigger it
                // again.
                db_userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Called once with the current value at this location

                        CustomerChatContent.CustomerChatItem objItm = dataSnapshot.getValue(CustomerChatContent.CustomerChatItem.class);
                        Log.d("mhd-mbd", "chat item : " + (objItm == null ? "[NULL]" : objItm.toString()));

                        // A new user gets a fresh item built from the display name and an empty
                        // string; an existing item keeps its other fields and only its uname is
                        // replaced.
                        if(objItm == null){
                            objItm = new CustomerChatContent.CustomerChatItem(currUsr.getDisplayName(), "");
                        }
                        else {
                            objItm.uname = currUsr.getDisplayName();
                        }

                        // Written back whole, so any fields read from the existing entry are
                        // preserved.
                        db_userRef.setValue(objItm);

                        // Token and topic registration happen only after a successful read.
                        MyFirebaseMessagingService.fetchTokenAndSend();
                        AppUtil.setTopics(last_phone_num);
                        done_listener.run(true);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                        Toast.makeText(currActv, "update_user_in_firebase :\n" + error.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.d("mhd-mbd", "update_user_in_firebase Error : " + error.toException());
                        // Reports false, but updateUserData's callback still refreshes the UI and
                        // dismisses the dialog.
                        done_listener.run(false);
                    }
                });
                break;

            case FBaseSettings.UI_KIND_LAWYER:
                MyFirebaseMessagingService.fetchTokenAndSend();
                AppUtil.setTopics(last_phone_num);
                done_listener.run(true);
                break;
        }
    }
}
