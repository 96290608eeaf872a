// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class FileNotFoundException extends IOException
{
	public FileNotFoundException(String s) { super(s); }
}
