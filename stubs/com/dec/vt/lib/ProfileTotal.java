// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class ProfileTotal
{
	public String m_statisticName;
	public long m_total;
}
