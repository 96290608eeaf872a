// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

// m_templateFlags: 1 error, 2 warning, 4 takes a function argument, 8 needs a trace file.
public class TemplateData
{
	public int m_templateNum;
	public String m_templateName;
	public int m_templateFlags;
	public long m_helpViolation;
	public String m_description;
}
