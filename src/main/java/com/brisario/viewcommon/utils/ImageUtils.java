package com.brisario.viewcommon.utils;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

public class ImageUtils {

    /**
     * Copies an RGBA_8888 screen-capture frame into a bitmap of the frame's size and closes the
     * frame, so the reader can hand out the next one.
     */
    public static Bitmap toBitmap(Image image) {
        try {
            Image.Plane plane = image.getPlanes()[0];
            ByteBuffer buffer = plane.getBuffer();
            int width = image.getWidth();
            int height = image.getHeight();
            int pixelStride = plane.getPixelStride();
            // Rows may be padded past the frame's width.
            int rowPadding = plane.getRowStride() - pixelStride * width;
            Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
            padded.copyPixelsFromBuffer(buffer);
            if (rowPadding == 0) {
                return padded;
            }
            Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
            padded.recycle();
            return bitmap;
        } finally {
            image.close();
        }
    }
}
