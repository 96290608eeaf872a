/*
 * Starts the application and checks that the control panel shows and that its Run..., Summary and
 * Source Directories... buttons open their windows, the last one modal.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void mainShowsTheControlPanelAndItsButtonsOpenTheirWindows() throws Exception
	{
		TestSupport.start();
		ControlPanel cp = VTApp.getControlPanel();
		TestSupport.waitFor("control panel", cp::isShowing);

		TestSupport.press(cp, "Run...");
		TestSupport.dialog("Run Program");
		TestSupport.press(cp, "Summary");
		TestSupport.waitFor("summary", () -> java.util.Arrays.stream(java.awt.Window.getWindows())
			.anyMatch(w -> w instanceof SummaryView && w.isShowing()));
		TestSupport.press(cp, "Source Directories...");
		assertTrue(TestSupport.dialog("Source Directories").isModal());
	}
}
