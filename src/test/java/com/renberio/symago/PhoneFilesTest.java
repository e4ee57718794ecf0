/*
 * Tests the phone-side media browser end to end. Fixtures write small JPEGs and zero-filled videos
 * into the snapshot and record folders with set modification times. The flight screen's files
 * button then opens a chooser whose tiles show the counts and open the photo or video gallery.
 * From a gallery the tests open the photo pager or the video player, and drive select, delete and
 * copy through the toolbar and its confirm dialog. Gallery contents appear only after the looper
 * runs, so helpers poll with Screens.waitFor, and native graphics mode lets Bitmap.compress write
 * real JPEG data.
 */
package com.renberio.symago;

import static com.renberio.symago.Screens.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import uk.co.senab.photoview.PhotoView;

/** The phone's files: counts, galleries, the photo pager, the player, select/delete/copy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneFilesTest {
    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Writes an 8 by 6 JPEG at quality 80 so the file decodes as a real image, creating the folder
     * first. The modification time set last is what the galleries order by, newest first.
     */
    static File photo(String folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Writes 20000 zero bytes, which are not playable media. The test that plays a video registers
     * a duration with ShadowMediaPlayer instead.
     */
    static File video(String folder, String name, long modified) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[20000]);
        }
        file.setLastModified(modified);
        return file;
    }

    /** Two photos; one video with its thumbnail and one without. */
    private static void phoneMedia() throws IOException {
        // Times of 1, 2, 3 and 4 million ms make b.jpg the newest photo. v1.mp4 has a same-named
        // thumbnail, v1.jpg, and v2.mp4 has none, so the video gallery counts 1.
        photo(FileManageSys.get_snapshot_path(), "a.jpg", 1_000_000);
        photo(FileManageSys.get_snapshot_path(), "b.jpg", 2_000_000);
        video(FileManageSys.get_record_path(), "v1.mp4", 3_000_000);
        photo(FileManageSys.get_record_path(), "v1.jpg", 3_000_000);
        video(FileManageSys.get_record_path(), "v2.mp4", 4_000_000);
    }

    /** The files chooser for the phone, opened from the flight screen. */
    static FilesActivity chooser(boolean card) {
        // Goes main screen, start, flight screen, files button, then the phone or card button, and
        // opens whatever that last tap started.
        NewlibStartActivity flight = Screens.flight();
        Screens.tap(flight, R.id.files);
        Screens.tap(flight, card ? R.id.sdbtn : R.id.phonebtn);
        return Screens.next(flight);
    }

    static View tile(FilesActivity files, int index) {
        // Tiles are the children of the chooser's root layout, by position. 0 opens photos, 1
        // opens videos, and 2 and 3 show the photo and video counts as text.
        return ((ViewGroup) ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }

    private static LocalScanImageActivity gallery(boolean photos, int expected) {
        FilesActivity files = chooser(false);
        tile(files, photos ? 0 : 1).performClick();
        LocalScanImageActivity gallery = Screens.next(files);
        GridView grid = gallery.findViewById(R.id.photo_files_grid_view);
        // The second clause matters only when expected is 0. An empty grid matches at once, so an
        // empty gallery is accepted only after a toast has appeared.
        Screens.waitFor(() -> grid.getAdapter().getCount() == expected && ShadowToast.shownToastCount() + expected > 0);
        return gallery;
    }

    private static void tapItem(GridView grid, int position) {
        // Builds the item view from the adapter and clicks it as the grid would, then runs queued
        // main-thread work so the click's effects show.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Screens.idle();
    }

    @Test
    public void chooserCountsPhotosAndVideosThatHaveAThumbnail() throws IOException {
        phoneMedia();
        FilesActivity files = chooser(false);
        // Tile 2 reads 2 photos and tile 3 reads 1 video, since v2.mp4 has no thumbnail and is not
        // counted.
        Screens.waitFor(() -> "2".equals(((TextView) tile(files, 2)).getText().toString())
                && "1".equals(((TextView) tile(files, 3)).getText().toString()));
    }

    @Test
    public void galleriesListPhotosAndThumbnailedVideosNewestFirst() throws IOException {
        phoneMedia();
        LocalScanImageActivity photos = gallery(true, 2);
        GridView grid = photos.findViewById(R.id.photo_files_grid_view);
        // b.jpg, modified at 2,000,000 ms, comes before a.jpg.
        assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("b.jpg"));
        Screens.closeAll();
        LocalScanImageActivity videos = gallery(false, 1);
        // The video gallery lists the thumbnail v1.jpg, not the .mp4 itself.
        assertTrue(((String) ((GridView) videos.findViewById(R.id.photo_files_grid_view)).getAdapter().getItem(0)).endsWith("v1.jpg"));
    }

    @Test
    public void emptyFoldersSayNoPhotoAndNoVideo() throws IOException {
        // Three empty cases in turn: no files at all, a video with no thumbnail, and a plain file
        // in place of the snapshot folder.
        gallery(true, 0);
        Screens.waitFor(() -> "No Photo".equals(ShadowToast.getTextOfLatestToast()));
        Screens.closeAll();
        video(FileManageSys.get_record_path(), "lone.mp4", 1_000_000);
        gallery(false, 0);
        Screens.waitFor(() -> "No Video".equals(ShadowToast.getTextOfLatestToast()));
        Screens.closeAll();
        File folder = new File(FileManageSys.get_snapshot_path());
        // No photos were written in this test, so delete() can remove the folder, and
        // createNewFile puts an ordinary file at its path.
        folder.delete();
        assertTrue("a file where the folder should be", folder.createNewFile());
        gallery(true, 0);
        Screens.waitFor(() -> "No Photo".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappedPhotoOpensZoomableAndPagesThroughTheGallery() throws IOException {
        phoneMedia();
        LocalScanImageActivity gallery = gallery(true, 2);
        // Taps the second item, and the pager opens on that position with both photos as pages.
        tapItem(gallery.findViewById(R.id.photo_files_grid_view), 1);
        ImagePagerActivity pager = Screens.next(gallery);
        ViewPager pages = pager.findViewById(R.id.image_pager);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // The page on show is taken as the pager's last child. A set drawable shows the JPEG was
        // decoded.
        PhotoView shown = (PhotoView) pages.getChildAt(pages.getChildCount() - 1);
        assertNotNull(shown.getDrawable());
        // Zoom is checked on the PhotoView itself: a scale of 2 reads back as 2, within 0.01.
        shown.setScale(2f);
        assertEquals(2f, shown.getScale(), 0.01);
        pages.setCurrentItem(0);
        Screens.idle();
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void tappedVideoPlaysWithTimesSeekAndPause() throws IOException {
        phoneMedia();
        String path = new File(FileManageSys.get_record_path(), "v1.mp4").getAbsolutePath();
        // Registers a length of 75,000 ms for this path so the shadow player reports a duration.
        // 75 s formats as 01:15.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(75_000, 0));
        LocalScanImageActivity gallery = gallery(false, 1);
        tapItem(gallery.findViewById(R.id.photo_files_grid_view), 0);
        PlayerActivity player = Screens.next(gallery);
        // Although the tapped item is the v1.jpg thumbnail, the player receives the .mp4 path
        // under the "video path" extra.
        assertEquals(path, player.getIntent().getStringExtra("video path"));
        // Runs the surface callbacks by hand so the player's surface-created code runs.
        surfaceCreated(player);
        TextView total = player.findViewById(R.id.reviewtotal_time);
        TextView now = player.findViewById(R.id.reviewplay_time);
        assertEquals("01:15", total.getText().toString());
        // One second of looper time moves the shown position to 00:01.
        Screens.idle(1000);
        Screens.waitFor(() -> "00:01".equals(now.getText().toString()));

        // Tapping play pauses and shows video_btn_down. After 2 s of looper time and 300 ms of
        // real time, the clock must still read 00:01.
        Screens.tap(player, R.id.reviewplay_btn);
        assertEquals(R.drawable.video_btn_down, Screens.image(player.findViewById(R.id.reviewplay_btn)));
        Screens.idle(2000);
        pause(300);
        assertEquals("paused", "00:01", now.getText().toString());
        // A second tap resumes playback, and one more second brings the clock to 00:02.
        Screens.tap(player, R.id.reviewplay_btn);
        Screens.idle(1000);
        Screens.waitFor(() -> "00:02".equals(now.getText().toString()));

        SeekBar bar = player.findViewById(R.id.reviewseekbar);
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Replays a user drag: start, progress 60, stop. The expected 00:45 is 60 % of 75 s, so
        // progress is read as a share of 100 of the length.
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 60, true);
        seek.onStopTrackingTouch(bar);
        Screens.waitFor(() -> "00:45".equals(now.getText().toString()) && bar.getProgress() == 60);

        View screen = player.findViewById(R.id.activity_player);
        View controls = player.findViewById(R.id.reviewvideo_bottom_layout);
        // A tap hides the controls and a second tap shows them. With no further touch they hide
        // again after 3 s of looper time.
        Screens.touch(screen, MotionEvent.ACTION_UP, 10, 10);
        Screens.idle(500);
        assertEquals(View.GONE, controls.getVisibility());
        Screens.touch(screen, MotionEvent.ACTION_UP, 10, 10);
        Screens.idle(500);
        assertEquals(View.VISIBLE, controls.getVisibility());
        Screens.idle(3000);
        assertEquals("hidden after 3 s", View.GONE, controls.getVisibility());
    }

    @Test
    public void missingVideoSaysPathInvalid() {
        Screens.main();
        // Opens the player directly with a path to a file that was never written.
        PlayerActivity player = Screens.open(PlayerActivity.class,
                new Intent().putExtra("video path", FileManageSys.get_record_path() + "gone.mp4"));
        surfaceCreated(player);
        assertEquals("path invalide !", ShadowToast.getTextOfLatestToast());
        assertEquals("00:00", ((TextView) player.findViewById(R.id.reviewtotal_time)).getText().toString());
    }

    @Test
    public void totalDurationFormatsMinutesAndSecondsBelowAnHour() {
        // No path is needed; getTotalDuration is called directly with whole seconds.
        PlayerActivity player = Screens.open(PlayerActivity.class, new Intent());
        assertEquals("00:09", player.getTotalDuration(9));
        assertEquals("00:42", player.getTotalDuration(42));
        assertEquals("01:05", player.getTotalDuration(65));
        // 605 s is 10 min 5 s.
        assertEquals("10:05", player.getTotalDuration(605));
        assertEquals("59:59", player.getTotalDuration(3599));
        // Only 0 to 3599 s are formatted; 3600 and negative values read 00:00.
        assertEquals("00:00", player.getTotalDuration(3600));
        assertEquals("00:00", player.getTotalDuration(-1));
    }

    @Test
    public void selectDeleteAndCopyPhotos() throws IOException {
        phoneMedia();
        LocalScanImageActivity gallery = gallery(true, 2);
        GridView grid = gallery.findViewById(R.id.photo_files_grid_view);
        // Select mode turns on and shows selectpress. Item 0 is b.jpg, the newest, so deleting it
        // leaves a.jpg.
        Screens.tap(gallery, R.id.select);
        assertEquals(R.drawable.selectpress, background(gallery.findViewById(R.id.select)));
        tapItem(grid, 0);
        Screens.tap(gallery, R.id.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Files are deleted only after the dialog's positive button is pressed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(new File(FileManageSys.get_snapshot_path(), "b.jpg").exists());
        assertTrue(new File(FileManageSys.get_snapshot_path(), "a.jpg").exists());
        assertEquals(1, grid.getAdapter().getCount());

        // Selects again and taps item 0, now a.jpg. The copy button toasts and shows down_sel,
        // then returns to down_nor some time later.
        Screens.tap(gallery, R.id.select);
        tapItem(grid, 0);
        Screens.tap(gallery, R.id.addSnapot);
        assertEquals("Copied successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.down_sel, background(gallery.findViewById(R.id.addSnapot)));
        Screens.waitFor(() -> background(gallery.findViewById(R.id.addSnapot)) == R.drawable.down_nor);
    }

    @Test
    public void deletingAVideoRemovesItAndItsThumbnail() throws IOException {
        phoneMedia();
        LocalScanImageActivity gallery = gallery(false, 1);
        // Deleting the one listed video must remove its .mp4 as well as the thumbnail the list
        // shows. The unlisted v2.mp4 stays.
        Screens.tap(gallery, R.id.select);
        tapItem(gallery.findViewById(R.id.photo_files_grid_view), 0);
        Screens.tap(gallery, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertFalse(new File(FileManageSys.get_record_path(), "v1.mp4").exists());
        assertFalse(new File(FileManageSys.get_record_path(), "v1.jpg").exists());
        assertTrue(new File(FileManageSys.get_record_path(), "v2.mp4").exists());
    }

    /**
     * Calls surfaceCreated with the fake holder on each registered callback, then idles so work
     * posted by them runs.
     */
    static void surfaceCreated(PlayerActivity player) {
        SurfaceView surface = player.findViewById(R.id.sur);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Screens.idle();
    }

    /**
     * Sleeps on the real clock, then idles the looper so work posted from other threads can show.
     * An interrupt fails the test.
     */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Screens.idle();
    }
}
