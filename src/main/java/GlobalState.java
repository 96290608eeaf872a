/*
 * Process-wide singleton holding user settings in a SavedState backed by the file .vtini in the
 * user's home directory. The constructor loads that file, corrects FontSize and LinkColor, writes
 * the full default set when no Version was stored, and then sets Version from
 * BasicUtils.getVersion(). Typed getters and setters store ints as decimal strings and booleans
 * through SavedState; save() writes the state back. GetEventClasses() turns four boolean options
 * into an event-class bit mask.
 */
import java.io.File;

public final class GlobalState implements PropertyMgr {
	/**
	 * Created when the class initializes, so the settings file is read on the first use of
	 * GlobalState.
	 */
	private static GlobalState pmInstance = new GlobalState();
	SavedState m_savedState;

	private GlobalState() {
		m_savedState = new SavedState(
			System.getProperty("user.home") +
			File.separatorChar + ".vtini");

		// Loading comes first, so saved values stand unless corrected or seeded below.
		m_savedState.loadState();
		// FontSize and LinkColor are checked after loadState(), so saved values out of range are
		// replaced. A missing value reads as -1 and is replaced.
		if (m_savedState.getIntProperty("FontSize", -1) < 8 ||
				m_savedState.getIntProperty("FontSize", -1) > 36) {
			m_savedState.put("FontSize", Integer.toString(12));
		}
		if (m_savedState.getIntProperty("LinkColor", -1) < 0) {
			m_savedState.put("LinkColor", Integer.toString(0x80));
		}
		String s;
		// A state with no stored Version is treated as new and gets the full default set.
		if (m_savedState.getProperty("Version") == null) {
			if ((s = System.getProperty("VERSION")) == null)
				s = "";
			m_savedState.put("Version", s);
			m_savedState.put("IsSynched", false);
			m_savedState.put("DoesTSE", true);
			m_savedState.put("DoesKey", false);
			m_savedState.put("DoesOnce", false);
			m_savedState.put("DoesLibc", false);
			m_savedState.put("Speed", Integer.toString(10));
			m_savedState.put("DiskSpace", Integer.toString(0));
			m_savedState.put("CallDepth", Integer.toString(10));
			m_savedState.put("UpdateInterval", Integer.toString(2));
			m_savedState.put("DebugGUIFlag", Integer.toString(0));
			m_savedState.put("ShowSystemEvents", false);
			String defaultFile = "/usr/examples/VisualThreads/phil";
			if (defaultFile == null)
				defaultFile = "";
			m_savedState.put("RunFile", defaultFile);
			defaultFile = "/usr/examples/VisualThreads/phil.trc";
			if (defaultFile == null)
				defaultFile = "";
			m_savedState.put("ReplayFile", defaultFile);
			m_savedState.put("CPCoordX", Integer.toString(250));
			m_savedState.put("CPCoordY", Integer.toString(250));
			m_savedState.put("FontSize", Integer.toString(12));
		}
		// Runs on every construction, so the stored Version always ends up as
		// BasicUtils.getVersion(), or "" if that is null, whatever was loaded or seeded above.
		if ((s = BasicUtils.getVersion()) == null)
			s = "";
		m_savedState.put("Version", s);
	}

	public static GlobalState getInstance() {
		return pmInstance;
	}

	/**
	 * A missing boolean reads as false and a missing int as -1, the defaults passed to SavedState.
	 */
	boolean getboolean(String propertyName) {
		return m_savedState.getBooleanProperty(propertyName, false);
	}
	void set(String propertyName, boolean value) {
		m_savedState.put(propertyName, value);
	}
	int getint(String propertyName) {
		return m_savedState.getIntProperty(propertyName, -1);
	}
	void set(String propertyName, int value) {
		m_savedState.put(propertyName, Integer.toString(value));
	}
	public String getString(String propertyName) {
		return m_savedState.getProperty(propertyName);
	}

	/**
	 * A null value is stored as "".
	 */
	public void set(String propertyName, String value) {
		if (value == null)
			value = "";
		m_savedState.put(propertyName, value);
	}
	public void remove(String propertyName) {
		m_savedState.remove(propertyName);
	}

	/**
	 * Writes the same values as the seeding block, with Version from the VERSION system property;
	 * LinkColor and keys not listed keep their current values.
	 */
	public void setDefaults() {
		String version;
		if ((version = System.getProperty("VERSION")) == null)
			version = "";
		m_savedState.put("Version", version);
		m_savedState.put("IsSynched", false);
		m_savedState.put("DoesTSE", true);
		m_savedState.put("DoesKey", false);
		m_savedState.put("DoesOnce", false);
		m_savedState.put("DoesLibc", false);
		m_savedState.put("Speed", Integer.toString(10));
		m_savedState.put("DiskSpace", Integer.toString(0));
		m_savedState.put("CallDepth", Integer.toString(10));
		m_savedState.put("UpdateInterval", Integer.toString(2));
		m_savedState.put("DebugGUIFlag", Integer.toString(0));
		m_savedState.put("ShowSystemEvents", false);
		String defaultFile = "/usr/examples/VisualThreads/phil";
		if (defaultFile == null)
			defaultFile = "";
		m_savedState.put("RunFile", defaultFile);
		defaultFile = "/usr/examples/VisualThreads/phil.trc";
		if (defaultFile == null)
			defaultFile = "";
		m_savedState.put("ReplayFile", defaultFile);
		m_savedState.put("CPCoordX", Integer.toString(250));
		m_savedState.put("CPCoordY", Integer.toString(250));
		m_savedState.put("FontSize", Integer.toString(12));
	}
	public void save() {
		m_savedState.saveState();
	}

	/**
	 * Starts with the low 16 bits set and clears one bit per option that is off or missing: with
	 * the seeded defaults only DoesTSE is on, giving 0xffff minus 0x20, 4 and 0x1000, which is
	 * 0xEFDB.
	 */
	public int GetEventClasses() {
		int filter = 0xffff;

		// clear the event class bits that are switched off
		if (!m_savedState.getBooleanProperty("DoesTSE", false))
			filter = filter & ~0x40;
		if (!m_savedState.getBooleanProperty("DoesOnce", false))
			filter = filter & ~0x20;
		if (!m_savedState.getBooleanProperty("DoesKey", false))
			filter = filter & ~4;
		if (!m_savedState.getBooleanProperty("DoesLibc", false))
			filter = filter & ~0x1000;

		return filter;
	}
}
