/*
 * Records what the opened camera can do, as public ranges, flags and sets that other code fills
 * and reads, and answers through supports() whether a given Control value may be used. supports()
 * picks the set to test by the value's exact runtime class: facing, flash, HDR, white balance and
 * picture format are checked against the recorded sets, while the other listed enum types are
 * checked against all of their own constants.
 */
package app.camera;

import com.otaliastudios.cameraview.controls.Audio;
import com.otaliastudios.cameraview.controls.AudioCodec;
import com.otaliastudios.cameraview.controls.Engine;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Grid;
import com.otaliastudios.cameraview.controls.Hdr;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.controls.Preview;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.controls.WhiteBalance;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.otaliastudios.cameraview.controls.Control;
import com.otaliastudios.cameraview.size.AspectRatio;
import com.otaliastudios.cameraview.size.Size;

/**
 * Holds the capabilities of the opened camera.
 */
public abstract class CameraOptions {

    /**
     * Plain public fields with no checks; supports() reads none of the zoom or exposure values.
     */
    public boolean supportsZoom;
    public float minZoom;
    public float maxZoom;

    public boolean supportsExposure;
    public float minExposure;
    public float maxExposure;

    public boolean supportsFocus;

    /**
     * The numbers are initial capacities only; each set grows past them as entries are added.
     */
    public Set<WhiteBalance> supportedWhiteBalances = new HashSet<>(5);
    public Set<Facing> supportedFacings = new HashSet<>(2);
    public Set<Flash> supportedFlashes = new HashSet<>(4);
    public Set<Hdr> supportedHdrModes = new HashSet<>(2);

    /**
     * Sizes, aspect ratios and frame rates are never consulted by supports(), which only handles
     * Control values.
     */
    public Set<Size> supportedPictureSizes = new HashSet<>(15);
    public Set<Size> supportedVideoSizes = new HashSet<>(5);

    public Set<AspectRatio> supportedPictureAspects = new HashSet<>(4);
    public Set<AspectRatio> supportedVideoAspects = new HashSet<>(3);

    public Set<PictureFormat> supportedPictureFormats = new HashSet<>(2);

    public Set<Integer> supportedFrameRates = new HashSet<>(2);

    /**
     * Checks whether the given control value is supported by this camera.
     * Controls without a recorded set accept all of their values.
     *
     * @param value a control
     * @return whether it's accepted by this camera
     */
    public final boolean supports(Control value) {
        // The exact class is compared with equals, not instanceof, so only a value whose
        // getClass() is one of the listed types matches a branch; a null value fails here with
        // NullPointerException.
        Class<? extends Control> clazz = value.getClass();
        Collection<? extends Control> collection;
        if (clazz.equals(Audio.class)) collection = Arrays.asList(Audio.values());
        else if (clazz.equals(Facing.class)) collection = Collections.unmodifiableSet(supportedFacings);
        else if (clazz.equals(Flash.class)) collection = Collections.unmodifiableSet(supportedFlashes);
        else if (clazz.equals(Grid.class)) collection = Arrays.asList(Grid.values());
        else if (clazz.equals(Hdr.class)) collection = Collections.unmodifiableSet(supportedHdrModes);
        else if (clazz.equals(Mode.class)) collection = Arrays.asList(Mode.values());
        else if (clazz.equals(VideoCodec.class)) collection = Arrays.asList(VideoCodec.values());
        else if (clazz.equals(AudioCodec.class)) collection = Arrays.asList(AudioCodec.values());
        else if (clazz.equals(WhiteBalance.class)) collection = Collections.unmodifiableSet(supportedWhiteBalances);
        else if (clazz.equals(Engine.class)) collection = Arrays.asList(Engine.values());
        else if (clazz.equals(Preview.class)) collection = Arrays.asList(Preview.values());
        else if (clazz.equals(PictureFormat.class)) collection = Collections.unmodifiableSet(supportedPictureFormats);
        else collection = Collections.emptyList();
        // A Control of any type not listed falls to the empty list and is reported unsupported; a
        // Flash value, for example, passes only if it was added to supportedFlashes.
        return collection.contains(value);
    }
}
