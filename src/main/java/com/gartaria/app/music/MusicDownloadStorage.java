/*
 * Keeps the music download tree on disk and supplies the file operations behind it. Everything
 * lives under a MusicDownloadManager folder in app-specific storage. Callers list the tree with
 * listDirectories, listPackages and collectAllDirectories, name new files with
 * createUniquePackageFile or sanitizeFileName, and rearrange it with createFolder, moveFile and
 * deleteRecursive. Exports either copy a package or zip a folder into a .hfolder archive inside a
 * separate MusicExports folder, and unzipToDirectory unpacks a zip after checking each entry path
 * against the target. Name clashes are resolved by appending _1, _2 and so on before the
 * extension.
 */
package com.gartaria.app.music;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 封装音乐下载管理器使用的本地存储路径与文件操作。
 */
public final class MusicDownloadStorage {

    /**
     * Fixed name of the tree's top folder under the chosen base directory.
     */
    private static final String ROOT_FOLDER = "MusicDownloadManager";
    /**
     * Only regular files ending in this suffix, matched case-sensitively, are listed as packages.
     */
    public static final String PACKAGE_EXTENSION = ".hmusic";
    /**
     * Suffix given to zipped folder exports.
     */
    public static final String FOLDER_ARCHIVE_EXTENSION = ".hfolder";

    private MusicDownloadStorage() {
    }

    /**
     * Prefers the app's external Music directory and falls back to internal files storage when
     * getExternalFilesDir returns null, for example when external storage is unavailable. A failed
     * mkdirs is ignored, so the returned folder may not exist.
     */
    public static File getRootDirectory(Context context) {
        File base = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (base == null) {
            base = context.getFilesDir();
        }
        File root = new File(base, ROOT_FOLDER);
        if (!root.exists()) {
            //noinspection ResultOfMethodCallIgnored
            root.mkdirs();
        }
        return root;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing, and the separator check
     * keeps "/x/root2" from counting as inside "/x/root". Any error while resolving yields false.
     */
    public static boolean isInsideRoot(File rootDirectory, File target) {
        try {
            String rootPath = rootDirectory.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.equals(rootPath) || targetPath.startsWith(rootPath + File.separator);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares absolute, not canonical, paths. For root "/x/root", "/x/root/a/b" gives "/a/b", the
     * root itself gives "/", and anything outside is returned as its full absolute path.
     */
    public static String describePath(File rootDirectory, File target) {
        String rootPath = rootDirectory.getAbsolutePath();
        String targetPath = target.getAbsolutePath();
        if (targetPath.equals(rootPath)) {
            return "/";
        }
        if (targetPath.startsWith(rootPath + File.separator)) {
            return targetPath.substring(rootPath.length()).replace(File.separatorChar, '/');
        }
        return targetPath;
    }

    /**
     * With "Song.hmusic" already present, the loop tries "Song_1.hmusic" and then "Song_2.hmusic",
     * returning the first free name; nothing is created on disk.
     */
    public static File createUniquePackageFile(File directory, String displayName) {
        String base = sanitizeFileName(displayName);
        if (TextUtils.isEmpty(base)) {
            base = "music_package";
        }
        File file = new File(directory, base + PACKAGE_EXTENSION);
        int index = 1;
        while (file.exists()) {
            file = new File(directory, base + "_" + index + PACKAGE_EXTENSION);
            index++;
        }
        return file;
    }

    /**
     * name must not be null. Trims, replaces each of \ / : * ? " < > | with an underscore and
     * keeps at most 60 characters, so " a/b:c " becomes "a_b_c". An empty or blank name becomes
     * "music", so the result is never empty.
     */
    public static String sanitizeFileName(String name) {
        String safe = name.trim();
        if (safe.isEmpty()) {
            safe = "music";
        }
        safe = safe.replaceAll("[\\\\/:*?\"<>|]", "_");
        if (safe.length() > 60) {
            safe = safe.substring(0, 60);
        }
        return safe;
    }

    /**
     * Returns true when a directory of that name already exists and false when a plain file holds
     * the name; otherwise it returns the result of mkdirs.
     */
    public static boolean createFolder(File parent, String name) {
        String safeName = sanitizeFileName(name);
        if (TextUtils.isEmpty(safeName)) {
            safeName = "NewFolder";
        }
        File target = new File(parent, safeName);
        if (target.exists()) {
            return target.isDirectory();
        }
        return target.mkdirs();
    }

    /**
     * Creates the target folder when needed. On a name clash, "a.hmusic" goes in as "a_1.hmusic",
     * then "a_2.hmusic" and so on. The outcome is exactly that of File.renameTo.
     */
    public static boolean moveFile(File file, File targetDirectory) {
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            return false;
        }
        File targetFile = new File(targetDirectory, file.getName());
        if (targetFile.exists()) {
            // 自动追加后缀避免覆盖
            String baseName = stripExtension(file.getName());
            String extension = getExtension(file.getName());
            int index = 1;
            targetFile = new File(targetDirectory, String.format(Locale.CHINA, "%s_%d%s", baseName, index, extension));
            while (targetFile.exists()) {
                index++;
                targetFile = new File(targetDirectory, String.format(Locale.CHINA, "%s_%d%s", baseName, index, extension));
            }
        }
        return file.renameTo(targetFile);
    }

    /**
     * Cuts at the last dot, so "a.b.c" gives "a.b"; with no dot, or only a leading one, the name
     * is kept whole.
     */
    private static String stripExtension(String name) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return name;
        }
        return name.substring(0, dot);
    }

    private static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // The result includes the dot, e.g. "a.b.c" gives ".c". As in stripExtension, a dot at
        // index 0 is part of the name, so ".hidden" has none.
        if (dot <= 0) {
            return "";
        }
        return name.substring(dot);
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Their results
     * are ignored, so a child that cannot be removed shows up as false from the final delete.
     */
    public static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * listFiles returns null for a non-directory or on an I/O error, which becomes an empty
     * unmodifiable list here and in listPackages. Only direct children are returned, in no set
     * order.
     */
    public static List<File> listDirectories(File directory) {
        File[] children = directory.listFiles();
        if (children == null) {
            return Collections.emptyList();
        }
        List<File> list = new ArrayList<>();
        for (File child : children) {
            if (child.isDirectory()) {
                list.add(child);
            }
        }
        return list;
    }

    public static List<File> listPackages(File directory) {
        File[] children = directory.listFiles();
        if (children == null) {
            return Collections.emptyList();
        }
        List<File> list = new ArrayList<>();
        for (File child : children) {
            if (child.isFile() && child.getName().endsWith(PACKAGE_EXTENSION)) {
                list.add(child);
            }
        }
        return list;
    }

    /**
     * Depth-first walk with an explicit stack instead of recursion. The root is added first, and
     * no sorting is done afterwards.
     */
    public static List<File> collectAllDirectories(File root) {
        if (!root.exists()) {
            return Collections.emptyList();
        }
        List<File> directories = new ArrayList<>();
        Deque<File> stack = new ArrayDeque<>();
        stack.push(root);
        while (!stack.isEmpty()) {
            File current = stack.pop();
            directories.add(current);
            File[] children = current.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    stack.push(child);
                }
            }
        }
        return directories;
    }

    /**
     * Mirrors getRootDirectory: the external Downloads folder, else files/exports in internal
     * storage, each with a MusicExports subfolder whose mkdirs result is ignored.
     */
    public static File getExportDirectory(Context context) {
        File external = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (external == null) {
            external = new File(context.getFilesDir(), "exports");
        }
        File target = new File(external, "MusicExports");
        if (!target.exists()) {
            //noinspection ResultOfMethodCallIgnored
            target.mkdirs();
        }
        return target;
    }

    public static File exportFile(File source, File targetDirectory) throws IOException {
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            throw new IOException("Unable to create export directory");
        }
        File destination = new File(targetDirectory, source.getName());
        // The first clash tries "name_1.ext", then counts up until a free name is found; the
        // source is left in place.
        int index = 1;
        while (destination.exists()) {
            destination = new File(targetDirectory, String.format(Locale.CHINA, "%s_%d%s", stripExtension(source.getName()), index, getExtension(source.getName())));
            index++;
        }
        copyFile(source, destination);
        return destination;
    }

    public static File exportFolder(File source, File targetDirectory) throws IOException {
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            throw new IOException("Unable to create export directory");
        }
        // The archive name is sanitized, but entries inside stay rooted at the folder's
        // unsanitized name, so folder "A" yields entries starting with "A/".
        String baseName = sanitizeFileName(source.getName());
        File destination = new File(targetDirectory, baseName + FOLDER_ARCHIVE_EXTENSION);
        int index = 1;
        while (destination.exists()) {
            destination = new File(targetDirectory, baseName + "_" + index + FOLDER_ARCHIVE_EXTENSION);
            index++;
        }
        zipFolder(source, destination, source.getName());
        return destination;
    }

    public static void unzipToDirectory(File zipFile, File targetDirectory) throws IOException {
        if (!targetDirectory.exists() && !targetDirectory.mkdirs()) {
            throw new IOException("Unable to create target dir");
        }
        // Each entry is resolved through resolveZipEntry first. An entry pointing outside the
        // target aborts with IOException, and files already written stay. Existing files with the
        // same path are overwritten.
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File outFile = resolveZipEntry(targetDirectory, entry.getName());
                if (entry.isDirectory()) {
                    if (!outFile.exists() && !outFile.mkdirs()) {
                        throw new IOException("Unable to create directory: " + outFile.getAbsolutePath());
                    }
                } else {
                    File parent = outFile.getParentFile();
                    if (parent != null && !parent.exists() && !parent.mkdirs()) {
                        throw new IOException("Unable to create parent: " + parent.getAbsolutePath());
                    }
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile))) {
                        copy(zis, bos);
                    }
                }
                zis.closeEntry();
            }
        }
    }

    /**
     * Canonical resolution turns names like "../x" into their real location, which then fails the
     * check below.
     */
    private static File resolveZipEntry(File targetDirectory, String entryName) throws IOException {
        File file = new File(targetDirectory, entryName);
        String canonicalTarget = targetDirectory.getCanonicalPath();
        String canonicalDest = file.getCanonicalPath();
        // 要求路径分隔符边界，避免同前缀的兄弟目录被视为在目标目录内
        if (!canonicalDest.equals(canonicalTarget)
                && !canonicalDest.startsWith(canonicalTarget + File.separator)) {
            throw new IOException("Zip entry outside target dir");
        }
        return file;
    }

    private static void copyFile(File source, File destination) throws IOException {
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(source));
             BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destination))) {
            copy(bis, bos);
        }
    }

    /**
     * try-with-resources closes the ZipOutputStream, which finishes the archive; the file is
     * incomplete until that close.
     */
    private static void zipFolder(File folder, File zipFile, String rootName) throws IOException {
        try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            zipRecursive(folder, rootName, zos);
        }
    }

    private static void zipRecursive(File file, String entryName, ZipOutputStream zos) throws IOException {
        // Empty folders get an explicit "name/" entry because nothing else would record them.
        // Non-empty folders appear only through their children's paths, so folder A holding
        // x.hmusic and an empty B yields "A/x.hmusic" and "A/B/".
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                zos.putNextEntry(new ZipEntry(entryName + "/"));
                zos.closeEntry();
            } else {
                for (File child : children) {
                    zipRecursive(child, entryName + "/" + child.getName(), zos);
                }
            }
        } else {
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                ZipEntry entry = new ZipEntry(entryName);
                zos.putNextEntry(entry);
                copy(bis, zos);
                zos.closeEntry();
            }
        }
    }

    /**
     * Copies with an 8 KiB buffer until end of stream. Neither stream is closed here, so callers
     * own closing, which lets unzip copy one entry without closing the ZipInputStream.
     */
    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024 * 8];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }
}
