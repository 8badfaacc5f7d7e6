/*
 * Runs two commands through one Shell session. Each command's stdout and stderr lines must reach
 * the listener tagged with that command's id, numbered from 1 in the order added. The exit code
 * read after execute is 1, the status of the final false.
 */
package pro.sytelor.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ShellTest {

    @Test
    public void eachCommandsOutputAndErrorsReachTheListenerWithItsId() throws Exception {
        final List<String> lines = new ArrayList<>();
        Shell shell = new Shell();
        // With su as the binary, the test needs a su executable on the host.
        shell.setBinary("su");
        shell.open();
        shell.setListener(new Shell.Listener() {
            @Override
            public void onStart(String line, int id) {}

            @Override
            public void onOutput(String line, int id) {
                lines.add(id + " out " + line);
            }

            @Override
            public void onError(String line, int id) {
                lines.add(id + " err " + line);
            }
        });
        shell.addCommand("echo one; echo two");
        // The redirect sends bad to stderr and so to onError. false then ends the batch with
        // status 1.
        shell.addCommand("echo bad >&2; false");
        shell.execute();
        shell.close();
        assertEquals("[1 out one, 1 out two, 2 err bad]", lines.toString());
        assertEquals(1, shell.getExitCode());
    }
}
