import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows messages to the user in a modal dialog.
 */
public final class MessageHandler {
	private static MessageHandler m_instance = new MessageHandler();

	private MessageHandler() {
	}

	public static MessageHandler getInstance() {
		return m_instance;
	}

	/**
	 * Shows the message's lines, then the Throwable's message when it has one, with an OK
	 * button; returns when the dialog is closed. Severity 0 is titled "Error", any other
	 * "Information". A message with no text of its own and a Throwable without a message shows
	 * the Throwable itself.
	 */
	public void handleMessage(Component parent, Message msg, Throwable t) {
		Dialog dialog = new Dialog(findFrame(parent),
			(msg.getSeverity() == 0) ? "Error" : "Information", true);
		dialog.setLayout(new GridBagLayout());

		String text = msg.getText();
		int row = 0;
		if (text.length() > 0) {
			for (String line : text.split("\n", -1))
				addLine(dialog, line, row++);
		}
		if (t != null) {
			if (t.getMessage() != null)
				addLine(dialog, t.getMessage(), row++);
			else if (row == 0)
				addLine(dialog, t.toString(), row++);
		}

		Button okButton = new Button("OK");
		ButtonPanel buttonPanel = new ButtonPanel(okButton);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10, 10, 5, 10);
		((GridBagLayout) dialog.getLayout()).setConstraints(buttonPanel, gbc);
		dialog.add(buttonPanel);

		okButton.addActionListener(new SymAction(dialog));
		dialog.addWindowListener(new SymWindow(dialog));
		dialog.pack();
		FrameView.autoPosition(dialog, parent);
		dialog.setVisible(true);
	}

	private static void addLine(Dialog dialog, String line, int row) {
		Label label = new Label(line);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets((row == 0) ? 10 : 0, 10, 0, 10);
		((GridBagLayout) dialog.getLayout()).setConstraints(label, gbc);
		dialog.add(label);
	}

	/**
	 * The nearest Frame at or above parent, else the control panel's frame.
	 */
	private static Frame findFrame(Component parent) {
		while (parent != null) {
			if (parent instanceof Frame)
				return (Frame) parent;
			parent = parent.getParent();
		}
		return ControlPanel.getFrame();
	}

	static class SymAction implements ActionListener {
		private Dialog dialog;

		SymAction(Dialog aDialog) {
			dialog = aDialog;
		}

		public void actionPerformed(ActionEvent event) {
			dialog.dispose();
		}
	}

	static class SymWindow extends WindowAdapter {
		private Dialog dialog;

		SymWindow(Dialog aDialog) {
			dialog = aDialog;
		}

		public void windowClosing(WindowEvent event) {
			dialog.dispose();
		}
	}
}
