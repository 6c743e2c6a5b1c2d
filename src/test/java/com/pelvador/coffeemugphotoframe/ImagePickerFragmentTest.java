/*
 * Robolectric tests of the frame picker on MainActivity. Tapping a frame records its index in
 * ImageSelection and opens a camera-or-gallery dialog. A gallery pick is sent to
 * CropImageActivity, and a successful crop opens EditingActivity showing the cropped bitmap. A
 * camera capture goes through the app's FileProvider, and a failed crop toasts and starts the
 * cropper again. The activity result round trips are driven by hand: each test reads the intent
 * main started for a result, runs the target activity, and feeds its result code and data back
 * through receiveResult.
 */
package com.pelvador.coffeemugphotoframe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelvador.coffeemugphotoframe.cropper.CropImage;
import com.pelvador.coffeemugphotoframe.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Fixes the screen size for every test, so the grid layout and the editor's bitmap size come out
 * the same on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ImagePickerFragmentTest {
    private MainActivity main;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // ImageSelection and the captured file are static, so values left by a previous test would
        // leak into the next one without this reset.
        ImageSelection.selectedFrame = 0;
        ImageSelection.croppedImage = null;
        ImageSelection.originalImage = null;
        ImagePickerFragment.capturedImageFile = null;
        // Granted before MainActivity is built so that no permission request or denial dialog gets
        // in the way of the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadow = shadowOf(main);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog pickFrame(int position) {
        GridView grid = main.findViewById(R.id.gv_image);
        // Simulates a tap on the frame at this position and returns the dialog that the tap opens.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    private Intent startedForResult() {
        // Drains the looper first so any posted launch has happened. If nothing was started for a
        // result, the call throws instead of returning.
        idle();
        return shadow.getNextStartedActivityForResult().intent;
    }

    /**
     * Runs the cropper on main's request and, when press is set, taps crop. Whatever result the
     * cropper holds is then returned to main as the answer to that request. The final idle lets
     * main act on it, for example by starting the editor.
     */
    private CropImageActivity crop(Intent request, boolean press) {
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        if (press) cropper.findViewById(R.id.crop_button).performClick();
        shadow.receiveResult(request, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
        return cropper;
    }

    @Test
    public void tapFrameStoresItAndAsksCameraOrGallery() {
        GridView grid = main.findViewById(R.id.gv_image);
        // All four frame cells are laid out and each one shows an image.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.iv_image)).getDrawable());
        }
        Dialog dialog = pickFrame(2);
        assertEquals(2, ImageSelection.selectedFrame);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.OpenCamera));
        assertNotNull(dialog.findViewById(R.id.OpenGallery));
        // Cancelling the dialog must close it without starting the camera or the gallery.
        dialog.findViewById(R.id.cancelimagegall).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void galleryPhotoIsCroppedAndOpensEditorOnIt() throws Exception {
        // A 400x300 PNG in the cache directory serves as the photo the gallery returns.
        File png = File.createTempFile("photo", ".png", main.getCacheDir());
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri photo = Uri.fromFile(png);
        pickFrame(1).findViewById(R.id.OpenGallery).performClick();
        Intent pick = startedForResult();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with RESULT_OK makes main start the cropper, with the picked URI
        // stored as CROP_IMAGE_EXTRA_SOURCE inside the CROP_IMAGE_EXTRA_BUNDLE bundle.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent request = startedForResult();
        assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(photo, request.getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE").getParcelable("CROP_IMAGE_EXTRA_SOURCE"));

        CropImageActivity cropper = crop(request, true);
        CropImage.ActivityResult result = shadowOf(cropper).getResultIntent().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), editor.getComponent().getClassName());
        // The bitmap in the cropper's result is what main stores in ImageSelection.croppedImage,
        // and the editor reads it from there.
        assertEquals(result.croppedImage, ImageSelection.croppedImage);
        EditingActivity editing = Robolectric.buildActivity(EditingActivity.class, editor).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) editing.findViewById(R.id.userImage)).getDrawable()).getBitmap();
        // Both sides are scaled by 0.8 from the 400x300 source, so 320x240 keeps its 4:3 shape.
        assertEquals(320, shown.getWidth());
        assertEquals(240, shown.getHeight());
    }

    @Test
    public void cameraWritesThroughFileProviderAndCropFailureToasts() {
        // A fake camera activity lets ACTION_IMAGE_CAPTURE resolve so the capture intent can be
        // started.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        pickFrame(0).findViewById(R.id.OpenCamera).performClick();
        Intent capture = startedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertTrue(capture.getParcelableExtra("output").toString().startsWith("content://com.pelvador.coffeemugphotoframe.provider/"));

        // The camera answers OK with no data intent; the photo is expected in the output URI, but
        // this fake camera wrote nothing there.
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        CropImageActivity cropper = crop(startedForResult(), false);
        // The cropper is never pressed, so it finishes with code 204. Main answers that with a
        // "Cropping failed: " toast and starts CropImageActivity again.
        assertEquals(204, shadowOf(cropper).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: "));
        assertEquals(CropImageActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
