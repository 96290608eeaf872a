// Stand-in for the analysis engine's Java library, which cannot be had.
package com.dec.vt.lib;

// The command prefix that runs a program on the remote host, e.g. "ssh".
public class RemoteExec
{
	private String m_command;

	public RemoteExec(String command) { m_command = command; }
	public String getCommand() { return m_command; }
}
