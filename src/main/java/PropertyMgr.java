/**
 * A store of named string settings. GlobalState is one; VTComboBox keeps its history through it.
 */
public interface PropertyMgr {
	String getString(String propertyName);
	void set(String propertyName, String value);
	void remove(String propertyName);
}
