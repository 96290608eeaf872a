/*
 * The dialog edits a working copy of a SourceDirList. show() loads the list's entries into an AWT
 * List. Add and Remove change only that copy. OK clears the real list, refills it from the copy in
 * display order, writes its properties and saves the global state. Cancel and closing the window
 * only hide the dialog, so edits made since show() are dropped and the next show() starts again
 * from the list itself.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

/**
 * Edits the directories searched for source files. OK writes the list back and saves the settings.
 */
public class SourceDirGUI extends Dialog
{
	private SourceDirList m_sourceDirList;

	List m_dirList;
	TextField m_dirField;
	ButtonPanel m_editPanel;
	Button m_addButton;
	Button m_removeButton;
	ButtonPanel m_buttonPanel;
	Button m_okButton;
	Button m_cancelButton;
	Button m_helpButton;

	public SourceDirGUI(SourceDirList sourceDirList, Frame frame, boolean modal)
	{
		super(frame, "Source Directories", modal);
		m_sourceDirList = sourceDirList;
		setLayout(new GridBagLayout());
		GridBagConstraints gbc;
		// Eight visible rows. This is the only child given a vertical weight, so it takes all the
		// extra height when the dialog is resized.
		m_dirList = new List(8);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_dirList, gbc);
		add(m_dirList);
		m_dirField = new TextField(40);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_dirField, gbc);
		add(m_dirField);
		m_addButton = new Button("Add");
		m_removeButton = new Button("Remove");
		m_editPanel = new ButtonPanel(20, m_addButton, m_removeButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(5,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_editPanel, gbc);
		add(m_editPanel);
		m_okButton = new Button("OK");
		m_cancelButton = new Button("Cancel");
		m_helpButton = new Button("Help");
		m_buttonPanel = new ButtonPanel(30, m_okButton, m_cancelButton, m_helpButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = new Insets(10,10,5,10);
		((GridBagLayout)getLayout()).setConstraints(m_buttonPanel, gbc);
		add(m_buttonPanel);

		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		m_addButton.addActionListener(lSymAction);
		m_removeButton.addActionListener(lSymAction);
		m_okButton.addActionListener(lSymAction);
		m_cancelButton.addActionListener(lSymAction);
		m_helpButton.addActionListener(lSymAction);
		pack();
	}

	/**
	 * Shows the directories the list holds now, so what was cancelled last time is gone.
	 */
	public void show()
	{
		m_dirList.removeAll();
		m_dirField.setText("");
		// Null entries are skipped here, so an OK that rewrites the list from these rows leaves
		// them out.
		for (Enumeration e = m_sourceDirList.getDirList(); e.hasMoreElements();)
		{
			String dir = (String)e.nextElement();
			if (dir != null)
				m_dirList.add(dir);
		}
		super.show();
	}

	void addButton_Action(ActionEvent event)
	{
		// Surrounding blanks are cut, and an empty field is ignored without a message.
		String dir = m_dirField.getText().trim();
		if (dir.length() == 0)
			return;
		// The path is checked through the engine's event database, which connectTo built for the
		// chosen host, not through the local file system. On failure the text stays in the field
		// to be corrected. A directory already in the rows is not checked for and can be added
		// twice.
		if (!ProgramModel.getEventDB().FileExists(dir))
		{
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NoSuchDirectory", dir), null);
			return;
		}
		m_dirList.add(dir);
		m_dirField.setText("");
	}

	void removeButton_Action(ActionEvent event)
	{
		// The index is -1 when no row is selected, and then nothing is removed.
		int index = m_dirList.getSelectedIndex();
		if (index >= 0)
			m_dirList.remove(index);
	}

	void okButton_Action(ActionEvent event)
	{
		// The list is emptied before the rows are added back, so the rows shown replace its old
		// contents entirely and keep their on-screen order.
		m_sourceDirList.clear();
		for (int i = 0; i < m_dirList.getItemCount(); i++)
			m_sourceDirList.addDirectory(m_dirList.getItem(i));
		m_sourceDirList.writeProperties();
		GlobalState.getInstance().save();
		setVisible(false);
	}

	void cancelButton_Action(ActionEvent event)
	{
		// Nothing is written back; the rows are rebuilt on the next show().
		setVisible(false);
	}

	void helpButton_Action(ActionEvent event)
	{
		VTHelp.getInstance().display(520L);
	}

	static class SymWindow extends WindowAdapter
	{
		private SourceDirGUI dialog;
		public void windowClosing(WindowEvent event)
		{
			// Closing the window counts as Cancel.
			if (event.getSource() == dialog)
				dialog.cancelButton_Action(null);
		}
		SymWindow(SourceDirGUI dlg)
		{
			dialog = dlg;
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// The handler is chosen by comparing the event source with each button's reference.
			if (object == m_addButton)
				addButton_Action(event);
			else if (object == m_removeButton)
				removeButton_Action(event);
			else if (object == m_okButton)
				okButton_Action(event);
			else if (object == m_cancelButton)
				cancelButton_Action(event);
			else if (object == m_helpButton)
				helpButton_Action(event);
		}
	}
}
