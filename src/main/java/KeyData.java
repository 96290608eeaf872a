/**
 * A key of the analysed program.
 */
public class KeyData extends BaseData {
	public KeyData(long id) {
		super(id, (byte) 21);
	}
}
