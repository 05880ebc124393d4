package com.fennotia.yousefmetany.classes;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.FriendlyMessage;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The clients' chat entries, stored in db_inbox under each client's phone number.
 */
public class CustomerChatContent {

    /**
     * One client's entry. Dates are "yyyy-MM-dd HH:mm:ss" strings, "" until a message is sent;
     * the counts are the messages that the lawyer and the client have not read yet.
     */
    public static class CustomerChatItem implements Serializable {
        public String uname = "";
        public String profile_photo = "";
        public String lawyer_last_msg_date = "";
        public String client_last_msg_date = "";
        public int lawyer_new_msg_count = 0;
        public int client_new_msg_count = 0;

        public CustomerChatItem() { }

        public CustomerChatItem(String uname, String profile_photo) {
            this.uname = uname;
            this.profile_photo = profile_photo;
        }

        /**
         * lawyer_last_msg_date in the form FriendlyMessage shows its date, "" when unset.
         */
        public String _get_dt_send_str1() {
            FriendlyMessage msg = new FriendlyMessage();
            msg.dt_send = lawyer_last_msg_date;
            return msg._get_dt_send_str1();
        }
    }

    /**
     * Reads db_inbox once and hands the map of phone number to entry to done, on the main thread.
     */
    public static void getChatMap(final Activity activity, final AppUtil.RunArg<Map<String, CustomerChatItem>> done) {
        FirebaseDatabase.getInstance().getReference("db_inbox").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Map<String, CustomerChatItem> chatMap = new LinkedHashMap<>();
                for (DataSnapshot child : dataSnapshot.getChildren())
                    chatMap.put(child.getKey(), child.getValue(CustomerChatItem.class));
                done.run(chatMap);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
