// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class VTException extends Exception
{
	public VTException() { super(); }
	public VTException(String s) { super(s); }
}
