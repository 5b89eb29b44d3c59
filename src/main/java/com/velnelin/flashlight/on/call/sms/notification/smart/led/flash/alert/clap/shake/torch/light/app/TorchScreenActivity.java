package com.velnelin.flashlight.on.call.sms.notification.smart.led.flash.alert.clap.shake.torch.light.app;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that switches the device's torch (the first camera the system lists) and shows in its
 * status text whether the torch is on.
 */
abstract class TorchScreenActivity extends AppCompatActivity {
    private CameraManager cameraManager;
    private String cameraId;
    private TextView statusText;
    private CharSequence offText;
    boolean torchOn;

    /**
     * Shows the layout; the status text keeps its layout text while the torch is off.
     */
    void showTorchScreen(int layoutId, int statusTextId) {
        setContentView(layoutId);
        statusText = findViewById(statusTextId);
        offText = statusText.getText();
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraId = cameraManager.getCameraIdList()[0];
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    void setTorch(boolean on) {
        try {
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
            statusText.setText(on ? "Flash On" : offText);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
