// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

public class Rule
{
	public int m_ruleNum;
	public int m_templateNum;
	public boolean m_enabled;
	public String m_library;
	public String m_function;

	public Rule copy()
	{
		Rule r = new Rule();
		r.m_ruleNum = m_ruleNum;
		r.m_templateNum = m_templateNum;
		r.m_enabled = m_enabled;
		r.m_library = m_library;
		r.m_function = m_function;
		return r;
	}
}
