import java.awt.Component;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * One daemon thread that, when a timeout falls due, posts a TimeoutEvent to the system event queue,
 * so the target's processEvent runs the runnable on the AWT thread.
 */
class FlyoverTimer implements Runnable {
	/**
	 * Drops the pending timeouts of the same runnable before adding the new one.
	 */
	static final int REPLACE = 1;

	private static FlyoverTimer m_instance;
	private Vector<Timeout> m_timeouts = new Vector<Timeout>();

	public static synchronized FlyoverTimer getInstance() {
		if (m_instance == null)
			m_instance = new FlyoverTimer();
		return m_instance;
	}

	private FlyoverTimer() {
		Thread thread = new Thread(this, "FlyoverTimer");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void addTimeout(Component target, Runnable r, int mode, long delay) {
		if (mode == REPLACE)
			removeTimeouts(r);
		m_timeouts.addElement(new Timeout(target, r, System.currentTimeMillis() + delay));
		notifyAll();
	}

	public synchronized void removeTimeouts(Runnable r) {
		for (int i = m_timeouts.size() - 1; i >= 0; i--)
			if (m_timeouts.elementAt(i).m_runnable == r)
				m_timeouts.removeElementAt(i);
	}

	public synchronized void run() {
		while (true) {
			long now = System.currentTimeMillis();
			long next = 0;
			for (int i = 0; i < m_timeouts.size(); i++) {
				Timeout t = m_timeouts.elementAt(i);
				if (t.m_due <= now) {
					m_timeouts.removeElementAt(i--);
					Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
						new TimeoutEvent(t.m_target, t.m_runnable));
				}
				else if (next == 0 || t.m_due < next)
					next = t.m_due;
			}
			try {
				// 0 waits until addTimeout wakes the thread.
				wait(next == 0 ? 0 : next - now);
			}
			catch (InterruptedException e) {
			}
		}
	}

	private static class Timeout {
		Component m_target;
		Runnable m_runnable;
		long m_due;

		Timeout(Component target, Runnable runnable, long due) {
			m_target = target;
			m_runnable = runnable;
			m_due = due;
		}
	}
}
