package com.fennotro.launch;

import android.provider.MediaStore;

import org.robolectric.annotation.Implements;

/**
 * Lets MediaStore.Images.Media run its own code, as on a phone: getBitmap decodes the picture the
 * uri holds. Robolectric's default ShadowMediaStore answers every getBitmap with a blank 100x100
 * bitmap, so a picked and cropped KYC picture showed white and was uploaded as a black block.
 * Registered in robolectric.properties.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMediaStore {
}
