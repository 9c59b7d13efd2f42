/*
 * Checks that ImageIOUtil turns PNG bytes into a BufferedImage of the same size, and that a pixel
 * limit below the image's pixel count makes it throw IAMSecurityException instead.
 */
package com.me.devicemanagement.framework.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.iam.security.IAMSecurityException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Optional;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;

class ImageIOUtilTest {

    /**
     * Writes an all-black RGB image of the given size as PNG into memory.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    void decodesAnImageWithinTheLimits() throws Exception {
        BufferedImage image = ImageIOUtil.getBufferedImage(png(40, 30));
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
    }

    @Test
    void rejectsAnImageOverThePixelLimit() throws Exception {
        // 40 × 30 = 1200 pixels exceeds the 1000 passed as the first Optional; the second limit is
        // left empty.
        byte[] content = png(40, 30);
        assertThrows(IAMSecurityException.class,
                () -> ImageIOUtil.getBufferedImage(content, Optional.of(1000L), Optional.empty()));
    }
}
