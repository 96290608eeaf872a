// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

// m_file is null and m_line 0 when the event line had no location; m_function is null when it had none.
public class EventData
{
	public long m_eventNum;
	public long m_thread;
	public String m_action;
	public int m_objectType;
	public long m_objectId;
	public String m_file;
	public int m_line;
	public String m_function;
	public int m_violatedRule;
	public int m_class;
}
