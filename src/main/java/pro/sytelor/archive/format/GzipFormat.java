/*
 * Reads and writes single-stream gzip files through the ArchiveFormat interface, using the input,
 * output and source fields it inherits. The public constructor makes an unbound instance whose
 * create returns one bound to a source. Reading runs open, which opens a GZIPInputStream on the
 * source file, then nextEntry, whose first call yields the one entry, named by the source file's
 * base name, then closeInput. Writing runs createOutput, which wraps the target file in a
 * GZIPOutputStream, then closeOutput; there are no per-entry headers.
 */
package pro.sytelor.archive.format;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import pro.sytelor.archive.ArchiveFormat;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.archive.ArchiveSource.ArchiveReadException;
import pro.sytelor.archive.ArchiveSource.ArchiveWriteException;
import pro.sytelor.util.FileUtils;
import pro.sytelor.util.StreamUtils;

public class GzipFormat extends ArchiveFormat {

    /**
     * Counts nextEntry calls on this instance, so the single entry is reported only once.
     */
    private int openCount = 0;

    public GzipFormat() {}

    private GzipFormat(ArchiveSource sourceIn) {
        super(sourceIn);
    }

    @Override
    public InputStream openEntry(String name) throws ArchiveReadException {
        try {
            // Stores the stream in the inherited input field so closeInput can close it; the name
            // argument is not used.
            return input = new GZIPInputStream(StreamUtils.openInput(source.file));
        } catch (IOException e) {
            throw new ArchiveReadException(e);
        }
    }

    @Override
    public ArchiveFormat create(ArchiveSource sourceIn) {
        return new GzipFormat(sourceIn);
    }

    @Override
    public void createOutput(File outFile) throws ArchiveWriteException {
        try {
            output = new GZIPOutputStream(StreamUtils.openOutput(outFile));
        } catch (IOException e) {
            throw new ArchiveWriteException(e);
        }
    }

    @Override
    public void beginEntry(File inFile, String entryName) {

    }

    @Override
    public String[] extensions() {
        return new String[]{"gz"};
    }

    @Override
    public void open(File file) throws ArchiveReadException {
        // Opens source.file, the file bound at create, instead of the file argument.
        openEntry(getName());
    }

    @Override
    public boolean hasEntries() {
        // Returns false, unlike ZipFormat.
        return false;
    }

    // A gzip stream holds exactly one entry
    @Override
    public boolean nextEntry() {
        // First call takes openCount from 0 to 1 and returns true; the second takes it to 2 and
        // returns false, as does every later call.
        return ++openCount == 1;
    }

    @Override
    public String getName() {
        return FileUtils.getBaseName(source.file);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public void closeEntry() {
    }

    @Override
    public void closeInput() throws ArchiveReadException {
        try {
            input.close();
        } catch (IOException e) {
            throw new ArchiveReadException(e);
        }
    }

    @Override
    public void closeOutput() throws ArchiveWriteException {
        try {
            output.close();
        } catch (IOException e) {
            throw new ArchiveWriteException(e);
        }
    }
}
