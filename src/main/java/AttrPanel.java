import com.dec.vt.lib.Attribute;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;

/**
 * A bordered list of attributes, one "name: value" row each.
 */
public class AttrPanel extends VTBorderPanel {
	public AttrPanel(int offset, int inset, int thickness) {
		super(offset, inset, thickness);
		setLayout(new GridBagLayout());
	}

	/**
	 * Replaces the rows. The last row takes the spare height, so the rows stay at the top.
	 */
	public void addAttributes(Attribute attrs[]) {
		removeAll();
		for (int i = 0; i < attrs.length; i++) {
			Label name = new Label(attrs[i].m_name + ":");
			name.setFont(Util.getBoldFont());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = i;
			gbc.weighty = (i == attrs.length - 1) ? 1.0 : 0.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			((GridBagLayout) getLayout()).setConstraints(name, gbc);
			add(name);
			Label value = new Label(Util.formatAttribute(attrs[i]));
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = i;
			gbc.weightx = 1.0;
			gbc.weighty = (i == attrs.length - 1) ? 1.0 : 0.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			((GridBagLayout) getLayout()).setConstraints(value, gbc);
			add(value);
		}
	}
}
