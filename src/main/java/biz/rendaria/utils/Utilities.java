/*
 * File-system helpers that copy files and directory trees, zip files, unpack a zip stream into a
 * directory and delete trees. copyDirectory recurses down to copyFile, zipFiles recurses through
 * addToZip to build entry names with '/' separators, and unzip passes every entry name through
 * entryFile so that nothing lands outside the target directory. The static copy and delete methods
 * are synchronized on the class, so no two of them run at once in one JVM.
 */
package biz.rendaria.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Utilities {

    public static synchronized void copyFile(File src, File destDir) throws IOException {
        // Creates the destination and any missing parents. The copy keeps the source's file name
        // and overwrites any existing file of that name.
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }

        try (FileInputStream fileInputStream = new FileInputStream(src);
                FileOutputStream fileOutputStream = new FileOutputStream(new File(
                destDir.getAbsolutePath() + System.getProperty("file.separator") + src.getName()))) {
            // Copies in 1 KB chunks until read returns -1. The try-with-resources block closes
            // both streams even when a read or write fails.
            byte b[] = new byte[1024];
            int bytesRead = fileInputStream.read(b);
            while (bytesRead != -1) {
                fileOutputStream.write(b, 0, bytesRead);
                bytesRead = fileInputStream.read(b);
            }
        }
    }

    public static synchronized void copyDirectory(File src, File destDir) throws IOException {
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }

        // Anything that is not an existing directory, whether a plain file or a missing path, goes
        // to copyFile. Opening a missing path there throws FileNotFoundException.
        if (!src.exists() || !src.isDirectory()) {
            copyFile(src, destDir);
        } else {
            // The source directory itself is recreated under destDir, so copying a/b into c gives
            // c/b with b's contents rather than those contents directly in c.
            File destSubDir = new File(destDir.getAbsolutePath() + System.getProperty("file.separator")
                    + src.getName());
            destSubDir.mkdir();

            for (File file : src.listFiles()) {
                copyDirectory(file, destSubDir);
            }
        }
    }

    public final void zipFiles(int level, File[] files, File zipFile) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(zipFile);
                ZipOutputStream zos = new ZipOutputStream(fos)) {
            // The level must be a Deflater level from -1 to 9, or setLevel throws
            // IllegalArgumentException. Each top-level file starts with an empty prefix, so entry
            // names are relative to that file's parent.
            zos.setLevel(level);
            for (int i = 0; i < files.length; i++) {
                addToZip(zos, files[i], "");
            }
        }
    }

    private void addToZip(ZipOutputStream zos, File f, String addr) throws IOException {
        String name;
        if (f.isDirectory()) {
            // Directory entry names end with '/', which marks a directory in a zip, and that name
            // becomes the prefix for the children. A directory docs holding a.txt gives "docs/"
            // and then "docs/a.txt".
            name = addr + f.getName() + "/";
            zos.putNextEntry(new ZipEntry(name));
            for (File child : f.listFiles()) {
                addToZip(zos, child, name);
            }
        } else {
            name = addr + f.getName();
            zos.putNextEntry(new ZipEntry(name));
            try (FileInputStream fis = new FileInputStream(f)) {
                byte[] buffer = new byte[512];
                int bytesRead = fis.read(buffer);
                while (bytesRead != -1) {
                    zos.write(buffer, 0, bytesRead);
                    bytesRead = fis.read(buffer);
                }
            }
            zos.flush();
            // Each file entry is closed after its bytes. A directory entry is closed by the next
            // putNextEntry call.
            zos.closeEntry();
        }
    }

    public static void unzip(ZipInputStream zis, String path) throws IOException {
        String separator = System.getProperties().getProperty("file.separator");
        String outDirName = path;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        // The trailing separator makes joining the base with an entry name such as "imgs/a.png"
        // produce a path inside the base.
        if (!outDirName.endsWith(separator)) {
            outDirName += separator;
        }

        ZipEntry zipEntry;
        try {
            while ((zipEntry = zis.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                            new FileOutputStream(entryFile(outDirName, zipEntry.getName())), 512)) {
                        byte b[] = new byte[512];
                        int bytesRead;
                        // read returns -1 at the end of the current entry, so this loop copies one
                        // entry only. The parent directory of the file must already exist, for
                        // example from an earlier directory entry.
                        while ((bytesRead = zis.read(b)) != -1) {
                            bufferedOutputStream.write(b, 0, bytesRead);
                        }
                        bufferedOutputStream.flush();
                    }
                } else {
                    File directory = entryFile(outDirName, zipEntry.getName());
                    directory.mkdirs();
                }
            }
        } finally {
            // The stream is closed even when extraction fails, so callers must not use zis
            // afterwards.
            zis.close();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the check, so an entry such as "../x"
     * that resolves outside the base is rejected with an IOException. Adding the separator to the
     * prefix stops a sibling such as "/data2" from matching the base "/data". An entry that
     * resolves to the base itself is allowed.
     */
    private static File entryFile(String outDirName, String entryName) throws IOException {
        File base = new File(outDirName).getCanonicalFile();
        File target = new File(outDirName + entryName).getCanonicalFile();
        String basePrefix = base.getPath();
        if (!basePrefix.endsWith(File.separator)) {
            basePrefix += File.separator;
        }
        if (!target.equals(base) && !target.getPath().startsWith(basePrefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    public static synchronized boolean deleteRecursively(File dir) {
        // Children are deleted first because File.delete fails on a non-empty directory. The
        // children's results are ignored, so the return value reports only whether the directory
        // itself was removed. A path that is neither a directory nor a file, such as a missing
        // one, returns false.
        if (dir.isDirectory()) {
            File files[] = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                Utilities.deleteRecursively(files[i]);
            }
            return dir.delete();
        }
        if (dir.isFile()) {
            return dir.delete();
        }
        return false;
    }

}
