import java.awt.Button;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.EventDB;

/**
 * Shared helpers: images, fonts, formatting and the standard dialogs.
 */
public final class Util {
	// Images by number, made once each.
	private static Hashtable<Integer, Image> m_images = new Hashtable<Integer, Image>();

	private Util() {
	}

	/**
	 * Image n: 6 error, 8 warning, 10 information, 28 and 29 (32x32) and 36 profile (16x16).
	 * The art is missing, so each is a blank, transparent placeholder of its size. Any other n
	 * gives null.
	 */
	public static Image getImage(int n) {
		int size;
		switch (n) {
		case 6:
		case 8:
		case 10:
		case 28:
		case 29:
			size = 32;
			break;
		case 36:
			size = 16;
			break;
		default:
			return null;
		}
		synchronized (m_images) {
			Image image = m_images.get(n);
			if (image == null) {
				image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
				m_images.put(n, image);
			}
			return image;
		}
	}

	private static int getFontSize() {
		return GlobalState.getInstance().getint("FontSize");
	}

	public static Font getDefaultFont() {
		return new Font("Dialog", Font.PLAIN, getFontSize());
	}

	public static Font getBoldFont() {
		return new Font("Dialog", Font.BOLD, getFontSize());
	}

	public static Font getSmallFont() {
		return new Font("Dialog", Font.PLAIN, getFontSize() - 2);
	}

	public static Font getTextFont() {
		return new Font("Monospaced", Font.PLAIN, getFontSize());
	}

	/**
	 * millis as "hh:mm:ss" (fields 3) or "dd:hh:mm:ss" (fields 4), each part two digits or more.
	 */
	public static String formatTime(long millis, int fields) {
		long seconds = millis / 1000;
		long ss = seconds % 60;
		long mm = (seconds / 60) % 60;
		if (fields == 4)
			return String.format("%02d:%02d:%02d:%02d", seconds / 86400, (seconds / 3600) % 24,
				mm, ss);
		return String.format("%02d:%02d:%02d", seconds / 3600, mm, ss);
	}

	/**
	 * The attribute's current value, shown per its type.
	 */
	public static String formatAttribute(Attribute attr) {
		return formatValue(attr, attr.m_long);
	}

	/**
	 * The attribute's maximum, shown per its type.
	 */
	public static String formatAttributeMax(Attribute attr) {
		return formatValue(attr, attr.m_max);
	}

	/**
	 * Type -5 counts hundredths and -6 units of 10 microseconds (shown in seconds); type 1 is
	 * text; any other type is a plain count.
	 */
	private static String formatValue(Attribute attr, long value) {
		switch (attr.m_type) {
		case -5:
			return String.format("%.2f", value * 0.01);
		case -6:
			return String.format("%.5f", value * 0.00001);
		case 1:
			return (attr.m_string == null) ? "" : attr.m_string;
		default:
			return Long.toString(value);
		}
	}

	public static boolean fileExists(EventDB eventDB, String path) {
		return eventDB.FileExists(path);
	}

	/**
	 * Asks a question with Yes and No buttons (labels given); true when Yes was pressed. The
	 * first three lines are shown. helpId -1 hides Help.
	 */
	public static boolean showYesNoDialog(Component parent, String title, Image image,
			String[] lines, String noLabel, String yesLabel, long helpId) {
		YesNoDialog dialog = new YesNoDialog(parent, title, image, line(lines, 0),
			line(lines, 1), line(lines, 2), yesLabel, noLabel, helpId);
		dialog.setVisible(true);
		boolean answer = dialog.getAnswer();
		dialog.dispose();
		return answer;
	}

	/**
	 * Asks a question with two buttons, buttons[0] and buttons[1]; defaultButton (0 or 1) gets
	 * the focus. Returns the index of the button pressed; closing the window counts as 1.
	 */
	public static int showQuestionDialog(Component parent, String title, Image image,
			String[] lines, String[] buttons, int defaultButton, long helpId) {
		YesNoDialog dialog = new YesNoDialog(parent, title, image, line(lines, 0),
			line(lines, 1), line(lines, 2), buttons[0], buttons[1], helpId);
		dialog.addWindowListener(new SymWindow(
			(defaultButton == 0) ? dialog.yesButton : dialog.noButton));
		dialog.setVisible(true);
		int answer = dialog.getAnswer() ? 0 : 1;
		dialog.dispose();
		return answer;
	}

	public static void showInternalError(String title, String[] lines, Throwable t) {
		new InternalErrorDialog(title, lines).displayError(t);
	}

	/**
	 * Line i of lines, or null when there is none; line 0 is never null.
	 */
	private static String line(String[] lines, int i) {
		if (lines == null || i >= lines.length || lines[i] == null)
			return (i == 0) ? "" : null;
		return lines[i];
	}

	/**
	 * Gives the focus to the default button once the dialog is open.
	 */
	static class SymWindow extends WindowAdapter {
		private Button button;

		SymWindow(Button aButton) {
			button = aButton;
		}

		public void windowOpened(WindowEvent event) {
			button.requestFocus();
		}
	}
}
