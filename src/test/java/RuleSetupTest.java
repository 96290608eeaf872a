/*
 * Drives the rule editor reached from the Run dialog's Edit Rules... button, with /bin/ls as the
 * program the rules are checked against. Each test opens the Rules dialog from the one shared Run
 * dialog. It edits checkboxes and the function and library fields of the first
 * TemplateArgPanelProgRef, sometimes through the Function Select Browser, then closes with OK or
 * Cancel and inspects the engine's rule list and RuleSetupDialog's validation. The helpers find
 * widgets by type with a recursive walk of the component tree, post mouse, item and action events
 * on the AWT thread, and wait for dialogs to hide and the event queue to drain before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dec.vt.lib.Rule;

public class RuleSetupTest
{
	/**
	 * Opened once for the class; every test reaches the Rules dialog through it, so rule state set
	 * by one test is still in the engine for the next.
	 */
	static RunDialog rd;

	/** The Run dialog names /bin/ls; Edit Rules... hands it to the engine. */
	@BeforeClass
	public static void startWithLs() throws Exception
	{
		TestSupport.start();
		TestSupport.press(VTApp.getControlPanel(), "Run...");
		rd = (RunDialog)TestSupport.dialog("Run Program");
		rd.programComboBox.setText("/bin/ls");
	}

	@Test
	public void functionOfLibcPickedInTheBrowserMakesTheRuleValid() throws Exception
	{
		Dialog rs = rules();
		check(rs, "Function.Called", true);
		TemplateArgPanelProgRef arg = all(rs, TemplateArgPanelProgRef.class).get(0);
		Dialog fb = browse(arg);
		Choice libs = all(fb, Choice.class).get(0);
		ResizeableJCTable t = all(fb, ResizeableJCTable.class).get(0);
		// The pattern is typed before the library is picked, so the library change lists only
		// names matching mall?c, and the single row must be malloc.
		all(fb, VTComboBox.class).get(0).setText("mall?c");
		pickLibrary(libs, "libc.so.6");
		assertEquals(1, rows(t));
		assertEquals("malloc", t.getCell(0, 0));
		click(t, 1);
		close(fb, "OK");
		assertEquals("malloc", arg.getFunction());
		assertEquals("libc.so.6", arg.getLibrary());
		close(rs, "OK");

		// validateRulesByTable returns the number of failing rules: 0 here, and 1 in the next test
		// once a missing function is named.
		assertEquals(0, RuleSetupDialog.getInstance().validateRulesByTable());
		// Index 2 is the third rule, the one whose function and library the Function.Called panel
		// edits.
		Rule r = ProgramModel.getEventDB().RuleGetAll()[2];
		assertTrue(r.m_enabled);
		assertEquals("malloc", r.m_function);
		assertEquals("libc.so.6", r.m_library);
	}

	@Test
	public void functionNotInTheProgramFailsValidationAndCancelLeavesTheRules() throws Exception
	{
		RuleSetupDialog setup = RuleSetupDialog.getInstance();
		assertFalse(setup.needLogFile());
		Dialog rs = rules();
		check(rs, "Function.Called", true);
		check(rs, "Mutex.LockOrder", true);
		TemplateArgPanelProgRef arg = all(rs, TemplateArgPanelProgRef.class).get(0);
		// This name is not in libc.so.6, so validation against /bin/ls reports one failing rule,
		// and with rules switched on a log file becomes needed.
		arg.m_functionField.setText("no_such_function_t5");
		arg.libPanel.setText("libc.so.6");
		close(rs, "OK");
		assertEquals(1, setup.validateRulesByTable());
		assertTrue(setup.needLogFile());

		rs = rules();
		check(rs, "Function.Called", false);
		check(rs, "Mutex.LockOrder", false);
		all(rs, TemplateArgPanelProgRef.class).get(0).m_functionField.setText("malloc");
		// Cancel must discard the unchecked boxes and the typed malloc, so the count, the log need
		// and the stored function all stay as they were.
		close(rs, "Cancel");
		assertEquals(1, setup.validateRulesByTable());
		assertTrue(setup.needLogFile());
		assertEquals("no_such_function_t5", ProgramModel.getEventDB().RuleGetAll()[2].m_function);
		rs = rules();
		assertTrue(all(rs, Checkbox.class).stream().filter(b -> b.getLabel().equals("Function.Called"))
			.findFirst().get().getState());
		assertEquals("no_such_function_t5", all(rs, TemplateArgPanelProgRef.class).get(0).getFunction());
		close(rs, "Cancel");
	}

	@Test
	public void patternsMatchingNothingLeaveTheTableEmptyAndCancelKeepsTheEarlierChoice() throws Exception
	{
		Dialog rs = rules();
		TemplateArgPanelProgRef arg = all(rs, TemplateArgPanelProgRef.class).get(0);
		arg.m_functionField.setText("free");
		arg.libPanel.setText("libc.so.6");
		Dialog fb = browse(arg);
		ResizeableJCTable t = all(fb, ResizeableJCTable.class).get(0);
		List<VTComboBox> patterns = all(fb, VTComboBox.class);
		// A pattern takes effect only when Enter is sent; a pattern matching nothing empties the
		// table, and "*" restores it before the second box is tried.
		enter(patterns.get(0), "zz_no_such*");
		assertEquals(0, rows(t));
		enter(patterns.get(0), "*");
		enter(patterns.get(1), "*.zz");
		assertEquals(0, rows(t));
		enter(patterns.get(1), "*");
		assertTrue(rows(t) > 0);
		Choice libs = all(fb, Choice.class).get(0);
		// Choosing the last library and a row and then pressing Cancel must leave free and
		// libc.so.6 in the panel untouched.
		pickLibrary(libs, libs.getItem(libs.getItemCount() - 1));
		click(t, 1);
		close(fb, "Cancel");
		assertEquals("free", arg.getFunction());
		assertEquals("libc.so.6", arg.getLibrary());

		fb = browse(arg);
		t = all(fb, ResizeableJCTable.class).get(0);
		Object first = t.getCell(0, 0);
		// A double click chooses the row and closes the browser without OK, so the test waits for
		// it to hide and drains the queue before reading the panel.
		click(t, 2);
		Dialog shown = fb;
		TestSupport.waitFor("double click", () -> !shown.isShowing());
		settle();
		assertEquals(first, arg.getFunction());
		close(rs, "Cancel");
	}

	private static Dialog rules() throws Exception
	{
		TestSupport.press(rd, "Edit Rules...");
		return TestSupport.dialog("Rules");
	}

	private static Dialog browse(TemplateArgPanelProgRef arg) throws Exception
	{
		TestSupport.press(arg, "...");
		return TestSupport.dialog("Function Select Browser");
	}

	private static void close(Dialog d, String button) throws Exception
	{
		TestSupport.press(d, button);
		TestSupport.waitFor(button, () -> !d.isShowing());
		settle();
	}

	/** Returns once the code after the closed dialog's show() has run on the AWT thread. */
	private static void settle() throws Exception
	{
		// Posting an empty task and waiting for it means every event queued before it has been
		// handled, including the work after a modal show() returns.
		EventQueue.invokeAndWait(() -> { });
	}

	private static void check(Container c, String rule, boolean on)
	{
		for (Checkbox b : all(c, Checkbox.class))
			if (b.getLabel().equals(rule))
				b.setState(on);
	}

	private static void pickLibrary(Choice libs, String lib) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			// Choice.select alone fires no item event, so the ItemEvent is dispatched by hand for
			// the browser's listener to reload the table.
			libs.select(lib);
			libs.dispatchEvent(new ItemEvent(libs, ItemEvent.ITEM_STATE_CHANGED, lib, ItemEvent.SELECTED));
		});
	}

	/** Types the pattern and presses Enter. */
	private static void enter(VTComboBox box, String pattern) throws Exception
	{
		EventQueue.invokeAndWait(() -> {
			box.setText(pattern);
			// An ActionEvent on the inner text field stands in for Enter; dispatchEvent calls the
			// listeners before invokeAndWait returns, so the table can be read at once.
			box.textField.dispatchEvent(new ActionEvent(box.textField, ActionEvent.ACTION_PERFORMED, pattern));
		});
	}

	/** Clicks the first row of the table clicks times. */
	private static void click(ResizeableJCTable t, int clicks) throws Exception
	{
		// y is one and a half steps of (font height + 4) below the top inset; with a 12-pixel font
		// and a 2-pixel inset, y = 2 + 16 * 3 / 2 = 26.
		int y = t.getInsets().top + (t.getFontMetrics(t.getFont()).getHeight() + 4) * 3 / 2;
		// The table must be showing and taller than y, or the press would fall outside it.
		TestSupport.waitFor("the table laid out", () -> t.isShowing() && t.getHeight() > y);
		// clicks becomes the event's click count; the last test passes 2 to choose a row and close
		// the browser in one step.
		EventQueue.invokeAndWait(() -> t.dispatchEvent(
			new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, 0, 10, y, clicks, false)));
	}

	/** The table's rows, read through getCell as the browser reads them. */
	private static int rows(ResizeableJCTable t)
	{
		int n = 0;
		try
		{
			// getCell gets n++, so n is already bumped when the out-of-range call throws: with two
			// rows the calls at 0 and 1 succeed, the call at 2 throws with n = 3, and 2 is
			// returned; an empty table gives 0.
			while (true)
				t.getCell(n++, 0);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return n - 1;
		}
	}

	private static <T> List<T> all(Container c, Class<T> k)
	{
		List<T> found = new ArrayList<>();
		// The walk is depth-first in component order, with a matching container listed before its
		// own children, so get(0) is the first match in that walk.
		for (Component x : c.getComponents())
		{
			if (k.isInstance(x))
				found.add(k.cast(x));
			if (x instanceof Container)
				found.addAll(all((Container)x, k));
		}
		return found;
	}
}
