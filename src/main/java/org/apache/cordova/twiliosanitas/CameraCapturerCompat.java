/*
 * Wraps a Twilio camera capturer and picks the Camera2 implementation when Twilio reports support
 * and the API level is at least Lollipop; otherwise it uses Camera1. The constructor enumerates
 * the devices and records one front and one back camera id, then opens the front one. Exactly one
 * capturer field is set, and usingCamera1 tests that field to route every later call to the
 * matching capturer and enumerator. switchCamera toggles between the two recorded ids. Both
 * listeners only log events.
 */
package org.apache.cordova.twiliosanitas;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.Log;

import com.twilio.video.Camera2Capturer;
import com.twilio.video.CameraCapturer;
import com.twilio.video.VideoCapturer;

import tvi.webrtc.Camera1Enumerator;
import tvi.webrtc.Camera2Enumerator;

public class CameraCapturerCompat {
    private static final String TAG = "CameraCapturerCompat";

    private Context context;
    private CameraManager cameraManager;
    private Camera1Enumerator camera1Enumerator;
    private Camera2Enumerator camera2Enumerator;
    private CameraCapturer camera1Capturer;
    private Camera2Capturer camera2Capturer;
    private String frontCameraId;
    private String backCameraId;
    private final Camera2Capturer.Listener camera2Listener =
            new Camera2Capturer.Listener() {
                @Override
                public void onFirstFrameAvailable() {
                    Log.i(TAG, "onFirstFrameAvailable");
                }

                @Override
                public void onCameraSwitched(String newCameraId) {
                    Log.i(TAG, "onCameraSwitched: newCameraId = " + newCameraId);
                }

                @Override
                public void onError(Camera2Capturer.Exception camera2CapturerException) {
                    Log.e(TAG, camera2CapturerException.getMessage());
                }
            };

    private final CameraCapturer.Listener camera1Listener =
            new CameraCapturer.Listener() {
                @Override
                public void onFirstFrameAvailable() {
                    Log.i(TAG, "onFirstFrameAvailable");
                }

                @Override
                public void onCameraSwitched(String newCameraId) {
                    Log.i(TAG, "onCameraSwitched: newCameraId = " + newCameraId);
                }

                @Override
                public void onError(int errorCode) {
                    Log.e(TAG, "onError: " + errorCode);
                }
            };

    public CameraCapturerCompat(Context context) {
        this.context = context;

        // On the Camera2 path the CameraManager must be set before setupCamera2, because the
        // format check reads camera characteristics through it.
        if (Camera2Capturer.isSupported(context) && isLollipopApiSupported()) {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            setupCamera2(context);
            // The capturer starts on the front camera. If the scan found no front-facing device,
            // frontCameraId is still null here.
            camera2Capturer = new Camera2Capturer(context, frontCameraId, camera2Listener);
        } else {
            setupCamera1();
            camera1Capturer = new CameraCapturer(context, frontCameraId, camera1Listener);
        }
    }

    public void switchCamera() {
        // The target is chosen from the current camera's facing: from front it goes to
        // backCameraId, otherwise to frontCameraId, even when the current camera is neither.
        String cameraId = isFrontCameraId(getCameraId()) ? backCameraId : frontCameraId;

        if (usingCamera1()) {
            camera1Capturer.switchCamera(cameraId);
        } else {
            camera2Capturer.switchCamera(cameraId);
        }
    }

    /*
        GETS
     */
    public VideoCapturer getVideoCapturer() {
        // Returns whichever capturer the constructor created; the other one stays null.
        return (usingCamera1()) ? camera1Capturer : camera2Capturer;
    }

    public Boolean isFrontCamera() {
        return isFrontCameraId(getCameraId());
    }

    public String getCameraId() {
        return (usingCamera1()) ? camera1Capturer.getCameraId() : camera2Capturer.getCameraId();
    }
    /*
        Class Utils
     */
    private boolean usingCamera1() {
        return camera1Capturer != null;
    }

    /**
     * The facing check uses the enumerator of the active API, since camera ids are looked up
     * through the enumerator that listed them.
     */
    private Boolean isFrontCameraId(String cameraId) {
        return (usingCamera1()) ? camera1Enumerator.isFrontFacing(cameraId) : camera2Enumerator.isFrontFacing(cameraId);
    }

    private void setupCamera1() {
        camera1Enumerator = new Camera1Enumerator();
        // When several cameras face the same way, the last one in enumeration order wins. A device
        // reported as neither front nor back is not recorded.
        for (String cameraId : camera1Enumerator.getDeviceNames()) {
            if (camera1Enumerator.isFrontFacing(cameraId)) {
                frontCameraId = cameraId;
            }
            if (camera1Enumerator.isBackFacing(cameraId)) {
                backCameraId = cameraId;
            }
        }
    }

    private void setupCamera2(Context context) {
        camera2Enumerator = new Camera2Enumerator(context);
        for (String cameraId : camera2Enumerator.getDeviceNames()) {
            // A Camera2 device counts only if it supports PRIVATE-format output. Devices that fail
            // this check are never chosen for front or back.
            if (isPrivateImageFormatSupportedForCameraId(cameraId)) {
                if (camera2Enumerator.isFrontFacing(cameraId)) {
                    frontCameraId = cameraId;
                }
                if (camera2Enumerator.isBackFacing(cameraId)) {
                    backCameraId = cameraId;
                }
            }
        }
    }

    private boolean isPrivateImageFormatSupportedForCameraId( String cameraId) {
        CameraCharacteristics cameraCharacteristics = null;
        try {
            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return false;
        }

        StreamConfigurationMap streamConfigurationMap =
                cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        return streamConfigurationMap.isOutputSupportedFor(ImageFormat.PRIVATE);
    }

    private boolean isLollipopApiSupported() {
        return VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP;
    }
}
