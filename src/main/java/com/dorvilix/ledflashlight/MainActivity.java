/*
 * Runs a flashlight screen in which the on/off button's selected state decides whether light
 * should be on, and fLToggle turns that into open() or close() on a camera opened once by
 * prepareCamera, or into a screen-flash view when no camera could be opened. A level control picks
 * steady light, a fixed-rate blink or a timed sequence. In the blink and sequence modes a single
 * Runnable on mHandler flips the light each tick and re-posts itself through sos(). Lifecycle
 * callbacks relight after resume, stop the loop on pause, and release the camera, sound pool and
 * receiver on destroy. Around this sit a navigation drawer, a popup menu, banner and interstitial
 * ads, and a receiver that redoes the banner setup after an ads purchase.
 */
package com.dorvilix.ledflashlight;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.dorvilix.ledflashlight.util.AppUtils;
import com.dorvilix.ledflashlight.util.InAppPurchaseManager;
import com.dorvilix.ledflashlight.util.SettingsPreferences;
import com.dorvilix.ledflashlight.view.GearView;
import com.dorvilix.ledflashlight.view.LevelView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements
        View.OnClickListener {

    /**
     * Main-thread handler that carries mRunnable; every tick is posted and removed through this
     * one instance, so removeCallbacks here stops the loop.
     */
    private Handler mHandler = new Handler();

    private Camera mCamera;
    private Parameters parameters;
    private SurfaceHolder mHolder;
    private boolean mIsAdshow = false;
    /**
     * True between open() and close(); fLToggle(true) opens and starts a tick only while this is
     * false, so repeated on-requests do not restart the camera.
     */
    private boolean mIsOpen = false;
    /**
     * Set when cameraUseing shows its dialog and never cleared, so that dialog appears at most
     * once per activity instance.
     */
    private boolean mIsShowDialog = false;

    private Button moffon;
    private View soundBtn;
    private ImageView mLight_img;

    private Builder builder;
    /**
     * Screen brightness read in init; it stays 0 when the setting is missing.
     */
    private int backlight;
    private SoundPool mSoundPool;
    private boolean isSound;
    private GearView gearView;

    private LevelView mLevel_view = null;

    private ActionBrodcastListener mActionBroadcastReceiver;
    /**
     * Position in mSosSequence; it advances only in sequence mode, after each off phase, wraps by
     * modulo, and is reset to 0 on every button press and on a lit resume.
     */
    private int mSosIndex = 0;
    /**
     * Tick delays in milliseconds for sequence mode; each entry times one on span and the off span
     * after it.
     */
    private int[] mSosSequence = {500, 500, 500, 1000, 1000, 1000, 500, 500, 500};
    /**
     * 1 means steady light, 2 to 10 a fixed-rate blink and 11 the timed sequence; setSosLevel sets
     * it from the level control.
     */
    private int sosLevel = 1;
    /**
     * True while ticks should flip the light; when false a tick only applies the button's state.
     */
    private boolean sosing = false;

    private ListView mDrawerList;
    DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<NavDrawerItem> mNavigationDrawerItems;
    private MenuAdapter mMenuAdapter;
    private Context mContext;
    private CharSequence mTitle;
    private String[] mNavigationMenuTitles;
    private TypedArray mNavigationMenuIcons;
    /**
     * Presses of the on/off button since the last interstitial attempt; with finalCount at 2, an
     * ad is tried on every third press.
     */
    private int count = 0;
    private int finalCount = 2;
    private SurfaceView mSurfaceView;
    /**
     * Shown in place of the torch when open() has no camera.
     */
    private View mScreenFlash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // disable screen timeout
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Change the brightness of the screen to highest when enter flashlight
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The screen runs at full brightness while this window is shown.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
        setContentView(R.layout.activity_main);

        initAds();

        initInterstitial();

        // Registered here and undone in onDestroy through unRegisterBroadcast.
        registerBroadcast();

        // findViews must run before init, because init wires listeners onto the views looked up
        // here and opens the camera.
        findViews();

        init();

        // initDrawer assigns mDrawerLayout, which the drawer button listener below and
        // onPostCreate both use.
        initDrawer();

        findViewById(R.id.pop_up_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupButtonClick(v);
            }
        });

        findViewById(R.id.drawer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
    }

    /**
     * Builds the drawer from two parallel resource arrays, where entry i takes title i and icon i,
     * with -1 when an icon id is missing. Both arrays need at least seven entries or the indexing
     * fails. The TypedArray is recycled once read and must not be used afterwards.
     */
    private void initDrawer() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.left_drawer);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mNavigationMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        mNavigationMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        mNavigationDrawerItems = new ArrayList<NavDrawerItem>();
        mNavigationDrawerItems.add(new NavDrawerItem(mNavigationMenuTitles[0], mNavigationMenuIcons.getResourceId(0, -1)));
        mNavigationDrawerItems.add(new NavDrawerItem(mNavigationMenuTitles[1], mNavigationMenuIcons.getResourceId(1, -1)));
        mNavigationDrawerItems.add(new NavDrawerItem(mNavigationMenuTitles[2], mNavigationMenuIcons.getResourceId(2, -1)));
        mNavigationDrawerItems.add(new NavDrawerItem(mNavigationMenuTitles[3], mNavigationMenuIcons.getResourceId(3, -1)));
        mNavigationDrawerItems.add(new NavDrawerItem(mNavigationMenuTitles[4], mNavigationMenuIcons.getResourceId(4, -1)));
        mNavigationDrawerItems.add(new NavDrawerItem(mNavigationMenuTitles[5], mNavigationMenuIcons.getResourceId(5, -1)));
        mNavigationDrawerItems.add(new NavDrawerItem(mNavigationMenuTitles[6], mNavigationMenuIcons.getResourceId(6, -1)));
        mNavigationMenuIcons.recycle();


        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        mMenuAdapter = new MenuAdapter(this);
        mMenuAdapter.setList(mNavigationDrawerItems);
        mDrawerList.setAdapter(mMenuAdapter);
    }

    /**
     * Forwards drawer row clicks, by position, to onDrawerItemClick.
     */
    private class SlideMenuClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onDrawerItemClick(position, view);
        }
    }

    /**
     * Position 0 sends feedback by email, and positions 1 to 6 open fixed store listing pages.
     * Every handled row also closes the drawer, and other positions do nothing. These positions
     * must stay in step with the item order built in initDrawer.
     */
    private void onDrawerItemClick(int position, View view) {
        switch (position) {
            case 0:
                AppUtils.sendFeedbackByEmail(mContext);
                mDrawerLayout.closeDrawers();
                break;
            case 1:
                AppUtils.launchUrl(mContext, "https://play.google.com/store/apps/details?id=com.dorvilix.gps.route.finder.maps");
                mDrawerLayout.closeDrawers();
                break;
            case 2:
                AppUtils.launchUrl(mContext, "https://play.google.com/store/apps/details?id=com.dorvilix.sketchphoto.makerpro");
                mDrawerLayout.closeDrawers();

                break;
            case 3:
                AppUtils.launchUrl(mContext, "https://play.google.com/store/apps/details?id=com.dorvilix.videodownloader.forfacebook");
                mDrawerLayout.closeDrawers();
                break;
            case 4:
                AppUtils.launchUrl(mContext, "https://play.google.com/store/apps/details?id=com.dorvilix.mvplayer.audioplayer");
                mDrawerLayout.closeDrawers();
                break;
            case 5:
                AppUtils.launchUrl(mContext, "https://play.google.com/store/apps/details?id=com.dorvilix.callernameannouncer.talker");
                mDrawerLayout.closeDrawers();
                break;
            case 6:
                AppUtils.launchUrl(mContext, "https://play.google.com/store/apps/details?id=com.dorvilix.app.share.as");
                mDrawerLayout.closeDrawers();
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is kept in mTitle, and the support action bar must exist here or this call
        // throws.
        mTitle = title;
        getSupportActionBar().setTitle(mTitle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
        // setTheme uses mDrawerList, so it relies on initDrawer having run in onCreate.
        setTheme();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its indicator matches the new layout.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void setTheme() {
        mDrawerList.setBackgroundColor(getResources().getColor(R.color.slider_color));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item opens or closes the drawer, and the event is still passed to super
                // afterwards.
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                } else {
                    mDrawerLayout.openDrawer(mDrawerList);
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the popup afresh on each click and hides the remove-ads entry once
     * SettingsPreferences reports the purchase.
     */
    public void onPopupButtonClick(View button) {
        PopupMenu popup = new PopupMenu(this, button);

        popup.getMenuInflater().inflate(R.menu.popup_menu,
                popup.getMenu());

        MenuItem item = popup.getMenu().findItem(R.id.menu_remove_ads);

        if (SettingsPreferences.isRemoveAds(mContext)) {
            item.setVisible(false);
        } else {
            item.setVisible(true);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are told apart by comparing their title text, ignoring case, with string
                // resources, so two entries with equal titles would both take the first matching
                // branch. Returning true marks every click as handled, matched or not.
                String title = (String) item.getTitle();

                if (title.equalsIgnoreCase(getString(R.string.about))) {

                    AppUtils.showAbout(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.more_app))) {

                    AppUtils.moreAppClicked(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.update))) {

                    AppUtils.updateApp(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.rate_app))) {

                    AppUtils.updateRateClicked(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.feedback))) {

                    AppUtils.sendFeedbackByEmail(mContext);

                } else if (title.equalsIgnoreCase(getString(R.string.remove_ads))) {

                    // Starts the purchase flow for the remove-ads product id; the receiver from
                    // registerBroadcast listens for the matching purchase action.
                    InAppPurchaseManager.getInstance().startPurchaseFlow(MainActivity.this,
                            "com.dorvilix.ledflashlight.removeads");

                } else if (title.equalsIgnoreCase(getString(R.string.privacy_policy))) {

                    AppUtils.launchUrl(mContext, "http://policy.example/PP/privacy.html");

                }
                return true;
            }
        });

        popup.show();
    }

    /**
     * Listens for the remove-ads purchase action for the activity's whole life;
     * unRegisterBroadcast undoes this.
     */
    private void registerBroadcast() {
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        // The null check and the reset to null make a second call do nothing.
        if (mActionBroadcastReceiver != null) {
            mContext.unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    /*Find resource*/
    private void findViews() {
        gearView = findViewById(R.id.topGear);
        moffon = findViewById(R.id.on_off);
        soundBtn = findViewById(R.id.sound);

        mSurfaceView = findViewById(R.id.preview);
        mHolder = mSurfaceView.getHolder();
        mLight_img = findViewById(R.id.light_img);
        mLevel_view = findViewById(R.id.level_view);
        mScreenFlash = findViewById(R.id.screen_flash);
    }

    private void init() {

        // A missing brightness setting is swallowed, leaving backlight at 0.
        try {
            backlight = Settings.System.getInt(
                    getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);

        } catch (Settings.SettingNotFoundException e) {
        }

        // The camera is opened here once, so later on-requests can light the torch without another
        // Camera.open.
        prepareCamera();

        moffon.setOnClickListener(this);

        // Each level change plays the click and passes the new level to setSosLevel; gearView is
        // handed to the level view alongside the listener.
        mLevel_view.setmLevelListener(new LevelView.LevelListener() {
            @Override
            public void LevelAction(int position) {
                playSound();
                setSosLevel(position);
            }
        }, gearView);

        // Gear scrolling is forwarded to the level view as type, delta and position.
        gearView.setmScrollListener(new GearView.onScrollListener() {

            @Override
            public void onScroll(int type, float dx, float x) {
                mLevel_view.upDateView(type, dx, x);
            }

        });

        soundBtn.setOnClickListener(this);

        // A single stream serves the click sound; playSound skips the sound while soundId is still
        // 0.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        soundId = mSoundPool.load(this, R.raw.btnclick, 1);

        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Flips the sound state once; when the view starts unselected, this turns sound on and
        // plays the click.
        soundToggle();

        // The button starts in the on state, and onResume then lights the torch after its delay.
        moffon.setSelected(true);

        playSound();
        moffon.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }

    /**
     * Does nothing on devices that lack the camera-flash feature. Turning on shows the light image
     * and, only when not already open, opens the torch and schedules a tick. Turning off hides the
     * image, closes the torch and removes the pending tick, though a tick that called this still
     * re-posts through sos() afterwards.
     */
    public void fLToggle(boolean offon) {
        if (deviceHasFlashlight()) {
            if (offon) {
                mLight_img.setVisibility(View.VISIBLE);
                if (!mIsOpen) {
                    open();
                    sos();
                }
            } else {
                mLight_img.setVisibility(View.GONE);
                close();
                mHandler.removeCallbacks(mRunnable);
            }
        }
    }

    /*********
     * show ads
     ***********/
    InterstitialAd mInterstitialAd;

    /**
     * Creates and loads a fresh interstitial; after one is closed, the listener calls this again
     * so a new ad loads for the next attempt. Load results are only logged.
     */
    private void initInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                initInterstitial();
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d("TEST", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.d("TEST", "onAdFailedToLoad");
            }
        });
    }

    /**
     * Shows the interstitial only when AppUtils says ads are due and one has finished loading;
     * otherwise the press passes silently.
     */
    private void displayInterstitial() {
        // If Ads are loaded, show Interstitial else show nothing.
        if (AppUtils.isBannerAdsNeedToShow(this)) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * Hands the bottom container to AppUtils for the banner; this runs again when the remove-ads
     * broadcast arrives.
     */
    private void initAds() {
        RelativeLayout mWrapper = findViewById(R.id.bottom_ads_view);

        AppUtils.setAdsView(this, mWrapper, "YOUR_BANNER_AD_UNIT_ID");
    }

    /**
     * Turns the flash off only when it is currently in torch mode. Camera errors are printed, and
     * mIsOpen still ends false. With no camera, the screen-flash view is hidden instead.
     */
    private void close() {
        if (mCamera != null) {
            try {
                parameters = mCamera.getParameters();
                if (parameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mScreenFlash.setVisibility(View.GONE);
        }
        mIsOpen = false;
    }

    /**
     * Opens the camera once and keeps it. If opening throws, the in-use dialog is shown and
     * mCamera stays null, which later sends open() and close() down the screen-flash path.
     */
    public void prepareCamera() {
        if (deviceHasFlashlight()) {
            if (mCamera == null) {
                try {
                    mCamera = Camera.open();
                    Log.v("ObjectCode", "LedCamera:whyCamera=" + mCamera.hashCode());
                } catch (Exception e) {
                    e.printStackTrace();
                    cameraUseing();
                }
            }
        }
    }

    /**
     * With a camera, the preview is started on the surface before torch mode is set. Failures in
     * either step are caught, so mIsOpen still becomes true. Without a camera, the screen-flash
     * view is shown.
     */
    private void open() {

        if (mCamera != null) {
            mScreenFlash.setVisibility(View.GONE);
            if (mHolder == null) {
                mHolder = mSurfaceView.getHolder();
            }
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e) {
            }
            try {
                parameters = mCamera.getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            mScreenFlash.setVisibility(View.VISIBLE);
        }
        mIsOpen = true;
    }

    /**
     * Releases the camera and clears the field so prepareCamera can open it again.
     */
    public void releaseCamera() {
        Log.d("Function", "releaseCamera");
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Maps level 0 to 11, the sequence mode. Level 1 stops the loop and sets the light to the
     * button's state. Any other level starts the loop only when it is not already running, so
     * moving between blink levels only changes the delay of later ticks.
     */
    public void setSosLevel(int position) {
        sosLevel = position != 0 ? position : 11;

        if (sosLevel == 1) {
            sosing = false;
            mHandler.removeCallbacks(mRunnable);
            fLToggle(moffon.isSelected());
        } else if (!sosing) {
            sosing = true;
            sos();
        }
    }

    /**
     * Removing before posting keeps exactly one tick pending. Sequence mode waits
     * mSosSequence[mSosIndex]; other levels wait 1200 - 100 × level ms, so level 2 waits 1000 ms
     * and level 10 waits 200 ms.
     */
    public void sos() {
        mHandler.removeCallbacks(mRunnable);
        if (sosLevel == 11) {
            mHandler.postDelayed(mRunnable, mSosSequence[mSosIndex]);
        } else {
            mHandler.postDelayed(mRunnable, 1200 - sosLevel * 100);
        }

    }

    /**
     * One tick, which does nothing while the button is off. While blinking, it flips gearView's
     * selected state, lights or darkens to match, schedules the next tick and, in sequence mode,
     * advances the index after an off phase. When not blinking, it only applies the button state.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (moffon.isSelected()) {

                if (sosing) {
                    gearView.setSelected(!gearView.isSelected());
                    fLToggle(gearView.isSelected());
                    sos();
                    // Starting at index 0, the light stays on for 500 ms and off for 500 ms, and
                    // then the index moves to 1. Each index times one on span and one off span,
                    // and the index wraps to 0 after the ninth entry.
                    if (!gearView.isSelected() && sosLevel == 11) {
                        mSosIndex = (mSosIndex + 1) % mSosSequence.length;
                    }
                } else {
                    fLToggle(moffon.isSelected());
                }
            }
        }
    };

    /**
     * Flips the sound flag and the button's selected state together, plays the click only when
     * switching on, and passes the new flag to gearView.
     */
    public void soundToggle() {
        if (soundBtn.isSelected()) {
            soundBtn.setSelected(false);
            isSound = false;
        } else {
            soundBtn.setSelected(true);
            isSound = true;
            mSoundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
        gearView.setIsSound(isSound);
    }

    private int soundId;

    /**
     * Plays the click only when sound is on, the pool exists and the sound id is set; after
     * onDestroy clears mSoundPool, this does nothing.
     */
    public void playSound() {
        if (isSound) {
            if (mSoundPool != null) {
                if (soundId != 0) {
                    mSoundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                }
            }
        }
    }



    /**
     * Shows a non-cancelable notice that the camera is in use. OK clears builder, but
     * mIsShowDialog stays true, so only the first failure shows the notice.
     */
    public void cameraUseing() {
        if (builder == null && !mIsShowDialog) {
            mIsShowDialog = true;
            builder = new Builder(this, AlertDialog.THEME_TRADITIONAL);
            builder.setMessage(R.string.camera_useing);
            builder.setTitle(R.string.dialog_title);
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            builder = null;
                        }
                    });
            builder.show();
        }
    }

    /**
     * Maps a 0–100 value onto the window's 0–1 brightness; for example, 50 becomes 0.5.
     */
    private void setBrightness(int brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness / (float) 100;
        getWindow().setAttributes(lp);
    }

    /**
     * Reports whether the system lists the camera-flash feature; every torch path is gated on
     * this, even when no camera could be opened.
     */
    public Boolean deviceHasFlashlight() {
        return getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
    }

    /*On click listener*/
    @Override
    public void onClick(View v) {
        // Every third on/off press tries an interstitial: count goes 0, 1, 2 over three presses,
        // and the press that finds it equal to finalCount resets it to 0 and shows the ad. The
        // dislike id comes from the rating dialog, whose views also report here.
        switch (v.getId()) {
            case R.id.on_off:
                setLightOffOn();
                if (finalCount == count) {
                    count = 0;
                    displayInterstitial();
                } else {
                    count++;
                }
                break;
            case R.id.sound:
                soundToggle();
                break;
            case R.id.dislike:
                finish();
                break;
            case R.id.rating:
                ((Dialog) v.getTag()).dismiss();
                AppUtils.updateRateClicked(mContext);
                break;
        }
    }

    /**
     * Flips the button state, plays the click, applies the new state to the light and restarts the
     * sequence from its first entry.
     */
    private void setLightOffOn() {
        moffon.setSelected(!moffon.isSelected());
        playSound();
        fLToggle(moffon.isSelected());
        mSosIndex = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On the first run this shows the rating dialog instead of leaving. Otherwise it releases the
     * camera before finishing, so the camera is freed as soon as back is pressed instead of
     * waiting for onDestroy.
     */
    @Override
    public void onBackPressed() {
        if (ShardUtils.isFirst(this)) {
            showGooglePlay();
            return;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        mCamera = null;
        finish();
        return;
    }

    /*********
     * for google play rating
     ***********/
    private void showGooglePlay() {
        // Clears the first-run flag first, then builds a non-cancelable dialog sized to the
        // display whose buttons report to this activity's onClick; the rating view carries the
        // dialog as its tag.
        ShardUtils.setFirst(this);
        final Dialog dialog = new Dialog(this);
        View contentview = LayoutInflater.from(this).inflate(R.layout.play_dialog_layout, null);
        contentview.findViewById(R.id.dislike).setOnClickListener(this);
        contentview.findViewById(R.id.rating).setOnClickListener(this);
        contentview.findViewById(R.id.rating).setTag(dialog);
        contentview.findViewById(R.id.head).setOnClickListener(this);

        final ScaleAnimation animation = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);

        dialog.setContentView(contentview);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                animation.cancel();
            }
        });
        Window window = dialog.getWindow();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        window.setLayout(display.getWidth(), display.getHeight());

        dialog.show();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // When the button is on, reopens the torch and restarts the tick after 500 ms on a new
        // Handler; this calls open() directly, so it does not check mIsOpen.
        if (moffon.isSelected()) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    open();
                    sos();
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 200 ms after resume, relights the torch when the button is on and restarts the sequence;
        // fLToggle skips opening when mIsOpen is already true, so the tick is restarted here.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (moffon.isSelected()) {
                    fLToggle(moffon.isSelected());
                    mSosIndex = 0;
                    sos();
                }
            }
        }, 200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the tick loop while the activity is paused.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the receiver, sound pool, camera and pending tick, and then ends the whole
        // process.
        unRegisterBroadcast();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        mHandler.removeCallbacks(mRunnable);
        android.os.Process.killProcess(android.os.Process.myPid());

    }


    /**
     * Re-runs the banner setup when the remove-ads purchase action arrives, but only while
     * mContext is set.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST", "onReceive");
            if (mContext != null) {
                if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                    initAds();
                }
            }
        }
    }

}
