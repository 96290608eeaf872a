/*
 * This panel edits the function argument of one rule in a single row: a label and field for the
 * function, a label and field for the library, then a "..." button. Both fields start from the
 * rule's values, with null shown as empty. getFunction and getLibrary read them back trimmed, and
 * RuleSetupDialog's OK copies them into a copy of the rule. The panel itself never changes the
 * Rule it was built from.
 */
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.Value;

import java.awt.Button;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The function argument of a rule: the function name and its library, with a "..." button that
 * picks the function in the function browser.
 */
public class TemplateArgPanelProgRef extends Panel
{
	/**
	 * The library field; the function browser puts the library chosen into it.
	 */
	static class LibField extends TextField
	{
		LibField(String text, int columns)
		{
			super(text, columns);
		}
		/**
		 * The whole field is replaced by v's toString text.
		 */
		public void setValue(Value v)
		{
			setText(v.toString());
		}
	}

	Label m_functionLabel;
	TextField m_functionField;
	Label m_libLabel;
	public LibField libPanel;
	Button m_dotsButton;

	public TemplateArgPanelProgRef(Rule rule)
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbc;
		m_functionLabel = new Label("Function");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0,0,0,5);
		((GridBagLayout)getLayout()).setConstraints(m_functionLabel, gbc);
		add(m_functionLabel);
		// Null is shown as an empty field, so getFunction never returns null.
		m_functionField = new TextField(rule.m_function == null ? "" : rule.m_function, 20);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		// This field and the library field both have weight 1.0, so they share spare width
		// equally. The labels and the button keep their preferred width.
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout)getLayout()).setConstraints(m_functionField, gbc);
		add(m_functionField);
		m_libLabel = new Label("Library");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0,10,0,5);
		((GridBagLayout)getLayout()).setConstraints(m_libLabel, gbc);
		add(m_libLabel);
		libPanel = new LibField(rule.m_library == null ? "" : rule.m_library, 20);
		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		((GridBagLayout)getLayout()).setConstraints(libPanel, gbc);
		add(libPanel);
		m_dotsButton = new Button("...");
		gbc = new GridBagConstraints();
		gbc.gridx = 4;
		gbc.gridy = 0;
		gbc.insets = new Insets(0,10,0,0);
		((GridBagLayout)getLayout()).setConstraints(m_dotsButton, gbc);
		add(m_dotsButton);

		m_dotsButton.addActionListener(new SymAction());
	}

	String getFunction()
	{
		return m_functionField.getText().trim();
	}

	String getLibrary()
	{
		return libPanel.getText().trim();
	}

	/**
	 * The browser sets the library itself; the function chosen is put into the function field.
	 */
	void dotsButton_Action(ActionEvent event)
	{
		// A new browser is made for each press. Its selection is read right after show() returns.
		// If nothing was chosen, the function field keeps its text.
		functionBrowser browser = new functionBrowser(this, true, this);
		browser.show();
		BaseData selected = browser.getSelectedObject();
		if (selected != null)
			m_functionField.setText(selected.getName());
		// The browser is disposed only after its selection has been read.
		browser.dispose();
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			if (event.getSource() == m_dotsButton)
				dotsButton_Action(event);
		}
	}
}
