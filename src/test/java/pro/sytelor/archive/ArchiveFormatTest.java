/*
 * Round-trips files through the zip and gzip formats inside a temporary folder, and checks that a
 * file which is not gzip fails to unpack with a read error. Each test builds a map from the name
 * inside the archive to a source file and packs it with create(...).pack. It then opens a fresh
 * handler on the same archive file, unpacks into a new folder and compares the text read back.
 */
package pro.sytelor.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pro.sytelor.archive.ArchiveSource.ArchiveReadException;
import pro.sytelor.archive.format.GzipFormat;
import pro.sytelor.archive.format.ZipFormat;

public class ArchiveFormatTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes the text as UTF-8 into a new file under the temporary folder. Names must differ
     * within one test, because TemporaryFolder.newFile throws when the file already exists.
     */
    private File file(String name, String text) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void zipIsWrittenAndReadBack() throws Exception {
        // Keys are paths inside the archive and may contain folders, such as data/shared_prefs,
        // which unpack has to recreate under the output folder. A LinkedHashMap keeps the order in
        // which entries are put.
        Map<String, File> entries = new LinkedHashMap<>();
        entries.put("data/shared_prefs/a.xml", file("a.xml", "<map/>"));
        entries.put("app.apk", file("app.apk", "APK"));
        // The archive does not exist yet; pack gets the same File that the ArchiveSource was built
        // on.
        File zip = new File(tmp.getRoot(), "backup.zip");
        new ZipFormat().create(new ArchiveSource(zip)).pack(zip, entries);

        File out = tmp.newFolder("out");
        new ZipFormat().create(new ArchiveSource(zip)).unpack(out);
        assertEquals("<map/>", read(new File(out, "data/shared_prefs/a.xml")));
        assertEquals("APK", read(new File(out, "app.apk")));
    }

    @Test
    public void gzipHoldsOneEntryNamedAfterTheArchive() throws Exception {
        Map<String, File> entries = new LinkedHashMap<>();
        // The key list.json differs from the source name source.json. The read-back expects
        // list.json, which is both the key and the archive name without .gz.
        entries.put("list.json", file("source.json", "[1,2,3]"));
        File gz = new File(tmp.getRoot(), "list.json.gz");
        GzipFormat format = new GzipFormat();
        assertEquals("gz", format.extensions()[0]);
        format.create(new ArchiveSource(gz)).pack(gz, entries);

        File out = tmp.newFolder("out");
        format.create(new ArchiveSource(gz)).unpack(out);
        assertEquals("[1,2,3]", read(new File(out, "list.json")));
    }

    @Test
    public void aFileThatIsNoGzipFailsToRead() throws Exception {
        File notGz = file("broken.gz", "plain text");
        // Plain text has no gzip header, so unpack must throw ArchiveReadException wrapping an
        // IOException. If control reaches the next line nothing was thrown, and the test fails.
        try {
            new GzipFormat().create(new ArchiveSource(notGz)).unpack(tmp.newFolder("out"));
            throw new AssertionError("read a broken archive");
        } catch (ArchiveReadException e) {
            assertTrue(e.getCause() instanceof java.io.IOException);
        }
    }
}
