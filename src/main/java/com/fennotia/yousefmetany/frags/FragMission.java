/*
 * Shows the three mission texts from FBaseSettings.objSet. onViewCreated takes the hosting
 * Main2Activity, checks this drawer entry and sets the texts once. onResume re-records the screen
 * in the host and titles it with the first mission text.
 */
package com.fennotia.yousefmetany.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotia.yousefmetany.FBaseSettings;
import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.R;

/**
 * The office's mission texts from the settings. It must be hosted by Main2Activity.
 */
public class FragMission extends Fragment {

    /**
     * Set in onViewCreated. onResume relies on it, and it runs after onViewCreated in the fragment
     * lifecycle.
     */
    Main2Activity currActv;

    public FragMission() {
        // Required empty public constructor
    }

    /**
     * The two strings are not used, as in the other screens' newInstance.
     */
    public static FragMission newInstance(String param1, String param2) {
        // Both arguments are ignored and a bare instance is returned.
        return new FragMission();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mission, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currActv = (Main2Activity) getActivity();
        currActv.nav_menu.findItem(R.id.nav_mission).setChecked(true);

        ((TextView) view.findViewById(R.id.tx_ui_mission1)).setText(FBaseSettings.objSet.ui_mission1);
        ((TextView) view.findViewById(R.id.tx_ui_mission2)).setText(FBaseSettings.objSet.ui_mission2);
        ((TextView) view.findViewById(R.id.tx_ui_mission3)).setText(FBaseSettings.objSet.ui_mission3);
    }

    @Override
    public void onResume() {
        super.onResume();
        currActv.currFragItemId = R.id.nav_mission;
        currActv.setMenuNav();
        // The title is the first mission text, read again on each resume.
        currActv.setTitle(FBaseSettings.objSet.ui_mission1);
    }
}
