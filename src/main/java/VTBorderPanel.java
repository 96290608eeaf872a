/*
 * An AWT panel that draws a rectangular border inset from its edges, either bevelled or in one
 * colour, with an optional title set into the top line. The constructors clamp and store the sizes
 * and compute provisional insets. addNotify runs once the panel has a native peer; it picks
 * colours from the background, measures the title font and widens the offset and inset by half the
 * text height. It then recomputes the insets that layout reads through getInsets, and paint draws
 * from those same fields. NestedBorderPanel adds a centred inner panel to hold children.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

import symantec.itools.awt.util.ColorUtils;

public class VTBorderPanel extends Panel
{
  private int borderThickness, borderOffset, borderInset;
  private int textHeight, textWidth, textYPosition;
  private Insets insets;
  private Color highlightColor, darkShadowColor, textColor;
  private Style style;
  private String title;

  /**
   * An empty marker class; styles are compared by identity, and any style other than PLAIN gets
   * the bevelled colours.
   */
  static class Style { }

  public final static Style INSET = new Style();
  public final static Style PLAIN = new Style();

  public VTBorderPanel()
  {
    this(null, 1, 1, 1, INSET);
  }

  public VTBorderPanel(int border_offset, Style style)
  {
    this(null, border_offset, 1, 1, style);
  }

  public VTBorderPanel(String title)
  {
    this(title, 1, 1, 1, INSET);
  }

  public VTBorderPanel(String title, Style style)
  {
    this(title, 1, 1, 1, style);
  }

  public VTBorderPanel(int border_offset, int border_inset)
  {
    this(null, border_offset, border_inset, 1, INSET);
  }

  public VTBorderPanel(int border_offset, int border_inset, int thickness)
  {
    this(null, border_offset,border_inset, thickness, INSET);
  }

  /**
   * Offset and inset are raised to at least 1 and thickness to at least 0. The title is padded
   * with a space on each side, so the gap cleared behind it is wider than the text.
   */
  public VTBorderPanel(String title, int border_offset, int border_inset, int thickness, Style style)
  {
    if (border_offset < 1)
    {
      border_offset = 1;
    }
    if (border_inset < 1)
    {
      border_inset = 1;
    }
    if (thickness < 0)
    {
      thickness = 0;
    }

    borderOffset = border_offset;
    borderInset = border_inset;
    borderThickness = thickness;
    
    this.style = style;
    
    insets = computeInsets();
    if (title != null)
    {
      this.title = " " + title + " ";
    }
  }

  public static NestedBorderPanel createNestedBorderPanel(String title, int border_offset, int border_inset, int thickness, Style style)
  {
    return new NestedBorderPanel(title, border_offset, border_inset, thickness, style);
    
  }

  /**
   * Every side gets thickness + offset + inset, e.g. 3 for the defaults 1, 1, 1, so children are
   * laid out inside the border.
   */
  private Insets computeInsets()
  {
    return new Insets(borderThickness + borderOffset + borderInset,
		      borderThickness + borderOffset + borderInset,
		      borderThickness + borderOffset + borderInset,
		      borderThickness + borderOffset + borderInset);
  }

  public Insets getInsets() {
    return insets;
  }

  /**
   * True when every channel is 20 or less; such backgrounds get white lines and text instead of
   * black.
   */
  private boolean isNearlyBlack(Color c)
  {
    if (c.getGreen()<=20 && c.getRed()<=20
	&& c.getBlue() <= 20)
    {
      return true;
    }
    return false;
  }

  public void addNotify()
  {
    super.addNotify();

    // PLAIN draws all four sides in one colour; other styles use lighter and darker shades of the
    // background from ColorUtils.
    if ( style == PLAIN )
    {
      Color myColor = getBackground();
      if (isNearlyBlack(myColor))
      {
        highlightColor = darkShadowColor = Color.white;
      }
      else
      {
        highlightColor = darkShadowColor = Color.black;
      }
    }
    else
    {
      highlightColor = ColorUtils.calculateHilightColor(getBackground());
      darkShadowColor = ColorUtils.calculateShadowColor(getBackground());
    }
    FontMetrics fm = getFontMetrics(getFont());
    // A second addNotify first takes back the half text height the first one added.
    int added = textHeight/2;
    // With a max ascent of 12 and a descent of 3, the first call adds 15/2 = 7 to the offset and
    // the inset, so the default insets become 1 + 8 + 8 = 17. A later call with the same font adds
    // 7 - 7 = 0.
    textHeight = fm.getMaxAscent() + fm.getMaxDescent();

    if (title != null)
    {
      // adjust offset because title will be drawn inside border
      borderOffset += textHeight/2 - added;
      borderInset += textHeight/2 - added;
      textWidth = fm.stringWidth(title);
      textYPosition = fm.getMaxAscent();
      Color myColor = getBackground();
      if (isNearlyBlack(myColor))
      {
        textColor = Color.white;
      }
      else
      {
        textColor = Color.black;
      }
    }

    insets = computeInsets();
  }

  public void paint(Graphics g)
  {
    // A zero thickness draws nothing, including the title.
    if (borderThickness < 1)
    {
      return;
    }
    Dimension size = getSize();
    // The shadow colour goes on the top and left lines, one pixel further inward for each step of
    // thickness.
    g.setColor(darkShadowColor);
    for (int i = 0; i < borderThickness; i++)
    {
      g.drawLine(i+borderOffset, i+borderOffset,
		 size.width-(i+1+borderOffset),
		 i+borderOffset);
      g.drawLine(i+borderOffset, i+1+borderOffset,
		 i+borderOffset,
		 size.height-(i+1+borderOffset));
    }

    // The highlight colour goes on the bottom and right lines, opposite the shadow, giving the
    // inset look.
    g.setColor(highlightColor);
    for (int i = 1; i <= borderThickness; i++)
    {
      g.drawLine(i-1+borderOffset, size.height-(i+borderOffset),
		 size.width-(i+borderOffset),
		 size.height-(i+borderOffset));
      g.drawLine(size.width-(i+borderOffset), i+borderOffset-1,
		 size.width-(i+borderOffset),
		 size.height-(i+borderOffset));
    }

    if (title != null)
    {
      // Clears a box 10 pixels past the left border line, starting at the panel's top, so the top
      // line, which runs at half the text height, does not cross the title.
      g.clearRect(borderOffset+borderThickness+10, 0, textWidth, textHeight);
      g.setColor(textColor);
      g.drawString(title,
		   borderOffset+borderThickness+10, textYPosition);
    }
  }
  
  /**
   * Uses a BorderLayout with one inner panel in the centre; children added to getNestedPanel sit
   * inside the border insets.
   */
  public static class NestedBorderPanel extends VTBorderPanel
  {
    private Panel innerPanel;
    
    public NestedBorderPanel(String title, int border_offset, int border_inset, int thickness, 
                             Style style)
    {
      super(title, border_offset, border_inset, thickness, style);
      innerPanel = new Panel();
      this.setLayout(new BorderLayout());
      this.add(innerPanel, BorderLayout.CENTER);
    }
    
    Panel getNestedPanel()
    {
      return innerPanel;
    }
  }
}
