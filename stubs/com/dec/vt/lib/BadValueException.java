// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class BadValueException extends VTException
{
	public BadValueException(String s) { super(s); }
}
