/*
 * Runs a flash-alert settings screen with five parts: a main button that turns a flash-alert
 * service state on and off, switches and sliders whose values are stored through FlashPrefs, a
 * preview that blinks the camera torch, and two cards that open other screens behind an
 * interstitial ad. Each time the fragment starts, its lifecycle callbacks rebuild the UI from
 * FlashPrefs, so the stored flags, not the widgets, hold the state. Permission requests, the
 * notification-listener check and the rationale or settings dialogs sit in front of the taps that
 * need them. Blinking runs as a chain of delayed posts on a main-thread Handler. Tapping again,
 * turning the service off, or onStop cancels that chain. Ad state is shared with SplashScreen and
 * Openads through their static fields.
 */
package app.talbevio;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;


import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.AdvanceSettingsActivity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.AppsSelectionActivity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.FlashlightNotificationListenerService;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.MainActivity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.SplashScreen;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.consentdialog.MyApplication;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.openads.Openads;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

public class TalbeVioFragment extends Fragment implements FlashServiceListener {
    /**
     * Incoming permission results are matched against this value. Every request in this class
     * passes code 0, which is also the field's default, so results match while it stays 0.
     */
    public static int permissionRequestCode;
    CardView previewCard;
    CameraManager cameraManager;
    /**
     * Id of the first camera in CameraManager's list, used by every setTorchMode call here. It is
     * set in onViewCreated and again when a preview starts. If the lookup throws, the earlier
     * value is kept, which is null before the first success.
     */
    String cameraId;
    /**
     * These are read from FlashPrefs when a preview starts. The interval is the duration divided
     * by the repeat count, in whole milliseconds.
     */
    int blinkDurationMs;
    int blinkRepeatCount;
    long blinkIntervalMs;
    SeekBar durationSeekBar;
    TextView durationLabel;
    /**
     * The last default SMS app package written to FlashPrefs. It is kept between lookups, so the
     * Settings.Secure fallback runs only while it is still empty.
     */
    String defaultSmsPackage;
    CardView torchCard;
    SeekBar repeatSeekBar;
    TextView repeatLabel;
    CardView settingsCard;
    /**
     * Captured once when the fragment is constructed. A null value makes both ad paths open their
     * screen without an ad.
     */
    MyApplication appInstance = MyApplication.getInstance();
    SwitchCompat serviceSwitch;
    Toolbar toolbar;
    ConstraintLayout bannerLayout;
    SwitchCompat flashSwitch;
    SwitchCompat notificationSwitch;
    ImageView flashButton;
    /**
     * The two preview overlays dim the preview area while it blinks. overlayLayout1 to
     * overlayLayout5 dim the sections that are locked while the service is off.
     */
    ConstraintLayout previewOverlayTop;
    ConstraintLayout previewOverlayBottom;
    ConstraintLayout overlayLayout1;
    ConstraintLayout overlayLayout2;
    ConstraintLayout overlayLayout3;
    ConstraintLayout overlayLayout4;
    ConstraintLayout overlayLayout5;
    TextView statusText;
    TextView previewLabel;
    ImageView previewIcon;
    /**
     * One field holds whichever permission dialog was built last, and the click handlers dismiss
     * that instance.
     */
    Dialog permissionDialog;
    int permissionAction;

    /**
     * Static reference set in onResume and cleared in onPause and onListenerStatusChanged.
     */
    public static FlashServiceListener current;
    /**
     * The flash button sets this to 1 before it requests permissions. The skip and cancel buttons
     * of the rationale dialog dismiss the dialog only in that state.
     */
    int permissionFlowState = 0;
    boolean preserveState = false;
    /**
     * Bound to the main looper, so blink ticks run on the UI thread and may touch views. Calling
     * removeCallbacksAndMessages(null) on it cancels the whole blink chain at once.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Allowed blink durations in ms, from 500 to 10000 in steps of 500, giving 20 values. The
     * duration SeekBar's max of 10000 matches the last entry, and nearestStep snaps raw progress
     * onto this list.
     */
    final int[] durationSteps = {
            500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500,
            5000, 5500, 6000, 6500, 7000, 7500, 8000, 8500,
            9000, 9500, 10000
    };
    /**
     * Allowed repeat counts from 1 to 10. The repeat SeekBar runs from 0 to 10, and a progress of
     * 0 snaps to 1.
     */
    final int[] repeatSteps = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10
    };
    // 1 while the service is on, 0 while it is off
    int serviceState = 0;
    // 1 while the flash preview is running
    int previewState = 0;
    // Current blink count for preview mode
    int blinkCounter = 0;
    /**
     * Mirrors the torch state this fragment last set. It changes only after setTorchMode succeeds,
     * so a failed call leaves it as it was.
     */
    boolean torchOn = false;
    boolean permissionRequested = false;
    boolean isVisible = true;
    /**
     * Only the flash button sets this to 1, and nothing in this class resets it. Permission
     * results are handled only in that state.
     */
    private int pendingPermissionFlag;

    /**
     * Stores the switch state first, then swaps the track and thumb drawables. It also runs when
     * code calls setChecked with a different value, as onStart and the flash button do.
     */
    private void onNotificationSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        FlashPrefs.setNotificationSwitchOn(requireContext(), isChecked);
        if (isChecked) {
            notificationSwitch.setTrackResource(DrawableRes.switchTrackOn);
            notificationSwitch.setThumbResource(DrawableRes.switchThumbOn);
        } else {
            notificationSwitch.setTrackResource(DrawableRes.switchTrackOff);
            notificationSwitch.setThumbResource(DrawableRes.switchThumbOff);
        }
    }

    /**
     * Besides restyling itself, this switch controls the torch card: off greys the card out and
     * makes it unclickable. onTorchCardClicked still rereads the stored flag, so the card does
     * nothing while the flag is off.
     */
    private void onFlashSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        FlashPrefs.setFlashSwitchOn(requireContext(), isChecked);
        if (isChecked) {
            flashSwitch.setTrackResource(DrawableRes.switchTrackOn);
            flashSwitch.setThumbResource(DrawableRes.switchThumbOn);
            torchCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.cardEnabled));
            torchCard.setClickable(true);
        } else {
            flashSwitch.setTrackResource(DrawableRes.switchTrackOff);
            flashSwitch.setThumbResource(DrawableRes.switchThumbOff);
            torchCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.cardDisabled));
            torchCard.setClickable(false);
        }
    }

    /**
     * Dismisses only while permissionFlowState is 1. In the flash-button flow that leads to this
     * dialog, that value is set before the request.
     */
    private void onSkipPermissionsClicked(View v) {
        if (this.permissionFlowState == 1) {
            this.permissionDialog.dismiss();
        }
    }

    /**
     * Requests the same five permissions in the same order as checkAndRequestPermissions, so the
     * index checks in onRequestPermissionsResult line up. A new denial there brings this dialog
     * back.
     */
    private void onGrantPermissionsClicked(View v) {
        requestPermissions(new String[]{
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO
        }, 0);
        this.permissionDialog.dismiss();
    }

    /**
     * The counterpart of onSkipPermissionsClicked for SDK 32 and below, with the same
     * permissionFlowState guard.
     */
    private void onCancelPermissionClicked(View v) {
        if (this.permissionFlowState == 1) {
            this.permissionDialog.dismiss();
        }
    }

    /**
     * Four-permission request for SDK 32 and below. POST_NOTIFICATIONS is left out because that
     * runtime permission exists only from API 33.
     */
    private void onGrantLegacyPermissionsClicked(View v) {
        requestPermissions(new String[]{
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO
        }, 0);
        this.permissionDialog.dismiss();
    }

    private void onDismissClicked(View v) {
        this.permissionDialog.dismiss();
    }

    /**
     * Asks for the camera alone, through the activity instead of the fragment, still with code 0.
     * The preview and torch-card paths use it.
     */
    private void onCameraPermissionClicked(View v) {
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.CAMERA}, 0);
        this.permissionDialog.dismiss();
    }

    /**
     * Each tick toggles the torch, blinkCounter rises only on an off tick, and the cycle ends when
     * the counter reaches blinkRepeatCount. Example with a count of 3 and a duration of 1500 ms,
     * giving a 500 ms interval: on at 0 (from startTorchBlink), off at 500, on at 1000 (counter
     * 1), off at 1500, on at 2000 (counter 2), off at 2500. At 3000 the counter reaches 3 and the
     * preview ends. That is 3 flashes over about twice the stored duration.
     */
    private void blinkTick() {
        if (!torchOn) {
            blinkCounter = blinkCounter + 1;
            if (blinkCounter == blinkRepeatCount) {
                // Blink cycle complete -> exit preview mode
                previewOverlayTop.setForeground(null);
                previewOverlayBottom.setForeground(null);
                previewState = 0;
                previewLabel.setText(StringRes.flashPreview);
                previewLabel.setTextColor(getResources().getColor(ColorRes.previewTextIdle));
                durationSeekBar.setEnabled(true);
                repeatSeekBar.setEnabled(true);
                previewIcon.setImageResource(DrawableRes.previewIdle);
                // The torch is already off here. Returning without scheduleBlink ends the chain,
                // and previewState 0 lets the next tap start a new preview.
                stopTorch();
                return;
            }
            // If this call throws, torchOn stays false and the next tick counts again, so the
            // cycle still ends after blinkRepeatCount off ticks.
            setTorchOn();
        } else {
            stopTorch();
        }
        scheduleBlink();
    }

    /**
     * Builds a fresh AdRequest and loads an interstitial asynchronously. On success the ad goes
     * into SplashScreen.interstitialAd; on failure that slot is cleared. Callers open their screen
     * without waiting, so a loaded ad serves a later tap.
     */
    private void preloadAdBeforeAdvanced() {
        SplashScreen.adRequest = new AdRequest.Builder().build();
        String adUnitId = getString(StringRes.interstitialAdUnitId);
        InterstitialAd.load(requireContext(), adUnitId, SplashScreen.adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                SplashScreen.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                handleLoadedAd(interstitialAd);
            }

            // Puts the ad into the static slot that both ...WithAd openers read on their next
            // call.
            public void handleLoadedAd(InterstitialAd interstitialAd) {
                SplashScreen.interstitialAd = interstitialAd;
            }
        });
    }

    /**
     * Same load as preloadAdBeforeAdvanced. Both write the one shared static slot, so an ad loaded
     * by either one can be shown by either opener.
     */
    private void preloadAdBeforeApps() {
        SplashScreen.adRequest = new AdRequest.Builder().build();
        String adUnitId = getString(StringRes.interstitialAdUnitId);
        InterstitialAd.load(requireContext(), adUnitId, SplashScreen.adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                SplashScreen.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                handleLoadedAd(interstitialAd);
            }

            public void handleLoadedAd(InterstitialAd interstitialAd) {
                SplashScreen.interstitialAd = interstitialAd;
            }
        });
    }

    /**
     * Opens the advanced settings screen with the custom enter and exit animations. Every path in
     * openAdvanceSettingsWithAd ends here, either directly or from an ad callback.
     */
    private void openAdvanceSettings() {
        startActivity(new Intent(requireContext(), AdvanceSettingsActivity.class));
        requireActivity().overridePendingTransition(AnimRes.activityEnter, AnimRes.activityExit);
    }

    /**
     * The apps-selection counterpart of openAdvanceSettings, reached from openAppsSelectionWithAd.
     */
    private void openAppsSelection() {
        startActivity(new Intent(requireContext(), AppsSelectionActivity.class));
        requireActivity().overridePendingTransition(AnimRes.activityEnter, AnimRes.activityExit);
    }

    /**
     * Runs after a denied permission result. If none of the requested permissions still warrants a
     * rationale, the system prompt will not be offered again, so the app-settings dialog is shown
     * instead of this one.
     */
    private void showPermissionsDialog() {
        // Both branches build the same dialog. They differ only in whether POST_NOTIFICATIONS is
        // part of the rationale check and of the repeated request.
        if (Build.VERSION.SDK_INT >= 33) {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                // Cleared when the flow moves on to the settings dialog. The flash button sets it
                // when it starts a request.
                this.permissionRequested = false;
                showOpenSettingsDialog();
                return;
            }
            this.permissionDialog = new Dialog(requireActivity());
            this.permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.permissionDialog.setContentView(LayoutRes.permissionDialog);
            // A transparent window background lets the layout's own shape show. The attributes are
            // copied before the width change so the other window settings stay as the dialog had
            // them.
            this.permissionDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            this.permissionDialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams layoutParams =
                    new WindowManager.LayoutParams();
            layoutParams.copyFrom(
                    this.permissionDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.permissionDialog.getWindow().setAttributes(layoutParams);
            Button skipButton =
                    this.permissionDialog.findViewById(IdRes.permissionCancel);
            Button grantButton =
                    this.permissionDialog.findViewById(IdRes.permissionAllow);
            skipButton.setOnClickListener(v -> onSkipPermissionsClicked(v));
            grantButton.setOnClickListener(v -> onGrantPermissionsClicked(v));
            this.permissionDialog.show();
        } else {
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)
                    && !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                this.permissionRequested = false;
                showOpenSettingsDialog();
                return;
            }
            this.permissionDialog = new Dialog(requireActivity());
            this.permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.permissionDialog.setContentView(LayoutRes.permissionDialog);
            this.permissionDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            this.permissionDialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams layoutParams =
                    new WindowManager.LayoutParams();
            layoutParams.copyFrom(
                    this.permissionDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.permissionDialog.getWindow().setAttributes(layoutParams);
            Button skipButton =
                    this.permissionDialog.findViewById(IdRes.permissionCancel);
            Button grantButton =
                    this.permissionDialog.findViewById(IdRes.permissionAllow);
            skipButton.setOnClickListener(v -> onCancelPermissionClicked(v));
            grantButton.setOnClickListener(v -> onGrantLegacyPermissionsClicked(v));
            this.permissionDialog.show();
        }
    }

    /**
     * If any permission needed at this SDK level is missing, this requests them; if all are
     * granted, it moves straight to the notification-listener check. The result arrives in
     * onRequestPermissionsResult with code 0.
     */
    private void checkAndRequestPermissions() {
        if (Build.VERSION.SDK_INT >= 33) {
            try {
                if (ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // The whole set is requested even if only one permission is missing. The
                    // system prompts only for those not yet granted.
                    requestPermissions(new String[]{
                            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                            Manifest.permission.POST_NOTIFICATIONS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO
                    }, 0);
                } else if (!isNotificationListenerEnabled()) {
                    showNotificationListenerSheet();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireActivity(),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.RECORD_AUDIO
                    }, 0);
                } else if (!isNotificationListenerEnabled()) {
                    showNotificationListenerSheet();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The rationale flag is false when the camera was never asked for and when it was permanently
     * denied. In both cases the settings dialog opens instead of the rationale dialog.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
            this.permissionDialog = new Dialog(requireActivity());
            this.permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.permissionDialog.setContentView(LayoutRes.permissionDialog);
            this.permissionDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            this.permissionDialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams layoutParams =
                    new WindowManager.LayoutParams();
            layoutParams.copyFrom(
                    this.permissionDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            this.permissionDialog.getWindow().setAttributes(layoutParams);
            Button skipButton =
                    this.permissionDialog.findViewById(IdRes.permissionCancel);
            Button grantButton =
                    this.permissionDialog.findViewById(IdRes.permissionAllow);
            skipButton.setOnClickListener(v -> onDismissClicked(v));
            grantButton.setOnClickListener(v -> onCameraPermissionClicked(v));
            this.permissionDialog.show();
        } else {
            showOpenSettingsDialog();
        }
    }

    /**
     * Posts the next blinkTick after blinkIntervalMs. Each tick posts the one after it, so while a
     * preview runs one callback is pending at a time.
     */
    private void scheduleBlink() {
        uiHandler.postDelayed(() -> blinkTick(), blinkIntervalMs);
    }

    /**
     * Turns the torch on for the first flash and starts the tick chain. Nothing happens if the
     * torch is already on. The interval uses integer division, so 2000 ms over 3 repeats gives 666
     * ms. A stored count of 0 becomes 1, which avoids dividing by zero.
     */
    private void startTorchBlink() {
        try {
            if (!torchOn) {
                cameraManager.setTorchMode(cameraId, true);
                torchOn = true;
                blinkDurationMs = FlashPrefs.getBlinkDuration(requireContext());
                blinkRepeatCount = FlashPrefs.getBlinkCount(requireContext());
                if (blinkRepeatCount == 0) {
                    blinkRepeatCount = 1;
                }
                blinkIntervalMs =
                        blinkDurationMs / blinkRepeatCount;
                scheduleBlink();
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by blink ticks and by each stop path. Calling it when the torch is already off just
     * repeats the off state.
     */
    private void stopTorch() {
        try {
            cameraManager.setTorchMode(cameraId, false);
            torchOn = false;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void setTorchOn() {
        try {
            cameraManager.setTorchMode(cameraId, true);
            torchOn = true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prompts for notification-listener access. The back button dismisses the sheet, but tapping
     * outside does not. The sheet view's parent, the sheet container, is made transparent so the
     * layout's own background shows. The button is looked up after show and wired only if found.
     */
    private void showNotificationListenerSheet() {
        try {
            View sheetView = LayoutInflater.from(requireContext()).inflate(
                    LayoutRes.listenerSheet, null);
            com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet =
                    new com.google.android.material.bottomsheet.BottomSheetDialog(
                            requireContext());
            bottomSheet.setContentView(sheetView);
            ((View) sheetView.getParent())
                    .setBackgroundColor(Color.TRANSPARENT);
            bottomSheet.setCanceledOnTouchOutside(false);
            bottomSheet.setCancelable(true);
            bottomSheet.show();
            Button openSettingsBtn =
                    bottomSheet.findViewById(IdRes.listenerSettingsButton);
            if (openSettingsBtn != null) {
                openSettingsBtn.setOnClickListener(v -> onOpenListenerSettingsClicked(bottomSheet, v));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no application instance or no user consent, the screen opens without an ad and without
     * a preload.
     */
    private void openAdvanceSettingsWithAd() {
        if (this.appInstance == null
                || !this.appInstance.isConsentGiven()) {
            openAdvanceSettings();
            return;
        }
        // The callback is attached whenever an ad is held, even if canShowAd then declines to show
        // it. Both the dismissed and the failed-to-show callbacks bump adsLoadedCount, restart
        // adTimeoutTimer, preload the next ad and open the screen. The showed callback only clears
        // the shared ad.
        if (SplashScreen.interstitialAd != null) {
            SplashScreen.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Openads.adShowing = false;
                    SplashScreen.adsLoadedCount++;
                    SplashScreen.adTimeoutTimer.start();
                    preloadAdBeforeAdvanced();
                    openAdvanceSettings();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Openads.adShowing = false;
                    SplashScreen.adsLoadedCount++;
                    SplashScreen.adTimeoutTimer.start();
                    preloadAdBeforeAdvanced();
                    openAdvanceSettings();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    SplashScreen.interstitialAd = null;
                }
            });
        }
        // An ad is allowed only in two cases: the first opening before the timeout (timeoutReached
        // false, adsLoadedCount 0), or any opening after the timeout once at least one ad has been
        // counted (true, count 1 or more). For example, false with count 1, or true with count 0,
        // opens the screen directly.
        boolean canShowAd = (!SplashScreen.timeoutReached
                && SplashScreen.adsLoadedCount == 0)
                || (SplashScreen.timeoutReached
                && SplashScreen.adsLoadedCount > 0);
        if (!canShowAd) {
            openAdvanceSettings();
        } else if (SplashScreen.interstitialAd != null) {
            // In this branch the screen opens only from the callback attached above. adShowing
            // stays true until the dismissed or failed-to-show callback resets it.
            SplashScreen.interstitialAd.show(requireActivity());
            Openads.adShowing = true;
        } else {
            // No ad is held, so this starts loading one for a later tap and opens the screen at
            // once.
            preloadAdBeforeAdvanced();
            openAdvanceSettings();
        }
    }

    /**
     * Same flow as openAdvanceSettingsWithAd, but the callbacks preload through
     * preloadAdBeforeApps and open the apps-selection screen. The two openers share the ad slot
     * and the counters.
     */
    private void openAppsSelectionWithAd() {
        if (this.appInstance == null
                || !this.appInstance.isConsentGiven()) {
            openAppsSelection();
            return;
        }
        // The callback set here replaces any callback that the other opener attached to the same
        // shared ad, so the screen opened after the ad is the one chosen last.
        if (SplashScreen.interstitialAd != null) {
            SplashScreen.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Openads.adShowing = false;
                    SplashScreen.adsLoadedCount++;
                    SplashScreen.adTimeoutTimer.start();
                    preloadAdBeforeApps();
                    openAppsSelection();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Openads.adShowing = false;
                    SplashScreen.adsLoadedCount++;
                    SplashScreen.adTimeoutTimer.start();
                    preloadAdBeforeApps();
                    openAppsSelection();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // An interstitial can be shown only once, so the slot is cleared as soon as
                    // the ad appears. A tap after that takes the preload path.
                    SplashScreen.interstitialAd = null;
                }
            });
        }
        boolean canShowAd = (!SplashScreen.timeoutReached
                && SplashScreen.adsLoadedCount == 0)
                || (SplashScreen.timeoutReached
                && SplashScreen.adsLoadedCount > 0);
        if (!canShowAd) {
            openAppsSelection();
        } else if (SplashScreen.interstitialAd != null) {
            // adShowing stays true until one of the callbacks above resets it.
            SplashScreen.interstitialAd.show(requireActivity());
            Openads.adShowing = true;
        } else {
            preloadAdBeforeApps();
            openAppsSelection();
        }
    }

    // Snaps progress to the closest allowed step.
    private int nearestStep(int progress, int[] steps) {
        // The steps array must not be empty; its first entry seeds the search.
        int best = steps[0];
        int minDist = Math.abs(progress - best);
        for (int step : steps) {
            int dist = Math.abs(progress - step);
            // Strict less-than keeps the earlier step on a tie. For example, 1250 is 250 from both
            // 1000 and 1500 and snaps to 1000, while 1260 snaps to 1500. Values below the first
            // step snap to it, so 0 gives 500 for durations and 1 for repeats.
            if (dist < minDist) {
                minDist = dist;
                best = step;
            }
        }
        return best;
    }

    /**
     * Reads the default SMS app straight from the secure setting. It is used only as a fallback
     * when Telephony.Sms.getDefaultSmsPackage throws, and it returns null on any exception.
     */
    private static String readDefaultSmsPackage(Context ctx) {
        try {
            return Settings.Secure.getString(ctx.getContentResolver(),
                    "sms_default_application");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The secure setting lists the enabled listener components. Any entry containing this package
     * name counts as enabled, and a missing setting counts as not enabled.
     */
    private boolean isNotificationListenerEnabled() {
        String packageName = requireContext().getPackageName();
        String enabledListeners = Settings.Secure.getString(
                requireContext().getContentResolver(),
                "enabled_notification_listeners");
        if (enabledListeners != null) {
            return enabledListeners.contains(packageName);
        }
        return false;
    }

    /**
     * Dismisses the sheet before leaving, so it is no longer open when the user comes back from
     * the system listener-access screen.
     */
    private void onOpenListenerSettingsClicked(
            com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet,
            View v) {
        bottomSheet.dismiss();
        startActivity(new Intent(
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    /**
     * The order of checks is: all runtime permissions, then listener access, then a resync of the
     * switches from FlashPrefs, and only then the service toggle. Each early return leaves
     * serviceState unchanged.
     */
    private void onFlashButtonClicked(View v) {
        // Check all required permissions based on SDK version
        boolean missingBasicPerms =
                Build.VERSION.SDK_INT >= 33
                        && (ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
        // At most one of this flag and missingBasicPerms can be true, because each is tied to its
        // own SDK range.
        boolean missingLegacyPerms =
                (Build.VERSION.SDK_INT <= 32
                        && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        || (Build.VERSION.SDK_INT <= 32
                        && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                        || (Build.VERSION.SDK_INT <= 32
                        && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                        || (Build.VERSION.SDK_INT <= 32
                        && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
        boolean missingPermissions =
                missingBasicPerms || missingLegacyPerms;
        if (missingPermissions) {
            // These flags make the later permission result and the rationale buttons act. The
            // result handler ignores results unless pendingPermissionFlag is 1.
            this.permissionFlowState = 1;
            this.pendingPermissionFlag = 1;
            this.permissionRequested = true;
            checkAndRequestPermissions();
            return;
        }
        boolean isFlashEnabled = FlashPrefs.isServiceSwitchOn(requireContext());
        boolean isServiceActive = FlashPrefs.isNotificationSwitchOn(requireContext());
        boolean isFlashActive = FlashPrefs.isFlashSwitchOn(requireContext());
        if (!isNotificationListenerEnabled()) {
            showNotificationListenerSheet();
            return;
        }
        // setChecked fires the switch listeners only when the state changes, and they write back
        // the same stored value and restyle. The explicit styling below covers the case where the
        // state did not change.
        serviceSwitch.setChecked(isFlashEnabled);
        notificationSwitch.setChecked(isServiceActive);
        if (isFlashEnabled) {
            serviceSwitch.setTrackResource(DrawableRes.switchTrackOn);
            serviceSwitch.setThumbResource(DrawableRes.switchThumbOn);
        } else {
            serviceSwitch.setTrackResource(DrawableRes.switchTrackOff);
            serviceSwitch.setThumbResource(DrawableRes.switchThumbOff);
        }
        if (isServiceActive) {
            notificationSwitch.setTrackResource(DrawableRes.switchTrackOn);
            notificationSwitch.setThumbResource(DrawableRes.switchThumbOn);
        } else {
            notificationSwitch.setTrackResource(DrawableRes.switchTrackOff);
            notificationSwitch.setThumbResource(DrawableRes.switchThumbOff);
        }
        if (isFlashActive) {
            flashSwitch.setTrackResource(DrawableRes.switchTrackOn);
            flashSwitch.setThumbResource(DrawableRes.switchThumbOn);
            torchCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.cardEnabled));
            torchCard.setClickable(true);
            flashSwitch.setChecked(true);
        } else {
            flashSwitch.setTrackResource(DrawableRes.switchTrackOff);
            flashSwitch.setThumbResource(DrawableRes.switchThumbOff);
            torchCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.cardDisabled));
            torchCard.setClickable(false);
            flashSwitch.setChecked(false);
        }
        // Set before the toggle; the off branch replaces it.
        statusText.setText("Flash Light Service On ");
        // Toggle service on/off when all permissions are already granted
        serviceState = serviceState + 1;
        // serviceState counts taps. 0→1 turns the service on, and 1→2 turns it off and resets to
        // 0. onStart sets it from the stored running flag so the next tap goes the right way.
        if (serviceState == 1) {
            // Activate service
            createNotificationChannel();
            // The channel is created first because from API 26 a notification posted to a missing
            // channel is not shown. Notification id 1 is the one the off branch cancels.
            showServiceNotification();
            flashButton.setImageResource(DrawableRes.serviceOn);
            FlashPrefs.setServiceRunning(requireContext(), true);
            overlayLayout1.setForeground(null);
            overlayLayout2.setForeground(null);
            overlayLayout3.setForeground(null);
            overlayLayout4.setForeground(null);
            overlayLayout5.setForeground(null);
            // Unlocks the controls that the off branch locks.
            serviceSwitch.setClickable(true);
            notificationSwitch.setClickable(true);
            flashSwitch.setClickable(true);
            settingsCard.setClickable(true);
            torchCard.setClickable(true);
            durationSeekBar.setClickable(true);
            durationSeekBar.setEnabled(true);
            repeatSeekBar.setClickable(true);
            repeatSeekBar.setEnabled(true);
            previewCard.setClickable(true);
            notificationSwitch.setClickable(true);
        }
        if (serviceState == 2) {
            // Deactivate service
            statusText.setText("Flash Light Service Off");
            // Id 1 matches the notify call in showServiceNotification.
            NotificationManagerCompat.from(requireContext()).cancel(1);
            FlashPrefs.setServiceRunning(requireContext(), false);
            flashButton.setImageResource(DrawableRes.serviceOff);
            // A coloured foreground on each section greys it out, while the controls underneath
            // are made unclickable.
            int overlayColor = ContextCompat.getColor(requireContext(), ColorRes.disabledOverlay);
            overlayLayout1.setForeground(new ColorDrawable(overlayColor));
            overlayLayout2.setForeground(new ColorDrawable(overlayColor));
            overlayLayout3.setForeground(new ColorDrawable(overlayColor));
            overlayLayout4.setForeground(new ColorDrawable(overlayColor));
            overlayLayout5.setForeground(new ColorDrawable(overlayColor));
            serviceSwitch.setClickable(false);
            flashSwitch.setClickable(false);
            settingsCard.setClickable(false);
            torchCard.setClickable(false);
            durationSeekBar.setClickable(false);
            durationSeekBar.setEnabled(false);
            repeatSeekBar.setClickable(false);
            repeatSeekBar.setEnabled(false);
            previewCard.setClickable(false);
            notificationSwitch.setClickable(false);
            notificationSwitch.setClickable(false);
            serviceState = 0;
            // A running preview ends too, so the next preview tap starts one.
            previewState = 0;
            previewOverlayTop.setForeground(null);
            previewOverlayBottom.setForeground(null);
            previewLabel.setTextColor(getResources().getColor(ColorRes.previewTextIdle));
            previewIcon.setImageResource(DrawableRes.previewIdle);
            stopTorch();
            // Dropping the pending ticks stops a queued blinkTick from turning the torch back on
            // after stopTorch.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Opens apps selection only while the stored service-running flag and the flash flag are both
     * on. A missing camera permission or missing listener access leads to their prompts instead.
     */
    private void onTorchCardClicked(View v) {
        boolean isServiceActive = FlashPrefs.isServiceRunning(requireContext());
        boolean isFlashActive = FlashPrefs.isFlashSwitchOn(requireContext());
        if (!isServiceActive || !isFlashActive) {
            return;
        }
        // Both halves test CAMERA, so at any SDK level this is just whether the camera permission
        // is missing.
        boolean missingCamera =
                (Build.VERSION.SDK_INT >= 33
                        && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        || (Build.VERSION.SDK_INT <= 32
                        && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
        if (missingCamera) {
            this.permissionAction = 0;
            requestCameraPermission();
            return;
        }
        // Listener must be enabled for apps selection
        if (!isNotificationListenerEnabled()) {
            showNotificationListenerSheet();
        } else {
            openAppsSelectionWithAd();
        }
    }

    /**
     * There is no permission or service check here. The card only responds while it is clickable,
     * and the service on and off paths set that.
     */
    private void onSettingsCardClicked(View v) {
        openAdvanceSettingsWithAd();
    }

    /**
     * Toggles the preview. The first tap blinks the torch with the stored duration and count and
     * locks both sliders; the second tap cancels. The camera permission is checked before the
     * service flag.
     */
    private void onPreviewCardClicked(View v) {
        // Check camera permission before entering preview
        boolean missingCamera =
                (Build.VERSION.SDK_INT >= 33
                        && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        || (Build.VERSION.SDK_INT <= 32
                        && ContextCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
        if (missingCamera) {
            this.permissionAction = 0;
            requestCameraPermission();
            return;
        }
        // Must be in active service state to use preview
        if (!FlashPrefs.isServiceRunning(requireContext())) {
            return;
        }
        // Between taps previewState is 0 or 1. The value 2 exists only briefly and is reset at
        // once.
        previewState = previewState + 1;
        if (previewState == 1) {
            int overlayColor = ContextCompat.getColor(requireContext(), ColorRes.disabledOverlay);
            previewOverlayTop.setForeground(
                    new ColorDrawable(overlayColor));
            previewOverlayBottom.setForeground(
                    new ColorDrawable(overlayColor));
            blinkCounter = 0;
            previewLabel.setText("Flash Preview");
            previewLabel.setTextColor(getResources().getColor(ColorRes.previewTextActive));
            durationSeekBar.setEnabled(false);
            repeatSeekBar.setEnabled(false);
            previewIcon.setImageResource(DrawableRes.previewActive);
            // The camera manager and the first camera id are looked up again each time a preview
            // starts.
            cameraManager = (CameraManager)
                    requireContext().getSystemService(Context.CAMERA_SERVICE);
            try {
                cameraId = cameraManager.getCameraIdList()[0];
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            // From here blinkTick keeps the blinking going until the count is reached or the next
            // tap cancels it.
            startTorchBlink();
        }
        if (previewState == 2) {
            previewOverlayTop.setForeground(null);
            previewOverlayBottom.setForeground(null);
            previewState = 0;
            durationSeekBar.setEnabled(true);
            repeatSeekBar.setEnabled(true);
            previewLabel.setText("Flash Preview");
            previewLabel.setTextColor(getResources().getColor(ColorRes.previewTextIdle));
            previewIcon.setImageResource(DrawableRes.previewIdle);
            stopTorch();
            // Removing the pending callbacks ends the tick chain. Without it, the next tick would
            // switch the torch back on.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Stores the service switch and restyles it. The flash button reads this flag back into the
     * switch on each tap.
     */
    private void onServiceSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        FlashPrefs.setServiceSwitchOn(requireContext(), isChecked);
        if (isChecked) {
            serviceSwitch.setTrackResource(DrawableRes.switchTrackOn);
            serviceSwitch.setThumbResource(DrawableRes.switchThumbOn);
        } else {
            serviceSwitch.setTrackResource(DrawableRes.switchTrackOff);
            serviceSwitch.setThumbResource(DrawableRes.switchThumbOff);
        }
    }

    /**
     * Clears the static reference set in onResume, so the fragment is no longer reachable through
     * current.
     */
    @Override
    public void onPause() {
        super.onPause();
        current = null;
    }

    /**
     * Sends the user to this app's system details screen, where denied permissions can be granted
     * by hand. The listeners are attached after show, which works because the views exist once
     * setContentView has run.
     */
    public void showOpenSettingsDialog() {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.openSettingsDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params =
                new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
        View btYes = dialog.findViewById(IdRes.openSettingsButton);
        View btNo = dialog.findViewById(IdRes.closeButton);
        dialog.show();
        btYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The package URI selects this app on the settings screen.
                Intent intent =
                        new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(
                        Uri.fromParts("package", requireActivity().getPackageName(), null));
                startActivity(intent);
            }
        });
        btNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Handles results only for code permissionRequestCode and only after the flash button has set
     * pendingPermissionFlag. On SDK 33 and later, the first three results must be granted: CAMERA,
     * CALL_PHONE and POST_NOTIFICATIONS, in request order. Any denial there reopens the rationale
     * dialog. On success, default alert settings are written and the service flags are turned on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                   int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                if (requestCode == permissionRequestCode) {
                    if (this.pendingPermissionFlag == 1) {
                        // An empty result array means the request was interrupted, and the length
                        // check treats that as a denial.
                        if (grantResults.length <= 0
                                || grantResults[0] != PackageManager.PERMISSION_GRANTED
                                || grantResults[1] != PackageManager.PERMISSION_GRANTED
                                || grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                            showPermissionsDialog();
                            return;
                        }
                        // Sets the defaults after a grant: call, SMS and app alerts on, a call
                        // flash count of 10 and an SMS flash count of 18, both at speed 1. All
                        // switches and the running flag are stored as on, so onStart shows the
                        // service as active.
                        FlashPrefs.setCallAlertEnabled(requireActivity(), true);
                        FlashPrefs.setSmsAlertEnabled(requireActivity(), true);
                        FlashPrefs.setAppAlertEnabled(requireActivity(), true);
                        FlashPrefs.setCallFlashCount(requireActivity(), 10);
                        FlashPrefs.setCallFlashSpeed(requireActivity(), 1);
                        FlashPrefs.setSmsFlashCount(requireActivity(), 18);
                        FlashPrefs.setSmsFlashSpeed(requireActivity(), 1);
                        FlashPrefs.setServiceRunning(requireContext(), true);
                        FlashPrefs.setNotificationSwitchOn(requireContext(), true);
                        FlashPrefs.setServiceSwitchOn(requireContext(), true);
                        FlashPrefs.setFlashSwitchOn(requireContext(), true);
                        // The assignment happens only if the call returns. After a throw the field
                        // keeps its earlier value, and the fallback runs only while that value is
                        // empty.
                        try {
                            this.defaultSmsPackage =
                                    Telephony.Sms.getDefaultSmsPackage(requireActivity());
                            FlashPrefs.setDefaultSmsPackage(requireContext(), this.defaultSmsPackage);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Counts the failure in the Realtime Database with an atomic
                            // server-side increment. The second key counts failures of the
                            // fallback as well.
                            FirebaseDatabase.getInstance()
                                    .getReference().child("smsException").child("count")
                                    .setValue(ServerValue.increment(1L));
                            try {
                                if (TextUtils.isEmpty(this.defaultSmsPackage)) {
                                    this.defaultSmsPackage = readDefaultSmsPackage(requireContext());
                                    FlashPrefs.setDefaultSmsPackage(requireContext(), this.defaultSmsPackage);
                                }
                            } catch (Exception ex2) {
                                FirebaseDatabase.getInstance()
                                        .getReference().child("smsException_2").child("count")
                                        .setValue(ServerValue.increment(1L));
                                ex2.printStackTrace();
                            }
                        }
                        if (ContextCompat.checkSelfPermission(requireContext(),
                                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            showOpenSettingsDialog();
                        }
                        // Even after a grant the service depends on listener access, so the sheet
                        // opens if access is still off.
                        if (!isNotificationListenerEnabled()) {
                            showNotificationListenerSheet();
                        }
                    }
                }
            } else if (requestCode == permissionRequestCode
                    && this.pendingPermissionFlag == 1) {
                // The legacy order is CAMERA, CALL_PHONE, READ_PHONE_STATE, RECORD_AUDIO, and all
                // four must be PERMISSION_GRANTED.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED
                        || grantResults[2] != PackageManager.PERMISSION_GRANTED
                        || grantResults[3] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionsDialog();
                    return;
                }
                FlashPrefs.setCallAlertEnabled(requireActivity(), true);
                FlashPrefs.setSmsAlertEnabled(requireActivity(), true);
                FlashPrefs.setAppAlertEnabled(requireActivity(), true);
                FlashPrefs.setCallFlashCount(requireActivity(), 10);
                FlashPrefs.setCallFlashSpeed(requireActivity(), 1);
                FlashPrefs.setSmsFlashCount(requireActivity(), 18);
                FlashPrefs.setSmsFlashSpeed(requireActivity(), 1);
                FlashPrefs.setServiceRunning(requireContext(), true);
                FlashPrefs.setNotificationSwitchOn(requireContext(), true);
                FlashPrefs.setServiceSwitchOn(requireContext(), true);
                FlashPrefs.setFlashSwitchOn(requireContext(), true);
                // Same default-SMS lookup and fallback as in the SDK 33 branch and in onResume.
                try {
                    this.defaultSmsPackage =
                            Telephony.Sms.getDefaultSmsPackage(requireActivity());
                    FlashPrefs.setDefaultSmsPackage(requireContext(), this.defaultSmsPackage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseDatabase.getInstance()
                            .getReference().child("smsException").child("count")
                            .setValue(ServerValue.increment(1L));
                    try {
                        if (TextUtils.isEmpty(this.defaultSmsPackage)) {
                            this.defaultSmsPackage = readDefaultSmsPackage(requireContext());
                            FlashPrefs.setDefaultSmsPackage(requireContext(), this.defaultSmsPackage);
                        }
                    } catch (Exception ex2) {
                        FirebaseDatabase.getInstance()
                                .getReference().child("smsException_2").child("count")
                                .setValue(ServerValue.increment(1L));
                        ex2.printStackTrace();
                    }
                }
                // This branch has no POST_NOTIFICATIONS step because that permission is not
                // requested here.
                if (!isNotificationListenerEnabled()) {
                    showNotificationListenerSheet();
                }
            }
        } catch (Exception ex) {
            // Failures anywhere above are only printed.
            ex.printStackTrace();
        }
    }

    /**
     * Registers this fragment as current and stores the default SMS package. What the flash
     * button and the switches stored is left as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        current = this;
        try {
            this.defaultSmsPackage =
                    Telephony.Sms.getDefaultSmsPackage(requireActivity());
            FlashPrefs.setDefaultSmsPackage(requireContext(), this.defaultSmsPackage);
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseDatabase.getInstance().getReference().child("smsException").child("count")
                    .setValue(ServerValue.increment(1L));
            // Same fallback rule as in onRequestPermissionsResult: the secure setting is read only
            // when the field held no package before.
            try {
                if (TextUtils.isEmpty(this.defaultSmsPackage)) {
                    this.defaultSmsPackage = readDefaultSmsPackage(requireContext());
                    FlashPrefs.setDefaultSmsPackage(requireContext(), this.defaultSmsPackage);
                }
            } catch (Exception ex2) {
                FirebaseDatabase.getInstance()
                        .getReference().child("smsException_2").child("count")
                        .setValue(ServerValue.increment(1L));
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the whole screen from FlashPrefs each time the fragment becomes visible. Without
     * listener access, everything is locked and serviceState is reset. With access, the sliders
     * are restored, and the running flag chooses between two states: the unlocked on state, with
     * its notification posted again, and the locked off state.
     */
    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
        if (!isNotificationListenerEnabled()) {
            statusText.setText("Flash Light Service Off ");
            flashButton.setImageResource(DrawableRes.serviceOff);
            int overlayColor = ContextCompat.getColor(requireContext(), ColorRes.disabledOverlay);
            overlayLayout1.setForeground(new ColorDrawable(overlayColor));
            overlayLayout2.setForeground(new ColorDrawable(overlayColor));
            overlayLayout3.setForeground(new ColorDrawable(overlayColor));
            overlayLayout4.setForeground(new ColorDrawable(overlayColor));
            overlayLayout5.setForeground(new ColorDrawable(overlayColor));
            serviceSwitch.setClickable(false);
            notificationSwitch.setClickable(false);
            flashSwitch.setClickable(false);
            settingsCard.setClickable(false);
            torchCard.setClickable(false);
            durationSeekBar.setClickable(false);
            durationSeekBar.setEnabled(false);
            repeatSeekBar.setClickable(false);
            repeatSeekBar.setEnabled(false);
            previewCard.setClickable(false);
            serviceState = 0;
        } else {
            // setProgress runs the listener set in onViewCreated, which snaps the value and writes
            // both FlashPrefs and the label. For example, a stored 1240 becomes 1000 ms on screen
            // and in storage.
            int blinkDuration = FlashPrefs.getBlinkDuration(requireContext());
            durationLabel.setText(blinkDuration + " ms");
            durationSeekBar.setProgress(blinkDuration);
            // A stored 0 is shown as 2000 ms. Because setProgress goes through the listener, the
            // stored duration ends at 2000 too.
            if (blinkDuration == 0) {
                durationSeekBar.setProgress(2000);
                durationLabel.setText("2000 ms");
            }
            int repeatCount = FlashPrefs.getBlinkCount(requireContext());
            repeatSeekBar.setProgress(repeatCount);
            repeatLabel.setText(String.valueOf(repeatCount));
            // The same applies to the repeat count: a stored 0 is shown as 1 and, through the
            // listener, stored as 1.
            if (repeatCount == 0) {
                repeatSeekBar.setProgress(1);
                repeatLabel.setText(String.valueOf(1));
            }
            // The running flag comes from the flash button toggle or from a granted permission
            // result.
            if (FlashPrefs.isServiceRunning(requireContext())) {
                statusText.setText("Flash Light Service On ");
                flashButton.setImageResource(DrawableRes.serviceOn);
                overlayLayout1.setForeground(null);
                overlayLayout2.setForeground(null);
                overlayLayout3.setForeground(null);
                overlayLayout4.setForeground(null);
                overlayLayout5.setForeground(null);
                serviceState = 1;
                boolean isFlashEnabled = FlashPrefs.isServiceSwitchOn(requireContext());
                serviceSwitch.setChecked(isFlashEnabled);
                if (isFlashEnabled) {
                    serviceSwitch.setTrackResource(DrawableRes.switchTrackOn);
                    serviceSwitch.setThumbResource(DrawableRes.switchThumbOn);
                } else {
                    serviceSwitch.setTrackResource(DrawableRes.switchTrackOff);
                    serviceSwitch.setThumbResource(DrawableRes.switchThumbOff);
                }
                boolean isFlashActive = FlashPrefs.isFlashSwitchOn(requireContext());
                flashSwitch.setChecked(isFlashActive);
                if (isFlashActive) {
                    flashSwitch.setTrackResource(DrawableRes.switchTrackOn);
                    flashSwitch.setThumbResource(DrawableRes.switchThumbOn);
                    torchCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.cardEnabled));
                    torchCard.setClickable(true);
                } else {
                    flashSwitch.setTrackResource(DrawableRes.switchTrackOff);
                    flashSwitch.setThumbResource(DrawableRes.switchThumbOff);
                    torchCard.setCardBackgroundColor(ContextCompat.getColor(requireContext(), ColorRes.cardDisabled));
                    torchCard.setClickable(false);
                }
                boolean isServiceActive = FlashPrefs.isNotificationSwitchOn(requireContext());
                notificationSwitch.setChecked(isServiceActive);
                if (isServiceActive) {
                    notificationSwitch.setTrackResource(DrawableRes.switchTrackOn);
                    notificationSwitch.setThumbResource(DrawableRes.switchThumbOn);
                } else {
                    notificationSwitch.setTrackResource(DrawableRes.switchTrackOff);
                    notificationSwitch.setThumbResource(DrawableRes.switchThumbOff);
                }
                // Posting again with the same id 1 replaces the existing notification, and
                // creating an existing channel again only updates it. Repeating this on every
                // start therefore adds nothing new.
                createNotificationChannel();
                showServiceNotification();
                statusText.setText("Flash Light Service On ");
                flashButton.setImageResource(DrawableRes.serviceOn);
                FlashPrefs.setServiceRunning(requireContext(), true);
                overlayLayout1.setForeground(null);
                overlayLayout2.setForeground(null);
                overlayLayout3.setForeground(null);
                overlayLayout4.setForeground(null);
                overlayLayout5.setForeground(null);
                serviceSwitch.setClickable(true);
                notificationSwitch.setClickable(true);
                flashSwitch.setClickable(true);
                settingsCard.setClickable(true);
                torchCard.setClickable(true);
                durationSeekBar.setClickable(true);
                durationSeekBar.setEnabled(true);
                repeatSeekBar.setClickable(true);
                repeatSeekBar.setEnabled(true);
                previewCard.setClickable(true);
                notificationSwitch.setClickable(true);
            } else {
                statusText.setText("Flash Light Service Off ");
                flashButton.setImageResource(DrawableRes.serviceOff);
                int overlayColor = ContextCompat.getColor(requireContext(), ColorRes.disabledOverlay);
                overlayLayout1.setForeground(new ColorDrawable(overlayColor));
                overlayLayout2.setForeground(new ColorDrawable(overlayColor));
                overlayLayout3.setForeground(new ColorDrawable(overlayColor));
                overlayLayout4.setForeground(new ColorDrawable(overlayColor));
                overlayLayout5.setForeground(new ColorDrawable(overlayColor));
                serviceSwitch.setClickable(false);
                notificationSwitch.setClickable(false);
                flashSwitch.setClickable(false);
                settingsCard.setClickable(false);
                torchCard.setClickable(false);
                durationSeekBar.setClickable(false);
                durationSeekBar.setEnabled(false);
                repeatSeekBar.setClickable(false);
                repeatSeekBar.setEnabled(false);
                previewCard.setClickable(false);
                serviceState = 0;
            }
        }
    }

    /**
     * Runs after onCreateView has bound the views and before onStart. The listeners set here
     * therefore already react to the setProgress and setChecked calls in onStart.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        flashButton.setOnClickListener(v -> onFlashButtonClicked(v));
        this.cameraManager = (CameraManager)
                requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Index 0 is taken as the torch camera; a lookup failure is only printed.
            this.cameraId = this.cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        torchCard.setOnClickListener(v -> onTorchCardClicked(v));
        durationSeekBar.setMax(10000);
        durationSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                        // The raw progress is stored first. setProgress with the snapped value
                        // fires this listener again, which stores the snapped value, and the
                        // recursion stops because progress no longer changes. For example,
                        // dragging to 2740 stores 2740, then 2500.
                        FlashPrefs.setBlinkDuration(requireContext(), progress);
                        int stepped = nearestStep(progress, durationSteps);
                        sb.setProgress(stepped);
                        String label = getString(StringRes.durationMs, stepped);
                        durationLabel.setText(label);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar sb) {
                        // Repeats the snap and the label update when the finger lifts.
                        int stepped = nearestStep(sb.getProgress(), durationSteps);
                        sb.setProgress(stepped);
                        String label = getString(StringRes.durationMs, stepped);
                        durationLabel.setText(label);
                    }
                });
        // The range is 0 to 10, and 0 snaps to 1 through repeatSteps, so the stored count settles
        // between 1 and 10.
        repeatSeekBar.setMax(10);
        repeatSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                        FlashPrefs.setBlinkCount(requireContext(), progress);
                        int stepped = nearestStep(progress, repeatSteps);
                        sb.setProgress(stepped);
                        repeatLabel.setText(String.valueOf(stepped));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar sb) {
                        int stepped = nearestStep(sb.getProgress(), repeatSteps);
                        sb.setProgress(stepped);
                        repeatLabel.setText(String.valueOf(stepped));
                    }
                });
        settingsCard.setOnClickListener(v -> onSettingsCardClicked(v));
        // Starts the notification-listener service as a started service each time the view is
        // created; onStop starts it again.
        Intent serviceIntent =
                new Intent(requireActivity(), FlashlightNotificationListenerService.class);
        requireContext().startService(serviceIntent);
        previewCard.setOnClickListener(v -> onPreviewCardClicked(v));
        serviceSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) ->
                        onServiceSwitchChanged(buttonView, isChecked));
        notificationSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) ->
                        onNotificationSwitchChanged(buttonView, isChecked));
        flashSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) ->
                        onFlashSwitchChanged(buttonView, isChecked));
    }

    /**
     * Once listener access is on, current is cleared until onResume sets it again.
     */
    @Override
    public void onListenerStatusChanged() {
        isVisible = true;
        boolean isListenerEnabled =
                isNotificationListenerEnabled();
        if (isListenerEnabled) {
            current = null;
        }
    }

    /**
     * The channel id must match the one passed to the builder in showServiceNotification. Below
     * API 26 channels do not exist, and nothing is created.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel =
                    NotificationChannelHelper.create(
                            "MyChannelID", "My Channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("My Channel Description");
            NotificationManager manager =
                    requireContext().getSystemService(
                            NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Posts the ongoing status notification with id 1, which the service-off path cancels. Tapping
     * it opens MainActivity. From API 31 a PendingIntent must declare its mutability, hence
     * FLAG_IMMUTABLE. FLAG_UPDATE_CURRENT refreshes the single intent with request code 0. On API
     * 33 and later nothing appears without POST_NOTIFICATIONS.
     */
    public void showServiceNotification() {
        Bitmap largeIcon =
                BitmapFactory.decodeResource(getResources(), DrawableRes.notificationLargeIcon);
        Intent intent = new Intent(requireContext(), MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(requireContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);
        Notification builtNotification =
                new NotificationCompat.Builder(requireContext(), "MyChannelID")
                        .setSmallIcon(DrawableRes.notificationSmallIcon)
                        .setContentTitle("Flash Alert on Calls and Sms")
                        .setContentText("Flash light service is running")
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setLargeIcon(largeIcon)
                        .build();
        NotificationManagerCompat.from(requireContext()).notify(1, builtNotification);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds each widget field. The later callbacks use these fields
        // without null checks.
        View layoutView = inflater.inflate(LayoutRes.fragmentTalbeVio, container, false);
        torchCard = layoutView.findViewById(IdRes.torchCard);
        durationSeekBar = layoutView.findViewById(IdRes.durationSeekBar);
        durationLabel = layoutView.findViewById(IdRes.durationLabel);
        repeatSeekBar = layoutView.findViewById(IdRes.repeatSeekBar);
        repeatLabel = layoutView.findViewById(IdRes.repeatLabel);
        settingsCard = layoutView.findViewById(IdRes.settingsCard);
        serviceSwitch = layoutView.findViewById(IdRes.serviceSwitch);
        bannerLayout = layoutView.findViewById(IdRes.bannerLayout);
        flashButton = layoutView.findViewById(IdRes.flashButton);
        flashSwitch = layoutView.findViewById(IdRes.flashSwitch);
        previewCard = layoutView.findViewById(IdRes.previewCard);
        notificationSwitch = layoutView.findViewById(IdRes.notificationSwitch);
        toolbar = layoutView.findViewById(IdRes.toolbar);
        previewOverlayTop = layoutView.findViewById(IdRes.previewOverlayTop);
        previewOverlayBottom = layoutView.findViewById(IdRes.previewOverlayBottom);
        overlayLayout1 = layoutView.findViewById(IdRes.overlayLayout1);
        overlayLayout2 = layoutView.findViewById(IdRes.overlayLayout2);
        overlayLayout3 = layoutView.findViewById(IdRes.overlayLayout3);
        overlayLayout4 = layoutView.findViewById(IdRes.overlayLayout4);
        overlayLayout5 = layoutView.findViewById(IdRes.overlayLayout5);
        statusText = layoutView.findViewById(IdRes.statusText);
        previewLabel = layoutView.findViewById(IdRes.previewLabel);
        previewIcon = layoutView.findViewById(IdRes.previewIcon);
        return layoutView;
    }

    /**
     * Leaving the screen ends any preview. Pending ticks are dropped before the torch is turned
     * off, so none can light it again, and the preview card's foreground is cleared. Starting the
     * listener service again only delivers a new start command if it is already running.
     */
    @Override
    public void onStop() {
        super.onStop();
        isVisible = true;
        uiHandler.removeCallbacksAndMessages(null);
        stopTorch();
        previewCard.setClickable(true);
        previewCard.setForeground(null);
        Intent serviceIntent =
                new Intent(getActivity(), FlashlightNotificationListenerService.class);
        requireContext().startService(serviceIntent);
    }
}
