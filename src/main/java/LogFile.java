import com.dec.vt.lib.IOException;

/**
 * The trace file of the run. The engine writes the events to it while recording is on.
 * States: 0 no file, 3 recording, 4 open and paused.
 */
public class LogFile
{
	static LogFile m_instance = new LogFile();
	private int m_state = 0;
	private String m_filename = "";

	int getState()
	{
		return m_state;
	}

	String getFilename()
	{
		return m_filename;
	}

	/**
	 * Opens the file for the engine; recording starts with setLogging(true).
	 */
	void open(String filename) throws IOException
	{
		ProgramModel.getEventDB().TraceOpen(filename);
		m_filename = filename;
		m_state = 4;
	}

	void setLogging(boolean on)
	{
		// nothing to record into until a file was opened
		if (m_state == 0)
			return;
		ProgramModel.getEventDB().TraceEnable(on);
		m_state = on ? 3 : 4;
	}
}
