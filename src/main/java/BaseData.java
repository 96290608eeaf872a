import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ObjectData;
import com.dec.vt.lib.OutOfScopeException;

/**
 * An object of the analysed program (thread, mutex, ...) as the views know it; id() is its
 * sequence number.
 */
public class BaseData extends ObjectData {
	/**
	 * True while the object is marked in use; the VTDatabase never flushes such an object.
	 */
	boolean m_colored;

	public BaseData() {
	}

	public BaseData(long id, byte type) {
		m_seqNum = id;
		m_type = type;
	}

	/**
	 * The name shown for a type code, e.g. 18 gives "Mutex".
	 */
	static String kindName(int type) {
		switch (type) {
		case 18:
			return "Mutex";
		case 19:
			return "Condition Variable";
		case 20:
			return "Thread";
		case 21:
			return "Key";
		case 22:
			return "Read/Write Lock";
		case 23:
			return "Semaphore";
		case -8:
			return "Process";
		}
		return "Object";
	}

	public void setName(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public void makeValid() {
		if (m_name == null || m_name.equals(""))
			m_name = kindName(m_type) + " " + id();
	}

	public long id() {
		return m_seqNum;
	}

	public boolean isColored() {
		return m_colored;
	}

	public Attribute[] getStatistics() throws NoSuchObjectException, OutOfScopeException {
		return ProgramModel.getEventDB().ObjectGetStatistics(this);
	}

	public ObjectData getObjectDataPart() {
		return this;
	}
}
