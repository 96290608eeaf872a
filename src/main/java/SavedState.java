import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings kept in a java.util.Properties file.
 */
public class SavedState {
	String m_file;
	Properties m_properties = new Properties();

	public SavedState(String file) {
		m_file = file;
	}

	/**
	 * Reads the file when it exists. A key read from the file replaces one put before.
	 */
	public void loadState() {
		File file = new File(m_file);
		if (!file.isFile())
			return;
		try (InputStream in = new FileInputStream(file)) {
			m_properties.load(in);
		}
		catch (IOException e) {
			Debug.out.println("couldn't read settings from " + m_file + ": " + e.getMessage());
		}
	}

	public void saveState() {
		try (OutputStream out = new FileOutputStream(m_file)) {
			m_properties.store(out, null);
		}
		catch (IOException e) {
			Debug.out.println("couldn't write settings to " + m_file + ": " + e.getMessage());
		}
	}

	public String getProperty(String name) {
		return m_properties.getProperty(name);
	}

	/**
	 * A missing or unparsable value gives def.
	 */
	public int getIntProperty(String name, int def) {
		String value = m_properties.getProperty(name);
		if (value == null)
			return def;
		try {
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Only "true" and "false" (any case) are read; anything else gives def.
	 */
	public boolean getBooleanProperty(String name, boolean def) {
		String value = m_properties.getProperty(name);
		if (value == null)
			return def;
		value = value.trim();
		if (value.equalsIgnoreCase("true"))
			return true;
		if (value.equalsIgnoreCase("false"))
			return false;
		return def;
	}

	public void put(String name, String value) {
		m_properties.setProperty(name, value);
	}

	public void put(String name, boolean value) {
		m_properties.setProperty(name, value ? "true" : "false");
	}

	public void remove(String name) {
		m_properties.remove(name);
	}
}
