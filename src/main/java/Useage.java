/**
 * In-use marks, one per slot.
 */
public final class Useage {
	private static Useage m_instance = new Useage();
	/**
	 * Four slots, 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] m_inUse = new boolean[4];

	private Useage() {
	}

	public static Useage getInstance() {
		return m_instance;
	}

	public void clearInUse(int slot) {
		m_inUse[slot] = false;
	}
}
