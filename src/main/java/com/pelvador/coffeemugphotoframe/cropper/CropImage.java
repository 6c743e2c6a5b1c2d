/*
 * Names the keys under which CropImageActivity receives its source and options and returns its
 * result, and carries that result through the result intent as a Parcelable CropResult. The writer
 * and the Creator must keep the same field order: original Uri, cropped Uri, then the exception as
 * a Serializable.
 */
package com.pelvador.coffeemugphotoframe.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/** The extra names and result code of CropImageActivity, and the result it returns. */
public final class CropImage {
    public static final String CROP_IMAGE_EXTRA_BUNDLE = "CROP_IMAGE_EXTRA_BUNDLE";
    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    /**
     * Set as the result code when the source cannot be decoded or the PNG cannot be written; the
     * ActivityResult then holds the exception that stopped it.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /**
     * No instances: the class only groups constants and the nested result type.
     */
    private CropImage() {
    }

    /** A CropResult that travels in the result intent. */
    public static final class ActivityResult extends CropImageView.CropResult implements Parcelable {

        public ActivityResult(Uri originalImage, Uri croppedImage, Exception error) {
            super(originalImage, croppedImage, error);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match createFromParcel; error is null on success, which
            // writeSerializable accepts.
            dest.writeParcelable(originalImage, flags);
            dest.writeParcelable(croppedImage, flags);
            dest.writeSerializable(error);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                // Uri's class loader lets the parcel find the concrete Uri subclass; the cast is
                // needed because readSerializable returns a Serializable.
                return new ActivityResult(in.readParcelable(Uri.class.getClassLoader()),
                        in.readParcelable(Uri.class.getClassLoader()), (Exception) in.readSerializable());
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
