/*
 * Starts the program once, then runs small shell scripts that print "vt" event lines as
 * synchronised runs through the Run dialog, and works the alarm dialogs that rule violations open.
 * The tests check what an alarm shows, how a held program goes on, what gets traced, and how
 * suppression works. The helper run builds and starts the script, next acknowledges one alarm and
 * returns the following one, shown reads a label's text by reflection, and click sends a mouse
 * press and click to a label. Each test ends by waiting for control panel state 2, the run's end,
 * so the next test starts from a finished run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dec.vt.lib.EventDB;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import jclass.bwt.JCLabel;
import org.junit.BeforeClass;
import org.junit.Test;

public class AlarmTest
{
	@BeforeClass
	public static void startProgram() throws Exception
	{
		// The program is started once for the whole class, so every test shares the same control
		// panel and event database.
		TestSupport.start();
	}

	/** Runs, synchronised, a program that prints these event lines (without "vt"). */
	private static File run(String... events) throws Exception
	{
		StringBuilder body = new StringBuilder();
		// Each event becomes a quoted echo line; for example "1 create mutex 5" is written as echo
		// 'vt 1 create mutex 5'.
		for (String e : events)
			body.append("echo 'vt ").append(e).append("'\n");
		File prog = TestSupport.script(body.toString());
		TestSupport.press(VTApp.getControlPanel(), "Run...");
		RunDialog rd = (RunDialog)TestSupport.dialog("Run Program");
		rd.programComboBox.setText(prog.getPath());
		// The working directory is the script's folder, so a relative source name such as a.c is
		// looked up beside the script.
		rd.wdComboBox.setText(prog.getParent());
		// The run is synchronised, so the program is held while an alarm is open; the held-program
		// test depends on this.
		rd.synchCheckbox.setState(true);
		TestSupport.press(rd, "Run");
		return prog;
	}

	/** Presses OK on an alarm and returns the next one. */
	private static AlarmDialog next(AlarmDialog before) throws Exception
	{
		TestSupport.press(before, "OK");
		// The lookup for the next alarm happens only after this one has gone, so it finds the
		// following alarm and not this one again.
		TestSupport.waitFor("the alarm to close", () -> !before.isShowing());
		return (AlarmDialog)TestSupport.dialog("Alarm");
	}

	/** The text a JCLabel shows, read from the runs of its JCString. */
	private static String shown(JCLabel label) throws Exception
	{
		// The text is read through the private fields m_string, m_runs and m_text, and each run's
		// text is joined in order; if a field name differs, getDeclaredField throws.
		Field string = JCLabel.class.getDeclaredField("m_string");
		string.setAccessible(true);
		Object s = string.get(label);
		Field runs = s.getClass().getDeclaredField("m_runs");
		runs.setAccessible(true);
		StringBuilder sb = new StringBuilder();
		for (Object run : (Iterable<?>)runs.get(s))
		{
			Field text = run.getClass().getDeclaredField("m_text");
			text.setAccessible(true);
			sb.append(text.get(run));
		}
		return sb.toString();
	}

	private static void click(JCLabel label)
	{
		// A press and then a click, both at (2,2) with a click count of 1, are queued through
		// TestSupport.later.
		TestSupport.later(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 2, 2, 1, false)));
		TestSupport.later(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
	}

	@Test
	public void violationOpensTheWholeAlarmWithTheRuleNameAndDetails() throws Exception
	{
		// Event 2 unlocks mutex 5 from thread 2, which does not own it; the third event lets the
		// run go on past the alarm.
		File prog = run("1 create mutex 5 a.c:3", "2 unlock mutex 5 a.c:9", "1 create thread 3");
		// a.c gets 12 lines, so location a.c:9 is a real line when the source window opens it.
		Files.writeString(new File(prog.getParentFile(), "a.c").toPath(), "int x;\n".repeat(12));
		AlarmDialog alarm = (AlarmDialog)TestSupport.dialog("Alarm");
		assertEquals("Error: Mutex.UnlockNotOwner", shown(alarm.nameLabel));
		assertTrue(alarm.okButton.isShowing());
		assertTrue(TestSupport.texts(alarm.detailsPanel).startsWith("Event:\n2\nThread:\n2\nObject:\nMutex 5\n"));
		assertEquals("a.c:9", shown(alarm.detailsPanel.locationLabel));

		click(alarm.nameLabel);
		assertTrue(TestSupport.texts(TestSupport.dialog("Error")).startsWith("Help is not available."));
		TestSupport.press(TestSupport.dialog("Error"), "OK");
		click(alarm.detailsPanel.locationLabel);
		TestSupport.waitFor("the source window", () -> Arrays.stream(Window.getWindows()).anyMatch(w ->
			w instanceof SourceView && w.isShowing() && ((SourceView)w).getTitle().endsWith("/a.c")));
		TestSupport.press(alarm, "OK");
		TestSupport.waitFor("the run to finish", () -> VTApp.getControlPanel().getState() == 2);
	}

	@Test
	public void heldProgramGoesOnAfterContinueOrAfterPauseAndTheMainWindowsContinue() throws Exception
	{
		ControlPanel cp = VTApp.getControlPanel();
		EventDB db = ProgramModel.getEventDB();
		File prog = run("1 create mutex 5", "2 unlock mutex 5 a.c:9", "1 create thread 3",
			"2 unlock mutex 5 b.c:9", "1 create thread 4", "2 unlock mutex 5 c.c:9",
			"2 lock mutex 5 c.c:12", "2 destroy thread 2 c.c:14");
		AlarmDialog alarm = (AlarmDialog)TestSupport.dialog("Alarm");
		Thread.sleep(2500);
		// Held: even after 2.5 s the last event is still the violating event 2, and the state is
		// 3.
		assertEquals(2, db.EventGetLast());
		assertEquals(3, cp.getState());

		// Continue, with the trace box: no trace file is open, so its name is asked first.
		alarm.logCheckbox.setState(true);
		TestSupport.press(alarm, "OK");
		LogDialog log = (LogDialog)TestSupport.dialog("Trace File");
		File trace = new File(prog.getParentFile(), "run.trc");
		log.fileField.setText(trace.getPath());
		TestSupport.press(log, "OK");
		TestSupport.waitFor("the alarm to close", () -> !alarm.isShowing());
		AlarmDialog second = (AlarmDialog)TestSupport.dialog("Alarm");
		// The second violation is event 4, at b.c:9.
		assertEquals(4, db.EventGetLast());

		// Pause, stopping the trace: the program stays held until the main window's Continue.
		second.pauseCheckbox.setState(true);
		second.logCheckbox.setState(true);
		TestSupport.press(second, "OK");
		Thread.sleep(2500);
		assertFalse(second.isShowing());
		assertEquals(4, db.EventGetLast());
		// With Pause set, the program stays at event 4 in state 3 after the alarm closes.
		assertEquals(3, cp.getState());
		TestSupport.press(cp, "Continue");
		AlarmDialog third = (AlarmDialog)TestSupport.dialog("Alarm");
		assertEquals(6, db.EventGetLast());

		// The main window's Continue with the alarm open ends it; the next violation opens its own.
		TestSupport.press(cp, "Continue");
		TestSupport.waitFor("the alarm to close", () -> !third.isShowing());
		AlarmDialog fourth = (AlarmDialog)TestSupport.dialog("Alarm");
		// Events 7 and 8 lock mutex 5 and end thread 2, so the fourth alarm is the
		// exit-while-holding warning at event 8.
		assertEquals("Warning: Thread.ExitHoldingMutex", shown(fourth.nameLabel));
		TestSupport.press(fourth, "OK");
		TestSupport.waitFor("the run to finish", () -> cp.getState() == 2);
		assertEquals(8, db.EventGetLast());
		// Only events 3 and 4 are traced: tracing began when the first alarm was acknowledged and
		// ended when the second alarm's trace box was set. Each line keeps its "vt " prefix.
		assertEquals("vt 1 create thread 3\nvt 2 unlock mutex 5 b.c:9\n", Files.readString(trace.toPath()));
	}

	@Test
	public void suppressionStopsLaterReportsOfTheRuleAtItsLocationOrEverywhere() throws Exception
	{
		// Events 2 to 5 each unlock a mutex that thread 2 does not own, at a.c:9, a.c:9, b.c:9 and
		// c.c:9.
		run("1 create mutex 5", "2 unlock mutex 5 a.c:9", "2 unlock mutex 5 a.c:9",
			"2 unlock mutex 5 b.c:9", "2 unlock mutex 5 c.c:9", "1 create thread 3");
		AlarmDialog alarm = (AlarmDialog)TestSupport.dialog("Alarm");
		alarm.suppressHereCheckbox.setState(true);
		// Suppressing at the location silences event 3, which is the same rule at a.c:9, so the
		// next alarm is event 4.
		AlarmDialog second = next(alarm);
		assertEquals(4, ProgramModel.getEventDB().EventGetLast());
		second.suppressCheckbox.setState(true);
		TestSupport.press(second, "OK");
		TestSupport.waitFor("the run to finish", () -> VTApp.getControlPanel().getState() == 2);
		// An empty invokeAndWait lets the events already queued be handled before the checks.
		EventQueue.invokeAndWait(() -> {});
		// Only events 2 and 4 are recorded for analysis 1; events 3 and 5 were suppressed.
		assertArrayEquals(new long[] {2, 4}, ProgramModel.getEventDB().AnalysisGet(1));
		assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof AlarmDialog && w.isShowing()));
	}
}
