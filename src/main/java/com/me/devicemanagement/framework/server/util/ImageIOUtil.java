/*
 * Guards image decoding with pixel and sub-image limits. Each entry point fills in any missing
 * limit with a class default and passes the bytes to ImageUtil.checkDimensions; only
 * getBufferedImage then decodes them with ImageIO. A limit breach arrives as IAMSecurityException,
 * which is logged and rethrown unchanged, while any other exception passes through without
 * logging.
 */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.ImageUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

public class ImageIOUtil {

    private static final long DEFAULT_DIMENSION = 36000000l;
    private static final int DEFAULT_NO_OF_IMAGES = 50;
    private static final Logger LOGGER = Logger.getLogger("DMSecurityLogger");

    /**
     * Applies both defaults, a dimension limit of 36000000 and a sub-image limit of 50.
     */
    public static BufferedImage getBufferedImage(byte[] imageContent)
        throws Exception {
        return getBufferedImage(imageContent, Optional.empty(), Optional.empty());
    }

    public static BufferedImage getBufferedImage(byte[] imageContent,
        Optional<Long> dimensionLimit, Optional<Integer> noOfImagesLimit) throws Exception {
        try {
            // Each Optional is resolved on its own, so a caller that sets only one limit keeps the
            // default for the other.
            final Long dimension = dimensionLimit.orElse(DEFAULT_DIMENSION);
            final Integer noOfImages = noOfImagesLimit.orElse(DEFAULT_NO_OF_IMAGES);
            ImageUtil.checkDimensions(new ByteArrayInputStream(imageContent), dimension, noOfImages);

            // The decode gets its own stream over the same bytes and starts from the first byte,
            // not where the check's stream stopped; ImageIO.read returns null when no installed
            // reader recognises the format.
            try (InputStream imageStream=new ByteArrayInputStream(imageContent)){
                return ImageIO.read(imageStream);
            }
        } catch (IAMSecurityException ex) {
            // The raw Optionals are logged, so an unset limit prints as empty rather than as the
            // default that was applied.
            LOGGER.log(Level.SEVERE,
                "ImageIOUtil :: getBufferedImage  Maximum Image pixel -{0} - sub-image {1} is reached. {2}",
                new Object[]{dimensionLimit, noOfImagesLimit, ex});
            throw ex;
        }
    }

    /**
     * Runs the same check as getBufferedImage without decoding and returns normally when the
     * limits hold.
     */
    public static void checkImageDimension(byte[] imageContent,
        Optional<Long> dimensionLimit, Optional<Integer> noOfImagesLimit) throws Exception{
        try {
            final Long dimension = dimensionLimit.orElse(DEFAULT_DIMENSION);
            final Integer noOfImages = noOfImagesLimit.orElse(DEFAULT_NO_OF_IMAGES);
            ImageUtil.checkDimensions(new ByteArrayInputStream(imageContent), dimension, noOfImages);
        } catch (IAMSecurityException ex) {
            LOGGER.log(Level.SEVERE,
                "ImageIOUtil :: checkImageDimension  Maximum Image pixel -{0} - sub-image {1} is reached. {2}",
                new Object[]{dimensionLimit, noOfImagesLimit, ex});
            throw ex;
        }
    }
}
