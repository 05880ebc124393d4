/*
 * Shows one client's conversation stored under "messages/<usr_phone>" in the Realtime Database as
 * a live list, and lets the viewer send text or an image into it. The arguments packed by
 * newInstance are read back in onCreate. onViewCreated builds the FirebaseRecyclerAdapter and
 * wires the send and image buttons. The adapter listens only between onResume and onPause. Each
 * send pushes a message node, then rewrites the inbox record under "db_inbox/<usr_phone>" and
 * sends a push notification to the other side. Images are pushed first as a loading placeholder
 * and filled in after the Storage upload. login_type decides which identity sends, which side each
 * row sits on and which unread counter is touched.
 */
package com.fennotia.yousefmetany.frags;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.SnapshotParser;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.FBaseSettings;
import com.fennotia.yousefmetany.FriendlyMessage;
import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.PushNotifyThread;
import com.fennotia.yousefmetany.R;
import com.fennotia.yousefmetany.classes.CustomerChatContent;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class FragChatRoom extends Fragment
{
    /**
     * Static pointer to the resumed instance: set in onResume and cleared in onPause, so it is
     * non-null only while a chat room is in the foreground.
     */
    public static FragChatRoom ref_THIS = null;
    private static final String TAG = "mhd-mbd";
    /**
     * Static path that every read, push, overwrite and remove in this class goes through.
     * onViewCreated rewrites it before the adapter query is built. Being static, the value set by
     * the most recently created view is the one all instances use.
     */
    public static String MESSAGES_CHILD = "messages/";

    private ImageView bt_add_img;
    private EditText mMessageEditText;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mMessageRecyclerView;
    /**
     * Bound to the messages query; it receives rows only between startListening in onResume and
     * stopListening in onPause.
     */
    private FirebaseRecyclerAdapter<FriendlyMessage, MessageViewHolder> mFirebaseAdapter;
    private ProgressBar mProgressBar;
    private Button mSendButton;

    private DatabaseReference mFirebaseDbRef;


    /**
     * Holds the views of one item_message row. mg_msg_uri holds the URL of the picture currently
     * loaded, and is empty for no picture or the loading spinner; the click handler opens the
     * image dialog only when it is non-empty.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder
    {
        TextView tx_msg_body;
        ImageView mg_msg_pic;
        String mg_msg_uri;
        TextView tx_sender_name;
        TextView tx_sender_phone;
        TextView tx_msg_date;
        ImageView mg_sender;
        RelativeLayout pnl_body;

        public MessageViewHolder(View v)
        {
            super(v);
            tx_msg_body = itemView.findViewById(R.id.tx_msg_body);
            mg_msg_pic = itemView.findViewById(R.id.mg_msg_pic);
            // Starts empty, so tapping the picture before any image URL is bound does nothing.
            this.mg_msg_uri = "";
            tx_sender_name = itemView.findViewById(R.id.tx_sender_name);
            tx_sender_phone = itemView.findViewById(R.id.tx_sender_phone);
            tx_msg_date = itemView.findViewById(R.id.tx_msg_date);
            mg_sender = itemView.findViewById(R.id.mg_sender);
            pnl_body = itemView.findViewById(R.id.pnl_body);


            mg_msg_pic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Log.d(TAG, "mg_msg_pic clicked : " + mg_msg_uri);

                    if (mg_msg_uri != null && !mg_msg_uri.equals(""))
                    {
                        AppUtil.showImageDialog01(mg_msg_pic.getContext(), -1, mg_msg_uri, -1);
                    }
                }
            });

        }
    }

    /**
     * The inbox record of this conversation. It supplies the name and photo for the client's rows
     * and for the client's outgoing messages, and saveChatEntry_AfterSendMsg writes it back whole.
     */
    public CustomerChatContent.CustomerChatItem chatEntry = null;
    /**
     * Phone of the client whose conversation this is, also when the lawyer is viewing. It names
     * the message path, the inbox path, the Storage folder and the notification topic, and it is
     * compared with each message's phone_sender.
     */
    public String usr_phone = "";
    /**
     * Compared with FBaseSettings.UI_KIND_LAWYER to choose the sender identity, row side, unread
     * counter and notification topic. It stays 0 when no argument was given.
     */
    int login_type = 0;

    public FragChatRoom() {
        // Required empty public constructor
    }

    /**
     * Stores the values under the same keys onCreate reads, so they come back when the system
     * recreates the fragment. chatEntry goes in through putSerializable.
     */
    public static FragChatRoom newInstance(CustomerChatContent.CustomerChatItem chatEntry, String usr_phone, int login_type) {
        FragChatRoom fragment = new FragChatRoom();
        Bundle args = new Bundle();
        args.putSerializable("arg_chatEntry", chatEntry);
        args.putString("arg_usr_phone", usr_phone);
        args.putInt("arg_usr_type", login_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: chatEntry null, usr_phone "" and
        // login_type 0.
        if (getArguments() != null) {
            chatEntry = (CustomerChatContent.CustomerChatItem) getArguments().getSerializable("arg_chatEntry");
            usr_phone = getArguments().getString("arg_usr_phone");
            login_type = getArguments().getInt("arg_usr_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_chat_room, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The host must be Main2Activity, or the cast throws. The cached reference is used later
        // for Glide, colours, dp conversion and runOnUiThread.
        currActv = (Main2Activity) this.getActivity();
        currActv.nav_menu.findItem(R.id.nav_chat).setChecked(true);


        // Must run before messagesRef is built below, so the query lists this client's messages.
        MESSAGES_CHILD = "messages/" + usr_phone;

        // Puts the last counter reset far in the past, so the first row bound resets the viewer's
        // unread counter at once.
        dtLastSaveInboxCount = new GregorianCalendar(2000, 1, 1).getTime();



        mProgressBar = view.findViewById(R.id.progressBar);
        mMessageRecyclerView = view.findViewById(R.id.messageRecyclerView);

        mLinearLayoutManager = new LinearLayoutManager(this.currActv);
        // Items fill from the bottom, so a short conversation sits next to the input bar and new
        // rows appear at the bottom.
        mLinearLayoutManager.setStackFromEnd(true);
        mMessageRecyclerView.setLayoutManager(mLinearLayoutManager);

        mFirebaseDbRef = FirebaseDatabase.getInstance().getReference();

            // Reads each message and keeps its key as id
            SnapshotParser<FriendlyMessage> parser = new SnapshotParser<FriendlyMessage>()
            {
                @Override
                public FriendlyMessage parseSnapshot(DataSnapshot dataSnapshot)
                {
                    // getValue maps the snapshot's fields onto FriendlyMessage. When the node
                    // holds no value it gives null, and that null is returned without an id.
                    FriendlyMessage chatMsguser = dataSnapshot.getValue(FriendlyMessage.class);
                    if (chatMsguser != null) {
                        chatMsguser.setId(dataSnapshot.getKey());
                    }
                    return chatMsguser;
                }
            };


          DatabaseReference messagesRef = mFirebaseDbRef.child(MESSAGES_CHILD);
          // The reference has no ordering applied, so children come in key order. Keys made by
          // push() sort by creation time, so rows appear oldest first.
          FirebaseRecyclerOptions<FriendlyMessage> options =new FirebaseRecyclerOptions.Builder<FriendlyMessage>().setQuery(messagesRef, parser).build();
          mFirebaseAdapter = new FirebaseRecyclerAdapter<FriendlyMessage, MessageViewHolder>(options)
          {
            @Override
            public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
            {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                return new MessageViewHolder(inflater.inflate(R.layout.item_message, viewGroup, false));
            }


            @Override
            protected void onBindViewHolder(final MessageViewHolder viewHolder, int position, FriendlyMessage chatMsguser)
            {
                // Hides the spinner as soon as any row binds. The 2-second timer in onResume
                // covers a conversation with no rows.
                mProgressBar.setVisibility(ProgressBar.INVISIBLE);

                // A message with text is shown as text even if it also has an imageUrl. If both
                // are null, neither view's visibility is changed here.
                String msg_txt = chatMsguser.getText();
                if (msg_txt != null)
                {
                    // Smaller type for longer text: over 120 characters gives 12sp, 31 to 120
                    // gives 14sp, 30 or fewer gives 16sp. For example, a 45-character message is
                    // shown at 14sp.
                    if (msg_txt.length() > 120) 
                    { 
                        viewHolder.tx_msg_body.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);                 
                    }
                    else if (msg_txt.length() > 30) 
                    { 
                        viewHolder.tx_msg_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14); 
                    }
                    else 
                    { 
                        viewHolder.tx_msg_body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); 
                    }


                    viewHolder.tx_msg_body.setText(msg_txt);
                    viewHolder.tx_msg_body.setVisibility(TextView.VISIBLE);
                    viewHolder.mg_msg_pic.setVisibility(ImageView.GONE);

                }
                else if (chatMsguser.getImageUrl() != null)
                {
                    String imageUrl = chatMsguser.getImageUrl();

                    if (imageUrl.startsWith("gs://")) 
                    {
                        StorageReference storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(imageUrl);
                        storageReference.getDownloadUrl().addOnCompleteListener(
                                new OnCompleteListener<Uri>()
                                   {
                                       @Override
                                       public void onComplete(@NonNull Task<Uri> task)
                                       {
                                           if (task.isSuccessful())
                                           {
                                               String downloadUrl = task.getResult().toString();
                                               Glide.with(viewHolder.mg_msg_pic.getContext()).load(downloadUrl).into(viewHolder.mg_msg_pic);
                                               viewHolder.mg_msg_uri = downloadUrl;
                                           }
                                           else
                                           {
                                               Log.d(TAG, "Getting download url was not successful.", task.getException());
                                           }
                                       }
                                   }
                        );
                    }
                    else 
                    {
                        // LOADING_IMAGE_URL marks an image message whose upload has not finished,
                        // since onActivityResult writes it before uploading. Such a row shows the
                        // spin_32 drawable and clears mg_msg_uri, so a tap opens nothing.
                        if (!imageUrl.equals(AppUtil.LOADING_IMAGE_URL))
                        {
                            Glide.with(viewHolder.mg_msg_pic.getContext()).load(imageUrl).into(viewHolder.mg_msg_pic);
                            viewHolder.mg_msg_uri = imageUrl;
                        }
                        else
                        {
                            Glide.with(currActv)
                                    .load(R.drawable.spin_32)
                                    .into(viewHolder.mg_msg_pic);
                            viewHolder.mg_msg_uri = "";
                        }
                    }

                    // These size changes must come before setMsgLayout below. Each new
                    // LayoutParams here carries no alignment rules, and setMsgLayout copies this
                    // width and height while adding the side rules back.
                    if (!imageUrl.equals(AppUtil.LOADING_IMAGE_URL))
                    {
                        viewHolder.mg_msg_pic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        // A holder that showed the placeholder gets item_message's size back.
                        int size = AppUtil.dpToPixel(currActv, 200);
                        viewHolder.mg_msg_pic.setLayoutParams(new RelativeLayout.LayoutParams(size,size));
                    }
                    else
                    {
                        viewHolder.mg_msg_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        // Raw pixels, not dp: unlike the 200 above, this value is not passed
                        // through dpToPixel.
                        int size = 80;
                        RelativeLayout.LayoutParams lay_prm = new RelativeLayout.LayoutParams(size,size);
                        viewHolder.mg_msg_pic.setLayoutParams(lay_prm);
                    }


                    viewHolder.mg_msg_pic.setVisibility(ImageView.VISIBLE);
                    viewHolder.tx_msg_body.setVisibility(TextView.GONE);

                }


                // True for rows sent from the client side, whoever is viewing. Lawyer messages
                // carry FBaseSettings.objSet.ui_str_phone as phone_sender. A null phone_sender
                // makes equals return false.
                boolean is_my_msg = FragChatRoom.this.usr_phone.equals(chatMsguser.phone_sender);
                if (is_my_msg)
                {
                    // The client's label and photo come from chatEntry, not from the message, so
                    // every client row shows the current inbox record.
                    viewHolder.tx_sender_name.setText(FragChatRoom.this.chatEntry.uname);
                    viewHolder.tx_sender_phone.setText(FragChatRoom.this.usr_phone);

                    if(FragChatRoom.this.chatEntry.profile_photo != null  && !FragChatRoom.this.chatEntry.profile_photo.equals(""))
                    {
                        Glide.with(currActv).load(FragChatRoom.this.chatEntry.profile_photo).into(viewHolder.mg_sender);
                    }
                    else
                    {
                        viewHolder.mg_sender.setImageDrawable(ContextCompat.getDrawable(currActv, R.drawable.ic_account_circle_black_36dp));
                    }

                    setMsgLayout(viewHolder, FragChatRoom.this.login_type != FBaseSettings.UI_KIND_LAWYER);
                }
                else
                {
                    // Every non-client row is labelled with the fixed identity from
                    // FBaseSettings.objSet.
                    viewHolder.tx_sender_name.setText(FBaseSettings.objSet.ui_title_3);
                    viewHolder.tx_sender_phone.setText(FBaseSettings.objSet.ui_str_phone);
                    FragChatRoom.this.set_imageurl_prof(viewHolder, FBaseSettings.objSet.ui_mg_prof_url);

                    setMsgLayout(viewHolder, FragChatRoom.this.login_type == FBaseSettings.UI_KIND_LAWYER);
                }

                // The date string is formatted by FriendlyMessage from the stored send time.
                viewHolder.tx_msg_date.setText(chatMsguser._get_dt_send_str2());

                // Both the name and the phone label dial the number currently shown in
                // tx_sender_phone. The listeners are set again on each bind, so a recycled holder
                // dials its current row.
                viewHolder.tx_sender_name.setOnClickListener(new View.OnClickListener()
                                                             {
                                                                 @Override
                                                                 public void onClick(View v)
                                                                 {
                                                                     String phone_to_call = viewHolder.tx_sender_phone.getText().toString();
                                                                     AppUtil.callPhone2(currActv, phone_to_call);
                                                                 }
                                                             });
                viewHolder.tx_sender_phone.setOnClickListener(new View.OnClickListener()
                                                              {
                                                                  @Override
                                                                  public void onClick(View v)
                                                                  {
                                                                      String phone_to_call = viewHolder.tx_sender_phone.getText().toString();
                                                                      AppUtil.callPhone2(currActv, phone_to_call);
                                                                  }
                                                              });

                // Throttles counter resets to one per more than 5 seconds of binding. For example,
                // rows bound at 0 s, 3 s and 6 s reset the counter at 0 s and 6 s only.
                Date dt_now = new Date();
                long diff_seconds = TimeUnit.MILLISECONDS.toSeconds(dt_now.getTime() - dtLastSaveInboxCount.getTime());
                if (diff_seconds > 5)
                {
                    dtLastSaveInboxCount = dt_now;
                    FragChatRoom.this.saveChatEntry_AfterReadMsg();
                }
            }

            @Override
            public void onError(@NonNull DatabaseError databaseError)
            {
                super.onError(databaseError);
                // Only logs the error; the list keeps what it last loaded.
                String error = databaseError == null ? "[NULL]": databaseError.getMessage();
                Log.d(TAG,"FirebaseRecyclerAdapter Error : " + error);
            }
        };

        // Scroll down when a new message arrives
        mFirebaseAdapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        super.onItemRangeInserted(positionStart, itemCount);
                        // For example, after one insert at the end of 10 items (positionStart 9,
                        // count 10) with item 8 the last fully visible, the list scrolls to 9. If
                        // item 5 were the last visible one, the list would not scroll.
                        int friendlyMessageCount = mFirebaseAdapter.getItemCount();
                        int lastVisiblePosition =
                                mLinearLayoutManager.findLastCompletelyVisibleItemPosition();
                        // If the recycler view is initially being loaded or the
                        // user is at the bottom of the list, scroll to the bottom
                        // of the list to show the newly added message.
                        if (lastVisiblePosition == -1 ||
                                (positionStart >= (friendlyMessageCount - 1) &&
                                        lastVisiblePosition == (positionStart - 1))) {
                            mMessageRecyclerView.scrollToPosition(positionStart);
                        }
                    }
                });

        mMessageRecyclerView.setAdapter(mFirebaseAdapter);
        mMessageEditText = view.findViewById(R.id.messageEditText);
        // The watcher reads mSendButton only when the text changes, and by then the assignment
        // below has run. The button is enabled only when the trimmed text is non-empty.
        mMessageEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (charSequence.toString().trim().length() > 0) {
                            mSendButton.setEnabled(true);
                        } else {
                            mSendButton.setEnabled(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
        mSendButton = view.findViewById(R.id.sendButton);


        mSendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Trimmed text that comes out blank stops here, so no empty message is pushed.
                String msg_body = mMessageEditText.getText().toString().trim();

                if (msg_body.length() == 0)
                    return;

                String dtNow = AppUtil.getCurrDate_01();

                final FriendlyMessage chatMsguser;

                // The lawyer sends with the settings name and phone and an empty photo. The client
                // sends with chatEntry's name and photo and usr_phone. Both send with no image URL
                // and type "msg_txt".
                if (login_type == FBaseSettings.UI_KIND_LAWYER)
                    chatMsguser = new FriendlyMessage(msg_body, FBaseSettings.objSet.ui_title_3, "",null, dtNow, FBaseSettings.objSet.ui_str_phone,"msg_txt");
                else
                    chatMsguser = new FriendlyMessage(msg_body,chatEntry.uname,chatEntry.profile_photo,null, dtNow, usr_phone,"msg_txt");


                // A one-element array lets both the success listener and the timer task share a
                // flag that they can change, since captured locals must be effectively final.
                final boolean[] sendOk = {false};
                // Shows a pending state until success or the 10-second timeout: greyed input,
                // "..." label and a disabled button.
                mMessageEditText.setBackgroundColor(ContextCompat.getColor(currActv, R.color.tx_color_09));
                mSendButton.setText("...");
                mSendButton.setEnabled(false);
                mSendButton.setBackgroundColor(ContextCompat.getColor(currActv, R.color.tx_color_09));
                // push() makes the child key locally before the write, so the timer below can
                // remove exactly this node if the write never succeeds.
                final DatabaseReference newRef = mFirebaseDbRef.child(MESSAGES_CHILD).push();

                newRef.setValue(chatMsguser).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        sendOk[0] = true;

                        currActv.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                mMessageEditText.setBackground(null);
                                // Restores the button's label and colour. The input is cleared
                                // only here, so a message that times out keeps its text for
                                // another try.
                                mSendButton.setText("إرسال");
                                mSendButton.setEnabled(true);
                                mSendButton.setBackgroundColor(ContextCompat.getColor(currActv, R.color.colorAccent));
                                mMessageEditText.setText("");
                            }
                        });

                        // Runs only after the server accepted the message: updates the inbox
                        // counters and notifies the other side.
                        saveChatEntry_AfterSendMsg(dtNow);
                        sendChatNotify(chatMsguser);
                    }
                });

                //// Wait for internet to send message otherwise [Remove Pushed Value]
                final Timer timer = new Timer();
                // Runs once, 10 seconds after sending, on the Timer's own thread, which is why UI
                // changes go through runOnUiThread. It always restores the button. If success has
                // not arrived, it shows a toast and removes the pushed node so a write queued
                // while offline is dropped.
                TimerTask task = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Cancelling after the single run ends the Timer's background thread.
                        timer.cancel();
                        currActv.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                mMessageEditText.setBackground(null);
                                mSendButton.setText("إرسال");
                                mSendButton.setEnabled(true);
                                mSendButton.setBackgroundColor(ContextCompat.getColor(currActv, R.color.colorAccent));

                                if (!sendOk[0])
                                {
                                    Toast.makeText(currActv,R.string.check_internet_connect, Toast.LENGTH_SHORT).show();
                                    newRef.removeValue();
                                }
                            }
                        });

                    }
                };
                // Delay in milliseconds. For example, a success at 3 s sets sendOk first, so at 10
                // s only the button is reset again.
                timer.schedule(task, 10000);



            }
        });

        // Opens the system document picker limited to openable images. The choice returns to
        // onActivityResult with REQ_CODE_GETIMAGE.
        bt_add_img = view.findViewById(R.id.bt_add_img);
        bt_add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, REQ_CODE_GETIMAGE);
            }
        });


    }

    /**
     * Rebuilds each row view's RelativeLayout params from the current width and height only. This
     * drops rules left by a bind for the other side, because addRule would otherwise pile up. With
     * true, the avatar sits top-right, the name and phone sit to its left with 10dp right margins,
     * and the body and picture align right. The date aligns left below the body and the panel gets
     * a 40dp left margin. False mirrors all of this.
     */
    void setMsgLayout(MessageViewHolder viewHolder, boolean left)
    {
        // mg_sender
        RelativeLayout.LayoutParams current_lay_prm_5 = (RelativeLayout.LayoutParams) viewHolder.mg_sender.getLayoutParams();
        RelativeLayout.LayoutParams new_lay_prm_5 = new RelativeLayout.LayoutParams(current_lay_prm_5.width, current_lay_prm_5.height);
        new_lay_prm_5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        new_lay_prm_5.addRule(left ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        viewHolder.mg_sender.setLayoutParams(new_lay_prm_5);

        // tx_sender_name
        RelativeLayout.LayoutParams current_lay_prm_3 = (RelativeLayout.LayoutParams) viewHolder.tx_sender_name.getLayoutParams();
        RelativeLayout.LayoutParams new_lay_prm_3 = new RelativeLayout.LayoutParams(current_lay_prm_3.width, current_lay_prm_3.height);
        new_lay_prm_3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The name sits beside the avatar, on the side facing the middle of the row.
        new_lay_prm_3.addRule(!left ? RelativeLayout.RIGHT_OF:RelativeLayout.LEFT_OF, R.id.mg_sender);
        if (left)
            new_lay_prm_3.rightMargin = AppUtil.dpToPixel(currActv, 10);
        else
            new_lay_prm_3.leftMargin = AppUtil.dpToPixel(currActv, 10);
        viewHolder.tx_sender_name.setLayoutParams(new_lay_prm_3);

        // tx_sender_phone
        RelativeLayout.LayoutParams current_lay_prm_4 = (RelativeLayout.LayoutParams) viewHolder.tx_sender_phone.getLayoutParams();
        RelativeLayout.LayoutParams new_lay_prm_4 = new RelativeLayout.LayoutParams(current_lay_prm_4.width, current_lay_prm_4.height);
        new_lay_prm_4.addRule(!left ? RelativeLayout.RIGHT_OF:RelativeLayout.LEFT_OF, R.id.mg_sender);
        // Stacks the phone under the name, 2dp lower.
        new_lay_prm_4.addRule(RelativeLayout.BELOW, R.id.tx_sender_name);
        new_lay_prm_4.topMargin = AppUtil.dpToPixel(currActv, 2);
        if (left)
            new_lay_prm_4.rightMargin = AppUtil.dpToPixel(currActv, 10);
        else
            new_lay_prm_4.leftMargin = AppUtil.dpToPixel(currActv, 10);
        viewHolder.tx_sender_phone.setLayoutParams(new_lay_prm_4);

        // tx_msg_body
        RelativeLayout.LayoutParams current_lay_prm_1 = (RelativeLayout.LayoutParams) viewHolder.tx_msg_body.getLayoutParams();
        RelativeLayout.LayoutParams new_lay_prm_1 = new RelativeLayout.LayoutParams(current_lay_prm_1.width, current_lay_prm_1.height);
        new_lay_prm_1.addRule(left ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        viewHolder.tx_msg_body.setLayoutParams(new_lay_prm_1);

        // mg_msg_pic
        RelativeLayout.LayoutParams current_lay_prm_6 = (RelativeLayout.LayoutParams) viewHolder.mg_msg_pic.getLayoutParams();
        RelativeLayout.LayoutParams new_lay_prm_6 = new RelativeLayout.LayoutParams(current_lay_prm_6.width, current_lay_prm_6.height);
        new_lay_prm_6.addRule(left ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        viewHolder.mg_msg_pic.setLayoutParams(new_lay_prm_6);


        // tx_msg_date
        RelativeLayout.LayoutParams current_lay_prm_2 = (RelativeLayout.LayoutParams) viewHolder.tx_msg_date.getLayoutParams();
        RelativeLayout.LayoutParams new_lay_prm_2 = new RelativeLayout.LayoutParams(current_lay_prm_2.width, current_lay_prm_2.height);
        new_lay_prm_2.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        // The date is anchored below tx_msg_body and sits on the side opposite the body.
        new_lay_prm_2.addRule(RelativeLayout.BELOW, R.id.tx_msg_body);
        new_lay_prm_2.leftMargin = AppUtil.dpToPixel(currActv, 3);
        new_lay_prm_2.rightMargin = AppUtil.dpToPixel(currActv, 3);
        viewHolder.tx_msg_date.setLayoutParams(new_lay_prm_2);

        //  pnl_body
        LinearLayout.LayoutParams current_lay_prm_7 = (LinearLayout.LayoutParams) viewHolder.pnl_body.getLayoutParams();
        current_lay_prm_7.leftMargin = left ? AppUtil.dpToPixel(currActv, 40): 0;
        current_lay_prm_7.rightMargin = !left ? AppUtil.dpToPixel(currActv, 40): 0;

    }



    /**
     * A null, empty or AppUtil.Profile_default_img value shows the bundled mg_prof4 drawable. Any
     * other value is loaded by Glide as a bitmap into the avatar.
     */
    public void set_imageurl_prof(MessageViewHolder view_holder,String url_img)
    {
        if (url_img == null || url_img.equals("") || url_img.equals(AppUtil.Profile_default_img))
        {
            view_holder.mg_sender.setImageResource(R.drawable.mg_prof4);
        }
        else
        {
            Glide.with(currActv).asBitmap().load(url_img).into(view_holder.mg_sender);
        }

    }

    /**
     * Sets both last-message dates to the send time, zeroes the sender's own unread counter and
     * sets the other side's counter to 1. The counter is set, not incremented, so three
     * unsent-to-read messages still show 1. setValue replaces the whole inbox node with chatEntry.
     */
    private void saveChatEntry_AfterSendMsg (String dt_send) {
        if (login_type == FBaseSettings.UI_KIND_LAWYER) {
            chatEntry.lawyer_last_msg_date = dt_send;
            chatEntry.lawyer_new_msg_count = 0;
            chatEntry.client_last_msg_date = dt_send;
            chatEntry.client_new_msg_count = 1;
        } else {
            chatEntry.lawyer_last_msg_date = dt_send;
            chatEntry.lawyer_new_msg_count = 1;
            chatEntry.client_last_msg_date = dt_send;
            chatEntry.client_new_msg_count = 0;
        }

        DatabaseReference dataDB = FirebaseDatabase.getInstance().getReference("db_inbox/" + usr_phone);
        dataDB.setValue(chatEntry);
    }
    /**
     * Zeroes only the viewer's own counter, chosen by login_type, by writing that single field
     * rather than the whole record. The bind throttle is what calls it.
     */
    private void saveChatEntry_AfterReadMsg() {
        DatabaseReference dataDB;
        if (login_type == FBaseSettings.UI_KIND_LAWYER) {
            dataDB = FirebaseDatabase.getInstance().getReference("db_inbox/" + usr_phone + "/lawyer_new_msg_count");
        } else {
            dataDB = FirebaseDatabase.getInstance().getReference("db_inbox/" + usr_phone + "/client_new_msg_count");
        }
        dataDB.setValue(0);
    }




    /**
     * The data map tells the receiving app to open the chat fragment for this client.
     */
    void sendChatNotify(FriendlyMessage chatMsguser)
    {
        Map<String,String> data_map = new HashMap<>();
        data_map.put("open-frag", "frag-chat");
        data_map.put("client-phone", usr_phone);
        data_map.put("client-name", chatEntry.uname);

        // The type string is the fallback body, replaced by the text for "msg_txt" or by a fixed
        // label for "msg_img".
        String ntf_body = chatMsguser.msg_type;

        switch(chatMsguser.msg_type) {
            case "msg_txt" :
                ntf_body = chatMsguser.getText();
                break;
            case "msg_img" :
                ntf_body = "صورة";
                break;
        }


        if (login_type == FBaseSettings.UI_KIND_LAWYER)
        {
            // Limit text length
            String ntf_body_part = ntf_body.length() >= 50 ? ntf_body.substring(0,49) : ntf_body;

            // The lawyer's message goes to the topic AppUtil.getTopicName derives from the
            // client's phone.
            PushNotifyThread.sendPushNotification("ntf-chat",AppUtil.getTopicName(usr_phone), chatMsguser.getName(), ntf_body_part, data_map);
        }
        else
        {
            // Limit text length
            String ntf_body_part = ntf_body.length() >= 50 ? ntf_body.substring(0,49) : ntf_body;

            // The client's message goes to the shared lawyer topic.
            PushNotifyThread.sendPushNotification("ntf-chat",AppUtil.topic_LAWYER, chatMsguser.getName(), ntf_body_part, data_map);
        }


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
     * Time of the last unread-counter reset, read and updated by the bind throttle. onViewCreated
     * gives it its first value.
     */
    Date dtLastSaveInboxCount;
    Main2Activity currActv;
    /**
     * Runs after onViewCreated, so the adapter and currActv exist. The lawyer sees the client's
     * name as the title, and the client sees the title from the settings.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        mProgressBar.setVisibility(ProgressBar.VISIBLE);
        currActv.currFragItemId = AppUtil.R_id_nav_chat_room;
        currActv.setMenuNav();

        ref_THIS = this;


        if (login_type == FBaseSettings.UI_KIND_LAWYER)
            currActv.setTitle(chatEntry.uname);
        else
            currActv.setTitle(FBaseSettings.objSet.ui_title_ar);

        // Starts the live query; rows bind and the spinner hides from here on.
        mFirebaseAdapter.startListening();

        // Hide ProgressBar after some time
        final Timer timer = new Timer();
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                timer.cancel();
                currActv.runOnUiThread(new Runnable(){
                    @Override
                    public void run()
                    {
                        mProgressBar.setVisibility(ProgressBar.INVISIBLE);
                    }
                });

            }
        };
        // Delay in milliseconds before the spinner is hidden in case no row ever binds.
        timer.schedule(task, 2000);


    }

    @Override
    public void onPause()
    {
        // Stops the live query before the fragment leaves the foreground, pairing with
        // startListening in onResume.
        mFirebaseAdapter.stopListening();
        ref_THIS = null;
        super.onPause();
    }

    /**
     * Request code for the image picker, matched in onActivityResult.
     */
    private static final int REQ_CODE_GETIMAGE  = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);

        // Acts only on this request code, an OK result and non-null data.
        if (requestCode == REQ_CODE_GETIMAGE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (data != null)
                {
                    final Uri uri = data.getData();
                    Log.d(TAG, "Uri: " + uri.toString());


                    // To Send Image Message
                    final String dtNow  = AppUtil.getCurrDate_01();
                    // Same identity rules as text sending, but with no text, LOADING_IMAGE_URL as
                    // the image and type "msg_img". Rows therefore show the spinner until the real
                    // URL is written.
                    final FriendlyMessage frnd_msg;
                    if (login_type == FBaseSettings.UI_KIND_LAWYER)
                        frnd_msg = new FriendlyMessage(null, FBaseSettings.objSet.ui_title_3, "", AppUtil.LOADING_IMAGE_URL, dtNow, FBaseSettings.objSet.ui_str_phone,"msg_img");
                    else
                        frnd_msg = new FriendlyMessage(null,chatEntry.uname,chatEntry.profile_photo, AppUtil.LOADING_IMAGE_URL, dtNow, usr_phone,"msg_img");


                    mFirebaseDbRef.child(MESSAGES_CHILD).push().setValue(frnd_msg, new DatabaseReference.CompletionListener()
                    {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
                        {
                            // The inbox update, notification and upload all wait for the
                            // placeholder write to succeed. On an error the cause is only logged
                            // and nothing is uploaded.
                            if (databaseError == null)
                            {
                                saveChatEntry_AfterSendMsg(dtNow);
                                sendChatNotify(frnd_msg);


                                // The pushed key names both the Storage folder (usr_phone/key/file
                                // name) and the node that putImageInStorage later overwrites or
                                // removes.
                                String key = databaseReference.getKey();
                                StorageReference storageReference =
                                        FirebaseStorage.getInstance()
                                                .getReference(usr_phone)
                                                .child(key)
                                                .child(uri.getLastPathSegment());

                                putImageInStorage(frnd_msg, storageReference, uri, key);
                            }
                            else
                            {
                                Log.d(TAG, "Unable to write message to database.",databaseError.toException());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Uploads the picked file, asks the uploaded object for its download URL and rewrites the
     * message node at key with it, so bound rows switch from spinner to picture. A failed upload
     * or a failed URL lookup shows a toast and removes the node. The Activity-scoped listeners are
     * removed when currActv stops.
     */
    private void putImageInStorage(final FriendlyMessage frnd_msg, StorageReference storageReference, Uri uri, final String key)
    {
        storageReference.putFile(uri).addOnCompleteListener(currActv,new OnCompleteListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task)
            {
                if (task.isSuccessful())
                {
                    task.getResult().getMetadata().getReference().getDownloadUrl().addOnCompleteListener(currActv,
                            new OnCompleteListener<Uri>()
                            {
                                @Override
                                public void onComplete(@NonNull Task<Uri> task)
                                {
                                    if (task.isSuccessful())
                                    {
                                        frnd_msg.setImageUrl(task.getResult().toString());
                                        // Writes the whole message again; only imageUrl differs
                                        // from the placeholder.
                                        mFirebaseDbRef.child(MESSAGES_CHILD).child(key).setValue(frnd_msg);
                                    }
                                    else
                                    {
                                        // The message with the spinner goes, as an unsent text does.
                                        Toast.makeText(currActv, R.string.check_internet_connect, Toast.LENGTH_SHORT).show();
                                        mFirebaseDbRef.child(MESSAGES_CHILD).child(key).removeValue();
                                    }
                                }
                            });
                }
                else
                {
                    Log.d(TAG, "Image upload task was not successful.", task.getException());
                    Toast.makeText(currActv, R.string.check_internet_connect, Toast.LENGTH_SHORT).show();
                    // Removes the placeholder message, so rows stop showing the loading spinner
                    // for an upload that failed.
                    mFirebaseDbRef.child(MESSAGES_CHILD).child(key).removeValue();
                }
            }
        });
    }

}
