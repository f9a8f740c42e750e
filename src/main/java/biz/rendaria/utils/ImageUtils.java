/*
 * Loads an image file, shrinks it to fit a box while keeping its aspect ratio, and writes images
 * out as JPEG. loadScaled reads the file with ImageIO, computes the target size and redraws the
 * image onto a new buffer. saveJpeg passes that buffer to ImageIO.
 */
package biz.rendaria.utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageUtils {

    public static BufferedImage loadScaled(String input, int scaleMode, int thumbWidth, int thumbHeight) throws IOException {
        // Get the source image
        Image src = ImageIO.read(new File(input));
        // ImageIO.read returns null when no installed reader accepts the file, so this check turns
        // that case into an IOException instead of a later NullPointerException.
        if (src == null) {
            throw new IOException("Unsupported image format: " + input);
        }
        boolean preserveAlpha = false;

        Dimension scaledSize = new Dimension(thumbWidth, thumbHeight);
        int scaledWidth = src.getWidth(null);
        int scaledHeight = src.getHeight(null);

        // Width-to-height ratio of the source; a 200x100 image gives 2.0.
        float scaleFactor = scaledWidth / (float) scaledHeight;

        // Fit the image into the thumbnail box, keeping its aspect ratio
        if (scaledWidth > thumbWidth || scaledHeight > thumbHeight) {
            // Only images larger than the box in some dimension are shrunk, and smaller ones are
            // never enlarged. When the box is relatively wider than the image, height limits and
            // width is recomputed; otherwise width limits. Example: 200x100 into 38x38 gives a box
            // ratio of 1.0, which is not above 2.0, so height becomes ceil(38 / 2.0) = 19 and the
            // result is 38x19.
            if ((float) scaledSize.width / scaledSize.height > scaleFactor) {
                scaledSize.width = (int) Math.ceil(scaledSize.height * scaleFactor);
            } else {
                scaledSize.height = (int) Math.ceil(scaledSize.width / scaleFactor);
            }
            scaledWidth = scaledSize.width;
            scaledHeight = scaledSize.height;
        }

        // When alpha is not kept, the destination is opaque TYPE_INT_RGB, which also suits JPEG
        // output.
        int imgType = (preserveAlpha && hasAlpha(src)) ?
                BufferedImage.TYPE_INT_ARGB
                : BufferedImage.TYPE_INT_RGB;
        BufferedImage dest = new BufferedImage(scaledWidth, scaledHeight, imgType);
        Graphics g = dest.createGraphics();
        // Drawing with the target width and height makes Graphics scale the whole source into the
        // buffer.
        g.drawImage(src, 0, 0, scaledWidth, scaledHeight, null);
        g.dispose();
        return dest;
    }

    public static boolean saveJpeg(BufferedImage image, String filename, int thumbHeight) throws IOException {
        return ImageIO.write(image, "jpg", new File(filename));
    }


    /**
     * Grabs only the top-left pixel in its native color model (forceRGB is false), so the answer
     * comes from the image's color model and not from that pixel's transparency. An interrupted
     * grab counts as no alpha.
     */
    private static boolean hasAlpha(Image img) {
        try {
            PixelGrabber pg = new PixelGrabber(img, 0, 0, 1, 1,
                    false);
            pg.grabPixels();
            return pg.getColorModel().hasAlpha();
        } catch (InterruptedException e) {
            return false;
        }
    }

}
