import com.dec.vt.lib.FileNotFoundException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * What the Run dialog shares with its base: the program model, the control panel, the DET adapter,
 * the trace file field, the check of the program and the Edit Rules button.
 */
public abstract class AbstractRunDialog extends Dialog
{
	DETAdapter m_DETAdapter = DETAdapter.getInstance();
	ControlPanel m_cp = ControlPanel.getInstance();
	ProgramModel m_pm = ProgramModel.getInstance();
	VTComboBox logComboBox;

	/** The model's program file when the dialog was shown. */
	private String m_programFileInit;

	/**
	 * Not modal: the run goes on after the dialog is hidden.
	 */
	public AbstractRunDialog(Frame frame)
	{
		super(frame, false);
	}

	protected void rememberInitialState()
	{
		m_programFileInit = m_pm.getProgramFile();
	}

	/**
	 * A program checked since the dialog was shown has been put into the model; the model gets the
	 * remembered one back. The text in the program field is restored by the subclass.
	 */
	protected void resetInitialState(String currentProgramText)
	{
		if (m_programFileInit != null && !m_programFileInit.equals(m_pm.getProgramFile()))
			m_pm.setProgramFile(m_programFileInit);
	}

	/**
	 * Returns the path when the engine accepts it as the program to run, else null after a message.
	 */
	public String setProgram(String path)
	{
		try
		{
			ProgramModel.getEventDB().ProcessSetProgram(path);
		}
		catch (FileNotFoundException e)
		{
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NoProgram", path), e);
			return null;
		}
		catch (com.dec.vt.lib.SecurityException e)
		{
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NotExecutable", path), e);
			return null;
		}
		m_pm.setProgramFile(path);
		return path;
	}

	/**
	 * Checks the program named in the dialog and puts it into the engine, as setProgram(String) does.
	 */
	public abstract String setProgram();

	void ruleButton_Action(ActionEvent event)
	{
		// The function browser lists the symbols of the program the engine was given; a program it
		// refuses is reported, and the rules can still be switched.
		setProgram();
		RuleSetupDialog dialog = RuleSetupDialog.getInstance();
		// The rule rows, and so the dialog's size, are made when the rules are first read.
		dialog.getRules();
		FrameView.autoPosition(dialog, this);
		dialog.show();
	}
}
