import java.awt.Frame;
import java.io.File;
import java.io.IOException;

/**
 * This class is a delegate for the Visual Threads help system.  It provides
 * the interface to the C GPAHelp library.
 * If the DETAdapter is in attached mode, a HELP message will be sent to the DET to
 * cause it display its help information.
 */
public final class VTHelp
{
	private static final String SYSTEM_HELP_FILE = "/usr/opt/VisualThreads/lib/threads.hlp";

	private static final String VT_ETPREFIX = "_du_vthds_";
	private static final String VT_ETINDEX =  "_du_vthds_home";

	private GPAHelp m_helpLib;
	private DETAdapter m_detAdapter = DETAdapter.getInstance();
	// singleton instance
	static VTHelp m_VTHelpInstance;

	//.....................................................................
	private VTHelp()
	{
	}

	//.....................................................................
	static synchronized VTHelp getInstance()
	{
		if (m_VTHelpInstance == null)
		{
			m_VTHelpInstance = new VTHelp();
		}
		return m_VTHelpInstance;
	}

	//.....................................................................
	/*
	 * Display the help window at the specified index. The index should
	 * correspond to a distinct message id.
	 */
	public void display(long index)
	{
		// In attached mode the DET shows help and the local library is never loaded. For example,
		// index 42 becomes "_du_vthds_42"; an index of 0 or less shows the home topic.
		if (m_detAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED)
		{
			try
			{
				String topic;
				if (index > 0)
				{
					topic = VT_ETPREFIX + index;
				}
				else
				{
					topic = VT_ETINDEX;
				}
				m_detAdapter.displayHelp(topic);
			}
			catch (IOException ioe)
			{
				Debug.out.println("Error -- couldn't send help message to DET");
				MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
															new Message(0, "Unable to display the requested help " +
					"topic.\n\nFailure attempting to communicate with the Enterprise " +
					"Toolkit." ), ioe);
			}
			return;
		}
		
		// Created on first local use. Every failure leaves m_helpLib null, so each later call
		// retries and shows NoHelp again.
		if (m_helpLib == null)
		{
			// create the library
			String helpFilePath = System.getProperty("HELPFILE");
			// The HELPFILE property overrides the default file; an empty value counts as unset.
			if (helpFilePath == null || helpFilePath.equals(""))
			{
				helpFilePath = SYSTEM_HELP_FILE;
			}
		
			// Check for the existence of GPA.
			File gpa = new File("/usr/bin/X11/hyperhelp");
			if (! gpa.exists())
			{
				// GPA doesn't exist, so show a dialog box and return.
				MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
															new Message(0, "NoHelp"), null);
				return;
			}

			// check if Help File exists
			File helpFile = new File(helpFilePath);
			// The fallback path is used without checking that it exists.
			if (! helpFile.exists())
			{
				// Help File doesn't exist, try to use the system help file
				// We do NOT check to see whether system help file exists
				helpFilePath = SYSTEM_HELP_FILE;
			}
			

			Debug.out.println("help path is " + helpFilePath);
			try
			{
				Frame help_frame = new Frame();
				// actual constructor
				m_helpLib = new GPAHelp(help_frame, helpFilePath);
			}
			catch (UnsatisfiedLinkError e)
			{
				// no help brings up a dialog
				MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
															new Message(0, "NoHelp"), null);
				return;
			}
			catch (NoClassDefFoundError e)
			{
				// no help brings up a dialog
				MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
															new Message(0, "NoHelp"), null);
				return;
			}
		}
		if (m_helpLib == null)
			return;
		Debug.out.println("displaying help index " + index);
		m_helpLib.helpOn(index);
	}

	//.....................................................................
	public void shutDown()
	{
		// Does nothing if help was never shown locally.
		if (m_helpLib != null)
		{
			m_helpLib.helpQuit();
		}
	}
}
