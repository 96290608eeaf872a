/**
 * A fixed number of display slots filled with event numbers by FillEventList. The entries are kept
 * in ascending order in one block of slots. While the list is not full the block sits at the
 * bottom (the free slots are at the top) until shift moves it.
 */
class EventList {
	private long m_events[];
	private int m_first;
	private int m_count;

	public EventList(int size) {
		m_events = new long[size];
		m_first = size;
		m_count = 0;
	}

	public boolean isFull() {
		return m_count == m_events.length;
	}

	/**
	 * The number of entries, not of slots: 0 for an empty list.
	 */
	public int length() {
		return m_count;
	}

	/**
	 * The event number in display slot i, or 0 when the slot is free.
	 */
	public long getEvent(int i) {
		if (i < m_first || i >= m_first + m_count)
			return 0;
		return m_events[i];
	}

	/**
	 * evnts are the matches among event-count+1 .. event, newest first. Direction 1 (going down)
	 * puts those older than every entry above the entries, direction -1 (going up) puts those newer
	 * than every entry below them. Numbers already held are skipped: the upward window is clamped at
	 * the newest event and can overlap the one before. What does not fit is dropped, so the entries
	 * nearest the start event stay. The block moves only as far as it must, so it keeps its
	 * alignment.
	 */
	public void insertArray(long evnts[], int direction, long event, int count) {
		long take[] = new long[m_events.length - m_count];
		int n = 0;
		for (int i = 0; i < evnts.length && n < take.length; i++) {
			long e = evnts[direction == 1 ? i : evnts.length - 1 - i];
			if (m_count == 0 || (direction == 1 ? e < m_events[m_first]
					: e > m_events[m_first + m_count - 1]))
				take[n++] = e;
		}
		if (direction == 1) {
			if (m_first < n)
				moveTo(n);
			for (int i = 0; i < n; i++) {
				m_events[--m_first] = take[i];
				m_count++;
			}
		}
		else {
			if (m_first + m_count + n > m_events.length)
				moveTo(m_events.length - m_count - n);
			for (int i = 0; i < n; i++)
				m_events[m_first + m_count++] = take[i];
		}
	}

	/**
	 * Direction 1 moves the entries to the top slots, so newer ones can follow them; -1 moves them
	 * to the bottom slots, so older ones can go above them.
	 */
	public void shift(int direction) {
		moveTo(direction == 1 ? 0 : m_events.length - m_count);
	}

	private void moveTo(int first) {
		System.arraycopy(m_events, m_first, m_events, first, m_count);
		m_first = first;
	}
}
