/*
 * Drives the Summary window through several runs in one session. open() presses Summary and finds
 * the SummaryView now showing. run() starts a script with or without profiling and returns once
 * the control panel is in state 1 and the event queue has drained; finish() waits for state 2 and
 * drains again. The tests read the counters on tab 1, the violation list on tab 0, the statistic
 * graphs on tab 2 and the program attributes on tab 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class SummaryTest
{
	static ControlPanel cp;

	/** One session for all cases: the Run dialog stays bound to the first main window. */
	@BeforeClass
	public static void start() throws Exception
	{
		TestSupport.start();
		cp = VTApp.getControlPanel();
	}

	static SummaryView open() throws Exception
	{
		TestSupport.press(cp, "Summary");
		// The array lets the lambda hand back the window it found.
		final SummaryView[] v = new SummaryView[1];
		TestSupport.waitFor("summary", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof SummaryView && w.isShowing())
					v[0] = (SummaryView)w;
			return v[0] != null;
		});
		return v[0];
	}

	static File run(String events, boolean profile) throws Exception
	{
		File prog = TestSupport.script(events);
		TestSupport.press(cp, "Run...");
		RunDialog rd = (RunDialog)TestSupport.dialog("Run Program");
		rd.programComboBox.setText(prog.getPath());
		rd.profileCheckbox.setState(profile);
		TestSupport.press(rd, "Run");
		TestSupport.waitFor("the run to start", () -> cp.getState() == 1);
		// Draining the queue lets the display handle what the start of the run posted before
		// anything is read.
		EventQueue.invokeAndWait(() -> {});
		return prog;
	}

	static void dismiss(SummaryView sv) throws Exception
	{
		TestSupport.press(sv, "Dismiss");
		TestSupport.waitFor("dismissed", () -> !sv.isShowing());
	}

	static void finish() throws Exception
	{
		TestSupport.waitFor("the run to finish", () -> cp.getState() == 2);
		EventQueue.invokeAndWait(() -> {});
	}

	@Test
	public void countersFollowTheRunAndDismissGivesAFreshView() throws Exception
	{
		SummaryView old = open();
		EventQueue.invokeAndWait(() -> old.setTab(1));
		String oldTotal = old.m_tthreads.getText();
		dismiss(old);
		SummaryView sv = open();
		// After Dismiss, pressing Summary gives a different SummaryView.
		assertNotSame(old, sv);
		EventQueue.invokeAndWait(() -> sv.setTab(1));

		File prog = run("echo 'vt 1 create thread 2'\necho 'vt 1 create thread 3'\necho 'vt 2 create mutex 7'\n"
			+ "echo 'vt 2 create cond 8'\necho 'vt 2 create rwlock 9'\necho 'vt 3 create rwlock 10'\n"
			+ "sleep 2\necho 'vt 2 destroy rwlock 9'\necho 'vt 3 destroy thread 3'\n"
			+ "echo 'vt 2 destroy thread 2'\n", false);
		// Before the sleep, threads 1, 2 and 3 and rwlocks 9 and 10 exist, so the current counts
		// are 3 and 2.
		TestSupport.waitFor("counts while running", () -> sv.m_threads.getText().equals("3"));
		assertEquals("2", sv.m_rws.getText());
		finish();
		String[] now = {sv.m_threads.getText(), sv.m_mutexes.getText(), sv.m_conds.getText(),
			sv.m_rws.getText()};
		String[] total = {sv.m_tthreads.getText(), sv.m_tmutexes.getText(), sv.m_tconds.getText(),
			sv.m_trws.getText()};
		// After the destroys only thread 1, mutex 7, cond 8 and rwlock 10 remain, while the totals
		// count every one created: three threads and two rwlocks.
		assertEquals("[1, 1, 1, 1]", java.util.Arrays.toString(now));
		assertEquals("[3, 1, 1, 2]", java.util.Arrays.toString(total));
		assertEquals(cp.getApplicationTime(), sv.m_applicationTime.getText());
		// the dismissed view is no longer updated
		assertEquals(oldTotal, old.m_tthreads.getText());

		EventQueue.invokeAndWait(() -> sv.setTab(3));
		// Tab 3 lists the program's path first.
		assertTrue(TestSupport.texts(sv.m_attributePanel).startsWith("Program:\n" + prog.getPath() + "\n"));
	}

	@Test
	public void analysisListsRule2ViolationsAndANewRunClearsThem() throws Exception
	{
		SummaryView old = open();
		EventQueue.invokeAndWait(() -> old.setTab(0));
		// Thread 2 ends while still holding mutex 7; that fourth event is reported as
		// Thread.ExitHoldingMutex.
		run("echo 'vt 1 create thread 2'\necho 'vt 2 create mutex 7'\n"
			+ "echo 'vt 2 lock mutex 7 a.c:4'\necho 'vt 2 destroy thread 2 a.c:9'\n", false);
		finish();
		// listed in the open view, and on the first page of one opened after the run
		dismiss(old);
		SummaryView sv = open();
		// The violation appears both in the view open during the run and in one opened after it.
		for (SummaryView v : new SummaryView[] {old, sv})
		{
			Component[] rows = v.m_observations.getComponents();
			assertEquals(1, rows.length);
			assertTrue(TestSupport.texts((Container)rows[0]).startsWith("Event 4: Thread.ExitHoldingMutex\n"));
		}

		// a run without violations: "There are none." as soon as it starts and at its end
		run("sleep 2\necho 'vt 1 create mutex 7'\n", false);
		// The two-second sleep keeps the run going, so the empty-list label is checked while it
		// runs and again after finish.
		Component[] rows = sv.m_observations.getComponents();
		assertEquals(1, rows.length);
		assertTrue(rows[0] instanceof jclass.bwt.JCLabel);
		finish();
		rows = sv.m_observations.getComponents();
		assertEquals(1, rows.length);
		assertTrue(rows[0] instanceof jclass.bwt.JCLabel);
	}

	/** Pixels of the plotted line in a statistic's graph. */
	static int plotted(Component c) throws Exception
	{
		// The graph is painted into an off-screen image on the AWT thread, and the pixels in
		// ColorDatabase color 2 are counted.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> c.paint(img.getGraphics()));
		int n = 0, line = ColorDatabase.getInstance().getColor(2).getRGB();
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == line)
					n++;
		return n;
	}

	static void click(Component c)
	{
		// A press at (5, 5) inside the graph, handed to TestSupport.later.
		TestSupport.later(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false)));
	}

	@Test
	public void statisticsGraphGrowsAndAProfiledOneOpensTheProfileGraph() throws Exception
	{
		SummaryView sv = open();
		EventQueue.invokeAndWait(() -> sv.setTab(2));
		run("echo 'vt 1 create mutex 7'\necho 'vt 1 lock mutex 7'\necho 'vt 1 unlock mutex 7'\n"
			+ "echo 'vt 1 lock mutex 7'\necho 'vt 1 unlock mutex 7'\nsleep 2\n", true);
		// Tab 2 holds three graphs, each the first child of its cell; the first and third are the
		// ones named threads and locks here.
		Container graphs = (Container)sv.statPanel.getComponent(0);
		assertEquals(3, graphs.getComponentCount());
		Component threads = ((Container)graphs.getComponent(0)).getComponent(0);
		Component locks = ((Container)graphs.getComponent(2)).getComponent(0);
		int early = plotted(threads);
		finish();
		// More of the line is drawn after the run than while it ran.
		assertTrue(plotted(threads) > early);

		// The run was profiled, so pressing the locks graph opens a ProfileGraph titled Profile:
		// Mutex Locks.
		click(locks);
		TestSupport.waitFor("profile graph", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof ProfileGraph && w.isShowing())
					return ((Frame)w).getTitle().equals("Profile: Mutex Locks");
			return false;
		});
		// a statistic without profile totals shows its help, absent here
		click(threads);
		TestSupport.press(TestSupport.dialog("Error"), "OK");
	}
}
