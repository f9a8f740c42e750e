/*
 * Writes black PNGs of given sizes, loads each scaled into a 38 by 38 box and checks the result
 * size. Images larger than the box shrink and keep their ratio; smaller ones keep their size. Then
 * a scaled image is saved as JPEG and read back to check it kept its size.
 */
package biz.rendaria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Job 22: an image fits a box keeping its ratio, and is saved as JPEG. */
public class ImageUtilsTest {

	/**
	 * Each source file is named after its size, so the three images do not overwrite each other.
	 */
	private static BufferedImage fit(int width, int height, File dir) throws Exception {
		File source = new File(dir, width + "x" + height + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", source);
		return ImageUtils.loadScaled(source.getPath(), 0, 38, 38);
	}

	@Test
	public void wideAndTallImagesFitTheBoxAndSaveAsJpeg() throws Exception {
		File dir = new File("../target/images").getAbsoluteFile();
		dir.mkdirs();
		// 200 × 100 scales by 38/200 = 0.19, giving 38 × 19.
		BufferedImage wide = fit(200, 100, dir);
		assertEquals(38, wide.getWidth());
		assertEquals(19, wide.getHeight());
		// 100 × 400 scales by 38/400 = 0.095, giving 9.5, which rounds to 10, by 38.
		BufferedImage tall = fit(100, 400, dir);
		assertEquals(10, tall.getWidth());
		assertEquals(38, tall.getHeight());
		// 20 × 30 already fits, so it is not enlarged.
		BufferedImage small = fit(20, 30, dir);
		assertEquals(20, small.getWidth());
		assertEquals(30, small.getHeight());

		File jpeg = new File(dir, "wide.jpg");
		// saveJpeg returns true on success.
		assertTrue(ImageUtils.saveJpeg(wide, jpeg.getPath(), 0));
		BufferedImage read = ImageIO.read(jpeg);
		assertEquals(38, read.getWidth());
		assertEquals(19, read.getHeight());
	}
}
