package com.fennotia.yousefmetany.classes;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.FBaseSettings;
import com.fennotia.yousefmetany.FriendlyMessage;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The photo albums, stored in db_album under each album's key.
 */
public class AlbumContent {

    /**
     * One album. photos_url and photos_key are parallel lists, null while the album has no photo;
     * is_show is 1 for an album that customers see.
     */
    public static class AlbumItem implements Serializable {
        public String album_name = "";
        public String album_desc = "";
        public String album_date = "";
        public int is_show = 0;
        public ArrayList<String> photos_url;
        public ArrayList<String> photos_key;

        /**
         * album_date in the form FriendlyMessage shows its date, "" when unset.
         */
        public String _get_dt_send_str1() {
            FriendlyMessage msg = new FriendlyMessage();
            msg.dt_send = album_date;
            return msg._get_dt_send_str1();
        }
    }

    /**
     * Reads db_album once and hands the map of key to album to done, on the main thread.
     * Customers (login_type 103) get only the albums shown; hidden ones stay the admin's.
     */
    public static void getAlbumMap(final Activity activity, final AppUtil.RunArg<Map<String, AlbumItem>> done) {
        FirebaseDatabase.getInstance().getReference("db_album").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Map<String, AlbumItem> albumMap = new LinkedHashMap<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    AlbumItem item = child.getValue(AlbumItem.class);
                    if (AppUtil.login_type != FBaseSettings.UI_KIND_CUSTOMER || item.is_show == 1) albumMap.put(child.getKey(), item);
                }
                done.run(albumMap);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
