/*
 * Unit-level checks of several program parts: FillEventList filling and backfilling event windows,
 * Flyover timing and mouse forwarding, VTDatabase per-run object registration and overflow
 * flushing, VTBorderPanel insets and painting, question dialogs, and GlobalState defaults and
 * persistence. The run helper starts the program on first use and runs a shell script straight
 * through ProgramModel, then waits for state 2. Each test builds the engine events it needs, so a
 * test relies on the latest run and not on the order tests run in.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Supplier;

import org.junit.Test;

public class PartsTest
{
	/**
	 * Set after the first run, so TestSupport.start runs only once in this class.
	 */
	static boolean started;

	static void run(String body) throws Exception
	{
		if (!started)
			TestSupport.start();
		started = true;
		ControlPanel cp = VTApp.getControlPanel();
		// The run starts directly with no dialog, no run options and empty arrays, so no
		// synchronised hold applies.
		ProgramModel.getInstance().runProgram(null, TestSupport.script(body).getPath(), new String[0], new String[0]);
		TestSupport.waitFor("the run", () -> cp.getState() == 2);
	}

	/** Records what it is told; sleeps in fillStarted when asked. */
	static class Rec implements FillListener
	{
		/**
		 * A Vector, because the listener methods are called on the filling thread while the test
		 * thread reads the log.
		 */
		Vector<String> log = new Vector<>();
		EventList list;
		long sleep;
		/**
		 * The sleep makes a fill last long enough to report progress, or to be stopped while it
		 * runs.
		 */
		public void fillStarted() { log.add("started"); try { Thread.sleep(sleep); } catch (InterruptedException e) { } }
		public void fillUpdate(int p, long s, int i, EventList l) { log.add("update " + p + " " + s); }
		public void fillDone(int i, EventList l) { list = l; log.add("done"); }
		public void fillPaused() { log.add("paused"); }
	}

	/**
	 * Lists the nonzero events of the first n slots as "i:e e e", where i is the first nonzero
	 * slot; events 4, 7 and 10 in slots 2 to 4 give "2:4 7 10". If every slot is zero it gives "".
	 */
	static String slots(EventList l, int n)
	{
		String s = "";
		for (int i = 0; i < n; i++)
			if (l.getEvent(i) != 0)
				s += (s.isEmpty() ? i + ":" : " ") + l.getEvent(i);
		return s;
	}

	/**
	 * Starts one fill and waits for done or paused; stopFilteringWait then makes sure no fill is
	 * still running before the result is read. The result is the last log entry plus the slots,
	 * when a list was handed over.
	 */
	static String fill(FillEventList f, Rec r, long start, int n, int filter, int dir, long max) throws Exception
	{
		r.log.clear();
		r.list = null;
		f.filter(start, n, filter, dir, 0, max);
		TestSupport.waitFor("fill", () -> r.log.contains("done") || r.log.contains("paused"));
		f.stopFilteringWait();
		return r.log.lastElement() + (r.list == null ? "" : " " + slots(r.list, n));
	}

	/**
	 * For example seq("done 0:", 1, 10, 1) gives "done 0:1 2 3 4 5 6 7 8 9 10", with no space
	 * after the colon.
	 */
	static String seq(String head, long from, long to, int step)
	{
		for (long e = from; e <= to; e += step)
			head += (head.endsWith(":") ? "" : " ") + e;
		return head;
	}

	@Test
	public void fillEventListFillsAroundTheStartBothWaysAndBackfills() throws Exception
	{
		// event 1 creates mutex 1; then for r = 1..100: 3r-1 lock, 3r unlock, 3r+1 create key r
		run("echo 'vt 1 create mutex 1'\ni=1\nwhile [ $i -le 100 ]; do\n"
			+ "echo 'vt 1 lock mutex 1'; echo 'vt 1 unlock mutex 1'; echo \"vt 1 create key $i\"; i=$((i+1)); done\n");
		FillEventList f = new FillEventList();
		Rec r = new Rec();
		f.addFillListener(r);
		// Going down from 150, the ten-slot window ends at the start (141 to 150); going up from
		// 100, it begins there (100 to 109).
		assertEquals(seq("done 0:", 141, 150, 1), fill(f, r, 150, 10, 0xffff, 1, 301));
		assertEquals(seq("done 0:", 100, 109, 1), fill(f, r, 100, 10, 0xffff, -1, 301));
		// going up near the newest event: the window is cut there and doesn't reach below the start
		assertEquals(seq("done 0:", 280, 289, 1), fill(f, r, 280, 10, 0xffff, -1, 301));
		// the first way runs out: the rest from the other way
		assertEquals(seq("done 0:", 1, 10, 1), fill(f, r, 5, 10, 0xffff, 1, 301));
		// not full: bottom-aligned
		assertEquals(seq("done 100:", 4, 301, 3), fill(f, r, 301, 200, 0x4, 1, 301));
		assertEquals(seq("done 100:", 4, 301, 3), fill(f, r, 1, 200, 0x4, -1, 301));
		// asked beyond the engine's events
		assertEquals("paused", fill(f, r, 400, 10, 0xffff, 1, 450));
		// a fill that runs past 1.25 s tells its progress
		r.sleep = 1300;
		fill(f, r, 150, 10, 0xffff, 1, 301);
		// The 1.3 s sleep in fillStarted pushes the fill past the threshold, so two updates are
		// logged before done.
		assertEquals("[started, update 0 150, update 100 50, done]", r.log.toString());
		// stopped while it runs: paused, and stopFilteringWait returns after it ended
		r.log.clear();
		f.filter(150, 10, 0xffff, 1, 0, 301);
		TestSupport.waitFor("start", () -> r.log.size() > 0);
		f.stopFilteringWait();
		assertEquals("[started, paused]", r.log.toString());
		f.exit();
		// exit ends the thread named FillEventList; the wait polls until no thread of that name is
		// left.
		TestSupport.waitFor("exit", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("FillEventList")));
		// up to N matches at or below the start, in as many batches as it takes
		assertEquals("0:294 296 297 299 300", slots(FillEventList.backfill(301, 5, 0x2), 5));
		assertEquals("2:4 7 10", slots(FillEventList.backfill(10, 5, 0x4), 5));
		assertEquals(0, FillEventList.backfill(400, 5, 0xffff).length());
	}

	/** What Flyover's caller hands in: the content's size and drawing, and a mouse listener. */
	static class Tip implements Render, FlyoverListener
	{
		Vector<String> got = new Vector<>();
		/**
		 * The width is 10 per character and the height 20, so "hello" measures 50 by 20.
		 */
		public int getWidth(Object o) { return 10 * o.toString().length(); }
		public int getHeight(Object o) { return 20; }
		public void render(Graphics g, Object o, Insets i) { g.drawString(o.toString(), i.left, i.top + 15); }
		public void flyoverMousePressed(MouseEvent e) { flyoverMouseClicked(e); }
		public void flyoverMouseReleased(MouseEvent e) { flyoverMouseClicked(e); }
		public void flyoverMouseClicked(MouseEvent e) { got.add(e.getID() + " " + e.getX() + " " + e.getY() + " " + e.getSource().getClass().getSimpleName()); }
	}

	@Test
	public void flyoverShowsAfterItsDelayUnlessRemovedAndPassesMouseEventsInParentCoordinates() throws Exception
	{
		Frame parent = new Frame();
		parent.setBounds(100, 50, 300, 200);
		parent.setVisible(true);
		TestSupport.waitFor("parent", parent::isShowing);
		Tip tip = new Tip();
		Flyover fly = new Flyover(parent, 4, Color.yellow, tip);
		fly.addFlyoverListener(tip);
		long t0 = System.currentTimeMillis();
		EventQueue.invokeAndWait(() -> fly.display(parent, 30, 40, "hello"));
		TestSupport.waitFor("flyover", fly::isShowing);
		// The flyover appears only after at least 700 ms.
		assertTrue(System.currentTimeMillis() - t0 >= 700);
		Point p = parent.getLocationOnScreen();
		// Its bounds are the parent's screen origin plus (30, 40), and the content plus the inset
		// of 4 on each side: 50 + 8 = 58 by 20 + 8 = 28.
		assertEquals(new Rectangle(p.x + 30, p.y + 40, 58, 28), fly.getBounds());
		EventQueue.invokeAndWait(() -> {
			fly.dispatchEvent(new MouseEvent(fly, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 6, 1, false));
			fly.dispatchEvent(new MouseEvent(fly, MouseEvent.MOUSE_CLICKED, 0, 0, 7, 8, 1, false));
		});
		// The press at (5,6) and the click at (7,8) reach the listener shifted by (30,40) with the
		// Frame as source; after the click the flyover is hidden.
		assertEquals("[501 35 46 Frame, 500 37 48 Frame]", tip.got.toString());
		assertFalse(fly.isShowing());
		// removed before the delay is up: never shown
		EventQueue.invokeAndWait(() -> { fly.display(parent, 0, 0, "x"); fly.remove(); });
		// The sleep is longer than the display delay, so a display removed before the delay ends
		// is shown at no point.
		Thread.sleep(1200);
		assertFalse(fly.isShowing());
		parent.dispose();
	}

	static String names(VTDatabase db, int type, long... ids)
	{
		String s = "";
		for (long id : ids)
			s += " " + Optional.ofNullable(db.lookupObject(id, type)).map(BaseData::getName).orElse("-");
		return s.trim();
	}

	@Test
	public void vtDatabaseRegistersEachRunsObjectsKeepsTheOverflowOrderedAndFlushesIt() throws Exception
	{
		run("echo 'vt 1 create thread 2'\nfor m in 7 300 0 250 201; do echo \"vt 2 create mutex $m\"; done\n"
			+ "echo 'vt 2 create sem 5'\n");
		VTDatabase db = VTDatabase.getInstance();
		// Type 20 holds threads and type 18 mutexes; the mutexes, created as 7, 300, 0, 250, 201,
		// are all found by id.
		assertEquals("Thread 1 Thread 2 -", names(db, 20, 1, 2, 3));
		assertEquals("Mutex 0 Mutex 7 Mutex 201 Mutex 250 Mutex 300 - -", names(db, 18, 0, 7, 201, 250, 300, 8, 260));
		// getObject throws for an unknown id of type 23, but for type 22 it creates an RWLockData
		// and registers it.
		assertThrows(com.dec.vt.lib.NoSuchObjectException.class, () -> db.getObject(5, 23));
		BaseData made = db.getObject(9, 22);
		assertTrue(made instanceof RWLockData && db.lookupObject(9, 22) == made);
		// a new run starts empty; the 50th overflow entry fills the vector and 37 uncolored go
		run("m=200; while [ $m -lt 250 ]; do echo \"vt 1 create mutex $m\"; m=$((m+1)); done\n");
		// The mutexes 200 to 236 that went are the 37 flushed entries; 237 and the ones after it
		// remain.
		assertEquals("- - Mutex 237", names(db, 18, 7, 236, 237));
		db.lookupObject(237, 18).m_colored = true;
		// 37 more objects fill the vector again; this time 238 to 274 are flushed, and the colored
		// 237 is kept.
		for (long m = 250; m < 287; m++)
			db.getObject(m, 18);
		// the colored one stays
		assertEquals("Mutex 237 - Mutex 275", names(db, 18, 237, 274, 275));
	}

	@Test
	public void borderPanelsKeepOffsetInsetThicknessAndTheNestedOneItsTitle() throws Exception
	{
		Insets nine = new Insets(9, 9, 9, 9);
		// Offset 2, inset 3 and thickness 4 add up to insets of 9.
		assertEquals(nine, new VTBorderPanel(2, 3, 4).getInsets());
		assertEquals(new Insets(2, 2, 2, 2), new VTBorderPanel(0, 0, -1).getInsets());
		VTBorderPanel.NestedBorderPanel nested = VTBorderPanel.createNestedBorderPanel("Title", 2, 3, 4, VTBorderPanel.PLAIN);
		assertEquals(nine, nested.getInsets());
		Frame f = new Frame();
		f.add(nested);
		f.setSize(300, 200);
		f.setVisible(true);
		TestSupport.waitFor("frame", f::isShowing);
		// the title adds half its height to offset and inset
		FontMetrics fm = nested.getFontMetrics(nested.getFont());
		// half is half the title's font height; it is added to both offset and inset, so in = 9 +
		// 2 × half.
		int half = (fm.getMaxAscent() + fm.getMaxDescent()) / 2, in = 9 + 2 * half;
		assertEquals(new Insets(in, in, in, in), nested.getInsets());
		Dimension size = nested.getSize();
		assertEquals(new Rectangle(in, in, size.width - 2 * in, size.height - 2 * in), nested.getNestedPanel().getBounds());
		// a plain border is black, 4 lines thick, offset by 2 plus half the title
		var img = new java.awt.image.BufferedImage(size.width, size.height, 1);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, size.width, size.height);
		nested.paint(g);
		String px = "";
		// Samples the low blue bit at mid height from x = 1 + half to 6 + half: white gives 1 and
		// black 0, so "100001" means four black columns starting at offset 2 + half.
		for (int x = 1 + half; x < 7 + half; x++)
			px += (img.getRGB(x, size.height / 2) & 1);
		assertEquals("100001", px);
		f.dispose();
	}

	/** Opens a modal dialog, presses button (null: closes it); returns answer, lines */
	static String answer(Supplier<Object> c, String title, String button) throws Exception
	{
		// The array carries the answer out of the queued call; it stays null until the dialog
		// returns, and that is what the wait below polls.
		Object[] got = new Object[1];
		TestSupport.later(() -> got[0] = c.get());
		Dialog d = TestSupport.dialog(title);
		if (button != null)
			TestSupport.press(d, button);
		else
			TestSupport.later(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		TestSupport.waitFor("answer", () -> got[0] != null);
		// The answer comes first, then the dialog's texts with newlines replaced by '/'.
		return got[0] + " " + TestSupport.texts(d).replace('\n', '/');
	}

	@Test
	public void questionDialogsGiveTheAnswerAndSaveDontAskAgain() throws Exception
	{
		run("true\n");
		ControlPanel cp = VTApp.getControlPanel();
		String[] lines = { "One rule fails", "prog", "Edit rules" }, buttons = { "Run Now", "Cancel" };
		Supplier<Object> q = () -> Util.showQuestionDialog(cp, "Q", null, lines, buttons, 0, 99L);
		assertEquals("0 One rule fails/prog/Edit rules/", answer(q, "Q", "Run Now"));
		// closing the window counts as the second button
		assertEquals("1 One rule fails/prog/Edit rules/", answer(q, "Q", null));
		// no title gives the default one; the no label comes first
		assertEquals("false One rule fails/prog/Edit rules/", answer(() -> Util.showYesNoDialog(cp, null, null, lines, "Quit", "Continue", -1L), "Answer Yes or No", "Quit"));

		YesNoDialog ask = new YesNoDialog(cp, "Ask", null, "Go on?", null, null, null, null, -1L, "NoAskGoOn");
		TestSupport.later(() -> ask.setVisible(true));
		TestSupport.dialog("Ask");
		// The "don't ask again" checkbox is the dialog's last component.
		Checkbox cb = (Checkbox)ask.getComponent(ask.getComponentCount() - 1);
		assertEquals("Don't ask me this again.", cb.getLabel());
		TestSupport.later(() -> cb.dispatchEvent(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb, ItemEvent.SELECTED)));
		TestSupport.press(ask, "Yes");
		TestSupport.waitFor("closed", () -> !ask.isShowing());
		assertTrue(ask.getAnswer() && cb.getState());
		GlobalState.getInstance().save();
		// The checked box is saved under its key, NoAskGoOn, in .vtini in the test home.
		assertTrue(Files.readString(new File(TestSupport.HOME, ".vtini").toPath()).contains("NoAskGoOn=true"));
	}

	static GlobalState fresh() throws Exception
	{
		// The private constructor gives a new GlobalState that reads .vtini from scratch, separate
		// from the shared instance.
		var c = GlobalState.class.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	static String get(GlobalState g, String... names)
	{
		String s = "";
		for (String n : names)
			s += " " + g.getString(n);
		return s.trim();
	}

	@Test
	public void globalStateFillsFirstRunDefaultsAndSavesAndLoads() throws Exception
	{
		File ini = new File(TestSupport.HOME, ".vtini");
		TestSupport.HOME.mkdirs();
		// With no .vtini, the first-run defaults are filled in.
		ini.delete();
		GlobalState g = fresh();
		assertEquals("2 250 12 128 true false",
			get(g, "UpdateInterval", "CPCoordX", "FontSize", "LinkColor", "DoesTSE", "DoesKey"));
		assertEquals(g.getString("RunFile") + ".trc", g.getString("ReplayFile"));
		// By default every class bit in 0xffff is set except 0x20, 0x4 and 0x1000.
		assertEquals(0xffff & ~0x20 & ~0x4 & ~0x1000, g.GetEventClasses());
		g.set("DoesKey", true);
		g.set("DoesLibc", true);
		g.set("DoesTSE", false);
		g.set("FontSize", 20);
		g.set("Version", "old");
		g.save();
		g = fresh();
		// After DoesKey and DoesLibc are turned on and DoesTSE off, bits 0x4 and 0x1000 are set
		// again and 0x40 is cleared.
		assertEquals(0xffff & ~0x40 & ~0x20, g.GetEventClasses());
		assertEquals("20 2", get(g, "FontSize", "UpdateInterval"));
		// The stored "old" version is not what comes back after loading.
		assertNotEquals("old", g.getString("Version"));
		// a saved state with a version gets no defaults, but FontSize and LinkColor
		Files.writeString(ini.toPath(), "Version=1\nSpeed=3\n");
		// Speed is loaded as saved; UpdateInterval gets no default and is null.
		assertEquals("3 null 12 128", get(fresh(), "Speed", "UpdateInterval", "FontSize", "LinkColor"));
	}
}
