package com.ixdedex.media.rximagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixdedex.media.rximagepicker.extension.MimeType;
import com.ixdedex.media.rximagepicker.extension.entity.Item;
import com.ixdedex.mobiletalk.R;
import com.qingmei2.rximagepicker.core.RxImagePicker;
import com.qingmei2.rximagepicker.entity.Result;
import com.qingmei2.rximagepicker.ui.ICustomPickerConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryActivityTest {

    /**
     * Newest first by id. Child positions in the grid follow this order after filtering. With all
     * media types, position 0 is c.jpg, 1 is d.png and 2 is b.mp4. The text/plain row is there to
     * be filtered out.
     */
    private static final Object[][] ROWS = {
            {4L, "image/jpeg", "/sdcard/DCIM/c.jpg"},
            {3L, "image/png", "/sdcard/DCIM/d.png"},
            {2L, "text/plain", "/sdcard/notes.txt"},
            {1L, "video/mp4", "/sdcard/DCIM/b.mp4"},
    };

    /** The device's media store: rows of (id, mime type, path), newest first, filtered by the asked mime types. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp assigns the rows
         * before the provider is registered.
         */
        public static Object[][] rows;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns are exactly the requested projection. MatrixCursor.addRow rejects a row
            // whose length differs, so the projection must have three columns in the order (id,
            // mime, path).
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                // The row is kept only for the external files URI and a mime type among the
                // selection arguments. For example, a request for image/jpeg and image/png yields
                // rows 4 and 3. sortOrder is not applied; ROWS is already newest first.
                if (uri.equals(MediaStore.Files.getContentUri("external")) && Arrays.asList(selectionArgs).contains(row[1])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        MediaStoreProvider.rows = ROWS;
        // "media" is the MediaStore authority, so the gallery's resolver queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    private GalleryActivity openGallery(Intent intent) {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // Runs the main-thread work the gallery queued during setup before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    private static RecyclerView grid(Activity gallery) {
        RecyclerView grid = gallery.findViewById(R.id.rv_images);
        // RecyclerView creates no children until it is measured and laid out; without this step
        // getChildAt returns null. The 1080x1920 bounds leave room for every row.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static void tap(Activity gallery, int position) {
        // The child index equals the adapter position only because nothing has scrolled.
        grid(gallery).getChildAt(position).performClick();
    }

    @Test
    public void aPictureTappedInTheGalleryComesBackToThePicker() {
        // A bare AppCompatActivity stands in for the screen that asks for a picture.
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Result> results = new ArrayList<>();
        RxImagePicker.INSTANCE.create(ImagePickerService.class)
                .openGallery(chat, new ImagePickerConfig(MimeType.INSTANCE.ofAll(), true)
                        .spanCount(3).maxSelectable(1).countable(false).build())
                .subscribe(results::add);

        // The picker starts GalleryActivity for a result; its intent is reused to open the gallery
        // and to route the reply.
        Intent opened = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), opened.getComponent().getClassName());
        GalleryActivity gallery = openGallery(opened);
        RecyclerView grid = grid(gallery);
        // Three of the four rows remain, because the text/plain row is not among the asked types.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Child 0 is c.jpg. With maxSelectable(1) a single tap is expected to finish the gallery.
        grid.getChildAt(0).performClick();

        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Robolectric does not deliver results between activities, so the gallery's result is
        // handed to the chat screen by hand.
        shadowOf(chat).receiveResult(opened, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        Item item = results.get(0).getParcelableExtra("EXTRA_ITEM");
        assertEquals("/sdcard/DCIM/c.jpg", item.getPath());
        assertTrue(item.isImage());
    }

    @Test
    public void aMultiSelectionKeepsToItsCountsAndOneMediaType() {
        Intent intent = new Intent().putExtra(ICustomPickerConfiguration.class.getName(),
                new ImagePickerConfig(MimeType.INSTANCE.ofAll(), true).multiSelect(true).minCount(2).maxCount(2).build());
        GalleryActivity gallery = openGallery(intent);
        TextView confirm = gallery.findViewById(R.id.tv_confirm);

        // Confirming with nothing selected is below the minimum of 2.
        confirm.performClick();
        assertEquals("至少选择2个", ShadowToast.getTextOfLatestToast());
        // Selects the video at position 2, then tries the picture at 0, which mixes media types
        // and is refused.
        tap(gallery, 2);
        tap(gallery, 0);
        assertEquals("不能同时选择图片和视频", ShadowToast.getTextOfLatestToast());
        // Tapping the video again deselects it, so the two pictures that follow can both be
        // selected.
        tap(gallery, 2);
        tap(gallery, 0);
        tap(gallery, 1);
        assertEquals("完成(2/2)", confirm.getText().toString());
        // With two already chosen, the video tap is refused with the count toast rather than the
        // mixing one.
        tap(gallery, 2);
        assertEquals("最多只能选择2个", ShadowToast.getTextOfLatestToast());
        // Reaching the maximum does not close a multi-selection; only confirm does.
        assertFalse(gallery.isFinishing());

        confirm.performClick();
        // The result carries the first selected item, c.jpg.
        Item item = shadowOf(gallery).getResultIntent().getParcelableExtra("EXTRA_ITEM");
        assertEquals("/sdcard/DCIM/c.jpg", item.getPath());
    }

    @Test
    public void aPictureOnlyGalleryLeavesVideosOut() {
        Intent intent = new Intent().putExtra(ICustomPickerConfiguration.class.getName(),
                new ImagePickerConfig(MimeType.INSTANCE.getMimeTypes(), true).build());
        GalleryActivity gallery = openGallery(intent);
        // Only the jpeg and png rows remain.
        assertEquals(2, grid(gallery).getAdapter().getItemCount());
    }
}
