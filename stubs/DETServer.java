// Stand-in for the development environment that the program attaches to with -dethost/-detport,
// a host program that cannot be had: it serves the values the program asks for from a properties
// file and prints each help and source request it receives.
//
// Usage: java -cp target/vt-1.0.jar DETServer <port> <values-file>
// Protocol, one text line each way: "GET <key>" is answered with the value (an empty line if
// none); "HELP <topic>" and "SOURCE <line> <file>" are printed on standard output and answered OK.
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class DETServer
{
	private Properties m_values = new Properties();
	private ServerSocket m_server;

	public DETServer(int port, String valuesFile) throws IOException
	{
		try (FileInputStream in = new FileInputStream(valuesFile))
		{
			m_values.load(in);
		}
		m_server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** Serves one connection after another, for ever. */
	void serve()
	{
		while (true)
		{
			try (Socket s = m_server.accept())
			{
				serveConnection(s);
			}
			catch (IOException e)
			{
				System.err.println("DETServer: " + e.getMessage());
			}
		}
	}

	private void serveConnection(Socket s) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		String request;
		while ((request = in.readLine()) != null)
		{
			String answer;
			if (request.startsWith("GET "))
				answer = m_values.getProperty(request.substring(4), "");
			else if (request.startsWith("HELP ") || request.startsWith("SOURCE "))
			{
				System.out.println(request);
				System.out.flush();
				answer = "OK";
			}
			else
				answer = "ERROR unknown request";
			out.write(answer + "\n");
			out.flush();
		}
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2)
		{
			System.err.println("usage: DETServer <port> <values-file>");
			System.exit(1);
		}
		DETServer server = new DETServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("DETServer listening on " + server.m_server.getLocalPort());
		System.out.flush();
		server.serve();
	}
}
