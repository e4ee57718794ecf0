/*
 * Drives the card-side screens under Robolectric against a card folder in the app cache, which the
 * board's SdCarDir points to. @Before fills the card with three photos and two recordings. Each
 * test opens the files chooser, taps a tile to reach NewLibSdCardActivity, and waits for its grid
 * to fill. It then acts on items found by name in the static ScanAdapter.picList and checks local
 * copies under SdPhotoDlPath or SdRecordDlPath, along with loadmode, progress, toasts and dialogs.
 */
package com.renberio.symago;

import static com.renberio.symago.PhoneFilesTest.chooser;
import static com.renberio.symago.PhoneFilesTest.photo;
import static com.renberio.symago.PhoneFilesTest.tile;
import static com.renberio.symago.PhoneFilesTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.renberio.adapter.ScanAdapter;
import com.renberio.bean.ScanImage;
import com.zenvevan.lgwifilib.LogicWiFi;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The files on the board's SD card: counts, gallery, photo pager, player, downloads, select and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardFilesTest {
    /**
     * The board singleton; tests set its fields and read its download folders.
     */
    private final LogicWiFi board = LogicWiFi.getInstance();
    private File card;

    @Before
    public void fillTheCard() throws IOException {
        // A fresh card folder under the app's cache dir, assigned to SdCarDir before any screen
        // opens.
        card = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
        board.SdCarDir = card;
        photo(card.getPath(), "p1.jpg", 1_000_000);
        photo(card.getPath(), "p2.jpg", 2_000_000);
        photo(card.getPath(), "p3.jpg", 3_000_000);
        video(card.getPath(), "r1.mp4", 4_000_000);
        video(card.getPath(), "r2.mp4", 5_000_000);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /**
     * Opens a chooser with chooser(true) and goes on to the photo or recording gallery.
     */
    private NewLibSdCardActivity gallery(boolean photos, int expected) {
        return gallery(chooser(true), photos, expected);
    }

    private static NewLibSdCardActivity gallery(FilesActivity files, boolean photos, int expected) {
        // Tile 0 opens the photos and tile 1 the recordings.
        tile(files, photos ? 0 : 1).performClick();
        NewLibSdCardActivity gallery = Screens.next(files);
        // The grid fills asynchronously, so wait (limit 20) until the adapter holds the expected
        // count.
        Screens.waitFor(20, () -> grid(gallery).getAdapter().getCount() == expected);
        return gallery;
    }

    private static GridView grid(NewLibSdCardActivity gallery) {
        return gallery.findViewById(R.id.photo_files_grid_view);
    }

    /**
     * Looks the item up by file name in the static picList; throws AssertionError naming the file
     * when it is absent, which fails the test.
     */
    private static ScanImage item(NewLibSdCardActivity gallery, String name) {
        for (ScanImage image : ScanAdapter.picList) {
            if (image.getFileName().equals(name)) {
                return image;
            }
        }
        throw new AssertionError("no item " + name);
    }

    private static void tap(NewLibSdCardActivity gallery, String name) {
        GridView grid = grid(gallery);
        int position = ScanAdapter.picList.indexOf(item(gallery, name));
        // Builds the item's view from the adapter and clicks it, passing the position as both
        // position and id, then idles so posted work runs.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Screens.idle();
    }

    /** Selects one item and confirms Delete. */
    private static void delete(NewLibSdCardActivity gallery, String name) {
        Screens.tap(gallery, R.id.select);
        tap(gallery, name);
        Screens.tap(gallery, R.id.delete);
        // The positive button of the newest dialog confirms the deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void chooserShowsTheCardsCounts() {
        FilesActivity files = chooser(true);
        Screens.idle();
        // Tiles 2 and 3 show the counts: the 3 photos and 2 recordings put on the card in @Before.
        assertEquals("3", ((TextView) tile(files, 2)).getText().toString());
        assertEquals("2", ((TextView) tile(files, 3)).getText().toString());
    }

    @Test
    public void photosAreFetchedOneAtATimeInListOrderAndShownOnce() {
        FilesActivity files = chooser(true);
        tile(files, 0).performClick();
        NewLibSdCardActivity gallery = Screens.next(files);
        File[] fetched = {new File(board.SdPhotoDlPath, "p1.jpg"), new File(board.SdPhotoDlPath, "p2.jpg"),
                new File(board.SdPhotoDlPath, "p3.jpg")};
        // Runs the main looper one task at a time until p3's local copy is as long as its card
        // original.
        while (!fetched[2].exists() || fetched[2].length() < new File(card, "p3.jpg").length()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Whenever copy i exists, copy i-1 must already match its source length, which proves
            // the photos download one after another in list order.
            for (int i = 1; i < 3; i++) {
                if (fetched[i].exists()) {
                    assertEquals("the one before is complete", new File(card, fetched[i - 1].getName()).length(), fetched[i - 1].length());
                }
            }
        }
        Screens.waitFor(20, () -> grid(gallery).getAdapter().getCount() == 3);
        // Idling a further 200 and still counting 3 shows that no file was added to the grid
        // twice.
        Screens.idle(200);
        assertEquals("each file shown once", 3, grid(gallery).getAdapter().getCount());
    }

    @Test
    public void cardPhotoOpensInThePagerAtTheTappedPhoto() throws Exception {
        NewLibSdCardActivity gallery = gallery(true, 3);
        // The pager lists the phone copies newest first: here the grid's order reversed.
        for (int i = 0; i < 3; i++) {
            // Sets the i-th grid item's copy to 1,000,000 ms times (i+1): item 0 gets 1,000,000
            // (oldest) and item 2 gets 3,000,000 (newest), so the pager's newest-first order is
            // the grid reversed.
            new File(board.SdPhotoDlPath, ScanAdapter.picList.get(i).getFileName()).setLastModified(1_000_000L * (i + 1));
        }
        String first = ScanAdapter.picList.get(0).getFileName();
        tap(gallery, first);
        ImagePagerActivity pager = Screens.next(gallery);
        ViewPager pages = pager.findViewById(R.id.image_pager);
        assertEquals(3, pages.getAdapter().getCount());
        // The list is private, so it is read by reflection to map the current page to its path.
        java.lang.reflect.Field photos = ImagePagerActivity.class.getDeclaredField("photos");
        photos.setAccessible(true);
        assertEquals(new File(board.SdPhotoDlPath, first).getAbsolutePath(),
                ((java.util.List<?>) photos.get(pager)).get(pages.getCurrentItem()));
    }

    @Test
    public void recordingsAreListedAsThumbnails() {
        gallery(false, 2);
        // Only the thumbnail, named after the video plus ".jpg", is fetched; the recording itself
        // stays on the card.
        assertTrue(new File(board.SdRecordDlPath, "r1.mp4.jpg").exists());
        assertFalse(new File(board.SdRecordDlPath, "r1.mp4").exists());
        // loadmode 1 marks an item whose recording is not downloaded.
        assertEquals(1, ScanAdapter.picList.get(0).getLoadmode());
    }

    @Test
    public void tappedRecordingDownloadsToFullProgressThenPlays() {
        NewLibSdCardActivity gallery = gallery(false, 2);
        tap(gallery, "r1.mp4");
        // Option 0 of the item's dialog starts the download, and loadmode becomes 2 while it runs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ScanImage r1 = item(gallery, "r1.mp4");
        assertEquals(2, r1.getLoadmode());
        Screens.idle(30);
        assertTrue("progress shows on the way", r1.getLoadProgress() > 0 && r1.getLoadProgress() < 100);
        // loadmode 3 marks a finished download, at which point progress must read 100.
        Screens.waitFor(20, () -> r1.getLoadmode() == 3);
        assertEquals(100, r1.getLoadProgress());
        File local = new File(board.SdRecordDlPath, "r1.mp4");
        assertEquals(20000, local.length());

        // Registers 65,000 ms of duration for the local file, so the player can report 01:05 as
        // its total time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(65_000, 0));
        tap(gallery, "r1.mp4");
        PlayerActivity player = Screens.next(gallery);
        // A downloaded item opens the player with the local copy in the "video path" extra.
        assertEquals(local.getPath(), player.getIntent().getStringExtra("video path"));
        PhoneFilesTest.surfaceCreated(player);
        assertEquals("01:05", ((TextView) player.findViewById(R.id.reviewtotal_time)).getText().toString());
    }

    @Test
    public void downloadingItemOffersCancelAndFailuresResetProgress() throws Exception {
        // 4,000,000 zero bytes make the transfer long enough to still be running during the taps
        // below.
        java.nio.file.Files.write(new File(card, "r1.mp4").toPath(), new byte[4_000_000]);
        NewLibSdCardActivity gallery = gallery(false, 2);
        tap(gallery, "r1.mp4");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ScanImage r1 = item(gallery, "r1.mp4");
        Screens.idle(30);
        tap(gallery, "r2.mp4");
        // A tap on another item while a download runs gives this toast instead of a dialog.
        assertEquals("The last video have not download,please Waiting for a moment..", ShadowToast.getTextOfLatestToast());
        // Only an item still marked downloading once taps are let through gets the cancel dialog.
        java.lang.reflect.Field busy = NewLibSdCardActivity.class.getDeclaredField("isDownLoading");
        busy.setAccessible(true);
        // Forces the gallery's busy flag off by reflection so the tap on r1 reaches its dialog.
        busy.set(gallery, false);
        tap(gallery, "r1.mp4");
        assertEquals("Cancel Download", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Cancelling returns the item to loadmode 1.
        assertEquals(1, r1.getLoadmode());
        Screens.closeAll();

        gallery = gallery(false, 2);
        // Removing r2 from the card makes its download fail.
        new File(card, "r2.mp4").delete();
        tap(gallery, "r2.mp4");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ScanImage r2 = item(gallery, "r2.mp4");
        Screens.idle();
        assertEquals("failed download back to 0", 0, r2.getLoadProgress());
        assertFalse(new File(board.SdRecordDlPath, "r2.mp4").exists());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        tap(gallery, "r1.mp4");
        // After a failure the gallery takes taps again: a new dialog replaces the failed one.
        assertNotSame("taps open the options again", failed, ShadowAlertDialog.getLatestAlertDialog());

        LogicWiFi.lgSdCarDlState timeout = new LogicWiFi.lgSdCarDlState();
        timeout.FileName = "r2.mp4";
        timeout.FileType = 3;
        timeout.Even = -7;
        // Feeds the callback directly with file type 3 and Even -7 for r2; the test expects this
        // combination to give the timeout toast.
        gallery.CallbackSdCarDlState(timeout);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The downLoads is timeout"));
    }

    @Test
    public void downloadsEndingInSelectionModeLetTapsThroughAgain() {
        NewLibSdCardActivity gallery = gallery(false, 2);
        tap(gallery, "r1.mp4");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The download is started and selection mode is entered, so the transfer ends while
        // selection mode is on.
        Screens.tap(gallery, R.id.select);
        ScanImage r1 = item(gallery, "r1.mp4");
        Screens.waitFor(20, () -> r1.getLoadmode() == 3);
        assertEquals(20000, new File(board.SdRecordDlPath, "r1.mp4").length());
        // Idles past the period that follows a finished copy before starting the next round.
        Screens.idle(2000);

        new File(card, "r2.mp4").delete();
        Screens.tap(gallery, R.id.select);
        tap(gallery, "r2.mp4");
        // With r2 selected and missing from the card, addSnapot starts a download that fails.
        Screens.tap(gallery, R.id.addSnapot);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(gallery, "r2.mp4");
        // A new dialog shows that the failed item reopens its options.
        assertNotSame("the failed item offers its options", before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void reopenedRecordingsFollowADownloadStartedBefore() throws Exception {
        // A 2,000,000-byte r1 keeps the first download running while the gallery is left.
        java.nio.file.Files.write(new File(card, "r1.mp4").toPath(), new byte[2_000_000]);
        FilesActivity files = chooser(true);
        NewLibSdCardActivity gallery = gallery(files, false, 2);
        tap(gallery, "r1.mp4");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.idle(30);
        gallery.onBackPressed();
        // Drives the last opened screen through pause, stop and destroy, as leaving it would.
        Screens.opened.get(Screens.opened.size() - 1).pause().stop().destroy();

        tile(files, 1).performClick();
        Screens.next(files);
        File local = new File(board.SdRecordDlPath, "r1.mp4");
        // Passes only when the download started before completes to full size after the recordings
        // gallery is rebuilt.
        Screens.waitFor(100, () -> local.length() == 2_000_000);
        Screens.idle(100);
    }

    @Test
    public void selectedRecordingsDownloadInTurnAndDeleteRemovesOnlyTheChosen() throws Exception {
        // Each transfer takes longer than the two seconds that follow a "Copied successfully".
        for (String name : new String[] {"r1.mp4", "r2.mp4", "r3.mp4"}) {
            // The third file r3 is new, so the recordings gallery now lists three items.
            java.nio.file.Files.write(new File(card, name).toPath(), new byte[1_000_000]);
        }
        NewLibSdCardActivity gallery = gallery(false, 3);
        Screens.tap(gallery, R.id.select);
        // Selection order is r3, r2, r1; the first toast finds r3 done and r1 still waiting, so
        // the downloads run in the order selected.
        tap(gallery, "r3.mp4");
        tap(gallery, "r2.mp4");
        tap(gallery, "r1.mp4");
        assertTrue(gallery.findViewById(R.id.addSnapot).isEnabled());
        Screens.tap(gallery, R.id.addSnapot);
        ScanImage r1 = item(gallery, "r1.mp4"), r3 = item(gallery, "r3.mp4");
        Screens.waitFor(100, () -> ShadowToast.shownToastCount() == 1);
        assertEquals(3, r3.getLoadmode());
        assertEquals("the others wait their turn", 2, r1.getLoadmode());
        // A disabled Delete button shows that the selection was cleared when the downloads
        // started.
        assertFalse("the selection is emptied", gallery.findViewById(R.id.delete).isEnabled());
        Screens.waitFor(100, () -> ShadowToast.shownToastCount() == 3);
        // Three toasts are awaited, one per file, and the last one reads "Copied successfully".
        assertEquals("each scanned", "Copied successfully", ShadowToast.getTextOfLatestToast());
        for (String name : new String[] {"r1.mp4", "r2.mp4", "r3.mp4"}) {
            assertEquals(3, item(gallery, name).getLoadmode());
            assertEquals(1_000_000, new File(board.SdRecordDlPath, name).length());
        }
        Screens.idle(2000);

        // Deleting removes both the card file and its local copy, and only for the chosen item;
        // the grid drops to 2.
        delete(gallery, "r1.mp4");
        assertFalse(new File(card, "r1.mp4").exists());
        assertFalse(new File(board.SdRecordDlPath, "r1.mp4").exists());
        for (String name : new String[] {"r2.mp4", "r3.mp4"}) {
            assertTrue(new File(card, name).exists());
            assertTrue(new File(board.SdRecordDlPath, name).exists());
        }
        assertEquals(2, grid(gallery).getAdapter().getCount());
        Screens.closeAll();

        // Photos follow the same rule: deleting p1 removes it from the card and from
        // SdPhotoDlPath.
        gallery = gallery(true, 3);
        delete(gallery, "p1.jpg");
        assertFalse(new File(card, "p1.jpg").exists());
        assertFalse(new File(board.SdPhotoDlPath, "p1.jpg").exists());
        assertEquals(2, grid(gallery).getAdapter().getCount());
    }
}
