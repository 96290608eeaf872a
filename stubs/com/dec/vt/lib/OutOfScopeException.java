// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class OutOfScopeException extends VTException
{
	public OutOfScopeException(String s) { super(s); }
}
