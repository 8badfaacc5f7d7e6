/*
 * Reads and writes zip archives through the ArchiveFormat interface. Sequential reading runs open,
 * then a loop of nextEntry, getName or isDirectory, and closeEntry, then closeInput, all over one
 * ZipInputStream; nextEntry stores the entry that getName and isDirectory then read. openEntry
 * instead fetches a single entry by name through the ZipFile opened when create binds a source.
 * Writing runs createOutput, beginEntry for each entry, then closeOutput.
 */
package pro.sytelor.archive.format;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import pro.sytelor.archive.ArchiveFormat;
import pro.sytelor.archive.ArchiveSource;
import pro.sytelor.archive.ArchiveSource.ArchiveReadException;
import pro.sytelor.archive.ArchiveSource.ArchiveWriteException;
import pro.sytelor.util.StreamUtils;

public class ZipFormat extends ArchiveFormat {

    /**
     * Set by nextEntry; it is null once the stream has no more entries.
     */
    private ZipEntry currentEntry;

    /**
     * Random-access view of the bound source file, used only by openEntry; null if opening failed
     * or the instance is unbound.
     */
    private ZipFile zipFile;

    public ZipFormat() {}

    private ZipFormat(ArchiveSource sourceIn) {
        super(sourceIn);
        try {
            // On an IOException the exception is dropped and zipFile stays null, which open then
            // checks.
            zipFile = new ZipFile(sourceIn.file);
        } catch (IOException e) {
            // do nothing
        }
    }

    @Override
    public InputStream openEntry(String name) throws ArchiveReadException {
        try {
            // Only the name of the new ZipEntry matters here; the ZipFile looks up the stored
            // entry by that name.
            return zipFile.getInputStream(new ZipEntry(name));
        } catch (IOException e) {
            throw new ArchiveReadException(e);
        }
    }

    @Override
    public ArchiveFormat create(ArchiveSource sourceIn) {
        return new ZipFormat(sourceIn);
    }

    @Override
    public void createOutput(File outFile) throws ArchiveWriteException {
        try {
            output = new ZipOutputStream(StreamUtils.openOutput(outFile));
        } catch (IOException e) {
            throw new ArchiveWriteException(e);
        }
    }

    @Override
    public void beginEntry(File inFile, String entryName) throws ArchiveWriteException {
        try {
            ((ZipOutputStream) output).putNextEntry(new ZipEntry(entryName));
        } catch (IOException e) {
            throw new ArchiveWriteException(e);
        }
    }

    @Override
    public String[] extensions() {
        return new String[0];
    }

    @Override
    public void open(File file) throws ArchiveReadException {
        try {
            // A file the ZipFile could not read is no zip archive at all.
            if (zipFile == null) new ZipFile(file).close();
            // The sequential stream reads the file argument, separately from zipFile.
            this.input = new ZipInputStream(StreamUtils.openInput(file));
        } catch (IOException e) {
            throw new ArchiveReadException(e);
        }
    }

    @Override
    public boolean hasEntries() {
        return true;
    }

    @Override
    public boolean nextEntry() throws ArchiveReadException {
        try {
            // For example, an archive with two entries returns true twice and then false, leaving
            // currentEntry null.
            return (currentEntry = ((ZipInputStream) input).getNextEntry()) != null;
        } catch (IOException e) {
            throw new ArchiveReadException(e);
        }
    }

    @Override
    public String getName() {
        return currentEntry.getName();
    }

    @Override
    public boolean isDirectory() {
        return currentEntry.isDirectory();
    }

    @Override
    public void closeEntry() throws ArchiveReadException {
        try {
            ((ZipInputStream) input).closeEntry();
        } catch (IOException e) {
            throw new ArchiveReadException(e);
        }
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
            // Closing a ZipOutputStream also finishes the archive by writing its central directory
            // after the entries.
            output.flush();
            output.close();
        } catch (IOException e) {
            throw new ArchiveWriteException(e);
        }
    }
}
