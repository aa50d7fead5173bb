package com.Jalvorix.videosongs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Jalvorix.videosongs.activities.MainTabActivity;
import com.Jalvorix.videosongs.activities.VideoDescriptiuonActivity;
import com.Jalvorix.videosongs.adapter.NLevelAdapter;
import com.Jalvorix.videosongs.model.NLevelItem;
import com.Jalvorix.videosongs.model.SomeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static NLevelItem category(LinkedHashMap<String, NLevelItem> tree, String id, NLevelItem parent) {
        NLevelItem item = new NLevelItem(new SomeObject(id), parent, null);
        item.setCatID(id);
        tree.put(id, item);
        return item;
    }

    static int visibleRows(LinkedHashMap<String, NLevelItem> tree) {
        return new NLevelAdapter(tree, RuntimeEnvironment.getApplication()).getCount();
    }

    @Test
    public void aCategoryShowsOnlyWhileEveryAncestorIsExpanded() {
        LinkedHashMap<String, NLevelItem> tree = new LinkedHashMap<>();
        NLevelItem a = category(tree, "A", null);
        NLevelItem b = category(tree, "B", a);
        category(tree, "C", b);
        category(tree, "D", null);
        assertEquals(2, visibleRows(tree));
        a.setExpanded(true);
        assertEquals(3, visibleRows(tree));
        b.setExpanded(true);
        assertEquals("C", new NLevelAdapter(tree, RuntimeEnvironment.getApplication()).getItem(2).getCatID());
        a.setExpanded(false);
        assertEquals(2, visibleRows(tree));
    }

    @Test
    public void drawerGroupsCollapseEachOtherAndAPickedLeafIsDrawnApart() throws Exception {
        MainTabActivity activity = Host.launch();
        JobsTest.tapDrawerRow(activity, "Songs");
        assertTrue(Host.waitFor(() -> JobsTest.drawerRow(activity, "Romantic Songs") >= 0));
        JobsTest.tapDrawerRow(activity, "Actors");
        assertTrue(Host.waitFor(() -> JobsTest.drawerRow(activity, "Lead Actors") >= 0
                && JobsTest.drawerRow(activity, "Romantic Songs") < 0));
        JobsTest.tapDrawerRow(activity, "Actors");
        assertTrue(Host.waitFor(() -> JobsTest.drawerRow(activity, "Lead Actors") < 0));
        JobsTest.tapDrawerRow(activity, "Trailers");
        ListView listView = activity.findViewById(R.id.listView1);
        View row = listView.getAdapter().getView(JobsTest.drawerRow(activity, "Trailers"), null, listView);
        assertEquals(Color.WHITE, ((ColorDrawable) row.findViewById(R.id.listItemContainer).getBackground()).getColor());
        assertTrue(Host.waitFor(() -> App.getInstance().list.size() == 4));
    }

    @Test
    public void emptyCategoriesHideTheMenuAndLockTheDrawer() throws Exception {
        MainTabActivity activity = Host.launch("stubs/server/empty.tsv");
        assertEquals(View.GONE, activity.imgHome.getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(Gravity.LEFT));
        assertEquals(2, App.getInstance().list.size());
    }

    @Test
    public void pagingStopsAtTotalrecsAndEvenPagesShowAnInterstitial() throws Exception {
        MainTabActivity activity = Host.launch();
        int shown = JobsTest.interstitialsShown();
        activity.tab1.rvVideo.scrollToPosition(9);
        assertTrue(Host.waitFor(() -> App.getInstance().list.size() == 20));
        assertEquals(shown + 1, JobsTest.interstitialsShown());
        activity.tab1.rvVideo.scrollToPosition(19);
        assertTrue(Host.waitFor(() -> App.getInstance().list.size() == 25));
        assertEquals(shown + 1, JobsTest.interstitialsShown());
        Dialog lastProgress = ShadowDialog.getLatestDialog();
        activity.tab1.rvVideo.scrollToPosition(24);
        Host.settle();
        assertSame(lastProgress, ShadowDialog.getLatestDialog());
        assertEquals(25, App.getInstance().list.size());
    }

    @Test
    public void blankSearchIsIgnoredNoMatchShowsTheNoItemTextAndCloseReloadsPageOne() throws Exception {
        MainTabActivity activity = Host.launch();
        activity.imgSearch.performClick();
        activity.edSearchBox.setText("   ");
        activity.edSearchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.settle();
        assertEquals(10, App.getInstance().list.size());
        activity.edSearchBox.setText("xyz");
        activity.edSearchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Host.waitFor(() -> activity.tab1.tvNoItem.getVisibility() == View.VISIBLE));
        activity.ivCloseSearch.performClick();
        assertEquals(View.GONE, activity.rlsearch.getVisibility());
        assertTrue(Host.waitFor(() -> App.getInstance().list.size() == 10));
        assertEquals(View.GONE, activity.tab1.tvNoItem.getVisibility());
    }

    @Test
    public void aFailedReplyShowsItsMsgAndAFailedRequestStillRemovesTheProgressDialog() throws Exception {
        MainTabActivity activity = Host.launch();
        activity.tab1.reloadData("999", "Unknown");
        assertTrue(Host.waitFor(() -> "No such category 999".equals(ShadowToast.getTextOfLatestToast())));
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there
        try {
            activity.tab1.reloadData("384", "All");
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            assertTrue(Host.waitFor(() -> !progress.isShowing()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void aFavouriteRemovedFromDetailsOpenedOnTheFavouritesTabLeavesBothLists() throws Exception {
        MainTabActivity activity = Host.launch();
        JobsTest.row(activity, 0, R.id.imgFavourite).performClick();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView favourites = activity.findViewById(R.id.lstVideo);
        Intent intent = JobsTest.started(activity,
                () -> favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0));
        VideoDescriptiuonActivity details = Robolectric.buildActivity(VideoDescriptiuonActivity.class, intent).setup().get();
        details.findViewById(R.id.imgFavourite).performClick();
        assertTrue(App.getInstance().listfav.isEmpty());
        assertEquals("0", App.getInstance().list.get(0).isFavourite);
        activity.tab2.load();
        assertEquals(View.VISIBLE, ((View) favourites.getParent()).findViewById(R.id.tvNoItem).getVisibility());
        details.findViewById(R.id.imgFavourite).performClick();
        assertEquals("1", App.getInstance().list.get(0).isFavourite);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheDetailsThumbnailKeepsTheBitmapsAspect() throws Exception {
        VideoDescriptiuonActivity details = JobsTest.firstVideosDetails(Host.launch());
        ImageView thumb = details.findViewById(R.id.imgVideoThumb);
        assertTrue(Host.waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.mipmap.no_thumbnail));
        Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        float aspect = (float) bitmap.getWidth() / bitmap.getHeight();
        assertEquals(aspect, (float) thumb.getLayoutParams().width / thumb.getLayoutParams().height, 0.02f);
    }

    @Test
    public void withNoNetworkTheFavouritesTabShowsItsDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainTabActivity activity = Host.launch();
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            shown |= message != null && message.getText().toString().equals(context.getString(R.string.internet_not_available));
        }
        assertTrue(shown);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(View.VISIBLE, activity.tab2.getView().findViewById(R.id.tvNoItem).getVisibility());
    }

    @Test
    public void rateDialogNoClosesAndWithoutAStoreAppYesOpensTheWebPage() throws Exception {
        MainTabActivity activity = Host.launch();
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.waitFor(activity::isFinishing));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity = Host.launch();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.Jalvorix.videosongs"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Intent opened = JobsTest.started(activity, dialog.getButton(DialogInterface.BUTTON_POSITIVE)::performClick);
        assertEquals(web.getData(), opened.getData());
    }
}
