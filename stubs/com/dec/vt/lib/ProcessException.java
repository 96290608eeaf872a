// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class ProcessException extends VTException
{
	public ProcessException(String s) { super(s); }
}
