/*
 * Holds the app's remotely managed settings: an on/off switch, two phone lists that decide which
 * interface a phone number gets, and the text and contact details shown on screen. readFromServer
 * reads the "FBaseSettings" node of the Firebase Realtime Database once, stores the result in the
 * static objSet, and caches every field through saveToSharedPref in the private SharedPreferences
 * file named by pref_key. The Context constructor reads that cache back and falls back to built-in
 * defaults for anything not yet cached, so settings exist before the first successful read.
 * get_ui_kind and the instance checks then answer role questions from the loaded lists.
 */
package com.fennotia.yousefmetany;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class FBaseSettings {

    /**
     * Set as soon as a read starts, not only when it succeeds, so repeated non-forced calls don't
     * issue a second request; onCancelled resets it to false so the next call retries.
     */
    public static boolean FBaseSettings_Loaded = false;

    private static String pref_key = "pref_FBaseSettings";

    public static final String _app_status_off = "off";
    public static final String _app_status_on = "on";

    public static final int UI_KIND_DEV = 101;
    public static final int UI_KIND_LAWYER = 102;
    public static final int UI_KIND_CUSTOMER = 103;

    /**
     * Exact string comparison: a status other than "on" or "off" makes both checks return false.
     * The empty default left by the no-arg constructor, when the snapshot lacks app_status, is
     * such a status.
     */
    public boolean _is_app_off() { return app_status.equals(_app_status_off); }
    public boolean _is_app_on() { return app_status.equals(_app_status_on); }

    /**
     * contains relies on equals, so the phone must match a stored entry character for character,
     * with the same prefix and formatting.
     */
    public boolean _is_lawyer(String phone) { return phone_lawyer.contains(phone); }
    public boolean _is_developer(String phone) { return phone_dev.contains(phone); }

    public ArrayList<String> phone_lawyer = new ArrayList<>();
    public ArrayList<String> phone_dev = new ArrayList<>();

    /**
     * The lawyer list is checked first, so a phone present in both lists gets UI_KIND_LAWYER, and
     * a phone in neither list gets UI_KIND_CUSTOMER. It reads the static objSet, so objSet must
     * already be assigned, either by readFromServer or by the caller.
     */
    public static int get_ui_kind(String str_phone) {
        if(objSet.phone_lawyer.contains(str_phone)) return UI_KIND_LAWYER;
        if(objSet.phone_dev.contains(str_phone)) return UI_KIND_DEV;
        return UI_KIND_CUSTOMER;
    }

    public String
            app_status = "",
            ui_title_ar = "",
            ui_title_0 = "",
            ui_title_1 = "",
            ui_title_2 = "",
            ui_title_3 = "",
            ui_str_phone = "",
            ui_str_whats = "",
            ui_str_email = "",
            ui_fb_profile_id = "",
            ui_fb_profile_name = "",
            ui_tw_profile_name = "",
            ui_str_adrs = "",
            ui_address_lat = "",
            ui_address_lng = "",
            ui_work_time = "",
            ui_mission1 = "",
            ui_mission2 = "",
            ui_mission3 = "",
            ui_isteshara = "",
            ui_mg_prof_url = "";

    /**
     * Firebase needs this no-arg constructor. The lists stay empty here unless the snapshot fills
     * them.
     */
    public FBaseSettings() { }

    /**
     * Rebuilds settings from the cache that saveToSharedPref writes, using the same key names;
     * mode 0 is Context.MODE_PRIVATE. Each string falls back to its default only when its key was
     * never stored. Each phone list instead gets one default entry whenever the cached list is
     * empty, including after a server read that returned an empty list.
     */
    public FBaseSettings(Context context) {
        phone_lawyer = Pref_getArrayList(context, pref_key, "pref_phone_lawyer");
        phone_dev = Pref_getArrayList(context, pref_key, "pref_phone_dev");
        if(phone_lawyer.isEmpty()) phone_lawyer.add("+201000000001");
        if(phone_dev.isEmpty()) phone_dev.add("+201000000002");

        SharedPreferences sp = context.getSharedPreferences(pref_key, 0);
        app_status = sp.getString("app_status", _app_status_on);
        ui_title_ar = sp.getString("ui_title_ar", "كريم الحداد - المحامي");
        ui_title_0 = sp.getString("ui_title_0", "المستشار القانوني");
        ui_title_1 = sp.getString("ui_title_1", "كريم الحداد");
        ui_title_2 = sp.getString("ui_title_2", "محامي بالنقض والإدارية والدستورية العليا\nعضو الجمعية المصرية للقانون الدولي\nعضو اتحاد المحامين العرب");
        ui_title_3 = sp.getString("ui_title_3", "المحامي كريم الحداد");
        ui_str_phone = sp.getString("ui_str_phone", "+201000000001");
        ui_str_whats = sp.getString("ui_str_whats", "+201000000001");
        ui_str_email = sp.getString("ui_str_email", "lawyer@mail.example");
        ui_fb_profile_id = sp.getString("ui_fb_profile_id", "1000000001");
        ui_fb_profile_name = sp.getString("ui_fb_profile_name", "karim.haddad1");
        ui_tw_profile_name = sp.getString("ui_tw_profile_name", "KarimHaddad");
        ui_str_adrs = sp.getString("ui_str_adrs", "جمهورية مصر العربية\nمحافظة الجيزة\n1 شارع المثال\nميدان المثال\nالدور 1 مكتب 1");
        ui_address_lat = sp.getString("ui_address_lat", "30.0000000");
        ui_address_lng = sp.getString("ui_address_lng", "31.0000000");
        ui_work_time = sp.getString("ui_work_time", "- يومياً من 10:00 صباحاً حتى 6:00 مساء\n- ومن 8:30 مساء حتى 11:00 مساء\n- عدا يومي الخميس والجمعة نعمل صباحاً فقط");
        ui_mission1 = sp.getString("ui_mission1", "رؤيتنا وخدماتنا");
        ui_mission2 = sp.getString("ui_mission2", "نعمل في مجال الخدمات القانونية وفقاً للقانون المصري لكل الأخوة العرب والأجانب في كافة المجالات ...");
        ui_mission3 = sp.getString("ui_mission3", "- تأسيس شركات\n- عقود زواج\n- معاملات تجارية\n- تحكيم دولي\n ..... إلخ");
        ui_isteshara = sp.getString("ui_isteshara", "الاستشارات القانونية يتم الرد عليها خلال 12 ساعة بحد أقصى");
        ui_mg_prof_url = sp.getString("ui_mg_prof_url", AppUtil.Profile_default_img);
    }


    // the list is stored as one string, items separated by ",,"
    public static void Pref_saveArrayList(Context context, ArrayList<String> array, String pref_key, String array_key) {
        // Null and empty items are skipped and every kept item is followed by ",,", so ["a", "",
        // "b"] becomes "a,,b,," and an empty list becomes "". Items are assumed not to contain
        // ",," themselves.
        String str = "";
        SharedPreferences.Editor editor = context.getSharedPreferences(pref_key, 0).edit();
        for(String u : array) if(u != null && !u.equals("")) str += u + ",,";
        editor.putString(array_key, str);
        // apply writes to disk asynchronously, while in-process reads of the preferences see the
        // new value at once.
        editor.apply();
    }

    /**
     * Reverses Pref_saveArrayList. "a,,b,," splits into ["a", "b"] because String.split drops
     * trailing empty strings. A missing key gives "", which splits to [""] and is filtered out,
     * yielding an empty list. It always returns a new mutable list, which the constructor relies
     * on when it adds defaults.
     */
    public ArrayList<String> Pref_getArrayList(Context context, String pref_key, String array_key) {
        String str = context.getSharedPreferences(pref_key, 0).getString(array_key, "");
        ArrayList<String> array = new ArrayList<>();
        if(str != null) {
            String sa[] = str.split(",,");
            if(sa != null) for(String u : sa) if(!u.equals("")) array.add(u);
        }
        return array;
    }

    /**
     * Shared instance read by get_ui_kind. Each successful readFromServer replaces it with a new
     * object, so a reference kept to an earlier instance keeps the earlier values.
     */
    public static FBaseSettings objSet;


    /**
     * force bypasses the loaded check to refresh the settings. The read is asynchronous: the
     * method returns before objSet changes. after_load runs only on success, after the cache write
     * has been started.
     */
    public static void readFromServer(final Context context, boolean force, final Runnable after_load) {
        if (!force && FBaseSettings_Loaded) return;
        FBaseSettings_Loaded = true;

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference refFBaseSettings = database.getReference("FBaseSettings");
        ValueEventListener eventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Deserialized through the no-arg constructor, so fields absent from the snapshot
                // keep their empty defaults rather than cached or built-in values, and those empty
                // values are then saved over the cache.
                objSet = dataSnapshot.getValue(FBaseSettings.class);
                FBaseSettings_Loaded = true;
                Log.d("mhd-mbd", "FBaseSettings read success : " + objSet.app_status + " - " + objSet._is_app_off());
                AppUtil.setTopics("");
                FBaseSettings.saveToSharedPref(context, objSet);
                if (after_load != null) after_load.run();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                FBaseSettings_Loaded = false;
                Log.d("mhd-mbd", "FBaseSettings read ERROR : " + databaseError.toException());
                AppUtil.setTopics("");
            }
        };
        // Reads the node once and detaches, so later server changes are not delivered until
        // another forced call.
        refFBaseSettings.addListenerForSingleValueEvent(eventListener);
    }

    /**
     * The two lists and the strings go through separate editors, each applied on its own. All of
     * them write to the same preference file that the Context constructor reads.
     */
    public static void saveToSharedPref(Context context, FBaseSettings fBaseSettings) {
        Pref_saveArrayList(context, fBaseSettings.phone_lawyer, pref_key, "pref_phone_lawyer");
        Pref_saveArrayList(context, fBaseSettings.phone_dev, pref_key, "pref_phone_dev");

        SharedPreferences sp = context.getSharedPreferences(pref_key, 0);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("app_status", fBaseSettings.app_status);
        editor.putString("ui_title_ar", fBaseSettings.ui_title_ar);
        editor.putString("ui_title_0", fBaseSettings.ui_title_0);
        editor.putString("ui_title_1", fBaseSettings.ui_title_1);
        editor.putString("ui_title_2", fBaseSettings.ui_title_2);
        editor.putString("ui_title_3", fBaseSettings.ui_title_3);
        editor.putString("ui_str_phone", fBaseSettings.ui_str_phone);
        editor.putString("ui_str_whats", fBaseSettings.ui_str_whats);
        editor.putString("ui_str_email", fBaseSettings.ui_str_email);
        editor.putString("ui_fb_profile_id", fBaseSettings.ui_fb_profile_id);
        editor.putString("ui_fb_profile_name", fBaseSettings.ui_fb_profile_name);
        editor.putString("ui_tw_profile_name", fBaseSettings.ui_tw_profile_name);
        editor.putString("ui_str_adrs", fBaseSettings.ui_str_adrs);
        editor.putString("ui_address_lat", fBaseSettings.ui_address_lat);
        editor.putString("ui_address_lng", fBaseSettings.ui_address_lng);
        editor.putString("ui_work_time", fBaseSettings.ui_work_time);
        editor.putString("ui_mission1", fBaseSettings.ui_mission1);
        editor.putString("ui_mission2", fBaseSettings.ui_mission2);
        editor.putString("ui_mission3", fBaseSettings.ui_mission3);
        editor.putString("ui_isteshara", fBaseSettings.ui_isteshara);
        editor.putString("ui_mg_prof_url", fBaseSettings.ui_mg_prof_url);

        editor.apply();
    }

    /**
     * Writes one string into the same file. For the value to appear in the next Context-built
     * instance, the key must be one the constructor reads, such as "app_status".
     */
    public static void saveToSharedPref(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(pref_key, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
