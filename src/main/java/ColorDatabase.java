import java.awt.Color;

/**
 * The colours used by the views.
 */
public final class ColorDatabase {
	private static ColorDatabase m_instance = new ColorDatabase();

	// Small fixed palette handed out by getColor(n).
	private static final Color[] m_palette = {
		Color.black,
		Color.red,
		Color.blue,
		new Color(0, 128, 0),
		Color.orange,
		Color.magenta,
		new Color(0, 128, 128),
		Color.darkGray
	};

	private Color m_background = Color.lightGray;
	private Color m_foreground = Color.black;
	private Color m_tableBackground = Color.white;
	private Color m_tableForeground = Color.black;
	private Color m_textBackground = Color.white;
	private Color m_textForeground = Color.black;
	private Color m_tableHighLight = new Color(184, 207, 229);

	private ColorDatabase() {
	}

	public static ColorDatabase getInstance() {
		return m_instance;
	}

	public Color getBackground() {
		return m_background;
	}
	public Color getForeground() {
		return m_foreground;
	}
	public Color getTableBackground() {
		return m_tableBackground;
	}
	public Color getTableForeground() {
		return m_tableForeground;
	}
	public Color getTextBackground() {
		return m_textBackground;
	}
	public Color getTextForeground() {
		return m_textForeground;
	}
	public Color getTableHighLight() {
		return m_tableHighLight;
	}

	/**
	 * The link colour, from the LinkColor setting (an RGB int), for every object type.
	 */
	public Color getDefObjectColor(int type) {
		return new Color(getLinkRGB());
	}

	/**
	 * JCString markup that switches to the link colour, e.g. "[COLOR=#000080]".
	 */
	public String getDefObjectColorString() {
		return String.format("[COLOR=#%06x]", getLinkRGB());
	}

	/**
	 * Colour n of the palette; n wraps around.
	 */
	public Color getColor(int n) {
		return m_palette[Math.abs(n) % m_palette.length];
	}

	private int getLinkRGB() {
		return GlobalState.getInstance().getint("LinkColor") & 0xffffff;
	}
}
