/*
 * Shows the album list inside Main2Activity as a one-column list or a grid. The list is filled
 * once AlbumContent.getAlbumMap delivers its map to the callback that builds AlbumsRecViewAdptr.
 * The floating button asks that adapter to add an album card, and it is shown or hidden according
 * to AppUtil.login_type. Each resume shows the progress bar and updates the activity's navigation
 * id, menu and title. A one-shot Timer then hides the bar 2000 ms later on the UI thread.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotia.yousefmetany.AlbumsRecViewAdptr;
import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.FBaseSettings;
import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.R;
import com.fennotia.yousefmetany.classes.AlbumContent;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FragAlbumList extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when the fragment is created without arguments, which selects the
     * LinearLayoutManager branch in onCreateView.
     */
    private int mColumnCount = 1;

    private ProgressBar mProgressBar;

    public RecyclerView recycView;

    Main2Activity currActv;

    //region newInstance
    public static FragAlbumList newInstance(int columnCount) {
        // Stores the column count in the arguments Bundle so onCreate can read it back, including
        // when the system recreates the fragment.
        FragAlbumList fragment = new FragAlbumList();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    public FloatingActionButton fab1;
    /**
     * Stays null until the album map callback runs; the fab click checks for null, so taps before
     * then do nothing.
     */
    AlbumsRecViewAdptr recycViewAdptr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_album_list, container, false);

        // The cast assumes the host is Main2Activity; nav_menu, setMenuNav and currFragItemId used
        // in this class come from it.
        currActv = ((Main2Activity)getActivity());
        currActv.nav_menu.findItem(R.id.nav_gallery).setChecked(true);

        mProgressBar = view.findViewById(R.id.progressBar);

        recycView = view.findViewById(R.id.recycView_album_list);

        // Set the layout manager
        if (mColumnCount <= 1) {
            // Any count of 1 or less, including 0 or a negative value, gives a vertical list;
            // newInstance(3), for example, reaches the else branch and gets a 3-column grid.
            recycView.setLayoutManager(new LinearLayoutManager(currActv));
        } else {
            recycView.setLayoutManager(new GridLayoutManager(currActv, mColumnCount));
        }

        fab1 = view.findViewById(R.id.fab1);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(recycViewAdptr != null){
                    recycViewAdptr.addAlbumCard_UI();
                }
            }
        });

        // The adapter can only be built inside this callback because that is where the map
        // arrives; it is also handed this fragment.
        AlbumContent.getAlbumMap(currActv, new AppUtil.RunArg<Map<String, AlbumContent.AlbumItem>>() {
            @Override
            public void run(Map<String, AlbumContent.AlbumItem> albumMap) {
                recycViewAdptr = new AlbumsRecViewAdptr(currActv,FragAlbumList.this, albumMap);
                recycView.setAdapter(recycViewAdptr);
            }
        });

        // The add button is hidden for login type 103
        if (AppUtil.login_type != FBaseSettings.UI_KIND_CUSTOMER){
            fab1.show();
        } else {
            fab1.hide();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shown on every resume, not just the first, and hidden again by the timer below whether
        // or not the album map has arrived.
        mProgressBar.setVisibility(View.VISIBLE);

        currActv.currFragItemId = AppUtil.R_id_nav_album_list;
        currActv.setMenuNav();
        currActv.setTitle("قائمة الألبومات");

        //set progress disappear after 2sec
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {// this method(run) will call after 2 seconds;
                // Cancelling inside the task ends the Timer's background thread after this single
                // run instead of leaving it idle.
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
