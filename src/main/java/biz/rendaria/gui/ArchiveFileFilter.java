/*
 * Accepts directories, plus files whose extension is jar or zip in any letter case, for a Swing
 * file chooser.
 */
package biz.rendaria.gui;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

@SuppressWarnings("unchecked")
public class ArchiveFileFilter extends FileFilter {

    private final String[] extensions = { "jar", "zip" };

    private final Set extensionSet = new HashSet(extensions.length);

    private String description;

    public ArchiveFileFilter() {
        extensionSet.addAll(Arrays.asList(extensions));
        description = "Archiv (*.jar,*.zip)";
    }

    /**
     * Directories pass so the chooser can browse into them. With no dot, lastIndexOf gives -1 and
     * the whole name is tested. "Lib.JAR" gives "JAR", lowered to "jar", which matches.
     */
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        } else {
            int lastDot = file.getName().lastIndexOf(".");
            String sub = file.getName().substring(lastDot+1);
            return extensionSet.contains(sub.toLowerCase());
        }
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live set, so entries added to it change what accept passes.
     */
    public final Set getExtensionSet() {
        return extensionSet;
    }
}
