/*
 * Robolectric tests of a client's chat room, which is opened from the chat screen after signing in
 * as CLIENT. The tests check messages that appear live, and a text send that updates messages, the
 * db_inbox counters and the push sent to the lawyer topic. They also check a picture upload whose
 * stored path ends in the phone number, message key and file name, and a failed upload that leaves
 * nothing behind. Two more cover a recycled row resizing its picture and a zoomable full-size
 * view. Messages live under "messages/" plus the client's phone number.
 */
package com.fennotia.yousefmetany;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotia.yousefmetany.classes.CustomerChatContent;
import com.fennotia.yousefmetany.frags.FragChatRoom;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;

public class ChatRoomTest extends AppTest {

    /** A signed-in client's own chat room, opened from the chat screen. */
    static RecyclerView openClientRoom(Main2Activity activity) {
        nav(activity, R.id.nav_chat);
        // The client has only one room, so this button opens it directly.
        activity.findViewById(R.id.btn_chat_start).performClick();
        idle();
        assertTrue(screen(activity) instanceof FragChatRoom);
        return activity.findViewById(R.id.messageRecyclerView);
    }

    static void send(Main2Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.messageEditText)).setText(text);
        activity.findViewById(R.id.sendButton).performClick();
        idle();
    }

    private static String body(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.tx_msg_body)).getText().toString();
    }

    @Test
    public void messagesAreListedLiveAndATextIsSentAndPushedToTheLawyer() throws Exception {
        signIn(CLIENT, "سامي");
        // try-with-resources closes fcm even when an assertion fails.
        try (PushListener fcm = new PushListener()) {
            Main2Activity activity = start();
            RecyclerView list = openClientRoom(activity);
            // Written straight to the database, as a message from the lawyer. The list must pick
            // it up without reopening the room.
            FirebaseDatabase.getInstance().getReference("messages/" + CLIENT).push().setValue(new FriendlyMessage("أهلاً", "المحامي", "", null,
                    "2026-01-01 10:00:00", LAWYER, "msg_txt"));
            idle();
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("أهلاً", body(list, 0));

            send(activity, "عندي سؤال");
            // The sent text is appended after the lawyer's message, at position 1.
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("عندي سؤال", body(list, 1));
            Map<?, ?> messages = read("messages/" + CLIENT, Map.class);
            assertEquals(2, messages.size());
            CustomerChatContent.CustomerChatItem inbox = read("db_inbox/" + CLIENT, CustomerChatContent.CustomerChatItem.class);
            // A client's message raises the lawyer's unread count to 1 and leaves the client's
            // count at 0.
            assertEquals(1, inbox.lawyer_new_msg_count);
            assertEquals(0, inbox.client_new_msg_count);
            assertFalse(inbox.lawyer_last_msg_date.isEmpty());

            JSONObject push = fcm.next();
            // Sent to the lawyer topic. The title is the client's display name, the body is the
            // text, and data says which category, screen and client it is about.
            assertEquals("/topics/tpc_lawyer", push.getString("to"));
            assertEquals("سامي", push.getJSONObject("notification").getString("title"));
            assertEquals("عندي سؤال", push.getJSONObject("notification").getString("body"));
            JSONObject data = push.getJSONObject("data");
            assertEquals("ntf-chat", data.getString("ntf-category"));
            assertEquals("frag-chat", data.getString("open-frag"));
            assertEquals(CLIENT, data.getString("client-phone"));
        }
    }

    @Test
    public void aPictureIsUploadedAndEndsAsAMessageWithItsUrl() throws Exception {
        // A temporary file whose content is compared with the stored copy below.
        File picked = fileWith("chat picture");
        signIn(CLIENT, "سامي");
        Main2Activity activity = start();
        RecyclerView list = openClientRoom(activity);

        // Answers the document picker with the file, as if the user had picked it.
        pickFile(activity, R.id.bt_add_img, picked);

        Map<?, ?> messages = read("messages/" + CLIENT, Map.class);
        assertEquals(1, messages.size());
        String key = (String) messages.keySet().iterator().next();
        FriendlyMessage sent = read("messages/" + CLIENT + "/" + key, FriendlyMessage.class);
        assertEquals("msg_img", sent.msg_type);
        File stored = new File(Uri.parse(sent.getImageUrl()).getPath());
        // The stored path ends in phone number, then message key, then file name. So the upload
        // path is tied to the message it ends up in.
        assertTrue(stored.getPath().endsWith(CLIENT + "/" + key + "/" + picked.getName()));
        // The stored copy has the picked file's content.
        assertEquals("chat picture", Files.readString(stored.toPath()));

        item(list, 0).findViewById(R.id.mg_msg_pic).performClick();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Tapping the picture opens a dialog that holds a TouchImageView, so it can be zoomed.
        assertNotNull(findZoomable(shown.getWindow().getDecorView()));
    }

    @Test
    public void aPictureThatCantBeUploadedLeavesNoSpinnerMessage() {
        signIn(CLIENT, "سامي");
        Main2Activity activity = start();
        openClientRoom(activity);

        // A file that does not exist makes the upload fail.
        pickFile(activity, R.id.bt_add_img, new File("/nonexistent/picked.png"));
        // null means the messages node does not exist, so no placeholder message was left behind.
        assertNull(read("messages/" + CLIENT, Object.class));
    }

    @Test
    public void aRowThatShowedTheSpinnerShowsALaterPictureFullSize() {
        signIn(CLIENT, "سامي");
        Main2Activity activity = start();
        RecyclerView list = openClientRoom(activity);
        // Two picture messages: the first carries the spinner URL, and the second is a real
        // picture.
        for (String url : new String[]{"https://drawable/spin-32.gif", "file:///tmp/picture.png"})
            FirebaseDatabase.getInstance().getReference("messages/" + CLIENT).push().setValue(new FriendlyMessage(null, "سامي", "", url,
                    "2026-01-01 10:00:00", CLIENT, "msg_img"));
        idle();
        View row = item(list, 0);
        // A row showing the spinner uses an 80 px picture width.
        assertEquals(80, row.findViewById(R.id.mg_msg_pic).getLayoutParams().width);

        ((FirebaseRecyclerAdapter<?, FragChatRoom.MessageViewHolder>) list.getAdapter())
                .bindViewHolder((FragChatRoom.MessageViewHolder) list.getChildViewHolder(row), 1);
        // The later picture must get the full 200 dp width, not the spinner width left over from
        // the earlier binding.
        assertEquals(AppUtil.dpToPixel(activity, 200), row.findViewById(R.id.mg_msg_pic).getLayoutParams().width);
    }

    /**
     * Depth-first search of the view tree. It returns the first TouchImageView found, or null.
     */
    private static TouchImageView findZoomable(View view) {
        if (view instanceof TouchImageView) return (TouchImageView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TouchImageView found = findZoomable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
