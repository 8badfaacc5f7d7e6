/*
 * A JUnit run listener that does one thing when the run starts: it asks the JDK for its
 * file-system providers, which the JDK loads once and keeps.
 */
package pro.evlemex;

import java.nio.file.spi.FileSystemProvider;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Lists the JDK's installed file-system providers once, outside Robolectric's sandbox, before the
 * first test: listed first from inside it, sshd-sftp's provider is built with the sandbox's class
 * loader and fails, and Robolectric's native runtime never loads. Named in surefire's configuration.
 */
public class FileSystemProviders extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        FileSystemProvider.installedProviders();
    }
}
