// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper),
// which no registry serves. Only the nested result type the app reads.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * Holder of the crop result type; the stand-in crops without an on-screen crop view.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /**
     * Outcome of a crop: the cropped image's uri, or the error that stopped it.
     */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;

        /**
         * Only the two uris and the error are kept. The library's result also carries the bitmap,
         * crop points, crop rectangle, rotation and sample size.
         */
        public CropResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        /** The image that was cropped. */
        public Uri getOriginalUri() {
            return originalUri;
        }

        /** Where the cropped image was written, or null on error. */
        public Uri getUri() {
            return uri;
        }

        /** Why cropping failed, or null on success. */
        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }
}
