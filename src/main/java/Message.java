import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A message for the user: a severity (0 error, 1 information), an optional key naming a text in
 * /Messages.properties, and an optional argument put in for {0}. A key that is not there is
 * shown as it stands. With no key the text is empty and the Throwable given to MessageHandler
 * tells the story.
 */
public class Message {
	private static Properties m_texts;

	private int m_severity;
	private String m_key;
	private String m_arg;

	public Message(int severity) {
		this(severity, null, null);
	}

	public Message(int severity, String key) {
		this(severity, key, null);
	}

	public Message(int severity, String key, String arg) {
		m_severity = severity;
		m_key = key;
		m_arg = arg;
	}

	public int getSeverity() {
		return m_severity;
	}

	public String getText() {
		if (m_key == null)
			return "";
		String text = getTexts().getProperty(m_key);
		if (text == null)
			return m_key;
		return text.replace("{0}", (m_arg == null) ? "" : m_arg);
	}

	private static synchronized Properties getTexts() {
		if (m_texts == null) {
			m_texts = new Properties();
			try (InputStream in = Message.class.getResourceAsStream("/Messages.properties")) {
				if (in != null)
					m_texts.load(in);
			}
			catch (IOException e) {
				Debug.out.println("couldn't read Messages.properties: " + e.getMessage());
			}
		}
		return m_texts;
	}
}
