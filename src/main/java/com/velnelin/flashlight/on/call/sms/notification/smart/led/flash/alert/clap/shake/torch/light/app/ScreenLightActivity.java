/*
 * Turns the screen into a light, with a brightness slider and a color bar. The slider changes only
 * this window's brightness through its layout params, not the system setting. The color bar paints
 * colorLayout's background, and two click targets swap between the brightness panel and the color
 * picker panel. Each onStart resets the slider and the window to 250.
 */
package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.talbevio.IdRes;
import app.talbevio.LayoutRes;

public class ScreenLightActivity extends AppCompatActivity {
    Toolbar toolbar;
    SeekBar brightnessBar;
    ColorSeekBar colorSeekBar;
    ConstraintLayout colorLayout,brightnessLayout;
    CardView colorPickerCard;
    ImageView colorIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.screenLightActivity);
        brightnessBar = findViewById(IdRes.brightnessBar);
        colorLayout = findViewById(IdRes.colorLayout);
        colorIcon = findViewById(IdRes.colorIcon);
        colorPickerCard = findViewById(IdRes.colorPickerCard);
        brightnessLayout = findViewById(IdRes.brightnessLayout);
        colorSeekBar = findViewById(IdRes.colorSeekBar);
        toolbar = findViewById(IdRes.toolbar);
        ((TextView) toolbar.findViewById(IdRes.toolbarTitle)).setText("Screen Light");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));

        // The maximum is 250 while setScreenBrightness divides by 255, so the top of the slider
        // gives 250/255, about 0.98.
        brightnessBar.setMax(250);




        // Starts the slider at the system brightness setting, with 0 as the default. onStart runs
        // after onCreate and replaces this with 250.
        int currentBrightness = Settings.System.getInt(getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 0);
        brightnessBar.setProgress(currentBrightness);

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so changes made in code through setProgress also change
                // the window.
                setScreenBrightness(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Clicking colorIcon hides the color picker and shows the brightness panel; clicking
        // brightnessLayout does the reverse.
        colorIcon.setOnClickListener(view -> showBrightnessControl(view));
        brightnessLayout.setOnClickListener(view -> showColorControl(view));
        colorSeekBar.setOnColorChangeListener(color -> applyColor(color));
    }

    private void onBackClicked(View view) {
        onBackPressed();

    }
    private void showBrightnessControl(View view){
        this.colorPickerCard.setVisibility(View.GONE);
        this.colorIcon.setVisibility(View.GONE);
        this.brightnessLayout.setVisibility(View.VISIBLE);
    }
    private void showColorControl(View view){
        this.colorPickerCard.setVisibility(View.VISIBLE);
        this.colorIcon.setVisibility(View.VISIBLE);
        this.brightnessLayout.setVisibility(View.GONE);
    }
    private void applyColor(int color){
      this.colorLayout.setBackgroundColor(color);
    }
    private void setScreenBrightness(int brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // For example, a progress of 128 gives 128 / 255, about 0.502.
        layoutParams.screenBrightness = brightness / 255.0f;
        getWindow().setAttributes(layoutParams);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    protected void onStart() {
        super.onStart();
        this.brightnessBar.setProgress(250);
        // The explicit call is needed because setProgress notifies the listener only when the
        // value changes. If the slider was already at 250, the window would not be updated.
        setScreenBrightness(250);
    }

}
