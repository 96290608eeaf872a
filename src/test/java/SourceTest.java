/*
 * Covers how source locations from events become files on screen. One test runs a script whose
 * second event raises an alarm at src.c:2 and follows the alarm's location into SourceView. One
 * checks the search order of SourceDirList.canon. One adds and removes directories in the Source
 * Directories dialog and reads the saved list back from .vtini. start() reuses a running control
 * panel, and put() creates empty files.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SourceTest
{
	@Test
	public void violationLocationShowsItsFileAtTheLineOrTellsItIsMissing() throws Exception
	{
		File prog = TestSupport.script("echo 'vt 1 create mutex 7 a.c:1'\n"
			+ "echo 'vt 1 unlock mutex 7 src.c:2'\n");
		File src = put(prog.getParentFile(), "src.c");
		Files.writeString(src.toPath(), "one\ntwo\nthree\n");
		ControlPanel cp = start();
		TestSupport.press(cp, "Run...");
		RunDialog rd = (RunDialog)TestSupport.dialog("Run Program");
		rd.programComboBox.setText(prog.getPath());
		TestSupport.press(rd, "Run");
		AlarmDialog alarm = (AlarmDialog)TestSupport.dialog("Alarm");
		click(alarm.detailsPanel);

		// found in the program's directory, shown with line 2 selected
		SourceView sv = SourceView.getInstance();
		TestSupport.waitFor("line 2 selected", () -> "two\n".equals(sv.sourceText.getSelectedText()));
		assertTrue(sv.isShowing());
		assertEquals(src.getPath(), sv.getTitle());
		String editor = System.getenv("EDITOR");
		// The Edit button is enabled exactly when EDITOR is set and not empty.
		assertEquals(editor != null && !editor.isEmpty(), sv.editButton.isEnabled());

		src.delete();
		click(alarm.detailsPanel);
		// With the file deleted, the same click ends in an error naming it.
		assertTrue(TestSupport.texts(TestSupport.answer("Error", "OK")).contains("src.c could not be found"));
	}

	@Test
	public void canonTriesAbsoluteListedProgramThenWorkingDirectories() throws Exception
	{
		start();
		File l1 = dir(), l2 = dir(), p = dir(), w = dir();
		SourceDirList list = SourceDirList.getInstance();
		// Clearing the list keeps directories added by other tests out of the search; l1 is given
		// with a trailing slash and l2 without, and both yield paths with a single slash.
		list.clear();
		list.addDirectory(l1.getPath() + "/");
		list.addDirectory(l2.getPath());
		ProgramModel.getInstance().setProgramFile(new File(p, "prog").getPath());
		ProgramModel.getEventDB().ProcessSetWorkingDir(w.getPath());
		put(l2, "a.c"); put(p, "a.c"); put(w, "a.c");
		put(l1, "b.c"); put(l2, "b.c");
		put(p, "c.c");
		put(w, "d.c");
		put(l1, "e.c"); put(l2, "sub/e.c");
		put(w, "f.c");
		put(l1, "h.c");

		// l1 has no a.c, so l2 wins over the program and working directories that also hold one.
		assertEquals(l2 + "/a.c", list.canon("a.c"));
		// Listed directories are searched in the order added, so l1 comes before l2.
		assertEquals(l1 + "/b.c", list.canon("b.c"));
		assertEquals(p + "/c.c", list.canon("c.c"));
		assertEquals(w + "/d.c", list.canon("d.c"));
		// A relative path with a directory keeps it, giving l2/sub/e.c even though l1 holds an
		// e.c.
		assertEquals(l2 + "/sub/e.c", list.canon("sub/e.c"));
		// An absolute path to an existing file is returned as it is.
		assertEquals(w + "/a.c", list.canon(w + "/a.c"));
		// An absolute path that does not exist falls back to its file name, found here in the
		// working directory.
		assertEquals(w + "/f.c", list.canon("/nowhere/f.c"));
		assertEquals(l1 + "/h.c", list.canon("sub/h.c~alt~"));
		// A name found nowhere gives null.
		assertNull(list.canon("nothing.c"));
	}

	@Test
	public void sourceDirectoryDialogAddsRemovesAndSavesTheList() throws Exception
	{
		ControlPanel cp = start();
		SourceDirList.getInstance().clear();
		File a = dir(), b = dir();
		TestSupport.press(cp, "Source Directories...");
		SourceDirGUI g = (SourceDirGUI)TestSupport.dialog("Source Directories");
		g.m_dirField.setText("/no/such/dir");
		TestSupport.press(g, "Add");
		assertTrue(TestSupport.texts(TestSupport.answer("Error", "OK")).contains("/no/such/dir does not exist"));
		// Each add waits for the list to reach the given count before the next one starts.
		add(g, a, 1);
		add(g, b, 2);
		// Entry 0 is a, the first added, so removing it should leave only b to be saved.
		TestSupport.later(() -> g.m_dirList.select(0));
		TestSupport.press(g, "Remove");
		TestSupport.press(g, "OK");
		TestSupport.waitFor("dialog closed", () -> !g.isShowing());

		SavedState saved = new SavedState(new File(TestSupport.HOME, ".vtini").getPath());
		saved.loadState();
		// OK writes the count and each entry to .vtini.
		assertEquals(1, saved.getIntProperty("SourceDirectoryCount", -1));
		assertEquals(b.getPath(), saved.getProperty("SourceDirectory_0"));

		TestSupport.press(cp, "Source Directories...");
		TestSupport.waitFor("list shown again", () -> g.isShowing() && g.m_dirList.getItemCount() == 1
			&& b.getPath().equals(g.m_dirList.getItem(0)));
		TestSupport.press(g, "Cancel");
	}

	private static ControlPanel start() throws Exception
	{
		if (VTApp.getControlPanel() == null)
			TestSupport.start();
		return VTApp.getControlPanel();
	}

	private static void add(SourceDirGUI g, File dir, int count) throws Exception
	{
		// typed on the AWT thread, after what the dialog's closing error left to do there
		TestSupport.later(() -> g.m_dirField.setText(dir.getPath()));
		TestSupport.press(g, "Add");
		TestSupport.waitFor("added", () -> g.m_dirList.getItemCount() == count);
	}

	private static void click(AlarmFormatPanel p)
	{
		TestSupport.later(() -> p.locationLabel.dispatchEvent(new MouseEvent(p.locationLabel,
			MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
	}

	private static File dir() throws Exception
	{
		return Files.createTempDirectory("src").toFile();
	}

	private static File put(File dir, String name) throws Exception
	{
		File f = new File(dir, name);
		// Missing parent directories are made first, so names such as sub/e.c work.
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}
}
