/*
 * Shows each album as a card in a list, lets a customer open an album's gallery, and lets other
 * users create, edit, hide or show and delete albums through the Firebase Realtime Database under
 * db_album/<key>. The constructor orders the map keys newest first into albumMap_Arr, and
 * albumMap_Arr maps each adapter position to a key in albumMap. Each bind copies the entry into
 * the card and attaches click handlers that call the perform* methods. Those methods write to the
 * database and show the loading panel of Main2Activity. A 13 second timer re-enables the button
 * and warns about the connection if no answer has come.
 */
package com.fennotia.yousefmetany;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fennotia.yousefmetany.classes.AlbumContent;
import com.fennotia.yousefmetany.frags.FragAlbumList;
import com.fennotia.yousefmetany.frags.FragGalery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumsRecViewAdptr extends RecyclerView.Adapter<AlbumsRecViewAdptr.ViewHolder> {
    /**
     * Album data by database key; it is the same map the caller passed in, so local edits and
     * removals here change the caller's map too.
     */
    private final Map<String, AlbumContent.AlbumItem> albumMap;
    /**
     * Keys of albumMap in display order; index equals adapter position, so every add or remove
     * must change this list and albumMap together.
     */
    private final ArrayList<String> albumMap_Arr;

    private final Main2Activity currActv;
    /**
     * Gives access to the list fragment's RecyclerView for scrolling and to its floating add
     * button (fab1), which is shown or hidden with the edit state.
     */
    private FragAlbumList fragList;

    /**
     * Takes the map by reference, copies its keys, then sorts the key list in place by each
     * album's album_date string, largest first.
     */
    public AlbumsRecViewAdptr(Main2Activity currActv, FragAlbumList fragList, Map<String, AlbumContent.AlbumItem> albumMap) {
        this.currActv = currActv;
        this.fragList = fragList;

        this.albumMap = albumMap;
        albumMap_Arr = new ArrayList<>(albumMap.keySet());

        for (int i=0;i<albumMap_Arr.size();i++)
        {
            for (int j=i+1;j<albumMap_Arr.size();j++)
            {
                // Each pass moves the largest remaining date to index i by swapping whenever a
                // later key has a larger date. Example with dates a="1", b="3", c="2": i=0 swaps a
                // and b giving b,a,c; i=1 swaps a and c giving b,c,a.
                AlbumContent.AlbumItem itm1 = albumMap.get(albumMap_Arr.get(i));
                AlbumContent.AlbumItem itm2 = albumMap.get(albumMap_Arr.get(j));

                //Newest first
                if (itm1.album_date.compareTo(itm2.album_date) < 0) {
                    String tmp = albumMap_Arr.get(i);
                    albumMap_Arr.set(i, albumMap_Arr.get(j));
                    albumMap_Arr.set(j, tmp);
                }
            }
        }
    }

    /**
     * Inflates a fresh card from frag_album_item without attaching it; RecyclerView attaches it.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_album_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills a possibly recycled card for the album at this position and, unless the user is a
     * customer, attaches the edit, save, cancel, delete and visibility handlers. Handlers are set
     * again on every bind and capture this holder, so they act on whatever album the holder shows
     * when clicked.
     */
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Returns before touching the holder when there are no keys, so an empty list never
        // indexes albumMap_Arr.
        if (albumMap_Arr==null || albumMap_Arr.size()==0) return;

        // Extra bottom padding for the last item only; a recycled view loses it
        if (albumMap !=null && position == albumMap.size()-1) {
            holder.albumView.setPadding(0, 0,0,120);
        } else {
            holder.albumView.setPadding(0, 0, 0, 0);
        }

        // A holder recycled for another album no longer shows an unsaved card.
        if (!albumMap_Arr.get(position).equals(holder.album_key)) holder.isNew = false;
        // album_key and albumEntry are what every handler and perform* method reads, so they must
        // be set before any listener can fire.
        holder.album_key = albumMap_Arr.get(position);
        holder.albumEntry = albumMap.get(holder.album_key);

        // The marker is set only by addAlbumCard_UI. The first bind clears it in the stored entry
        // and opens the card in edit mode, so the marker never reaches the edit field or the
        // database. Later binds of the same key find an empty description and show read-only mode,
        // while isNew keeps Cancel removing the card.
        if (holder.albumEntry.album_desc.equals("$$$NEW$$$")) {
            holder.albumEntry.album_desc = "";
            holder.isNew = true;
            set_UI(true, holder);
        } else {
            set_UI(false, holder);
        }

        holder.tx_album_name.setText(holder.albumEntry.album_name);
        holder.tx_album_edit_name.setText(holder.albumEntry.album_name);
        // photos_url may be null for albums without photos, which counts as 0.
        holder.tx_photo_count.setText("عدد الصور : " + (holder.albumEntry.photos_url==null ? 0 : holder.albumEntry.photos_url.size()));
        holder.tx_album_desc.setText(holder.albumEntry.album_desc);
        holder.tx_album_edit_desc.setText(holder.albumEntry.album_desc);

        // The switch may still carry a listener from an earlier bind; raising the flag makes
        // performChangeVisible ignore this programmatic setChecked instead of sending a database
        // write.
        dont_req_is_sho = true;
        holder.bt_is_show.setChecked(holder.albumEntry.is_show==1);
        dont_req_is_sho = false;

        holder.tx_album_date.setText("");
        // An empty album_date leaves the date label blank; otherwise the entry formats it itself
        // through _get_dt_send_str1.
        if (!holder.albumEntry.album_date.equals("")) {
            holder.tx_album_date.setText(holder.albumEntry._get_dt_send_str1());
        } else {
            holder.tx_album_date.setText("");
        }

        // Customers open the gallery by tapping the whole card. Other users get explicit buttons,
        // and their edit controls are shown or hidden by set_UI.
        if (AppUtil.login_type==FBaseSettings.UI_KIND_CUSTOMER) {
            holder.pnl_album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery(holder);
                }
            });
        } else {
            holder.bt_album_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGallery(holder);
                }
            });

            holder.bt_album_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    performSave(holder);
                }
            });

            // Cancel edit; a card that was never saved is removed
            holder.bt_album_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unsaved card exists only locally, so Cancel removes it from the list
                    // without a database call and brings back the add button.
                    if (holder.isNew) {
                        performDelete_UI(holder);
                        fragList.fab1.show();
                    } else {
                        // An existing album only leaves edit mode; the edit fields are not reset
                        // here, and the next bind refills them.
                        fragList.recycView.scrollToPosition(holder.getAdapterPosition());
                        set_UI(false, holder);
                    }

                    AppUtil.hideKeyboard(currActv);
                }
            });

            holder.bt_album_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragList.recycView.scrollToPosition(holder.getAdapterPosition());
                    set_UI(true, holder);
                }
            });

            // Deletion goes through a confirm dialog; only the positive button reaches
            // performDelete.
            holder.bt_album_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.ShoDialog02(currActv, "قائمة الألبومات", "هل تريد حقاً حذف هذا الألبوم مع كافة الصور التي بداخله؟",
                            android.R.drawable.ic_dialog_info, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    performDelete(holder);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                }
            });

            // Fires both for user taps and for setChecked from code; performChangeVisible tells
            // them apart by dont_req_is_sho.
            holder.bt_is_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    performChangeVisible(holder, isChecked);
                }
            });

        }
    }

    /**
     * Removes db_album/<key> on the server and removes the card only after the server confirms.
     * The delete button stays disabled until the completion listener runs or the 13 second timer
     * fires, whichever comes first.
     */
    void performDelete(final ViewHolder holder)
    {
        holder.bt_album_del.setEnabled(false);

        currActv.pnlLoad.setVisibility(View.VISIBLE);
        currActv.hideLoadingAfter(13000);
        // A one-element array so the anonymous listener and timer, which can only capture
        // effectively final locals, can share a mutable flag. The completion listener sets it, and
        // the timer reads it on the UI thread.
        final boolean[] req_completed = {false};
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
        myRef.child("db_album/" + holder.album_key).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        currActv.pnlLoad.setVisibility(View.GONE);
                        req_completed[0] = true;
                        holder.bt_album_del.setEnabled(true);

                        // On failure the card and local data stay as they were and the error
                        // message, or a fallback text when no exception is attached, is shown in a
                        // dialog.
                        if (task.isSuccessful()) {
                            Log.d("app-log", "db_album/"+holder.album_key+" delete success");
                            performDelete_UI(holder);
                            AppUtil.ShoDialog01(currActv, "قائمة الألبومات", "تم حذف الألبوم",
                                    android.R.drawable.ic_dialog_info);

                        } else {
                            Exception ex = task.getException();
                            Log.d("app-log", "db_album/"+holder.album_key+" Error in delete", ex);
                            AppUtil.ShoDialog01(currActv, "قائمة الألبومات",
                                    "خطأ في عملية الحذف: \n" + (ex == null ? "غير معروف" : ex.getMessage()),
                                    android.R.drawable.ic_dialog_alert);
                        }
                    }
                });

        // TimerTask runs on a background thread, so view changes go through runOnUiThread. The
        // timer is not cancelled on completion, only once it has fired. When it fires after a
        // finished request, it only re-enables the button.
        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                // Cancelling inside run ends the Timer's background thread after this single run.
                timer.cancel();
                currActv.runOnUiThread( new Runnable(){
                    @Override
                    public void run(){
                        holder.bt_album_del.setEnabled(true);
                        if (req_completed[0]==false) {
                            Toast.makeText(currActv, R.string.check_internet_connect, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 13000);
    }
    /**
     * Drops the holder's album from both the map and the position list, then tells the
     * RecyclerView which row went away; getItemCount reads the map, so both must shrink by one.
     */
    void performDelete_UI(final ViewHolder holder)
    {
        albumMap.remove(holder.album_key);
        albumMap_Arr.remove(holder.getAdapterPosition());
        notifyItemRemoved(holder.getAdapterPosition());
    }

    /**
     * Builds a new AlbumItem from the trimmed edit fields and keeps date, visibility and photo
     * lists from the current entry, so the stored item is never modified before the server accepts
     * the save.
     */
    void performSave(final ViewHolder holder)
    {
        final AlbumContent.AlbumItem tmpItm = new AlbumContent.AlbumItem();
        tmpItm.album_name = holder.tx_album_edit_name.getText().toString().trim();
        tmpItm.album_desc = holder.tx_album_edit_desc.getText().toString().trim();
        tmpItm.album_date = holder.albumEntry.album_date;
        tmpItm.is_show = holder.albumEntry.is_show;
        // The photo lists are the same list objects as in the current entry, not copies.
        tmpItm.photos_url = holder.albumEntry.photos_url;
        tmpItm.photos_key = holder.albumEntry.photos_key;

        // Name is checked before description, so when both are empty only the name message
        // appears.
        String error = "";
        if (tmpItm.album_name.equals("")) error = "يجب إدخال الاسم";
        else if (tmpItm.album_desc.equals("")) error = "يجب إدخال التوصيف";
        if (!error.equals("")) {
            Toast.makeText(currActv, error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Nothing is written until the user confirms; cancelling keeps the card in edit mode with
        // the typed text.
        AppUtil.ShoDialog02(currActv, "قائمة الألبومات",
                "هل تريد حقاً حفظ التعديلات على هذا الألبوم؟",
                android.R.drawable.ic_dialog_info, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragList.recycView.scrollToPosition(holder.getAdapterPosition());
                        performSave2(holder, tmpItm);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
    }
    /**
     * Writes tmpItm over the whole db_album/<key> node, which also creates the node for a new
     * card, and updates the card only on success. A failed save leaves the card in edit mode, so
     * the user can retry.
     */
    void performSave2(final ViewHolder holder, final AlbumContent.AlbumItem tmpItm)
    {
        AppUtil.hideKeyboard(currActv);
        holder.bt_album_save.setEnabled(false);

        currActv.pnlLoad.setVisibility(View.VISIBLE);
        currActv.hideLoadingAfter(13000);

        final boolean[] req_completed = {false};
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
        myRef.child("db_album/" + holder.album_key).setValue(tmpItm) //Save Entry
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        currActv.pnlLoad.setVisibility(View.GONE);
                        req_completed[0] = true;
                        holder.bt_album_save.setEnabled(true);

                        if (task.isSuccessful()) {
                            Log.d("app-log", "db_album/"+holder.album_key+" saved success");
                            // The map gets tmpItm too, so a later bind shows the saved album.
                            holder.albumEntry = tmpItm;
                            albumMap.put(holder.album_key, tmpItm);
                            holder.tx_album_name.setText(tmpItm.album_name);
                            holder.tx_album_desc.setText(tmpItm.album_desc);

                            // After a successful first save the card counts as stored, so a later
                            // Cancel or recycle no longer deletes it locally.
                            holder.isNew = false;
                            set_UI(false, holder);

                            AppUtil.ShoDialog01(currActv, "قائمة الألبومات", "تم الحفظ بنجاح",
                                    android.R.drawable.ic_dialog_info);

                        } else {
                            Exception ex = task.getException();
                            Log.d("app-log", "db_album/"+holder.album_key+" Error in save", ex);
                            AppUtil.ShoDialog01(currActv, "قائمة الألبومات",
                                    "خطأ في عملية الحفظ: \n" + (ex==null ? "غير معروف" : ex.getMessage()),
                                    android.R.drawable.ic_dialog_alert);
                        }
                    }
                });

        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                timer.cancel();
                currActv.runOnUiThread( new Runnable(){
                    @Override
                    public void run(){
                        holder.bt_album_save.setEnabled(true);
                        if (req_completed[0]==false) {
                            Toast.makeText(currActv, R.string.check_internet_connect, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 13000);
    }

    boolean dont_req_is_sho = false;//Set while the switch is changed by code, not by the user
    /**
     * Writes only the is_show child as 1 or 0 and, on failure or timeout, flips the switch back to
     * its previous state. The flag stays raised from here until the completion listener or a later
     * bind clears it, so user toggles on any card during that time send no request.
     */
    void performChangeVisible(final ViewHolder holder, final boolean is_show)
    {
        //Not request if is_show set & reset value from system bt not from user activity
        if (dont_req_is_sho) return; else dont_req_is_sho = true;

        // The switch is disabled while the request is open, so the same card cannot send a second
        // change.
        holder.bt_is_show.setEnabled(false);

        currActv.pnlLoad.setVisibility(View.VISIBLE);
        currActv.hideLoadingAfter(13000);

        final boolean[] req_completed = {false};
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
        mRef.child("db_album/" + holder.album_key + "/is_show").setValue(is_show?1:0).addOnCompleteListener(new OnCompleteListener<Void>() { //Save Entry
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                currActv.pnlLoad.setVisibility(View.GONE);
                req_completed[0] = true;
                holder.bt_is_show.setEnabled(true);

                if (task.isSuccessful()) {
                    dont_req_is_sho = false;
                    holder.albumEntry.is_show = is_show?1:0;
                    Log.d("app-log", "db_album/"+holder.album_key+"/is_show change success");
                    AppUtil.ShoDialog01(currActv, "قائمة الألبومات", "تم تغيير حالة إظهار الألبوم",
                            android.R.drawable.ic_dialog_info);
                } else {
                    // The switch is set back with the flag raised, so the revert does not trigger
                    // another write; then the flag is cleared for the next user toggle.
                    dont_req_is_sho = true; holder.bt_is_show.setChecked(!is_show);dont_req_is_sho = false;
                    Exception ex = task.getException();
                    Log.d("app-log", "db_album/"+holder.album_key+"/is_show Error in change", ex);
                    AppUtil.ShoDialog01(currActv, "قائمة الألبومات",
                            "خطأ في تغيير حالة إظهار الألبوم: \n" + (ex==null ? "غير معروف" : ex.getMessage()),
                            android.R.drawable.ic_dialog_alert);
                }
            }
        });

        Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {
                timer.cancel();
                currActv.runOnUiThread( new Runnable(){
                    @Override
                    public void run(){
                        holder.bt_is_show.setEnabled(true);
                        if (req_completed[0] == false) {
                            // A timeout also reverts the switch, even though the write may still
                            // succeed on the server later.
                            dont_req_is_sho = true; holder.bt_is_show.setChecked(!is_show);dont_req_is_sho = false;

                            Toast.makeText(currActv, R.string.check_internet_connect, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 13000);
    }

    // change my screen ui to set as albumEdit if editing = true or as readonly mode if editing = false
    void set_UI(boolean editing, final ViewHolder holder)
    {
        // Customers never see edit controls or the add button, whatever value editing has.
        if (AppUtil.login_type == FBaseSettings.UI_KIND_CUSTOMER) {
            holder.pnl_edit_btns.setVisibility(View.GONE);
            holder.pnl_edit_show.setVisibility(View.GONE);
            holder.pnl_album_edit.setVisibility(View.GONE);
            fragList.fab1.hide();
        } else {
            holder.pnl_edit_btns.setVisibility(View.VISIBLE);
            // Edit mode swaps the read-only view buttons for Save and Cancel, shows the edit
            // fields and hides the add button. Read-only mode does the opposite.
            if (editing) {
                holder.pnl_edit_show.setVisibility(View.GONE);

                holder.bt_album_edit.setVisibility(View.GONE);
                holder.bt_album_del.setVisibility(View.GONE);
                holder.bt_album_open.setVisibility(View.GONE);

                holder.bt_album_save.setVisibility(View.VISIBLE);
                holder.bt_album_cancel.setVisibility(View.VISIBLE);
                holder.pnl_album_edit.setVisibility(View.VISIBLE);
                fragList.fab1.hide();
            } else {
                holder.pnl_edit_show.setVisibility(View.VISIBLE);
                holder.bt_album_edit.setVisibility(View.VISIBLE);
                holder.bt_album_del.setVisibility(View.VISIBLE);
                holder.bt_album_open.setVisibility(View.VISIBLE);

                holder.bt_album_save.setVisibility(View.GONE);
                holder.bt_album_cancel.setVisibility(View.GONE);
                holder.pnl_album_edit.setVisibility(View.GONE);
                fragList.fab1.show();
            }
        }
    }
    /**
     * Replaces the list fragment in fragContent with a gallery for this album and adds the change
     * to the back stack, so Back returns to the album list.
     */
    void openGallery(final ViewHolder holder)
    {
        FragmentManager fman = currActv.getSupportFragmentManager();
        FragmentTransaction ftrans = fman.beginTransaction();
        ftrans.replace(R.id.fragContent, FragGalery.newInstance(holder.albumEntry, holder.album_key));
        ftrans.addToBackStack(null);
        ftrans.commit();
        // Runs the committed transaction right away instead of waiting for the next main-loop
        // pass.
        fman.executePendingTransactions();
    }

    /**
     * Counts entries in albumMap; this matches albumMap_Arr only while every add and remove
     * updates both.
     */
    @Override
    public int getItemCount() {
        return albumMap==null ? 0 : albumMap.size();
    }

    /**
     * Holds the card's views plus the album key and entry of the current bind; inner class so it
     * can reach currActv.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        final View albumView;
        TextView tx_album_name, tx_album_desc, tx_album_date, tx_photo_count;
        EditText tx_album_edit_name, tx_album_edit_desc;
        Button bt_album_edit, bt_album_del, bt_album_save, bt_album_cancel, bt_album_open;
        LinearLayout pnl_album_edit, pnl_edit_btns, pnl_edit_show;
        RelativeLayout pnl_album;
        SwitchCompat bt_is_show;

        /**
         * Replaced on every bind and after a successful save; perform* methods read and write
         * through it.
         */
        AlbumContent.AlbumItem albumEntry;
        String album_key;
        /**
         * True for a card created by addAlbumCard_UI and not yet saved; bind clears it when the
         * holder is reused for a different key.
         */
        boolean isNew = false;

        ViewHolder(View v_frag_album_item)
        {
            super(v_frag_album_item);

            albumView = v_frag_album_item;

            tx_album_name = albumView.findViewById(R.id.tx_album_name);
            tx_photo_count = albumView.findViewById(R.id.tx_photo_count);
            tx_album_desc = albumView.findViewById(R.id.tx_album_desc);
            pnl_album = albumView.findViewById(R.id.pnl_album);
            pnl_album_edit = albumView.findViewById(R.id.pnl_album_edit);
            tx_album_date = albumView.findViewById(R.id.tx_album_date);
            pnl_edit_btns = albumView.findViewById(R.id.pnl_edit_btns);
            pnl_edit_show = albumView.findViewById(R.id.pnl_edit_show);
            bt_is_show = albumView.findViewById(R.id.bt_is_show);

            bt_album_edit = albumView.findViewById(R.id.bt_album_edit);
            bt_album_del = albumView.findViewById(R.id.bt_album_del);
            bt_album_save = albumView.findViewById(R.id.bt_album_save);
            bt_album_cancel = albumView.findViewById(R.id.bt_album_cancel);
            bt_album_open = albumView.findViewById(R.id.bt_album_open);

            tx_album_edit_name = albumView.findViewById(R.id.tx_album_edit_name);
            tx_album_edit_desc = albumView.findViewById(R.id.tx_album_edit_desc);

            //Apply button touch animation
            AppUtil.BtnTouch01 bttchanim = new AppUtil.BtnTouch01(currActv);
            // One touch-animation listener instance is shared by all five buttons of the card.
            bt_album_edit.setOnTouchListener(bttchanim);
            bt_album_del.setOnTouchListener(bttchanim);
            bt_album_save.setOnTouchListener(bttchanim);
            bt_album_cancel.setOnTouchListener(bttchanim);
            bt_album_open.setOnTouchListener(bttchanim);

            // login_type is read once here; a holder created before a change of login_type keeps
            // its old touch behaviour.
            if (AppUtil.login_type == FBaseSettings.UI_KIND_CUSTOMER) {
                pnl_album.setOnTouchListener(new AppUtil.PanelTouch01(currActv, 500));
            }
        }
    }

    /**
     * Adds an unsaved album card at the top, matching the newest-first order. Nothing is written
     * to the database until the user saves it.
     */
    public void addAlbumCard_UI() {
        AlbumContent.AlbumItem newAlbum = new AlbumContent.AlbumItem();
        newAlbum.album_name = "";
        // Marker that makes the first bind open this card in edit mode with an empty description.
        newAlbum.album_desc = "$$$NEW$$$";
        newAlbum.album_date = AppUtil.getCurrDate_01();
        newAlbum.is_show = 0;
        newAlbum.photos_url = new ArrayList<>();
        newAlbum.photos_key = new ArrayList<>();
        // The key is built from the current time down to seconds with English digits, so it does
        // not depend on the device locale.
        String newAlbumKey = "album-" + new SimpleDateFormat("yy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(new Date());

        // Map and list are updated together before the insert is announced, so getItemCount and
        // position 0 agree when the RecyclerView asks.
        albumMap.put(newAlbumKey, newAlbum);
        albumMap_Arr.add(0, newAlbumKey);
        notifyItemInserted(0);
        fragList.recycView.scrollToPosition(0);
    }
}
