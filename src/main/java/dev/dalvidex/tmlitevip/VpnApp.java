/*
 * Sets up the process-wide application. onCreate records itself as the singleton and fills the
 * static resources and preferences that the getters return. It creates three notification channels
 * on API 26 and above, then starts a status listener and the app monitor. Only when VpnSettings
 * allows ads does it register itself for activity callbacks and process lifecycle events. From
 * then on, onActivityStarted records the current activity, and each process ON_START asks
 * AppOpenAdManager to show a cached ad over it. The manager keeps at most one ad, treats it as
 * stale after four hours, and requests another after each display attempt or when it finds no
 * usable ad.
 */
package dev.dalvidex.tmlitevip;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.settings.BuildInfo;
import app.settings.VpnSettings;

import basecontext.BaseContextHook;

import com.google.android.gms.ads.MobileAds;

import de.blinkt.openvpn.core.PRNGFixes;
import de.blinkt.openvpn.core.StatusListener;

import dev.dalvidex.tmlitevip.fragment.JxStatus;

import java.util.Date;

import monitor.AppMonitor;

import prefs.DefaultPreferenceSource;
import prefs.PreferenceSource;

import startup.AppInitializer;

import text.TextFormatter;

import u1.k_2;

import app.util.StringUtil;

public class VpnApp extends Application implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Assigned once at class load through getInstance. onCreate later reassigns singleton but not
     * this field, so the two can refer to different objects.
     */
    public static VpnApp instance = getInstance();
    /**
     * Set in onCreate and null until then; read through the static getters at the end of the
     * class.
     */
    private static SharedPreferences sharedPreferences;
    private static PreferenceSource settings;
    private static Resources resources;
    private static VpnApp singleton;
    public static Context appContext;

    private StatusListener statusListener;
    /**
     * Registers three channels of rising importance. openvpn_bg is minimal with no lights,
     * openvpn_newstat is low with blue light, and openvpn_userreq is high with vibration. Creating
     * a channel whose id already exists only updates its name and description.
     */
    @TargetApi(26)
    private void createNotificationChannels() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        String name = getString(R.string.channel_name_background);
        NotificationChannel mChannel = new NotificationChannel("openvpn_bg", name,
                NotificationManager.IMPORTANCE_MIN);

        mChannel.setDescription(getString(R.string.channel_description_background));
        mChannel.enableLights(false);
        mChannel.setLightColor(Color.DKGRAY);
        mNotificationManager.createNotificationChannel(mChannel);


        name = getString(R.string.channel_name_status);
        mChannel = new NotificationChannel("openvpn_newstat", name,
                NotificationManager.IMPORTANCE_LOW);
        mChannel.setDescription(getString(R.string.channel_description_status));
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mNotificationManager.createNotificationChannel(mChannel);

        name = getString(R.string.channel_name_userreq);
        mChannel = new NotificationChannel("openvpn_userreq", name, NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription(getString(R.string.channel_description_userreq));
        mChannel.enableVibration(true);
        mChannel.setLightColor(Color.CYAN);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Only called from the field initializer at class load, while singleton is still null, so it
     * always builds a new object with new rather than returning the one the system passes to
     * onCreate.
     */
    private static VpnApp getInstance() {
        if (singleton == null) {
            singleton = new VpnApp();
        }
        return singleton;
    }

    private void initAds() {
        // When ads are off, openAdManager stays null and neither callback is registered, so
        // onActivityStarted and onMoveToForeground never run against it.
        if (VpnSettings.sharedInstance.isLoadAds()) {
            VpnApp.appContext = getApplicationContext();
            MobileAds.a(this);
            registerActivityLifecycleCallbacks(this);
            // The listener passed here ignores its status argument.
            MobileAds.b(this, new a2.b_2() {
                @Override
                public void a(a2.a_2 status) {
                }
            });
            // ProcessLifecycleOwner sends ON_START when the first activity of the process starts.
            // VpnApp_LifecycleAdapter turns that event into a call to onMoveToForeground.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
            openAdManager = new AppOpenAdManager();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Hands the base context to BaseContextHook before the superclass attaches it.
        BaseContextHook.INSTANCE.attach(base);
        super.attachBaseContext(base);
    }

    private AppOpenAdManager openAdManager;

    /**
     * Inner class that loads and shows app open ads.
     */
    private static class AppOpenAdManager {

        /**
         * The cached ad object, the load and show flags, and the epoch milliseconds of the last
         * successful load. isShowingAd is also read by the outer onActivityStarted.
         */
        private w1.a_2 appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowingAd = false;
        private long loadTime = 0;

        public AppOpenAdManager() {
        }


        private void loadAd(Context context) {
            // Do not load ad if there is an unused ad or one is already loading.
            if (isLoading || isAdAvailable()) {
                return;
            }

            // Raised before the request and cleared by whichever callback runs; the guard above
            // depends on this to skip duplicate requests.
            isLoading = true;
            u1.f_2 request = new u1.f_2.a_2().g();
            // The ad unit id is read through getAppResources, so onCreate must have stored
            // resources before this runs.
            w1.a_2.b(
                    context,
                    getAppResources().getString(R.string.app_open_ad_unit_id),
                    request,
                    1,
                    new w1.a_2.a_3() {
                        @Override
                        public void a(k_2 loadAdError) {
                            // A failure only clears the flag and logs. Nothing retries here; the
                            // next attempt comes from a later showAdIfAvailable.
                            isLoading = false;
                            JxStatus.log("App Open: " + loadAdError);


                        }

                        @Override
                        public void b(w1.a_2 ad) {
                            // Stamping loadTime starts the four-hour window that isAdAvailable
                            // checks.
                            appOpenAd = ad;
                            isLoading = false;
                            loadTime = (new Date()).getTime();
                            JxStatus.log("App Open: onAdLoaded ");

                        }
                    });
        }


        /**
         * The listener is skipped when an ad is already showing. Otherwise it is called at once
         * when no usable ad exists, or later from the ad's b or c callback.
         */
        public void showAdIfAvailable(

                final Activity activity,
                final OnFinishedListener onFinishedListener){
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {

                return;
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable()) {
                onFinishedListener.onFinished();
                loadAd(activity);
                return;
            }

            // Both b and c drop the used ad, clear isShowingAd, notify the listener and request a
            // replacement; e does nothing.
            appOpenAd.c(new u1.j_2() {
                @Override
                public void b() {
                    appOpenAd = null;
                    isShowingAd = false;
                    onFinishedListener.onFinished();
                    loadAd(activity);
                }

                @Override
                public void c(u1.b_2 adError) {
                    appOpenAd = null;
                    isShowingAd = false;
                    onFinishedListener.onFinished();
                    loadAd(activity);
                }

                @Override
                public void e() {
                }
            });
            // From here until b or c runs, repeated calls return early and onActivityStarted
            // leaves currentActivity unchanged.
            isShowingAd = true;
            appOpenAd.d(activity);
        }


        private boolean isAdAvailable() {

            // Example: an ad loaded 3 h 59 min ago gives 14,340,000 ms, under the 14,400,000 ms
            // limit, so it is usable. At exactly 4 h the strict comparison makes it stale.
            return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
        }


        private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
            // With numHours 4 the limit is 4 × 3,600,000 = 14,400,000 ms.
            long dateDifference = (new Date()).getTime() - this.loadTime;
            long numMilliSecondsPerHour = 3600000;
            return (dateDifference < (numMilliSecondsPerHour * numHours));
        }

        /**
         * Used on process start, where nothing waits for the ad, so the listener is empty.
         */
        private void showAdOnStart(Activity activity) {
            showAdIfAvailable(activity,
                    new OnFinishedListener() {
                        @Override
                        public void onFinished() {
                        }
                    }
            );
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Activities started while an ad is up are not recorded, so currentActivity keeps the one
        // the ad was shown over.
        if (!openAdManager.isShowingAd) {
            currentActivity = activity;
        }
    }

        @Override
        public void onActivityResumed (Activity activity){

        }

        @Override
        public void onActivityPaused (Activity activity){

        }

        @Override
        public void onActivityStopped (Activity activity){

        }

        @Override
        public void onActivitySaveInstanceState (Activity activity, Bundle outState){

        }

        @Override
        public void onActivityDestroyed (Activity activity){

        }

        /**
         * Interface definition for a callback to be invoked when an app open ad is complete.
         */
        public interface OnFinishedListener {
            void onFinished();
        }

        /**
         * Uses whichever activity onActivityStarted recorded last.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        protected void onMoveToForeground () {
            // Show the ad (if available) when the app moves to foreground.
            openAdManager.showAdOnStart(currentActivity);

        }




        private Activity currentActivity;

        @Override
        public void onCreate () {
            super.onCreate();
            // Set first so that StringUtil.setApp further down receives this system-created
            // instance.
            singleton = this;

            AppInitializer.init(this);
            // Stored before initAds, because loadAd reads the ad unit id through getAppResources.
            resources = getResources();
            BuildInfo.init(this);
            VpnSettings.sharedInstance.init(this);
            StringUtil.setApp(singleton);
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            settings = new DefaultPreferenceSource();
            // Overwrites the default preferences just read, so getPreferences returns what
            // DefaultPreferenceSource opens.
            sharedPreferences = settings.open(this);

            TextFormatter.setup(this, R.drawable.notification, "V2rayJX");
            PRNGFixes.apply();
            // NotificationChannel exists only from API 26, which matches the TargetApi on
            // createNotificationChannels.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                createNotificationChannels();

            statusListener = new StatusListener();
            statusListener.init(getApplicationContext());
            AppMonitor.getInstance(this).register(this);
            // Runs last, after VpnSettings.init and after resources are stored, since it reads
            // isLoadAds and the ad unit id depends on resources.
            initAds();

        }


        /**
         * These getters return null until onCreate has run.
         */
        public static Resources getAppResources () {
            return resources;
        }

        public static SharedPreferences getPreferences () {
            return sharedPreferences;
        }

        public static PreferenceSource getSettings () {
            return settings;
        }


    }
