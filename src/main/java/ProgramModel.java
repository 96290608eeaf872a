import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.RemoteExec;
import com.dec.vt.lib.VTException;

import java.awt.Component;
import java.awt.EventQueue;

/**
 * The program under analysis. Owns the engine and the object database, starts runs, and while a
 * run is live takes the new events every UpdateInterval seconds and hands them to the views.
 */
public class ProgramModel implements Runnable
{
	private static ProgramModel m_instance = new ProgramModel();
	private static EventDB m_eventDB;
	private String m_remoteHost;
	private String m_programFile = "";
	private String m_startingProgramFile = "";
	private long m_runStart;
	private long m_runEnd;
	private long m_lastEvent;
	private Thread m_updater;

	private ProgramModel()
	{
	}

	public static ProgramModel getInstance()
	{
		return m_instance;
	}

	public static EventDB getEventDB()
	{
		return m_eventDB;
	}

	/**
	 * Creates the engine for the given host (null: this machine) and the object database.
	 */
	public void connectTo(String host, String user, String pass, RemoteExec rx)
	{
		m_remoteHost = host;
		m_eventDB = new EventDB(host, user, pass, rx);
		new VTDatabase();
	}

	public boolean runningRemotely()
	{
		return m_remoteHost != null;
	}

	public String getRemoteHost()
	{
		return m_remoteHost;
	}

	/**
	 * Starts the program under the engine; the views are reset once the engine holds the new run,
	 * so they read none of the last run's data. The parent is the window the run was asked from.
	 */
	public synchronized void runProgram(Component parent, String program, String[] args, String[] env)
		throws VTException
	{
		VTDatabase.getInstance().reset();
		EventCache.getInstance().clear();
		m_eventDB.ProcessRun(program, args, env);
		ViewHandler.getInstance().resetAll();
		m_startingProgramFile = program;
		m_programFile = program;
		m_runStart = System.currentTimeMillis();
		m_runEnd = 0;
		m_lastEvent = 0;
		m_updater = new Thread(this, "ProgramModel");
		m_updater.setDaemon(true);
		m_updater.start();
	}

	/**
	 * Lets a program held at a violation go on.
	 */
	public void go()
	{
		m_eventDB.ProcessContinue();
	}

	public long getAnalysisTime()
	{
		if (m_runStart == 0)
			return 0;
		long end = (m_runEnd != 0) ? m_runEnd : System.currentTimeMillis();
		return (end - m_runStart) / 1000;
	}

	public String getProgramFile()
	{
		return m_programFile;
	}

	public void setProgramFile(String program)
	{
		m_programFile = program;
	}

	public String getStartingProgramFile()
	{
		return m_startingProgramFile;
	}

	public void run()
	{
		Thread me = Thread.currentThread();
		while (true)
		{
			try
			{
				Thread.sleep(1000L * Math.max(1, GlobalState.getInstance().getint("UpdateInterval")));
			}
			catch (InterruptedException e)
			{
				return;
			}
			synchronized (this)
			{
				// a newer run replaces this updater
				if (m_updater != me)
					return;
				// Read before the events are taken, so none that came before the end is missed.
				boolean ended = !m_eventDB.ProcessIsRunning();
				takeEvents(ended ? 1 : 0);
				if (ended)
				{
					m_runEnd = System.currentTimeMillis();
					m_updater = null;
					return;
				}
			}
		}
	}

	/**
	 * Registers the objects of the events that came since the last update and sends one update:
	 * the first new violation, else the newest event.
	 */
	private void takeEvents(final int finalFlag)
	{
		long last = m_eventDB.EventGetLast();
		EventData violation = null;
		EventData newest = null;
		VTDatabase vtdb = VTDatabase.getInstance();
		for (long n = m_lastEvent + 1; n <= last; n++)
		{
			try
			{
				newest = EventCache.getInstance().retrieve(n);
			}
			catch (VTException e)
			{
				last = n - 1;
				break;
			}
			try
			{
				vtdb.getObject(newest.m_thread, 20);
				vtdb.getObject(newest.m_objectId, newest.m_objectType);
			}
			catch (NoSuchObjectException e)
			{
				// semaphores have no table in the object database
			}
			if (violation == null && newest.m_violatedRule != 0)
				violation = newest;
		}
		m_lastEvent = last;
		final int serial = (int)last;
		final EventData evt = (violation != null) ? violation : newest;
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				ViewHandler.getInstance().updateAll(serial, evt, finalFlag);
			}
		});
	}
}
