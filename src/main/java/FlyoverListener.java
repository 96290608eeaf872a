import java.awt.event.MouseEvent;

/**
 * Told of mouse events on a Flyover, in the coordinates of its parent.
 */
interface FlyoverListener {
	public void flyoverMousePressed(MouseEvent e);

	public void flyoverMouseReleased(MouseEvent e);

	public void flyoverMouseClicked(MouseEvent e);
}
