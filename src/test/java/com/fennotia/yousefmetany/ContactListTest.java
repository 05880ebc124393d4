/*
 * Seeds three inbox entries with different last-message times, signs in as the lawyer, and opens
 * the contact list through the chat drawer item and its start button. It checks that rows come
 * newest first and how their dates read. It then opens the first row's room while a PushListener
 * captures outgoing pushes, sends a reply, and checks the posted push and the updated inbox
 * counters.
 */
package com.fennotia.yousefmetany;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotia.yousefmetany.classes.CustomerChatContent;
import com.fennotia.yousefmetany.frags.FragChatRoom;
import com.fennotia.yousefmetany.frags.FragContactList;

import org.json.JSONObject;
import org.junit.Test;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;

public class ContactListTest extends AppTest {

    /**
     * Stores an inbox entry under db_inbox keyed by phone, with the given lawyer-side last date
     * and unread count; an empty lastDate gives a row with no date.
     */
    private static void client(String phone, String name, String lastDate, int newForLawyer) {
        CustomerChatContent.CustomerChatItem item = new CustomerChatContent.CustomerChatItem(name, "");
        item.lawyer_last_msg_date = lastDate;
        item.lawyer_new_msg_count = newForLawyer;
        write("db_inbox/" + phone, item);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void lawyerSeesClientsNewestFirstAndAnswersOne() throws Exception {
        client("+201111111111", "قديم", "2026-01-01 09:00:00", 0);
        client(CLIENT, "سامي", "2026-03-01 18:30:00", 2);
        client("+202222222222", "بلا رسائل", "", 0);
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        nav(activity, R.id.nav_chat);
        activity.findViewById(R.id.btn_chat_start).performClick();
        idle();
        assertTrue(screen(activity) instanceof FragContactList);

        RecyclerView list = activity.findViewById(R.id.recycView_contact_list);
        View first = item(list, 0);
        assertEquals("سامي", text(first, R.id.tx_contact_name));
        // The newest entry sorts first, and its 18:30 time reads in 12-hour form as 6:30 PM. Only
        // this row, with two unread for the lawyer, ends in ***; the row with none does not.
        assertEquals("2026/03/01 6:30 PM ***", text(first, R.id.tx_LastMsgDate));
        assertEquals("2026/01/01 9:00 AM", text(item(list, 1), R.id.tx_LastMsgDate));
        assertEquals("", text(item(list, 2), R.id.tx_LastMsgDate));

        // The listener must exist before the send, because its constructor points the push URL at
        // itself; try-with-resources stops it afterwards.
        try (PushListener fcm = new PushListener()) {
            first.findViewById(R.id.pnl_contact).performClick();
            idle();
            FragChatRoom room = (FragChatRoom) screen(activity);
            assertEquals(CLIENT, room.usr_phone);
            assertEquals("سامي", activity.getTitle().toString());

            ChatRoomTest.send(activity, "أهلاً بك");
            JSONObject push = fcm.next();
            assertEquals("/topics/tpc_201234567890", push.getString("to"));
            assertEquals(FBaseSettings.objSet.ui_title_3, push.getJSONObject("notification").getString("title"));
            CustomerChatContent.CustomerChatItem inbox = read("db_inbox/" + CLIENT, CustomerChatContent.CustomerChatItem.class);
            // Sending from the lawyer side makes the client's unread count 1, while the lawyer's
            // count drops from the seeded 2 to 0.
            assertEquals(1, inbox.client_new_msg_count);
            assertEquals(0, inbox.lawyer_new_msg_count);
        }
    }
}
