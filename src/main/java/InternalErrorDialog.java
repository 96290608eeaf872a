/*
 * A modal report of an exception, rebuilt on each displayError call. It shows the caller's lines,
 * the exception's class name and its message, each on its own row, with Continue and Exit buttons
 * below. setVisible(true) blocks the caller until a button or closing the window hides the dialog.
 * The handlers set m_result before hiding it, and displayError then returns that value.
 */
import java.awt.Button;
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
 * Modal report of an unexpected exception, letting the user continue or exit.
 */
public class InternalErrorDialog extends Dialog {
	private String[] m_lines;
	/**
	 * Reset to 1 on each call, so hiding the dialog any other way reads as Continue.
	 */
	private int m_result;

	Button continueButton;
	Button exitButton;

	public InternalErrorDialog() {
		this("Internal Error", null);
	}

	/**
	 * lines (may be null) are shown above the exception.
	 */
	public InternalErrorDialog(String title, String[] lines) {
		super(findOwner(), title, true);
		m_lines = lines;
		setLayout(new GridBagLayout());
		continueButton = new Button("Continue");
		exitButton = new Button("Exit");
		SymAction lSymAction = new SymAction();
		continueButton.addActionListener(lSymAction);
		exitButton.addActionListener(lSymAction);
		addWindowListener(new SymWindow(this));
	}

	private static Frame findOwner() {
		Frame frame = ControlPanel.getFrame();
		// With no control panel frame, a new Frame that is never shown becomes the owner.
		return (frame != null) ? frame : new Frame();
	}

	/**
	 * Shows the lines and t's class and message, and waits for an answer: 1 for Continue (also
	 * when the window is closed), 2 for Exit.
	 */
	public int displayError(Throwable t) {
		// Removes the rows of an earlier call so they do not pile up.
		removeAll();
		int row = 0;
		if (m_lines != null) {
			for (String line : m_lines)
				addLine((line == null) ? "" : line, row++);
		}
		addLine(t.getClass().getName(), row++);
		if (t.getMessage() != null)
			addLine(t.getMessage(), row++);

		// The same two buttons are reused on every call and go on the row after the last text
		// line.
		ButtonPanel buttonPanel = new ButtonPanel(continueButton, exitButton);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10, 10, 5, 10);
		((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
		add(buttonPanel);

		m_result = 1;
		pack();
		FrameView.autoPosition(this);
		setVisible(true);
		return m_result;
	}

	private void addLine(String line, int row) {
		Label label = new Label(line);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		// Only the first row gets a top margin.
		gbc.insets = new Insets((row == 0) ? 10 : 0, 10, 0, 10);
		((GridBagLayout) getLayout()).setConstraints(label, gbc);
		add(label);
	}

	void continueButton_Action(ActionEvent event) {
		m_result = 1;
		setVisible(false);
	}

	void exitButton_Action(ActionEvent event) {
		m_result = 2;
		setVisible(false);
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == continueButton)
				continueButton_Action(event);
			else if (object == exitButton)
				exitButton_Action(event);
		}
	}

	static class SymWindow extends WindowAdapter {
		private InternalErrorDialog dialog;

		SymWindow(InternalErrorDialog aDialog) {
			dialog = aDialog;
		}

		public void windowClosing(WindowEvent event) {
			// Closing only hides the dialog; m_result keeps the 1 set before it was shown.
			dialog.setVisible(false);
		}
	}
}
