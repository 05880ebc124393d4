/*
 * Shows a profile screen whose texts come from the cached settings object FBaseSettings.objSet,
 * with contact rows that open a phone call, WhatsApp, email, Facebook or Twitter through AppUtil
 * or intents. Users whose login type is not the customer kind can change the profile image from a
 * context menu. A new image comes from the camera or gallery, goes through onActivityResult to a
 * crop activity, and comes back as a Bitmap. performSave_Bitmap uploads that Bitmap to Firebase
 * Storage, then writes its download URL to the Realtime Database and updates objSet, shared
 * preferences and the ImageView. Restoring the default writes the default marker the same way, and
 * both flows use a 21-second timer that re-enables the image and warns if the write has not
 * finished.
 */
package com.fennotia.yousefmetany.frags;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.FBaseSettings;
import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FragProfile extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate, so the two parameters survive
     * the fragment being recreated by the system.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    TextView tx_ui_title_0, tx_ui_title_1, tx_ui_title_2;
    TextView tx_phone, tx_email, tx_whats, tx_fb, tx_tw;
    FrameLayout line_phone, line_email, line_whats, line_fb, line_tw;

    private String mParam1;
    private String mParam2;
    /**
     * Host activity as a listener, set in onAttach and cleared in onDetach; onButton_1_Pressed is
     * the only caller.
     */
    private OnFragActionListener mListener;

    /**
     * Set in onViewCreated and used by nearly every handler, for the loading panel, dialogs,
     * toasts and the navigation drawer, so it must be assigned before any listener fires.
     */
    Main2Activity currActv;
    LinearLayout btMenu1;

    ImageView mg_prof;
    ImageView lnk_fb, lnk_tw;

    /**
     * Context-menu item ids matched in onContextItemSelected; they are separate from the request
     * codes 0, 1 and 2 used for activity results.
     */
    final int menu_item_mg_prof_file = 101;
    final int menu_item_mg_prof_camera = 111;
    final int menu_item_mg_prof_restore = 121;

    public FragProfile() {
    }

    public static FragProfile newInstance(String param1, String param2) {
        FragProfile fragment = new FragProfile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast throws ClassCastException if the host is any other activity, because every
        // later handler depends on Main2Activity members.
        this.currActv = (Main2Activity) this.getActivity();
        this.currActv.nav_menu.findItem(R.id.nav_prof).setChecked(true);

        // Asks for camera permission each time the view is created, before any view is looked up.
        EnableRuntimePermission();
        lnk_fb = view.findViewById(R.id.lnk_fb);
        lnk_tw = view.findViewById(R.id.lnk_tw);
        line_phone = view.findViewById(R.id.line_phone);
        line_whats = view.findViewById(R.id.line_whats);
        line_email = view.findViewById(R.id.line_email);
        line_fb = view.findViewById(R.id.line_fb);
        line_tw = view.findViewById(R.id.line_tw);

        tx_phone = view.findViewById(R.id.tx_phone);
        tx_email = view.findViewById(R.id.tx_email);
        tx_whats = view.findViewById(R.id.tx_whats);
        tx_fb = view.findViewById(R.id.tx_fb);
        tx_tw = view.findViewById(R.id.tx_tw);
        tx_ui_title_0 = view.findViewById(R.id.tx_ui_title_0);
        tx_ui_title_1 = view.findViewById(R.id.tx_ui_title_1);
        tx_ui_title_2 = view.findViewById(R.id.tx_ui_title_2);

        // The texts are copied once from the cached settings as they stand at view creation, so
        // later changes to objSet do not appear until the view is rebuilt.
        tx_ui_title_0.setText( FBaseSettings.objSet.ui_title_0);
        tx_ui_title_1.setText( FBaseSettings.objSet.ui_title_1);
        tx_ui_title_2.setText( FBaseSettings.objSet.ui_title_2);
        tx_phone.setText( FBaseSettings.objSet.ui_str_phone);
        tx_whats.setText( FBaseSettings.objSet.ui_str_whats);
        tx_email.setText( FBaseSettings.objSet.ui_str_email);
        tx_fb.setText( FBaseSettings.objSet.ui_fb_profile_name);
        tx_tw.setText( FBaseSettings.objSet.ui_tw_profile_name);

        lnk_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { click_fb(); }
        });
        tx_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { click_fb(); }
        });
        lnk_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { click_tw(); }
        });
        tx_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { click_tw(); }
        });
        line_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading panel is shown and scheduled to hide after 3000 ms whatever the call
                // helper does, so it cannot stay up if no app opens.
                currActv.pnlLoad.setVisibility(View.VISIBLE); currActv.hideLoadingAfter(3000); AppUtil.callPhone1(currActv);
            }
        });
        line_whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { currActv.pnlLoad.setVisibility(View.VISIBLE); currActv.hideLoadingAfter(3000); AppUtil.openWhatsApp1(currActv, FBaseSettings.objSet.ui_str_whats); }
        });
        line_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { currActv.pnlLoad.setVisibility(View.VISIBLE); currActv.hideLoadingAfter(3000); AppUtil.runIntent_SendEmail(currActv , FBaseSettings.objSet.ui_str_email ); }
        });

        // The menu button lives in the activity layout, not in this fragment's view, so it is
        // found through currActv.
        btMenu1 = currActv.findViewById(R.id.btMenu1);
        btMenu1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { currActv.tryOpenDrawer(); }
        });

        mg_prof = view.findViewById(R.id.mg_prof2);
        set_image_prof( FBaseSettings.objSet.ui_mg_prof_url );
        // Registering lets a long press open the menu; the click listener below opens the same
        // menu on a plain tap, but only for non-customers.
        registerForContextMenu(mg_prof);
        mg_prof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { if ( AppUtil.login_type != FBaseSettings.UI_KIND_CUSTOMER ) currActv.openContextMenu(view); }
        });
    }

    /**
     * Null, empty or the default-marker URL shows the bundled placeholder. Any other URL first
     * shows a loading drawable, which Glide replaces once the bitmap arrives. After a restore,
     * objSet holds Profile_default_img, so this takes the placeholder branch and fetches nothing.
     */
    public void set_image_prof(String url){
        if (url!=null && !url.equals("") && !url.equals(AppUtil.Profile_default_img) ) {
            mg_prof.setImageResource(R.drawable.prof_load01);
            Glide.with(this.currActv).asBitmap().load(url).into(mg_prof);
        }
        else {
            mg_prof.setImageResource(R.drawable.meninblack3);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Customers get an empty menu, and the three items are added only when the menu is for the
        // profile image.
        if ( AppUtil.login_type != FBaseSettings.UI_KIND_CUSTOMER ) {
            if (v == mg_prof) {
                menu.add(1, menu_item_mg_prof_file, 0, "اختيار صورة من الجهاز");
                menu.add(1, menu_item_mg_prof_camera, 0, "التقاط صورة من الكاميرا");
                menu.add(1, menu_item_mg_prof_restore, 0, "استعادة الافتراضية");
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Ids outside the three cases fall through, and super is called for every item, so its return
     * value is what the framework gets.
     */
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        Log.d("prof-log" , "onContextItemSelected , item : " + itemId );
        switch (itemId) {
            case menu_item_mg_prof_file:
                GetImageFromGallery();
                break;
            case menu_item_mg_prof_camera:
                ClickImageFromCamera();
                break;
            case menu_item_mg_prof_restore:
                mg_prof_restore();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * If the system says a rationale should be shown (permission denied before), only a toast
     * appears and no request is made. Otherwise a request goes out with RequestPermissionCode 1.
     */
    public void EnableRuntimePermission(){
        if( ActivityCompat.shouldShowRequestPermissionRationale( currActv , Manifest.permission.CAMERA)){
            Toast.makeText( currActv, "CAMERA permission allows us to Access CAMERA app", Toast.LENGTH_LONG).show();
        }
        else {
            ActivityCompat.requestPermissions( currActv , new String[]{Manifest.permission.CAMERA}, RequestPermissionCode);
        }
    }

    /**
     * Shows a confirmation dialog; the positive button writes the default marker to the database,
     * and the negative one only cancels the dialog.
     */
    void mg_prof_restore(){
        AppUtil.ShoDialog02( currActv, "تعديل الصورة الشخصية", "هل تريد حقاً استعادة الصورة الافتراضية؟", android.R.drawable.ic_dialog_info, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Disabling the image stops a second menu and write from starting while this one
                // is pending; both the completion listener and the timer turn it back on.
                mg_prof.setEnabled(false);
                currActv.pnlLoad.setVisibility(View.VISIBLE); currActv.hideLoadingAfter(21000);
                final boolean[] req_restore_completed = { false }; // ضرورة استخدام مصفوفة كخطوة ملتفة لإعطاء pointer لكي يتم تجاوز الـ constraint في لغة جافا؛ لكون المخطط DatabaseReference يعمل بشكل غير متزامن = ليس مرتبطا بخيط العمل
                // Writes the default marker to the shared settings node, so every client reading
                // FBaseSettings sees the change, not only this device.
                FirebaseDatabase.getInstance().getReference().child("FBaseSettings/ui_mg_prof_url").setValue(AppUtil.Profile_default_img ).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // These run on success and failure alike, so the panel is hidden and the
                        // flag set before the outcome is checked.
                        currActv.pnlLoad.setVisibility(View.GONE); req_restore_completed[0] = true; mg_prof.setEnabled(true);
                        if (task.isSuccessful()) {
                            Log.d("prof-log", "FBaseSettings/ui_mg_prof_url saved success");
                            // The cache and shared preferences are updated only on success, so a
                            // failed write leaves the old URL in place locally as well.
                            FBaseSettings.objSet.ui_mg_prof_url = AppUtil.Profile_default_img;
                            FBaseSettings.saveToSharedPref( currActv, "ui_mg_prof_url", AppUtil.Profile_default_img );
                            mg_prof.setImageResource(R.drawable.meninblack3);
                        }
                        else {
                            Exception e = task.getException();
                            Log.d("prof-log", "FBaseSettings/ui_mg_prof_url Error in save" , e);
                            AppUtil.ShoDialog01(currActv , "تغيير الصورة الشخصية" , "خطأ في استعادة الصورة الافتراضية: \n" + ( e==null ? "غير معروف" : e.getMessage() ) , android.R.drawable.ic_dialog_alert );
                        }
                    }
                });
                // Fires after 21000 ms, matching hideLoadingAfter. TimerTask runs off the main
                // thread, so its view work is posted with runOnUiThread. The toast appears only if
                // the completion listener has not yet set the flag.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        currActv.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mg_prof.setEnabled(true);
                                if ( !req_restore_completed[0] ) {
                                    Toast.makeText(currActv, R.string.check_internet_connect, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }, 21000);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        } );
    }

    /**
     * Only code 1 is handled; an empty result array, as from an interrupted request, counts as a
     * denial.
     */
    public void onRequestPermissionsResult(int RC, String per[], int[] PResult) {
        switch (RC) {
            case RequestPermissionCode:
                if (PResult.length > 0 && PResult[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText( currActv, "Permission Granted, Now your application can access CAMERA.", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText( currActv, "Permission Canceled, Now your application cannot access CAMERA.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Shared between calls: uri1 is set by the camera or gallery step and read later by
     * ImageCropFunction, so it must stay in place across the round trip.
     */
    Intent CamIntent, GalIntent, CropIntent ;
    public static final int RequestPermissionCode = 1;
    Uri uri1;
    File file1;

    /**
     * Request codes that tell the three activity results apart in onActivityResult: camera 0, crop
     * 1, gallery 2.
     */
    final int request_code_camera = 0;
    final int request_code_gallery = 2;
    final int request_code_crop = 1;

    public void ClickImageFromCamera() {
        CamIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp in the name gives each capture its own file in the external
        // storage root, and uri1 keeps pointing at it for the crop step.
        file1 = new File(Environment.getExternalStorageDirectory(), "file" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        uri1 = Uri.fromFile(file1);
        CamIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
        CamIntent.putExtra("return-data", true);
        startActivityForResult(CamIntent, request_code_camera);
    }

    public void GetImageFromGallery(){
        GalIntent = new Intent(Intent.ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The pick intent is wrapped in a chooser, and its result comes back with code 2 carrying
        // the picked content URI.
        startActivityForResult(Intent.createChooser( GalIntent , "Select Image From Gallery"), request_code_gallery);
    }

    /**
     * Asks a crop activity for a 1:1 square scaled to 158 by 158 pixels, returned in the result
     * extras because of return-data. If no app handles the crop action, ActivityNotFoundException
     * leads to an error dialog and nothing more happens.
     */
    public void ImageCropFunction() {
        try {
            CropIntent = new Intent("com.android.camera.action.CROP");
            CropIntent.setDataAndType(uri1, "image/*");

            CropIntent.putExtra("crop", "true");    // Crop
            CropIntent.putExtra("outputX", 158);    // Output X to Crop
            CropIntent.putExtra("outputY", 158);    // Output Y to Crop
            CropIntent.putExtra("aspectX", 1);      // aspects ratio X
            CropIntent.putExtra("aspectY", 1);      // aspects ratio Y
            CropIntent.putExtra("scaleUpIfNeeded", true); //zoom crop image
            CropIntent.putExtra("return-data", true);
            startActivityForResult(CropIntent, request_code_crop);
        }
        catch (ActivityNotFoundException ex) {
            Log.d("prof-log" , "ImageCropFunction Ex: " + ex.getMessage() );
            AppUtil.ShoDialog01(currActv , "تغيير الصورة الشخصية" , "خطأ في قص الصورة: \n" + ex.getMessage() , android.R.drawable.ic_dialog_alert );
        }
    }

    public void onActivityResult(int RC, int ResCod, Intent data) {
        // Only the camera branch checks RESULT_OK; the gallery and crop branches rely on a
        // cancelled activity returning null data.
        if ( RC == request_code_camera && ResCod == currActv.RESULT_OK ) {
            ImageCropFunction();
        }
        else if ( RC == request_code_gallery ) {
            if ( data != null ) {
                // Replaces uri1 with the picked content URI, so the crop works on the gallery
                // image and not on an earlier camera file.
                uri1 = data.getData();
                ImageCropFunction();
            }
        }
        else if ( RC == request_code_crop ) {
            if ( data != null ) {
                // The cropped image comes back as a Bitmap under "data" because the crop intent
                // asked for return-data. A cancelled crop, or one without that bitmap, saves nothing.
                Bundle bundle = data.getExtras();
                Bitmap bitmap = bundle == null ? null : bundle.getParcelable("data");
                if ( bitmap != null ) performSave_Bitmap( bitmap );
            }
        }
    }

    /**
     * Runs three asynchronous steps in order: upload the bytes, fetch the download URL, then write
     * that URL to the database. Each step starts only when the one before it succeeds.
     */
    void performSave_Bitmap( Bitmap bitmap ) {
        mg_prof.setEnabled(false);
        currActv.pnlLoad.setVisibility(View.VISIBLE); currActv.hideLoadingAfter(21000);
        // Locale.ENGLISH keeps the digits of the name the same whatever the device locale. The
        // name has one-second resolution, so two saves in the same second use the same storage
        // path.
        String dtstmp = new SimpleDateFormat("yy-MM-dd-HH-mm-ss", Locale.ENGLISH ).format(new Date());
        String pht_prof_filename = "pht-prof-" + dtstmp;
        final boolean[] req_completed = { false }; // ضرورة استخدام مصفوفة كخطوة ملتفة لإعطاء pointer لكي يتم تجاوز الـ constraint في لغة جافا؛ لكون المخطط DatabaseReference يعمل بشكل غير متزامن = ليس مرتبطا بخيط العمل

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 gives the least JPEG compression, and the whole encoded image is held in
        // memory before upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        StorageReference imgRef = FirebaseStorage.getInstance().getReference( "gal-profile/" + pht_prof_filename);
        UploadTask uploadTask = imgRef.putBytes(data);
        // Passing the activity scopes the listener to it, so the callback is dropped if the
        // activity stops before the upload ends.
        uploadTask.addOnCompleteListener( currActv, new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (task.isSuccessful()) {
                    // The download URL comes from the uploaded object's metadata reference, and
                    // only that URL, not the storage path, is saved in the database.
                    Task<Uri> uriTask = task.getResult() .getMetadata().getReference().getDownloadUrl();
                    uriTask.addOnCompleteListener(currActv, new OnCompleteListener<Uri>() {
                        @Override
                        public void onComplete(@NonNull Task<Uri> task) {
                            if (task.isSuccessful()) {
                                String pht_prof_url = task.getResult().toString();
                                Log.d("prof-log", "Pofile-Image upload success to : pht_prof_url : " + pht_prof_url );
                                FirebaseDatabase.getInstance().getReference().child("FBaseSettings/ui_mg_prof_url").setValue(pht_prof_url ).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // As in the restore flow, the panel, flag and image are
                                        // reset before success is checked, so a failed write still
                                        // ends the wait.
                                        currActv.pnlLoad.setVisibility(View.GONE); req_completed[0] = true; mg_prof.setEnabled(true);
                                        if (task.isSuccessful()) {
                                            Log.d("prof-log", "FBaseSettings/ui_mg_prof_url saved success");
                                            // Memory cache, shared preferences and the ImageView
                                            // are updated together only after the database
                                            // confirms, keeping them in step with the server
                                            // value.
                                            FBaseSettings.objSet.ui_mg_prof_url = pht_prof_url;
                                            FBaseSettings.saveToSharedPref( currActv, "ui_mg_prof_url", pht_prof_url );
                                            Glide.with(currActv).asBitmap().load( pht_prof_url ).into(mg_prof);
                                        }
                                        else {
                                            Exception e = task.getException();
                                            Log.d("prof-log", "FBaseSettings/ui_mg_prof_url Error in save" , e);
                                            AppUtil.ShoDialog01(currActv , "تغيير الصورة الشخصية" , "خطأ في حفظ مسار الصورة: \n" + ( e==null ? "غير معروف" : e.getMessage() ) , android.R.drawable.ic_dialog_alert );
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                else {
                    Exception e = task.getException();
                    Log.d("prof-log", "Pofile-Image upload task failed." , e);
                    AppUtil.ShoDialog01(currActv , "تغيير الصورة الشخصية" , "خطأ في رفع الصورة: \n" + ( e==null ? "غير معروف" : e.getMessage() ) , android.R.drawable.ic_dialog_alert );
                }
            }
        });
        // Same 21-second guard as in mg_prof_restore, here tied to req_completed, which only the
        // final database callback sets.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                currActv.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mg_prof.setEnabled(true);
                        if ( !req_completed[0] ) {
                            Toast.makeText(currActv, R.string.check_internet_connect, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 21000);
    }


    /**
     * Forwards to the host listener and does nothing when the fragment is detached and mListener
     * is null.
     */
    public void onButton_1_Pressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragAction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragActionListener) {
            mListener = (OnFragActionListener) context;
        } else {
            // Attaching to a host that does not implement OnFragActionListener fails at once
            // instead of later at the first callback.
            throw new RuntimeException(context.toString() + " must implement OnFragActionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as current in the activity, re-reads settings from the server with
        // after_load_fbase as the callback, then refreshes the menu and sets the title from the
        // cached objSet.
        currActv.currFragItemId = R.id.nav_prof;
        FBaseSettings.readFromServer(currActv , false , new Runnable() {
            @Override
            public void run() { currActv.after_load_fbase();  }
        });
        currActv.setMenuNav();
        currActv.setTitle( FBaseSettings.objSet.ui_title_ar );
    }

    public interface OnFragActionListener {
        void onFragAction(Uri uri);
    }

    /**
     * Any exception from building or starting the Facebook intent becomes a toast, and the panel
     * is hidden after 3 s in both cases.
     */
    void click_fb(){
        currActv.pnlLoad.setVisibility(View.VISIBLE);
        try {
            startActivity( AppUtil.getFacebookIntent( currActv ));
        } catch (Exception e) {
            Toast.makeText( currActv, "Error in open link: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        currActv.hideLoadingAfter(3000);
    }

    void click_tw(){
        currActv.pnlLoad.setVisibility(View.VISIBLE);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + FBaseSettings.objSet.ui_tw_profile_name));
            startActivity(intent);
        }
        catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( getString(R.string.link_tw) + FBaseSettings.objSet.ui_tw_profile_name ));
            startActivity(intent);
        }
        currActv.hideLoadingAfter(3000);
    }
}
