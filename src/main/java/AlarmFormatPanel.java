import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

/**
 * The details of one violation, one labelled row per item. The source location is a link: a click
 * shows the file in the SourceView.
 */
public class AlarmFormatPanel extends Panel {
	private EventData m_evt;
	private int m_row = 0;

	JCLabel locationLabel;

	public AlarmFormatPanel(EventData evt, Rule rule, boolean showHeader, Container scrollParent) {
		m_evt = evt;
		setLayout(new GridBagLayout());
		if (showHeader) {
			TemplateData template = (rule == null) ? null
				: RuleSetupDialog.getInstance().getTemplateForRule(rule);
			String text = "Event " + evt.m_eventNum
				+ ((template == null) ? "" : ": " + template.m_templateName);
			addCell(new Label(text), Util.getBoldFont(), text, 0, 2);
			m_row++;
		}
		addRow("Event", Long.toString(evt.m_eventNum));
		addRow("Thread", Long.toString(evt.m_thread));
		addRow("Object", BaseData.kindName(evt.m_objectType) + " " + evt.m_objectId);
		addRow("Action", evt.m_action);
		if (evt.m_function != null)
			addRow("Function", evt.m_function);
		if (evt.m_file != null) {
			String location = evt.m_file + ":" + evt.m_line;
			addCell(new Label("Location:"), Util.getDefaultFont(), "Location:", 0, 1);
			locationLabel = new JCLabel();
			locationLabel.setFont(Util.getDefaultFont());
			locationLabel.setAlignment(0);
			locationLabel.setLabel(JCString.parse(locationLabel,
				ColorDatabase.getInstance().getDefObjectColorString() + "[UL]" + location));
			locationLabel.addMouseListener(new SymMouse(this));
			addCell(locationLabel, Util.getDefaultFont(), null, 1, 1);
			m_row++;
		}
	}

	private void addRow(String name, String value) {
		addCell(new Label(name + ":"), Util.getDefaultFont(), name + ":", 0, 1);
		addCell(new Label(value), Util.getDefaultFont(), value, 1, 1);
		m_row++;
	}

	/**
	 * Labels get their preferred size from the font here, so getDynamicHeight is right before the
	 * panel has a peer. A null text leaves the component to size itself.
	 */
	private void addCell(Component c, Font font, String text, int x, int width) {
		c.setFont(font);
		if (text != null)
			c.setPreferredSize(new Dimension(getFontMetrics(font).stringWidth(text) + 16,
				getFontMetrics(font).getHeight() + 4));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = m_row;
		gbc.gridwidth = width;
		// The value column takes the spare width, so the rows stay packed on the left.
		gbc.weightx = (x + width == 2) ? 1.0 : 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 5, 0, 5);
		((GridBagLayout) getLayout()).setConstraints(c, gbc);
		add(c);
	}

	/**
	 * The height in pixels the rows need.
	 */
	public int getDynamicHeight() {
		return getPreferredSize().height;
	}

	void locationLabel_MouseClicked(MouseEvent event) {
		try {
			SourceView.getInstance().showSource(m_evt.m_file, m_evt.m_line);
		}
		catch (IOException e) {
			// FileNotFoundException is an IOException too.
			MessageHandler.getInstance().handleMessage(this, new Message(0, "NoSource", m_evt.m_file), e);
		}
	}

	static class SymMouse extends MouseAdapter {
		private AlarmFormatPanel m_panel;

		SymMouse(AlarmFormatPanel panel) {
			m_panel = panel;
		}

		public void mouseClicked(MouseEvent event) {
			if (event.getSource() == m_panel.locationLabel)
				m_panel.locationLabel_MouseClicked(event);
		}
	}
}
