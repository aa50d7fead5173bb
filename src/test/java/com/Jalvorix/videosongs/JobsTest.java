/*
 * Runs each user job end to end under Robolectric against the stub content server: every test
 * launches the main screen through Host.launch, which waits for the first page, then clicks real
 * views and checks App's shared lists, the favourites database, toasts, dialogs and the intents
 * the app starts. Asynchronous work such as requests, drawer slides and interstitials only
 * advances while Host.waitFor or Host.settle steps the main loop, so each check on such work is
 * wrapped in waitFor. Results are read from App.getInstance(), the state all screens share.
 */
package com.Jalvorix.videosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.Jalvorix.videosongs.activities.MainTabActivity;
import com.Jalvorix.videosongs.activities.PlayerControlsDemoActivity;
import com.Jalvorix.videosongs.activities.VideoDescriptiuonActivity;
import com.Jalvorix.videosongs.adapter.NLevelAdapter;
import com.Jalvorix.videosongs.adapter.VideoAdapter;
import com.Jalvorix.videosongs.model.LatestModel;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** One test a job, through the app as it runs on a device, with the stub content server behind it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /** Whether the drawer is open, once its slide has run (Robolectric draws no frames to run it). */
    static boolean drawerOpen(MainTabActivity activity) {
        // Each call moves the drawer's settle one step; as waitFor calls it repeatedly the slide
        // finishes.
        activity.drawerLayout.computeScroll();
        return activity.drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Exact title match over the adapter's current rows; -1 until a row appears, so a wait on its
     * index holds only once its group is expanded.
     */
    static int drawerRow(MainTabActivity activity, String title) {
        NLevelAdapter adapter = (NLevelAdapter) ((ListView) activity.findViewById(R.id.listView1)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    static void tapDrawerRow(MainTabActivity activity, String title) {
        ListView listView = activity.findViewById(R.id.listView1);
        // A fresh row view from the adapter is clicked rather than a laid-out child, so the tap
        // works before the list draws; its listener sits on listItemContainer.
        listView.getAdapter().getView(drawerRow(activity, title), null, listView)
                .findViewById(R.id.listItemContainer).performClick();
    }

    static View row(MainTabActivity activity, int position, int id) throws InterruptedException {
        RecyclerView list = activity.tab1.rvVideo;
        // findViewHolderForAdapterPosition returns null until the RecyclerView has laid out and
        // bound that row; if the wait runs out the next line throws.
        Host.waitFor(() -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The first page must show two tabs, the toolbar title, three top-level drawer rows and the
     * first video of catalog.tsv.
     */
    @Test
    public void startShowsTabsBannerDrawerAndFirstPage() throws Exception {
        MainTabActivity activity = Host.launch();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Favourite", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title)).getText());
        assertEquals("Video Songs", activity.ivTitelToolbar.getText().toString());
        assertEquals(3, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
        assertEquals("Monsoon Melody - Full Video", ((TextView) row(activity, 0, R.id.videoName)).getText().toString());
    }

    /**
     * Expanding "Songs" must put "Romantic Songs" at row 2; picking it loads four videos, retitles
     * the toolbar and closes the drawer, and after a recreate the list is back to a ten-video
     * first page and the new activity's drawer still works.
     */
    @Test
    public void drawerExpandsGroupsAndPicksACategory() throws Exception {
        MainTabActivity activity = Host.launch();
        activity.imgHome.performClick();
        assertTrue(Host.waitFor(() -> drawerOpen(activity)));
        tapDrawerRow(activity, "Songs");
        assertTrue(Host.waitFor(() -> drawerRow(activity, "Romantic Songs") == 2));
        tapDrawerRow(activity, "Romantic Songs");
        assertTrue(Host.waitFor(() -> App.getInstance().list.size() == 4));
        assertEquals("Romantic Songs", activity.ivTitelToolbar.getText().toString());
        assertTrue(Host.waitFor(() -> !drawerOpen(activity)));
        // The old activity is gone after this, so the steps below reach the new one through
        // Host.controller.
        Host.controller.recreate();
        assertTrue(Host.waitFor(() -> App.getInstance().list.size() == 10));
        tapDrawerRow(Host.controller.get(), "Trailers");
        assertTrue(Host.waitFor(() -> "Trailers".equals(Host.controller.get().ivTitelToolbar.getText().toString())));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        MainTabActivity activity = Host.launch();
        // Position 9 is the last of the ten first-page videos; bringing it into view must fetch
        // the next page, giving 20.
        activity.tab1.rvVideo.scrollToPosition(9);
        assertTrue(Host.waitFor(() -> App.getInstance().list.size() == 20));
    }

    @Test
    public void searchListsOnlyMatchingTitles() throws Exception {
        MainTabActivity activity = Host.launch();
        activity.imgSearch.performClick();
        assertEquals(View.VISIBLE, activity.rlsearch.getVisibility());
        // IME_ACTION_SEARCH submits the text as a keyboard search would.
        activity.edSearchBox.setText("love");
        activity.edSearchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Scrolling to the end also lets any further page of results be requested, so the exact
        // count of 4 checks that no extra or unmatched video is added.
        activity.tab1.rvVideo.scrollBy(0, 3000);
        assertTrue(Host.waitFor(() -> App.getInstance().list.size() == 4));
        for (LatestModel video : App.getInstance().list) {
            assertTrue(video.title.toLowerCase().contains("love"));
        }
        List<LatestModel> shown = new ArrayList<>(App.getInstance().list);
        // A copy is used so App's list stays untouched; the empty filter must keep all four.
        new VideoAdapter(shown, activity).filter("");
        assertEquals(4, shown.size());
    }

    @Test
    public void heartInTheListSavesAndRemovesAFavourite() throws Exception {
        MainTabActivity activity = Host.launch();
        // The same model object from App's list is checked, so the row's heart must change the
        // shared model in place.
        LatestModel video = App.getInstance().list.get(0);
        row(activity, 0, R.id.imgFavourite).performClick();
        assertEquals("1", video.isFavourite);
        assertFalse(activity.db.isAvalable(video.songId).isEmpty());
        assertEquals(video.title + " has been Added to Favourite", ShadowToast.getTextOfLatestToast());
        row(activity, 0, R.id.imgFavourite).performClick();
        assertEquals("0", video.isFavourite);
        assertTrue(activity.db.isAvalable(video.songId).isEmpty());
    }

    @Test
    public void favouritesTabListsAndRemovesFavourites() throws Exception {
        // Two hearts, then the favourites tab must list both; removing the first one there must
        // also clear the heart of the first video in the main list while the second stays.
        MainTabActivity activity = Host.launch();
        row(activity, 0, R.id.imgFavourite).performClick();
        row(activity, 1, R.id.imgFavourite).performClick();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(2, App.getInstance().listfav.size());
        ListView favourites = activity.findViewById(R.id.lstVideo);
        favourites.getAdapter().getView(0, null, favourites).findViewById(R.id.imgFavourite).performClick();
        assertEquals(1, App.getInstance().listfav.size());
        assertEquals("0", App.getInstance().list.get(0).isFavourite);
        assertEquals("1", App.getInstance().list.get(1).isFavourite);
    }

    /** Taps the view and returns the activity that the app then starts, after any interstitial. */
    static Intent started(Activity activity, Runnable tap) throws InterruptedException {
        // peekNextStartedActivity waits without consuming, then getNextStartedActivity consumes
        // it, so a later call sees the next start; waiting also covers a start delayed until an
        // interstitial closes.
        tap.run();
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the details of the list's first video with a thumbnail tap. */
    static VideoDescriptiuonActivity firstVideosDetails(MainTabActivity activity) throws InterruptedException {
        Intent intent = started(activity, row(activity, 0, R.id.thumbnail)::performClick);
        // Robolectric records the start but runs no activity, so the details screen is built from
        // the captured intent.
        return Robolectric.buildActivity(VideoDescriptiuonActivity.class, intent).setup().get();
    }

    @Test
    public void detailsShowsTheVideoAndTogglesItsFavourite() throws Exception {
        // Details must show the video's title and description, swap the heart from like_unselect
        // to like_select on tap, save the favourite and finish on back.
        VideoDescriptiuonActivity details = firstVideosDetails(Host.launch());
        LatestModel video = App.getInstance().list.get(0);
        assertEquals(video.title, ((TextView) details.findViewById(R.id.cat_title)).getText().toString());
        assertEquals(video.description, ((TextView) details.findViewById(R.id.txtDescription)).getText().toString());
        ImageView heart = details.findViewById(R.id.imgFavourite);
        assertEquals(R.mipmap.like_unselect, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.mipmap.like_select, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("1", video.isFavourite);
        assertFalse(details.db.isAvalable(video.songId).isEmpty());
        details.imgBack.performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void playOpensThePlayerWithTheVideo() throws Exception {
        // The player must load the embed address built from the video's path and show its title.
        VideoDescriptiuonActivity details = firstVideosDetails(Host.launch());
        LatestModel video = App.getInstance().list.get(0);
        Intent intent = started(details, details.findViewById(R.id.imgVideoPlay)::performClick);
        PlayerControlsDemoActivity player = Robolectric.buildActivity(PlayerControlsDemoActivity.class, intent).setup().get();
        assertEquals("https://www.youtube.com/embed/" + video.path,
                shadowOf((WebView) player.findViewById(R.id.playerWebView)).getLastLoadedUrl());
        assertEquals(video.title, ((TextView) player.findViewById(R.id.playerTitle)).getText().toString());
    }

    @Test
    public void shareOffersTheAppToOtherApps() throws Exception {
        // Share must open a chooser wrapping an ACTION_SEND whose text holds the app's store link.
        MainTabActivity activity = Host.launch();
        Intent chooser = started(activity, activity.imgShare::performClick);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.Jalvorix.videosongs"));
    }

    @Test
    public void backAsksForARatingAndYesOpensTheStore() throws Exception {
        // Back must ask for a rating; yes opens the app's market page and finishes the screen.
        MainTabActivity activity = Host.launch();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Intent store = started(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE)::performClick);
        assertEquals("market://details?id=com.Jalvorix.videosongs", store.getDataString());
        assertTrue(activity.isFinishing());
    }

    static int interstitialsShown() {
        int shown = 0;
        for (Intent intent : shadowOf(App.getInstance()).getBroadcastIntents()) {
            // Each closed interstitial sends one broadcast starting with ONSHOWADBRODCAST, so this
            // counts interstitials shown; FRAGMENTSELECTION does not share the prefix.
            shown += intent.getAction().startsWith(App.ONSHOWADBRODCAST) ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void bannerShowsAndInterstitialsComeEveryOtherTabSwitch() throws Exception {
        // The banner must be the first child of lladverties; the count is taken after launch so
        // earlier interstitials don't matter, then going to the favourites tab shows none and
        // coming back shows one, after which the interstitial has been reloaded.
        MainTabActivity activity = Host.launch();
        assertTrue(((ViewGroup) activity.findViewById(R.id.lladverties)).getChildAt(0) instanceof AdView);
        int shown = interstitialsShown();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        assertEquals(shown, interstitialsShown());
        tabs.getTabAt(0).select();
        assertEquals(shown + 1, interstitialsShown());
        assertTrue(App.getInstance().interstitial.isLoaded());
    }
}
