/*
 * Checks the command-line options: detached with a named remote host, attached to an environment
 * server over a socket, option errors, and a failed connection. Tests a and b run in this JVM
 * through TestSupport.start, and name order keeps a before b. Tests c and d launch fresh JVMs
 * through java() and read their error output. In b, a DETServer child process listens on a free
 * port and prints the requests it receives, and readUntil waits for those lines.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Runs in name order: once attached, this JVM stays attached. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartOptionsTest
{
	/**
	 * The path VTApp's classes were loaded from, used as the classpath of child JVMs.
	 */
	static final String CLASSES = new File(VTApp.class.getProtectionDomain().getCodeSource()
		.getLocation().getPath()).getPath();

	/** java -cp <build>/classes with a fresh user.home. */
	static Process java(String... args) throws Exception
	{
		// Each child gets a new temporary user.home, so no .vtini from another run is read.
		List<String> cmd = new java.util.ArrayList<>(List.of(
			System.getProperty("java.home") + "/bin/java", "-cp", CLASSES,
			"-Duser.home=" + Files.createTempDirectory("home")));
		cmd.addAll(List.of(args));
		return new ProcessBuilder(cmd).start();
	}

	/** Reads lines until one contains the text; returns all read. */
	static String readUntil(InputStream in, String text) throws Exception
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line;
		do
		{
			line = r.readLine();
			// End of stream before the text means the output closed; the error carries everything
			// read so far.
			if (line == null)
				throw new AssertionError("no \"" + text + "\" in:\n" + sb);
			sb.append(line).append('\n');
		} while (!line.contains(text));
		return sb.toString();
	}

	static int freePort() throws Exception
	{
		// Binding port 0 lets the system pick a free port; the socket is closed on return so
		// another process can take the port.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	@Test
	public void a_detachedHelpShowsNoHelpAndTheRunDialogNamesTheHost() throws Exception
	{
		// With -h naming a remote host, help is reported unavailable and the Run dialog's title
		// carries the host name.
		TestSupport.start("-h", "otherhost");
		ControlPanel cp = VTApp.getControlPanel();
		TestSupport.waitFor("control panel", cp::isShowing);
		TestSupport.press(cp, "Help");
		java.awt.Dialog error = TestSupport.dialog("Error");
		assertEquals("Help is not available.\nThe help file or the help viewer could not be found.\n",
			TestSupport.texts(error));
		TestSupport.press(error, "OK");

		TestSupport.press(cp, "Run...");
		TestSupport.dialog("Run Program  -- Remote Host: otherhost").dispose();
	}

	@Test(timeout = 120000)
	public void b_attachedTheRunDialogSourceListAndHelpComeFromTheEnvironment() throws Exception
	{
		File dir = Files.createTempDirectory("det").toFile();
		File src1 = new File(dir, "src1"), src2 = new File(dir, "src2");
		src1.mkdir();
		src2.mkdir();
		Files.writeString(new File(src2, "x.c").toPath(), "int x;\n");
		File values = new File(dir, "values");
		Files.writeString(values.toPath(), "executable=/bin/echo\nargs=a b\nworkdir=" + dir
			+ "\nuselist=" + src1 + ":" + src2 + "\n");
		int port = freePort();
		// The server gets the port and the values file, whose executable, args, workdir and
		// uselist lines should reappear in the Run dialog and the source list.
		Process det = java("DETServer", "" + port, values.getPath());
		try
		{
			// Waiting for listening before attaching means the server is at the port when the
			// connection is made.
			readUntil(det.getInputStream(), "listening");
			TestSupport.start("-dethost", "127.0.0.1", "-detport", "" + port);
			RunDialog.m_instance = null;	// a new program builds its Run dialog anew
			TestSupport.press(VTApp.getControlPanel(), "Run...");
			RunDialog rd = (RunDialog)TestSupport.dialog("Run Program");
			assertEquals("/bin/echo", rd.programComboBox.getText());
			assertEquals("a b", rd.argsComboBox.getText());
			assertEquals(dir.getPath(), rd.wdComboBox.getText());
			TestSupport.press(rd, "Help");
			// Help sends a HELP request to the server, which prints it.
			assertTrue(readUntil(det.getInputStream(), "HELP").endsWith("HELP _du_vthds_500\n"));

			assertEquals(List.of(src1.getPath(), src2.getPath()),
				Collections.list(SourceDirList.getInstance().getDirList()));
			new SourceView("src").showSource("x.c", 3);
			assertTrue(readUntil(det.getInputStream(), "SOURCE").endsWith("SOURCE 3 " + src2 + "/x.c\n"));
		}
		finally
		{
			det.destroy();
		}
	}

	@Test(timeout = 120000)
	public void c_optionErrorsExitWithStatus1AndAnUnknownArgumentIsOnlyReported() throws Exception
	{
		// Each case lacks an option argument or has a bad one; the message must be the whole error
		// output and the exit status 1.
		String[][] cases = {{"-l"}, {"-detport"}, {"-detport", "x"}};
		String[] messages = {"Required parm missing for -l", "no argument to -detport provided",
			"Argument to -detport, x, is not a valid port number"};
		for (int i = 0; i < cases.length; i++)
		{
			String[] args = new String[cases[i].length + 1];
			args[0] = "VTApp";
			System.arraycopy(cases[i], 0, args, 1, cases[i].length);
			Process p = java(args);
			assertEquals(messages[i] + "\n", new String(p.getErrorStream().readAllBytes()));
			assertEquals(1, p.waitFor());
		}

		Process p = java("VTApp", "-bogus");
		try
		{
			readUntil(p.getErrorStream(), "illegal command line argument -bogus");
			// An unknown argument is printed but startup goes on, so the process is still running
			// after three seconds and is destroyed in finally.
			assertFalse(p.waitFor(3, TimeUnit.SECONDS));
		}
		finally
		{
			p.destroy();
		}
	}

	@Test(timeout = 120000)
	public void d_nothingListeningAtTheEnvironmentEndsStartupThroughMainsErrorPath() throws Exception
	{
		// No one listens on the port from freePort, so the connect fails and main reports it
		// through its internal-exception message.
		Process p = java("VTApp", "-dethost", "127.0.0.1", "-detport", "" + freePort());
		try
		{
			String err = readUntil(p.getErrorStream(), "ConnectException");
			assertTrue(err.contains(": Unexpected internal exception.\n"));
		}
		finally
		{
			p.destroy();
		}
	}
}
