/*
 * Glide transcoder that turns a decoded Bitmap resource into JPEG bytes at quality 100, ignoring
 * the options it is given.
 */
package app.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import java.io.ByteArrayOutputStream;

public class BitmapJpegTranscoder implements ResourceTranscoder<Bitmap, byte[]> {

    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public final int quality = 100;

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, Options options) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        toTranscode.get().compress(format, quality, outputStream);
        // The source resource is released once its bytes are copied out, so callers must not use
        // it afterwards; the new BytesResource holds the array.
        toTranscode.recycle();
        return new BytesResource(outputStream.toByteArray());
    }
}
