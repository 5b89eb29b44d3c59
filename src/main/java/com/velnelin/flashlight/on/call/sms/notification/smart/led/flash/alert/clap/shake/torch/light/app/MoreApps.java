/*
 * Shows a screen with share, rate and more-apps buttons, a native ad slot and a list bound to an
 * adapter. onCreate either reuses an ad preloaded by SplashScreen or asks the ad SDK for a new
 * one. With a network, it also starts a background download of a text file; a non-empty result is
 * written to a cache file and then parsed from that file into the static storeLink, which the
 * more-apps button opens. Failures while downloading or writing put an error-mode adapter on the
 * list, and that adapter binds no data.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.talbevio.CachedAd;
import app.talbevio.ColorRes;
import app.talbevio.IdRes;
import app.talbevio.LayoutRes;
import app.talbevio.StringRes;
import model.AppItem;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.openads.Openads;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreApps extends AppCompatActivity implements View.OnClickListener {
    TextView titleText;
    LinearLayout shareButton,rateButton,moreAppsButton;
    RelativeLayout backLayout;
    /**
     * Static, so it outlives this activity and is shared by every instance. It stays null until a
     * parse succeeds, and while null the more-apps button does nothing.
     */
    public static String storeLink;
    /**
     * Fetched each time the screen opens with a network. parseStoreLinks expects it to hold a JSON
     * object with a "Playstorename" array.
     */
    String adsUrl ="https://firebasestorage.googleapis.com/v0/b/sample-bucket.example/o/adds%2Fpramotionaladds.txt?alt=media&token";
    RecyclerView appList;
    ArrayList pendingItems = new ArrayList();
    /**
     * Backs AdsAdapter: getItemCount returns its size and bindItem casts each entry at the given
     * position to AppItem.
     */
    ArrayList adItems = new ArrayList();
    TextView headerText;
    /**
     * Assigned in onCreate before the download starts, because writeCacheFile and parseStoreLinks
     * both read it.
     */
    public String cacheFilePath;
    TextView adPlaceholder;

    private FrameLayout adContainer;
    /**
     * Only showNativeAd assigns this, so it holds the last ad loaded here, and showNativeAd
     * destroys it when a newer one arrives. Ads shown through showAd are never stored here.
     */
    private NativeAd currentAd;
    /**
     * Replaces the cache file with the given text and closes the stream in finally. Any failure
     * swaps in the error adapter. It is called from onPostExecute, so the UI call is already on
     * the main thread.
     */
    private void  writeCacheFile(String text){
        FileOutputStream out = null;
        try {

            File file = new File(cacheFilePath);
            // Creates the .AppCache directory on first use; FileOutputStream cannot create missing
            // parent folders.
            file.getParentFile().mkdirs();
            if(file.exists()){
                file.delete();
            }
            out = new FileOutputStream(file);
            // Uses the platform default charset, the same one FileReader uses when parseStoreLinks
            // reads the file back.
            out.write(text.getBytes());
        } catch (Exception exception) {
            appList.setAdapter(new AdsAdapter(true));
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    appList.setAdapter(new AdsAdapter(true));
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; only the three buttons registered in onCreate reach
        // here.
        int id = view.getId();
        if(id == IdRes.shareButton){
            try {
                String shareSub = getString(StringRes.shareSubject);
                String shareLink = getString(StringRes.shareMessage);
                String playStoreLink = getString(StringRes.shareUrl);
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
                // The shared text is the message and the store URL joined by one space.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink + " " + playStoreLink);
                startActivity(Intent.createChooser(sharingIntent, getTitle()));

            }
            catch (Exception exception){
                exception.printStackTrace();;
            }
        }
        else if(id == IdRes.rateButton){
            try {
                // The market: scheme opens a store app. If no activity handles it, startActivity
                // throws and the catch retries with the web address.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(myAppLinkToMarket);

                }
                catch (Exception ee){
                    ee.printStackTrace();
                }
            }

        } else if (id == IdRes.moreAppsButton) {
            // Offline taps only show a toast and never look at storeLink.
            if(isNetworkAvailable(this)) {
                try {
                    if(storeLink != null) {
                        Uri uri = Uri.parse(storeLink);
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(myAppLinkToMarket);
                    }
                }
                catch (Exception exception){
                    try {
                        if(storeLink != null){
                            Uri uri = Uri.parse(storeLink);
                            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myAppLinkToMarket);
                            exception.printStackTrace();
                        }
                    }
                    catch (Exception ee){
                        ee.printStackTrace();
                    }
                }
            }
            else {
                Toast.makeText(this,"No Internet Connecion ",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Downloads the text at the given URL on a background thread and hands it to onPostExecute on
     * the main thread. Every failure path posts the error adapter through runOnUiThread, because
     * views may only be changed on the main thread.
     */
    private class FetchAdsTask extends AsyncTask<String, Void, String>  {
        private HttpURLConnection urlConnection;
        String url;
        FetchAdsTask(String url){

            this.url = url;
        }
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... strings) {
            StringBuilder result = new StringBuilder();

            try {
                // Uses the URL passed to the constructor; the varargs parameter is ignored and
                // execute is called with none.
                URL url = new URL(this.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Only connecting is given a 10-second limit; no read timeout is set here.
                urlConnection.setConnectTimeout(10000);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them;
                // JSON still parses because whitespace between tokens is optional.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
            } catch (MalformedURLException e){
                runOnUiThread(() -> appList.setAdapter(new AdsAdapter(true)));
            }
            catch (IOException e){
                // A download cut off partway is dropped whole, so the cache keeps the last one.
                result.setLength(0);
                runOnUiThread(() -> appList.setAdapter(new AdsAdapter(true)));
            }
            catch (Exception e){
                runOnUiThread(() -> appList.setAdapter(new AdsAdapter(true)));
            }
            finally {
                urlConnection.disconnect();
            }
            return result.toString();
        }
        /**
         * An empty result leaves both the cache and storeLink as they were. The write must come
         * before the parse, because parseStoreLinks reads the file rather than this string.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(!result.isEmpty()){
                writeCacheFile(result);
                parseStoreLinks();
            }
        }
    }

    /**
     * Stricter than the check in onCreate: the network must be connected, not just connecting.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.moreAppsActivity);
        // Sets the shared Openads.adShowing flag on entering this screen; nothing in this class
        // clears it.
        Openads.adShowing = true;
        titleText = (TextView)findViewById(IdRes.titleText);
        shareButton = (LinearLayout)findViewById(IdRes.shareButton);
        rateButton = (LinearLayout)findViewById(IdRes.rateButton);
        moreAppsButton = (LinearLayout)findViewById(IdRes.moreAppsButton);
        backLayout = (RelativeLayout) findViewById(IdRes.backLayout);

        shareButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        moreAppsButton.setOnClickListener(this);
        headerText = findViewById(IdRes.headerText);
        adPlaceholder = findViewById(IdRes.adPlaceholder);
        adContainer = findViewById(IdRes.adContainer);
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Offline, both the ad frame and its placeholder are hidden, and no ad is requested.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            if (SplashScreen.adSlots == null || SplashScreen.adSlots.size() <= 0){
                if (activeNetworkInfo.isConnectedOrConnecting()) {
                    loadNativeAd(adContainer);
                }
            }
            else {
                // Reuse the ad preloaded by the splash screen when it is ready
                CachedAd ads = ((CachedAd) SplashScreen.adSlots.get(1));
                // Slot index 1 is the one this screen reads. If it has not finished loading, a
                // fresh request is made instead.
                if (ads.isLoaded()){
                    adPlaceholder.setVisibility(View.GONE);
                    // showAd leaves currentAd untouched, so a later showNativeAd call will not
                    // destroy this preloaded ad.
                    showAd(adContainer, ads.getNativeAd());
                }
                else {
                    if (activeNetworkInfo.isConnectedOrConnecting()) {
                        loadNativeAd(adContainer);
                    }
                }
            }
        }
        else {
            adContainer.setVisibility(View.GONE);
            adPlaceholder.setVisibility(View.GONE);
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        cacheFilePath = getFilesDir().getPath() +File.separator +".AppCache" +File.separator +"pramotionaladds.txt";
        // Must be found before the task starts, since the task's error paths call
        // appList.setAdapter.
        appList = (RecyclerView)findViewById(IdRes.appList);
        if(isNetworkAvailable(this)) {
            new MoreApps.FetchAdsTask(adsUrl).execute();
        }

    }
    /**
     * Reads the cache file back, restoring line breaks, and parses it as a JSON object. Each entry
     * of "Playstorename" overwrites storeLink, so the last entry wins: with entries linking A then
     * B, storeLink ends as B. An empty array, or any exception, leaves the value from before that
     * point; exceptions are only printed.
     */
    public void parseStoreLinks()
    {
        try
        {
            File file = new File(cacheFilePath);
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();

            JSONObject obj = new JSONObject(text.toString());
            JSONArray jArray = obj.getJSONArray("Playstorename");
            for (int i=0; i < jArray.length(); i++)
            {
                JSONObject oneObject = jArray.getJSONObject(i);
                // Pulling items from the array
                storeLink = oneObject.getString("app_play_store_link");
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Called by the AdLoader for each loaded ad. It destroys the previous ad before keeping the
     * new one, inflates a layout whose root is cast to NativeAdView, and replaces whatever the
     * frame held.
     */
    private void showNativeAd(FrameLayout adFrameToFill, NativeAd nativeAd) {
        if (currentAd != null) {
            currentAd.destroy();
        }

        currentAd = nativeAd;
        NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(LayoutRes.nativeAdLayout, null);
        populateAdView(nativeAd, adView);
        adFrameToFill.removeAllViews();
        adFrameToFill.addView(adView);
        adPlaceholder.setVisibility(View.GONE);
    }
    /**
     * Unlike showNativeAd, this treats the inflated root as a wrapper and finds the NativeAdView
     * by id inside it. Errors are printed rather than thrown.
     */
    public void showAd(FrameLayout adFrameToFill, NativeAd nativeAd) {
        try {
            View adView = getLayoutInflater().inflate(LayoutRes.nativeAdLayout, null);
            NativeAdView adInnerView = adView.findViewById(IdRes.nativeAdView);
            populateAdView(nativeAd, adInnerView);
            adFrameToFill.removeAllViews();
            adFrameToFill.addView(adView);
            adFrameToFill.invalidate();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Registers each asset view with the NativeAdView, then fills or hides it depending on whether
     * the ad supplies that asset. A missing body, call to action, price, store or rating becomes
     * INVISIBLE and keeps its space; a missing icon becomes GONE and collapses. Any exception
     * stops the remaining steps and is printed.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView){
        try {
            MediaView mediaView = adView.findViewById(IdRes.adMedia);
            adView.setMediaView(mediaView);
            // When the MediaView adds an ImageView child for an image ad, adjustViewBounds lets
            // its height follow the image's aspect ratio.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if ( child instanceof ImageView){
                        ImageView img = (ImageView)child;
                        img.setAdjustViewBounds(true);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });
            adView.setHeadlineView(adView.findViewById(IdRes.adHeadline));
            adView.setBodyView(adView.findViewById(IdRes.adBody));
            adView.setCallToActionView(adView.findViewById(IdRes.adCallToAction));
            adView.setIconView(adView.findViewById(IdRes.adIcon));
            adView.setPriceView(adView.findViewById(IdRes.adPrice));
            adView.setStarRatingView(adView.findViewById(IdRes.adStars));
            adView.setStoreView(adView.findViewById(IdRes.adStore));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(
                        nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            // Called last, once every asset view is registered and filled.
            adView.setNativeAd(nativeAd);
            // Hides the placeholder on every path that populates an ad.
            adPlaceholder.setVisibility(View.GONE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    private void loadNativeAd(FrameLayout adFrameToFill) {
        // The ad unit id comes from a string resource.
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(StringRes.nativeAdUnitId));
        // No failure listener is set, so a failed load leaves the placeholder as it was.
        builder.forNativeAd(nativeAd -> showNativeAd(adFrameToFill, nativeAd));

        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * With isError true, bindItem leaves holders untouched, while the item count still follows
     * adItems.size().
     */
    public class AdsAdapter extends RecyclerView.Adapter {
        boolean isError;
        DisplayMetrics metrics;
        public AdsAdapter(boolean isError){
            this.isError = isError;
            // Read once per adapter and used by each holder to size its icon.
            metrics = getResources().getDisplayMetrics();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AdViewHolder) holder,position);
        }

        public void bindItem(final AdViewHolder holder, final int position) {
            if(!isError){
                final AppItem item = (AppItem) adItems.get(position);
                Glide.with(getApplicationContext())
                        .load(item.getIcon())
                        .into(holder.iconView);
                // getColor(int) is the deprecated Resources form without a theme argument.
                holder.titleView.setTextColor(getResources().getColor(ColorRes.appTitleColor));
                holder.titleView.setText(item.getName());
                // Tapping the icon opens the item's link; errors such as a missing handler are
                // printed.
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                            startActivity(intent);
                        }
                        catch (Exception exception){
                            exception.printStackTrace();
                        }
                    }
                });
            }
        }
        @Override
        public AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.moreAppsItem, parent, false);
            AdViewHolder ultraViewHolder = new AdViewHolder(v);

            return ultraViewHolder;
        }

        @Override
        public int getItemCount() {
            return adItems.size();
        }


        public class AdViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public ImageView iconView;
            public AdViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(IdRes.itemIcon);
                titleView = (TextView) itemView.findViewById(IdRes.itemTitle);
                // The icon is square at a quarter of the screen width; for example, 1080 pixels
                // wide gives 270 by 270.
                iconView.getLayoutParams().width = metrics.widthPixels/4;
                iconView.getLayoutParams().height = metrics.widthPixels/4;

            }
        }
    }
}
