/*
 * Starts the application from the command line. The constructor parses options and, when both DET
 * settings are given, takes the remote host, user, password and RemoteExec from the DETAdapter
 * singleton. It then shows the ControlPanel, asks ProgramModel to connect and finishes the panel's
 * setup. The panel is kept in a static field so getControlPanel can return it and main can use it
 * as the parent of its error dialog. main turns startup failures into a console message, a dialog
 * and an exit with status -1.
 */
import com.dec.vt.lib.RemoteExec;

public class VTApp
{
	/**
	 * Static so getControlPanel and main can reach it; it stays null until the constructor creates
	 * the panel, so a failure before that point passes a null parent to the dialog.
	 */
	static private ControlPanel m_controlPanel;
	private DETAdapter m_DETAdapter = DETAdapter.getInstance();

	public VTApp(String[] args)
		throws Exception
	{
		String host = null;
		String user = null;
		String pass = null;
		String detHost = null;
		// -1 means no port was given; DET mode needs both this and detHost.
		int detPort = -1;
		RemoteExec rx = null;

		// look for cmd line options
		for (int i = 0; i < args.length; i++)
		{
			// Each option that takes a value pre-increments i to consume it; an option given last
			// with no value exits with status 1.
			if (args[i].equals("-detport"))
			{
				if (++i >= args.length)
				{
					System.err.println("no argument to -detport provided");
					System.exit(1);
				}
				String ports = args[i];
				try
				{
					detPort = Integer.parseInt(ports);
				}
				catch (NumberFormatException e)
				{
					System.err.println("Argument to -detport, " + ports + 
						", is not a valid port number");
					System.exit(1);
				}
			}
			else if (args[i].equals("-h"))
			{
				if (++i >= args.length)
				{
					System.err.println("Required parm missing for " + args[i-1]);
					System.exit(1);
				}
				host = args[i];
			}
			else if (args[i].equals("-l"))
			{
				if (++i >= args.length)
				{
					System.err.println("Required parm missing for " + args[i-1]);
					System.exit(1);
				}
				user = args[i];
			}
			else if (args[i].equals("-dethost"))
			{
				if (++i >= args.length)
				{
					System.err.println("Required parm missing for " + args[i-1]);
					System.exit(1);
				}
				detHost = args[i];
			}
			else
			{
				// Unknown arguments are reported but do not stop startup.
				System.err.println("illegal command line argument " + args[i]);
			}
		}
		// Here the DET always replaces the host and password, even if -h was given, while a -l
		// user survives only when the DET reports no user.
		if (detHost != null && detPort != -1)
		{
			m_DETAdapter.createToolkitObjects(detHost, detPort);

			// Use values from DETAdapter
			host = m_DETAdapter.getRemoteHost();
			String remoteUser = m_DETAdapter.getRemoteUser();
			if (remoteUser != null)
			{
				user = remoteUser;
			}
			pass = m_DETAdapter.getRemotePassword();
			rx = m_DETAdapter.getRemoteExec();
		}

		// connectTo runs only after the panel is visible, and finishInit only after connectTo
		// returns.
		m_controlPanel = new ControlPanel();
		m_controlPanel.setVisible(true);
		// pass and rx are still null unless DET mode set them above.
		ProgramModel.getInstance().connectTo(host, user, pass, rx);
		m_controlPanel.finishInit();
	}

	static ControlPanel getControlPanel()
	{
		return m_controlPanel;
	}

	public static void main(String[] args)
	{
		try
		{
			new VTApp(args);
		}
		catch (ExceptionInInitializerError e)
		{
			e.printStackTrace();
			Throwable cause;
			// check to see if Exception was caused by
			// lack of Xwindow session
			cause = e.getException();
			String reason = cause.getMessage();
			if (reason != null && cause.getMessage().indexOf("X11") > 0)
			{
				System.err.println("dxthreads: " + reason);
			}
			else
			{
				System.err.println("dxthreads: Unexpected internal exception.");
				cause.printStackTrace();
			}
			String lines[] = {"Exception in initializer"};
			Util.showInternalError("Visual Threads Unexpected Internal Exception",
				lines, cause);
			System.exit(-1);
		}
		catch (InternalError e)
		{
			// check to see if Exception was caused by
			// lack of Xwindow session
			String reason = e.getMessage();
			if (reason != null && e.getMessage().indexOf("X11") > 0)
			{
				System.err.println("dxthreads: " + reason);
			}
			else
			{
				System.err.println("dxthreads: Unexpected internal exception.");
				e.printStackTrace();
			}
			Util.showInternalError("Visual Threads Unexpected Internal Exception",
				null, e);
			System.exit(-1);
		}
		catch (Exception e)
		{
			// check to see if Exception was caused by
			// lack of Xwindow session
			String reason = e.getMessage();
			// Messages mentioning X11 are printed alone, without a stack trace; any other failure
			// also dumps its trace.
			if (reason != null && reason.indexOf("X11") > 0)
			{
				System.err.println("dxthreads: " + reason);
			}
			else
			{
				System.err.println("dxthreads: Unexpected internal exception.");
				e.printStackTrace();
			}
			String msg = "Unable to start Visual Threads";
			// Only a message starting with this text is shown as a Quit/Continue dialog, one
			// dialog line per message line.
			if (reason != null && reason.startsWith(msg))
			{
				// break reason into lines, looking for '\n's
				String remainder = reason.trim();
				int i = 0;
				int count = 0;		// number of lines
				// The first pass only counts, to size the array: one line per '\n' plus the tail
				// after the last one.
				while ((i = remainder.indexOf('\n', i)) != -1)
				{
					count++;
					i++;
				}
				count++;	// line left after the last '\n'

				String lines[] = new String[count];
				i = 0;		// start of current line
				count = 0;	// line count
				int lineStart = 0;
				// For "Unable to start Visual Threads\nA\n\nB" the count is 4. This loop stores
				// the heading and "A", the inner loop adds "" for the blank line, and the tail "B"
				// fills the last slot.
				while ((lineStart = remainder.indexOf('\n', i)) > -1)
				{
					lines[count++] = remainder.substring(i, lineStart++);
					// move past multiple newlines
					while (lineStart < remainder.length() &&
						remainder.charAt(lineStart) == '\n')
					{
						lines[count++] = "";
						lineStart++;
					}
					i = lineStart;
				}
				lines[count] = remainder.substring(i);
				if (Util.showYesNoDialog(m_controlPanel, // parent frame
					"Unable to Start Visual Threads",	// title
					Util.getImage(6),	// icon
					lines,				// issues
					"Quit",				// NO
					"Continue",			// YES
					-1L))				// default
					System.exit(-1);
			}
			Util.showInternalError("Visual Threads Unexpected Internal Exception",
				null, e);
			System.exit(-1);
		}
	}

}
