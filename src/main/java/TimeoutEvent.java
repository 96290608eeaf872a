import java.awt.AWTEvent;

/**
 * Posted by FlyoverTimer. Its id lies above RESERVED_ID_MAX, so the target component hands it to
 * processEvent.
 */
class TimeoutEvent extends AWTEvent {
	private Runnable m_runnable;

	public TimeoutEvent(Object source, Runnable r) {
		super(source, RESERVED_ID_MAX + 1);
		m_runnable = r;
	}

	public Runnable getRunnable() {
		return m_runnable;
	}
}
