/*
 * Lists chat contacts as a list or a grid. Its RecyclerView gets a ContactsRecViewAdptr once
 * CustomerChatContent.getChatMap hands the map to its callback. The column count comes from the
 * arguments. Each resume shows the progress bar, sets the activity's navigation id, menu and
 * title, and hides the bar after 2000 ms through a one-shot Timer that switches to the UI thread.
 */
package com.fennotia.yousefmetany.frags;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.ContactsRecViewAdptr;
import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.R;
import com.fennotia.yousefmetany.classes.CustomerChatContent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FragContactList extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Defaults to 1 when no arguments are given; FragChatInit opens this screen with
     * newInstance(1), which also gives a single-column list.
     */
    private int mColumnCount = 1;

    private ProgressBar mProgressBar;

    //region newInstance
    public static FragContactList newInstance(int columnCount) {
        FragContactList fragment = new FragContactList();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    Main2Activity currActv;

    RecyclerView recycView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_contact_list, container, false);

        currActv = ((Main2Activity)getActivity());
        // Marks the chat item in the drawer, since this screen is reached from the chat entry.
        currActv.nav_menu.findItem(R.id.nav_chat).setChecked(true);

        mProgressBar = view.findViewById(R.id.progressBar);

        recycView = view.findViewById(R.id.recycView_contact_list);

        // Set the layout manager
        if (mColumnCount <= 1) {
            // Values of 1 or less use a vertical list; 2 or more give a grid with that many
            // columns, for example 2 gives two columns.
            recycView.setLayoutManager(new LinearLayoutManager(currActv));
        } else {
            recycView.setLayoutManager(new GridLayoutManager(currActv, mColumnCount));
        }

        // The adapter is created in the callback, so the list stays empty until the map arrives.
        CustomerChatContent.getChatMap(currActv, new AppUtil.RunArg<Map<String,CustomerChatContent.CustomerChatItem>>() {
            @Override
            public void run(Map<String,CustomerChatContent.CustomerChatItem> chatMap) {
                recycView.setAdapter( new ContactsRecViewAdptr(currActv, chatMap ) );
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shown on each resume and hidden by the timer after a fixed 2000 ms, not when loading
        // finishes.
        mProgressBar.setVisibility(View.VISIBLE);

        currActv.currFragItemId = AppUtil.R_id_nav_chat_list;
        currActv.setMenuNav();
        currActv.setTitle("قائمة المحادثات");

        //set progress disappear after 2sec
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {// this method(run) will call after 2 seconds;
                // Cancel stops the Timer thread after its single run; the view change then goes
                // through runOnUiThread because views can't be touched from that thread.
                timer.cancel();

                //since this timer in other thread , so we have to change the UI at the main thread
                currActv.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.INVISIBLE);
                    }
                });

            }
        }, 2000);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
