/**
 * Told by FillEventList how a fill of an EventList goes.
 */
interface FillListener {
	public void fillStarted();

	public void fillUpdate(int percent, long startingEvent, int displayIndex, EventList list);

	public void fillDone(int displayIndex, EventList list);

	public void fillPaused();
}
