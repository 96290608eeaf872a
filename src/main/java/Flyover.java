/*
 * Pops up a tooltip-like window at an offset from a component, sized from a Render plus fixed
 * insets and painted by it. display() marks the state visible and hands m_timeExpire to
 * FlyoverTimer with a 750 ms delay; processEvent() runs the Runnable of any TimeoutEvent delivered
 * to the window, and that Runnable shows the window only if the state is still visible. remove()
 * resets the state, cancels those timeouts and hides the window. Mouse presses, releases and
 * clicks are translated into the parent frame's coordinates and passed to each FlyoverListener;
 * release, click and exit also remove the flyover.
 */
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

class Flyover extends Window implements MouseListener {

	Vector m_listeners;
	Object m_textObject;
	Color m_background;
	Component m_parent;
	Render m_render;
	Insets m_insets;
	/**
	 * Two distinct String objects, so m_state is compared with == by identity rather than by text.
	 */
	private static final Object IS_VISIBLE = new String("IS_VISIBLE");
	private static final Object IS_HIDDEN = new String("IS_HIDDEN");
	Object m_state = IS_HIDDEN;
	FlyoverTimer m_timer;
	private Runnable m_timeExpire = new Runnable() {
		public void run() {
			// Checking the state keeps a timeout that runs after remove() from showing the window
			// again.
			if (m_state == IS_VISIBLE) {
				setVisible(true);
				toFront();
			}
		}
	};

	public Flyover(Frame parent, int inset, Color background, Render render) {
		super(parent);
		m_timer = FlyoverTimer.getInstance();
		m_parent = parent;
		m_listeners = new Vector();
		m_render = render;
		m_background = background;
		m_insets = new Insets(inset, inset, inset, inset);
		this.addMouseListener(this);
	}
	public void addFlyoverListener(FlyoverListener listener) {
		m_listeners.addElement(listener);
	}

	/**
	 * Converts a point in this window to the parent frame's space via screen coordinates: window
	 * at (300,200), event at (5,4) and parent at (100,50) give (205,154), in a new event whose
	 * source is the parent and whose time is 0.
	 */
	MouseEvent translateMouse(MouseEvent e) {
		Point myinfo = getLocation();
		myinfo.translate(e.getX(), e.getY());
		Point parentinfo = m_parent.getLocationOnScreen();
		int x = myinfo.x-parentinfo.x, y = myinfo.y-parentinfo.y;
		return new MouseEvent(m_parent, e.getID(), 0, e.getModifiers(),
			x, y, e.getClickCount(), e.isPopupTrigger());
	}

	public void mousePressed(MouseEvent e) {
		MouseEvent e2 = translateMouse(e);
		Enumeration enumeration = m_listeners.elements();
		while (enumeration.hasMoreElements())
			((FlyoverListener)enumeration.nextElement()).flyoverMousePressed(e2);
	}

	public void mouseReleased(MouseEvent e) {
		// The flyover is hidden before listeners get the event.
		remove();
		MouseEvent e2 = translateMouse(e);
		Enumeration enumeration = m_listeners.elements();
		while (enumeration.hasMoreElements())
			((FlyoverListener)enumeration.nextElement()).flyoverMouseReleased(e2);
	}

	public void mouseClicked(MouseEvent e) {
		remove();
		MouseEvent e2 = translateMouse(e);
		Enumeration enumeration = m_listeners.elements();
		while (enumeration.hasMoreElements())
			((FlyoverListener)enumeration.nextElement()).flyoverMouseClicked(e2);
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		remove();
	}

	// put up a flyover with the given render, text object,
	// and x and y offsets in the source component's space
	public void display(Component sourceComponent, int xOffset, int yOffset,
			Object textObject) {
		// For a hidden source component nothing changes, including the current state and any
		// pending timeout.
		if (!sourceComponent.isVisible())
			return;
		m_textObject = textObject;
		Point myLocation = sourceComponent.getLocationOnScreen();
		myLocation.translate(xOffset, yOffset);
		setLocation(myLocation);
		// Size is the rendered size plus insets on each side: inset 3 and text 100 by 14 give 106
		// by 20.
		setSize(m_render.getWidth(textObject)+m_insets.left+m_insets.right,
			m_render.getHeight(textObject)+m_insets.top+m_insets.bottom);
		m_state = IS_VISIBLE;
		// The window is only positioned and sized here; it appears when the timeout runs.
		m_timer.addTimeout(this, m_timeExpire, FlyoverTimer.REPLACE, 750L);
	}

	protected void processEvent(AWTEvent e) {
		if (e instanceof TimeoutEvent) {
			Runnable runnable = ((TimeoutEvent)e).getRunnable();
			runnable.run();
		}
		else {
			super.processEvent(e);
		}
	}
	public void remove() {
		m_state = IS_HIDDEN;
		m_timer.removeTimeouts(m_timeExpire);
		setVisible(false);
	}

	/**
	 * Fills the background, draws a one-pixel black border inside the bounds (hence width-1 and
	 * height-1), then renders the text object within the insets.
	 */
	public synchronized void paint(Graphics g) {
		Rectangle bounds = getBounds();
		g.setColor(m_background);
		g.fillRect(0, 0, bounds.width, bounds.height);
		g.setColor(Color.black);
		g.drawRect(0, 0, bounds.width-1, bounds.height-1);

		m_render.render(g, m_textObject, m_insets);
	}
}
