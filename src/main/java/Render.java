import java.awt.Graphics;
import java.awt.Insets;

/**
 * Measures and draws the content of a Flyover.
 */
interface Render {
	public int getWidth(Object o);

	public int getHeight(Object o);

	public void render(Graphics g, Object o, Insets insets);
}
