/*
 * Builds the main screen: a toolbar, a left drawer holding MenuLeftFragment, and a ViewPager tied
 * to a TabLayout whose pages are a video list and a favourites list. Tab selection, drawer
 * broadcasts and onResume all call load or reloadData on the fragment references that the pager
 * adapter records in tab1 and tab2. Tab selection and category picks share the App singleton's
 * countAdd counter, and an interstitial is tried on odd counts from the network App.ad_network
 * chooses. The receiver registered at the end of onCreate is unregistered in onDestroy, so the two
 * must stay paired.
 */
package com.Jalvorix.videosongs.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Jalvorix.videosongs.App;
import com.Jalvorix.videosongs.R;
import com.Jalvorix.videosongs.apputils.AppConstant;
import com.Jalvorix.videosongs.apputils.AppUtils;
import com.Jalvorix.videosongs.apputils.DatabaseHelper;
import com.Jalvorix.videosongs.fragment.BaseFragment;
import com.Jalvorix.videosongs.fragment.FavouriteFragment;
import com.Jalvorix.videosongs.fragment.MenuLeftFragment;
import com.Jalvorix.videosongs.fragment.VideoFragment;

public class MainTabActivity extends BaseActivity {
	public DrawerLayout drawerLayout;
	public App app;
	public MenuLeftFragment mFrag;
	/**
	 * Five slots exist, but createTabView fills only index 0, and index 1 only when isShow is
	 * true, so the other slots stay null.
	 */
	private final String[] LABEL = new String[5];
	/**
	 * Indexed by tab position in createTabView, which reads only positions 0 and 1.
	 */
	private static final int[] ICONS = {R.drawable.group_video,R.drawable.group_favourite};
	public VideoFragment tab1;
	public FavouriteFragment tab2;
	public Toolbar toolbar;
	public RelativeLayout rlToolBar;
	public ImageView  imgHome, imgShare;
	public DatabaseHelper db;
	 public TextView ivTitelToolbar;
	 protected LinearLayout adMobLayout;
	 public RelativeLayout rlsearch;
	 public EditText edSearchBox;
	 public ImageView ivCloseSearch,imgSearch,imgBack;

	public FrameLayout llbackground;
	public ViewPager viewPager;
	/**
	 * Gates both the second tab and its label; since the adapter count comes from
	 * tabLayout.getTabCount(), setting it false leaves the pager with a single page.
	 */
	boolean isShow=true;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		app=App.getInstance();
		// Reset to 0 because onResume uses currentTab to pick which fragment to reload, and the
		// pager starts on page 0.
		app.currentTab=0;
		db=new DatabaseHelper(getApplicationContext());
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ivTitelToolbar = (TextView) findViewById(R.id.ivTitelToolbar);
        adMobLayout=(LinearLayout) findViewById(R.id.lladverties);
        imgBack=(ImageView) findViewById(R.id.imgBack);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgSearch=(ImageView) findViewById(R.id.imgSearch);
		rlToolBar=(RelativeLayout) findViewById(R.id.rlToolBar);
		rlsearch=(RelativeLayout) findViewById(R.id.rlsearch);
		edSearchBox=(EditText) findViewById(R.id.edSearchBox);
		ivCloseSearch=(ImageView) findViewById(R.id.ivCloseSearch);
        llbackground=(FrameLayout) findViewById(R.id.llbackground);
        imgBack.setVisibility(View.GONE);
         rlsearch.setVisibility(View.GONE);
         rlToolBar.setVisibility(View.VISIBLE);
		 ivTitelToolbar.setText(R.string.app_name);
		 imgHome.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 openLeftDrawer();
			 }
		 });
		 imgShare.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				 shareApp();
			 }
		 });

		// Initializing the TabLayout
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(0)));
		if(isShow)
			tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(1)));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		// Initializing ViewPager
		viewPager = (ViewPager) findViewById(R.id.pager);

		// Creating TabPagerAdapter adapter
		final PagerAdapter adapter = new PagerAdapter( getSupportFragmentManager(), tabLayout.getTabCount());
		viewPager.setAdapter(adapter);

		// Set TabSelectedListener
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {

				app.countAdd++;
				// Example: the first selection moves countAdd from 0 to 1, 1 % 2 == 1, so an ad is
				// tried; the next makes it 2 and skips. The ad shows only if the chosen network
				// reports it ready or loaded, yet the count advances either way.
				if (app.countAdd % 2 == 1 &&! AppConstant.isAdPolicyNone) {
					if(App.ad_network) {
						if (app.mInterstitialAd.isReady()) {
							app. mInterstitialAd.show();
						}
					} else {
						if (App.getInstance().interstitial.isLoaded()) {
							app.interstitial.show();
						}
					}
				}

				switch (tab.getPosition()) {
					case 0:
						// tab1 is null until the pager first builds page 0; in that case
						// currentTab is not updated and nothing loads.
						if (tab1 != null) {
							app.currentTab=0;
							tab1.load();

						}
						break;

					case 1:
						if (tab2 != null) {
							app.currentTab=1;
							tab2.load();
						}
						break;

				}
				// For swipes the pager is already on this page, so this only moves it for tab
				// clicks.
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		call(adMobLayout);

		if(AppConstant.isAdPolicyNone){
			adMobLayout.setVisibility(View.GONE);
		}


		FragmentTransaction t=getSupportFragmentManager().beginTransaction();
		mFrag=new MenuLeftFragment();
		t.replace(R.id.menu_frame_left, mFrag);
		t.commit();
		// Any broadcast with action App.FRAGMENTSELECTION reaches categoryReceiver from here until
		// onDestroy.
		registerReceiver(categoryReceiver, new IntentFilter(App.FRAGMENTSELECTION));
	}
	public void openLeftDrawer() {
		drawerLayout.openDrawer(Gravity.LEFT);
	}


	/**
	 * Each broadcast closes the drawer and returns to page 0; with an "id" extra it runs the same
	 * odd-count ad check as tab selection and reloads the video list with that id and title.
	 * Afterwards, when App.isCatFound is false, it hides the menu button and locks the drawer
	 * closed.
	 */
	BroadcastReceiver categoryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			drawerLayout.closeDrawers();
			viewPager.setCurrentItem(0);
			if(intent.hasExtra("id"))
			{
				app.countAdd++;
				if (app.countAdd % 2 == 1 &&!AppConstant.isAdPolicyNone) {
					if(App.ad_network){
						if (app.mInterstitialAd.isReady()) {
							app.mInterstitialAd.show();
						}
					} else {
						if (app.interstitial.isLoaded()) {
							app.interstitial.show();
						}
					}
				}
				// tab1 is set only by the adapter, so this relies on page 0 having been created
				// before the broadcast arrives.
				tab1.reloadData(intent.getStringExtra("id"),intent.getStringExtra("title"));

			}
			if (!App.getInstance().isCatFound) {
				imgHome.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

			}

		}
	};

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Do you want to rate this app?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// The market URI goes to an installed store app; if no activity handles it, the
				// same package page is opened over http instead.
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
				dialog.dismiss();
				finish();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		alert.create();
		alert.show();
	}

	public void closeLeftDrawer(){
		drawerLayout.closeDrawer(Gravity.LEFT);
	}

	public void showSimpleOne(){
		AppUtils.showSimpleProgressDialog(MainTabActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(categoryReceiver);
		// Removes any progress dialog started through showSimpleOne so it does not outlive the
		// activity.
		AppUtils.removeSimpleProgressDialog();
	}

	// Tab Adapter Class
	class PagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Fixed at construction from the tab count; getCount returns it unchanged.
		 */
		int mNumOfTabs;

		public PagerAdapter(FragmentManager fm, int NumOfTabs) {
			super(fm);
			this.mNumOfTabs = NumOfTabs;
		}

		@Override
		public Fragment getItem(int position) {
			// The same Bundle is reused: VideoFragment gets a fixed default id and title, while
			// FavouriteFragment receives it empty.
			Bundle bd = new Bundle();
			switch (position) {
				case 0:
					// The adapter stores each fragment it builds in tab1 or tab2 so the listeners
					// can call load on it; instantiateItem stores the ones the pager restores after
					// a recreation. These fields stay null until the pager first asks for that page,
					// which is why the tab callers check for null.
					tab1 = new VideoFragment();
					bd.putString("id","384");
					bd.putString("title","All");
					tab1.setArguments(bd);
					return tab1;

				case 1:

					tab2 = new FavouriteFragment();
					tab2.setArguments(bd);
					return tab2;
				// With at most two tabs the pager never asks for positions past 1.
				default:
					return null;
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every position other than 0 is cast to FavouriteFragment, which holds only while the
			// count is at most 2.
			Object fragment = super.instantiateItem(container, position);
			if (position == 0) {
				tab1 = (VideoFragment) fragment;
			} else {
				tab2 = (FavouriteFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mNumOfTabs;
		}
	}

	/**
	 * Only tab indices 0 and 1 get a title and icon; any other value returns an empty tab view.
	 */
	public View createTabView(int index) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabs_custome, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tab_title);
		ImageView imgTab = (ImageView) view.findViewById(R.id.imgTab);
		ImageView imgTabCust = (ImageView) view.findViewById(R.id.imgTabCust);
		imgTabCust.setVisibility(View.GONE);
		// Labels are re-read from resources on every call, so a language change shows up in tabs
		// built afterwards.
		LABEL[0]=getResources().getString(R.string.video);
		if(isShow)
			LABEL[1]=getResources().getString(R.string.favourite);


		if (index==0) {
			tvTitle.setTextColor(getResources().getColorStateList(R.color.group_text_selector));
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.setText(LABEL[index]);
			imgTab.setBackgroundResource(ICONS[index]);
			imgTabCust.setImageResource(R.mipmap.ic_launcher);
		} else {
			// Same setup as index 0; imgTabCust gets an icon but stays GONE from the earlier
			// setVisibility call.
			if (index==1) {
				tvTitle.setTextColor(getResources().getColorStateList(R.color.group_text_selector));
				tvTitle.setGravity(Gravity.CENTER);
				tvTitle.setText(LABEL[index]);
				imgTab.setBackgroundResource(ICONS[index]);
				imgTabCust.setImageResource(R.mipmap.ic_launcher);

			}
		}

		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When ads are not loaded through the policy path, each resume initialises the network
		// chosen by App.ad_network again.
		if(!AppConstant.isLoadAdWithPolicy){
		    Log.e("MyAd","MainTabActivity");
		    if(App.ad_network)
                App.getInstance().initInMobi();
            else
                App.getInstance().initAd();
        }

		// Any currentTab value other than 0 takes the favourites path; nothing loads while the
		// matching field is still null.
		if(app.currentTab==0)
		{
			if (tab1 != null) {

				tab1.load();
			}
		}
		else {
			if (tab2 != null) {
				tab2.load();
			}
		}
	}
}
