import java.awt.AWTEventMulticaster;
import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A text field with a history: the "v" button lists the texts used before, newest first, and
 * picking one puts it in the field. Enter in the field is passed on as an ActionEvent from the
 * box itself. With a PropertyMgr the history is kept under <name>_History_<i>.
 */
public class VTComboBox extends Panel {
	private static final int MAX_HISTORY = 10;

	private Vector<String> m_history = new Vector<String>();
	private String m_name;
	private PropertyMgr m_pm;
	private ActionListener m_actionListener;
	private VTPopupMenu m_popup = new VTPopupMenu();

	TextField textField;
	Button historyButton;

	public VTComboBox() {
		this("", 30);
	}

	public VTComboBox(String text, int columns) {
		setLayout(new GridBagLayout());
		textField = new TextField((text == null) ? "" : text, columns);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 0, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(textField, gbc);
		add(textField);

		historyButton = new Button("v");
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 2, 0, 0);
		((GridBagLayout) getLayout()).setConstraints(historyButton, gbc);
		add(historyButton);

		SymAction lSymAction = new SymAction();
		textField.addActionListener(lSymAction);
		historyButton.addActionListener(lSymAction);
	}

	public String getText() {
		String text = textField.getText();
		return (text == null) ? "" : text;
	}

	public void setText(String text) {
		textField.setText((text == null) ? "" : text);
	}

	/**
	 * Selects all the text and asks for the focus.
	 */
	public void setSelected() {
		textField.selectAll();
		textField.requestFocus();
	}

	/**
	 * The focus goes to the text field.
	 */
	public void requestFocus() {
		textField.requestFocus();
	}

	public synchronized void addActionListener(ActionListener l) {
		m_actionListener = AWTEventMulticaster.add(m_actionListener, l);
	}

	/**
	 * Loads the history kept in pm under name.
	 */
	public void setPropertyMgr(String name, PropertyMgr pm) {
		m_name = name;
		m_pm = pm;
		m_history.removeAllElements();
		for (int i = 0; i < MAX_HISTORY; i++) {
			String s = pm.getString(historyKey(i));
			if (s != null && s.length() > 0 && !m_history.contains(s))
				m_history.addElement(s);
		}
	}

	/**
	 * Puts the current text first in the history (once, at most MAX_HISTORY entries; a blank
	 * text is not kept) and writes the history back through the PropertyMgr.
	 */
	public void saveState() {
		String text = getText();
		if (text.trim().length() > 0) {
			m_history.removeElement(text);
			m_history.insertElementAt(text, 0);
			if (m_history.size() > MAX_HISTORY)
				m_history.setSize(MAX_HISTORY);
		}
		if (m_pm == null)
			return;
		for (int i = 0; i < MAX_HISTORY; i++) {
			if (i < m_history.size())
				m_pm.set(historyKey(i), m_history.elementAt(i));
			else
				m_pm.remove(historyKey(i));
		}
	}

	private String historyKey(int i) {
		return m_name + "_History_" + i;
	}

	void textField_Action(ActionEvent event) {
		ActionListener listener = m_actionListener;
		if (listener != null)
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				getText()));
	}

	void historyButton_Action(ActionEvent event) {
		if (m_history.isEmpty())
			return;
		m_popup.removeAll();
		SymAction lSymAction = new SymAction();
		for (String s : m_history) {
			MenuItem item = new MenuItem(s);
			item.addActionListener(lSymAction);
			m_popup.add(item);
		}
		m_popup.show(historyButton, 0, historyButton.getSize().height);
	}

	void historyItem_Action(ActionEvent event) {
		setText(((MenuItem) event.getSource()).getLabel());
		setSelected();
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			Object object = event.getSource();
			if (object == textField)
				textField_Action(event);
			else if (object == historyButton)
				historyButton_Action(event);
			else if (object instanceof MenuItem)
				historyItem_Action(event);
		}
	}
}
