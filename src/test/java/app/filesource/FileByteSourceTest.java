/*
 * Checks that a FileByteSource built from a temp file reads its first byte and reports its length
 * of 3. Two sources for the same path must be equal and have equal hash codes, a different path
 * must not be equal, and a null file must give null.
 */
package app.filesource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class FileByteSourceTest {
    @Test
    public void opensAndSizesAFileAndEqualsBySamePath() throws Exception {
        File file = File.createTempFile("bytes", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {7, 8, 9});
        FileByteSource source = FileByteSource.fromFile(file);
        try (InputStream in = source.openStream()) {
            assertEquals(7, in.read());
        }
        assertEquals(3, source.size());
        assertEquals(source, FileByteSource.fromFile(new File(file.getPath())));
        assertEquals(source.hashCode(), FileByteSource.fromFile(new File(file.getPath())).hashCode());
        assertNotEquals(source, FileByteSource.fromFile(new File(file.getPath() + ".other")));
        assertNull(FileByteSource.fromFile(null));
    }
}
