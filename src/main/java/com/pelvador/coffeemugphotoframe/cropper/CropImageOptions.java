package com.pelvador.coffeemugphotoframe.cropper;

import android.os.Parcel;
import android.os.Parcelable;

/** How CropImageActivity looks; sent to it in the extra bundle. */
public class CropImageOptions implements Parcelable {

    /** The screen's title; the app's label when null or empty. */
    public String activityTitle;

    public CropImageOptions() {
    }

    /** Every value the options hold is allowed, so there is nothing to reject. */
    public void validate() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(activityTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            CropImageOptions options = new CropImageOptions();
            options.activityTitle = in.readString();
            return options;
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
}
