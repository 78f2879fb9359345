/*
 * Lets callers read bytes as a stream and ask their length, and either call may fail with
 * IOException.
 */
package app.filesource;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of bytes that can be opened as a stream and measured.
 */
public interface ByteSource {
    InputStream openStream() throws IOException;

    long size() throws IOException;
}
