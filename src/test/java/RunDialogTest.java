/*
 * Exercises the Run Program dialog from the main control panel: what a run shows live and at its
 * end, and the choices saved in .vtini and restored. It also covers the three "..." file choosers,
 * the errors for bad directories and programs, the prompts raised by invalid rules, and the
 * instrumenting step for binaries. open() is the common entry point: it cancels any Run dialog
 * left showing, opens one afresh and switches the trace off. run() presses Run and waits until the
 * dialog is gone and the control panel reports state 2, the state these tests treat as finished.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Run dialog: what a run shows, the choices kept, browsing, and the error paths of Run. */
public class RunDialogTest
{
	static ControlPanel cp;

	@BeforeClass
	public static void start() throws Exception
	{
		TestSupport.start();
		cp = VTApp.getControlPanel();
	}

	/** Run... in the main window, after a dialog left open by another test is cancelled. */
	static RunDialog open() throws Exception
	{
		// The same RunDialog instance is shown again each time, so one left showing by an earlier
		// test must be cancelled before Run... is pressed.
		RunDialog old = RunDialog.getInstance();
		if (old != null && old.isShowing())
			TestSupport.press(old, "Cancel");
		TestSupport.waitFor("run dialog hidden", () -> old == null || !old.isShowing());
		TestSupport.press(cp, "Run...");
		RunDialog rd = (RunDialog)TestSupport.dialog("Run Program");
		// Switching the trace off and emptying its name keeps a trace asked for in one test out of
		// the next run.
		rd.logCheckbox.setState(false);
		rd.logComboBox.setText("");
		return rd;
	}

	static RunDialog open(File prog) throws Exception
	{
		RunDialog rd = open();
		rd.programComboBox.setText(prog.getPath());
		rd.wdComboBox.setText(prog.getParent());
		return rd;
	}

	static void click(Component c)
	{
		// Fires the button's action as a press would, handed to TestSupport.later; browse() then
		// looks the chooser up by its title.
		TestSupport.later(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
	}

	/** Answers the dialog with button and checks it showed text. */
	static void answer(String title, String text, String button) throws Exception
	{
		// The shown text is the assertion message, so a failure prints what the dialog actually
		// said.
		String shown = TestSupport.texts(TestSupport.answer(title, button));
		assertTrue(shown, shown.contains(text));
	}

	static void run(RunDialog rd) throws Exception
	{
		TestSupport.press(rd, "Run");
		// The dialog hiding alone does not mean the run is over, so state 2 is awaited as well.
		TestSupport.waitFor("the run to finish", () -> !rd.isShowing() && cp.getState() == 2);
	}

	static String read(File f) throws Exception
	{
		return Files.readString(f.toPath());
	}

	@Test
	public void runShowsRunningEventsAndFinishedWithItsTimeAndRecordsTheTraceWhenAsked() throws Exception
	{
		// The sleep between the two events gives time to see a count of 2 while the program still
		// runs, and it sets the lower end of the time check.
		File prog = TestSupport.script("echo 'vt 1 create thread 2'\nsleep 3\necho 'vt 1 create thread 3'\n");
		TestSupport.press(cp, "Summary");
		TestSupport.waitFor("summary", () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof SummaryView && w.isShowing()));
		SummaryView sv = (SummaryView)Arrays.stream(Window.getWindows()).filter(w -> w instanceof SummaryView).findFirst().get();
		// Tab 1 holds the totals read from m_tthreads.
		TestSupport.later(() -> sv.setTab(1));
		RunDialog rd = open(prog);
		Checkbox log = rd.logCheckbox;
		TestSupport.later(() -> {
			log.setState(true);
			// setState fires no item event, so one is dispatched for the dialog to fill in a trace
			// name taken from the program name, prog.sh.trc.
			log.dispatchEvent(new ItemEvent(log, ItemEvent.ITEM_STATE_CHANGED, log, ItemEvent.SELECTED));
		});
		TestSupport.waitFor("trace name", () -> rd.logComboBox.getText().equals("prog.sh.trc"));
		TestSupport.press(rd, "Run");
		TestSupport.waitFor("first events in the summary", () -> sv.m_tthreads.getText().equals("2"));
		assertEquals("Running", cp.stateLabel.getText());
		TestSupport.waitFor("the run to finish", () -> cp.getState() == 2);
		assertEquals("Finished", cp.stateLabel.getText());
		assertEquals("3", sv.m_tthreads.getText());
		// The pattern accepts any reported time from 2 to 9 seconds around the 3-second sleep.
		assertTrue(cp.timeLabel.getText(), cp.timeLabel.getText().matches("Application Time: 00:00:0[2-9]"));
		File trace = new File(prog.getParent(), "prog.sh.trc");
		assertEquals("vt 1 create thread 2\nvt 1 create thread 3\n", read(trace));

		// open() switches the trace off, so this second run must leave the trace file as the first
		// run wrote it.
		run(open(prog));
		assertEquals("vt 1 create thread 2\nvt 1 create thread 3\n", read(trace));
	}

	@Test
	public void choicesAreShownAgainAtTheNextStartAndCancelPutsBackWhatWasShown() throws Exception
	{
		File prog = TestSupport.script("exit 0\n");
		RunDialog rd = open(prog);
		rd.argsComboBox.setText("x y");
		rd.envPanel.m_varField.setText("A=1");
		rd.synchCheckbox.setState(true);
		rd.profileCheckbox.setState(true);
		run(rd);
		// Saving .vtini, loading it into a fresh SavedState and building a new RunDialog from it
		// stands in for the program's next start.
		GlobalState.getInstance().save();
		SavedState loaded = new SavedState(new File(TestSupport.HOME, ".vtini").getPath());
		loaded.loadState();
		GlobalState.getInstance().m_savedState = loaded;
		TestSupport.later(() -> new RunDialog(cp));
		// The constructor replaces the instance getInstance returns; waiting for that change makes
		// sure open() shows the rebuilt dialog.
		TestSupport.waitFor("new dialog", () -> RunDialog.getInstance() != rd);
		RunDialog nd = open();
		// The second pass proves that after Cancel the same dialog shows the saved values again,
		// not the edits made before cancelling; open() clears the trace fields, so those are not
		// checked.
		for (int i = 0; i < 2; i++)
		{
			assertEquals(prog.getPath(), nd.programComboBox.getText());
			assertEquals("x y", nd.argsComboBox.getText());
			assertEquals(prog.getParent(), nd.wdComboBox.getText());
			assertEquals("A=1", nd.envPanel.getVarAt(0));
			assertTrue(nd.synchCheckbox.getState());
			assertTrue(nd.profileCheckbox.getState());
			nd.programComboBox.setText("other");
			nd.argsComboBox.setText("z");
			nd.wdComboBox.setText("/");
			nd.synchCheckbox.setState(false);
			nd.profileCheckbox.setState(false);
			TestSupport.press(nd, "Cancel");
			TestSupport.waitFor("hidden", () -> !nd.isShowing());
			assertSame(nd, open());
		}
	}

	/** Presses a "..." button, types a path in the chooser, OK; returns what the chooser listed. */
	static java.util.List<String> browse(Button dots, String title, String typed) throws Exception
	{
		click(dots);
		VTUnixDirectoryDialog d = (VTUnixDirectoryDialog)TestSupport.dialog(title);
		// The list is read before the path is typed, so the items returned are what the chooser
		// first showed for the directory.
		String[] items = d.m_list.getItems();
		d.m_pathField.setText(typed);
		TestSupport.press(d, "OK");
		TestSupport.waitFor(title + " closed", () -> !d.isShowing());
		return Arrays.asList(items);
	}

	@Test
	public void dotsButtonsBrowseForAnExecutableADirectoryAndATraceFile() throws Exception
	{
		File prog = TestSupport.script("exit 0\n");
		File dir = prog.getParentFile();
		new File(dir, "sub").mkdir();
		Files.writeString(new File(dir, "notes.txt").toPath(), "x");
		Files.writeString(new File(dir, "old.trc").toPath(), "x");
		RunDialog rd = open();
		rd.programComboBox.setText(dir + "/");
		rd.wdComboBox.setText("");
		// The program chooser lists directories and prog.sh but neither notes.txt nor old.trc;
		// sub/../prog.sh resolves to the program's full path, and the empty working directory is
		// filled with its directory.
		assertEquals(Arrays.asList("../", "sub/", "prog.sh"), browse(rd.programDotsButton, "Program to Run", "sub/../prog.sh"));
		assertEquals(prog.getPath(), rd.programComboBox.getText());
		assertEquals(dir.getPath(), rd.wdComboBox.getText());
		// The working-directory chooser lists directories only, and the relative sub is resolved
		// against the directory already named.
		assertEquals(Arrays.asList("../", "sub/"), browse(rd.wdDotsButton, "Working Directory", "sub"));
		assertEquals(dir + "/sub", rd.wdComboBox.getText());
		rd.logComboBox.setText(dir + "/");
		// The trace chooser lists directories and .trc files, and ./new.trc is resolved in the
		// directory typed before.
		assertEquals(Arrays.asList("../", "sub/", "old.trc"), browse(rd.logDotsButton, "Log File", "./new.trc"));
		assertEquals(dir + "/new.trc", rd.logComboBox.getText());
	}

	@Test
	public void badDirectoryOrProgramIsReportedAndTheDialogStaysUsable() throws Exception
	{
		File prog = TestSupport.script("exit 0\n");
		Files.writeString(new File(prog.getParent(), "data").toPath(), "x");
		File bad = new File(prog.getParent(), "bad.sh");
		Files.writeString(bad.toPath(), "#!/no/such/shell\n");
		bad.setExecutable(true);
		RunDialog rd = open(prog);
		rd.wdComboBox.setText("/no/such/dir");
		TestSupport.press(rd, "Run");
		answer("Error", "The working directory /no/such/dir does not exist.", "OK");
		rd.wdComboBox.setText(prog.getParent());
		// Three failures in turn: a name that is not there, a plain data file, and a script whose
		// interpreter line names a shell that does not exist.
		String[][] cases = { { "missing", "does not exist" }, { "data", "is not an executable program" },
			{ "bad.sh", "could not be run" } };
		for (String[] c : cases)
		{
			rd.programComboBox.setText(c[0]);
			TestSupport.press(rd, "Run");
			answer("Error", c[1], "OK");
		}
		assertTrue(rd.isShowing());
		// A bare name is taken relative to the valid working directory, as missing and data were
		// above.
		rd.programComboBox.setText("prog.sh");
		run(rd);
	}

	/** Switches rules 3 (with a function that isn't there) and 4 on or off in Edit Rules. */
	static void rules(RunDialog rd, boolean on) throws Exception
	{
		TestSupport.press(rd, "Edit Rules...");
		Dialog d = TestSupport.dialog("Rules");
		// Only the direct children of the dialog's first component are scanned, where the rule
		// checkboxes and the function panel are expected.
		for (Component c : ((Container)d.getComponent(0)).getComponents())
		{
			if (c instanceof Checkbox && ((Checkbox)c).getLabel().matches("Function.Called|Mutex.LockOrder"))
				((Checkbox)c).setState(on);
			if (c instanceof TemplateArgPanelProgRef)
			{
				((TemplateArgPanelProgRef)c).m_functionField.setText("no_such_function");
				((TemplateArgPanelProgRef)c).libPanel.setText("libc.so.6");
			}
		}
		TestSupport.press(d, "OK");
		TestSupport.waitFor("rules closed", () -> !d.isShowing());
	}

	@Test
	public void invalidRulesAskRunNowOrCancelAndARuleNeedingATraceWantsItsName() throws Exception
	{
		File prog = TestSupport.script("exit 0\n");
		RunDialog rd = open(prog);
		rules(rd, true);
		TestSupport.press(rd, "Run");
		// Cancelling the first Invalid Rules prompt keeps the Run dialog open for the second
		// attempt.
		answer("Invalid Rules", "One rule fails validation against this program:", "Cancel");
		TestSupport.press(rd, "Run");
		answer("Invalid Rules", prog.getPath(), "Run Now");
		// Run Now with no trace named still stops: the switched-on rule raises an error and the
		// dialog stays open.
		answer("Error", "A rule that is switched on needs a trace file.", "OK");
		assertTrue(rd.isShowing());
		rd.logComboBox.setText(prog.getParent() + "/t.trc");
		TestSupport.press(rd, "Run");
		answer("Invalid Rules", "Edit rules", "Run Now");
		TestSupport.waitFor("the run to finish", () -> !rd.isShowing() && cp.getState() == 2);
		// Switching the rules back off keeps them from raising Invalid Rules in later runs.
		rules(open(prog), false);
	}

	@Test
	public void aBinaryIsInstrumentedWithTheEditedCommandOrTheRunIsCancelled() throws Exception
	{
		File tru = new File(Files.createTempDirectory("inst").toFile(), "tru");
		// A copy of /bin/true in a fresh directory gives a binary rather than a script, and a
		// binary brings up the Instrument Program dialog.
		Files.copy(new File("/bin/true").toPath(), tru.toPath());
		tru.setExecutable(true);
		RunDialog rd = open(tru);
		TestSupport.press(rd, "Run");
		AtomInstDialog ai = (AtomInstDialog)TestSupport.dialog("Instrument Program");
		// The proposed command is ldd followed by the program path.
		assertEquals("ldd " + tru.getPath(), ai.m_commandField.getText());
		TestSupport.press(ai, "Cancel");
		TestSupport.waitFor("instrument closed", () -> !ai.isShowing());
		assertTrue(rd.isShowing());
		TestSupport.press(rd, "Run");
		AtomInstDialog ai2 = (AtomInstDialog)TestSupport.dialog("Instrument Program");
		// The edited command runs instead; it creates its file in the program's directory, which
		// open(tru) also made the working directory.
		ai2.m_commandField.setText("touch instrumented");
		TestSupport.press(ai2, "OK");
		TestSupport.waitFor("the run to finish", () -> !rd.isShowing() && cp.getState() == 2);
		assertTrue(new File(tru.getParent(), "instrumented").exists());
		// The starting program stays the copied binary.
		assertEquals(tru.getPath(), ProgramModel.getInstance().getStartingProgramFile());
	}
}
