/*
 * Runs a background worker thread that fills an EventList with ids of events matching a filter,
 * reading the event database in windows of 100 from a starting event in one direction and, if an
 * end of the range is reached with room left, in the other direction. filter() stores the request
 * fields and opens m_latch; run() passes m_latch.enter() and calls filterEvents(), which notifies
 * FillListeners of the start, periodic progress, and a final pause or finish, then closes the
 * latch. stopFilteringWait() and exit() clear m_continueFiltering and wait for that close; exit()
 * then sets m_exit and reopens the latch so run() returns. backfill() is a separate static,
 * time-bounded fill going down only.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EOFException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.VTException;

import java.util.Enumeration;
import java.util.Vector;

class FillEventList implements Runnable {
	long m_startingEvent;
	int m_displayListSize;
	/**
	 * Written by the caller's thread in stopFilteringWait() and exit() and read by the worker on
	 * each loop pass, hence volatile.
	 */
	volatile boolean m_continueFiltering;
	EventList m_eventList;
	/**
	 * Set to 0 by filter() and passed unchanged to every listener call and percent figure.
	 */
	int m_displayIndex;
	ProgramModel m_programModel;
	Vector m_listeners;

	int m_filter;
	/**
	 * 1 moves runevent down 100 per window and -1 moves it up, via runevent -= m_direction * 100;
	 * filterEvents() flips the sign when it turns around.
	 */
	int m_direction;
	int m_startIndex;
	/**
	 * Upper bound for windows read going up; runevent past it ends that direction.
	 */
	long m_maxEvent;

	/**
	 * Static, so backfill() can use it without an instance; each constructor assigns it again.
	 */
	static EventDB m_eventDB;

	Thread m_thread;
	boolean m_exit = false;
	Latch m_latch;

	public FillEventList() {
		m_programModel = ProgramModel.getInstance();
		m_eventDB = ProgramModel.getEventDB();
		// Closed before the thread starts; filter() opens it and filterEvents() or run() closes it
		// when a fill ends, bracketing each fill.
		m_latch = new Latch();
		m_latch.close();
		m_thread = new Thread(this, "FillEventList");
		// The worker runs one priority step below the thread that constructs this object.
		m_thread.setPriority(m_thread.getPriority() - 1);
		m_eventList = null;
		m_listeners = new Vector();
		m_direction = 0;
		m_startIndex = -1;
		m_thread.start();
	}

	/**
	 * Replaces m_eventList with a new list of displayListSize on each call, so a listener still
	 * holding the previous list keeps the old object.
	 */
	public void filter(long startingEvent, int displayListSize, int filter,
			int direction, int startIndex, long maxEvent) {
		m_startingEvent = startingEvent;
		m_displayListSize = displayListSize;
		m_continueFiltering = true;
		m_eventList = new EventList(displayListSize);
		m_displayIndex = 0;
		m_filter = filter;
		m_direction = direction;
		m_startIndex = startIndex;
		m_maxEvent = maxEvent;
		m_latch.open();
	}

	/**
	 * These four helpers are called from filterEvents() on the worker thread and call each
	 * listener in the order it was added.
	 */
	private void startListeners() {
		Enumeration enumeration = m_listeners.elements();
		while (enumeration.hasMoreElements())
			((FillListener) enumeration.nextElement()).fillStarted();
	}

	private void updateListeners(int percent, long startingEvent,
			int displayIndex, EventList eventList) {
		Enumeration enumeration = m_listeners.elements();
		while (enumeration.hasMoreElements())
			((FillListener) enumeration.nextElement()).fillUpdate(percent,
					startingEvent, displayIndex, eventList);
	}

	private void finishListeners(int displayIndex, EventList eventList) {
		Enumeration enumeration = m_listeners.elements();
		while (enumeration.hasMoreElements())
			((FillListener) enumeration.nextElement()).fillDone(displayIndex,
					eventList);
	}

	private void pauseListeners() {
		Enumeration enumeration = m_listeners.elements();
		while (enumeration.hasMoreElements())
			((FillListener) enumeration.nextElement()).fillPaused();
	}

	public void addFillListener(FillListener listener) {
		m_listeners.addElement(listener);
	}

	// create a list of up to maxCount events, going down from
	// startingEvent, filtering on filter, for at most 250 ms
	public static EventList backfill(long startingEvent, int maxCount,
			int filter) {
		// Each pass inserts up to maxCount matches below runevent, then steps down by maxCount;
		// with startingEvent 1000 and maxCount 50 the windows start at 1000, 950, 900 and so on.
		// The loop stops at event 0 or below, on any VTException, when full, or when the time is
		// up, but always makes at least one pass.
		long runevent = startingEvent;
		EventList list = new EventList(maxCount);
		long currentTime = System.currentTimeMillis();
		long maxTime = currentTime + 250;
		while (!list.isFull() && maxTime > currentTime) {
			try {
				long evnts[] = m_eventDB.EventGetPrevMatches(filter,
						maxCount, runevent);
				list.insertArray(evnts, 1, runevent, maxCount);
				runevent -= maxCount;
				if (runevent <= 0)
					break;
			}
			catch (VTException e) {
				break;
			}
			currentTime = System.currentTimeMillis();
		}
		return list;
	}


	// m_startingEvent is which event we want on the list
	private void filterEvents() {
		// 20 fills over 10 seconds
		long nextUpdate = System.currentTimeMillis() + 500 + 750;
		long runevent = m_startingEvent;
		boolean finished = false;
		// The first periodic update is due 1250 ms after the fill starts and later ones 500 ms
		// apart, so a shorter fill sends none and didUpdate stays false.
		boolean didUpdate = false;
		startListeners();
		// Ends on cancellation, on reaching an end of the event range, or when the list is full.
		while (m_continueFiltering && !finished && !m_eventList.isFull()) {
			long currentTime = System.currentTimeMillis();
			if (nextUpdate < currentTime) {
				nextUpdate = currentTime + 500;
				didUpdate = true;
				updateListeners((int) ((double) (m_eventList.length()
					- m_displayIndex) / (double) m_eventList.length() * 100),
					runevent, m_displayIndex, m_eventList);
				// Gives other threads of equal priority a turn after each progress report.
				Thread.yield();
			}
			long event = 0;
			int count = 100;
			try {
				if (m_direction == -1) {
					// Going up reads the 100-event window from its top: runevent 500 asks for
					// matches at or below 599, clamped to 1..m_maxEvent; a window cut at
					// m_maxEvent shrinks, so it does not reach below runevent.
					event = (runevent + 100) - 1;
					if (event <= 0)
						event = 1;
					else if (event > m_maxEvent) {
						count -= (int) (event - m_maxEvent);
						event = m_maxEvent;
					}
				}
				else {
					// Going down reads the window from runevent itself.
					event = runevent;
				}
				long evnts[] = m_eventDB.EventGetPrevMatches(m_filter, count,
					event);
				m_eventList.insertArray(evnts, m_direction, event, 100);
				// Example: going down with runevent 50 gives -50, clamped to 0 with finished set;
				// going up past m_maxEvent clamps to it and also ends this direction.
				runevent -= m_direction * 100;
				if (runevent <= 0) {
					runevent = 0;
					finished = true;
				}
				else if (runevent > m_maxEvent) {
					runevent = m_maxEvent;
					finished = true;
				}
			}
			catch(BadValueException e) {
				// Leaves finished false, so unless the list is full the listeners are told the
				// fill paused rather than finished.
				break;
			}
			catch (EOFException e) {
				// End of data is recorded with an empty array for the same window and counts as
				// reaching an end.
				long evnts[] = new long[0];
				m_eventList.insertArray(evnts, m_direction, event, 100);
				finished = true;
			}
		}
		// Only when an end was reached with room left does the list shift and filling restart from
		// m_startingEvent in the opposite direction.
		if (finished && !m_eventList.isFull()) {
			m_eventList.shift(m_direction);
			// fill the other way, starting again from the original start event
			m_direction = -1 * m_direction;
			// An upward first pass covered the window starting at m_startingEvent, so going down
			// again begins one below it.
			if (m_direction == -1)
				runevent = m_startingEvent;
			else
				runevent = m_startingEvent - 1;
			finished = false;
			while (m_continueFiltering && !finished && !m_eventList.isFull()) {
				long currentTime = System.currentTimeMillis();
				if (nextUpdate < currentTime) {
					nextUpdate = currentTime + 500;
					didUpdate = true;
					updateListeners((int) ((double) (m_eventList.length()
						- m_displayIndex) / (double) m_eventList.length() * 100),
						runevent, m_displayIndex, m_eventList);
					Thread.yield();
				}
				long event = 0;
				int count = 100;
				try {
					if (m_direction == -1) {
						event = (runevent + 100);
						if (event <= 0)
							event = 1;
						else if (event > m_maxEvent) {
							count -= (int) (event - m_maxEvent);
							event = m_maxEvent;
						}
					}
					else {
						event = runevent;
					}
					long evnts[] = m_eventDB.EventGetPrevMatches(m_filter,
						count, event);
					m_eventList.insertArray(evnts, m_direction, event,
						100);
					runevent -= m_direction * 100;
					if (runevent <= 0) {
						runevent = 0;
						finished = true;
					}
					else if (runevent >= m_maxEvent) {
						runevent = m_maxEvent;
						finished = true;
					}
				}
				catch(BadValueException e) {
					break;
				}
				catch (EOFException e) {
					long evnts[] = new long[0];
					m_eventList.insertArray(evnts, m_direction, event,
						100);
					finished = true;
				}
			}
			// After a second pass going up that leaves room, the list is shifted once more.
			if (m_direction == -1 && !m_eventList.isFull())
				m_eventList.shift(m_direction);
		}
		// The final update reports runevent, never below 0.
		long endingEvent;
		if (runevent > 0)
			endingEvent = runevent;
		else
			endingEvent = 0;
		int percent = (int) ((double) (m_eventList.length() - m_displayIndex) /
				(double) m_eventList.length() * 100);
		// A closing update is sent only if periodic updates were sent, so listeners that got
		// progress also see the final state.
		if (didUpdate) {
			updateListeners(percent, endingEvent, m_displayIndex,
				m_eventList);
		}
		// Not finished and not full means the loop was cancelled or hit BadValueException, so
		// listeners get fillPaused; every other outcome is fillDone.
		if (!finished && !m_eventList.isFull()) {
			pauseListeners();
		}
		else {
			finishListeners(m_displayIndex, m_eventList);
		}
		// stopFilteringWait() and exit() wait for this close.
		m_latch.close();
	}

	public void run() {
		InternalErrorDialog errorDialog = new InternalErrorDialog();
		while (true) {
			// m_exit is checked after each pass of the latch, so exit() sets it before opening the
			// latch to make this loop return.
			m_latch.enter();
			if (m_exit)
				return;
			try {
				filterEvents();
			}
			catch (Throwable e) {
				// 2: the user chose to exit
				if (errorDialog.displayError(e) == 2) {
					System.exit(1);
				}
				// Any Throwable from a fill goes to the error dialog; choice 2 exits the process,
				// and otherwise the latch is closed here because filterEvents() did not reach its
				// own close.
				m_latch.close();
			}
		}
	}

	/**
	 * Synchronized so stop and exit requests do not interleave; both do nothing once exit() has
	 * cleared m_thread.
	 */
	public synchronized void stopFilteringWait() {
		if (m_thread == null)
			return;
		m_continueFiltering = false;
		m_latch.waitForClose();
	}

	public synchronized void exit() {
		if (m_thread == null)
			return;
		m_continueFiltering = false;
		m_latch.waitForClose();
		// Set before the latch reopens so the worker sees it when it passes enter().
		m_exit = true;
		m_latch.open();
		m_thread = null;
	}
}
