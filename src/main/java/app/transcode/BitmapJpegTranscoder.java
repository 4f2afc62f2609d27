package app.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import options.LoadOptions;
import resource.ByteArrayResource;

public class BitmapJpegTranscoder implements Transcoder<Bitmap, byte[]> {

    public final Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    public final int quality = 100;

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> toTranscode, LoadOptions options) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        toTranscode.get().compress(format, quality, outputStream);
        toTranscode.d();
        // The whole encoded image is held in memory as one byte array.
        return new ByteArrayResource(outputStream.toByteArray());
    }
}
