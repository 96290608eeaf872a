/*
 * Returns event data by event number. A miss is fetched from the engine's event database and
 * stored in a map that drops its eldest entry once it holds more than MAX_EVENTS. The singleton's
 * methods are synchronized, so all threads share one cache.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.OutOfScopeException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the events last read from the engine, at most the 500 newest.
 */
class EventCache {
	private static final int MAX_EVENTS = 500;
	private static EventCache m_instance = new EventCache();

	/**
	 * The map keeps insertion order, so eviction drops the event fetched longest ago, even if it
	 * was read recently.
	 */
	private LinkedHashMap<Long, EventData> m_events = new LinkedHashMap<Long, EventData>() {
		protected boolean removeEldestEntry(Map.Entry<Long, EventData> eldest) {
			return size() > MAX_EVENTS;
		}
	};

	public static EventCache getInstance() {
		return m_instance;
	}

	public synchronized EventData retrieve(long eventNum) throws OutOfScopeException, IOException {
		EventData evt = m_events.get(eventNum);
		if (evt == null) {
			evt = ProgramModel.getEventDB().EventGet(eventNum);
			m_events.put(eventNum, evt);
		}
		return evt;
	}

	public synchronized void clear() {
		m_events.clear();
	}
}
