/*
 * Tells the user that the debugger has been started and that the program is held for it, and
 * offers one OK button. The constructor lays out two labels and the button, then packs and
 * positions the dialog against its parent so it is ready to show. OK and closing the window both
 * hide and dispose it. Nothing in this class tells the engine to let the program go.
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
 * Tells that the debugger was started and that the program is held for it until OK is pressed.
 */
public class DebuggerDialog extends Dialog {
	Label startedLabel;
	Label heldLabel;
	Button okButton;

	public DebuggerDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setLayout(new GridBagLayout());
		setTitle("Debugger");
		// The font is set on the dialog before the labels and the button are added, and they use
		// it because none of them sets its own.
		setFont(Util.getDefaultFont());
		startedLabel = new Label("The debugger has been started and the program is held for it.");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 10, 0, 10);
		((GridBagLayout) getLayout()).setConstraints(startedLabel, gbc);
		add(startedLabel);
		heldLabel = new Label("Press OK to let the program go on.");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 10, 0, 10);
		((GridBagLayout) getLayout()).setConstraints(heldLabel, gbc);
		add(heldLabel);
		okButton = new Button("OK");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		// Makes the OK button 40 pixels wider than its text needs.
		gbc.ipadx = 40;
		gbc.insets = new Insets(10, 0, 10, 0);
		((GridBagLayout) getLayout()).setConstraints(okButton, gbc);
		add(okButton);

		okButton.addActionListener(new SymAction());
		addWindowListener(new SymWindow(this));
		// pack() comes before autoPosition, so the position is based on the dialog's final size.
		pack();
		FrameView.autoPosition(this, parent);
	}

	void okButton_Action(ActionEvent event) {
		// Disposing frees the window, so each notice is shown by a new DebuggerDialog.
		setVisible(false);
		dispose();
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == okButton)
				okButton_Action(event);
		}
	}

	static class SymWindow extends WindowAdapter {
		private DebuggerDialog m_dialog;

		SymWindow(DebuggerDialog dialog) {
			m_dialog = dialog;
		}

		/**
		 * The source is not checked, since this listener is added only to this dialog. Closing
		 * acts as OK.
		 */
		public void windowClosing(WindowEvent event) {
			m_dialog.okButton_Action(null);
		}
	}
}
