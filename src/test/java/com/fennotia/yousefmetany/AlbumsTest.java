/*
 * Robolectric tests of the album list screen. They run the app through the AppHost helpers and
 * check both what is on screen and what reaches db_album. Before each test, two albums are seeded:
 * "album-old", which customers see, and "album-new", which is hidden and a month newer. Admin
 * accounts add, validate, edit, cancel, show and delete albums. Customers see only shown albums
 * and can open one. One test rebinds a card's holder to another album to check that cancelling an
 * edit does not remove an album.
 */
package com.fennotia.yousefmetany;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotia.yousefmetany.classes.AlbumContent;
import com.fennotia.yousefmetany.frags.FragGalery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;

public class AlbumsTest extends AppTest {

    /**
     * Runs before every test, so each test starts from exactly these two albums.
     */
    @Before
    public void twoAlbums() {
        write("db_album/album-old", album("القديم", "2026-01-01 10:00:00", 1));
        write("db_album/album-new", album("الجديد", "2026-02-01 10:00:00", 0));
    }

    /**
     * photos_url and photos_key stay null, as for an album with no photo.
     */
    static AlbumContent.AlbumItem album(String name, String date, int isShow) {
        AlbumContent.AlbumItem item = new AlbumContent.AlbumItem();
        item.album_name = name;
        item.album_desc = "وصف " + name;
        item.album_date = date;
        item.is_show = isShow;
        return item;
    }

    private static RecyclerView list(Main2Activity activity) {
        nav(activity, R.id.nav_gallery);
        return activity.findViewById(R.id.recycView_album_list);
    }

    private static String name(View card) {
        return ((TextView) card.findViewById(R.id.tx_album_name)).getText().toString();
    }

    /**
     * idle runs the main-thread work the click queued, such as database callbacks and toasts,
     * before the caller asserts.
     */
    private static void click(View card, int id) {
        card.findViewById(id).performClick();
        idle();
    }

    @Test
    public void adminAddsANamedAlbumAndBlankFieldsAreRefused() {
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        RecyclerView list = list(activity);
        // Admins see the hidden album too. "album-new" comes first, and both its key and its date
        // put it before "album-old".
        assertEquals("الجديد", name(item(list, 0)));
        assertEquals("القديم", name(item(list, 1)));

        // The add button puts a blank card at position 0, already in edit mode.
        activity.findViewById(R.id.fab1).performClick();
        View added = item(list, 0);
        assertEquals(View.VISIBLE, added.findViewById(R.id.pnl_album_edit).getVisibility());
        click(added, R.id.bt_album_save);
        // An empty name is refused with a toast saying the name must be entered.
        assertEquals("يجب إدخال الاسم", ShadowToast.getTextOfLatestToast());
        ((EditText) added.findViewById(R.id.tx_album_edit_name)).setText("ألبوم المكتب");
        ((EditText) added.findViewById(R.id.tx_album_edit_desc)).setText("   ");
        click(added, R.id.bt_album_save);
        // A description of only spaces is refused with a toast saying the description must be
        // entered, so the app checks trimmed text.
        assertEquals("يجب إدخال التوصيف", ShadowToast.getTextOfLatestToast());

        ((EditText) added.findViewById(R.id.tx_album_edit_desc)).setText("صور المكتب");
        click(added, R.id.bt_album_save);
        // Saving asks for confirmation first, and only the positive answer writes.
        confirm();
        Map<?, ?> albums = read("db_album", Map.class);
        // Three means the two seeded albums plus the new one.
        assertEquals(3, albums.size());
        AlbumContent.AlbumItem saved = null;
        for (Object key : albums.keySet())
            if (((String) key).startsWith("album-2")) saved = read("db_album/" + key, AlbumContent.AlbumItem.class);
        assertEquals("ألبوم المكتب", saved.album_name);
        assertEquals("صور المكتب", saved.album_desc);
        // A new album is stored hidden.
        assertEquals(0, saved.is_show);
        assertEquals(View.GONE, added.findViewById(R.id.pnl_album_edit).getVisibility());
        // Forces a rebind, so the card shows what was saved rather than the text typed into it.
        list.getAdapter().notifyItemChanged(0);
        assertEquals("ألبوم المكتب", name(item(list, 0)));
    }

    @Test
    public void adminEditsCancelsShowsAndDeletes() {
        signIn(DEVELOPER, "المطور");
        Main2Activity activity = start();
        RecyclerView list = list(activity);
        View newest = item(list, 0);

        click(newest, R.id.bt_album_edit);
        ((EditText) newest.findViewById(R.id.tx_album_edit_name)).setText("اسم آخر");
        click(newest, R.id.bt_album_cancel);
        assertEquals(View.GONE, newest.findViewById(R.id.pnl_album_edit).getVisibility());
        // Cancel leaves the stored name unchanged.
        assertEquals("الجديد", read("db_album/album-new/album_name", String.class));

        ((SwitchCompat) newest.findViewById(R.id.bt_is_show)).setChecked(true);
        idle();
        // Toggling the switch writes at once, without a save. Numbers come back from the database
        // as Long.
        assertEquals(Long.valueOf(1), read("db_album/album-new/is_show", Long.class));

        click(item(list, 1), R.id.bt_album_del);
        confirm();
        assertNull(read("db_album/album-old", Object.class));
        // After the confirmed delete, only "album-new" is left in the list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewCardsHolderRecycledForAnAlbumOnlyLeavesEditModeOnCancel() {
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        RecyclerView list = list(activity);
        AlbumsRecViewAdptr adapter = (AlbumsRecViewAdptr) list.getAdapter();
        activity.findViewById(R.id.fab1).performClick();
        View card = item(list, 0);

        // Rebinding the new card's holder to position 1, which is "album-new" below the blank
        // card, works like recycling the holder.
        adapter.bindViewHolder((AlbumsRecViewAdptr.ViewHolder) list.getChildViewHolder(card), 1);
        click(card, R.id.bt_album_edit);
        click(card, R.id.bt_album_cancel);
        // Three items still means cancelling removed nothing, though the holder first served the
        // unsaved card.
        assertEquals(3, adapter.getItemCount());
        assertEquals(View.GONE, card.findViewById(R.id.pnl_album_edit).getVisibility());
    }

    @Test
    public void customersSeeShownAlbumsOnlyAndOpenThem() {
        // No signIn, so the app runs as a customer.
        Main2Activity activity = start();
        RecyclerView list = list(activity);
        // Only the shown album "album-old" is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        View only = item(list, 0);
        assertEquals("القديم", name(only));
        assertEquals(View.GONE, only.findViewById(R.id.pnl_edit_btns).getVisibility());

        click(only, R.id.pnl_album);
        FragGalery galery = (FragGalery) screen(activity);
        // Tapping the card opens FragGalery with that album's key.
        assertEquals("album-old", galery.albumKey);
    }
}
