/*
 * Holds the archive file a format reads, and the checked exceptions that archive reads and writes
 * throw; the write exception extends ArchiveSourceException and the read exception does not, so
 * catching ArchiveSourceException catches write failures only.
 */
package pro.sytelor.archive;

import java.io.File;
import java.io.IOException;

/**
 * The archive file a format reads, and the exceptions of archive reading and writing.
 */
public class ArchiveSource {
    public File file;

    public ArchiveSource(File file) {
        this.file = file;
    }

    public static class ArchiveReadException extends Exception {
        public ArchiveReadException(IOException cause) {
            super(cause.getMessage(), cause);
        }
    }

    public static class ArchiveWriteException extends ArchiveSourceException {
        public ArchiveWriteException(IOException cause) {
            // initCause is needed because ArchiveSourceException takes only a message.
            super(cause.getMessage());
            initCause(cause);
        }
    }

    public static class ArchiveSourceException extends Exception {
        public ArchiveSourceException(String message) {
            super(message);
        }
    }
}
