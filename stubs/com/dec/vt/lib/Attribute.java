// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

// m_type: -1 count, -5 hundredths, -6 units of 10 microseconds, 1 text (m_string).
public class Attribute
{
	public String m_name;
	public int m_type;
	public long m_long;
	public long m_max;
	public String m_string;
}
