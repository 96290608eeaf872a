/*
 * Asks the user to confirm or edit the instrumentation command, then instruments the program and
 * starts the run that the Run dialog prepared. The constructor lays out two lines of text, the
 * command label and field, and a button row, and it keeps the program, arguments and environment
 * for the run. displayDialog shows the dialog and returns m_result. The result only means
 * something for a modal dialog, because show() then blocks until OK or Cancel hides it.
 * okButton_Action calls the engine first, then the model, then the control panel, and each step
 * runs only if the one before it succeeded.
 */
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Asks to instrument the program before it runs. The command can be edited; OK instruments the
 * program and starts the run the Run dialog prepared.
 */
public class AtomInstDialog extends Dialog
{
	private RunDialog m_runDialog;
	private String m_program;
	private String[] m_args;
	private String[] m_env;
	/**
	 * Set true only by OK, and only after instrumentation, the model's run and the control panel
	 * update have all returned without an exception.
	 */
	private boolean m_result;
	private ProgramModel m_pm = ProgramModel.getInstance();

	Label m_textLabel1;
	Label m_textLabel2;
	Label m_commandLabel;
	TextField m_commandField;
	ButtonPanel m_buttonPanel;
	Button m_okButton;
	Button m_cancelButton;
	Button m_helpButton;

	/**
	 * wd is the working directory the Run dialog has already set in the engine; it is shown.
	 */
	public AtomInstDialog(Frame frame, RunDialog runDialog, boolean modal, boolean previous, String command,
			String program, String wd, String[] args, String[] env)
	{
		super(frame, "Instrument Program", modal);
		m_runDialog = runDialog;
		m_program = program;
		m_args = args;
		m_env = env;
		setLayout(new GridBagLayout());
		GridBagConstraints gbc;
		// previous picks the wording for both lines: a program instrumented before must be
		// "instrumented again".
		m_textLabel1 = new Label(previous ?
			"The program " + program + " was instrumented before;" :
			"The program " + program + " has not been instrumented;");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_textLabel1, gbc);
		add(m_textLabel1);
		m_textLabel2 = new Label((previous ? "it must be instrumented again" : "it must be instrumented")
			+ " before it runs in " + wd + ".");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_textLabel2, gbc);
		add(m_textLabel2);
		m_commandLabel = new Label("Instrumentation command:");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_commandLabel, gbc);
		add(m_commandLabel);
		// The field starts with the caller's command and is 60 columns wide. Its text is trimmed
		// before use.
		m_commandField = new TextField(command, 60);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		// The weight and horizontal fill let only the command field widen when the dialog is
		// resized.
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_commandField, gbc);
		add(m_commandField);
		m_okButton = new Button("OK");
		m_cancelButton = new Button("Cancel");
		m_helpButton = new Button("Help");
		// 30 pixels between the three buttons.
		m_buttonPanel = new ButtonPanel(30, m_okButton, m_cancelButton, m_helpButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.insets = new Insets(10,10,5,10);
		((GridBagLayout)getLayout()).setConstraints(m_buttonPanel, gbc);
		add(m_buttonPanel);

		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		m_okButton.addActionListener(lSymAction);
		m_cancelButton.addActionListener(lSymAction);
		m_helpButton.addActionListener(lSymAction);
		pack();
	}

	/**
	 * Shows the dialog; true when the program was instrumented and the run started.
	 */
	public boolean displayDialog()
	{
		// Cleared on each display, so a dialog shown again never reports an earlier success.
		m_result = false;
		FrameView.autoPosition(this, m_runDialog);
		show();
		// Runs once show() returns, after OK, Cancel or closing has hidden the dialog. The caller
		// only needs the returned flag.
		dispose();
		return m_result;
	}

	void okButton_Action(ActionEvent event)
	{
		// Trimming keeps blanks left over from editing out of the command given to the engine, and
		// out of the failure message.
		String command = m_commandField.getText().trim();
		try
		{
			// A ProcessException here skips the run entirely. The message then names the command
			// as it was edited.
			ProgramModel.getEventDB().ProcessInstrument(command);
			try
			{
				// The run is started only after instrumentation succeeds. A VTException from the
				// model leaves m_result false and the control panel unchanged.
				m_pm.runProgram(m_runDialog, m_program, m_args, m_env);
				// Shows the control panel's "Running" state once the model has started the run.
				ControlPanel.getInstance().runProgram();
				m_result = true;
			}
			catch (VTException e)
			{
				MessageHandler.getInstance().handleMessage(this, new Message(0, "CannotRun", m_program), e);
			}
		}
		catch (ProcessException e)
		{
			MessageHandler.getInstance().handleMessage(this, new Message(0, "InstrumentFailed", command), e);
		}
		// The dialog is hidden whether the run started or a message was shown, so displayDialog
		// always returns after OK.
		setVisible(false);
	}

	void cancelButton_Action(ActionEvent event)
	{
		m_result = false;
		setVisible(false);
	}

	void helpButton_Action(ActionEvent event)
	{
		VTHelp.getInstance().display(510L);
	}

	static class SymWindow extends WindowAdapter
	{
		private AtomInstDialog dialog;
		public void windowClosing(WindowEvent event)
		{
			// Closing the window counts as Cancel.
			if (event.getSource() == dialog)
				dialog.cancelButton_Action(null);
		}
		SymWindow(AtomInstDialog dlg)
		{
			dialog = dlg;
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == m_okButton)
				okButton_Action(event);
			else if (object == m_cancelButton)
				cancelButton_Action(event);
			else if (object == m_helpButton)
				helpButton_Action(event);
		}
	}
}
