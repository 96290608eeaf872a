import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Debug output: goes to System.err when the system property vt.debug is "true", else nowhere.
 */
public final class Debug {
	public static final PrintStream out = "true".equals(System.getProperty("vt.debug")) ?
		System.err : new PrintStream(OutputStream.nullOutputStream());

	private Debug() {
	}
}
