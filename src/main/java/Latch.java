/**
 * A gate between threads: enter() blocks while the latch is closed and returns at once while it is
 * open; waitForClose() blocks while it is open.
 */
class Latch {
	private boolean m_open = true;

	public synchronized void open() {
		m_open = true;
		notifyAll();
	}

	public synchronized void close() {
		m_open = false;
		notifyAll();
	}

	public synchronized void enter() {
		while (!m_open)
			waitHere();
	}

	public synchronized void waitForClose() {
		while (m_open)
			waitHere();
	}

	private void waitHere() {
		try {
			wait();
		}
		catch (InterruptedException e) {
			// Nothing interrupts these threads; the caller's loop simply waits again.
		}
	}
}
