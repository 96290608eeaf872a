import com.dec.vt.lib.RemoteExec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The link to the development environment (DET). Detached until createToolkitObjects connects;
 * then the values the DET supplies (remote host and login, program, arguments, working directory,
 * source use list) are asked for once and kept, and help and source requests go to the DET.
 * Protocol, one text line each way: "GET <key>" answers the value; "HELP <topic>" and
 * "SOURCE <line> <file>" answer "OK".
 */
public class DETAdapter
{
	public static final int DETMODE_ATTACHED = 1;

	private static DETAdapter m_instance;

	private int m_mode = 0;
	private Socket m_socket;
	private BufferedReader m_in;
	private Writer m_out;

	private String m_host;
	private String m_user;
	private String m_password;
	private String m_rexec;
	private String m_executable;
	private String m_args;
	private String m_workdir;
	private String m_uselist;

	//.....................................................................
	private DETAdapter()
	{
	}

	//.....................................................................
	public static synchronized DETAdapter getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new DETAdapter();
		}
		return m_instance;
	}

	//.....................................................................
	public int getDETMode()
	{
		return m_mode;
	}

	//.....................................................................
	/*
	 * Connects to the DET at host:port and fetches its values. The mode becomes attached only
	 * when all of them were read.
	 */
	public void createToolkitObjects(String host, int port) throws IOException
	{
		m_socket = new Socket(host, port);
		m_in = new BufferedReader(new InputStreamReader(m_socket.getInputStream(), StandardCharsets.UTF_8));
		m_out = new OutputStreamWriter(m_socket.getOutputStream(), StandardCharsets.UTF_8);
		m_host = request("GET host");
		m_user = request("GET user");
		m_password = request("GET password");
		m_rexec = request("GET rexec");
		m_executable = request("GET executable");
		m_args = request("GET args");
		m_workdir = request("GET workdir");
		m_uselist = request("GET uselist");
		m_mode = DETMODE_ATTACHED;
	}

	//.....................................................................
	/*
	 * Sends one request line and returns the answer line.
	 */
	private synchronized String request(String line) throws IOException
	{
		m_out.write(line + "\n");
		m_out.flush();
		String answer = m_in.readLine();
		if (answer == null)
		{
			throw new IOException("the development environment closed the connection");
		}
		return answer;
	}

	//.....................................................................
	private void requestOK(String line) throws IOException
	{
		String answer = request(line);
		if (! answer.equals("OK"))
		{
			throw new IOException("the development environment answered \"" + answer + "\" to " + line);
		}
	}

	//.....................................................................
	private static String nullIfEmpty(String value)
	{
		return (value == null || value.equals("")) ? null : value;
	}

	public String getRemoteHost()
	{
		return nullIfEmpty(m_host);
	}

	public String getRemoteUser()
	{
		return nullIfEmpty(m_user);
	}

	public String getRemotePassword()
	{
		return nullIfEmpty(m_password);
	}

	public RemoteExec getRemoteExec()
	{
		return (nullIfEmpty(m_rexec) == null) ? null : new RemoteExec(m_rexec);
	}

	public String getExecutable()
	{
		return m_executable;
	}

	public String getArgs()
	{
		return m_args;
	}

	public String getWorkingDir()
	{
		return m_workdir;
	}

	//.....................................................................
	/*
	 * The source directories, separated by ':' in the DET's use list; none when it is empty.
	 */
	public String[] getUseList()
	{
		if (m_uselist == null || m_uselist.equals(""))
		{
			return new String[0];
		}
		return m_uselist.split(":");
	}

	//.....................................................................
	public void displayHelp(String topic) throws IOException
	{
		requestOK("HELP " + topic);
	}

	//.....................................................................
	public void displaySource(String file, int line) throws IOException
	{
		requestOK("SOURCE " + line + " " + file);
	}
}
