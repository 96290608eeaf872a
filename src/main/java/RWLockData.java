/**
 * A read/write lock of the analysed program.
 */
public class RWLockData extends BaseData {
	public RWLockData(long id) {
		super(id, (byte) 22);
	}
}
