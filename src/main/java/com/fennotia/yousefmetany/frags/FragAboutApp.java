/*
 * Shows the app's name and installed version. onViewCreated takes the hosting Main2Activity,
 * checks this screen's drawer entry and fills in the texts. onResume, which runs every time the
 * screen comes back, re-records this screen in the host and resets the menu and title.
 */
package com.fennotia.yousefmetany.frags;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fennotia.yousefmetany.Main2Activity;
import com.fennotia.yousefmetany.R;

/**
 * The app's name and version. It must be hosted by Main2Activity.
 */
public class FragAboutApp extends Fragment {

    /**
     * Set in onViewCreated. onResume relies on it, and it runs after onViewCreated in the fragment
     * lifecycle.
     */
    Main2Activity currActv;

    public FragAboutApp() {
        // Required empty public constructor
    }

    /**
     * The two strings are not used, as in the other screens' newInstance.
     */
    public static FragAboutApp newInstance(String param1, String param2) {
        // Both arguments are ignored and a bare instance is returned.
        return new FragAboutApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_about_app, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currActv = (Main2Activity) getActivity();
        currActv.nav_menu.findItem(R.id.nav_about_app).setChecked(true);

        ((TextView) view.findViewById(R.id.tx_app_name)).setText(R.string.app_name);
        String version = "";
        try {
            // If the package lookup fails, version stays "" and the label shows only its prefix.
            version = currActv.getPackageManager().getPackageInfo(currActv.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ((TextView) view.findViewById(R.id.tx_app_version)).setText("الإصدار " + version);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host's record of the current screen is restored on each resume, for example after
        // returning from another activity.
        currActv.currFragItemId = R.id.nav_about_app;
        currActv.setMenuNav();
        currActv.setTitle("عن التطبيق");
    }
}
