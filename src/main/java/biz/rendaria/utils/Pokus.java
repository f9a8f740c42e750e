/*
 * Manual run that loads one PNG scaled to fit 38 by 38 pixels, saves it as a JPEG and prints any
 * I/O failure.
 */
package biz.rendaria.utils;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class Pokus {
  public Pokus() {
    try {
      BufferedImage image = ImageUtils.loadScaled("C:\\projekty\\Prodejna\\imgs\\031.png", 0, 38, 38);
      ImageUtils.saveJpeg(image, "C:\\projekty\\Prodejna\\imgs\\039_1.jpg", 0);
    } catch (IOException e) {
      e.printStackTrace();
    }
    
  }
  public static void main(String[] args) {
    new Pokus();
  }
  
}
