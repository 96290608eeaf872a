// Stand-in for the binding to the native help viewer library, which cannot be had: it starts the
// viewer program on the help file and topic as a child process.
import java.awt.Frame;
import java.io.IOException;

public class GPAHelp
{
	private static final String VIEWER = "/usr/bin/X11/hyperhelp";

	private String m_helpFile;
	private Process m_viewer;

	/** The frame is the viewer's owner in the native binding; the separate viewer process does not need it. */
	public GPAHelp(Frame frame, String helpFile)
	{
		m_helpFile = helpFile;
	}

	/**
	 * Shows the topic: a viewer still running from an earlier call is ended, and a new one is started.
	 */
	public void helpOn(long topic)
	{
		helpQuit();
		try
		{
			m_viewer = new ProcessBuilder(VIEWER, m_helpFile, Long.toString(topic)).inheritIO().start();
		}
		catch (IOException e)
		{
			System.err.println("cannot start " + VIEWER + ": " + e.getMessage());
		}
	}

	/** Ends the viewer, if one is running. */
	public void helpQuit()
	{
		if (m_viewer != null)
		{
			m_viewer.destroy();
			m_viewer = null;
		}
	}
}
