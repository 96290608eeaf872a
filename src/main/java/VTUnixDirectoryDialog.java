import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Chooser for a file or a directory. The list shows the directories of the current directory
 * (with a trailing separator, ".." first) and, choosing files, the files that match the pattern.
 * The path typed in the field is read through Filter.
 */
public class VTUnixDirectoryDialog extends Dialog
{
	public static final int FILES = 0;
	public static final int DIRS_ONLY = 1;

	private int m_mode;
	private boolean m_onlyExecutables = false;
	/** Directory being listed, without a trailing separator except for the root. */
	private String m_directory;
	private String m_pattern = "*";
	private String m_result;
	private String m_chosenDirectory;

	Label m_dirLabel;
	List m_list;
	TextField m_pathField;
	ButtonPanel m_buttonPanel;
	Button m_okButton;
	Button m_filterButton;
	Button m_cancelButton;

	public VTUnixDirectoryDialog(String title, Frame f, boolean modal, int mode)
	{
		super(f, title, modal);
		m_mode = mode;
		setLayout(new GridBagLayout());
		GridBagConstraints gbc;
		m_dirLabel = new Label("");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_dirLabel, gbc);
		add(m_dirLabel);
		m_list = new List(15);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_list, gbc);
		add(m_list);
		m_pathField = new TextField(40);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_pathField, gbc);
		add(m_pathField);
		m_okButton = new Button("OK");
		m_filterButton = new Button("Filter");
		m_cancelButton = new Button("Cancel");
		m_buttonPanel = new ButtonPanel(30, m_okButton, m_filterButton, m_cancelButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = new Insets(10,10,5,10);
		((GridBagLayout)getLayout()).setConstraints(m_buttonPanel, gbc);
		add(m_buttonPanel);

		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		m_okButton.addActionListener(lSymAction);
		m_filterButton.addActionListener(lSymAction);
		m_cancelButton.addActionListener(lSymAction);
		m_pathField.addActionListener(lSymAction);
		m_list.addActionListener(lSymAction);
		m_list.addItemListener(new SymItem());
		pack();
	}

	/**
	 * Choosing files, only executable ones are listed.
	 */
	public void setOnlyExecutables(boolean only)
	{
		m_onlyExecutables = only;
	}

	public String displayDialog(String title, String path, String pattern)
	{
		setTitle(title);
		return displayDialog(path, pattern);
	}

	/**
	 * Starts in path (a directory, or a file whose directory is used; a relative path is taken in the
	 * engine's working directory) and returns the absolute path chosen, or null on Cancel.
	 */
	public String displayDialog(String path, String pattern)
	{
		m_result = null;
		m_pattern = pattern;
		String wd = ProgramModel.getEventDB().getWorkingDirectory();
		File start = (path == null || path.trim().length() == 0) ? new File(wd) : new File(path.trim());
		if (!start.isAbsolute())
			start = new File(wd, start.getPath());
		if (start.isDirectory())
			listDirectory(start.getPath(), pattern);
		else
		{
			File dir = start.getParentFile();
			listDirectory((dir != null && dir.isDirectory()) ? dir.getPath() : wd, pattern);
			if (m_mode == FILES && dir != null && dir.isDirectory())
				m_pathField.setText(start.getPath());
		}
		show();
		return m_result;
	}

	/**
	 * The directory of the last choice.
	 */
	public String getDirectory()
	{
		return m_chosenDirectory;
	}

	private void listDirectory(String directory, String pattern)
	{
		m_directory = new File(directory).getPath();
		m_pattern = pattern;
		m_dirLabel.setText(m_directory);
		m_pathField.setText(new Filter(m_directory, pattern).toString());
		m_list.removeAll();
		File dir = new File(m_directory);
		if (dir.getParentFile() != null)
			m_list.add(".." + Filter.FILESEP);
		String[] names = dir.list();
		if (names == null)
			return;
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++)
			if (new File(dir, names[i]).isDirectory())
				m_list.add(names[i] + Filter.FILESEP);
		if (m_mode == DIRS_ONLY)
			return;
		for (int i = 0; i < names.length; i++)
		{
			File file = new File(dir, names[i]);
			if (!file.isDirectory() && matches(names[i], pattern) && (!m_onlyExecutables || file.canExecute()))
				m_list.add(names[i]);
		}
	}

	/**
	 * Glob match: "*" any run of characters, "?" any one character.
	 */
	static boolean matches(String name, String pattern)
	{
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '*')
				regex.append(".*");
			else if (c == '?')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(c)));
		}
		return name.matches(regex.toString());
	}

	private static boolean isPattern(String s)
	{
		return s.indexOf('*') >= 0 || s.indexOf('?') >= 0;
	}

	/**
	 * The typed path, taken in the listed directory when it is relative.
	 */
	private String typedPath()
	{
		String text = m_pathField.getText().trim();
		if (text.length() == 0)
			return m_directory + Filter.FILESEP;
		if (!new File(text).isAbsolute())
			text = new Filter(m_directory, text).toString();
		return text;
	}

	private void choose(String path)
	{
		File file = new File(path);
		m_result = file.getPath();
		m_chosenDirectory = (m_mode == DIRS_ONLY) ? file.getPath() : file.getParent();
		setVisible(false);
	}

	/**
	 * A pattern, or a path ending in the separator, lists a directory. Choosing directories, OK
	 * returns the directory named; choosing files, a directory named is listed and a file chosen.
	 */
	void okButton_Action(ActionEvent event)
	{
		String text = typedPath();
		Filter filter = Filter.parseString(text);
		File named = new File(filter.toString());
		if (m_mode == DIRS_ONLY)
		{
			choose(isPattern(filter.m_filter) ? filter.m_directory : named.getPath());
			return;
		}
		if (isPattern(filter.m_filter))
			listDirectory(filter.m_directory, text.endsWith(Filter.FILESEP) ? m_pattern : filter.m_filter);
		else if (named.isDirectory())
			listDirectory(named.getPath(), m_pattern);
		else
			choose(named.getPath());
	}

	/**
	 * Lists the directory typed, with the pattern typed after it.
	 */
	void filterButton_Action(ActionEvent event)
	{
		String text = typedPath();
		Filter filter = Filter.parseString(text);
		File named = new File(filter.toString());
		if (named.isDirectory())
			listDirectory(named.getPath(), m_pattern);
		else if (text.endsWith(Filter.FILESEP))
			listDirectory(filter.m_directory, m_pattern);
		else
			listDirectory(filter.m_directory, filter.m_filter);
	}

	void cancelButton_Action(ActionEvent event)
	{
		m_result = null;
		setVisible(false);
	}

	/**
	 * Double click: a directory is entered, a file chosen.
	 */
	void list_Action(ActionEvent event)
	{
		String item = event.getActionCommand();
		Filter filter = Filter.parseString(new Filter(m_directory, item).toString());
		if (item.endsWith(Filter.FILESEP))
			listDirectory(filter.m_directory, m_pattern);
		else
			choose(filter.toString());
	}

	/**
	 * A single click puts the entry's path into the field.
	 */
	void list_ItemStateChanged(ItemEvent event)
	{
		String item = m_list.getSelectedItem();
		if (item != null)
		{
			Filter filter = Filter.parseString(new Filter(m_directory, item).toString());
			m_pathField.setText(item.endsWith(Filter.FILESEP) ? filter.m_directory : filter.toString());
		}
	}

	static class SymWindow extends WindowAdapter
	{
		private VTUnixDirectoryDialog dialog;
		public void windowClosing(WindowEvent event)
		{
			if (event.getSource() == dialog)
				dialog.cancelButton_Action(null);
		}
		SymWindow(VTUnixDirectoryDialog dlg)
		{
			dialog = dlg;
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == m_okButton || object == m_pathField)
				okButton_Action(event);
			else if (object == m_filterButton)
				filterButton_Action(event);
			else if (object == m_cancelButton)
				cancelButton_Action(event);
			else if (object == m_list)
				list_Action(event);
		}
	}

	class SymItem implements ItemListener
	{
		public void itemStateChanged(ItemEvent event)
		{
			if (event.getSource() == m_list)
				list_ItemStateChanged(event);
		}
	}
}
