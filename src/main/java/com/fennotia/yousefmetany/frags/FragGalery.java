/*
 * Shows one album's photos in a ViewPager with previous/next arrows, and lets non-customer logins
 * add or delete photos through floating buttons. Adding runs as a chain. The document picker
 * returns an image, which is uploaded to Firebase Storage under gal-photos/<albumKey>/<key>. Its
 * download URL is then fetched, the key and URL are inserted into the album's parallel lists at
 * the current page, and the whole album is written to db_album/<albumKey>. Deleting removes the
 * entry locally first, writes the album, and deletes the stored file only after that write
 * succeeds. Both paths show the activity's loading panel and start a 21-second timer that warns if
 * no reply has come, and for deletes also restores the entry.
 */
package com.fennotia.yousefmetany.frags;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.FBaseSettings;
import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.PagerAdapterSub;
import com.fennotia.yousefmetany.R;
import com.fennotia.yousefmetany.classes.AlbumContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its pager's page changes and to clicks on the arrow images. Both paths end in
 * disableNextPrev, which keeps the arrows and buttons in step with the current page.
 */
public class FragGalery extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
    PagerAdapterSub adapter;
    Main2Activity currActv;
    public ViewPager vPager;
    ImageView img_next,img_prev;
    LinearLayout btMenu1;
    public FloatingActionButton fab_add_photo, fab_del_photo;

    /**
     * Holds photos_key and photos_url as parallel lists: index i of each names the same photo, so
     * every insert and remove below touches both at the same index.
     */
    public AlbumContent.AlbumItem albumItem ;
    /**
     * Names both the Storage folder and the database node that this fragment writes.
     */
    public String albumKey;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public FragGalery() { }

    /**
     * Packs the album and its key into the arguments bundle so that onCreate can read them back,
     * including when the system recreates the fragment.
     */
    public static FragGalery newInstance(AlbumContent.AlbumItem albumItem, String albumKey) {
        FragGalery fragment = new FragGalery();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, albumItem);
        args.putString(ARG_PARAM2, albumKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, albumItem and albumKey stay null; newInstance is the path that gives
        // them values.
        if (getArguments() != null) {
            albumItem = (AlbumContent.AlbumItem)getArguments().getSerializable(ARG_PARAM1);
            albumKey = getArguments().getString(ARG_PARAM2);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
     return inflater.inflate(R.layout.frag_galery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be a Main2Activity. The arrows and the pager are looked up
        // through the activity, while the two buttons come from this fragment's own view.
        currActv = (Main2Activity)getActivity();

        currActv.nav_menu.findItem(R.id.nav_gallery).setChecked(true);

        img_next = currActv.findViewById(R.id.img_next);
        img_next.setOnClickListener(this);
        img_prev = currActv.findViewById(R.id.img_prev);
        img_prev.setOnClickListener(this);

        //Setup photos view pager
        adapter = new PagerAdapterSub(currActv,this);

        // Starts at the first photo and registers this fragment so that onPageSelected refreshes
        // the arrows.
        vPager = currActv.findViewById(R.id.vPager);
        vPager.setAdapter(adapter);
        vPager.setCurrentItem(0);
        vPager.addOnPageChangeListener(this);

        // The buttons must be found before disableNextPrev runs at the end, because that method
        // shows or hides them.
        fab_add_photo = view.findViewById(R.id.fab_add_photo);
        fab_del_photo = view.findViewById(R.id.fab_del_photo);

        // Set visibility and actions according to user login type
        if(AppUtil.login_type == FBaseSettings.UI_KIND_CUSTOMER){
            // Customers only view photos: both buttons stay hidden and get no click handlers.
            fab_add_photo.hide();
            fab_del_photo.hide();
        }
        else {
            fab_add_photo.show();
            fab_add_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {open_choose_img();
                }
            });
            //del file button
            fab_del_photo.show();
            fab_del_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation. The first listener starts handle_delete_file and the
                    // second only cancels the dialog.
                    AppUtil.ShoDialog02(currActv,"تعديل الألبوم",
                            "هل تريد حقاً حذف هذه الصورة؟",
                            android.R.drawable.ic_dialog_info,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {handle_delete_file();}
                            },
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
                            });
                }
            });
        }

        // Sets the starting arrow and button state for page 0, which hides img_prev.
        disableNextPrev();

    }


    /**
     * Opens the system document picker limited to openable images; the pick comes back through
     * onActivityResult.
     */
    public void open_choose_img()
        {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // The request code must match the check in onActivityResult.
            startActivityForResult(intent, AppUtil.REQUEST_IMAGE);
        }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onResume(){
        super.onResume();
        // Marks the gallery as the activity's current screen on every resume, then refreshes the
        // menu and the title.
        currActv.currFragItemId = R.id.nav_gallery;
        currActv.setMenuNav();

        currActv.setTitle(FBaseSettings.objSet.ui_title_ar);
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {}
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Moves one page forward or back with animation. For example, page 2 with img_prev
            // goes to page 1. disableNextPrev hides each arrow at its end, and a hidden (GONE)
            // view takes no clicks.
            case R.id.img_next: vPager.setCurrentItem(getItemWithOffset(1), true); break;
            case R.id.img_prev: vPager.setCurrentItem(getItemWithOffset(-1), true); break;
        }
        disableNextPrev();
    }

    /**
     * Returns the target index without clamping; for example, current page 4 with offset 1 gives
     * 5.
     */
    private int getItemWithOffset(int offset){
        return ( vPager.getCurrentItem() + offset );
    }

    /**
     * Resets both arrows to visible, then hides them by position. With 3 pages: page 0 hides
     * img_prev, page 2 (>= 3-1) hides img_next and both buttons, and page 1 shows everything, with
     * buttons only for non-customers. With 1 page, both arrows and the buttons are hidden. A count
     * of 0 also takes the last-page branch, since 0 >= -1.
     */
    void disableNextPrev(){
        img_next.setVisibility(View.VISIBLE);
        img_prev.setVisibility(View.VISIBLE);
        if ( vPager.getCurrentItem() == 0 ) img_prev.setVisibility(View.GONE);
        if ( vPager.getCurrentItem() >= vPager.getAdapter().getCount()-1 ) {
            img_next.setVisibility(View.GONE);
            fab_add_photo.hide();
            fab_del_photo.hide();
        }else{
            if(AppUtil.login_type != FBaseSettings.UI_KIND_CUSTOMER){
                fab_add_photo.show(); fab_del_photo.show();
            }
        }
    }

    /**
     * Swipes refresh the arrows too, not only arrow clicks.
     */
    @Override
    public void onPageSelected(int pos){ disableNextPrev();}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);

        Log.d("app-dev", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Acts only on the image-picker request and only when the result is RESULT_OK, so
        // cancelled picks are ignored.
        if (requestCode == AppUtil.REQUEST_IMAGE && resultCode == Activity.RESULT_OK)
            handle_choose_img(resultData);
    }

    // Main work code
    final boolean[] req_completed = {false};
    /**
     * Shares the req_completed flag with performAlbumSave. The flag is cleared here, set when the
     * album write replies, and read by the 21-second timer below.
     */
    private void handle_choose_img(Intent resultData)
    {
        if(resultData == null) return;

        Uri uri = resultData.getData();

        Log.d("app-dev", "Uri: " + uri.toString());
        // Builds the storage key from the current time to the second, prefixed by pht-.
        // Locale.ENGLISH keeps the digits Latin whatever the device language.
        final String pht_key = "pht-" + new SimpleDateFormat("yy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(new Date());

        currActv.pnlLoad.setVisibility(View.VISIBLE);
        currActv.hideLoadingAfter(21000);
        req_completed[0] = false;
        StorageReference mStorageRef = FirebaseStorage.getInstance().getReference("gal-photos/"+albumKey+"/"+pht_key);
        // Listeners registered with the activity are removed when it stops, so a reply that
        // arrives after that runs neither callback.
        mStorageRef.putFile(uri).addOnCompleteListener(currActv,
               new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    if (task.isSuccessful()) {
                        // The download URL needs a second request on the uploaded file's
                        // reference. Only when that succeeds is the photo added to the album.
                        task.getResult().getMetadata().getReference().getDownloadUrl()
                                .addOnCompleteListener(currActv, new OnCompleteListener<Uri>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Uri> task) {
                                        if (task.isSuccessful()) {
                                            String pht_url = task.getResult().toString();
                                            Log.d("app-dev", "pht_url: " + pht_url);
                                            save_Url_to_Album1(pht_url,pht_key);
                                        }
                                    }
                                });
                    }else { Log.d("app-dev", "Image upload task failed.", task.getException());}
                }
        });

        // This timer is cancelled only once it has fired. It only checks the flag after 21 s and
        // shows a toast if the save has not finished.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {@Override public void run() {
                timer.cancel();
                currActv.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {if(!req_completed[0])
                            Toast.makeText(currActv, R.string.check_internet_connect, Toast.LENGTH_SHORT).show(); }});
        }},21000);
    }

    private void save_Url_to_Album1(String pht_url, String pht_key)
    {
        // Creates either list if it is null, so that the first photo of an album can be added.
        if(albumItem.photos_url==null) albumItem.photos_url = new ArrayList<>();
        if(albumItem.photos_key==null) albumItem.photos_key = new ArrayList<>();
        int page_ix = vPager.getCurrentItem();
        // Inserts at the current page, so the new photo takes that place and the one shown moves
        // right. For example, keys [a,b] on page 1 become [a,new,b].
        albumItem.photos_key.add(page_ix,pht_key);
        albumItem.photos_url.add(page_ix,pht_url);
        adapter.notifyDataSetChanged();
        performAlbumSave(page_ix);
    }

    /**
     * Writes the whole album object rather than only the new entry, so the stored lists match the
     * local ones.
     */
    void performAlbumSave(final int page_ix){
        DatabaseReference mDbRef = FirebaseDatabase.getInstance().getReference();
        mDbRef.child("db_album/"+albumKey).setValue(albumItem)
                .addOnCompleteListener(new OnCompleteListener<Void>(){
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs on any reply. It hides the loading panel and sets req_completed so
                        // that the upload timer shows no toast.
                        currActv.pnlLoad.setVisibility(View.GONE);
                        req_completed[0] = true;
                        if (task.isSuccessful()){
                            Log.d("app-dev", "db_album/"+albumKey+" saved success");
                            // Detaching and reattaching the adapter rebuilds every page, and the
                            // pager then returns to the new photo at page_ix.
                            vPager.setAdapter(null);
                            vPager.setAdapter(adapter);
                            vPager.setCurrentItem(page_ix);
                            disableNextPrev();
                        }
                        else{
                            // Rolls back the insert from save_Url_to_Album1, which used the same
                            // index.
                            albumItem.photos_key.remove(page_ix);
                            albumItem.photos_url.remove(page_ix);
                            adapter.notifyDataSetChanged();
                            Exception errExcept = task.getException();
                            Log.d("app-dev", "db_album/"+albumKey+" Error in save", errExcept);
                            AppUtil.ShoDialog01(currActv,"تعديل الألبوم",
                                    "خطأ في رفع الملف: \n" + (errExcept == null ? "غير معروف" : errExcept.getMessage())
                                    ,android.R.drawable.ic_dialog_alert);
                        }
                    }
                });
    }

    /**
     * Removes the photo on the current page from the lists before the write. The database reply or
     * the 21-second timer puts it back if needed.
     */
    private void handle_delete_file(){
        currActv.pnlLoad.setVisibility(View.VISIBLE);
        currActv.hideLoadingAfter(21000);
        // Per-call flags that both the database reply and the tmr_1 task read.
        final boolean req_delete_completed[] = {false};
        // Set once the fallback timer has put the entry back, so a late reply does not do it twice.
        final boolean req_delete_restored[] = {false};
        final Timer tmr_1 = new Timer();

        // Key and URL are read before removal so that either undo path can re-insert them at the
        // same index.
        final int page_ix = vPager.getCurrentItem();
        final String ph_key = albumItem.photos_key.get(page_ix);
        final String ph_url = albumItem.photos_url.get(page_ix);

        DatabaseReference mDbRef = FirebaseDatabase.getInstance().getReference();
        StorageReference mStorageRef = FirebaseStorage.getInstance().getReference("gal-photos/"+albumKey+"/"+ph_key);
        // For example, keys [a,b,c] on page 1 become [a,c]; an undo adds b back at index 1.
        albumItem.photos_key.remove(page_ix);
        albumItem.photos_url.remove(page_ix);
        adapter.notifyDataSetChanged();

        mDbRef.child("db_album/"+albumKey).setValue(albumItem)
                .addOnCompleteListener(new OnCompleteListener<Void>(){
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        currActv.pnlLoad.setVisibility(View.GONE);
                        req_delete_completed[0] = true;
                        // Cancelling the timer stops its restore when the reply comes first.
                        tmr_1.cancel();
                        if (task.isSuccessful()) {
                            Log.d("app-dev", "db_album/"+albumKey+"-->"+ph_key+" photo deleted success");
                            // The stored file goes only once the album no longer names it, so a
                            // failed write loses no photo.
                            mStorageRef.delete();
                            // A reply after the fallback timer put the entry back removes it again.
                            if (req_delete_restored[0]) { albumItem.photos_key.remove(page_ix); albumItem.photos_url.remove(page_ix); }

                            // Rebuilds the pages and stays at page_ix, which now shows the photo
                            // that followed the deleted one.
                            vPager.setAdapter(null);
                            vPager.setAdapter(adapter);
                            vPager.setCurrentItem(page_ix);
                            disableNextPrev();
                        }
                        else {
                            // Puts the entry back at its old index to undo the local removal,
                            // unless the fallback timer already did.
                            if (!req_delete_restored[0]) { albumItem.photos_key.add(page_ix,ph_key);   albumItem.photos_url.add(page_ix,ph_url); }
                            // The failure dialog shows the exception message, or a fixed text when
                            // there is no exception.
                            adapter.notifyDataSetChanged();
                            Exception errExcept = task.getException();
                            Log.d("app-dev", "db_album/"+albumKey+"-->"+ph_key+" Error in delete photo", errExcept);
                            AppUtil.ShoDialog01(currActv,"تعديل الألبوم",
                                    "خطأ في حذف الصورة: \n" + (errExcept == null ? "غير معروف" : errExcept.getMessage())
                                    ,android.R.drawable.ic_dialog_alert);
                        }
                    }
                });

        // Fallback after 21000 ms: if no reply has come, it puts the entry back on the UI thread,
        // marks it restored and shows a connection toast.
        tmr_1.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("app-dev","tmr_1 execute: "+req_delete_completed[0]);
                currActv.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!req_delete_completed[0]) {
                            albumItem.photos_key.add(page_ix,ph_key); albumItem.photos_url.add(page_ix,ph_url);
                            adapter.notifyDataSetChanged();
                            req_delete_restored[0] = true;
                            Toast.makeText(currActv, R.string.check_internet_connect, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        },21000);
    }

}
