/*
 * Checks the settings editor that a developer reaches from the navigation menu. Edited fields are
 * saved trimmed to the FBaseSettings node, and a blank field leaves its stored value. The
 * navigation header shows the new title, and a fresh start shows it on the first screen.
 */
package com.fennotia.yousefmetany;

import android.widget.EditText;
import android.widget.TextView;

import com.fennotia.yousefmetany.frags.FragEdit1;

import org.junit.Test;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;

public class SettingsEditorTest extends AppTest {

    @Test
    public void editedFieldsAreSavedAndBlankOnesKeepTheirValue() {
        signIn(DEVELOPER, "المطور");
        Main2Activity activity = start();
        assertTrue(activity.nav_menu.findItem(R.id.nav_edit1).isVisible());
        nav(activity, R.id.nav_edit1);
        assertTrue(screen(activity) instanceof FragEdit1);
        EditText title1 = activity.findViewById(R.id.txe_ui_title_1);
        EditText email = activity.findViewById(R.id.txe_ui_str_email);
        assertEquals("كريم الحداد", title1.getText().toString());

        // Padded with spaces to check trimming; the email is set to a single space, which the save
        // is expected to skip.
        title1.setText("  مكتب جديد ");
        email.setText(" ");
        ((EditText) activity.findViewById(R.id.txe_ui_mission3)).setText("تحكيم");
        activity.findViewById(R.id.btn_save).performClick();
        confirm();

        assertEquals("مكتب جديد", read("FBaseSettings/ui_title_1", String.class));
        assertEquals("lawyer@mail.example", read("FBaseSettings/ui_str_email", String.class));
        assertEquals("تحكيم", read("FBaseSettings/ui_mission3", String.class));
        assertEquals("مكتب جديد", ((TextView) activity.findViewById(R.id.tx_nav_hdr_2)).getText().toString());

        Main2Activity again = start();
        assertTrue(texts(again.findViewById(R.id.fragContent)).contains("مكتب جديد"));
    }
}
