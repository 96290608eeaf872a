/*
 * Runs a shell script from the Run dialog with an argument, an environment variable and a working
 * directory, then checks what the script wrote and what the event database recorded. The
 * environment comes from the GlobalState keys EnvVarCount and EnvVar_0, set before the dialog
 * opens. The script's out file, written relative to its working directory, holds "a1 bar" only if
 * all three reached it. The five vt lines it prints make the last event number 5.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class RunTest
{
	@Test
	public void runDialogRunsTheProgramWithItsArgumentsEnvironmentAndDirectory() throws Exception
	{
		File prog = TestSupport.script("echo \"$1 $FOO\" > out\n"
			+ "echo 'vt 1 create thread 2'\n"
			+ "echo 'vt 2 create mutex 7 a.c:3'\n"
			+ "echo 'vt 2 lock mutex 7 a.c:4'\n"
			+ "echo 'vt 2 unlock mutex 7 a.c:5'\n"
			+ "echo 'vt 2 destroy thread 2'\n");
		File wd = Files.createTempDirectory("wd").toFile();
		TestSupport.start();
		GlobalState.getInstance().set("EnvVarCount", 1);
		GlobalState.getInstance().set("EnvVar_0", "FOO=bar");
		ControlPanel cp = VTApp.getControlPanel();
		TestSupport.press(cp, "Run...");
		RunDialog rd = (RunDialog)TestSupport.dialog("Run Program");
		rd.programComboBox.setText(prog.getPath());
		rd.argsComboBox.setText("a1");
		rd.wdComboBox.setText(wd.getPath());
		TestSupport.press(rd, "Run");

		TestSupport.waitFor("the run to finish", () -> cp.getState() == 2);
		assertEquals("a1 bar\n", Files.readString(new File(wd, "out").toPath()));
		long[] created = ProgramModel.getEventDB().SummaryGet(2, 0);
		assertEquals(2, created[1]);
		assertEquals(1, created[3]);
		assertEquals(5, ProgramModel.getEventDB().EventGetLast());
	}
}
