import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Base of the program's view windows; places windows on the screen.
 */
public class FrameView extends Frame {

	/**
	 * Puts w just right of the control panel, tops aligned; with no control panel, w is centred
	 * on the screen. w is kept on the screen.
	 */
	public static void autoPosition(Window w) {
		Frame cp = ControlPanel.getFrame();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = w.getSize();
		int x, y;
		if (cp == null || cp == w) {
			x = (screen.width - size.width) / 2;
			y = (screen.height - size.height) / 2;
		}
		else {
			Rectangle r = cp.getBounds();
			x = r.x + r.width;
			y = r.y;
		}
		placeOnScreen(w, x, y, screen);
	}

	/**
	 * Centres w over the window that holds relativeTo. A null relativeTo, or one that is not on
	 * the screen, places w as autoPosition(w) does.
	 */
	public static void autoPosition(Window w, Component relativeTo) {
		while (relativeTo != null && !(relativeTo instanceof Window))
			relativeTo = relativeTo.getParent();
		if (relativeTo == null || relativeTo == w || !relativeTo.isShowing()) {
			autoPosition(w);
			return;
		}
		Rectangle r = relativeTo.getBounds();
		Dimension size = w.getSize();
		placeOnScreen(w, r.x + (r.width - size.width) / 2, r.y + (r.height - size.height) / 2,
			Toolkit.getDefaultToolkit().getScreenSize());
	}

	private static void placeOnScreen(Window w, int x, int y, Dimension screen) {
		Dimension size = w.getSize();
		if (x + size.width > screen.width)
			x = screen.width - size.width;
		if (y + size.height > screen.height)
			y = screen.height - size.height;
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;
		w.setLocation(x, y);
	}
}
