import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProfileTotal;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class StatisticsGraph extends VTBorderPanel {

    // ===========================================================================
    // Data
    // ===========================================================================

    protected ProfileTotal m_profiles[];
    /**
     * m_canvases and m_panels are parallel. The same index names a canvas and the panel holding
     * it, so both must be changed together.
     */
    private Vector<StatisticsGraphCanvas> m_canvases;
    private Vector<Panel> m_panels;

    ColorDatabase m_cdb;
    VTDatabase m_vtdb;
    EventDB m_edb;

    // What's being graphed

    int m_type;
    BaseData m_object;

    // Layout Manager

    GridLayout m_layout;
    final static int m_maxPerRow = 5;

    // ===========================================================================
    // Code
    // ===========================================================================

    //=================================================================
    // Constructor
    //=================================================================

    public StatisticsGraph( int type, BaseData obj )
    {
	super( 1, 1, 0);

	m_type = type;
	m_object = obj;

	m_cdb = ColorDatabase.getInstance();
	m_vtdb = VTDatabase.getInstance();
	m_edb = ProgramModel.getEventDB();

	m_layout = new GridLayout( 0, 1 );

	setLayout( m_layout );

	newObject( m_object );
    }

    //=================================================================
    // newObject
    //=================================================================

    public void newObject( BaseData obj )
    {
	String names[];
	Label lb;

	m_object = obj;

	removeAll();

	GlobalState gs = GlobalState.getInstance();

	if ( gs.m_savedState.getBooleanProperty( "ProfileEnabled", false) )
	{
		try {
			// Totals are fetched only when profiling is enabled; if the call fails, m_profiles
			// keeps its previous value.
			m_profiles = m_edb.ProfileGetTotals( "All" );
		}
		catch( BadValueException bve )
		{
		}
	}

	m_canvases = new Vector<StatisticsGraphCanvas>();
	m_panels = new Vector<Panel>();

	// This label stays visible if no statistic names are returned or the name lookup fails.
	lb = new Label( "No statistics are currently enabled for this object.", Label.LEFT );
	add( lb );

	try {
	    names = m_edb.ObjectGetStatisticNames( m_type, 1 );
	}
	catch( BadValueException bve )
	{
	    return;
	}


	// With more than five statistics the grid switches to two columns; GridLayout with zero rows
	// adds rows as needed, so only the column count is set.
	if ( names.length > m_maxPerRow )
	    m_layout.setColumns( 2 );
	else
	    m_layout.setColumns( 1 );

	for ( int looper = 0 ; looper < names.length ; looper++ )
	    addGraph( looper, names[looper] );
    }
   
    private ProfileTotal getProfile( String name)
    {
    	// Without profile totals, no canvas draws profile data.
    	if (m_profiles == null)
    		return null;
    	
    	for (int i = 0; i < m_profiles.length; i++)
    	{
    		if (name.compareTo( m_profiles[i].m_statisticName) == 0 )
    		{
    			return m_profiles[i];
    		}
    	}
    	return null;
    }

   private void updateLayout( int count )
   {
	if ( count > m_maxPerRow )
	    m_layout.setColumns( 2 );
	else
	    m_layout.setColumns( 1 );
   }

   //=================================================================
   // addGraph
   //=================================================================

   private void addGraph( int numPreviousGraphs, String name )
   {


	// The first graph replaces the placeholder label added by newObject, so the label stays only
	// while no graph exists.
	if ( numPreviousGraphs == 0 )
	    removeAll();

	Panel p = new VTBorderPanel();
	p.setLayout( new BorderLayout() );
	add( p );

	// The canvas shows profile data only when the "All" profile totals contain an entry with this
	// exact statistic name.
	StatisticsGraphCanvas statisticsGraphCanvas = new StatisticsGraphCanvas( this, name, getProfile( name ) == null ? false : true );
	p.add( statisticsGraphCanvas, "Center" );

	m_canvases.addElement( statisticsGraphCanvas );
	m_panels.addElement( p );

	// The panel grows by one graph's share of height. For example, 300 pixels high with 3 graphs
	// becomes 300 / 3 * 4 = 400. Integer division comes first, so the per-graph height is
	// truncated.
	if ( numPreviousGraphs > 0 )
	    setSize( new Dimension( getSize().width, getSize().height / numPreviousGraphs * (numPreviousGraphs + 1)) );

	invalidate();

	if ( getParent() != null )
	    getParent().validate();
   }

   //=================================================================
   // removeGraph
   //=================================================================

   private void removeGraph( int index )
   {
	remove( m_panels.elementAt( index ) );
	m_canvases.removeElementAt( index );
	m_panels.removeElementAt( index );

	invalidate();
   }

   //=================================================================
   // updateNow
   //=================================================================

   public void updateNow( int guiContext, EventData eventData, int guiSelection )
   {
	Attribute attributes[];
	int loop;
	int statValue;

	// Get the current sample values from the object.

	try {
	    attributes = m_object.getStatistics();
	} catch( NoSuchObjectException nsoe )
	{
	    return;
	}
	catch( OutOfScopeException oose )
	{
	    return;
	}

	if ( attributes != null )
	{
	    // Add in all the stats for this time slice...

	    if ( attributes.length > m_maxPerRow )
		m_layout.setColumns( 2 );
	    else
		m_layout.setColumns( 1 );

	    for ( loop = 0 ; loop < attributes.length ; loop++ )
	    {
		statValue = getStat( attributes[loop].m_name );
		// getStat returns -1 when no canvas has this name. After addGraph the lookup is repeated,
		// and the update stops if the graph still cannot be found.
		if ( statValue == -1 )
		{
		    // It's not already here, add it!

		    addGraph( m_canvases.size(), attributes[loop].m_name );

		    statValue = getStat( attributes[loop].m_name );

		    if ( statValue == -1 )
			return;
		}

		// Guards against an index that no longer fits m_canvases, and stops the whole update
		// rather than skipping this attribute.
		if ( statValue >= m_canvases.size() )
		{
		    return;
		}
		StatisticsGraphCanvas gc = m_canvases.elementAt( statValue );

		// With a context of -1, only the first values are added in...

		if ( (guiContext != -1) || ( gc.m_last <= 1) )
		{
		    gc.addValue( attributes[loop] );
		}
	    }

	    // Next, we remove any graphs which are not "in" right now...
	 
	    removeUnwantedGraphs( attributes );
	}
   }


   //=================================================================
   // removeUnwantedGraphs
   //
   // Go through all the graphs and delete any which are not in the
   // attributes array.
   //=================================================================

   private void removeUnwantedGraphs( Attribute attributes[] )
   {
	int loop, found,count;
	String name;
	StatisticsGraphCanvas gc;

	count = 0;
	while ( count < m_canvases.size() )
	{
	    gc = m_canvases.elementAt( count );

	    name = gc.m_name;
	    found = 0;
	    for ( loop = 0 ; loop < attributes.length ; loop++ )
		if ( name.compareTo( attributes[loop].m_name ) == 0 )
		{
		    found = 1;
		    break;
		}

	    // A removed graph shifts the following ones down, so only
	    // advance when the graph is kept.
	    if ( found == 0 )
		removeGraph( count );
	    else
		count++;
	}
   }

   //=================================================================
   // getStat
   //
   // See if a stat exists by looking for a graph with the same name.
   //=================================================================

    private int getStat( String name )
    {
	int count;
	Enumeration<StatisticsGraphCanvas> eg;

	count = 0;
	eg = m_canvases.elements();

	while ( eg.hasMoreElements() )
	{
	    StatisticsGraphCanvas gc = eg.nextElement();

	    if ( gc.m_name.compareTo( name ) == 0 )
		return count;
	    count++;
	}
	return -1;
    }

   // ---------------------------------------------------------------------------
   // The graph canvas object...
   // ---------------------------------------------------------------------------

    private static class StatisticsGraphCanvas extends Canvas implements Serializable, ComponentListener
    {
        private StatisticsGraph m_graph = null;

	// Graph height/width...

	int m_iHeight;
	int m_iWidth;

	// Top/left hand corner of graph...

	int m_TOP;
	int m_LEFT;

	// Size of graph within display...

	final static int m_cellWidth = 10;
	int m_numColumns;
	final static int m_TICKWIDTH = 4;

	// Data

	double m_values[];
	double m_factor;
	int m_last;
	double m_highValue;

        boolean m_doProfiling = false; // draw Profile data

	private Image m_image;
        Image m_profileImage;
        int m_profileImageHeight;
	int m_profileImageWidth;
	int m_profileOffset;

	private boolean m_firstImage;

	// Last attribute displayed, for max display...

	Attribute m_attr;

	// Current name..

	String m_name;

	// Graph minimums & maximums

	private final int MINHEIGHT = 50;  //in pixels

	//=================================================================
	// Constructor
	//=================================================================

	public StatisticsGraphCanvas( StatisticsGraph parent, String name, boolean doProfiling )
	{
	   m_graph = parent;

	   m_profileImage = Util.getImage( 36 );
	   m_profileImageHeight = m_profileImage.getHeight( null );
	   m_profileImageWidth = m_profileImage.getWidth( null );
	   m_profileOffset = 1;


	   // A height of -1 never equals a real size, so the first resize always passes the size check
	   // in createNewImage.
	   m_iHeight = -1;  //make setsize draw the first time...
	   m_iWidth = 0;    //ditto
	   this.addComponentListener( this );
	   m_firstImage = true;

	   m_highValue = 0;
	   m_last = 0;
	   m_name = name;
	   m_doProfiling = doProfiling;

	   m_numColumns = 2;
	   m_values = new double[m_numColumns];

	   addMouseListener( new SymMouse( this) );
	}

	//=================================================================
	// createNewImage
	//
	// Each time we are resized, we create a new graph background
	// image...
	//=================================================================

	private void createNewImage()
	{
		// This is called each time we are resized. Try and resize a bit
		// more intelligently...

		Dimension d = getSize();
		int newWidth = d.width;
		int newHeight = d.height;

		if ( (m_iHeight == newHeight) && (m_iWidth == newWidth) )
			return;

		m_iHeight = newHeight;
		m_iWidth = newWidth;

		// Below 2 pixels the history is dropped and m_numColumns is set to 0, so addValue ignores
		// samples until the canvas grows again.
		if ( (m_iHeight < 2) || (m_iWidth < 2) )
		{
			m_last = 0;
			m_numColumns = 0;
			return;
		}

		m_image = createImage( m_iWidth, m_iHeight );
		if ( m_image == null )
			return;

		Graphics g = m_image.getGraphics();

		g.setFont( Util.getDefaultFont() );
		if ( m_iHeight < MINHEIGHT )
			g.setFont( Util.getSmallFont() );

		FontMetrics fm = g.getFontMetrics();
		g.dispose();

		// Must be tall enough to get a title in...

		m_TOP = fm.getHeight() + 5;
		// The left margin is the width of a "Max = NNNNN.NNN" template, which reserves room for
		// the Max and Now labels.
		m_LEFT = fm.stringWidth( "Max = NNNNN.NNN" );

		// One column per 10 pixels right of the margin, plus one. For example, width 215 with
		// margin 65 gives 150 / 10 + 1 = 16 columns.
		m_numColumns = (m_iWidth - m_LEFT) / m_cellWidth + 1;
		if ( m_numColumns <= 0 )
			m_numColumns = 1;

		// Now, we have our size.

		if ( m_last > 0 )
		{
			// We've been resized after being displayed

			double oldValues[] = m_values;

			m_values = new double[m_numColumns];

			// If we've shrunk, we just take the most recent values...

			int offset, copyItems;
			offset = 0;
			copyItems = m_last;
			// When shrinking, only the newest values are kept. For example, 30 samples into 20
			// columns gives offset 10, so values 10 to 29 move to slots 0 to 19.
			if ( m_last > m_numColumns )
			{
				copyItems = m_numColumns;
				offset = m_last - m_numColumns;
				m_last = m_numColumns;
			}

			for ( int looper = 0 ; looper < copyItems ; looper++ )
				m_values[looper] = oldValues[looper + offset];
		}
		else
		{
			// This is it...

			m_values = new double[m_numColumns];
		}

		// The factor maps the high value onto the plot height. For example, height 100 with m_TOP
		// 17 gives 80 pixels; with a high value of 40 the factor is 2. A zero high value would
		// divide by zero, so the raw height is used.
		if ( m_highValue == 0.0 )
			m_factor = (m_iHeight - m_TOP - 3);
		else
			m_factor = (m_iHeight - m_TOP - 3) / m_highValue;
	}

	//=================================================================
	// Add a value to the list
	//=================================================================

	public void addValue( Attribute attr )
	{
		double conversion, attrValue;

		// A canvas too small to draw has no columns, and samples are dropped.
		if ( m_numColumns == 0 )
			return;

		// Do some conversion to get the number in range...

		conversion = 1.0;
		// Types -5 and -6 are scaled down by 0.01 and 0.00001; the same scaling is applied to the
		// profile value in mousePressed.
		if ( attr.m_type == -5 )
			conversion = 0.01;
		if ( attr.m_type == -6 )
			conversion = 0.00001;

		// The plot scale follows the attribute's max, while the plotted point is its current
		// m_long value. The scale only ever grows.
		attrValue = attr.m_max * conversion;

		m_attr = attr;

		if ( attrValue > m_highValue )
		{
			m_highValue = attrValue;
			if ( m_highValue == 0.0 )
				m_factor = (m_iHeight - m_TOP - 3);
			else
				m_factor = (m_iHeight - m_TOP - 3) / m_highValue;
		}

		// When full, the oldest sample is dropped and the rest shift left, so the newest value
		// always goes in the last column.
		if ( m_last >= m_numColumns )
		{
			// Shift all numbers left.
			int loop;

			for ( loop = 0 ; loop < m_last - 1 ; loop++ )
				m_values[loop] = m_values[loop + 1];

			m_last--;
		}

		// Add new number...

		if ( m_last < m_numColumns )
			m_values[m_last++] = attr.m_long * conversion;

		// Paint new image!

		redrawGraphImage();
		repaint( 5 );
	}

	//=================================================================
	// redrawGraphImage
	//=================================================================

   private void redrawGraphImage()
   {
	Graphics g;

	if ( m_image == null )
	    return;

	g = m_image.getGraphics();
	if ( g == null )
	    return;

	// Use default background for the panel

	g.setColor( getBackground() );
	g.fillRect ( 0,0,m_iWidth,m_iHeight );

	// The profile icon
	m_profileOffset = 1;
	if ( m_doProfiling)
	{
	    try {
		Attribute attr = m_graph.m_edb.ObjectGetStat( m_graph.m_object.getObjectDataPart(), m_name);
		if (attr != null)
		{
		    if (attr.m_long != 0)
		    {
			m_profileOffset = m_profileImageWidth + 3;
			// The icon and the name are shifted right only when the statistic's current value is
			// non-zero.
			g.drawImage( Util.getImage( 36 ), 1, m_TOP - m_profileImageHeight - 3, null);
		    }
		}
	    } catch( NoSuchObjectException nsoe)
	    {
	    }
	}

	// The stat name

	g.setColor( ColorDatabase.getInstance().getDefObjectColor( 0 ) );
	g.setFont( Util.getDefaultFont() );
	if ( m_iHeight < MINHEIGHT )
	    g.setFont( Util.getSmallFont() );
	g.drawString( m_name, m_profileOffset, m_TOP - 6 );

	FontMetrics fm = g.getFontMetrics();

       int namesize = fm.stringWidth( m_name );
	g.drawLine( m_profileOffset, m_TOP - 6, m_profileOffset + namesize,m_TOP - 6 );

	// Do now & max...

	g.setColor( getForeground() );

	String nowStr = "";
	String maxStr = "";

	g.setFont( Util.getSmallFont() );
	fm = g.getFontMetrics();

	if ( m_attr != null )
	{
	    nowStr = Util.formatAttribute( m_attr );
	    maxStr = Util.formatAttributeMax( m_attr );
	}

	// Max is drawn about one third down the canvas and Now about two thirds down, each centred on
	// the small font's height.
	int maxY = m_iHeight / 3 + m_TOP - fm.getHeight() / 2;
	int nowY = 2 * (m_iHeight / 3) + m_TOP - fm.getHeight() / 2;
	int x = 25;

	// If the max is too long, start at 1...

	int nowLabelWidth = fm.stringWidth( "Now = " );
	int maxWidth = fm.stringWidth( maxStr );
	// If "Now = " plus the max text would run past the margin, the text starts at x = 1 instead of
	// 25.
	if ( (nowLabelWidth + x + maxWidth) > m_LEFT )
	    x = 1;

	g.drawString( "Max =", x, maxY );
	g.drawString( maxStr, x + nowLabelWidth, maxY );
	g.drawString( "Now =", x, nowY );
	g.drawString( nowStr, x + nowLabelWidth, nowY );

	g.setColor( Color.white );
	g.fillRect( m_LEFT, m_TOP, m_iWidth, m_iHeight );

	// Draw data points...

	g.setColor( ColorDatabase.getInstance().getColor( 2 ) );

	// Lines join consecutive samples, so nothing is plotted until there are two values.
	for ( int loop = 0 ; loop < (m_last - 1) ; loop++ )
	{
	    int x1 = m_LEFT + m_cellWidth * (loop);
	    // y is measured up from the bottom with a 2-pixel gap. A value of 10 with factor 2 on a
	    // 100-pixel canvas gives y = 100 - 22 = 78.
	    int y1 = m_iHeight - (int)(m_values[loop]   * m_factor + 2);
	    
	    int x2 = m_LEFT + m_cellWidth * (loop + 1);
	    int y2 = m_iHeight - (int)(m_values[loop + 1] * m_factor + 2);

	    g.drawLine( x1, y1, x2, y2);
	    // A second line one pixel higher makes the trace two pixels thick.
	    g.drawLine( x1, y1-1, x2, y2-1);
	}
	g.dispose();
    }

	//=================================================================
	// "The Great Repainter..."
	//
	// Use the image as the background and then draw on it...
	//=================================================================

	public void update( Graphics g )
	{
	    // Canvas.update would clear the background first. Painting directly draws the whole image
	    // over it, so no blank frame is shown.
	    paint( g );
	}

	public void paint( Graphics g )
	{
	    if ( m_image == null )
		return;

	    g.drawImage( m_image, 0, 0, null );
	}

	//=================================================================
	// Component listener method
	//=================================================================

    public void componentHidden( ComponentEvent e)
    {
    }
    public void componentMoved( ComponentEvent e)
    {
    }
    public void componentResized( ComponentEvent e)
    {
	// We are resized! We create a new image for the background,
	// and redraw and repaint...

	createNewImage();
	redrawGraphImage();
	repaint( 10 );
    }

    public void componentShown( ComponentEvent e)
    {
    }


	//=================================================================
	// Preferred size methods
	//=================================================================

    public Dimension getPreferredSize()
    {
	// keep the current preferred width, only the height is fixed
	Dimension d = super.getPreferredSize();
	d.setSize( d.width, MINHEIGHT);

	return d;
    }
    
    public Dimension getMinimumSize()
    {
        Dimension d = new Dimension();
    	// The minimum size is a MINHEIGHT square, 50 by 50 pixels.
    	d.setSize( MINHEIGHT, MINHEIGHT);
    	return d;
    }
    
    //=================================================================
    // Mouse Clicked
    //=================================================================

    static class SymMouse extends MouseAdapter
    {
	StatisticsGraphCanvas m_canvas;

       public void mousePressed( MouseEvent event )
       {
	   //We make the whole label clickable to pop up dialog.
	   // However, the simplest way is to check to see if the mouse is
	   // in the upper left rectangle, since we don't paint over the rectangle.
	   //If it is use height of text and name width to validate x, y...
	   int x_coordinate = event.getX();
	   int y_coordinate = event.getY();
	   //get font metrics for widths and heights
	   Graphics g = m_canvas.getGraphics();
	   FontMetrics fm = g.getFontMetrics();
	   g.dispose();

	    //Is the X,Y in the label rectangle (including the profile icon)?

	    if ( (x_coordinate <= (m_canvas.m_profileOffset + fm.stringWidth( m_canvas.m_name)))
		 && (y_coordinate <= (fm.getHeight())) )
	    {
		//the label was 'clicked' so get the data and
		//build and display the dialog.
	       if (m_canvas.m_doProfiling)
	       {
		   try {
		   	Attribute attr = m_canvas.m_graph.m_edb.ObjectGetStat( m_canvas.m_graph.m_object.getObjectDataPart(), m_canvas.m_name);
			if (attr != null)
			{
			    // A non-zero value opens the profile graph and returns. Otherwise the click falls
			    // through to the statistic's help page.
			    if (attr.m_long != 0)
			    {
				// we do have profile info to show
				//have the profileGraph display a data point for this object
				double conversion = 1.0;
				if ( attr.m_type == -5 )
				    conversion = 0.01;
				if ( attr.m_type == -6 )
				    conversion = 0.00001;
				 ProfileGraph.displayByObject( m_canvas.m_name,m_canvas.m_graph.m_object, attr.m_long * conversion, m_canvas.getParent());
				 return;
			    }
			}
		   } catch (NoSuchObjectException nsoe)
		   {
		   }
	       }

		//Look up the help id for this statistic...
		   long helpIndex = m_canvas.m_graph.m_edb.ObjectGetStatisticHelpID( m_canvas.m_name );

		   VTHelp.getInstance().display( helpIndex );
	    }
       }

	SymMouse( StatisticsGraphCanvas adaptee)
	{
	   m_canvas = adaptee;
	}
    }
    //=================================================================

    }
}
