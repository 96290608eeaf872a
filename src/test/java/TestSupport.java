import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Helpers for the GUI tests: a fresh settings home, starting the program as main does, waiting,
 * finding windows and pressing their buttons.
 */
class TestSupport
{
	static final File HOME = new File(System.getProperty("user.home"));

	/** Starts with no saved settings, with updates every second, then starts the program. */
	static void start(String... args) throws Exception
	{
		// MouseEvent set up before any window: set up later on the AWT thread it can deadlock
		// with the X toolkit thread handling a pointer crossing
		java.awt.event.MouseEvent.getMouseModifiersText(0);
		HOME.mkdirs();
		new File(HOME, ".vtini").delete();
		GlobalState.getInstance().set("UpdateInterval", 1);
		new VTApp(args);
	}

	static void waitFor(String what, BooleanSupplier condition) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** Runs code on the AWT thread without waiting, so a modal dialog it opens doesn't block. */
	static void later(Runnable r)
	{
		EventQueue.invokeLater(r);
	}

	static Dialog dialog(String title) throws Exception
	{
		final Dialog[] found = new Dialog[1];
		waitFor("dialog " + title, () -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
					found[0] = (Dialog)w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Finds the dialog, presses the button and waits for the dialog to close. */
	static Dialog answer(String title, String button) throws Exception
	{
		Dialog d = dialog(title);
		press(d, button);
		waitFor(title + " closed", () -> !d.isShowing());
		return d;
	}

	static String texts(Container c)
	{
		StringBuilder sb = new StringBuilder();
		for (Component k : c.getComponents())
		{
			if (k instanceof java.awt.Label)
				sb.append(((java.awt.Label)k).getText()).append('\n');
			if (k instanceof Container)
				sb.append(texts((Container)k));
		}
		return sb.toString();
	}

	static Button button(Container c, String label)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof Button && label.equals(((Button)k).getLabel()))
				return (Button)k;
			if (k instanceof Container)
			{
				Button b = button((Container)k, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Presses the button as a click does, on the AWT thread. */
	static void press(Container c, String label)
	{
		final Button b = button(c, label);
		if (b == null)
			throw new AssertionError("no button " + label);
		later(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)));
	}

	/** An executable shell script in a temporary directory. */
	static File script(String body) throws Exception
	{
		File dir = Files.createTempDirectory("vt").toFile();
		File f = new File(dir, "prog.sh");
		Files.writeString(f.toPath(), "#!/bin/sh\n" + body);
		f.setExecutable(true);
		return f;
	}
}
