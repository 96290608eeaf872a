/**
 * A mutex of the analysed program.
 */
public class MutexData extends BaseData {
	public MutexData(long id) {
		super(id, (byte) 18);
	}
}
