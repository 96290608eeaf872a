// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class IOException extends VTException
{
	public IOException(String s) { super(s); }
}
