// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class Value
{
	private String m_value;

	public Value(String s) { m_value = s; }
	public String toString() { return m_value; }
}
