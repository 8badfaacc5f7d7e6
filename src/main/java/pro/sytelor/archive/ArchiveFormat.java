/*
 * Base class of archive formats: subclasses supply the stream-level steps, and pack and unpack
 * drive them in a fixed order. pack calls createOutput, then for each entry beginEntry followed by
 * a copy of the file into output, and finally closeOutput. unpack calls open, then loops
 * nextEntry, getName and isDirectory, copies each file out of input and calls closeEntry, and ends
 * with closeInput. Subclasses must therefore keep the input and output fields pointed at the
 * current entry's streams, since both loops copy through them directly.
 */
package pro.sytelor.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import pro.sytelor.archive.ArchiveSource.ArchiveReadException;
import pro.sytelor.archive.ArchiveSource.ArchiveWriteException;
import pro.sytelor.util.StreamUtils;

/**
 * One archive format: reads the entries of an archive in turn, and writes entries into a new one
 * through output, after beginEntry.
 */
public abstract class ArchiveFormat {
    protected InputStream input;
    protected OutputStream output;
    protected ArchiveSource source;

    public ArchiveFormat() {}

    public ArchiveFormat(ArchiveSource source) {
        this.source = source;
    }

    public abstract InputStream openEntry(String name) throws ArchiveReadException;

    public abstract ArchiveFormat create(ArchiveSource source);

    public abstract void createOutput(File outFile) throws ArchiveWriteException;

    public abstract void beginEntry(File inFile, String entryName) throws ArchiveWriteException;

    public abstract String[] extensions();

    public abstract void open(File file) throws ArchiveReadException;

    public abstract boolean hasEntries();

    public abstract boolean nextEntry() throws ArchiveReadException;

    public abstract String getName();

    public abstract boolean isDirectory();

    public abstract void closeEntry() throws ArchiveReadException;

    public abstract void closeInput() throws ArchiveReadException;

    public abstract void closeOutput() throws ArchiveWriteException;

    /** Writes a new archive at outFile holding each file under its entry name. */
    public void pack(File outFile, Map<String, File> entries) throws ArchiveWriteException {
        // Called outside the try block, so a failed createOutput skips closeOutput.
        createOutput(outFile);
        try {
            for (Map.Entry<String, File> entry : entries.entrySet()) {
                beginEntry(entry.getValue(), entry.getKey());
                // Each source file is opened and closed for its own entry, while output stays open
                // for the next one.
                try (InputStream in = StreamUtils.openInput(entry.getValue())) {
                    StreamUtils.copy(in, output);
                }
            }
        } catch (IOException e) {
            throw new ArchiveWriteException(e);
        } finally {
            // Runs on success and failure alike; if closeOutput throws, its exception replaces the
            // one already in flight.
            closeOutput();
        }
    }

    /** Extracts every entry of the source archive into the folder. */
    public void unpack(File dir) throws ArchiveReadException {
        // Reads source.file, which only the constructor or create sets, so the no-arg constructor
        // cannot unpack.
        open(source.file);
        try {
            while (nextEntry()) {
                // The entry name is joined to dir as the archive gives it.
                File target = new File(dir, getName());
                if (isDirectory()) {
                    target.mkdirs();
                } else {
                    // The parent is made first because the folder entry may come later or be
                    // missing altogether.
                    target.getParentFile().mkdirs();
                    try (OutputStream out = StreamUtils.openOutput(target)) {
                        StreamUtils.copy(input, out);
                    }
                }
                closeEntry();
            }
        } catch (IOException e) {
            throw new ArchiveReadException(e);
        } finally {
            closeInput();
        }
    }
}
