/*
 * Shows a grid of frame images. Tapping one stores its index in ImageSelection.selectedFrame and
 * opens a dialog offering the camera or the gallery. Either source comes back through
 * onActivityResult, which sends the image URI on to CropImageActivity. A successful crop stores
 * the original and cropped images in ImageSelection and opens EditingActivity. The camera path
 * passes its target file through the static capturedImageFile, which must still be set when the
 * camera result returns.
 */
package com.pelvador.coffeemugphotoframe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelvador.coffeemugphotoframe.adapters.ImageGridAdapter;
import com.pelvador.coffeemugphotoframe.cropper.CropImage;
import com.pelvador.coffeemugphotoframe.cropper.CropImageActivity;
import com.pelvador.coffeemugphotoframe.cropper.CropImageOptions;
import com.pelvador.coffeemugphotoframe.cropper.CropImageView;

import java.io.File;

public final class ImagePickerFragment extends androidx.fragment.app.Fragment {

    /**
     * This is static so onActivityResult can find the capture target. It is set only when the
     * camera option is chosen.
     */
    public static File capturedImageFile;
    Uri imageUri;
    int screenWidth, screenHeight;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        this.screenWidth = displaymetrics.widthPixels;
        this.screenHeight = displaymetrics.heightPixels;
        View view = inflater.inflate(R.layout.fragment_image, container, false);

        final GridView imgGrid = view.findViewById(R.id.gv_image);
        final ImageGridAdapter scalGrid = new ImageGridAdapter(getContext(), ImageSelection.frameImages);
        imgGrid.setAdapter(scalGrid);

        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ImageSelection.selectedFrame = position;
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.opencaremagarllerylayout);
                Window window = dialog.getWindow();
                // The dialog is three quarters of the screen wide and width / 2.5 tall; on a 1080
                // px screen that is 810 by 432.
                window.setLayout(screenWidth / 4 * 3, (int) (screenWidth / 2.5));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_round);
                dialog.show();
                // With cancelable off, the dialog closes only through the cancel button or one of
                // the two options.
                dialog.setCancelable(false);
                LinearLayout rlCamera = dialog.findViewById(R.id.OpenCamera);
                rlCamera.getLayoutParams().height = ImagePickerFragment.this.screenWidth / 3;
                LinearLayout rlGallery = dialog.findViewById(R.id.OpenGallery);
                rlGallery.getLayoutParams().height = ImagePickerFragment.this.screenWidth / 3;
                dialog.findViewById(R.id.cancelimagegall).setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                rlCamera.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        dialog.dismiss();
                        // The photo goes to frame.jpg at the root of external storage, replacing
                        // any earlier capture.
                        ImagePickerFragment.capturedImageFile = new File(new File(Environment.getExternalStorageDirectory() + File.separator), "frame.jpg");
                        ImagePickerFragment.this.imageUri = Uri.fromFile(ImagePickerFragment.capturedImageFile);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Below API 24 the file URI is passed directly. From 24 on it goes through
                        // a FileProvider whose authority is the package name plus .provider, which
                        // the manifest must declare.
                        if (Build.VERSION.SDK_INT < 24) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        } else {
                            Context context = getContext();
                            File file = new File(imageUri.getPath());
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                        }
                        // If no camera app can handle the intent, nothing happens and no message
                        // is shown.
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivityForResult(intent, 121);
                        }
                    }
                });
                rlGallery.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        ImagePickerFragment.this.startActivityForResult(intent, 212);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 121 is the camera and 212 the gallery; both forward to the cropper with request
        // 203.
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            // A camera result that arrives with no capture file set shows an error and stops here.
            if (capturedImageFile == null) {
                Toast.makeText(getContext(), "Error.. While Capturing Image.", Toast.LENGTH_LONG).show();
                return;
            }
            Uri imageUri = Uri.fromFile(capturedImageFile);
            Intent intent = new Intent(getContext(), CropImageActivity.class);
            CropImageOptions options = new CropImageOptions();
            options.validate();
            // Only the camera path sets the Crop title; the gallery path keeps the default
            // options.
            options.activityTitle = "Crop";
            Bundle bundle = new Bundle();
            bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, imageUri);
            bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options);
            // The source and the options are nested in one bundle under CROP_IMAGE_EXTRA_BUNDLE
            // rather than sent as top-level extras.
            intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
            startActivityForResult(intent, 203);
            return;
        }

        if (requestCode == 212 && resultCode == Activity.RESULT_OK) {
            try {
                Uri imageUri = data.getData();
                Intent intent = new Intent(getContext(), CropImageActivity.class);
                CropImageOptions options = new CropImageOptions();
                options.validate();
                Bundle bundle = new Bundle();
                bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, imageUri);
                bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options);
                intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
                startActivityForResult(intent, 203);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
        // The crop result is handled whatever the result code. A cancelled crop, neither OK nor
        // the error code, does nothing.
        if (requestCode == 203) {
            CropImageView.CropResult result = null;
            // The extra is read as CropImage.ActivityResult and used through its
            // CropImageView.CropResult fields.
            if (data != null) {
                result = (CropImage.ActivityResult) data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            }
            if (resultCode == Activity.RESULT_OK) {
                ImageSelection.originalImage = result.originalImage;
                ImageSelection.croppedImage = result.croppedImage;
                startActivity(new Intent(getContext(), EditingActivity.class));
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(getContext(), "Cropping failed: " + result.error, Toast.LENGTH_LONG).show();
            }
        }
    }

}
