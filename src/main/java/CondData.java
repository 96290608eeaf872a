/**
 * A condition variable of the analysed program.
 */
public class CondData extends BaseData {
	public CondData(long id) {
		super(id, (byte) 19);
	}
}
