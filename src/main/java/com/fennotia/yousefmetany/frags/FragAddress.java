/*
 * Shows the office address and working hours from FBaseSettings.objSet, and opens a maps app at
 * the office. onViewCreated takes the hosting Main2Activity, checks this drawer entry, fills the
 * texts and wires the map button. onResume re-records the screen in the host and resets the menu
 * and title. The coordinates are read when the button is clicked, not when the view is built.
 */
package com.fennotia.yousefmetany.frags;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotia.yousefmetany.AppUtil;
import com.fennotia.yousefmetany.FBaseSettings;
import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.R;

/**
 * The office's address and working hours from the settings, and the place on a map. It must be
 * hosted by Main2Activity.
 */
public class FragAddress extends Fragment {

    /**
     * Set in onViewCreated and used later by the click handler and onResume.
     */
    Main2Activity currActv;

    public FragAddress() {
        // Required empty public constructor
    }

    /**
     * The two strings are not used, as in the other screens' newInstance.
     */
    public static FragAddress newInstance(String param1, String param2) {
        // Both arguments are ignored and a bare instance is returned.
        return new FragAddress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_address, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currActv = (Main2Activity) getActivity();
        currActv.nav_menu.findItem(R.id.nav_address).setChecked(true);

        ((TextView) view.findViewById(R.id.tx_ui_str_adrs)).setText(FBaseSettings.objSet.ui_str_adrs);
        ((TextView) view.findViewById(R.id.tx_ui_work_time)).setText(FBaseSettings.objSet.ui_work_time);

        Button btn_map = view.findViewById(R.id.btn_map);
        btn_map.setOnTouchListener(new AppUtil.BtnTouch01(currActv));
        btn_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, lat 30.1 and lng 31.2 give "30.1,31.2", so the URI is
                // "geo:30.1,31.2?q=30.1,31.2". The q part asks maps apps to mark that point.
                String lat_lng = FBaseSettings.objSet.ui_address_lat + "," + FBaseSettings.objSet.ui_address_lng;
                try {
                    // startActivity throws when no installed app handles geo URIs, which is caught
                    // below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat_lng + "?q=" + lat_lng)));
                } catch (ActivityNotFoundException e) {
                    // Tells the user that no maps app is on the device.
                    Toast.makeText(currActv, "لا يوجد تطبيق خرائط على الجهاز", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restored on every resume, so the drawer and title match this screen after returning to
        // it.
        currActv.currFragItemId = R.id.nav_address;
        currActv.setMenuNav();
        currActv.setTitle("العنوان");
    }
}
