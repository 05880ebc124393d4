/*
 * Feeds a RecyclerView with one row per customer chat, keyed by phone number. The constructor
 * copies the map's entries into chatMap_Arr and orders them by lawyer_last_msg_date. Binding and
 * clicks index that list, while getItemCount reads the map's size. Tapping a row replaces the
 * activity's fragContent container with FragChatRoom, opened in lawyer mode and added to the back
 * stack.
 */
package com.fennotia.yousefmetany;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotia.yousefmetany.classes.CustomerChatContent;
import com.fennotia.yousefmetany.frags.FragChatRoom;

import java.util.ArrayList;
import java.util.Map;

// Contacts chat list
public class ContactsRecViewAdptr extends RecyclerView.Adapter<ContactsRecViewAdptr.ViewHolder> {

    ////////////////////////////////////////////////////////////
    private final Main2Activity currActv;
    /**
     * Source map from phone number to chat item. Its size sets the item count, and chatMap_Arr is
     * built from it only once, in the constructor.
     */
    public final Map<String, CustomerChatContent.CustomerChatItem> chatMap;
    /**
     * Entries are copied from the map at construction, so later changes to the map are not
     * reflected in this list.
     */
    public final ArrayList<Map.Entry<String, CustomerChatContent.CustomerChatItem>> chatMap_Arr; // for easy access , each index stor Map.Entry<String, CustomerChatItem>
    ////////////////////////////////////////////////////////////

    // Ctor
    public ContactsRecViewAdptr(Main2Activity currActv, Map<String, CustomerChatContent.CustomerChatItem> items) {
        this.currActv = currActv;
        this.chatMap = items;
        if (items == null) chatMap_Arr = null;
        else chatMap_Arr = new ArrayList<>(items.entrySet()); //convert map to map_Entry Arr

        // Sort by the last msg date
        Map.Entry<String, CustomerChatContent.CustomerChatItem> temp;
        // Exchange sort: for each i, any later entry whose date is greater by String.compareTo is
        // swapped into slot i, so the list ends in descending string order. For example,
        // "2021-05-01 10:00:00" and "2021-06-01 09:00:00" end up with June first. Empty strings
        // compare lowest, so they sort last.
        if (chatMap_Arr != null) {
            for (int i = 0; i < chatMap_Arr.size(); i++) {
                for (int j = i + 1; j < chatMap_Arr.size(); j++) {

                    String ldate1 = chatMap_Arr.get(i).getValue().lawyer_last_msg_date;
                    String ldate2 = chatMap_Arr.get(j).getValue().lawyer_last_msg_date;

                    if (ldate1.compareTo(ldate2) < 0) {
                        temp = chatMap_Arr.get(i);
                        chatMap_Arr.set(i, chatMap_Arr.get(j));
                        chatMap_Arr.set(j, temp);
                    }
                }
            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.frag_contact_item, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (chatMap_Arr == null) return;
        // Extra bottom padding on the last row (70 raw pixels, not dp) keeps it clear of whatever
        // overlaps the list end. A recycled row loses it.
        if ((chatMap != null) && (position == chatMap.size() - 1))
            holder.contactView.setPadding(0, 0, 0, 70); //Last item
        else holder.contactView.setPadding(0, 0, 0, 0);
        // The holder keeps the bound item so the click handler reads the same entry that was
        // displayed.
        holder.chatEntry = chatMap_Arr.get(position).getValue(); //Get chat item

        holder.tx_contact_name.setText(holder.chatEntry.uname);
        holder.tx_contact_phone.setText(chatMap_Arr.get(position).getKey()); //Get phone
        // Rows are recycled, so the date text is cleared before possibly being set again, and
        // takes the phone line's plain colour.
        holder.tx_LastMsgDate.setText(""); // default
        holder.tx_LastMsgDate.setTextColor(holder.tx_contact_phone.getTextColors());

        // An empty lawyer_last_msg_date leaves the date line blank. Otherwise the item formats its
        // own send date, and a positive new-message count adds " ***" and switches to the
        // tx_color_08 colour.
        if (!holder.chatEntry.lawyer_last_msg_date.equals("")) {
            String sentDate = holder.chatEntry._get_dt_send_str1();

            if (holder.chatEntry.lawyer_new_msg_count > 0) { // show new msg !
                holder.tx_LastMsgDate.setText(sentDate + " ***");
                // set color !!!
                holder.tx_LastMsgDate.setTextColor(ContextCompat.getColor(currActv, R.color.tx_color_08
                ));
            } else holder.tx_LastMsgDate.setText(sentDate);
        }


        // Each bind sets a fresh PanelTouch01, replacing the recycled row's listener. Its 500 ms
        // timer clears the highlight even when the touch never ends in ACTION_UP.
        holder.pnl_contact.setOnTouchListener(new AppUtil.PanelTouch01(currActv, 500));

        holder.pnl_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // Start chat
                FragmentManager fragmentManager = currActv.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The chat item and its phone key identify the conversation, and the lawyer kind
                // selects which side of the chat the room shows.
                transaction.replace(R.id.fragContent, FragChatRoom
                        .newInstance(holder.chatEntry, chatMap_Arr.get(position).getKey(),
                                FBaseSettings.UI_KIND_LAWYER));
                transaction.addToBackStack(null);
                transaction.commit();
                // executePendingTransactions runs the replace at once rather than on a later
                // main-loop pass, so the new fragment is attached when onClick returns.
                fragmentManager.executePendingTransactions();
            }
        });
    }

    @Override
    public int getItemCount() {
        if (chatMap == null) return 0;
        else return chatMap.size();
    }

    /**
     * Looks up the row's views from frag_contact_item once per inflation. chatEntry is reassigned
     * on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View contactView;
        public final TextView tx_contact_name;
        public final TextView tx_contact_phone;
        public final TextView tx_LastMsgDate;
        public final TextView tx_new_sign;
        public CustomerChatContent.CustomerChatItem chatEntry;
        public RelativeLayout pnl_contact;

        public ViewHolder(View rootView) {
            super(rootView);
            contactView = rootView;
            tx_contact_name = rootView.findViewById(R.id.tx_contact_name);
            tx_contact_phone = rootView.findViewById(R.id.tx_contact_phone);
            pnl_contact = rootView.findViewById(R.id.pnl_contact);
            tx_LastMsgDate = rootView.findViewById(R.id.tx_LastMsgDate);
            tx_new_sign = rootView.findViewById(R.id.tx_new_sign);
        }
    }
}//ContactsRecViewAdptr
