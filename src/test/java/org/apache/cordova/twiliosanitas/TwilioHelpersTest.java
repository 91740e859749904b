/*
 * Tests helper classes of the Twilio plugin on Robolectric shadows. CameraCapturerCompat should
 * pick Camera2Capturer when every camera2 device reports FULL, fall back to CameraCapturer at
 * LEGACY, and switch between front and back. DisplayUtils should relate the web view to the
 * screen. ContainerVideoView should hold one VideoView, and TwilioUtils should map quality levels,
 * look up resources and decide when to show the quality banner.
 */
package org.apache.cordova.twiliosanitas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Insets;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.View;
import android.view.WindowInsets;

import com.evnomex.videoconsulta.utils.R;
import com.evnomex.videoconsulta.utils.video.Constants;
import com.twilio.video.Camera2Capturer;
import com.twilio.video.CameraCapturer;
import com.twilio.video.NetworkQualityLevel;
import com.twilio.video.VideoView;

import mx.com.evtelix.vitamobile.Page;
import org.apache.cordova.CordovaInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class TwilioHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers a camera2 device with the shadow CameraManager, giving it a lens facing, a
     * hardware level and one 640x480 output size in PRIVATE format.
     */
    private void addCamera2(String id, int facing, int level) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, level);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder
                .newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(640, 480)).build());
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    /**
     * Expects the capturer to start on the front camera, move to the back one, then return.
     * Page.idle after each switch runs main-looper work before the id is read.
     */
    private static void switchTwice(CameraCapturerCompat capturer, String front, String back) {
        assertEquals(front, capturer.getCameraId());
        assertTrue(capturer.isFrontCamera());
        capturer.switchCamera();
        Page.idle();
        assertEquals(back, capturer.getCameraId());
        assertFalse(capturer.isFrontCamera());
        capturer.switchCamera();
        Page.idle();
        assertEquals(front, capturer.getCameraId());
    }

    @Test
    public void cameraCapturerUsesCamera2WhenSupported() {
        // With both devices at FULL level the capturer should use Camera2Capturer and start on the
        // front device, id "1".
        addCamera2("0", CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        addCamera2("1", CameraCharacteristics.LENS_FACING_FRONT, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        CameraCapturerCompat capturer = new CameraCapturerCompat(context);
        assertTrue(capturer.getVideoCapturer() instanceof Camera2Capturer);
        switchTwice(capturer, "1", "0");
    }

    @Test
    public void cameraCapturerFallsBackToCamera1() {
        // The only camera2 device reports LEGACY, so the capturer should fall back to the Camera1
        // CameraCapturer. Its devices are registered through ShadowCamera: 0 facing back at 90
        // degrees and 1 facing front at 270.
        addCamera2("0", CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        CameraCapturerCompat capturer = new CameraCapturerCompat(context);
        assertTrue(capturer.getVideoCapturer() instanceof CameraCapturer);
        // In this mode the expected camera ids are descriptive strings built from index, facing
        // and orientation.
        switchTwice(capturer, "Camera 1, Facing front, Orientation 270", "Camera 0, Facing back, Orientation 90");
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-xxhdpi")
    public void displayUtilsRelatesTheWebViewToTheScreen() {
        Page page = new Page();
        // The plugin's CordovaInterface comes from the activity Page started.
        CordovaInterface cordova = page.cordovaWebView.getPluginManager().getPlugin("OpentokAndroidPlugin").cordova;
        // The view reports system insets of 48 px at the top and 120 px at the bottom.
        View view = new View(page.activity) {
            @Override
            public WindowInsets getRootWindowInsets() {
                return new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 48, 0, 120)).build();
            }
        };
        // The expected numbers fit: 1080 px over 360 is 3.0 across, and 2400 - 48 - 120 = 2232 px
        // over 744 is 3.0 down.
        DisplayUtils display = new DisplayUtils(cordova, view, 360, 744);
        assertEquals(48, display.getOffsetTop());
        assertEquals(120, display.getOffsetBottom());
        assertEquals(3.0f, display.getWidthTransformValue(), 0.001);
        assertEquals(3.0f, display.getHeightTransformValue(), 0.001);
    }

    @Test
    public void containerVideoViewHoldsOneVideoView() {
        // addVideoView should keep the video both in the field and as child 0. destroy should
        // remove every child and clear the field.
        ContainerVideoView container = new ContainerVideoView(context);
        VideoView video = new VideoView(context);
        container.addVideoView(video);
        assertSame(video, container.videoView);
        assertSame(video, container.getChildAt(0));
        container.destroy();
        assertEquals(0, container.getChildCount());
        assertNull(container.videoView);
    }

    @Test
    public void twilioUtilsMapsLevelsFindsResourcesAndCallsForBanners() {
        // UNKNOWN and ZERO both map to 0, and levels one to five map to their own number.
        assertEquals(0, TwilioUtils.getQualityTwilioTransformation(NetworkQualityLevel.NETWORK_QUALITY_LEVEL_UNKNOWN));
        assertEquals(0, TwilioUtils.getQualityTwilioTransformation(NetworkQualityLevel.NETWORK_QUALITY_LEVEL_ZERO));
        assertEquals(1, TwilioUtils.getQualityTwilioTransformation(NetworkQualityLevel.NETWORK_QUALITY_LEVEL_ONE));
        assertEquals(2, TwilioUtils.getQualityTwilioTransformation(NetworkQualityLevel.NETWORK_QUALITY_LEVEL_TWO));
        assertEquals(3, TwilioUtils.getQualityTwilioTransformation(NetworkQualityLevel.NETWORK_QUALITY_LEVEL_THREE));
        assertEquals(4, TwilioUtils.getQualityTwilioTransformation(NetworkQualityLevel.NETWORK_QUALITY_LEVEL_FOUR));
        assertEquals(5, TwilioUtils.getQualityTwilioTransformation(NetworkQualityLevel.NETWORK_QUALITY_LEVEL_FIVE));

        // Lookups by name should give the generated R ids, and a null context should give -1.
        assertEquals(R.id.quality_video_banner, TwilioUtils.getResourceId(context, Constants.QUALITY_BANNER_RESOURCE_ID));
        assertEquals(R.layout.quality_video_view, TwilioUtils.getResourceLayout(context, "quality_video_view"));
        assertEquals(-1, TwilioUtils.getResourceId(null, "quality_video_banner"));
        assertEquals(-1, TwilioUtils.getResourceLayout(null, "quality_video_view"));

        // Only POOR and BAD call for the banner, and AVERAGE does not.
        assertTrue(TwilioUtils.mustShowQualityBanner(Constants.QUALITY.POOR));
        assertTrue(TwilioUtils.mustShowQualityBanner(Constants.QUALITY.BAD));
        assertFalse(TwilioUtils.mustShowQualityBanner(Constants.QUALITY.AVERAGE));
    }
}
