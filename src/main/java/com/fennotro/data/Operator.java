package com.fennotro.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A service operator (mobile, DTH, bill payment provider...) as listed by the operator lists:
 * server id, display name, icon file name and, once downloaded, the icon itself. The screens
 * first add operators without an icon and replace each one with a copy holding the bitmap when
 * its download ends.
 *
 * Operator lists travel between screens as Serializable intent extras. A Bitmap is not
 * serializable, so operator_image is transient: the receiving screen gets the operator without
 * its downloaded icon.
 */
public class Operator implements Serializable {
    /**
     * Fixed serial version; operator_image is transient, so it is not part of the serialized form.
     */
    private static final long serialVersionUID = 1L;

    public String operator_id;
    public String operator_name;
    /** Icon file name, appended to the image base URL to download the icon. */
    public String image_name;
    /** The downloaded icon, or null while it is not loaded. */
    public transient Bitmap operator_image;

    /**
     * The bitmap reference is stored as given, and a null icon is accepted.
     */
    public Operator(String operator_id, String operator_name, String image_name, Bitmap operator_image) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.image_name = image_name;
        this.operator_image = operator_image;
    }

    public String getOperator_id() {
        return operator_id;
    }

    /** A drop-down of operators (GPMoneyTransfer's transfer modes) shows each by its name. */
    @Override
    public String toString() {
        // Returns null when operator_name is null, since the field is returned as is.
        return operator_name;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getImage_name() {
        return image_name;
    }

    /**
     * Null while the icon is not loaded, and always null on a copy received through serialization.
     */
    public Bitmap getOperator_image() {
        return operator_image;
    }
}
