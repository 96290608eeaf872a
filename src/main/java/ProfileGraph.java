/*
 * A single window, made on first use by displayByObject. That method stores the object's label,
 * its value and the profile total of the statistic in fields, and the canvas's paint draws from
 * them. The total is the "All" profile entry with the statistic's name, multiplied by a factor
 * picked from the object's attribute type for that statistic. Later calls overwrite the fields and
 * repaint the same window. Dismiss or closing only hides it.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.ProfileTotal;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;

/**
 * One window that draws an object's value of a profiled statistic as a bar against the profile
 * total of that statistic.
 */
public class ProfileGraph extends Frame {
	private static ProfileGraph m_instance;
	/**
	 * Up to five decimals with trailing zeros dropped: 0.5 prints "0.5" and 2.0 prints "2".
	 */
	private static final DecimalFormat m_format = new DecimalFormat("0.#####");

	private String m_objectName;
	private double m_value;
	private double m_total;

	Canvas graphCanvas;
	Button dismissButton;

	private ProfileGraph() {
		setLayout(new GridBagLayout());
		// A fixed starting size; the frame is never packed.
		setSize(360, 130);
		setBackground(ColorDatabase.getInstance().getBackground());
		setForeground(ColorDatabase.getInstance().getForeground());
		setFont(Util.getDefaultFont());
		graphCanvas = new GraphCanvas();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 0, 5);
		((GridBagLayout) getLayout()).setConstraints(graphCanvas, gbc);
		add(graphCanvas);
		dismissButton = new Button("Dismiss");
		ButtonPanel buttonPanel = new ButtonPanel(dismissButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		((GridBagLayout) getLayout()).setConstraints(buttonPanel, gbc);
		add(buttonPanel);

		dismissButton.addActionListener(new SymAction());
		addWindowListener(new SymWindow(this));
	}

	/**
	 * value is the object's value already scaled for display, so the total is scaled by the same
	 * type of the statistic. Without a total for the statistic the bar stays empty.
	 */
	public static void displayByObject(String stat, BaseData obj, double value, Container parent) {
		if (m_instance == null)
			m_instance = new ProfileGraph();
		ProfileGraph pg = m_instance;
		EventDB eventDB = ProgramModel.getEventDB();
		// An object with no name is labelled by its kind name and id.
		pg.m_objectName = (obj.getName() != null) ? obj.getName()
			: BaseData.kindName(obj.m_type) + " " + obj.id();
		pg.m_value = value;
		// Reset so that the previous object's total does not carry over when the lookup fails.
		pg.m_total = 0;
		// Either exception ends the lookup without a message, and the window is still shown with
		// the total reached so far.
		try {
			Attribute attr = eventDB.ObjectGetStat(obj.getObjectDataPart(), stat);
			// Type -5 scales by 0.01, type -6 by 0.00001, and every other type by 1. With type -5
			// a raw total of 2500 becomes 25.
			double conversion = (attr.m_type == -5) ? 0.01 : (attr.m_type == -6) ? 0.00001 : 1.0;
			ProfileTotal totals[] = eventDB.ProfileGetTotals("All");
			// When several totals share the name, the last one wins; with none, the total stays 0.
			for (int i = 0; i < totals.length; i++)
				if (stat.equals(totals[i].m_statisticName))
					pg.m_total = totals[i].m_total * conversion;
		}
		catch (NoSuchObjectException e) {
		}
		catch (BadValueException e) {
		}
		pg.setTitle("Profile: " + stat);
		// The window is placed only when it is not already showing, so an open window stays where
		// the user moved it.
		if (!pg.isVisible())
			FrameView.autoPosition(pg, parent);
		pg.graphCanvas.repaint();
		pg.setVisible(true);
		pg.toFront();
	}

	void dismissButton_Action(ActionEvent event) {
		setVisible(false);
	}

	class GraphCanvas extends Canvas {
		public void paint(Graphics g) {
			int line = g.getFontMetrics().getHeight();
			// 10 pixels at each side, plus 1 because drawRect covers width+1 pixels.
			int width = getSize().width - 21;
			g.setColor(getForeground());
			g.drawString(m_objectName + ": " + m_format.format(m_value), 10, line);
			String total = "Total: " + m_format.format(m_total);
			if (m_total > 0)
				total += "  (" + m_format.format(Math.round(m_value / m_total * 1000) / 10.0) + "%)";
			g.drawString(total, 10, 2 * line);
			// Capped at the full width when the value exceeds the total. A width of 300 at a
			// quarter of the total gives 75.
			int bar = (m_total > 0) ? (int) (width * Math.min(1.0, m_value / m_total)) : 0;
			g.setColor(ColorDatabase.getInstance().getColor(2));
			// The bar sits 10 pixels below the second text line and is one line tall.
			g.fillRect(10, 2 * line + 10, bar, line);
			g.setColor(getForeground());
			g.drawRect(10, 2 * line + 10, width, line);
		}
	}

	class SymAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == dismissButton)
				dismissButton_Action(event);
		}
	}

	static class SymWindow extends WindowAdapter {
		private ProfileGraph m_graph;

		SymWindow(ProfileGraph graph) {
			m_graph = graph;
		}

		public void windowClosing(WindowEvent event) {
			// Closing the window does the same as Dismiss: it only hides, and the instance is kept
			// for the next call.
			m_graph.dismissButton_Action(null);
		}
	}
}
