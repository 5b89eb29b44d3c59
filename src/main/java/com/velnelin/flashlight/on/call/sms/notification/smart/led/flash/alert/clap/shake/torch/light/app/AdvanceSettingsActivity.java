/*
 * Screen where the user edits flash alert settings: three mode checkboxes, an alert switch, a
 * shake switch, an active time range and a flash percentage, each written to PrefManager as soon
 * as it changes. onCreate wires the listeners and shows a native ad, and onStart, which runs after
 * it, reads the saved values back into the views. Because setChecked and setProgress call the
 * listeners on a real change, restoring can also write the same values back to preferences. The
 * three mode boxes share one rule: at least one must stay checked, enforced both by the box
 * listeners and by the row click handlers, which track state in per-mode click counters. Native
 * ads come either from SplashScreen's cached slots or from a fresh AdLoader request, and
 * populateAdView lays them out.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.consentdialog.MyApplication;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

import app.talbevio.ColorRes;
import app.talbevio.IdRes;
import app.talbevio.CachedAd;
import app.talbevio.LayoutRes;
import app.talbevio.ConsentChecker;
import app.talbevio.DrawableRes;
import app.talbevio.StringRes;
import app.talbevio.PickerRes;
import app.talbevio.PrefManager;

public class AdvanceSettingsActivity extends AppCompatActivity {
    Toolbar toolbar; AppCompatCheckBox firstModeBox; AppCompatCheckBox secondModeBox; AppCompatCheckBox thirdModeBox;
    ConstraintLayout firstModeRow; ConstraintLayout secondModeRow; ConstraintLayout thirdModeRow;
    SwitchCompat flashAlertSwitch; SwitchCompat shakeSwitch; TextView startTimeText; TextView endTimeText;
    /**
     * The three click counters hold 1 while their box is checked and 0 while it is unchecked; a
     * row tap adds one, so 0→1 checks the box and 1→2 unchecks it and drops the counter back to 0.
     * flashAlertSwitchOn mirrors the alert switch as its listener sees it.
     */
    TextView percentText; SeekBar percentSeekBar; boolean flashAlertSwitchOn = false; int firstModeClicks = 1;
    /**
     * app is read once when the activity object is built; onCreate treats a null instance the same
     * as no consent.
     */
    int secondModeClicks = 1; int thirdModeClicks = 1;MyApplication app = MyApplication.getInstance();
    RelativeLayout adContainer;
    TextView adTitleText;
    CardView cardView;
    SwitchCompat timeRangeSwitch; View startTimeDivider; View endTimeDivider;
    /**
     * currentNativeAd is set only by showNativeAd, which destroys the previous ad before replacing
     * it.
     */
    TextView adPlaceholderText; private NativeAd currentNativeAd;
    /**
     * These are the 0–23 hour and the minute each time picker opens on; onStart loads them from
     * PrefManager and the picker callbacks overwrite them.
     */
    int startHour; int startMinute; int endHour; int endMinute;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_advance_settings);
        firstModeBox=findViewById(IdRes.firstModeCheckBox);
        secondModeBox=findViewById(IdRes.secondModeCheckBox);
        thirdModeBox=findViewById(IdRes.thirdModeCheckBox);
        flashAlertSwitch=findViewById(IdRes.switch1);
        startTimeText=findViewById(IdRes.startTimeTextView);
        endTimeText=findViewById(IdRes.endTimeTextView);
        timeRangeSwitch=findViewById(IdRes.timeRangeSwitch);
        startTimeDivider=findViewById(IdRes.startTimeDivider);
        endTimeDivider=findViewById(IdRes.endTimeDivider);
        percentSeekBar=findViewById(IdRes.seekBar);
        percentText=findViewById(IdRes.percentTextView);
        shakeSwitch=findViewById(IdRes.switch2);
        firstModeRow=findViewById(IdRes.firstModeRow);
        secondModeRow=findViewById(IdRes.secondModeRow);
        thirdModeRow=findViewById(IdRes.thirdModeRow);
        cardView=findViewById(IdRes.adsCard);
        adContainer=findViewById(IdRes.adContainer);
        adTitleText=findViewById(IdRes.adIdText);
        adPlaceholderText=findViewById(IdRes.placeholderText);
        FrameLayout flContentAdsLayout = findViewById(IdRes.container);
        // Ads show only when ConsentChecker allows them and the application instance exists and
        // reports consent; otherwise the container is hidden and nothing is requested.
        if (!(ConsentChecker.canShowAds(this)) || !(app != null && app.isConsentGiven())) adContainer.setVisibility(View.GONE);
        else {
            // With cached slots present, one is picked uniformly at random, e.g. a size of 3 gives
            // index 0, 1 or 2; a null or empty list falls through to a fresh request.
            ArrayList<CachedAd> adsList=SplashScreen.adSlots;
            if (adsList!=null && adsList.size()>0) {
                Random random=new Random(); int index=0;int size=adsList.size();
                index=random.nextInt(size);
                CachedAd currentAd=adsList.get(index);
                // A picked slot that has not finished loading is not swapped for another slot; a
                // new ad is requested instead, and the placeholder text stays until showNativeAd
                // hides it.
                if (currentAd.isLoaded()) {
                    adPlaceholderText.setVisibility(View.GONE);
                    showCachedNativeAd(flContentAdsLayout,currentAd.getNativeAd());
                }
                else loadNativeAd(flContentAdsLayout);
            }
            else loadNativeAd(flContentAdsLayout);
        }

        // The toolbar hides the default title and shows its own TextView; the up arrow runs
        // onBackPressed.
        toolbar=findViewById(IdRes.advsettings_toolbar);
        TextView titleTv=toolbar.findViewById(IdRes.adv_toolbar_title);
        titleTv.setText("Flash  Alert  Settings");
        setSupportActionBar(toolbar);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener((view)->{onBackPressed();});
        // setChecked calls this listener only when the state actually changes, so the nested
        // setChecked calls that match isChecked do nothing more. When the user unchecks the last
        // checked box, the else branch shows a toast and checks it again, which runs this listener
        // once more with isChecked true, setting firstModeClicks to 1 and saving true.
        firstModeBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            // The touched flag tells onStart that a saved state exists for this box; until it is
            // set, onStart leaves the box as laid out.
            PrefManager.setFirstModeTouched(AdvanceSettingsActivity.this,true);
            if(isChecked){
                firstModeClicks=1;
                firstModeBox.setChecked(true);
                PrefManager.setFirstModeChecked(AdvanceSettingsActivity.this,true);
            }
            else{
                if(secondModeBox.isChecked()||thirdModeBox.isChecked()){
                    firstModeClicks=0;
                    firstModeBox.setChecked(false);
                    PrefManager.setFirstModeChecked(AdvanceSettingsActivity.this,false);
                }
                else{
                    Toast.makeText(AdvanceSettingsActivity.this,"Selection Mode Cannot be Empty",Toast.LENGTH_SHORT).show();
                    firstModeBox.setChecked(true);
                    PrefManager.setFirstModeChecked(AdvanceSettingsActivity.this,true);
                }
            }
        });
        // Row taps toggle through the counter rather than reading the box: from a checked box
        // (counter 1) a tap makes 2, unchecks the box and resets to 0, and the next tap makes 1
        // and checks it. Unchecking here also runs the box listener, which passes its own check
        // because another box is checked.
        firstModeRow.setOnClickListener((v)->{
            PrefManager.setFirstModeTouched(AdvanceSettingsActivity.this,true);
            if(secondModeBox.isChecked()||thirdModeBox.isChecked()){
                firstModeClicks++;
                if(firstModeClicks==1) {firstModeBox.setChecked(true); PrefManager.setFirstModeChecked(AdvanceSettingsActivity.this,true);}
                if(firstModeClicks==2) {firstModeBox.setChecked(false); firstModeClicks=0;PrefManager.setFirstModeChecked(AdvanceSettingsActivity.this,false);}
            }
            else{
                Toast.makeText(AdvanceSettingsActivity.this,"Selection Mode Cannot be Empty",Toast.LENGTH_SHORT).show();
                firstModeBox.setChecked(true);
                PrefManager.setFirstModeChecked(AdvanceSettingsActivity.this,true);
            }
        });
        // Same rule as the first box, with the first and third boxes as the ones that can keep the
        // selection non-empty.
        secondModeBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            PrefManager.setSecondModeTouched(AdvanceSettingsActivity.this,true);
            if(isChecked){
                secondModeClicks=1;
                secondModeBox.setChecked(true);
                PrefManager.setSecondModeChecked(AdvanceSettingsActivity.this,true);
            }
            else{
                if(firstModeBox.isChecked()||thirdModeBox.isChecked()){
                    secondModeClicks=0;
                    secondModeBox.setChecked(false);
                    PrefManager.setSecondModeChecked(AdvanceSettingsActivity.this,false);
                }
                else{
                    Toast.makeText(AdvanceSettingsActivity.this,"Selection Mode Cannot be Empty",Toast.LENGTH_SHORT).show();
                    secondModeBox.setChecked(true);
                    PrefManager.setSecondModeChecked(AdvanceSettingsActivity.this,true);
                }
            }
        });
        //SET ONCLICK LISTENER ON THE SECOND MODE ROW
        // SO THAT USER CAN CLICK ANYWHERE IN THE ROW TO INTERACT
        // WITH MODE TWO
        secondModeRow.setOnClickListener((v)->{
            // The refusal branch below only re-checks the box; since the box is already checked,
            // setChecked(true) changes nothing and the box listener does not run.
            PrefManager.setSecondModeTouched(AdvanceSettingsActivity.this,true);
            if(firstModeBox.isChecked()||thirdModeBox.isChecked()){
                secondModeClicks++;
                if(secondModeClicks==1) {secondModeBox.setChecked(true); PrefManager.setSecondModeChecked(AdvanceSettingsActivity.this,true);}
                if(secondModeClicks==2) {secondModeBox.setChecked(false); secondModeClicks=0;PrefManager.setSecondModeChecked(AdvanceSettingsActivity.this,false);}
            }
            else{
                Toast.makeText(AdvanceSettingsActivity.this,"Selection Mode Cannot be Empty",Toast.LENGTH_SHORT).show();
                secondModeBox.setChecked(true);
            }
        });
        // Same rule again, with the first and second boxes as the alternatives.
        thirdModeBox.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            PrefManager.setThirdModeTouched(AdvanceSettingsActivity.this,true);
            if(isChecked){
                thirdModeClicks=1;
                thirdModeBox.setChecked(true);
                PrefManager.setThirdModeChecked(AdvanceSettingsActivity.this,true);
            }
            else{
                if(secondModeBox.isChecked()||firstModeBox.isChecked()){
                    thirdModeClicks=0;
                    thirdModeBox.setChecked(false);
                    PrefManager.setThirdModeChecked(AdvanceSettingsActivity.this,false);
                }
                else{
                    Toast.makeText(AdvanceSettingsActivity.this,"Selection Mode Cannot be Empty",Toast.LENGTH_SHORT).show();
                    thirdModeBox.setChecked(true);
                    PrefManager.setThirdModeChecked(AdvanceSettingsActivity.this,true);
                }
            }
        });
        // Same counter toggle as the first row, applied to the third box.
        thirdModeRow.setOnClickListener((v)->{
            PrefManager.setThirdModeTouched(AdvanceSettingsActivity.this,true);
            if(secondModeBox.isChecked()||firstModeBox.isChecked()){
                thirdModeClicks++;
                if(thirdModeClicks==1) {thirdModeBox.setChecked(true); PrefManager.setThirdModeChecked(AdvanceSettingsActivity.this,true);}
                if(thirdModeClicks==2) {thirdModeBox.setChecked(false); thirdModeClicks=0;PrefManager.setThirdModeChecked(AdvanceSettingsActivity.this,false);}
            }
            else{
                Toast.makeText(AdvanceSettingsActivity.this,"Selection Mode Cannot be Empty",Toast.LENGTH_SHORT).show();
                thirdModeBox.setChecked(true);
            }

        });
        // The saved status and flashAlertSwitchOn follow isChecked, and the track and thumb
        // drawables mark the state; this styling is applied only when the switch actually changes.
        flashAlertSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                flashAlertSwitch.setTrackResource(DrawableRes.active_track);
                flashAlertSwitch.setThumbResource(DrawableRes.active_thumb);
                flashAlertSwitchOn=true;
                PrefManager.setFlashAlertSwitchStatus(AdvanceSettingsActivity.this,true);
            } else {
                flashAlertSwitchOn=false;
                PrefManager.setFlashAlertSwitchStatus(AdvanceSettingsActivity.this,false);
                flashAlertSwitch.setTrackResource(DrawableRes.inactive_track);
                flashAlertSwitch.setThumbResource(DrawableRes.inactive_thumb);
            }
        });
        // setOnClickListener makes the labels clickable, so onStart, which runs after onCreate,
        // has to set their clickability from the saved time range state.
        startTimeText.setOnClickListener((view) -> { showStartTimePicker(view);
        });
        endTimeText.setOnClickListener((view) -> {
            showEndTimePicker(view);
        });
        // Enabling the range darkens the labels, makes them tappable and shows the dividers;
        // disabling greys them with black_four, blocks taps and hides the dividers with INVISIBLE,
        // which keeps their space in the layout.
        timeRangeSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                PrefManager.setTimeRangeSwitchStatus(AdvanceSettingsActivity.this,true);
                startTimeText.setTextColor(getApplicationContext().getResources().getColor(ColorRes.black_one));
                endTimeText.setTextColor(getApplicationContext().getResources().getColor(ColorRes.black_one));
                startTimeText.setClickable(true);
                endTimeText.setClickable(true);
                startTimeDivider.setVisibility(View.VISIBLE);
                endTimeDivider.setVisibility(View.VISIBLE);
                timeRangeSwitch.setTrackResource(DrawableRes.active_track);
                timeRangeSwitch.setThumbResource(DrawableRes.active_thumb);
            } else {
                PrefManager.setTimeRangeSwitchStatus(AdvanceSettingsActivity.this,false);
                startTimeText.setTextColor(getApplicationContext().getResources().getColor(ColorRes.black_four));
                endTimeText.setTextColor(getApplicationContext().getResources().getColor(ColorRes.black_four));
                startTimeText.setClickable(false);
                endTimeText.setClickable(false);
                startTimeDivider.setVisibility(View.INVISIBLE);
                endTimeDivider.setVisibility(View.INVISIBLE);
                timeRangeSwitch.setTrackResource(DrawableRes.inactive_track);
                timeRangeSwitch.setThumbResource(DrawableRes.inactive_thumb);
            }
        });
        percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String text=""+progress;
                text+="%";
                percentText.setText(text);
                PrefManager.setFlashPercent(AdvanceSettingsActivity.this,progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The shake status is saved straight from isChecked before the drawables are swapped.
        shakeSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            PrefManager.setShakeSwitchStatus(AdvanceSettingsActivity.this,isChecked);
            if (isChecked) {
                shakeSwitch.setTrackResource(DrawableRes.active_track);
                shakeSwitch.setThumbResource(DrawableRes.active_thumb);
            } else {
                shakeSwitch.setTrackResource(DrawableRes.inactive_track);
                shakeSwitch.setThumbResource(DrawableRes.inactive_thumb);
            }
        });
    }
    /**
     * Requests one native ad for the unit id in the string resources; when an ad arrives the
     * callback hands it to showNativeAd, and until then the placeholder text stays visible.
     */
    private void loadNativeAd(FrameLayout flNativeAdsLayout) {
        AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), getString(StringRes.ad_unit_id_native));
        AdLoader adLoader = builder.forNativeAd(nativeAd -> showNativeAd(flNativeAdsLayout,nativeAd)).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * At most one loaded ad is held because the earlier one is destroyed first; the container's
     * old children are removed before the new view is added.
     */
    private void showNativeAd(FrameLayout flContentAdsLayout,NativeAd nativeAd) {
        if (currentNativeAd != null)
            currentNativeAd.destroy();
        currentNativeAd = nativeAd;
        // The cast requires the root of ad_unified to be a NativeAdView.
        NativeAdView nativeAdView = (NativeAdView) getLayoutInflater().inflate(LayoutRes.ad_unified, null);
        populateAdView(nativeAd, nativeAdView);
        flContentAdsLayout.removeAllViews();
        flContentAdsLayout.addView(nativeAdView);
        adPlaceholderText.setVisibility(View.GONE);
    }
    /**
     * Each asset view is registered with the NativeAdView before it is filled; assets the ad lacks
     * are hidden, with body, button, price, store and stars set INVISIBLE so they keep their space
     * and a missing icon set GONE. setNativeAd runs only after every view is registered and
     * filled. Any exception, such as requireNonNull failing when the layout lacks an id, is
     * printed and stops the filling midway.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            adView.setMediaView(adView.findViewById(IdRes.ad_media));
            adView.setHeadlineView(adView.findViewById(IdRes.ad_headline));
            adView.setBodyView(adView.findViewById(IdRes.ad_body));
            adView.setCallToActionView(adView.findViewById(IdRes.ad_call_to_action));
            adView.setIconView(adView.findViewById(IdRes.ad_app_icon));
            adView.setPriceView(adView.findViewById(IdRes.ad_price));
            adView.setStarRatingView(adView.findViewById(IdRes.ad_stars));
            adView.setStoreView(adView.findViewById(IdRes.ad_store));
            ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
            if (nativeAd.getBody() == null)
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
            else {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null)
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
            else {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null)
                Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
            else {
                ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null)
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
            else {
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null)
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
            else {
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null)
                Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
            else {
                ((RatingBar) Objects.requireNonNull(adView.getStarRatingView())).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            adView.setNativeAd(nativeAd);
            adPlaceholderText.setVisibility(View.GONE);
        }catch(Exception e){e.printStackTrace();}
    }
    /**
     * Here the NativeAdView is looked up by id inside the inflated layout, the whole inflated root
     * is added to the container, and the ad is not stored in currentNativeAd. An exception during
     * inflation is printed and leaves the container as it was.
     */
    public void showCachedNativeAd(FrameLayout flContentAdsLayout,NativeAd nativeAd){
        try {
            View nativeAdView = getLayoutInflater().inflate(LayoutRes.ad_unified, null);
            NativeAdView adView = nativeAdView.findViewById(IdRes.adView);
            populateAdView(nativeAd, adView);
            flContentAdsLayout.removeAllViews();
            flContentAdsLayout.addView(nativeAdView);
            flContentAdsLayout.invalidate();
        }catch(Exception e){e.printStackTrace();}
    }
    private void showStartTimePicker(View view) {
        // The final false makes the dialog use a 12-hour clock; it opens on startHour and
        // startMinute, so after onStart's defaults a stored hour of 0 opens it at 10.
        TimePickerDialog timePickerDialog=new TimePickerDialog(AdvanceSettingsActivity.this, PickerRes.PickerTheme, (view1, hour, minute)->{
            startHour=hour;
            startMinute=minute;
            // The dialog reports hour as 0–23. The label shows it on a 12-hour clock, so 15:07 shows
            // "3:07 PM", 0:05 shows "12:05 AM" and 12:30 shows "12:30 PM".
            if(hour<12){
                startTimeText.setText((hour%12==0?12:hour%12) + ":" + String.format("%02d", minute)+" AM");
                // Both branches save the 0–23 hour unchanged: 9 saves 9%12 = 9, and 15 saves
                // (15%12)+12 = 15.
                PrefManager.setStartHour(AdvanceSettingsActivity.this,hour%12);
            }
            else{
                startTimeText.setText((hour%12==0?12:hour%12) + ":" + String.format("%02d", minute)+" PM");
                PrefManager.setStartHour(AdvanceSettingsActivity.this,(hour%12)+12);
            }
            // The label is saved after setText so onStart can show it without formatting it again;
            // the minute is saved as picked.
            PrefManager.setDisplayStartTime(AdvanceSettingsActivity.this,startTimeText.getText().toString());
            PrefManager.setStartMin(AdvanceSettingsActivity.this,startMinute);
        }, startHour, startMinute, false);
        timePickerDialog.show();
    }
    private void showEndTimePicker(View view) {
        // Mirrors showStartTimePicker for the end of the range, with the same 12-hour label and
        // the same unchanged 0–23 saved hour.
        TimePickerDialog timePickerDialog=new TimePickerDialog(AdvanceSettingsActivity.this, PickerRes.PickerTheme, (view1, hour, minute)->{
            endHour=hour;
            endMinute=minute;
            if(hour<12){
                endTimeText.setText((hour%12==0?12:hour%12) + ":" + String.format("%02d", minute)+" AM");
                PrefManager.setEndHour(AdvanceSettingsActivity.this,hour%12);
            }
            else{
                endTimeText.setText((hour%12==0?12:hour%12) + ":" + String.format("%02d", minute)+" PM");
                PrefManager.setEndHour(AdvanceSettingsActivity.this,(hour%12)+12);
            }
            PrefManager.setDisplayEndTime(AdvanceSettingsActivity.this,endTimeText.getText().toString());
            PrefManager.setEndMin(AdvanceSettingsActivity.this,endMinute);
        }, endHour, endMinute, false);
        timePickerDialog.show();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Counters are reset to 1 before restoring; a box never touched keeps its layout state and
        // a counter of 1.
        firstModeClicks=1;secondModeClicks=1;thirdModeClicks=1;
        boolean firstRowTouched=PrefManager.isFirstModeTouched(this);
        boolean secondRowTouched=PrefManager.isSecondModeTouched(this);
        boolean thirdRowTouched=PrefManager.isThirdModeTouched(this);
        // Restoring a box runs its listener when the state changes, and that listener's
        // empty-selection check reads the other boxes as they stand at that moment, before the
        // later boxes are restored.
        if(firstRowTouched){
            if(PrefManager.isFirstModeChecked(this)){
                firstModeBox.setChecked(true);
                firstModeClicks=1;
            }
            else{
                firstModeBox.setChecked(false);
                firstModeClicks=0;
            }
        }
        if(secondRowTouched){
            if(PrefManager.isSecondModeChecked(this)){
                secondModeBox.setChecked(true);
                secondModeClicks=1;
            }
            else{
                secondModeBox.setChecked(false);
                secondModeClicks=0;
            }
        }
        if(thirdRowTouched){
            if(PrefManager.isThirdModeChecked(this)){
                thirdModeBox.setChecked(true);
                thirdModeClicks=1;
            }
            else{
                thirdModeBox.setChecked(false);
                thirdModeClicks=0;
            }
        }
        boolean switchStatus=PrefManager.getFlashAlertSwitchStatus(this);
        boolean timeRangeSwitchStatus=PrefManager.getTimeRangeSwitchStatus(this);
        boolean shakeSwitchStatus=PrefManager.getShakeSwitchStatus(this);
        // Fires flashAlertSwitch's listener only if the saved value differs from the current state.
        flashAlertSwitch.setChecked(switchStatus);
        //SETTING STATE OF TIME RANGE SWITCH
        if(timeRangeSwitchStatus){
            // setChecked runs the switch listener only on a change, so the label styling is also
            // applied here directly; the else branch styles the labels as disabled but leaves the
            // switch's checked state and drawables as they are.
            timeRangeSwitch.setChecked(true);
            startTimeText.setTextColor(getApplicationContext().getResources().getColor(ColorRes.black_one));
            endTimeText.setTextColor(getApplicationContext().getResources().getColor(ColorRes.black_one));
            startTimeText.setClickable(true);
            endTimeText.setClickable(true);
            startTimeDivider.setVisibility(View.VISIBLE);
            endTimeDivider.setVisibility(View.VISIBLE);
        }else{
            startTimeText.setTextColor(getApplicationContext().getResources().getColor(ColorRes.black_four));
            endTimeText.setTextColor(getApplicationContext().getResources().getColor(ColorRes.black_four));
            startTimeText.setClickable(false);
            endTimeText.setClickable(false);
            startTimeDivider.setVisibility(View.INVISIBLE);
            endTimeDivider.setVisibility(View.INVISIBLE);
        }
        // Saved labels replace the layout text only when they are non-empty, so an unset time
        // keeps the layout's text.
        String startTime=PrefManager.getDisplayStartTime(this);
        if(!startTime.isEmpty())startTimeText.setText(startTime);
        String endTime=PrefManager.getDisplayEndTime(this);
        if(!endTime.isEmpty())endTimeText.setText(endTime);
        // A NumberFormatException from any getter is printed, and the fields not yet assigned keep
        // their earlier values, which are 0 on first start or the last picked values.
        try{startHour=PrefManager.getStartHour(this);startMinute=PrefManager.getStartMin(this);endHour=PrefManager.getEndHour(this);endMinute=PrefManager.getEndMin(this);}
        catch(NumberFormatException nfe){nfe.printStackTrace();}
        // An hour of 0 is treated as unset and replaced by 10 for the start and 18 for the end; a
        // saved midnight hour also becomes these defaults for the picker, while the labels still
        // show the saved text.
        if (startHour==0)startHour=10;if(endHour==0)endHour=18;
        shakeSwitch.setChecked(shakeSwitchStatus);
        int percent=PrefManager.getFlashPercent(this);
        String percentString=""+percent+"%";
        percentText.setText(percentString);
        // setProgress calls onProgressChanged only when the value changes, and that then saves the
        // same percent back.
        percentSeekBar.setProgress(percent);
    }
    /**
     * Releases the ad that loadNativeAd delivered; a cached ad stays with SplashScreen.
     */
    @Override
    protected void onDestroy() {
        if (currentNativeAd != null)
            currentNativeAd.destroy();
        super.onDestroy();
    }
}
