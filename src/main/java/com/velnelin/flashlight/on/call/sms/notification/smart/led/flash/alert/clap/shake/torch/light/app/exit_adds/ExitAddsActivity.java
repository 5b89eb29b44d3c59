/*
 * Exit screen that shows a titled two-column grid of promoted apps, a more-apps button, and quit
 * and cancel buttons. onCreate wires the buttons and sets an empty adapter. When the promotions
 * file exists and a network is connected, loadAds parses the file and swaps in an adapter over the
 * chosen apps. The static step flags advance on every way out (back, quit, cancel). Each view
 * holder reads them as it is built to choose the icon animation and the root and footer colours,
 * so successive visits within one process rotate through three looks.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.exit_adds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.MainActivity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.openads.Openads;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import app.talbevio.AnimRes;
import app.talbevio.ColorRes;
import app.talbevio.IdRes;
import app.talbevio.LayoutRes;

import model.AdModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitAddsActivity extends Activity {

    TextView adsToggleView, titleView;
    RecyclerView adsRecyclerView;

    // Cycle through three colour/animation themes, advanced each time this screen is left
    public static int firstExitStep=0,secondExitStep=0,thirdExitStep=0;
    public String adsFilePath;

    /**
     * allAds holds every parsed entry, and appsToShow holds the subset the adapter displays, in
     * list order; both are raw lists of AdModel.
     */
    ArrayList allAds = new ArrayList();
    ArrayList appsToShow = new ArrayList();
    public RelativeLayout  rootLayout;
    public LinearLayout  footerLayout;

    /**
     * True only when an active network exists and reports itself connected; a null active network
     * gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    /**
     * Reads the whole promotions file and builds allAds from its all_ads array. It then appends to
     * appsToShow each entry whose app_number appears in the comma-separated app_numbers string
     * under the given key, in that string's order. Numbers with no entry are skipped, and only the
     * first entry with a matching number is taken. Example: app_numbers "3,1" with entries 1, 2
     * and 3 yields entry 3 then entry 1. Any exception is printed and the adapter is left as it
     * was, since it is replaced only at the end.
     */
    public void loadAds(String key) {
        try {
            allAds = new ArrayList();
            File file = new File(adsFilePath);
            StringBuilder text = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
            String content = text.toString();

            // Each entry must carry all four string fields; a missing one throws JSONException and
            // stops the parse.
            JSONArray jsonArray = new JSONObject(content).getJSONArray("all_ads");
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String app_number = jsonObject.getString("app_number");
                String app_name = jsonObject.getString("app_name");
                String app_icon_link = jsonObject.getString("app_icon_link");
                String app_play_store_link = jsonObject.getString("app_play_store_link");

                AdModel bean1 = new AdModel();

                bean1.setName(app_name);
                bean1.setIconLink(app_icon_link);
                bean1.setPlayStoreLink(app_play_store_link);
                bean1.setNumber(app_number);
                allAds.add(bean1);
            }


            String imagesArray = new JSONObject(content).getJSONObject(key).getString("app_numbers");
            // Split pieces are not trimmed, so "1, 2" gives " 2", which matches no number.
            String[] adsNumbers = imagesArray.split(",");
            for (int i = 0; i < adsNumbers.length; ++i) {
                String normalString = adsNumbers[i];
                for (int j = 0; j < allAds.size(); j++) {
                    AdModel bean = (AdModel) allAds.get(j);
                    if (bean.getNumber().equals(normalString)) {
                        appsToShow.add(bean);
                        break;
                    }
                }
            }
            // Setting a new adapter makes the grid rebind and show the now filled appsToShow.
            adsRecyclerView.setAdapter(new ExitAdsAdapter());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        // The activity is finished first; the flags below are static, so their new values carry
        // into the next ExitAddsActivity created in this process. Trace from all zero: (first,
        // second, third) goes (0,0,0) to (1,1,0) to (1,0,1) and back to (0,0,0).
        finish();

        if (firstExitStep==0){
            secondExitStep=1;
            firstExitStep=1;

        }else if (secondExitStep==1){
            thirdExitStep=1;
            secondExitStep=0;
        }else if (thirdExitStep==1){
            thirdExitStep=0;
            firstExitStep=0;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activityExitAds);

        // On API 26 and later the orientation is left to the system; older versions are held in
        // portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        rootLayout=findViewById(IdRes.exitAdsRoot);
        footerLayout=findViewById(IdRes.exitAdsFooter);

        titleView = findViewById(IdRes.exitAdsTitle);
        adsToggleView = (TextView) findViewById(IdRes.moreAppsButton);
        Openads.adShowing=true;
        adsToggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens MainActivity.playStoreLink in a view intent only when a network is
                // connected; a null link does nothing, and with no network a toast is shown
                // instead.
                if (isNetworkAvailable(ExitAddsActivity.this)) {
                    try {
                        String playStoreLink = MainActivity.playStoreLink;
                        if (playStoreLink != null) {
                            Uri uri = Uri.parse(playStoreLink);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    } catch (Exception exception) {
                        // If starting the activity throws, the same intent is tried once more, and
                        // the first exception is printed only when that second start returns
                        // normally.
                        try {
                            String playStoreLink = MainActivity.playStoreLink;
                            if (playStoreLink != null) {
                                Uri uri = Uri.parse(playStoreLink);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                startActivity(intent);
                                exception.printStackTrace();
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }


                } else {

                    Toast.makeText(ExitAddsActivity.this, "No Internet Connecion ", Toast.LENGTH_SHORT).show();
                }
            }
        });
        try {
            SpannableString text = new SpannableString("Try our Best Apps (Ads)");
            // Everything from index 18, the "(Ads)" label, to the end is drawn at 80% size. The index
            // is tied to this exact string, and a shorter string would throw into the catch.
            text.setSpan(new RelativeSizeSpan(0.8f), 18, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(text);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file sits in the app's private files directory, and its presence decides both
        // whether the more-apps button is visible and whether the grid is filled.
        adsFilePath = this.getFilesDir().getPath() + File.separator + ".SampleApp" + File.separator + "pramotionaladds.txt";
        File file = new File(adsFilePath);
        if (file.exists())
            adsToggleView.setVisibility(View.VISIBLE);
        else {

            adsToggleView.setVisibility(View.GONE);
        }


        adsRecyclerView = (RecyclerView) findViewById(IdRes.exitAdsList);
        adsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // An adapter is set at once so the grid has one even when loading is skipped or fails;
        // with appsToShow empty it shows no items.
        adsRecyclerView.setAdapter(new ExitAdsAdapter());
        // Ads load only when the file exists and a network is connected, using the exit_ads
        // section.
        if (file.exists())
            if (isNetworkAvailable(ExitAddsActivity.this)) {
                try {
                    loadAds("exit_ads");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        Button quite_btn = (Button) findViewById(IdRes.quitButton);
        Button cancel_btn = (Button) findViewById(IdRes.cancelButton);
        quite_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (firstExitStep==0){
                    secondExitStep=1;
                    firstExitStep=1;

                }else if (secondExitStep==1){
                    thirdExitStep=1;
                    secondExitStep=0;
                }else if (thirdExitStep==1){
                    thirdExitStep=0;
                    firstExitStep=0;
                }
                finishAffinity();
                System.exit(0);
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (firstExitStep==0){
                    secondExitStep=1;
                    firstExitStep=1;

                }else if (secondExitStep==1){
                    thirdExitStep=1;
                    secondExitStep=0;
                }else if (thirdExitStep==1){
                    thirdExitStep=0;
                    firstExitStep=0;
                }
                finish();
            }
        });


    }


    /**
     * Binds each entry of the outer appsToShow list; the display metrics are read once, when the
     * adapter is made, and used to size every icon.
     */
    public class ExitAdsAdapter extends RecyclerView.Adapter<ExitAdsAdapter.AdViewHolder> {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        @Override
        public ExitAdsAdapter.AdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.itemExitAd, parent, false);
            return new ExitAdsAdapter.AdViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AdViewHolder holder, int position) {
            bindAd(holder, position);
        }

        /**
         * Loads the icon from its link with Glide, sets the name and its colour, and makes a tap
         * on the icon open the entry's store link; an exception while starting it is printed and
         * ignored.
         */
        public void bindAd(final AdViewHolder adViewHolder, int i) {
            final AdModel ad = (AdModel) appsToShow.get(i);

            Glide.with(getApplicationContext()).load(ad.getIconLink())
                    .into(adViewHolder.adIcon);

            adViewHolder.adName.setTextColor(getResources().getColor(ColorRes.adNameText));
            adViewHolder.adName.setText(ad.getName());
            adViewHolder.adIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(ad.getPlayStoreLink()));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            return appsToShow.size();
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {

            public ImageView adIcon;
            public TextView adName;


            /**
             * Each holder sizes its icon and applies the theme for the current step flags,
             * including the activity's root and footer colours. Those colours therefore change
             * only once a holder is created, which happens only when appsToShow has at least one
             * entry; with no ads the layout's own backgrounds stay.
             */
            public AdViewHolder(View itemView) {
                super(itemView);


                Animation animationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.adIconFirstStep);

                Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.adIconSecondStep);
                Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), AnimRes.adIconThirdStep);

                adIcon = (ImageView) itemView.findViewById(IdRes.adIcon);
                adName = (TextView) itemView.findViewById(IdRes.adName);
                ViewGroup.LayoutParams layoutParams = adIcon.getLayoutParams();
                // Icons are square at the screen width divided by 4.5, truncated: a
                // 1080-pixel-wide screen gives 240 by 240.
                layoutParams.width = (int) ((float) displayMetrics.widthPixels / 4.5f);
                layoutParams.height = (int) ((float) displayMetrics.widthPixels / 4.5f);
                // All zero picks the first theme, (1,1,0) the second and (1,0,1) the third,
                // matching the rotation done on exit.
                if(firstExitStep==0){
                    adIcon.setAnimation(animationFadeIn);
                    rootLayout.setBackgroundColor(getResources().getColor(ColorRes.firstStepRootBackground));
                    footerLayout.setBackgroundColor(getResources().getColor(ColorRes.firstStepFooterBackground));
                }else if(secondExitStep==1){
                    adIcon.setAnimation(animation2);
                    rootLayout.setBackgroundColor(getResources().getColor(ColorRes.secondStepRootBackground));
                    footerLayout.setBackgroundColor(getResources().getColor(ColorRes.secondStepFooterBackground));
                }else if(thirdExitStep==1){
                    adIcon.setAnimation(animation3);
                    rootLayout.setBackgroundColor(getResources().getColor(ColorRes.thirdStepRootBackground));
                    footerLayout.setBackgroundColor(getResources().getColor(ColorRes.thirdStepFooterBackground));
                }
            }
        }
    }
}
