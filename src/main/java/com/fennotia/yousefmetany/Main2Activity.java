/*
 * Hosts the app's main screen, which is a navigation drawer, a toolbar menu and one fragment
 * container (fragContent) whose content is replaced as the user moves around. onCreate builds the
 * settings object, wires the drawer and starts a server settings read. That read calls
 * after_load_fbase, which refreshes the user kind, the drawer header and an open profile image.
 * After a 2000 ms splash, onCreate shows either the chat room named in notification extras or the
 * profile screen. Toolbar and drawer choices both go through changeFrag1, which uses
 * currFragItemId to avoid rebuilding the current screen and shows pnlConst instead while the app
 * is switched off.
 */
package com.fennotia.yousefmetany;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.fennotia.yousefmetany.classes.CustomerChatContent;
import com.fennotia.yousefmetany.frags.FragAboutApp;
import com.fennotia.yousefmetany.frags.FragAddress;
import com.fennotia.yousefmetany.frags.FragAlbumList;
import com.fennotia.yousefmetany.frags.FragChatInit;
import com.fennotia.yousefmetany.frags.FragChatRoom;
import com.fennotia.yousefmetany.frags.FragEdit1;
import com.fennotia.yousefmetany.frags.FragMission;
import com.fennotia.yousefmetany.frags.FragProfile;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for its own drawer's item selections and as the action listener that
 * FragProfile calls back into.
 */
public class Main2Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener ,
        FragProfile.OnFragActionListener {

    /**
     * Holds the last created instance. MyFirebaseMessagingService reads it to see which screen is
     * showing, and it is null until the first onCreate and again once that instance is destroyed.
     */
    public static Main2Activity global_activ;

    Toolbar toolbar1;
    /**
     * Set in onCreate and used by every drawer open, close and check below, so none of them may
     * run before onCreate.
     */
    DrawerLayout mDrawerLayout;
    /**
     * Drawer menu captured in onCreate; setMenuNav returns early while it is still null.
     */
    public Menu nav_menu;

    /**
     * Panel shown in place of any screen while FBaseSettings reports the app as off, both after
     * the splash and on every navigation attempt.
     */
    RelativeLayout pnlConst;
    /**
     * Loading overlay shown before call and share actions and hidden again by a hideLoadingAfter
     * timer.
     */
    public RelativeLayout pnlLoad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lays the whole window out right-to-left on API 17 and later, before the content view is
        // inflated.
        forceRTLIfSupported();

        setContentView(R.layout.activity_main2);
        global_activ = this;

        // Must come before ui_nav_view_set and every other FBaseSettings.objSet read below, which
        // all use this instance.
        FBaseSettings.objSet = new FBaseSettings(this);

        NavigationView nv = findViewById(R.id.nav_view);
        // Fills the drawer header from the settings just created; after_load_fbase does this again
        // once the server read finishes.
        ui_nav_view_set();


        // mAuth is set here, before the settings callback and the splash task that both read the
        // current user from it.
        mAuth = FirebaseAuth.getInstance();

        //region init_toolbar
        toolbar1 = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar1);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        pnlLoad = findViewById(R.id.pnlLoad);
        pnlConst = findViewById(R.id.pnlConst);

        // Replaces the process VM policy with one built from an empty builder, which turns on no
        // checks.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Ties the toolbar's navigation button to the drawer. The override routes the home item to
        // tryOpenDrawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar1, R.string.navigation_drawer_open, R.string.navigation_drawer_close){

            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                // Only the home item is acted on, and false is returned for every item, home
                // included.
                if (item != null && item.getItemId() == android.R.id.home) {
                    tryOpenDrawer();
                }
                return false;
            }
        };

        mDrawerLayout.addDrawerListener(toggle);
        // Makes the toggle's icon match whether the drawer is open or closed right now.
        toggle.syncState();
        //endregion

        //region append listeners
        nv.setNavigationItemSelectedListener(this);
        nav_menu = nv.getMenu();
        //endregion

        //region init firebase 1
        FBaseSettings.readFromServer(this ,true ,new Runnable() {
            @Override
            public void run() {
                // Runs when the server read completes. The order relative to the splash timer is
                // not fixed, so either may come first.
                after_load_fbase();
            }
        });
        //endregion


        final RelativeLayout pnlSplash = findViewById(R.id.pnlSplash);
        // The splash stays up for 2000 ms. The timer fires on its own thread, so all view and
        // fragment work is posted to the UI thread. By then the state may be saved (home pressed
        // or the device turned), so the first screen is committed allowing state loss.
        Timer timer = new Timer();
        TimerTask tsk = new TimerTask() {
            @Override
            public void run() {
                Main2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // While the app is off, the constant panel is shown and nothing is placed
                        // in fragContent.
                        if(FBaseSettings.objSet._is_app_off()){
                            pnlConst.setVisibility(View.VISIBLE);
                        }else {

                            Bundle b = getIntent().getExtras();
                            boolean is_notif = false;

                            // The customer kind is also used when no user is signed in.
                            int u_kind = FBaseSettings.UI_KIND_CUSTOMER;
                            FirebaseUser firebaseUser = mAuth.getCurrentUser();
                            if(firebaseUser != null)
                               u_kind = FBaseSettings.get_ui_kind(firebaseUser.getPhoneNumber());
                            //region check call from notification
                            Log.d("mhd-mbd","getExtras : "+((b == null) ? "[NULL]" : ""+b.size()));
                            // These extras come from the notification intent built in
                            // MyFirebaseMessagingService, which copies every data key. With
                            // open-frag equal to frag-chat, the chat room for client-phone opens;
                            // any other value leaves is_notif false.
                            if(b != null && b.containsKey("open-frag")){
                                switch (b.getString("open-frag")) {
                                    case "frag-chat":
                                        // Without a signed-in user is_notif stays false, so the
                                        // profile screen is shown instead of the chat room.
                                        if(firebaseUser != null) {
                                            is_notif = true;
                                            // The room is built from client-name with an empty
                                            // second field, client-phone and the viewer's u_kind
                                            // computed above.
                                            FragChatRoom fragChatRoom = FragChatRoom.newInstance(
                                                    new CustomerChatContent.CustomerChatItem(b.getString("client-name"), ""),
                                                    b.getString("client-phone"), u_kind);
                                            FragmentManager fm = getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            ft.replace(R.id.fragContent, fragChatRoom);
                                            ft.commitAllowingStateLoss();
                                        }
                                        break;
                                }
                            }
                            //endregion

                            if(!is_notif) {
                                // Default first screen. Neither commit in this task goes on the
                                // back stack, unlike the screens opened through changeFrag1.
                                FragProfile fragProfile = FragProfile.newInstance("", "");
                                FragmentManager fm = getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.fragContent, fragProfile);
                                ft.commitAllowingStateLoss();
                            }
                        }

                        // The splash is hidden in both branches, once the first screen or the
                        // constant panel is in place.
                        pnlSplash.setVisibility(View.GONE);
                    }
                });
            }
        };
        timer.schedule(tsk, 2000);


    }


    /**
     * Writes the two header titles from FBaseSettings.objSet, so objSet must already exist; called
     * from onCreate and again from after_load_fbase.
     */
    public void ui_nav_view_set() {
        NavigationView navigationView = findViewById(R.id.nav_view);

        View head = navigationView.getHeaderView(0);

        ((TextView)head.findViewById(R.id.tx_nav_hdr_1)).setText(FBaseSettings.objSet.ui_title_0);
        ((TextView)head.findViewById(R.id.tx_nav_hdr_2)).setText(FBaseSettings.objSet.ui_title_1);
    }





    //region firebase
    public FirebaseAuth mAuth;
    /**
     * Id of the screen in fragContent, either a drawer item id or one of the AppUtil R_id_nav_*
     * values; starts at 0. changeFrag1, both menus, onBackPressed and the messaging service
     * compare against it.
     */
    public int currFragItemId = 0;

    /**
     * Settings-read callback. It recomputes AppUtil.login_type, which PagerAdapterSub reads to
     * decide on the add button, then refreshes the header and pushes the new profile image URL
     * into an open FragProfile.
     */
    public void after_load_fbase(){

        FirebaseUser currentUser = mAuth.getCurrentUser();
        // A signed-out user counts as a customer, the same rule the splash task uses.
        AppUtil.login_type = (currentUser == null) ? FBaseSettings.UI_KIND_CUSTOMER : FBaseSettings.get_ui_kind(currentUser.getPhoneNumber());

        ui_nav_view_set();

        //region reload frag lwprofile image
        if(currFragItemId == R.id.nav_prof){
            // The instanceof test guards the cast in case fragContent holds some other fragment.
            Fragment fragMain =  getSupportFragmentManager().findFragmentById(R.id.fragContent);
            if(fragMain != null && fragMain instanceof  FragProfile)
                ((FragProfile)fragMain).set_image_prof(FBaseSettings.objSet.ui_mg_prof_url);
        }
        //endregion
    }



    //endregion




    //region drawer operations
    public void tryOpenDrawer(){
        // Works as a toggle: an open drawer on either side is closed. Otherwise the right drawer
        // is opened, and if DrawerLayout throws because no drawer has that gravity, the left one
        // is opened.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)|| mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.closeDrawers();
        else{
            try {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            } catch (Exception e){
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer and is consumed, so the default menu handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            tryOpenDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. On the profile screen it finishes the activity
        // whatever the back stack holds; elsewhere it pops the back stack as usual.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)||mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        }else if (currFragItemId == R.id.nav_prof) {
            finish();
        }else {
            super.onBackPressed();
        }
    }
    //endregion


    //region topmenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.main2, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the options menu is shown, so titles and visibility follow the current user
        // and screen each time.
        setMenuOptions(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the chat and call titles by user kind and hides the chat action while a chat screen is
     * already current.
     */
    public void setMenuOptions(Menu menu){

        MenuItem menuChat = menu.findItem(R.id.action_chat_lawyer);
        MenuItem menuLawyer = menu.findItem(R.id.action_call_lawyer);
        // The call title is reset to the default on every pass, so it reverts once no chat room is
        // open.
        menuLawyer.setTitle(R.string.str_call_lawyer);

        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        if(firebaseUser != null)
        switch (FBaseSettings.get_ui_kind(firebaseUser.getPhoneNumber())) {
            case FBaseSettings.UI_KIND_DEV:
                menuChat.setTitle(R.string.str_chat_lawyer);
                break;
            case FBaseSettings.UI_KIND_LAWYER:
                menuChat.setTitle(R.string.str_chat_lawyer2);
                // A lawyer with a chat room open gets the call-client title; onOptionsItemSelected
                // applies the same test when choosing the number.
                if (FragChatRoom.ref_THIS != null)
                    menuLawyer.setTitle(R.string.str_call_client);
                break;
            case FBaseSettings.UI_KIND_CUSTOMER:
                menuChat.setTitle(R.string.str_chat_lawyer);
                break;
        }
        else
            menuChat.setTitle(R.string.str_chat_lawyer);

        // Covers the chat init, chat room and chat list screens, so the action never reopens a
        // chat screen that is already shown.
        if(currFragItemId == R.id.nav_chat || currFragItemId == AppUtil.R_id_nav_chat_room || currFragItemId == AppUtil.R_id_nav_chat_list)
            menuChat.setVisible(false);
        else
            menuChat.setVisible(true);
    }

    /**
     * Applies the same user-kind rules to the drawer: developer and lawyer users see the edit
     * item, while customers and signed-out users do not.
     */
    public void setMenuNav(){
        // Returns early when called before onCreate has captured the drawer menu.
        if(nav_menu == null) return;

        MenuItem navChat = nav_menu.findItem(R.id.nav_chat);
        MenuItem navEdit = nav_menu.findItem(R.id.nav_edit1);

        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        if(firebaseUser != null)
        switch (FBaseSettings.get_ui_kind(firebaseUser.getPhoneNumber())) {
            case FBaseSettings.UI_KIND_DEV:
                navChat.setTitle(R.string.str_chat_lawyer);
                navEdit.setVisible(true);
                break;
            case FBaseSettings.UI_KIND_LAWYER:
                navChat.setTitle(R.string.str_chat_lawyer2);
                navEdit.setVisible(true);
                break;
            case FBaseSettings.UI_KIND_CUSTOMER:
                navChat.setTitle(R.string.str_chat_lawyer);
                navEdit.setVisible(false);
                break;
        }else{
            navChat.setTitle(R.string.str_chat_lawyer);
            navEdit.setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //region action_call_lawyer
        if (id == R.id.action_call_lawyer) {
            // The overlay shows for 3000 ms whatever the call attempt does, then a timer hides it.
            pnlLoad.setVisibility(View.VISIBLE);
            hideLoadingAfter(3000);
            FirebaseUser firebaseUser = mAuth.getCurrentUser();
            // Only a lawyer with a chat room open calls that room's usr_phone; everyone else goes
            // through callPhone1.
            if(firebaseUser != null
                    && FBaseSettings.get_ui_kind(firebaseUser.getPhoneNumber()) == FBaseSettings.UI_KIND_LAWYER
                    && FragChatRoom.ref_THIS != null
                    )
                AppUtil.callPhone2(this, FragChatRoom.ref_THIS.usr_phone);
            else
                AppUtil.callPhone1(this);
            return true;
        }
        //endregion

        //region action_chat_lawyer
        else if(id == R.id.action_chat_lawyer){
            // Takes the same path as choosing chat in the drawer, including the
            // already-on-a-chat-screen check.
            changeFrag1(R.id.nav_chat);
            return true;
        }
        //endregion

        return super.onOptionsItemSelected(item);
    }
    //endregion


    //region navview operations
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every drawer choice is handled by changeFrag1, which always returns true.
        return changeFrag1(item.getItemId());
    }


    /**
     * Builds the fragment for frag_id unless that screen is current, then swaps fragContent and
     * pushes the change on the back stack. Call, share and exit act at once without a fragment,
     * and unknown ids just close the drawer.
     */
    public boolean changeFrag1(int frag_id){

        // While the app is off, no navigation happens: the constant panel is shown and the drawer
        // is closed.
        if(FBaseSettings.objSet._is_app_off()){
            pnlConst.setVisibility(View.VISIBLE);
            mDrawerLayout.closeDrawers();
            return true;
        }

        Fragment fragment = null;
        // fragment stays null when the target is already current, and then only the drawer is
        // closed.
        if (frag_id == R.id.nav_prof) {
            if(currFragItemId != frag_id)
                fragment = FragProfile.newInstance("","");
        } else if (frag_id == R.id.nav_address) {
            if(currFragItemId != frag_id)
                fragment = FragAddress.newInstance("","");
        } else if (frag_id == R.id.nav_mission) {
            if(currFragItemId != frag_id)
                fragment = FragMission.newInstance("","");
        } else if (frag_id == R.id.nav_gallery) {
            // The gallery is also skipped while an album list or an album is current.
            if(currFragItemId != frag_id
                    && currFragItemId != R.id.nav_gallery
                    && currFragItemId != AppUtil.R_id_nav_album_item
                    && currFragItemId != AppUtil.R_id_nav_album_list
                    )
                fragment = FragAlbumList.newInstance(1);
        } else if (frag_id == R.id.nav_edit1) {
            if(currFragItemId != frag_id)
                fragment = FragEdit1.newInstance("","");
        } else if (frag_id == R.id.nav_about_app) {
                // About is the one screen rebuilt even when it is already current.
                fragment = FragAboutApp.newInstance("","");
        } else if (frag_id == R.id.nav_call) {
            // The overlay shows for 3000 ms around the call, the same as the toolbar call action.
            pnlLoad.setVisibility(View.VISIBLE);
            hideLoadingAfter(3000);
            AppUtil.callPhone1(this);
        } else if (frag_id == R.id.nav_chat) {
            if(
                    currFragItemId != frag_id &&
                    currFragItemId != AppUtil.R_id_nav_chat_room &&
                    currFragItemId != AppUtil.R_id_nav_chat_list
            )
                fragment = FragChatInit.newInstance("","");
        } else if (frag_id == R.id.nav_exit) {
            this.finish();
        } else if (frag_id == R.id.nav_share) {
            // The share overlay is hidden after 2000 ms.
            pnlLoad.setVisibility(View.VISIBLE);
            hideLoadingAfter(2000);
            AppUtil.runShare(this);
        }


        if(fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragContent, fragment);
            // Each swap is pushed on the back stack, so back returns to the previous screen
            // through super.onBackPressed.
            ft.addToBackStack(null);
            ft.commit();
            // Runs the replacement now rather than on a later loop, so the new fragment is
            // attached before this method returns.
            fm.executePendingTransactions();
        }
        // The drawer is closed on every path, including exit after finish.
        mDrawerLayout.closeDrawers();
        return true;
    }

    @Override
    public void onFragAction(Uri uri) {

    }
    //endregion

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance that has
        // set it keeps it.
        if (global_activ == this) global_activ = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }


    /**
     * Hides pnlLoad after milli ms on the UI thread. Each call makes its own Timer, which cancels
     * itself when it fires, so overlapping calls each hide the panel at their own time.
     */
    public void hideLoadingAfter(int milli){
        final Timer timer = new Timer();
        TimerTask tsk = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Main2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pnlLoad.setVisibility(View.GONE);
                    }
                });
            }
        };
        timer.schedule(tsk, milli);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only logs the new orientation and changes nothing else.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("mhd-mbd","landscape");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("mhd-mbd","portrait");
        }
    }
}
