// Stand-in for the visual development tool's AWT colour utilities, which cannot be had: the
// highlight and shadow colours of a background.
package symantec.itools.awt.util;

import java.awt.Color;

public class ColorUtils
{
	/** A lighter shade of the background, for the lit edge of a 3D border. */
	public static Color calculateHilightColor(Color background)
	{
		return background.brighter();
	}

	/** A darker shade of the background, for the shaded edge of a 3D border. */
	public static Color calculateShadowColor(Color background)
	{
		return background.darker();
	}
}
