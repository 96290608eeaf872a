// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class EOFException extends VTException
{
	public EOFException(String s) { super(s); }
}
