// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class NoSuchObjectException extends VTException
{
	public NoSuchObjectException() { super(); }
	public NoSuchObjectException(String s) { super(s); }
}
