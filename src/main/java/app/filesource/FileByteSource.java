/*
 * Wraps a File as a ByteSource, with each openStream call opening a new FileInputStream. Equality
 * and hashCode both come from the File. Instances come only from fromFile, which returns null for
 * a null file.
 */
package app.filesource;

import app.common.base.internal.Checks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.annotation.Nullable;

/**
 * ByteSource that reads from a file
 */
public class FileByteSource implements ByteSource {
    private final File file;

    private FileByteSource(File file) {
        this.file = Checks.checkNotNull(file);
    }

    @Nullable
    public static FileByteSource fromFile(File file) {
        return file != null ? new FileByteSource(file) : null;
    }

    @Override
    public InputStream openStream() throws FileNotFoundException {
        // Each call returns a new stream that the caller must close. It throws
        // FileNotFoundException if the file is missing or unreadable.
        return new FileInputStream(file);
    }

    public File getFile() {
        return file;
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof FileByteSource) {
            return file.equals(((FileByteSource) other).file);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public long size() {
        // File.length returns 0 for a missing file, so a size of 0 does not tell empty from
        // absent.
        return file.length();
    }
}
