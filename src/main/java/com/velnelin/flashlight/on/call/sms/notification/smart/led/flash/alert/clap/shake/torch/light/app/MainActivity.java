/*
 * Runs the main screen of a flash-alert app: two tabs (call and SMS) paged by a ViewPager2, an
 * optional collapsible adaptive banner, and a start button that may show an interstitial before
 * opening AdvanceSettingsActivity. When online at creation, a background task downloads a
 * promotional JSON text, saves it under the app's files directory and pulls a Play Store link from
 * it into a static field. A back press opens one of two exit screens, chosen by connectivity and
 * by whether that saved file exists. Interstitial state, counters and a timer live in static
 * fields of SplashScreen and Openads. Each lifecycle callback clears TalbeVioFragment.current.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.consentdialog.MyApplication;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.exit_adds.ExitAddsActivity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.exit_adds.Exit_activity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.openads.Openads;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.UUID;

import app.talbevio.AnimRes;
import app.talbevio.ConsentChecker;
import app.talbevio.DimenRes;
import app.talbevio.DrawableRes;
import app.talbevio.TalbeVioFragment;
import app.talbevio.FlashServiceListener;
import app.talbevio.IdRes;
import app.talbevio.LayoutRes;
import app.talbevio.StringRes;
import app.talbevio.ViewPagerAdapter;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    /**
     * Source read by PromoFetchTask, which onCreate starts only when a network is connected.
     */
    String promoUrl = "https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/adds%2Fpramotionaladds.txt?alt=media&token";
 /**
  * Taken when the activity object is constructed. It may be null, and every consent check below
  * tests for that first.
  */
 MyApplication application = MyApplication.getInstance();
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter pagerAdapter;
    private AdView bannerAd;
    private FrameLayout adContainer;
    ImageView startButton,
            moreAppsButton;
    TextView titleText;


    /**
     * Static, so it is shared by all instances. In onRequestPermissionsResult a parameter of the
     * same name shadows it, so it is reached there as this.permissionRequestCode.
     */
    public static int permissionRequestCode;
    private int permissionType;
    /**
     * Built in onCreate. Both the download path and onBackPressed need it set, so nothing may use
     * it before onCreate has run.
     */
    public  String promoFilePath;
    /**
     * Written by parsePlayStoreLink. It keeps its previous value when parsing fails or the array
     * is empty.
     */
    public static String playStoreLink;


    /**
     * Every path ends in openAdvanceSettings: at once when no ad is shown, or from the dismiss and
     * fail callbacks when one is.
     */
    private void showInterstitialAd() {
        if (application != null && application.isConsentGiven()) {

                if (SplashScreen.interstitialAd != null) {
                    // The callback is attached before the show decision, so it is in place
                    // whenever show is called below.
                    SplashScreen.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the static reference on display means the same ad object
                            // cannot be shown again. A replacement comes only from
                            // loadInterstitialAd in the dismiss or fail path.
                            SplashScreen.interstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show is counted like a dismissal: the showing flag clears,
                            // the counter rises, the timer restarts, the next ad is preloaded, and
                            // the user still moves on.
                            Openads.adShowing = false;
                            SplashScreen.adsLoadedCount++;
                            SplashScreen.adTimeoutTimer.start();
                            loadInterstitialAd();
                            openAdvanceSettings();
                        }

                        // Dismissal counts the ad, restarts the shared timer and preloads the next
                        // ad before navigating.
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Openads.adShowing = false;
                            SplashScreen.adsLoadedCount++;
                            SplashScreen.adTimeoutTimer.start();
                            loadInterstitialAd();
                            openAdvanceSettings();
                        }
                    });
                }

                // An ad shows when the timeout flag is set and at least one ad was counted, or
                // when the flag is clear and none was counted. Example: first tap, flag clear,
                // count 0, so it shows; dismissal makes the count 1, and a later tap while the
                // flag is still clear skips the ad and goes straight to settings.
                if ((SplashScreen.timeoutReached && SplashScreen.adsLoadedCount > 0) || (!SplashScreen.timeoutReached && SplashScreen.adsLoadedCount == 0)) {
                    if (SplashScreen.interstitialAd != null) {
                        SplashScreen.interstitialAd.show(this);
                        // Navigation is not done here; it waits for the dismiss or fail callback.
                        Openads.adShowing = true;
                    } else {
                        // No ad is ready: one is requested for a later tap, and the user moves on
                        // without waiting.
                        loadInterstitialAd();
                        openAdvanceSettings();
                    }
                } else {
                  openAdvanceSettings();
                }
        }
        else {
            // Without an application instance or consent, no ad is shown or loaded.
            openAdvanceSettings();
        }
    }


    /**
     * Converts pixels to density-independent units, because AdMob takes the adaptive width in dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // Before layout, as when called from onCreate, the container is 0 px wide, so the full
        // screen width is used.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // The cast truncates. Example: 1080 px at density 2.75 gives 392.7, which becomes 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, adWidth);
    }
    /**
     * Returns false when there is no active network, as well as when the active one is not
     * connected.
     */
    private boolean isNetworkConnected(Context cntx) {
        ConnectivityManager cm = (ConnectivityManager) cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Requires adContainer to be assigned, since getAdSize reads its width. onCreate assigns it
     * before the call.
     */
    private void loadBannerAd() {
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(StringRes.banner_ad_unit_id));
            AdSize adSize = getAdSize();
            bannerAd.setAdSize(adSize);

            Bundle extras = new Bundle();
            // AdMob network extras that request a collapsible banner anchored to the bottom edge.
            extras.putString("collapsible", "bottom");
            // A fresh random ID is used for each request made here.
            extras.putString("collapsible_request_id", UUID.randomUUID().toString()); // Generate a unique ID

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            // The view joins the container before loading, so it appears there once the ad
            // arrives.
            adContainer.addView(bannerAd);
            bannerAd.loadAd(adRequest);
    }


    /**
     * Loading is asynchronous. SplashScreen.interstitialAd stays as it was until a callback fires,
     * so a tap made before then finds no new ad. The application context keeps the pending load
     * from holding this activity.
     */
    private void loadInterstitialAd() {
          SplashScreen.adRequest = new AdRequest.Builder().build();

          InterstitialAd.load(getApplicationContext(), getString(StringRes.interstitial_ad_unit_id), SplashScreen.adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                SplashScreen.interstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Handle the error
                SplashScreen.interstitialAd = null;
            }
        });
    }

    /**
     * Uses fade animations in place of the default activity transition.
     */
    private void openAdvanceSettings() {
        startActivity(new Intent(MainActivity.this,
               AdvanceSettingsActivity.class));
        overridePendingTransition(AnimRes.activity_in_fade_in,
                AnimRes.activity_out_fade_out);
    }
    private void logPosition(int position) {
        Log.d("POS", position+"");
    }

    /**
     * doInBackground runs on a worker thread. onPostExecute, and so handleResult, runs on the main
     * thread, where the file is saved and parsed.
     */
    private class PromoFetchTask extends AsyncTask {

        String url;
        /**
         * Kept in a field so the finally block can disconnect it.
         */
        private HttpURLConnection urlConnection;

        PromoFetchTask(String link) {
            this.url = link;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Ignores its varargs. The address always comes from the constructor argument. Only a
         * 10-second connect timeout is set here.
         */
        protected String downloadContent(String... strings) {
            StringBuilder result = new StringBuilder();
            try {
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(10000);
                BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // Lines are joined with no separator. If an exception occurs partway, the partial
                // text is dropped and an empty result is returned.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                result.setLength(0);
            } finally {
                urlConnection.disconnect();
            }
            return result.toString();
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // onCreate passes a String[] to execute, so the runtime array is a String[] and this
            // cast holds.
            return downloadContent((String[]) params);
        }


        /**
         * An empty string covers both a failed download and an empty body. In either case nothing
         * is written, and any file saved before is left as it was.
         */
        protected void handleResult(String str) {
            super.onPostExecute(str);
            if (!str.isEmpty()) {
                // The file is written first because parsePlayStoreLink reads the file, not the
                // downloaded string.
                saveToFile(str);
                parsePlayStoreLink();
            }
        }

        @Override
        protected void onPostExecute(Object obj) {
            handleResult((String) obj);
        }
    }


    /**
     * Creates the hidden parent directory if needed, deletes any old file, then writes the whole
     * string using the platform default charset.
     */
    private void saveToFile(String str) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(promoFilePath);
            file.getParentFile().mkdirs();
            if (file.exists()) {
                file.delete();
            }
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(str.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw th;
        }
        // Closing happens here after a normal write or a caught Exception.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is used only for Exit_activity. A RESULT_OK from it closes this activity
        // too.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        FlashServiceListener current = TalbeVioFragment.current;
        if (current != null) {
            // The listener is notified before any exit screen opens. onStart and onResume clear
            // this reference, so it reaches only a listener assigned after the last resume.
            current.onListenerStatusChanged();
        }
        try {
            File pramotionaladdsfile = new File(promoFilePath);
            if (isNetworkConnected(this)) {

                if (pramotionaladdsfile.exists()) {
                    startActivity(new Intent(getApplicationContext(), ExitAddsActivity.class));
                } else {
                    startActivityForResult(new Intent(getApplicationContext(), Exit_activity.class), 10);
                }

            }else {
                startActivityForResult(new Intent(getApplicationContext(), Exit_activity.class), 10);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView; the framework rejects window feature requests once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.activity_main);


        adContainer = findViewById(IdRes.ad_container);
        // The banner needs both checks to pass. Otherwise the container is removed from layout
        // entirely.
        if (ConsentChecker.canLoadAds(getApplicationContext()) && application != null && application.isConsentGiven()) {
            loadBannerAd();
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        // Lives in internal storage, in a dot-prefixed subdirectory. saveToFile creates that
        // directory on first write.
        promoFilePath = getFilesDir().getPath() + File.separator + ".SampleApp" + File.separator + "pramotionaladds.txt";
        if (isNetworkConnected(this)) {
                try {
                    // An empty String array is passed. The task reads its address from the
                    // constructor, not from these parameters.
                    new PromoFetchTask(promoUrl).execute(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

        }

        moreAppsButton = findViewById(IdRes.more_apps_button);


        // The inflated view has no parent and the result is discarded, so nothing is added to the
        // screen.
        getLayoutInflater().inflate(LayoutRes.preloaded_layout, null);


        // Logs only on a fresh creation, not when the activity is recreated with saved state.
        if (bundle == null)
            logPosition(1);


        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MoreApps.class));
            }
        });

        DisplayMetrics outMetrics1 = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics1);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        String action = intent.getAction();

        if (Intent.ACTION_SEND.equals(action)) {
            extras.containsKey(Intent.EXTRA_STREAM);
        }

          moreAppsButton = findViewById(IdRes.more_apps_button);
        startButton = findViewById(IdRes.start_button);
        titleText = findViewById(IdRes.title_text);
        tabLayout = findViewById(IdRes.tab_layout);
        viewPager = findViewById(IdRes.view_pager);
        startButton.setVisibility(View.VISIBLE);

        // The start button goes through the interstitial decision in showInterstitialAd rather
        // than opening settings directly.
        startButton.setOnClickListener(v -> showInterstitialAd());

        // Each tab gets a custom layout. The title views are then found inside those layouts, and
        // requireNonNull throws if a custom view is missing.
        TabLayout.Tab callTab = tabLayout.newTab().setCustomView(LayoutRes.tab_call);
        TabLayout.Tab smsTab = tabLayout.newTab().setCustomView(LayoutRes.tab_sms);

        TextView callTabTitle = Objects.requireNonNull(callTab.getCustomView()).findViewById(IdRes.call_tab_title);
        callTabTitle.setText(StringRes.call_tab_label);
        callTabTitle.setTextColor(ContextCompat.getColor(this, DrawableRes.tab_text_color));


        TextView smsTabTitle = Objects.requireNonNull(smsTab.getCustomView()).findViewById(IdRes.sms_tab_title);
        smsTabTitle.setText(StringRes.sms_tab_label);
        smsTabTitle.setTextColor(ContextCompat.getColor(this, DrawableRes.tab_text_color));

        // Order matters: call is position 0 and SMS is position 1, the indices the selection
        // listener and the pager rely on.
        tabLayout.addTab(callTab);
        tabLayout.addTab(smsTab);


        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager.setAdapter(pagerAdapter);

        // The listener is added after the tabs, so TabLayout's automatic selection of the first
        // added tab does not reach it. The tab icons are set only on a later selection.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Position 0 shows the start button and marks the call icon active. Position 1
                // hides the button and marks the SMS icon active. Both set the same title and
                // padding.
                if (tab.getPosition() == 0) {
                    startButton.setVisibility(View.VISIBLE);
                    titleText.setText("Flash  Alert  On  Call  &  SMS");

                    callTabTitle.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_call_active, 0, 0, 0);
                    int paddingInPixels = getResources().getDimensionPixelSize(DimenRes.tab_drawable_padding);
                    callTabTitle.setCompoundDrawablePadding(paddingInPixels);

                    smsTabTitle.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_sms_inactive, 0, 0, 0);
                    int paddingInPixels1 = getResources().getDimensionPixelSize(DimenRes.tab_drawable_padding);
                    smsTabTitle.setCompoundDrawablePadding(paddingInPixels1);
                }
                else if (tab.getPosition() == 1) {
                    startButton.setVisibility(View.GONE);
                    titleText.setText("Flash  Alert  On  Call  &  SMS");

                    callTabTitle.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_call_inactive, 0, 0, 0);
                    int paddingInPixels = getResources().getDimensionPixelSize(DimenRes.tab_drawable_padding);
                    callTabTitle.setCompoundDrawablePadding(paddingInPixels);

                    smsTabTitle.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_sms_active, 0, 0, 0);
                    int paddingInPixels1 = getResources().getDimensionPixelSize(DimenRes.tab_drawable_padding);
                    smsTabTitle.setCompoundDrawablePadding(paddingInPixels1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Together with setCurrentItem above, this keeps tab and page in sync both ways. Selecting
        // a tab that is already selected lands in the empty onTabReselected.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The shared listener is cleared and FlashlightServiceCall is started before the
        // framework's own teardown runs.
        TalbeVioFragment.current = null;
        startService(new Intent(this, FlashlightServiceCall.class));
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing here as well means no listener stays registered while this screen is paused.
        TalbeVioFragment.current = null;
    }


    @Override
    public void onRequestPermissionsResult(int permissionRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permissionRequestCode, permissions, grantResults);

        // All four permissionType branches show the same message. Each fires when the codes match
        // and the result is empty, as with a cancelled request, or the first permission was
        // refused.
        try {
            if (permissionRequestCode == this.permissionRequestCode && this.permissionType == 1) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight", Toast.LENGTH_LONG).show();
                }
            }

            if (permissionRequestCode == this.permissionRequestCode && this.permissionType == 2) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight", Toast.LENGTH_LONG).show();
                }
            }
            if (permissionRequestCode == this.permissionRequestCode && this.permissionType == 3) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight", Toast.LENGTH_LONG).show();
                }
            }
            if (permissionRequestCode == this.permissionRequestCode && this.permissionType == 4) {
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        TalbeVioFragment.current = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        TalbeVioFragment.current = null;
    }


    /**
     * Reads the saved file back with newline separators and expects an object with a
     * "Playstorename" array. Any read or JSON error is printed and leaves playStoreLink unchanged.
     */
    public void parsePlayStoreLink() {
        try {
            File file = new File(promoFilePath);
            StringBuilder sb = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
                sb.append('\n');
            }
            bufferedReader.close();
            JSONArray packageNamingArray = new JSONObject(sb.toString()).getJSONArray("Playstorename");
            // Each pass overwrites the field, so the last entry wins. Example: two entries leave
            // the second entry's link.
            for (int i = 0; i < packageNamingArray.length(); i++) {
                playStoreLink = packageNamingArray.getJSONObject(i).getString("app_play_store_link");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
