/*
 * Uses Commons Compress for three jobs: writing files and folder trees into a zip, extracting
 * entries into a folder, and building a Tree of nodes from a zip's entry names. Compression walks
 * folders recursively and gives each entry a path prefix that ends in '/'. Extraction decodes
 * names as CP437 and skips any entry whose canonical path falls outside the target folder. The
 * tree builder maps folder names to branch nodes and creates any parent folder implied by a deeper
 * entry. In all three, an IOException is swallowed, so a failure leaves a partial archive, partial
 * output or a partial tree.
 */
package com.lorvivio.android.apps.archives;

import com.lorvivio.android.apps.archives.models.Node;
import com.lorvivio.android.apps.archives.models.Tree;
import com.lorvivio.android.apps.archives.models.ZipArchiveEntryNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.IOUtils;

public class ZipUtils {

    private static final String UTF_8 = "utf-8";
    private static final String US_ASCII = "US-ASCII";
    /**
     * The charset that extract uses to decode entry names.
     */
    private static final String CP437 = "cp437";

    /**
     * Recursive worker. basePath is empty at the archive root and otherwise ends in '/'. The
     * reader parameter is replaced for each file and closed after that file is copied.
     */
    private static void compress(BufferedInputStream reader, ZipArchiveOutputStream writer,
                                 String basePath, File... files) throws IOException {
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    File[] subFiles = file.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            return true;
                        }
                    });
                    // A folder "b" under basePath "a/" gives "a/b/".
                    String path = basePath.concat(file.getName()).concat("/");
                    // An empty folder gets its own entry so it survives in the archive. If
                    // listFiles returns null, the recursive call gets null files and writes
                    // nothing for that folder.
                    if (subFiles != null && subFiles.length == 0) {
                        writer.putArchiveEntry(new ZipArchiveEntry(path));
                        writer.closeArchiveEntry();
                    } else {
                        compress(reader, writer, path, subFiles);
                    }
                } else {
                    ZipArchiveEntry entry = new ZipArchiveEntry(basePath.concat(file.getName()));
                    writer.putArchiveEntry(entry);
                    // Each file gets a fresh stream, which the finally block closes even when the
                    // copy throws.
                    reader = new BufferedInputStream(new FileInputStream(file));
                    try {
                        IOUtils.copy(reader, writer);
                        writer.closeArchiveEntry();
                    } finally {
                        reader.close();
                    }
                }
            }
        }
    }

    /**
     * Places each given file or folder at the archive root, and uses entryEncoding for entry
     * names. Closing the writer in finally finishes the archive even after a swallowed
     * IOException, which can leave it incomplete.
     */
    public static void compress(Collection<File> files, File destination, String entryEncoding) {
        BufferedInputStream reader = null;
        ZipArchiveOutputStream writer = null;
        try {
            writer = new ZipArchiveOutputStream(destination);
            writer.setEncoding(entryEncoding);
            for (final File file : files) {
                compress(reader, writer, "", file);
            }
        } catch (IOException ignore) {
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(writer);
            org.apache.commons.io.IOUtils.closeQuietly(reader);
        }
    }

    public static void extract(File zipFile, File destDir, Enumeration<?> entries) {
        // Returns silently when either argument is null, when the zip is missing, or when the
        // destination exists as a plain file.
        if (zipFile == null || destDir == null) return;
        if (!zipFile.exists() || destDir.exists() && destDir.isFile()) return;
        org.apache.commons.compress.archivers.zip.ZipFile zipArchive = null;
        BufferedInputStream reader = null;
        BufferedOutputStream writer = null;
        try {
            // The false argument tells the reader to ignore Unicode extra fields, so names come
            // only from CP437.
            zipArchive = new org.apache.commons.compress.archivers.zip.ZipFile(zipFile, CP437, false);
            // A null entries argument means every entry in the archive.
            if (entries == null) entries = zipArchive.getEntries();
            // The trailing separator stops a sibling such as "/sd/out2" from passing the prefix
            // test for "/sd/out". An entry "../x" resolves to "/sd/x" and is skipped.
            String destRoot = destDir.getCanonicalPath() + File.separator;
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = (ZipArchiveEntry) entries.nextElement();
                File dest = new File(destDir, entry.getName());
                System.out.println(entry.getName());
                // Skip entries that would be written outside the destination directory
                if (!dest.getCanonicalPath().startsWith(destRoot)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    dest.mkdirs();
                } else {
                    // Creates the parent folders of a file entry even when the archive has no
                    // entry for those folders, or lists it later.
                    dest.getParentFile().mkdirs();
                    reader = new BufferedInputStream(zipArchive.getInputStream(entry));
                    writer = new BufferedOutputStream(new FileOutputStream(dest));
                    IOUtils.copy(reader, writer);
                    // Closes each pair of streams per entry. The finally block closes the last
                    // pair again, quietly.
                    writer.close();
                    reader.close();
                }
            }
        } catch (IOException ignore) {
        } finally {
            org.apache.commons.io.IOUtils.closeQuietly(writer);
            org.apache.commons.io.IOUtils.closeQuietly(reader);
            org.apache.commons.compress.archivers.zip.ZipFile.closeQuietly(zipArchive);
        }
    }

    private static final char ZIP_SEPARATOR = '/';
    private static final String ENTRY_ROOT = "";

    /**
     * The root holds an entry with the empty name. Branches are keyed by full folder names that
     * end in '/'.
     */
    public static Tree getTree(File file) {
        Tree tree = new Tree();
        tree.setRoot(new ZipArchiveEntryNode(null, new ZipArchiveEntry(ENTRY_ROOT)));
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<?> enumeration = zipFile.getEntries();
            while (enumeration.hasMoreElements()) {
                ZipArchiveEntry entry = (ZipArchiveEntry) enumeration.nextElement();
                Node parent = getParent(entry.getName(), tree);
                Node node = new ZipArchiveEntryNode(parent, entry);
                if (entry.isDirectory()) {
                    // A branch of this name may already exist, implied by an earlier file entry.
                    // The new node is linked and mapped only if no branch exists yet, so later
                    // children still attach to the branch that is shown.
                    if (tree.getBranch(entry.getName()) == null) {
                        parent.addChild(node);
                        tree.addBranch(entry.getName(), node);
                    }
                } else {
                    // File entries are always linked, under whatever parent getParent returned.
                    parent.addChild(node);
                }
            }
        } catch (IOException ignore) {
        } finally {
            ZipFile.closeQuietly(zipFile);
        }
        return tree;
    }

    /**
     * Returns the branch registered under the name, if there is one. Otherwise it returns the node
     * of the enclosing folder and creates any missing ancestors along the way.
     */
    private static Node getParent(String name, Tree tree) {
        Node parent;
        if (tree.getBranch(name) != null) {
            parent = tree.getBranch(name);
        } else {
            String parentName = ENTRY_ROOT;
            parent = tree.getRoot();
            // The search starts before the last character, so a trailing '/' is skipped.
            // "a/b/c.txt" gives pos 3 and parent "a/b/", and "a/b/" gives pos 1 and parent "a/".
            int pos = name.lastIndexOf(ZIP_SEPARATOR, name.length() - 2);
            // A top-level name such as "c.txt" gives -1, and "/x" gives 0. Both attach to the
            // root.
            if (pos > 0) {
                parentName = name.substring(0, pos + 1);
                parent = tree.getBranch(parentName);
                if (parent == null) {
                    // Recursion builds the whole missing chain. If the first entry is "a/b/c.txt",
                    // this creates "a/" under the root, then "a/b/" under it.
                    Node grand = getParent(parentName, tree);
                    parent = new ZipArchiveEntryNode(grand, new ZipArchiveEntry(parentName));
                    grand.addChild(parent);
                    tree.addBranch(parentName, parent);
                }
            } else {
                // Registers the root under the empty name.
                tree.addBranch(parentName, parent);
            }
        }
        return parent;
    }
}
