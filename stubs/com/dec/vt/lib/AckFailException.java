// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class AckFailException extends VTException
{
	public AckFailException(String s) { super(s); }
}
