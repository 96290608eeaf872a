/*
 * Edits a list of NAME=value lines and saves them in the shared saved state. Choosing a row copies
 * it into the text field. Add checks the field's text and appends it, Change puts it over the
 * chosen row, and Remove deletes the chosen row. readProperties appends the saved entries to the
 * list, and writeProperties stores the list back as a count plus one key per row. commitEdits lets
 * a caller pick up text that was typed but never added.
 */
import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The environment variables given to the program, one NAME=value entry a line, kept in the settings
 * EnvVarCount and EnvVar_<i>.
 */
public class EnvVarPanel extends VTBorderPanel
{
	/**
	 * Row i is saved under this prefix followed by i, so the first row goes in EnvVar_0.
	 */
	private static final String ENVVAR = "EnvVar_";
	private static final String ENVVARCOUNT = "EnvVarCount";

	List m_list;
	TextField m_varField;
	ButtonPanel m_buttonPanel;
	Button m_addButton;
	Button m_changeButton;
	Button m_removeButton;

	public EnvVarPanel()
	{
		super("Environment");
		setLayout(new GridBagLayout());
		GridBagConstraints gbc;
		// The list asks for four visible rows and, with both weights at 1, gets all the spare
		// space in the panel.
		m_list = new List(4);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)getLayout()).setConstraints(m_list, gbc);
		add(m_list);
		m_varField = new TextField();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5,0,0,0);
		((GridBagLayout)getLayout()).setConstraints(m_varField, gbc);
		add(m_varField);
		m_addButton = new Button("Add");
		m_changeButton = new Button("Change");
		m_removeButton = new Button("Remove");
		m_buttonPanel = new ButtonPanel(20, m_addButton, m_changeButton, m_removeButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(5,0,0,0);
		((GridBagLayout)getLayout()).setConstraints(m_buttonPanel, gbc);
		add(m_buttonPanel);

		// All three buttons share one listener, which decides what to do from the event source.
		SymAction lSymAction = new SymAction();
		m_addButton.addActionListener(lSymAction);
		m_changeButton.addActionListener(lSymAction);
		m_removeButton.addActionListener(lSymAction);
		m_list.addItemListener(new SymItem());
	}

	/**
	 * readProperties only appends, so clearing here first keeps a reload from doubling the rows.
	 */
	public void initializeTable()
	{
		m_list.removeAll();
		m_varField.setText("");
	}

	public void readProperties()
	{
		SavedState state = GlobalState.getInstance().m_savedState;
		// With no saved count nothing is loaded. Null or empty entries are skipped, so with a
		// count of 3 and an empty EnvVar_1 the list gets two rows.
		int count = state.getIntProperty(ENVVARCOUNT, 0);
		for (int i = 0; i < count; i++)
		{
			String value = state.getProperty(ENVVAR + i);
			if (value != null && value.length() > 0)
				m_list.add(value);
		}
	}

	/**
	 * Entries beyond the new count that were saved before are removed.
	 */
	public void writeProperties()
	{
		SavedState state = GlobalState.getInstance().m_savedState;
		// The old count is read before it is overwritten so stale keys can be dropped: with an old
		// count of 5 and 3 rows now, EnvVar_3 and EnvVar_4 are removed.
		int oldCount = state.getIntProperty(ENVVARCOUNT, 0);
		int count = m_list.getItemCount();
		state.put(ENVVARCOUNT, Integer.toString(count));
		for (int i = 0; i < count; i++)
			state.put(ENVVAR + i, m_list.getItem(i));
		for (int i = count; i < oldCount; i++)
			state.remove(ENVVAR + i);
	}

	/**
	 * Text left in the field that is not in the list yet is added. Returns false, after a message,
	 * when that text is not a NAME=value entry.
	 */
	public boolean commitEdits()
	{
		String text = m_varField.getText().trim();
		// An empty field, or text exactly equal to a listed row, counts as already committed.
		if (text.length() == 0 || indexOf(text) >= 0)
			return true;
		return addVar(text);
	}

	public int getCount()
	{
		return m_list.getItemCount();
	}

	public String getVarAt(int i)
	{
		return m_list.getItem(i);
	}

	/**
	 * A linear scan with case-sensitive String.equals. Returns -1 when no row matches.
	 */
	private int indexOf(String var)
	{
		for (int i = 0; i < m_list.getItemCount(); i++)
			if (m_list.getItem(i).equals(var))
				return i;
		return -1;
	}

	private boolean isValid(String var)
	{
		int eq = var.indexOf('=');
		// There must be an '=' that is not the first character, and the name before it must have
		// no whitespace. The value may be empty or contain '='. So "PATH=" and "A=b=c" pass, while
		// "=x" and "MY VAR=1" fail.
		return eq > 0 && var.substring(0, eq).matches("\\S+");
	}

	private boolean addVar(String var)
	{
		if (!isValid(var))
		{
			// On failure the field keeps its text so the user can correct it.
			MessageHandler.getInstance().handleMessage(this, new Message(0, "BadEnvVar", var), null);
			return false;
		}
		m_list.add(var);
		// The field is cleared only after a successful add.
		m_varField.setText("");
		return true;
	}

	void addButton_Action(ActionEvent event)
	{
		String text = m_varField.getText().trim();
		if (text.length() > 0)
			addVar(text);
	}

	void changeButton_Action(ActionEvent event)
	{
		// Change does nothing unless a row is chosen and the field has text.
		int index = m_list.getSelectedIndex();
		String text = m_varField.getText().trim();
		if (index < 0 || text.length() == 0)
			return;
		if (!isValid(text))
		{
			MessageHandler.getInstance().handleMessage(this, new Message(0, "BadEnvVar", text), null);
			return;
		}
		m_list.replaceItem(text, index);
		// The replaced row is selected again so Change and Remove keep acting on it.
		m_list.select(index);
	}

	void removeButton_Action(ActionEvent event)
	{
		int index = m_list.getSelectedIndex();
		if (index < 0)
			return;
		m_list.remove(index);
		m_varField.setText("");
	}

	void list_ItemStateChanged(ItemEvent event)
	{
		// Item events come on deselection too. The index is then -1, and the field is left as it
		// is.
		int index = m_list.getSelectedIndex();
		if (index >= 0)
			m_varField.setText(m_list.getItem(index));
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == m_addButton)
				addButton_Action(event);
			else if (object == m_changeButton)
				changeButton_Action(event);
			else if (object == m_removeButton)
				removeButton_Action(event);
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
