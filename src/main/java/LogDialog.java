/*
 * A modal dialog for choosing the trace file, built once when the class loads. getFilenameAndOpen
 * shows it and blocks until it is hidden. OK, or Enter in the field, tries to open the name
 * through LogFile and reports failures through MessageHandler. Cancel or closing the window gives
 * 2. The browse button fills the field from a directory dialog filtered to *.trc. setAndVerifyFile
 * and setAndOpenFile can also be called without showing the dialog, and both leave the name in the
 * field.
 */
import com.dec.vt.lib.IOException;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * Asks for the name of the trace file and opens it through LogFile.
 */
public class LogDialog extends Dialog
{
	/**
	 * Created when the class is loaded, so ControlPanel.getFrame() is read at that moment for the
	 * owner.
	 */
	static LogDialog m_instance = new LogDialog();
	/** 1 opened, 2 cancelled, 0 not opened: ask again */
	private int m_result;

	Label fileLabel;
	TextField fileField;
	Button browseButton;
	Button okButton;
	Button cancelButton;

	private LogDialog()
	{
		super(ControlPanel.getFrame(), "Trace File", true);
		setLayout(new GridBagLayout());
		fileLabel = new Label("Trace File");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10,10,0,0);
		((GridBagLayout)getLayout()).setConstraints(fileLabel, gbc);
		add(fileLabel);
		fileField = new TextField(30);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10,5,0,0);
		((GridBagLayout)getLayout()).setConstraints(fileField, gbc);
		add(fileField);
		browseButton = new Button("...");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.insets = new Insets(10,5,0,10);
		((GridBagLayout)getLayout()).setConstraints(browseButton, gbc);
		add(browseButton);
		okButton = new Button("OK");
		cancelButton = new Button("Cancel");
		ButtonPanel buttonPanel = new ButtonPanel(okButton, cancelButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(10,10,10,10);
		((GridBagLayout)getLayout()).setConstraints(buttonPanel, gbc);
		add(buttonPanel);

		SymAction lSymAction = new SymAction();
		browseButton.addActionListener(lSymAction);
		okButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		// Enter in the field acts like OK.
		fileField.addActionListener(lSymAction);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent event)
			{
				// Closing the window counts as Cancel.
				cancelButton_Action(null);
			}
		});
		// Packed once here; later showings keep this size.
		pack();
	}

	/**
	 * Shows the dialog until it is closed: 1 when the file was opened, 2 when cancelled, 0 when
	 * the name could not be opened.
	 */
	int getFilenameAndOpen()
	{
		// Set to 2 beforehand, so a dialog hidden without a button reads as cancelled.
		m_result = 2;
		FrameView.autoPosition(this);
		setVisible(true);
		return m_result;
	}

	/**
	 * Takes the name without opening it; it must be empty (no trace file) or name a file in a
	 * directory that can be written. The run goes unrecorded: a trace still recording is paused.
	 */
	boolean setAndVerifyFile(String filename)
	{
		// Recording is turned off before any check, so it stays paused even when the check fails.
		// If no file was ever opened, LogFile ignores the call.
		LogFile.m_instance.setLogging(false);
		fileField.setText(filename);
		if (filename.length() == 0)
			return true;
		// Using the absolute path lets a bare name like run.trc get the working directory as its
		// parent. A parent can still be null, for a root path.
		File dir = new File(filename).getAbsoluteFile().getParentFile();
		if (dir == null || !dir.isDirectory() || !dir.canWrite())
		{
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
				new Message(0, "CannotOpenTrace", filename), null);
			return false;
		}
		return true;
	}

	boolean setAndOpenFile(String filename)
	{
		fileField.setText(filename);
		// An empty name is an error here, unlike in setAndVerifyFile.
		if (filename.length() == 0)
		{
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
				new Message(0, "NoTraceFile"), null);
			return false;
		}
		try
		{
			// LogFile changes its name and state only after TraceOpen returns, so a failed open
			// leaves the earlier file and state in place.
			LogFile.m_instance.open(filename);
		}
		catch (IOException e)
		{
			MessageHandler.getInstance().handleMessage(ControlPanel.getInstance(),
				new Message(0, "CannotOpenTrace", filename), e);
			return false;
		}
		return true;
	}

	void okButton_Action(ActionEvent event)
	{
		// 0 means the open failed and the message was already shown.
		m_result = setAndOpenFile(fileField.getText().trim()) ? 1 : 0;
		setVisible(false);
	}

	void cancelButton_Action(ActionEvent event)
	{
		m_result = 2;
		setVisible(false);
	}

	void browseButton_Action(ActionEvent event)
	{
		VTUnixDirectoryDialog filechooser = ControlPanel.getInstance().getLogFileDialog();
		FrameView.autoPosition(filechooser, this);
		// Null means the chooser was dismissed; the field keeps its text.
		String file = filechooser.displayDialog("Trace File", fileField.getText().trim(), "*.trc");
		if (file != null)
			fileField.setText(file);
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == browseButton)
				browseButton_Action(event);
			else if (object == okButton || object == fileField)
				okButton_Action(event);
			else if (object == cancelButton)
				cancelButton_Action(event);
		}
	}
}
