// Stand-in for the analysis engine's Java library, which cannot be had: runs the program and analyses the events it prints.
package com.dec.vt.lib;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

/*
 * The engine. The program runs as a child process; each line it prints of the form
 *   vt <thread> <action> <kind> <id> [<file>:<line>] [<function>]
 * is one event, numbered from 1. Other lines go on to System.out. The reader thread and the
 * GUI both call in, so the state is guarded by this object's lock.
 */
public class EventDB
{
	// Kinds in the event lines, with their object type codes, event class bits and SummaryGet slots.
	private static final List<String> KINDS = List.of("thread", "mutex", "cond", "key", "rwlock", "sem");
	private static final int[] TYPES = { 20, 18, 19, 21, 22, 23 };
	private static final int[] CLASSES = { 0x1, 0x2, 0x8, 0x4, 0x10, 0x80 };
	private static final int[] SLOTS = { 1, 3, 5, 2, 4, 6 };
	private static final int THREAD = 0, MUTEX = 1;
	private static final List<String> ACTIONS = List.of("create", "destroy", "lock", "unlock", "wait", "signal");
	private static final String[] STATISTICS = { "Active Threads", "Held Mutexes", "Mutex Locks" };
	private static final byte[] ELF = { 0x7f, 'E', 'L', 'F' };
	private static final Pattern LOCATION = Pattern.compile("(.+):(\\d{1,9})");

	private final String m_host, m_user;
	private final RemoteExec m_rx;
	private String m_workDir = System.getProperty("user.dir");
	private String m_program = "";
	private int m_winX, m_winY;
	private boolean m_synch, m_profileNext;
	private final Map<String, String> m_instCommand = new HashMap<>();
	private final Map<String, Long> m_instTime = new HashMap<>();
	private volatile Map<String, String> m_libs = new TreeMap<>();
	private BufferedWriter m_trace;
	private boolean m_traceOn;

	private final TemplateData[] m_templates = {
		template(1, "Mutex.UnlockNotOwner", 1, 201, "A thread unlocks a mutex it does not hold."),
		template(2, "Thread.ExitHoldingMutex", 2, 202, "A thread ends, or the program ends, while the thread holds a mutex."),
		template(3, "Function.Called", 4, 203, "The program calls the chosen library function."),
		template(4, "Mutex.LockOrder", 2 | 8, 204, "Two mutexes are taken in opposite orders by threads (lock-order inversion).")
	};
	private final Rule[] m_rules = { rule(1, true), rule(2, true), rule(3, false), rule(4, false) };

	// Per run.
	private int m_run;
	private Process m_proc;
	private long m_pid, m_start, m_end;
	private boolean m_done, m_held, m_alarm, m_profiling;
	private String m_runProgram, m_runDir;
	private List<String> m_args;
	private List<EventData> m_events;
	private List<Set<Long>> m_alive;
	private long[] m_created;
	private Map<Long, Long> m_holder;		// mutex -> thread holding it
	private Map<Long, EventData> m_lastOf;	// thread -> its last event
	private Set<String> m_order;			// "a>b": b was locked while a was held
	private long m_locks, m_maxThreads, m_maxHeld;
	private List<TreeSet<Long>> m_violations;
	private Set<Integer> m_suppressed;
	private Set<String> m_suppressedAt;

	public EventDB(String host, String user, String password, RemoteExec rx)
	{
		m_host = host;
		m_user = user;
		m_rx = rx;
		reset();
	}

	private static TemplateData template(int num, String name, int flags, long help, String description)
	{
		TemplateData t = new TemplateData();
		t.m_templateNum = num;
		t.m_templateName = name;
		t.m_templateFlags = flags;
		t.m_helpViolation = help;
		t.m_description = description;
		return t;
	}

	private static Rule rule(int num, boolean enabled)
	{
		Rule r = new Rule();
		r.m_ruleNum = num;
		r.m_templateNum = num;
		r.m_enabled = enabled;
		return r;
	}

	private static Attribute attribute(String name, int type, long value, long max, String text)
	{
		Attribute a = new Attribute();
		a.m_name = name;
		a.m_type = type;
		a.m_long = value;
		a.m_max = max;
		a.m_string = text;
		return a;
	}

	private File file(String path)
	{
		File f = new File(path);
		return f.isAbsolute() ? f : new File(m_workDir, path);
	}

	// Runs a host command and returns its standard output ("" when it cannot run).
	private static String output(String... command)
	{
		try {
			Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String out = new String(p.getInputStream().readAllBytes());
			p.waitFor();
			return out;
		}
		catch (java.io.IOException | InterruptedException e) {
			return "";
		}
	}

	private static boolean glob(String pattern, String s)
	{
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray())
			re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		return s.matches(re.toString());
	}

	private static long[] toArray(Collection<Long> list)
	{
		long[] a = new long[list.size()];
		int i = 0;
		for (Long n : list)
			a[i++] = n;
		return a;
	}

	// ---- Files, directories, environment ----

	public synchronized String getWorkingDirectory()
	{
		return m_workDir;
	}

	public synchronized void ProcessSetWorkingDir(String dir) throws FileNotFoundException, SecurityException
	{
		File f = file(dir);
		if (!f.isDirectory())
			throw new FileNotFoundException(dir + ": no such directory");
		if (!f.canRead() || !f.canExecute())
			throw new SecurityException(dir + ": not readable");
		m_workDir = f.toPath().normalize().toString();
	}

	public synchronized void ProcessSetProgram(String path) throws FileNotFoundException, SecurityException
	{
		File f = file(path);
		if (!f.exists())
			throw new FileNotFoundException(path + ": no such file");
		if (!f.isFile() || !f.canExecute())
			throw new SecurityException(path + ": not an executable file");
		m_program = path;
	}

	public String ProcessGetEnv(String name)
	{
		String v = System.getenv(name);
		return v == null ? "" : v;
	}

	public String ProcessGetTerminalEmulator()
	{
		return ProcessGetEnv("TERMINAL");
	}

	public synchronized char[] getContents(String name) throws FileNotFoundException, IOException
	{
		File f = file(name);
		if (!f.isFile())
			throw new FileNotFoundException(name + ": no such file");
		try {
			return new String(Files.readAllBytes(f.toPath())).toCharArray();
		}
		catch (java.io.IOException e) {
			throw new IOException(name + ": " + e.getMessage());
		}
	}

	public synchronized boolean FileExists(String path)
	{
		return file(path).exists();
	}

	// ---- Instrumentation (the host tool is not rebuilt: the command is run and recorded) ----

	public synchronized boolean ProcessNeedsInstrumentation() throws ProcessException
	{
		File f = file(m_program);
		byte[] magic = new byte[4];
		try (InputStream in = new FileInputStream(f)) {
			in.readNBytes(magic, 0, 4);
		}
		catch (java.io.IOException e) {
			throw new ProcessException(m_program + ": " + e.getMessage());
		}
		if (!Arrays.equals(magic, ELF))
			return false;
		Long t = m_instTime.get(f.getAbsolutePath());
		return t == null || t != f.lastModified();
	}

	public synchronized boolean ProcessAlreadyInstrumented()
	{
		return m_instCommand.containsKey(file(m_program).getAbsolutePath());
	}

	public synchronized String ProcessGetPreviousInstrumentation()
	{
		return m_instCommand.getOrDefault(file(m_program).getAbsolutePath(), "");
	}

	public synchronized String ProcessGetDefaultInstrumentation()
	{
		return "ldd " + m_program;
	}

	public void ProcessInstrument(String command) throws ProcessException
	{
		File f, dir;
		synchronized (this) {
			f = file(m_program).getAbsoluteFile();
			dir = new File(m_workDir);
		}
		try {
			Process p = new ProcessBuilder("/bin/sh", "-c", command).directory(dir).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			int status = p.waitFor();
			if (status != 0)
				throw new ProcessException("exit status " + status + ": " + out.trim());
		}
		catch (java.io.IOException | InterruptedException e) {
			throw new ProcessException(e.getMessage());
		}
		synchronized (this) {
			m_instCommand.put(f.getPath(), command);
			m_instTime.put(f.getPath(), f.lastModified());
		}
	}

	// ---- Running the program ----

	public synchronized void ProcessSetWindow(int x, int y)
	{
		m_winX = x;
		m_winY = y;
	}

	public synchronized void ProcessEnableSynchEvents(int mask) throws ProcessException
	{
		m_synch = mask != 0;
	}

	private void reset()
	{
		m_run++;
		m_proc = null;
		m_pid = m_start = m_end = 0;
		m_done = m_held = m_alarm = false;
		m_profiling = m_profileNext;
		m_profileNext = false;
		m_events = new ArrayList<>();
		m_alive = new ArrayList<>();
		for (int k = 0; k < KINDS.size(); k++)
			m_alive.add(new HashSet<>());
		m_created = new long[KINDS.size()];
		m_alive.get(THREAD).add(1L);	// thread 1 exists from the start
		m_created[THREAD] = 1;
		m_holder = new HashMap<>();
		m_lastOf = new HashMap<>();
		m_order = new HashSet<>();
		m_locks = m_maxHeld = 0;
		m_maxThreads = 1;
		m_violations = new ArrayList<>();
		for (int r = 0; r < m_rules.length; r++)
			m_violations.add(new TreeSet<>());
		m_suppressed = new HashSet<>();
		m_suppressedAt = new HashSet<>();
	}

	public synchronized void ProcessRun(String program, String[] args, String[] env) throws ProcessException
	{
		if (m_proc != null && m_proc.isAlive())
			m_proc.destroyForcibly();
		reset();
		notifyAll();	// a reader of an earlier run waiting at a hold ends
		List<String> command = new ArrayList<>();
		if (m_host != null) {
			String rx = m_rx == null || m_rx.getCommand() == null || m_rx.getCommand().isBlank() ? "ssh" : m_rx.getCommand();
			command.addAll(Arrays.asList(rx.trim().split("\\s+")));
			if (m_user != null) {
				command.add("-l");
				command.add(m_user);
			}
			command.add(m_host);
		}
		// A relative path with a directory part is taken from the working directory.
		command.add(m_host == null && program.contains("/") && !program.startsWith("/") ? file(program).getPath() : program);
		List<String> a = new ArrayList<>();
		for (String s : args)
			if (s != null)
				a.add(s);
		command.addAll(a);
		ProcessBuilder pb = new ProcessBuilder(command).directory(new File(m_workDir))
			.redirectInput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
		for (String s : env) {
			int eq = s == null ? -1 : s.indexOf('=');
			if (eq > 0)
				pb.environment().put(s.substring(0, eq), s.substring(eq + 1));
		}
		try {
			m_proc = pb.start();
		}
		catch (java.io.IOException e) {
			throw new ProcessException(e.getMessage());
		}
		m_program = m_runProgram = program;
		m_args = a;
		m_runDir = m_workDir;
		m_pid = m_proc.pid();
		m_start = System.currentTimeMillis();
		final Process p = m_proc;
		final int run = m_run;
		Thread reader = new Thread(new Runnable() {
			public void run()
			{
				read(p, run);
			}
		}, "EventDB reader");
		reader.setDaemon(true);
		reader.start();
	}

	// The reader thread: takes the child's output line by line until it ends.
	private void read(Process p, int run)
	{
		try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			String line;
			do {
				line = in.readLine();
				synchronized (this) {
					while (m_held && m_run == run)
						wait();
					if (m_run != run)
						return;
					if (line != null && !take(line))
						System.out.println(line);
				}
			} while (line != null);
			p.waitFor();
		}
		catch (java.io.IOException | InterruptedException e) {
		}
		synchronized (this) {
			if (m_run == run)
				finish();
		}
	}

	private void signal(String sig)
	{
		output("kill", sig, Long.toString(m_pid));
	}

	public synchronized boolean ProcessIsRunning()
	{
		return m_proc != null && !m_done;
	}

	public synchronized boolean ProcessIsHeld()
	{
		return m_held;
	}

	public synchronized void ProcessContinue()
	{
		if (!m_held)
			return;
		signal("-CONT");
		m_held = m_alarm = false;
		notifyAll();
	}

	public synchronized long ProcessGetElapsed()
	{
		if (m_start == 0)
			return 0;
		return (m_end != 0 ? m_end : System.currentTimeMillis()) - m_start;
	}

	public synchronized int ProcessDisplayDebug(int flags) throws ProcessException
	{
		if (!ProcessIsRunning())
			throw new ProcessException("There is no live process to debug.");
		String terminal = ProcessGetTerminalEmulator().trim();
		if (terminal.isEmpty())
			throw new ProcessException("No terminal emulator: TERMINAL is not set.");
		List<String> command = new ArrayList<>(Arrays.asList(terminal.split("\\s+")));
		command.addAll(List.of("-geometry", "+" + m_winX + "+" + m_winY, "-e", "gdb", "-p", Long.toString(m_pid)));
		try {
			new ProcessBuilder(command).start();
		}
		catch (java.io.IOException e) {
			throw new ProcessException("Cannot start " + terminal + ": " + e.getMessage());
		}
		return m_synch ? 1 : 0;
	}

	public synchronized void EventAck(int what) throws OutOfScopeException, AckFailException
	{
		if (!ProcessIsRunning())
			throw new OutOfScopeException("There is no process.");
		if (!m_alarm)
			throw new AckFailException("No alarm is pending.");
		m_alarm = false;
	}

	// ---- Taking events and checking the rules ----

	// Takes one output line; false when it is not a well-formed event line.
	private boolean take(String line)
	{
		String[] t = line.trim().split("\\s+");
		if (t.length < 5 || t.length > 7 || !t[0].equals("vt") || !ACTIONS.contains(t[2]) || !KINDS.contains(t[3]))
			return false;
		EventData e = new EventData();
		try {
			e.m_thread = Long.parseLong(t[1]);
			e.m_objectId = Long.parseLong(t[4]);
		}
		catch (NumberFormatException x) {
			return false;
		}
		int next = 5;
		java.util.regex.Matcher m = t.length > 5 ? LOCATION.matcher(t[5]) : null;
		if (m != null && m.matches()) {
			e.m_file = m.group(1);
			e.m_line = Integer.parseInt(m.group(2));
			next = 6;
		}
		if (t.length > next + 1)
			return false;
		if (t.length == next + 1)
			e.m_function = t[next];
		int k = KINDS.indexOf(t[3]);
		e.m_eventNum = m_events.size() + 1;
		e.m_action = t[2];
		e.m_objectType = TYPES[k];
		e.m_class = CLASSES[k] | (e.m_function != null ? 0x1000 : 0);
		m_events.add(e);
		if (m_traceOn && m_trace != null) {
			try {
				m_trace.write(line);
				m_trace.newLine();
				m_trace.flush();
			}
			catch (java.io.IOException x) {
				System.err.println("trace file: " + x.getMessage());
			}
		}
		apply(e, k);
		if (m_synch && e.m_violatedRule != 0) {
			m_held = m_alarm = true;
			signal("-STOP");
		}
		return true;
	}

	private void apply(EventData e, int k)
	{
		long id = e.m_objectId, thread = e.m_thread;
		switch (e.m_action) {
		case "create":
			m_alive.get(k).add(id);
			m_created[k]++;
			break;
		case "destroy":
			m_alive.get(k).remove(id);
			if (k == MUTEX)
				m_holder.remove(id);
			if (k == THREAD && m_holder.containsValue(id))
				report(2, e);
			break;
		case "lock":
			if (k != MUTEX)
				break;
			m_locks++;
			for (Map.Entry<Long, Long> h : m_holder.entrySet())
				if (h.getValue() == thread && h.getKey() != id) {
					if (m_order.contains(id + ">" + h.getKey()))
						report(4, e);
					m_order.add(h.getKey() + ">" + id);
				}
			m_holder.put(id, thread);
			break;
		case "unlock":
			if (k != MUTEX)
				break;
			if (Objects.equals(m_holder.get(id), thread))
				m_holder.remove(id);
			else
				report(1, e);
			break;
		}
		if (e.m_function != null && e.m_function.equals(m_rules[2].m_function))
			report(3, e);
		m_lastOf.put(thread, e);
		m_maxThreads = Math.max(m_maxThreads, m_alive.get(THREAD).size());
		m_maxHeld = Math.max(m_maxHeld, m_holder.size());
	}

	// The program has ended: threads still holding a mutex break rule 2 on their last event.
	private void finish()
	{
		for (long thread : m_holder.values())
			if (m_alive.get(THREAD).contains(thread) && m_lastOf.containsKey(thread))
				report(2, m_lastOf.get(thread));
		m_end = System.currentTimeMillis();
		m_done = true;
	}

	private void report(int rule, EventData e)
	{
		if (!m_rules[rule - 1].m_enabled || m_suppressed.contains(rule)
			|| m_suppressedAt.contains(rule + " " + e.m_file + ":" + e.m_line))
			return;
		m_violations.get(rule - 1).add(e.m_eventNum);
		if (e.m_violatedRule == 0)
			e.m_violatedRule = rule;
		e.m_class |= 0x40;
	}

	// ---- Events ----

	public synchronized long EventGetLast()
	{
		return m_events.size();
	}

	public synchronized EventData EventGet(long eventNum) throws OutOfScopeException, IOException
	{
		if (eventNum < 1 || eventNum > m_events.size())
			throw new OutOfScopeException("No event " + eventNum);
		return m_events.get((int) eventNum - 1);
	}

	// The events among start-count+1 .. start with a class bit in filter, newest first.
	public synchronized long[] EventGetPrevMatches(int filter, int count, long start) throws BadValueException, EOFException
	{
		if (start < 1)
			throw new EOFException("Before the first event");
		if (start > m_events.size())
			throw new BadValueException("No event " + start);
		List<Long> found = new ArrayList<>();
		for (long n = start; n > Math.max(0, start - count); n--)
			if ((m_events.get((int) n - 1).m_class & filter) != 0)
				found.add(n);
		return toArray(found);
	}

	public boolean EventHasSuppressLocation(EventData evt)
	{
		return evt.m_file != null && evt.m_line > 0;
	}

	public synchronized long[] SummaryGet(int what, int showSystem) throws BadValueException
	{
		if (what < 0)
			throw new BadValueException("Unknown summary " + what);
		long[] s = new long[14];
		if (what == 32) {
			try {
				int mode = (Integer) Files.getAttribute(file(m_program).toPath(), "unix:mode");
				s[13] = (mode & 04000) != 0 ? 1 : 0;
			}
			catch (java.io.IOException | RuntimeException e) {
			}
			return s;
		}
		for (int k = 0; k < KINDS.size(); k++) {
			long n = what == 2 ? m_created[k] : m_alive.get(k).size();
			s[SLOTS[k]] = n;
			s[0] += n;
		}
		return s;
	}

	public synchronized long[] AnalysisGet(int ruleNum)
	{
		if (ruleNum < 1 || ruleNum > m_violations.size())
			return new long[0];
		return toArray(m_violations.get(ruleNum - 1));
	}

	// ---- Statistics, attributes, profiling ----

	public String[] ObjectGetStatisticNames(int type, int flag) throws BadValueException
	{
		if (type != -8)
			throw new BadValueException("No statistics for object type " + type);
		return STATISTICS.clone();
	}

	private Attribute[] statistics()
	{
		return new Attribute[] {
			attribute(STATISTICS[0], -1, m_alive.get(THREAD).size(), m_maxThreads, null),
			attribute(STATISTICS[1], -1, m_holder.size(), m_maxHeld, null),
			attribute(STATISTICS[2], -1, m_locks, m_locks, null)
		};
	}

	public synchronized Attribute[] ObjectGetStatistics(ObjectData obj) throws NoSuchObjectException, OutOfScopeException
	{
		if (obj.m_type != -8)
			throw new NoSuchObjectException("No statistics for this object");
		if (m_proc == null)
			throw new OutOfScopeException("No program has run");
		return statistics();
	}

	public synchronized Attribute ObjectGetStat(ObjectData obj, String name) throws NoSuchObjectException
	{
		if (obj.m_type == -8)
			for (Attribute a : statistics())
				if (a.m_name.equals(name))
					return a;
		throw new NoSuchObjectException("No statistic " + name);
	}

	public long ObjectGetStatisticHelpID(String name)
	{
		int i = Arrays.asList(STATISTICS).indexOf(name);
		return i < 0 ? 0 : 600 + i;
	}

	public synchronized Attribute[] ObjectGetAttributes(ObjectData obj) throws BadValueException, NoSuchObjectException, OutOfScopeException
	{
		if (obj.m_type != -8)
			throw new NoSuchObjectException("No attributes for this object");
		if (m_proc == null)
			throw new OutOfScopeException("No program has run");
		return new Attribute[] {
			attribute("Program", 1, 0, 0, m_runProgram),
			attribute("Arguments", 1, 0, 0, String.join(" ", m_args)),
			attribute("Working Directory", 1, 0, 0, m_runDir),
			attribute("Process ID", 1, 0, 0, Long.toString(m_pid))
		};
	}

	public synchronized void ProfileEnable(String which, int mask) throws BadValueException
	{
		if (!"All".equals(which))
			throw new BadValueException("Unknown profile " + which);
		m_profileNext = mask != 0;
	}

	public synchronized ProfileTotal[] ProfileGetTotals(String which) throws BadValueException
	{
		if (!"All".equals(which))
			throw new BadValueException("Unknown profile " + which);
		if (!m_profiling)
			return new ProfileTotal[0];
		ProfileTotal t = new ProfileTotal();
		t.m_statisticName = STATISTICS[2];
		t.m_total = m_locks;
		return new ProfileTotal[] { t };
	}

	// ---- Symbols (ldd and nm) ----

	private Map<String, String> libraries(String program)
	{
		Map<String, String> libs = new TreeMap<>();
		for (String line : output("ldd", program).split("\n")) {
			String[] t = line.trim().split("\\s+");
			if (t.length >= 3 && t[1].equals("=>") && t[2].startsWith("/"))
				libs.put(t[0], t[2]);
		}
		m_libs = libs;
		return libs;
	}

	private String[] functions(String program, String name, String lib, String filePattern)
	{
		if (lib == null)
			return new String[0];
		String path = m_libs.get(lib);
		if (path == null)
			path = libraries(program).get(lib);
		if (path == null)
			return new String[0];
		TreeSet<String> found = new TreeSet<>();
		boolean anyFile = filePattern.equals("*");
		String out = anyFile ? output("nm", "-D", "--defined-only", path) : output("nm", "-D", "--defined-only", "-l", path);
		for (String line : out.split("\n")) {
			String[] t = line.trim().split("\\s+");
			if (t.length < 3 || !t[1].matches("[TtWi]"))
				continue;
			String function = t[2].replaceFirst("@.*", "");
			String source = t.length > 3 ? t[3].replaceFirst(":\\d+$", "") : null;
			if (glob(name, function) && (anyFile || source != null
				&& (glob(filePattern, source) || glob(filePattern, new File(source).getName()))))
				found.add(function);
		}
		return found.toArray(new String[0]);
	}

	// what 25: the program's shared libraries; what 6: the functions of library lib.
	public String[] SymbolFind(int what, String name, String lib, String file) throws BadValueException
	{
		String program;
		synchronized (this) {
			program = file(m_program).getPath();
		}
		if (what == 25)
		{
			List<String> found = new ArrayList<>();
			for (String l : libraries(program).keySet())
				if (glob(name, l))
					found.add(l);
			return found.toArray(new String[0]);
		}
		if (what == 6)
			return functions(program, name, lib, file);
		throw new BadValueException("Unknown symbol query " + what);
	}

	// ---- Trace file ----

	public synchronized void TraceOpen(String name) throws IOException
	{
		try {
			if (m_trace != null)
				m_trace.close();
			m_trace = null;
			m_trace = new BufferedWriter(new FileWriter(file(name)));
		}
		catch (java.io.IOException e) {
			throw new IOException(name + ": " + e.getMessage());
		}
	}

	public synchronized void TraceEnable(boolean on)
	{
		m_traceOn = on;
	}

	// ---- Rules ----

	public TemplateData[] TemplateGetAll()
	{
		return m_templates.clone();
	}

	public synchronized Rule[] RuleGetAll()
	{
		Rule[] all = new Rule[m_rules.length];
		for (int i = 0; i < all.length; i++)
			all[i] = m_rules[i].copy();
		return all;
	}

	public synchronized void RuleSet(Rule r)
	{
		m_rules[r.m_ruleNum - 1] = r.copy();
	}

	// A function rule is valid when it is enabled and its function is in its library.
	public boolean RuleValidate(Rule r)
	{
		if ((m_templates[r.m_templateNum - 1].m_templateFlags & 4) == 0)
			return true;
		if (!r.m_enabled || r.m_function == null)
			return false;
		String program;
		synchronized (this) {
			program = file(m_program).getPath();
		}
		return Arrays.asList(functions(program, r.m_function, r.m_library, "*")).contains(r.m_function);
	}

	public synchronized void RuleSuppress(int ruleNum, EventData evt)
	{
		if (evt == null)
			m_suppressed.add(ruleNum);
		else
			m_suppressedAt.add(ruleNum + " " + evt.m_file + ":" + evt.m_line);
	}
}
