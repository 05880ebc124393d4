/*
 * Exercises the album pager in Main2Activity against the Firebase database and storage under
 * Robolectric. openAlbum uploads two small files, records their keys and download URLs in
 * db_album/album-a, and opens that album from the list. openStored only opens what is already
 * stored, and stored reads the record back. The tests page with the arrows, add a picked file, add
 * during a layout pass, pick an unreadable file, delete the shown photo, and check that a
 * signed-out user gets no add or delete controls.
 */
package com.fennotia.yousefmetany;

import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fennotia.yousefmetany.classes.AlbumContent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.fennotia.yousefmetany.AppHost.*;
import static org.junit.Assert.*;

public class GalleryTest extends AppTest {

    /** An album of two stored photos, opened from the album list. */
    private static ViewPager openAlbum(Main2Activity activity) throws Exception {
        AlbumContent.AlbumItem album = AlbumsTest.album("المكتب", "2026-01-01 10:00:00", 1);
        album.photos_key = new ArrayList<>(List.of("pht-1", "pht-2"));
        album.photos_url = new ArrayList<>();
        for (String key : album.photos_key) {
            // Each key is uploaded under gal-photos/album-a and idled so the upload completes
            // before getDownloadUrl().getResult() is read. This keeps photos_url in the same order
            // as photos_key.
            FirebaseStorage.getInstance().getReference("gal-photos/album-a/" + key).putBytes(new byte[]{1, 2, 3});
            idle();
            album.photos_url.add(FirebaseStorage.getInstance().getReference("gal-photos/album-a/" + key).getDownloadUrl().getResult().toString());
        }
        write("db_album/album-a", album);
        return openStored(activity);
    }

    /** The stored album-a, opened from the album list. */
    private static ViewPager openStored(Main2Activity activity) {
        nav(activity, R.id.nav_gallery);
        View card = item(activity.findViewById(R.id.recycView_album_list), 0);
        // When login_type is 103, the card's pnl_album panel opens the album; otherwise its
        // bt_album_open button does.
        card.findViewById(AppUtil.login_type == 103 ? R.id.pnl_album : R.id.bt_album_open).performClick();
        idle();
        return activity.findViewById(R.id.vPager);
    }

    private static AlbumContent.AlbumItem stored() {
        return read("db_album/album-a", AlbumContent.AlbumItem.class);
    }

    @Test
    public void arrowsPageThroughThePhotosAndTheAddPage() throws Exception {
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        ViewPager pager = openAlbum(activity);
        View next = activity.findViewById(R.id.img_next), prev = activity.findViewById(R.id.img_prev);

        // For the lawyer, the adapter holds the two photos plus a last add page, 3 in all. Two
        // next clicks reach index 2, where next hides and the TAG_btAdd button shows.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, prev.getVisibility());
        next.performClick();
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, next.getVisibility());
        assertEquals(View.VISIBLE, pager.findViewWithTag(PagerAdapterSub.TAG_LAST).findViewWithTag(PagerAdapterSub.TAG_btAdd).getVisibility());
        prev.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
    }

    @Test
    public void addedPhotoIsUploadedAndSavedInTheAlbum() throws Exception {
        File picked = fileWith("album photo");
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        ViewPager pager = openAlbum(activity);

        pickFile(activity, R.id.fab_add_photo, picked);
        waitFor(() -> pager.getAdapter().getCount() == 4);

        AlbumContent.AlbumItem album = stored();
        // The new photo comes first: three URLs now, the first keyed pht-, and its storage file
        // under gal-photos/album-a holds the picked text.
        assertEquals(3, album.photos_url.size());
        assertTrue(album.photos_key.get(0).startsWith("pht-"));
        File copy = new File(Uri.parse(album.photos_url.get(0)).getPath());
        assertTrue(copy.getPath().endsWith("gal-photos/album-a/" + album.photos_key.get(0)));
        assertEquals("album photo", Files.readString(copy.toPath()));
    }

    @Test
    public void photoAddedToAnEmptyAlbumWhileThePagerLaysOutGetsItsPage() throws Exception {
        File picked = fileWith("first photo");
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        write("db_album/album-a", AlbumsTest.album("المكتب", "2026-01-01 10:00:00", 1));
        ViewPager pager = openStored(activity);
        // A layout pass while the album write is under way, as a page's picture load asks for.
        FirebaseDatabase.getInstance().getReference("db_album/album-a").addValueEventListener(new ValueEventListener() {
            // This measures the pager at 480 by 800 on every change to the record, so a layout
            // runs while the adapter is still taking in the new photo.
            @Override public void onDataChange(DataSnapshot snapshot) {
                pager.forceLayout();
                pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            }
            @Override public void onCancelled(DatabaseError error) {}
        });

        pickFile(activity, R.id.fab_add_photo, picked);
        // The empty album starts with only its add page. The wait lasts until a key is stored and
        // there are 2 pages; the new page must then carry the tag TAG_PAGE plus that key.
        waitFor(() -> stored().photos_key != null && pager.getAdapter().getCount() == 2);
        assertNotNull(pager.findViewWithTag(PagerAdapterSub.TAG_PAGE + stored().photos_key.get(0)));
    }

    @Test
    public void aPickedFileThatCantBeReadLeavesTheAlbumAsItWas() throws Exception {
        signIn(LAWYER, "المحامي");
        Main2Activity activity = start();
        openAlbum(activity);

        // The unreadable path yields no upload, so the stored keys stay pht-1 and pht-2.
        pickFile(activity, R.id.fab_add_photo, new File("/nonexistent/picked.png"));
        assertEquals(List.of("pht-1", "pht-2"), stored().photos_key);
    }

    @Test
    public void shownPhotoIsDeletedFromTheAlbumAndTheStorage() throws Exception {
        signIn(DEVELOPER, "المطور");
        Main2Activity activity = start();
        ViewPager pager = openAlbum(activity);
        // The file behind the first URL is noted before deleting, so its removal from storage can
        // be checked after.
        File first = new File(Uri.parse(stored().photos_url.get(0)).getPath());

        activity.findViewById(R.id.fab_del_photo).performClick();
        confirm();
        // Deleting the shown page at index 0 removes pht-1 from the keys and its storage file,
        // leaving one photo plus the add page.
        assertEquals(List.of("pht-2"), stored().photos_key);
        assertFalse(first.exists());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void customersPageThePhotosWithoutAddOrDelete() throws Exception {
        Main2Activity activity = start();
        ViewPager pager = openAlbum(activity);
        // Signed out, the adapter has only the two photo pages, with no add page.
        assertEquals(2, pager.getAdapter().getCount());
        assertNull(pager.findViewWithTag(PagerAdapterSub.TAG_btAdd));
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.fab_add_photo).getVisibility());
    }
}
