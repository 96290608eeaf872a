import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Facts about the running program.
 */
public final class BasicUtils {
	private BasicUtils() {
	}

	/**
	 * The Implementation-Version of the jar this class came from, or null (e.g. when run from
	 * a classes directory). The class loader gives the unnamed package no manifest details, so
	 * Package.getImplementationVersion() is always null here and the manifest is read instead.
	 */
	public static String getVersion() {
		URL url = BasicUtils.class.getResource("BasicUtils.class");
		if (url == null || !url.getProtocol().equals("jar"))
			return null;
		try {
			Manifest manifest = ((JarURLConnection) url.openConnection()).getManifest();
			if (manifest == null)
				return null;
			return manifest.getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VERSION);
		}
		catch (IOException e) {
			return null;
		}
	}
}
