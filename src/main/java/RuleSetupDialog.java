import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The engine's rules: one row a rule, switched on and off with its checkbox, and for a template that
 * takes a function argument the function and library. The rules are read from the engine when
 * first needed; OK hands the changed rules to the engine.
 */
public class RuleSetupDialog extends Dialog
{
	static RuleSetupDialog m_instance;

	/** Element n is Rule n; element 0 is null. */
	private Vector m_rules;
	private TemplateData[] m_templates;
	/** The row of each rule, same indexes as m_rules. */
	private Checkbox[] m_checkboxes;
	private TemplateArgPanelProgRef[] m_argPanels;

	VTBorderPanel m_rulesPanel;
	ButtonPanel m_buttonPanel;
	Button m_okButton;
	Button m_cancelButton;
	Button m_helpButton;

	public static synchronized RuleSetupDialog getInstance()
	{
		if (m_instance == null)
			m_instance = new RuleSetupDialog(ControlPanel.getFrame());
		return m_instance;
	}

	private RuleSetupDialog(Frame frame)
	{
		super(frame, "Rules", true);
		setLayout(new GridBagLayout());
		GridBagConstraints gbc;
		m_rulesPanel = new VTBorderPanel("Rules");
		m_rulesPanel.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(m_rulesPanel, gbc);
		add(m_rulesPanel);
		m_okButton = new Button("OK");
		m_cancelButton = new Button("Cancel");
		m_helpButton = new Button("Help");
		m_buttonPanel = new ButtonPanel(30, m_okButton, m_cancelButton, m_helpButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(10,10,5,10);
		((GridBagLayout)getLayout()).setConstraints(m_buttonPanel, gbc);
		add(m_buttonPanel);

		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		m_okButton.addActionListener(lSymAction);
		m_cancelButton.addActionListener(lSymAction);
		m_helpButton.addActionListener(lSymAction);
	}

	private void loadRules()
	{
		if (m_rules != null)
			return;
		EventDB db = ProgramModel.getEventDB();
		m_templates = db.TemplateGetAll();
		Rule[] rules = db.RuleGetAll();
		m_rules = new Vector();
		m_rules.addElement(null);
		for (int i = 0; i < rules.length; i++)
			m_rules.addElement(rules[i]);
		fillRows();
	}

	public Vector getRules()
	{
		loadRules();
		return m_rules;
	}

	public TemplateData getTemplateForRule(Rule rule)
	{
		loadRules();
		for (int i = 0; i < m_templates.length; i++)
			if (m_templates[i].m_templateNum == rule.m_templateNum)
				return m_templates[i];
		return null;
	}

	/**
	 * A null event suppresses the rule everywhere, an event only at its location.
	 */
	public void suppressRule(Rule rule, EventData evt)
	{
		ProgramModel.getEventDB().RuleSuppress(rule.m_ruleNum, evt);
	}

	/**
	 * The number of rules switched on that the engine finds invalid for the program.
	 */
	public int validateRulesByTable()
	{
		loadRules();
		int failed = 0;
		for (int i = 1; i < m_rules.size(); i++)
		{
			Rule rule = (Rule)m_rules.elementAt(i);
			if (rule.m_enabled && !ProgramModel.getEventDB().RuleValidate(rule))
				failed++;
		}
		return failed;
	}

	/**
	 * Whether a rule switched on needs a trace file (template flag 8).
	 */
	public boolean needLogFile()
	{
		loadRules();
		for (int i = 1; i < m_rules.size(); i++)
		{
			Rule rule = (Rule)m_rules.elementAt(i);
			TemplateData template = getTemplateForRule(rule);
			if (rule.m_enabled && template != null && (template.m_templateFlags & 8) != 0)
				return true;
		}
		return false;
	}

	public void show()
	{
		loadRules();
		super.show();
	}

	/**
	 * Builds one row a rule from the rules kept and sizes the dialog to them.
	 */
	private void fillRows()
	{
		m_rulesPanel.removeAll();
		m_checkboxes = new Checkbox[m_rules.size()];
		m_argPanels = new TemplateArgPanelProgRef[m_rules.size()];
		GridBagConstraints gbc;
		int row = 0;
		for (int i = 1; i < m_rules.size(); i++)
		{
			Rule rule = (Rule)m_rules.elementAt(i);
			TemplateData template = getTemplateForRule(rule);
			m_checkboxes[i] = new Checkbox(template.m_templateName, rule.m_enabled);
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = row;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(5,5,0,10);
			((GridBagLayout)m_rulesPanel.getLayout()).setConstraints(m_checkboxes[i], gbc);
			m_rulesPanel.add(m_checkboxes[i]);
			Label description = new Label(template.m_description);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = row++;
			gbc.weightx = 1.0;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(5,0,0,5);
			((GridBagLayout)m_rulesPanel.getLayout()).setConstraints(description, gbc);
			m_rulesPanel.add(description);
			if ((template.m_templateFlags & 4) != 0)
			{
				m_argPanels[i] = new TemplateArgPanelProgRef(rule);
				gbc = new GridBagConstraints();
				gbc.gridx = 1;
				gbc.gridy = row++;
				gbc.weightx = 1.0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.insets = new Insets(2,0,0,5);
				((GridBagLayout)m_rulesPanel.getLayout()).setConstraints(m_argPanels[i], gbc);
				m_rulesPanel.add(m_argPanels[i]);
			}
		}
		pack();
	}

	/**
	 * Each rule, copied with the state of its row, goes to the engine and is kept.
	 */
	void okButton_Action(ActionEvent event)
	{
		EventDB db = ProgramModel.getEventDB();
		for (int i = 1; i < m_rules.size(); i++)
		{
			Rule rule = ((Rule)m_rules.elementAt(i)).copy();
			rule.m_enabled = m_checkboxes[i].getState();
			if (m_argPanels[i] != null)
			{
				rule.m_function = m_argPanels[i].getFunction();
				rule.m_library = m_argPanels[i].getLibrary();
			}
			db.RuleSet(rule);
			m_rules.setElementAt(rule, i);
		}
		setVisible(false);
	}

	/**
	 * The rows are put back as the rules kept are.
	 */
	void cancelButton_Action(ActionEvent event)
	{
		setVisible(false);
		fillRows();
	}

	void helpButton_Action(ActionEvent event)
	{
		VTHelp.getInstance().display(70L);
	}

	static class SymWindow extends WindowAdapter
	{
		private RuleSetupDialog dialog;
		public void windowClosing(WindowEvent event)
		{
			if (event.getSource() == dialog)
				dialog.cancelButton_Action(null);
		}
		SymWindow(RuleSetupDialog dlg)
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
