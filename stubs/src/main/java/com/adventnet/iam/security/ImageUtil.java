// Stand-in for the maker's image safety check (not on any registry): reads image headers with javax.imageio and rejects images over a pixel or frame limit before they are decoded.
package com.adventnet.iam.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageUtil {

    /**
     * Checks every frame of the image in the stream: each frame's width x height must not exceed
     * maxPixels and the number of frames must not exceed maxImages. Only the headers are read.
     * Throws IAMSecurityException (IMAGE_DIMENSION_EXCEEDED, IMAGE_COUNT_EXCEEDED or
     * INVALID_IMAGE) when the check fails. The stream is closed.
     */
    public static void checkDimensions(InputStream inputStream, long maxPixels, int maxImages) throws IOException {
        try (ImageInputStream imageStream = ImageIO.createImageInputStream(inputStream)) {
            if (imageStream == null) {
                throw new IAMSecurityException("INVALID_IMAGE", "The image stream could not be read");
            }
            Iterator<ImageReader> readers = ImageIO.getImageReaders(imageStream);
            if (!readers.hasNext()) {
                throw new IAMSecurityException("INVALID_IMAGE", "No image reader recognises the format");
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(imageStream, false, true);
                int frame = 0;
                while (true) {
                    if (frame >= maxImages) {
                        if (hasFrame(reader, frame)) {
                            throw new IAMSecurityException("IMAGE_COUNT_EXCEEDED",
                                    "The image has more than " + maxImages + " frames");
                        }
                        break;
                    }
                    if (!hasFrame(reader, frame)) {
                        break;
                    }
                    long pixels = (long) reader.getWidth(frame) * reader.getHeight(frame);
                    if (pixels > maxPixels) {
                        throw new IAMSecurityException("IMAGE_DIMENSION_EXCEEDED",
                                "Frame " + frame + " has " + pixels + " pixels, more than " + maxPixels);
                    }
                    frame++;
                }
                if (frame == 0) {
                    throw new IAMSecurityException("INVALID_IMAGE", "The image has no frames");
                }
            } finally {
                reader.dispose();
            }
        } finally {
            inputStream.close();
        }
    }

    private static boolean hasFrame(ImageReader reader, int index) throws IOException {
        try {
            reader.getWidth(index);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }
}
