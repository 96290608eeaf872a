import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;

/**
 * A centred row of buttons.
 */
public class ButtonPanel extends Panel {
	public ButtonPanel(Button... buttons) {
		this(20, buttons);
	}

	/**
	 * gap is the space between the buttons; 5 pixels are left above and below.
	 */
	public ButtonPanel(int gap, Button... buttons) {
		setLayout(new FlowLayout(FlowLayout.CENTER, gap, 5));
		for (Button b : buttons)
			add(b);
	}
}
