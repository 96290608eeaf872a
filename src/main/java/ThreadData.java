/**
 * A thread of the analysed program.
 */
public class ThreadData extends BaseData {
	public ThreadData(long id) {
		super(id, (byte) 20);
	}
}
