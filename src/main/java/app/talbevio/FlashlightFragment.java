/*
 * Runs the camera flash in three modes and opens the screen-light, shake and clap screens, showing
 * a shared interstitial ad before the last two. The flashlight, torch and SOS cards each set one
 * mode flag and start that mode. The power button then stops or restarts the mode, counting taps
 * in blinkStep. Each mode is a self-posting loop on its own main-looper handler: flashlight
 * relights the flash on every zero-delay tick, torch toggles it every 500 ms, and SOS steps
 * through sosPattern, while torchOn tracks the flash across all three. Camera permission, plus
 * microphone for clap, is asked for on tap, and onRequestPermissionsResult resumes the stored
 * mode; onResume shows a permission screen in place of the controls until the listed permissions
 * and the notification listener are in place, and a rating bar leads to the store or a feedback
 * dialog.
 */
package app.talbevio;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.FlashOnClapActivity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.FlashOnShakeActivity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.ScreenLightActivity;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.SplashScreen;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.consentdialog.MyApplication;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.openads.Openads;
import com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app.ratedialog.RotationRatingBar;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class FlashlightFragment extends Fragment {

    /**
     * Every requestPermissions call here passes the literal 0, and onRequestPermissionsResult
     * compares against this field, so changing one without the other stops results from being
     * handled.
     */
    public static int permissionRequestCode = 0;
    CardView torchCard;
    /**
     * The power button sets 0, the torch, flashlight, SOS and shake cards set 1, and the clap card
     * sets 2. It picks the rationale text (0 against any other value), and only 1 makes a denial
     * show the toast.
     */
    int permissionStage = 0;
    ImageView powerButton;

    /**
     * A dot is lit for 300 ms and a dash for 900 ms, each followed by 300 ms dark; a space adds
     * 300 ms more dark between letters, and the last one before the pattern repeats.
     */
    String sosPattern = "··· --- ··· ";
    /**
     * Holds the first id from CameraManager.getCameraIdList, set in onViewCreated; every
     * setTorchMode call in this class uses it.
     */
    String cameraId;
    /**
     * torchMode, flashlightMode and sosMode decide what the power button starts and stops and
     * which mode a granted camera result resumes. torchOn follows the last setTorchMode call that
     * did not throw. shakeMode makes a granted camera result open the shake screen.
     */
    boolean torchMode = false,torchOn=false ,flashlightMode = false, sosMode = false, clapMode ,shakeMode ;
    ConstraintLayout mainLayout, sosLayout, flashlightLayout, torchLayout;
    Dialog permissionDialog;
    CardView sosCard, flashlightCard,shakeCard,clapCard, screenLightCard;
    /**
     * Power button state: 0 is idle, 1 is running, and 2 is reached on the next tap, which stops
     * the mode and resets the value to 0 at once. The torch, flashlight and SOS cards set it to 1,
     * so the next power tap stops what they started; onPause and onResume reset it to 0.
     */
    int blinkStep = 0;
    Button backButton;
    /**
     * Inflated once in onCreateView and reused as the view of every zero-rating toast.
     */
    View toastView;

    /**
     * The handlers run on the main looper and are each cleared whole with
     * removeCallbacksAndMessages(null). Keeping blink, strobe and Morse apart lets one stop
     * without touching the others' queues.
     */
    private final Handler blinkHandler = new Handler(Looper.getMainLooper()),
            strobeHandler = new Handler(Looper.getMainLooper()),
            morseHandler = new Handler(Looper.getMainLooper());

    CameraManager cameraManager;
    /**
     * 1 marks a camera-only request and 2 the clap request for camera and microphone. Both use
     * request code 0, so onRequestPermissionsResult relies on this field to tell which one
     * answered.
     */
    private int permissionMode;
    /**
     * Index in sosPattern of the character being played; playMorseStep wraps it back to 0 past the
     * end.
     */
    private int morseIndex = 0;
    /**
     * Gate for the Morse chain, checked at the start of each step. onSosClicked and the power
     * button start the chain only when it is false, so a second start does not run two chains at
     * once.
     */
    private boolean morseActive = false;
    RelativeLayout permissionLayout;
    LinearLayout bottomLayout,rateLayout;
    RotationRatingBar ratingBar;
    /**
     * Read once when the fragment is constructed; both ad paths check it for null before asking
     * about consent.
     */
    MyApplication app = MyApplication.getInstance();
    ViewGroup contentRoot;
    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay without parameters.
     */
    public FlashlightFragment() { }


    /**
     * The two SDK-split checks test the same permission, so together they hold whenever CAMERA is
     * not granted, on any version. When it is missing, the torch flags are stored for
     * onRequestPermissionsResult to resume, and no flash call is made.
     */
    private void onTorchClicked(View v) {

        boolean hasPermission = true;


        if ((Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            hasPermission = false;
            torchMode = true;
            shakeMode = false;
            clapMode= false;
            flashlightMode = false;
            sosMode = false;
            permissionStage = 1;
            permissionMode = 1;
            requestCameraPermission();



        }
        if (hasPermission) {
            // Marks the mode as running, so the next power tap takes the stop branch.
            blinkStep = 1;
            // Show torch layout and hide others
            torchLayout.setVisibility(View.VISIBLE);
            sosLayout.setVisibility(View.GONE);
            flashlightLayout.setVisibility(View.GONE);

            // Set torch mode flags
            torchMode = true;
            sosMode = false;
            flashlightMode = false;
            morseActive = false;


            // Stop strobe and turn on torch
            stopStrobe();
            // A second tap drops the running blink loop's pending tick, so one loop runs.
            stopBlink();
            // stopBlink has just cleared torchOn if its off call succeeded. turnTorchOn then
            // passes its guard, lights the flash and starts the 500 ms blink loop through
            // scheduleBlink.
            turnTorchOn();
        }
    }

    /**
     * Clears every mode flag before leaving. The next onStart finds neither torchMode nor sosMode
     * set and makes flashlightMode the default again.
     */
    private void onScreenLightClicked(View v){
        torchMode = false;
        sosMode = false;
        flashlightMode = false;
        shakeMode = false;
        clapMode =false;
        Intent in = new Intent(getActivity(), ScreenLightActivity.class);
        startActivity(in);
        requireActivity().overridePendingTransition(AnimRes.enter, AnimRes.exit);
    }
    /**
     * Needs only CAMERA. When it is missing, shakeMode is stored and onRequestPermissionsResult
     * opens the shake screen once it is granted.
     */
    private void onShakeClicked(View v){
        boolean hasPermission = true;


        if ((Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            hasPermission = false;
            torchMode = false;
            sosMode = false;
            flashlightMode = false;
            shakeMode = true;
            clapMode =false;
            permissionStage = 1;
            permissionMode = 1;
            requestCameraPermission();



        }

        if(hasPermission) {

            openShakeWithAd();
        }

    }
    /**
     * The four tests reduce to CAMERA or RECORD_AUDIO missing on any SDK. permissionMode 2 routes
     * the answer to the branch that needs both grants before it opens the clap screen.
     */
    private void onClapClicked(View v){
        boolean hasPermission = true;

        if ((Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {



            hasPermission = false;
            torchMode = false;
            sosMode = false;
            flashlightMode = false;
            shakeMode = false;
            clapMode=true;
            permissionStage = 2;
            permissionMode = 2;
            requestClapPermissions();
        }

        if(hasPermission) {
            openClapWithAd();
        }
    }

    /**
     * Each tap adds one to blinkStep: at 1 the flagged mode starts, at 2 it stops and the value
     * returns to 0. For example, after onResume sets 0, a tap gives 1 and starts the strobe if
     * flashlightMode holds; the next tap gives 2, stops it and resets to 0.
     */
    private void onPowerClicked(View v) {
        boolean hasPermission = true;

        if((Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)){

            hasPermission = false;
            flashlightMode = true;
            torchMode = false;
            sosMode = false;
            shakeMode = false;
            clapMode =false;
            // Stage 0 selects the on-device rationale text and makes a denial close the dialog
            // with no toast.
            permissionStage = 0;
            permissionMode =1;

            requestCameraPermission();

        }

        if(hasPermission) {
            blinkStep++;

            if (blinkStep == 1) {
                // Change power button image
                Drawable launcherDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.powerOn, null);
                powerButton.setImageDrawable(launcherDrawable);

                // Start appropriate mode based on flag
                if (flashlightMode) {
                    scheduleStrobe(); // For strobe flash
                }
                if (torchMode) {
                    // turnTorchOn also starts the blink loop, so torch mode flashes on and off
                    // every 500 ms rather than staying lit.
                    turnTorchOn(); // For torch mode
                }
                if (sosMode && !morseActive) {
                    morseActive = true;
                    restartMorse(); // For Morse SOS
                }
            }
            if (blinkStep == 2) {
                // Reset image
                Drawable launcherDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.powerOff, null);
                powerButton.setImageDrawable(launcherDrawable);

                // Stop mode based on flag
                if (flashlightMode) {
                    stopStrobe(); // Stop strobe
                }
                if (torchMode) {
                    // stopBlink darkens the flash and clears only the blink queue; the strobe and
                    // Morse queues are left alone.
                    stopBlink(); // Stop torch
                }
                if (sosMode) {
                    // Only the flag is cleared. The tick already posted still runs, darkening
                    // the torch if it was lit, and then playMorseStep returns without posting;
                    // a restart before then drops it.
                    morseActive = false; // Stop SOS
                }

                // Reset blink step to allow next Start
                blinkStep = 0;
            }
        }

    }

    /**
     * Only stage 1 shows the toast; stage 0 from the power button closes the dialog silently.
     */
    private void onCameraDenied(View v) {
        switch (permissionStage) {
            case 1:
                Toast.makeText(requireContext(),"Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight",Toast.LENGTH_LONG).show();
                break;
        }
        permissionDialog.dismiss();
    }

    /**
     * The system prompt answers through onRequestPermissionsResult with code 0, where
     * permissionMode, set before this dialog appeared, routes the result.
     */
    private void onCameraGranted(View v) {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        permissionDialog.dismiss();
    }

    /**
     * Shown from requestCameraAndAudio; stage 2, set by the clap card, and stage 0 get no toast.
     */
    private void onCameraAudioDenied(View v) {
        switch (permissionStage) {

            case 1:
                Toast.makeText(requireContext(),"Sorry..FlashLight cannot work, please allow permission in app settings, to open Flashlight",Toast.LENGTH_LONG).show();
                break;
        }
        permissionDialog.dismiss();
    }

    /**
     * Asks in the order the permissionMode 2 branch reads the results: grantResults[0] is camera
     * and grantResults[1] is audio.
     */
    private void onCameraAudioGranted(View v) {
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 0);
        permissionDialog.dismiss();
    }

    /**
     * Ends a lit dot or dash: the torch goes off and the next character starts 300 ms later.
     */
    private void onDashTick() {
        turnTorchOff();
        morseIndex++;
        morseHandler.postDelayed(this::playMorseStep, 300);
    }

    /**
     * Works like onDashTick; the two differ only in how long the flash was lit before this tick
     * runs, 300 ms here against 900 ms, as playMorseStep posts them.
     */
    private void onDotTick() {
        turnTorchOff();
        morseIndex++;
        morseHandler.postDelayed(this::playMorseStep, 300);
    }

    /**
     * A space leaves the flash as it is and starts the next character at once, so its only dark
     * time is the 300 ms delay it was posted with.
     */
    private void onSpaceTick() {
        morseIndex++;
        playMorseStep();
    }

    /**
     * Flips the flash every 500 ms: a lit flash goes dark, and a dark one relights only while
     * torchMode holds, otherwise it stays dark. The loop reposts itself on every path and ends
     * only when blinkHandler is cleared; scheduleBlink also sets the power icon to on each time.
     */
    private void onBlinkTick() {
        if (torchOn) {
            turnTorchOff();
        } else if (torchMode) {
            forceTorchOn();
        } else {
            turnTorchOff();
        }
        scheduleBlink();
    }


    /**
     * Each tick relights the flash and reposts with zero delay, so the flash stays lit and the
     * icon shows on for as long as the loop runs. stopStrobe ends the loop by clearing
     * strobeHandler.
     */
    private void onStrobeTick() {
        // Step 1: Set torch icon in UI
        Drawable launcherDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.powerOn, null);
        powerButton.setImageDrawable(launcherDrawable);

        // Step 2: Turn on the torch
        forceTorchOn();

        // Step 3: Call next strobe round
        scheduleStrobe();
    }

    private void loadShakeAd() {

        // The result lands in the static SplashScreen.interstitialAd, shared with other screens.
        // The failure callback clears it and the loaded callback stores it, so a later tap reads
        // whichever load finished last.
        SplashScreen.adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(requireContext(),getString(StringRes.adUnitId),SplashScreen.adRequest,
                new InterstitialAdLoadCallback(){
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        SplashScreen.interstitialAd= null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        setInterstitial(interstitialAd);
                    }

                    public void setInterstitial(InterstitialAd mInterstitialAd) {
                        SplashScreen.interstitialAd = mInterstitialAd;
                    }
                });

    }
    /**
     * Performs the same load as loadShakeAd and writes the same static field, so an ad loaded here
     * can be shown by the shake path, and the other way round.
     */
    private void loadClapAd() {

        SplashScreen.adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(requireContext(),getString(StringRes.adUnitId),SplashScreen.adRequest,
                new InterstitialAdLoadCallback(){
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        SplashScreen.interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        setInterstitial(interstitialAd);
                    }

                    public void setInterstitial(InterstitialAd mInterstitialAd) {
                        SplashScreen.interstitialAd = mInterstitialAd;
                    }
                });

    }


    /**
     * Starts the shake screen with the app's enter and exit transitions.
     */
    private void openShakeActivity() {

        Intent in = new Intent(getActivity(), FlashOnShakeActivity.class);
        startActivity(in);
        requireActivity().overridePendingTransition(AnimRes.enter, AnimRes.exit);

    }

    private void openClapActivity() {

        Intent in = new Intent(getActivity(), FlashOnClapActivity.class);
        startActivity(in);
        requireActivity().overridePendingTransition(AnimRes.enter, AnimRes.exit);

    }

    /**
     * Asks for camera and microphone together whenever either is missing, so the result carries
     * two entries in that order. If anything throws, it is printed and no request is made.
     */
    private void requestClapPermissions() {

        try {


            if ((ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                requestPermissions(
                        new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO},
                        0
                );
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }


    /**
     * When the system says a rationale is due, a custom dialog explains first and its allow button
     * makes the system request; otherwise the system prompt appears at once. Either way the answer
     * reaches onRequestPermissionsResult with code 0.
     */
    private void requestCameraPermission(){
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA)) {
            permissionDialog = new Dialog(requireActivity());
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setContentView(LayoutRes.permissionDialog);
            TextView deny = permissionDialog.findViewById(IdRes.denyButton);
            TextView enable = permissionDialog.findViewById(IdRes.permissionMessage);
            // Stage 0 means the power button made the request.
            if (permissionStage == 0) {
                enable.setText("To Open Flashlight and Camera on your device, allow Flash Alert - Call & SMS to Access flash");
            } else {
                enable.setText("To Open Flashlight and Camera from your device, allow Flash Alert - Call & SMS to Access flash");
            }
            TextView allow = permissionDialog.findViewById(IdRes.allowButton);

            deny.setOnClickListener(v -> onCameraDenied(v));
            allow.setOnClickListener(v -> onCameraGranted(v));
            permissionDialog.show();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    /**
     * Called after a denial. If either permission still calls for a rationale, the dialog offers
     * to ask again for both; if neither does, the user is offered this app's settings page
     * instead.
     */
    private void requestCameraAndAudio() {
        if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), android.Manifest.permission.RECORD_AUDIO)) {
            permissionDialog = new Dialog(requireActivity());
            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setContentView(LayoutRes.permissionDialog);
            TextView deny = permissionDialog.findViewById(IdRes.denyButton);
            TextView enable = permissionDialog.findViewById(IdRes.permissionMessage);
            if (permissionStage == 0) {
                enable.setText("To Open Flashlight and Camera on your device, allow Flash Alert - Call & SMS to Access flash");
            } else {
                enable.setText("To Open Flashlight and Camera from your device, allow Flash Alert - Call & SMS to Access flash");
            }
            TextView allow = permissionDialog.findViewById(IdRes.allowButton);

            deny.setOnClickListener(v -> onCameraAudioDenied(v));
            allow.setOnClickListener(v -> onCameraAudioGranted(v));
            permissionDialog.show();
        } else {
            showAppSettings();
        }
    }


    /**
     * Each call handles one pattern character and schedules the next on morseHandler. stopBlink
     * and stopStrobe never clear it, so the chain ends only when morseActive is false at the start
     * of a step, or when restartMorse drops it. A character other than '·', ' ' or '-' posts
     * nothing and also ends the chain.
     */
    private void playMorseStep() {
        if (!morseActive) return;

        // With the twelve-character pattern, one pass takes 8100 ms: each of the 3+3 dots takes
        // 300 lit plus 300 dark, or 1800 per group; the three dashes take 900 plus 300 each, or
        // 3600; and the three spaces add 300 each.
        if (morseIndex < sosPattern.length()) {
            char signal = sosPattern.charAt(morseIndex);
            if (signal == '·') {
                forceTorchOn();
                morseHandler.postDelayed(this::onDotTick, 300);
            } else if (signal == ' ') {
                morseHandler.postDelayed(this::onSpaceTick, 300);
            } else if (signal == '-') {
                forceTorchOn();
                morseHandler.postDelayed(this::onDashTick, 900);
            }
        } else {
            // Past the last character the index wraps and the pattern repeats after its closing
            // space.
            morseIndex = 0;
            playMorseStep();
        }
    }


    private void restartMorse() {
        // Drops a step still pending from a chain stopped less than one step ago.
        morseHandler.removeCallbacksAndMessages(null);
        morseIndex = 0;
        playMorseStep();
    }


    /**
     * Called by turnTorchOn and by each onBlinkTick, so one post is pending per running loop and
     * the icon is reset to on every 500 ms while blinking.
     */
    private void scheduleBlink() {

        Drawable launcherDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.powerOn, null);
        powerButton.setImageDrawable(launcherDrawable);

        // Then schedule blinking logic
        blinkHandler.postDelayed(this::onBlinkTick, 500);
    }

    /**
     * Posting, even with zero delay, runs the first tick on a later main-looper turn rather than
     * inside the caller.
     */
    private void scheduleStrobe() {
        strobeHandler.postDelayed(this::onStrobeTick, 0); // Immediate ON
    }

    /**
     * Clears the flags only; the callers, onPause and onDestroy, turn the flash off right after.
     */
    private void resetSosState() {
        morseActive = false;
        torchOn = false;
    }

    /**
     * The torchOn guard keeps a lit flash from being lit again and a second blink loop from
     * starting. If setTorchMode throws, torchOn stays false and no loop starts.
     */
    private void turnTorchOn() {
        try {
            if (!torchOn) {
                cameraManager.setTorchMode(cameraId, true);
                torchOn = true;
                scheduleBlink();
            }
        } catch (CameraAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Has no guard and always issues the off call. torchOn is cleared only when that call
     * succeeds, so a failure leaves the flag at its old value.
     */
    private void turnTorchOff() {
        try {
            cameraManager.setTorchMode(cameraId, false);
            torchOn = false;
        } catch (CameraAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike turnTorchOn, skips the torchOn check and starts no blink loop; the Morse, strobe and
     * blink ticks use it because each already runs its own loop.
     */
    private void forceTorchOn() {
        try {
            cameraManager.setTorchMode(cameraId, true);
            torchOn = true;
        } catch (CameraAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With consent given, shows the shared interstitial before the shake screen when the count and
     * timeout flags allow it. Every other path opens the screen at once.
     */
    private void openShakeWithAd(){
        if (app != null && app.isConsentGiven()) {
            if(SplashScreen.interstitialAd != null) {
                // Registered whenever an ad is held, even if the condition below then skips
                // showing it.
                SplashScreen.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {


                        Openads.adShowing = false;
                        SplashScreen.adsLoadedCount++;
                        SplashScreen.adTimeoutTimer.start();
                        loadShakeAd();
                        openShakeActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {


                        Openads.adShowing = false;
                        SplashScreen.adsLoadedCount++;
                        SplashScreen.adTimeoutTimer.start();
                        loadShakeAd();
                        openShakeActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent(){
                        // Cleared once shown, so no later tap shows the same ad again; the next
                        // one comes only from the reload in the dismissed or failed callback.
                        SplashScreen.interstitialAd=null;
                    }
                });
            }

            // Holds for a first show before the timeout (count 0), and for any show after the
            // timeout once count is above 0. For example, with count 1 and timeoutReached false,
            // neither side holds and the screen opens with no ad.
            if ( ((!SplashScreen.timeoutReached) && (SplashScreen.adsLoadedCount == 0))   ||  ((SplashScreen.timeoutReached) && ( SplashScreen.adsLoadedCount >0)) ) {
                if (SplashScreen.interstitialAd != null) {

                    // On this path the screen is not opened here. It opens from the dismissed or
                    // failed-to-show callback registered above, and each of those also increments
                    // adsLoadedCount, starts adTimeoutTimer and calls loadShakeAd.
                    SplashScreen.interstitialAd.show(
                            requireActivity());
                    Openads.adShowing = true;


                } else {

                    // No ad is ready, so a load starts for a later tap and the screen opens
                    // without waiting for it.
                    loadShakeAd();

                    openShakeActivity();

                }
            }else{
                openShakeActivity();

            }
        }else{
            openShakeActivity();
        }

    }
    /**
     * Mirrors openShakeWithAd with loadClapAd and the clap screen; both share the same static ad,
     * count and timer.
     */
    private void openClapWithAd(){
        if (app != null && app.isConsentGiven()) {
            if(SplashScreen.interstitialAd != null) {
                SplashScreen.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {


                        Openads.adShowing = false;
                        SplashScreen.adsLoadedCount++;
                        SplashScreen.adTimeoutTimer.start();
                        loadClapAd();
                        openClapActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {


                        Openads.adShowing = false;
                        SplashScreen.adsLoadedCount++;
                        SplashScreen.adTimeoutTimer.start();
                        loadClapAd();
                        openClapActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent(){
                        SplashScreen.interstitialAd=null;
                    }
                });
            }

            if ( ((!SplashScreen.timeoutReached) && (SplashScreen.adsLoadedCount == 0))   ||  ((SplashScreen.timeoutReached) && ( SplashScreen.adsLoadedCount >0)) ) {
                if (SplashScreen.interstitialAd != null) {

                    SplashScreen.interstitialAd.show(
                            requireActivity());
                    Openads.adShowing = true;


                } else {

                    loadClapAd();

                    openClapActivity();

                }
            }else{
                openClapActivity();

            }
        }else{
            openClapActivity();
        }

    }
    /**
     * Reads the secure setting that lists enabled notification listeners and looks for this
     * package name as a substring; a null setting counts as disabled.
     */
    private boolean isNotificationListenerEnabled() {
        String packageName = requireContext().getPackageName();
        String enabledListeners = Settings.Secure.getString(requireContext().getContentResolver(),
                "enabled_notification_listeners");
        return enabledListeners != null && enabledListeners.contains(packageName);
    }

    /**
     * Builds a full-width dialog on a transparent window. Its settings button opens this app's
     * system details page, where permissions can be granted by hand, and cancel only closes it.
     */
    public void showAppSettings() {
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutRes.settingsDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        Button settings = (Button) dialog.findViewById(IdRes.settingsButton);
        Button cancel = (Button) dialog.findViewById(IdRes.cancelButton);

        dialog.show();

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireActivity().getPackageName(), null));
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Clears the hint on touch and returns false, so the EditText's own touch handling still runs.
     */
    private static boolean  clearHintOnTouch(EditText etFeedback, View v, MotionEvent event) {
        etFeedback.setHint(""); // clear hint
        return false; // return false to allow normal EditText touch behavior
    }

    /**
     * The listener is attached right after the animation starts and still fires, because the
     * animation ends on a later frame. The dialog closes only when the tap animation finishes.
     */
    private void animateAndDismiss(TextView tvFeedbackCancel, Animation animation, AlertDialog dialog, View v) {
        tvFeedbackCancel.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


    }
    /**
     * Closes the dialog once the tap animation on the submit card finishes.
     */
    private void animateAndSubmit(CardView cvFeedbackSubmit, Animation animation, EditText etFeedback, AlertDialog dialog, View v) {
        cvFeedbackSubmit.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {

            }

            @Override
            public void onAnimationEnd(Animation a) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
    }


    /**
     * Branches on the exact float rating: 1 to 3 open the feedback dialog, 4 and 5 open the store
     * listing, and 0 shows the custom toast. A fractional value such as 3.5 matches no branch, and
     * the tap does nothing.
     */
    private void onRateClicked(View v) {
        if (ratingBar.getRating() == 1 || ratingBar.getRating() == 2 || ratingBar.getRating() == 3) {
            showFeedbackDialog();

        } else if (ratingBar.getRating() == 4) {
            try {
                // Tries the market scheme first. If startActivity throws, for example when no app
                // handles that scheme, the same listing opens as a web page.
                Uri uri = Uri.parse("market://details?id=" + requireActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception ex) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        } else if (ratingBar.getRating() == 5) {
            try {
                Uri uri = Uri.parse("market://details?id=" + requireActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception ex) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        } else if (ratingBar.getRating() == 0) {

            // Shows the custom view inflated in onCreateView, centered vertically.
            Toast toast = new Toast(requireContext().getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastView);
            toast.show();

        }
    }


    /**
     * Uses the same permission check as the torch card. Once permission is granted, the flashlight
     * branch of onRequestPermissionsResult repeats these steps.
     */
    private void onFlashlightClicked(View v) {

            boolean hasPermission = true;

            if ((Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                    (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

                hasPermission = false;
                flashlightMode = true;
                torchMode = false;
                sosMode = false;
                shakeMode = false;
                clapMode =false;

                permissionStage = 1;
                permissionMode = 1;
                requestCameraPermission();


            }

            if (hasPermission) {
                // Set to 1 so the next power tap stops the strobe.
                blinkStep = 1;
                flashlightLayout.setVisibility(View.VISIBLE);
                sosLayout.setVisibility(View.GONE);
                torchLayout.setVisibility(View.GONE);
                flashlightMode = true;

                morseActive = false;
                torchMode = false;
                sosMode = false;
                // Clearing the blink queue first keeps onBlinkTick from darkening the torch
                // between strobe ticks, and clearing the strobe queue keeps one strobe loop.
                stopBlink();
                stopStrobe();
                scheduleStrobe();
            }
        }

    /**
     * Starts the Morse chain only when it is not already running. A repeat tap while morseActive
     * holds leaves the chain going, but stopStrobe and stopBlink darken the flash until the
     * chain's next tick lights it again.
     */
    private void onSosClicked(View v) {
        boolean hasPermission = true;

        if ((Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            hasPermission = false;
            shakeMode = false;
            clapMode= false;
            flashlightMode = false;
            torchMode = false;
            sosMode = true;
            permissionStage = 1;
            permissionMode = 1;

            requestCameraPermission();
        }
        if(hasPermission) {
            blinkStep = 1;
            sosLayout.setVisibility(View.VISIBLE);
            torchLayout.setVisibility(View.GONE);
            flashlightLayout.setVisibility(View.GONE);
            flashlightMode = false;
            torchMode = false;
            sosMode = true;
            stopStrobe();
            stopBlink();


            Drawable fastPowerBackground = ResourcesCompat.getDrawable(
                    getResources(),
                    DrawableRes.powerOn,
                    null
            );


            powerButton.setImageDrawable(fastPowerBackground);


            if (sosMode && !morseActive) {
                morseActive = true;
                restartMorse();
            }
        }

    }

    /**
     * Leaves the flash dark and the blink and strobe loops idle whenever the fragment pauses. With
     * morseActive false, any pending Morse tick only darkens the flash, and the chain then ends.
     */
    @Override
    public void onPause() {
        super.onPause();
        blinkStep = 0;
        resetSosState();
        turnTorchOff();
        Drawable launcherDrawable = ResourcesCompat.getDrawable(getResources(), DrawableRes.powerOff, null);
        powerButton.setImageDrawable(launcherDrawable);

        stopStrobe();
        stopBlink();
    }

    /**
     * Routes answers by permissionMode, because both request kinds share code 0. Mode 1 checks
     * only the first entry, the camera, and resumes whichever mode flag the tapped card stored;
     * mode 2 needs both entries granted before it opens the clap screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode && permissionMode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (flashlightMode) {
                    blinkStep = 1;
                    flashlightLayout.setVisibility(View.VISIBLE);
                    sosLayout.setVisibility(View.GONE);
                    torchLayout.setVisibility(View.GONE);
                    flashlightMode = true;
                    morseActive = false;
                    torchMode = false;
                    sosMode = false;
                    // Darkens the flash and clears the blink queue before the strobe loop starts.
                    stopBlink();
                    scheduleStrobe();
                } else if (sosMode) {
                    blinkStep = 1;
                    sosLayout.setVisibility(View.VISIBLE);
                    torchLayout.setVisibility(View.GONE);
                    flashlightLayout.setVisibility(View.GONE);
                    flashlightMode = false;
                    torchMode = false;
                    sosMode = true;
                    stopStrobe();
                    stopBlink();

                    Drawable fastPowerBackground = ResourcesCompat.getDrawable(
                            getResources(),
                            DrawableRes.powerOn,
                            null
                    );


                    powerButton.setImageDrawable(fastPowerBackground);


                    if (sosMode && !morseActive) {
                        morseActive = true;
                        restartMorse();
                    }


                } else if (torchMode) {
                    blinkStep = 1;
                    torchLayout.setVisibility(View.VISIBLE);
                    sosLayout.setVisibility(View.GONE);
                    flashlightLayout.setVisibility(View.GONE);

                    // Set torch mode flags
                    flashlightMode = false;
                    sosMode = false;
                    torchMode = true;
                    morseActive = false;


                    // Stop strobe and turn on torch
                    stopStrobe();
                    turnTorchOn();
                }
                // Checked apart from the mode chain, so a shake tap opens its screen once camera
                // is granted.
                if (shakeMode) {
                    openShakeWithAd();
                }
            }else {
                // Reached on a denial, or on an empty result when the request was interrupted; the
                // user is then offered the camera-and-audio dialog or the settings page. If that
                // dialog's allow button is used, both permissions are requested but permissionMode
                // stays 1, so only the camera entry is read.
                requestCameraAndAudio();
            }
        }
        if (requestCode == permissionRequestCode && permissionMode == 2) {
            // Reads grantResults[1] and relies on both clap requests asking for camera first and
            // audio second.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openClapWithAd();
            }else {
                requestCameraAndAudio();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset so the first power tap after returning takes the start branch.
        blinkStep = 0;
        // The main controls appear only when every listed permission is granted and this app's
        // notification listener is enabled. Otherwise the permission screen replaces them. The
        // notification permission exists from SDK 33 on.
        if ((Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) ||
                (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            mainLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        }else if (isNotificationListenerEnabled()){
            mainLayout.setVisibility(View.VISIBLE);
            permissionLayout.setVisibility(View.GONE);
        }else{
            mainLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Flashlight is the default power-button mode unless torch or SOS was chosen; the shake
        // and clap flags do not block this.
        if (!torchMode && !sosMode) flashlightMode =true;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Goes back to the first page of the activity's ViewPager2 with a smooth scroll, if that
        // pager is found.
        backButton.setOnClickListener(v -> {
            ViewPager2 viewPager = requireActivity().findViewById(IdRes.viewPager);
            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }});
        rateLayout.setOnClickListener(v -> onRateClicked(v));
        // Resolves the camera before the card listeners are set, so a tap finds an id ready. If
        // getCameraIdList throws CameraAccessException, cameraId stays null.
        cameraManager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        flashlightCard.setOnClickListener(v -> onFlashlightClicked(v));
        sosCard.setOnClickListener(v -> onSosClicked(v));
        torchCard.setOnClickListener(v -> onTorchClicked(v));
        screenLightCard.setOnClickListener(v -> onScreenLightClicked(v));
        shakeCard.setOnClickListener(v -> onShakeClicked(v));
        clapCard.setOnClickListener(v -> onClapClicked(v));
        powerButton.setOnClickListener(v -> onPowerClicked(v));
    }

    /**
     * Darkens the flash even when no blink loop is running; the card handlers rely on this to
     * start each mode from dark.
     */
    public void stopBlink() {
        // Turn off torch and stop blinking
        turnTorchOff();
        blinkHandler.removeCallbacksAndMessages(null); // Stop all blinking callbacks
    }

    /**
     * Clears only strobeHandler; the blink and Morse loops keep running.
     */
    public void stopStrobe() {
        // Turn off torch and stop strobe
        turnTorchOff();
        strobeHandler.removeCallbacksAndMessages(null); // Stop all strobe callbacks
    }

    /**
     * The dialog is not cancelable, so it closes only through its cancel text or submit card, each
     * after its tap animation.
     */
    public void showFeedbackDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        View dialogLayout = inflater.inflate(LayoutRes.feedbackDialog, null, false);
        builder.setView(dialogLayout);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);  // Prevent tap outside and back button close
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Animation tapAnim = AnimationUtils.loadAnimation(requireContext(), AnimRes.tap);
        // Two instances come from the same resource because each button sets its own listener on
        // its animation. A shared instance would keep only the last listener set.
        Animation tap = AnimationUtils.loadAnimation(requireContext(), AnimRes.tap);



        CardView cvSubmitFeedback = dialogLayout.findViewById(IdRes.submitFeedbackCard);
        TextView tvFeedbackCancel = dialogLayout.findViewById(IdRes.cancelFeedbackText);
        EditText etFeedback = dialogLayout.findViewById(IdRes.feedbackInput);
        etFeedback.setHint("Suggest us what went wrong and we'll work on it...");
        etFeedback.setOnTouchListener((v, event) -> clearHintOnTouch(etFeedback,v,event));

        tvFeedbackCancel.setOnClickListener(v -> animateAndDismiss(tvFeedbackCancel, tapAnim, dialog, v));


        cvSubmitFeedback.setOnClickListener(v -> animateAndSubmit(cvSubmitFeedback, tap, etFeedback, dialog, v));

        dialog.show();

        Window window = dialog.getWindow();
        // Stretches the dialog across the screen width, with its height fitting the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views. Listeners and the camera are set up in onViewCreated, which runs
        // after this method returns the root.
        View rootView = inflater.inflate(LayoutRes.flashlightFragment, container, false);
        powerButton = rootView.findViewById(IdRes.powerButton);
        screenLightCard = rootView.findViewById(IdRes.screenLightCard);
        shakeCard = rootView.findViewById(IdRes.shakeCard);
        clapCard = rootView.findViewById(IdRes.clapCard);
        torchCard = rootView.findViewById(IdRes.torchCard);
        flashlightCard = rootView.findViewById(IdRes.flashlightCard);
        sosCard = rootView.findViewById(IdRes.sosCard);

        sosLayout = rootView.findViewById(IdRes.sosLayout);
        torchLayout = rootView.findViewById(IdRes.torchLayout);
        flashlightLayout = rootView.findViewById(IdRes.flashlightLayout);
        mainLayout = rootView.findViewById(IdRes.mainLayout);
        permissionLayout = rootView.findViewById(IdRes.permissionLayout);
        backButton = rootView.findViewById(IdRes.backButton);
        rateLayout = rootView.findViewById(IdRes.rateLayout);
        bottomLayout = rootView.findViewById(IdRes.bottomLayout);
        ratingBar = rootView.findViewById(IdRes.ratingBar);
        toastView = getLayoutInflater().inflate(LayoutRes.customToast, (ViewGroup) rootView.findViewById(IdRes.toastRoot));
        contentRoot = (ViewGroup) rootView.findViewById(android.R.id.content);
        return rootView;
    }




    /**
     * Repeats the shutdown from onPause; turnTorchOff runs before the two stops, and each stop
     * darkens the flash again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


        resetSosState();
        turnTorchOff();
        stopStrobe();
        stopBlink();

    }

}
