/*
 * Limits a Swing file chooser to directories and image files: the constructor fills a lookup set
 * from the four-extension array once, and accept checks each name against it.
 */
package biz.rendaria.gui;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

public class ImageFileFilter extends FileFilter {

    private final String[] extensions = new String[]{"jpg", "jpeg", "gif", "png"};
    private final Set extensionSet = new HashSet(extensions.length);

    public ImageFileFilter() {
        extensionSet.addAll(Arrays.asList(extensions));
    }

    /**
     * test zda jmeno souboru je akceptovano
     */
    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        // For "photo.JPG" the text after the last dot is "JPG", lowercased to "jpg" and found; a
        // name with no dot is compared whole.
        return extensionSet.contains(file.getName().
                substring(file.getName().lastIndexOf(".") + 1).toLowerCase());
    }

    @Override
    public String getDescription() {
        return "Obr\ufffdzky (*.jpg,*.jpeg,*.png,*.gif)";
    }
}
