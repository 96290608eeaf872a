// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class ObjectData
{
	public long m_seqNum;
	public long m_creationEventNum;
	public byte m_type;
	public String m_name;
}
