/*
 * Packs a directory tree into a zip archive and unpacks an archive into a directory. zipFile walks
 * the tree through addToZip, which writes one entry per file and one trailing-slash entry per
 * folder, with names rooted at the source directory's own name. unzip checks each entry name
 * through resolveEntry before writing that entry, so an entry resolving outside the output
 * directory stops extraction.
 */
package com.valvovex.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    public static void zipFile(final String dirPath, final String zipFilePath) throws IOException {
        final File dir = new File(dirPath);
        final FileOutputStream os = new FileOutputStream(zipFilePath);
        try (final ZipOutputStream zipOut = new ZipOutputStream(os)) {
            // Entry names start with the directory's own name, so zipping /data/logs that holds
            // a.txt yields entries logs/ and logs/a.txt; closing zipOut also closes os.
            addToZip(dir.getName(), dir, zipOut);
        }
    }

    private static void addToZip(final String path, final File source, final ZipOutputStream zipOut) throws IOException {
        if (!source.isDirectory()) {
            final FileInputStream is = new FileInputStream(source);
            final ZipEntry zipEntry = new ZipEntry(path);
            zipOut.putNextEntry(zipEntry);
            final byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                zipOut.write(buffer, 0, length);
            }
            is.close();
        } else {
            final File[] children = source.listFiles();
            // A name ending in / marks a directory in a zip, which keeps empty folders in the
            // archive.
            final ZipEntry zipEntry = new ZipEntry(path + "/");
            zipOut.putNextEntry(zipEntry);
            final String prefix = path.length() == 0 ? "" : path + "/";
            for (final File child : children) {
                addToZip(prefix + child.getName(), child, zipOut);
            }
        }
    }
    public static boolean unzip(final String zipFilePath, final File outputFileDir) {
        // Fails early when there is no target, when it is an existing plain file, or when the
        // folder cannot be created.
        if (outputFileDir == null || outputFileDir.isFile()) {
            return false;
        }
        if (!outputFileDir.exists()) {
            if (!outputFileDir.mkdirs()) {
                return false;
            }
        }

        try (final FileInputStream fileIn = new FileInputStream(zipFilePath);
             final ZipInputStream zipIn = new ZipInputStream(fileIn)) {
            ZipEntry entry;
            File entryFile;
            int b;
            while ((entry = zipIn.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    // Directory entries are resolved only for the check, which throws before
                    // mkdirs runs on a name outside the target.
                    resolveEntry(outputFileDir, entry.getName());
                    createSubDirectory(outputFileDir, entry.getName());
                } else {
                    entryFile = resolveEntry(outputFileDir, entry.getName());
                    // An archive may hold a file without an entry for its folder.
                    entryFile.getParentFile().mkdirs();
                    try (final FileOutputStream fileOut = new FileOutputStream(entryFile)) {
                        // Copies one byte per read until the entry ends; read returns -1 at the
                        // end of the current entry, not of the whole archive.
                        while ((b = zipIn.read()) != -1) {
                            fileOut.write(b);
                        }
                        zipIn.closeEntry();
                    }
                }
            }
        } catch (final Exception e) {
            // Any failure, a rejected entry included, returns false; files written before that
            // point stay on disk.
            return false;
        }
        return true;
    }

    private static File resolveEntry(final File baseDir, final String entryName) throws IOException {
        final File target = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // Canonical paths resolve .. and links, so entry ../x under /out becomes /x and is
        // rejected; the second test accepts a name that resolves to the base itself, such as .,
        // where /out plus the separator equals /out/.
        if (!targetPath.startsWith(basePath) && !(targetPath + File.separator).equals(basePath)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    private static void createSubDirectory(final File parentDir, final String subDirName) {
        final File subDir = new File(parentDir, subDirName);
        if (!subDir.isDirectory()) subDir.mkdirs();
    }
}
