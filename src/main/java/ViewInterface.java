import com.dec.vt.lib.EventData;

/**
 * A window that follows the analysed program and is told by ViewHandler about new events and
 * display resets.
 */
public interface ViewInterface {
	void updateNow(int serial, EventData evt, int finalFlag);
	void reset();
	boolean isPinned();
	void shutdown();
}
