/*
 * Runs the crop screen: onCreate unpacks the source Uri and options from the extra bundle, decodes
 * the source into the CropImageView and wires the crop button, and crop() saves the view's cropped
 * bitmap. Both the success and the error exits go through finishWith, so the caller gets an
 * ActivityResult extra that always names the source Uri.
 */
package com.pelvador.coffeemugphotoframe.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvador.coffeemugphotoframe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source image under a crop rectangle; "Crop" writes the rectangle, at the image's full
 * resolution, as a PNG in the cache and returns RESULT_OK. A source that can't be read or a file
 * that can't be written returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE; back returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {

    private CropImageView cropImageView;
    /**
     * Kept so finishWith can put the source into every result it sends, error results included.
     */
    private Uri source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropImageView = findViewById(R.id.cropImageView);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        // The bundle holds a CropImageOptions Parcelable, so it needs the app's class loader to
        // rebuild that class.
        bundle.setClassLoader(CropImageOptions.class.getClassLoader());
        source = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        CropImageOptions options = bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options != null && options.activityTitle != null && !options.activityTitle.isEmpty()) {
            setTitle(options.activityTitle);
        }
        // try-with-resources closes the stream on every path; decodeStream returns null for data
        // it cannot read, so null is raised as an IOException to share the error path.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source);
            }
            cropImageView.setImageBitmap(bitmap);
        } catch (IOException | RuntimeException e) {
            // Runtime failures from the resolver or decoder also end here, with the error code,
            // instead of crashing the screen.
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            // Returning skips wiring the button, since the view holds no bitmap to crop.
            return;
        }
        findViewById(R.id.crop_button).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                crop();
            }
        });
    }

    private void crop() {
        try {
            // createTempFile picks a unique name in the cache, so repeated crops never overwrite
            // an earlier file.
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                // compress reports a failed write by returning false rather than throwing, so that
                // case is raised to reach the error result.
                if (!cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + file);
                }
            }
            // Reached only after the stream is closed, so the file is complete when the caller
            // opens it.
            finishWith(RESULT_OK, Uri.fromFile(file), null);
        } catch (IOException | RuntimeException e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void finishWith(int resultCode, Uri cropped, Exception error) {
        Intent data = new Intent();
        // cropped is null on error and error is null on success.
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(source, cropped, error));
        setResult(resultCode, data);
        // setResult comes before finish so the caller receives this code and data.
        finish();
    }
}
