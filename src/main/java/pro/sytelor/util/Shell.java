/*
 * Drives a long-lived shell process by writing commands to its input and reading its output and
 * error streams line by line. Commands queued with addCommand run one at a time when execute is
 * called, each with a new id. After each command the shell echoes a marker on both streams, so the
 * reader knows where one command's output ends and can read its exit status. open starts the
 * process lazily, and close sends exit and waits for it to end. Instances are not shared between
 * threads.
 */
package pro.sytelor.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import pro.sytelor.util.archive.ArchiveException;

/**
 * One shell session (by default the root shell "su"): commands are queued with addCommand and run
 * by execute, which hands each line the commands print to the listener.
 */
public class Shell {
	/** Output and error lines of the command with the given id. */
	public interface Listener {
		void onStart(String line, int id);

		void onOutput(String line, int id);

		void onError(String line, int id);
	}

	public static class ShellException extends ArchiveException {
		public ShellException(String message) {
			super(message);
		}

		public ShellException(Exception cause) {
			super(cause);
		}
	}

	/**
	 * Marker echoed after each command: on standard output followed by the exit status, and alone
	 * on standard error.
	 */
	private static final String END = "__shell_end__";

	private String binary = "su";
	private Process process;
	private Writer input;
	private BufferedReader output;
	private BufferedReader errors;
	private Listener listener;
	private final List<String> commands = new ArrayList<>();
	/**
	 * Ids keep counting across execute calls, so each command of a session has its own id.
	 */
	private int lastId = 0;
	private int exitCode;

	public void setBinary(String binary) {
		this.binary = binary;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Starts the shell; a session that is open already stays as it is. */
	public void open() throws ShellException {
		// A session that is already open is reused, so calling open twice starts only one process.
		if (process != null)
			return;
		try {
			process = new ProcessBuilder(binary).start();
		} catch (IOException e) {
			throw new ShellException(e);
		}
		input = new OutputStreamWriter(process.getOutputStream());
		output = new BufferedReader(new InputStreamReader(process.getInputStream()));
		errors = new BufferedReader(new InputStreamReader(process.getErrorStream()));
	}

	public void addCommand(String command) {
		commands.add(command);
	}

	/** Runs the queued commands in turn and waits for each one's output to end. */
	public void execute() throws ShellException {
		if (process == null)
			open();
		// The queue is copied and cleared first; commands added while these run wait for the next
		// execute.
		List<String> queue = new ArrayList<>(commands);
		commands.clear();
		for (String command : queue)
			run(command, ++lastId);
	}

	/** The exit status of the last command that ran. */
	public int getExitCode() {
		return exitCode;
	}

	private void run(String command, final int id) throws ShellException {
		try {
			if (listener != null)
				listener.onStart(command, id);
			// For a command that exits with 1, standard output ends with the line "__shell_end__
			// 1" and standard error with "__shell_end__".
			input.write(command + "\necho " + END + " $?\necho " + END + " >&2\n");
			input.flush();
			final IOException[] failure = new IOException[1];
			// Standard error is read on its own thread while standard output is read here, so a
			// full error pipe can't block the shell.
			Thread errorReader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String line;
						while ((line = errors.readLine()) != null && !line.equals(END))
							if (listener != null)
								listener.onError(line, id);
					} catch (IOException e) {
						failure[0] = e;
					}
				}
			});
			errorReader.start();
			String line;
			// A null line means the shell closed its output before the marker came.
			while ((line = output.readLine()) != null && !line.startsWith(END + " "))
				if (listener != null)
					listener.onOutput(line, id);
			// The error thread has to finish before failure[0] is read and before the next command
			// writes.
			errorReader.join();
			if (line == null)
				throw new ShellException("The shell ended: " + command);
			if (failure[0] != null)
				throw new ShellException(failure[0]);
			// The text after the marker and a space is the status: "__shell_end__ 1" gives 1.
			exitCode = Integer.parseInt(line.substring(END.length() + 1).trim());
		} catch (IOException | InterruptedException e) {
			throw new ShellException(e);
		}
	}

	public void close() throws ShellException {
		if (process == null)
			return;
		try {
			input.write("exit\n");
			input.flush();
			process.waitFor();
		} catch (IOException | InterruptedException e) {
			throw new ShellException(e);
		} finally {
			// Cleared even when exit fails, so the next open starts a new process.
			process = null;
		}
	}
}
