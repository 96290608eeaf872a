// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class SecurityException extends VTException
{
	public SecurityException(String s) { super(s); }
}
