/*
 * Splits a path into a directory and a trailing file-name pattern and joins them back, using "/"
 * as separator when running remotely and the local separator otherwise.
 */
import java.io.File;

class Filter {
	static public String FILESEP;

	String m_directory;
	String m_filter;

	static {
		if (ProgramModel.getInstance().runningRemotely()) {
			FILESEP = "/";
		}
		else {
			FILESEP = String.valueOf(File.separatorChar);
		}
	}

	public Filter(String directory, String filter) {
		m_directory = directory;
		m_filter = filter;
	}
	public String toString() {
		if (m_directory.lastIndexOf(FILESEP) != m_directory.length() - 1)
			return (m_directory + FILESEP + m_filter);
		return (m_directory + m_filter);
	}
	// intelligently parses the given absolute pathname into the
	// directory and filter portions.
	public static Filter parseString(String path) {
		int slashIndex = 0;
		int lastIndex = 0;

		StringBuffer newpath = new StringBuffer();
		slashIndex = 0;
		while ((lastIndex=slashIndex) != -1 &&
				(slashIndex=path.indexOf(FILESEP, slashIndex)) != -1) {
			String nextChunk = path.substring(lastIndex, slashIndex+1);
			if (!nextChunk.equals("." + FILESEP)) {
				if (nextChunk.equals(".." + FILESEP)) {
					int lastLoc = newpath.toString().lastIndexOf(FILESEP);
					int sndlastLoc = newpath.toString().lastIndexOf(FILESEP,
						lastLoc-1);
					String newChunk;
					if (sndlastLoc == -1)
						newChunk = FILESEP;
					else
						newChunk = newpath.toString().substring(0,
							sndlastLoc+1);
					newpath.setLength(0);
					newpath.append(newChunk);
				}
				else {
					newpath.append(nextChunk);
				}
			}
			slashIndex++;
		}

		String filter;
		// lastIndex is the start of the part after the last separator
		filter = path.substring(lastIndex, path.length());
		// A path ending in a separator, such as "/a/", has an empty tail and gets the pattern "*".
		if (filter.equals("")) {
			filter = "*";
		}
		return (new Filter(newpath.toString(), filter));
	}
}
