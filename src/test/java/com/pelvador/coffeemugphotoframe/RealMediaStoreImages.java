package com.pelvador.coffeemugphotoframe;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's MediaStore.Images.Media.getBitmap gives a blank 100x100 bitmap; this empty shadow, named in
 * robolectric.properties, lets Android's own getBitmap decode the file as on a device.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaStoreImages {
}
