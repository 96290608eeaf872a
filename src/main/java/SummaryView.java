/*
 * Builds and refreshes an AWT frame that summarizes a program run from the shared EventDB across
 * four tabs: recorded analysis observations, current and total object counts with timings, a
 * statistics graph, and attributes of a system object. The constructor lays out every page,
 * registers the frame with ViewHandler, and ends with a first updateNow. After that, updateNow,
 * tab switches and reset all feed into updateSummary, which takes a bitmask of tab IDs and
 * rebuilds only the pages whose bit is set. Dismiss and window closing both end in shutdown, which
 * unregisters the view and disposes the frame.
 */
import com.dec.vt.lib.Attribute;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.IOException;
import com.dec.vt.lib.NoSuchObjectException;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.Rule;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;
import jclass.bwt.JCTabManager;
import jclass.bwt.JCTabManagerEvent;
import jclass.bwt.JCTabManagerListener;
import jclass.util.JCUtilConverter;

/** A frame that shows general information about a program, including
 * total counts and counts per object type.
 */
public class SummaryView extends FrameView implements ViewInterface {

    /**
     * Event database taken from ProgramModel; every count, attribute list and observation id shown
     * in this frame is read from it.
     */
    private EventDB			m_eventDB;
    /**
     * Object whose attributes fill the Environment tab and which the statistics graph is given;
     * built once in the constructor and reused by reset.
     */
    BaseData		 		m_sysObj;
    Attribute				m_attributes[];
    private StatisticsGraph		m_statGraph;
    /**
     * Statistics tab page; m_statGraph fills its single grid cell.
     */
    VTBorderPanel			statPanel;
    /**
     * Environment tab page, filled by updateAttributes and emptied by reset.
     */
    AttrPanel			        m_attributePanel;
    protected final int			m_counterInsets = 20;
    ControlPanel                        m_panel;
	
    // Define tab panel IDs
    static final short tabCurrent      = 0x01;
    /**
     * The IDs are distinct bits, so callers can OR them: tabCurrent | tabDetails = 0x05 makes one
     * updateSummary call refresh both the counters and the attributes. updateSummary tests
     * tabCurrent, tabDetails and tabObservations; the Statistics page is refreshed through
     * m_statGraph.updateNow.
     */
    static final short tabStatistics   = 0x02;
    static final short tabDetails      = 0x04;
    static final short tabObservations = 0x08;

    /**
     * Holds the four pages; the order they are added in the constructor fixes each page's tab
     * index, which setTab and the tab labels rely on.
     */
    JCTabManager		tabManager;
    VTBorderPanel		summaryPanel;     
    /**
     * Fields named m_ show values that updateSummary rewrites; the labelN fields are fixed
     * captions, set in bold by the constructor.
     */
    Label			label6;	
    Label			m_analysisTime;	
    Label			label8;	
    Label			m_applicationTime;
    Label			label9;	
    Label			label7;	
    Label			tlabel7;	
    Label			label1;	
    Label			m_threads;	
    /**
     * The m_t labels hold the total-created counts in the third column, beside the current counts
     * in m_threads and its siblings.
     */
    Label			m_tthreads;	
    Label			label2;	
    Label			m_mutexes;	
    Label			m_tmutexes;	
    Label			label4;	
    Label			m_conds;	
    Label			m_tconds;	
    Label			label5;	
    Label			m_rws;	
    Label			m_trws;
    Button	        	dismissButton;
    Button			helpButton;
    ButtonPanel			buttonPanel;
    /**
     * Layout of m_observations; updateSummary registers constraints on it for each row it adds.
     */
    GridBagLayout		m_gridBag;  
    Panel                       mainPanel;
    VTBorderPanel               m_observationsPanel;
    /**
     * Panel inside detailsScrollPane that holds one AlarmFormatPanel per observation, or a single
     * "none" label.
     */
    Panel			m_observations;
    ScrollPane			detailsScrollPane;
    
    public SummaryView(ControlPanel p) {
    	
	// The frame uses a two-row grid: the tab area in row 0 and the buttons in row 1.
	setLayout(new GridBagLayout());
	setVisible(false);
	setSize(570,455);

        mainPanel = new Panel();
	mainPanel.setLayout(new BorderLayout(0,0));
	{
	    GridBagConstraints constraints = new GridBagConstraints();
	    // Only this cell has vertical weight, so when the frame grows the tab area takes all the
	    // extra height and the buttons keep their size.
	    constraints.weighty = 100.0;
	    constraints.fill = GridBagConstraints.BOTH;
	    constraints.insets = new Insets(10,5,0,5);
	    ((GridBagLayout)getLayout()).setConstraints(mainPanel,constraints);
	    add(mainPanel);
	}
	
	tabManager = new JCTabManager();
	tabManager.setInsets(new Insets(0,0,0,0));
	mainPanel.add("Center", tabManager);

	summaryPanel = new VTBorderPanel();
	GridBagLayout summaryPanelLayout = new GridBagLayout();
	summaryPanel.setLayout(summaryPanelLayout);

	//	Label block one
	
	label6 = new Label("Analysis Time:");
	{
	    // Summary page grid: column 0 holds captions, column 1 current counts and column 2 totals;
	    // rows 0 and 1 show the two times, row 2 is a blank spacer, row 3 the column headers, and
	    // rows 4 to 7 one object type each.
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 0;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.NONE;
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label6,c);
	    summaryPanel.add(label6);
	}
	
	m_analysisTime = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 1;
	    c.gridy = 0;
	    c.anchor = GridBagConstraints.CENTER;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_analysisTime,c);
	    summaryPanel.add(m_analysisTime);
	}
	
	label8 = new Label("Application Time:");
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 1;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.NONE;
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label8,c);
	    summaryPanel.add(label8);
	}
	
        m_applicationTime = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 1;
	    c.gridy = 1;
	    c.anchor = GridBagConstraints.CENTER;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_applicationTime,c);
	    summaryPanel.add(m_applicationTime);
	}

	// The blank label gives row 2 a height, separating the times from the count table.
	label9 = new Label("      ");
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 2;
       	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label9,c);
	    summaryPanel.add(label9);
	}

	label7 = new Label("Current", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 1;
	    c.gridy = 3;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(0,0,0,0);
	    // Only the two header labels carry horizontal weight, so extra width is shared between the
	    // two count columns while column 0 stays at its caption width.
	    c.weightx = 1.0;
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label7,c);
	    summaryPanel.add(label7);
	}
	
	tlabel7 = new Label("Total Created", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 2;
	    c.gridy = 3;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.weightx = 1.0;
	    // The header's right inset of 20 against the totals' 60 below makes the right-aligned
	    // totals end 40 pixels left of where the header ends.
	    c.insets = new Insets(0,0,0,20);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(tlabel7,c);
	    summaryPanel.add(tlabel7);
	}
    
	// Label Block Two

	label1 = new Label("Threads:");
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 4;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.NONE;
	    // The left inset of 20 indents the object-type captions relative to the time captions
	    // above.
	    c.insets = new Insets(0,20,0,0);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label1,c);
	    summaryPanel.add(label1);
	}
	
	m_threads = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 1;
	    c.gridy = 4;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(0,0,0,20);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_threads,c);
	    summaryPanel.add(m_threads);
	}
	
	m_tthreads = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 2;
	    c.gridy = 4;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(0,0,0,60);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_tthreads,c);
	    summaryPanel.add(m_tthreads);
	}

	label2 = new Label("Mutexes:");
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 5;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.NONE;
	    c.insets = new Insets(0,20,0,0);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label2,c);
	    summaryPanel.add(label2);
	}
	
	m_mutexes = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 1;
	    c.gridy = 5;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(0,0,0,20);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_mutexes,c);
	    summaryPanel.add(m_mutexes);
	}

	m_tmutexes = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 2;
	    c.gridy = 5;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(0,0,0,60);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_tmutexes,c);
	    summaryPanel.add(m_tmutexes);
	}
	
	label4 = new Label("Condition Variables:");
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 6;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.NONE;
	    c.insets = new Insets(0,20,0,0);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label4,c);
	    summaryPanel.add(label4);
	}

	m_conds = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 1;
	    c.gridy = 6;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(0,0,0,20);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_conds,c);
	    summaryPanel.add(m_conds);
	}
	
	m_tconds = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 2;
	    c.gridy = 6;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(0,0,0,60);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_tconds,c);
	    summaryPanel.add(m_tconds);
	}
	
	label5 = new Label("Read/Write Locks:");
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 7;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.NONE;
	    c.insets = new Insets(0,20,0,0);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(label5,c);
	    summaryPanel.add(label5);
	}
	
	m_rws = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 1;
	    c.gridy = 7;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(0,0,0,20);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_rws,c);
	    summaryPanel.add(m_rws);
	}
	
	m_trws = new Label("0", Label.RIGHT);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 2;
	    c.gridy = 7;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.insets = new Insets(0,0,0,60);
	    ((GridBagLayout)summaryPanel.getLayout()).setConstraints(m_trws,c);
	    summaryPanel.add(m_trws);
	}


	// The other three pages start hidden; the tab manager shows each one when its tab is chosen.
	statPanel = new VTBorderPanel();
	statPanel.setBounds(0,0,400,400);
	statPanel.setVisible(false);

	m_attributePanel = new AttrPanel(5,4,1);
	m_attributePanel.setVisible(false); 

	m_observationsPanel = new VTBorderPanel();
	m_observationsPanel.setVisible(false);

	
	dismissButton = new Button("Dismiss");
	helpButton = new Button("Help");
	// buttonPanel goes in row 1 of the frame grid, centered, with horizontal weight.
	buttonPanel = new ButtonPanel(dismissButton, helpButton);
	{
	    GridBagConstraints c = new GridBagConstraints();
	    c.gridx = 0;
	    c.gridy = 1;
	    c.weightx = 1.0;
	    ((GridBagLayout)getLayout()).setConstraints(buttonPanel,c);
	    add(buttonPanel);
	}

  	// Add listener
	addWindowListener(new SymWindow(this) );
	
	// Add listeners
	SymAction lSymAction = new SymAction();
	// One SymAction serves both buttons and dispatches by event source.
	dismissButton.addActionListener(lSymAction);
	helpButton.addActionListener(lSymAction);

	TabAction tAction = new TabAction();
	// Tab switches trigger a refresh of the page being switched to.
	tabManager.addTabManagerListener(tAction);
	
	setTitle("Summary");
    
	setBackground(ColorDatabase.getInstance().getBackground());
	setForeground(ColorDatabase.getInstance().getForeground());
	setFont(Util.getDefaultFont());
	
	label7.setFont(Util.getBoldFont());
	label1.setFont(Util.getBoldFont());
	label2.setFont(Util.getBoldFont());
	label4.setFont(Util.getBoldFont());
	label5.setFont(Util.getBoldFont());
	label6.setFont(Util.getBoldFont());
	label8.setFont(Util.getBoldFont());
	tlabel7.setFont(Util.getBoldFont());

	m_panel = p;
	// The database is fetched after the layout is built but before the updateNow at the end of the
	// constructor, which reads from it.
	m_eventDB = ProgramModel.getInstance().getEventDB();

	// The same object is handed to the graph, so the Statistics and Environment tabs describe one
	// object.
	m_sysObj = new BaseData(1L, (byte) -8);
	m_statGraph = new StatisticsGraph(-8, m_sysObj);

	// Generate layout
	GridBagLayout grid;
	GridBagConstraints constr;
	grid = new GridBagLayout();
	statPanel.setLayout(grid);
	constr = new GridBagConstraints();
	constr.anchor = GridBagConstraints.NORTH;
	constr.gridx = 0;
	constr.gridy = 0;
	constr.weightx = 1;
	constr.weighty = 1;
	constr.fill = GridBagConstraints.BOTH;
	// m_statGraph has all the weight of its single cell and fills statPanel in both directions.
	grid.setConstraints(m_statGraph, constr);
	statPanel.add(m_statGraph);

	detailsScrollPane = new ScrollPane();
	m_observations = new Panel();
	m_observations.setBackground(ColorDatabase.getInstance().getTableBackground());
	m_observations.setForeground(ColorDatabase.getInstance().getTableForeground());
	m_gridBag = new GridBagLayout();
	m_observations.setLayout(m_gridBag);

	m_observationsPanel.add(detailsScrollPane);
	// The same GridBagLayout object is also set on m_observationsPanel. The scroll pane gets the
	// fill-both constraint after being added; GridBagLayout reads constraints at layout time, so
	// this order still works.
	m_observationsPanel.setLayout(grid);
	constr = new GridBagConstraints();
	constr.anchor = GridBagConstraints.NORTH;
	constr.gridx = 0;
	constr.gridy = 0;
	constr.weightx = 1;
	constr.weighty = 1;
	constr.fill = GridBagConstraints.BOTH;
	grid.setConstraints(detailsScrollPane, constr);
		
	detailsScrollPane.add(m_observations);
	// A unit increment of 20 makes each arrow click scroll 20 pixels in either direction.
	detailsScrollPane.getVAdjustable().setUnitIncrement(20);
	detailsScrollPane.getHAdjustable().setUnitIncrement(20);

        // Labels match pages by position in the adds below: index 0 Analysis is
        // m_observationsPanel, 1 Counters is summaryPanel, 2 Statistics is statPanel, and 3
        // Environment is m_attributePanel.
        tabManager.setTabLabels(JCUtilConverter.toStringList(new String("Analysis," +
					    "Counters,Statistics,Environment")));

	tabManager.add(m_observationsPanel);    
	tabManager.add(summaryPanel);
	tabManager.add(statPanel);
	tabManager.add(m_attributePanel);

	// Registration with ViewHandler; shutdown unregisters, so the two must stay paired.
	ViewHandler.getInstance().register(this); 

	// Fills whichever page is current and gives the graph its first update; this needs every page,
	// m_eventDB and m_statGraph to be set up above.
	updateNow(0, null, 0);
    }

    /**
     * whichTab is a page index in add order, so setTab(2) shows Statistics; true is passed through
     * to setCurrentTab as its second argument.
     */
    public void setTab(int whichTab) {
	tabManager.setCurrentTab(whichTab,true);
    }

    /**
     * Passes the attributes the database holds for m_sysObj's object data to the Environment page.
     * If the lookup throws any of the three caught exceptions, addAttributes is not called and the
     * page keeps what it had. validate then re-lays out the frame.
     */
    private void updateAttributes()  {
	try {
	    m_attributePanel.addAttributes(m_eventDB.ObjectGetAttributes(m_sysObj.getObjectDataPart()));
	}
	catch (BadValueException bVE) {
	}
	catch (NoSuchObjectException nSOE) { 
	}
	catch (OutOfScopeException oOVE) {
	}

	validate();
    }
    
    /**
     * Window-close path from SymWindow; it goes straight to shutdown without hiding the frame
     * first.
     */
    void Frame1_WindowClosing(WindowEvent event) 
    {
	shutdown();
    }


    /**
     * Dismiss path; hides the frame, then shutdown releases it.
     */
    void cancel_Action(ActionEvent event) 
    {
	setVisible(false);
	shutdown();
    }

    /**
     * Manual refresh with serial 0, no event and final flag 0, the same arguments the constructor
     * uses.
     */
    public void update_Action(ActionEvent event) {
	updateNow(0, null, 0);
    }

    /**
     * Rebinds the graph to m_sysObj, empties the Environment page, rebuilds the Analysis list
     * through updateSummary, then pushes two graph updates with serial -1 and no event.
     */
    public void reset() {
	m_statGraph.newObject(m_sysObj);
	m_attributePanel.removeAll();
	updateSummary(tabStatistics);
	updateSummary(tabObservations);
	m_statGraph.updateNow(-1, null, 0);
	m_statGraph.updateNow(-1, null, 0);
    }

    /**
     * Only the page shown now is refreshed, so hidden pages stay stale until TabAction refreshes
     * them on selection. The Analysis list is rebuilt only when finalFlag is nonzero or the event
     * has a nonzero m_violatedRule; an event with m_violatedRule 0 and finalFlag 0 leaves it
     * untouched.
     */
    public void updateNow(int serial, EventData evt, int finalFlag) {
	Component tabPanel = tabManager.getCurrentPage();
	if ( tabPanel == m_attributePanel )
	    updateSummary(tabDetails);
	else if ( tabPanel == summaryPanel )
	    updateSummary(tabCurrent);
	else if ( tabPanel == statPanel )
	    updateSummary(tabStatistics);
	else if ( tabPanel == m_observationsPanel ) {
	    if ( (finalFlag != 0) || ((evt != null) && (evt.m_violatedRule != 0)) )
		updateSummary(tabObservations);
	}
	
	// The graph gets every call, whatever page is shown.
	m_statGraph.updateNow(serial, evt, finalFlag);
    }

    /**
     * Refreshes each page whose bit is set in panelIDs, with the wait cursor on for the whole
     * refresh and turned off at the end.
     */
    public void updateSummary(short panelIDs) {
		ViewHandler.getInstance().setWaitCursor(true);
		
		// The saved "ShowSystemEvents" property, false when unset, is passed to SummaryGet as 1 or
		// 0.
		boolean bShowSystem = GlobalState.getInstance().
                    m_savedState.getBooleanProperty("ShowSystemEvents", false);
		
		int showSystem = bShowSystem ? 1 : 0;
        	
	    if ((panelIDs & tabCurrent) != 0) {
		long statsInfo[];

		// currently active object counts
		try
		    {
			// Current counts, fetched with a fixed query code as the first argument.
			statsInfo = m_eventDB.SummaryGet(
				65521,
				showSystem);
		}
		catch (BadValueException e)
		    {
			// On failure a zeroed seven-slot array is used, so every count label shows 0 instead
			// of its old value.
			statsInfo = new long[7];
		    }
		// Slots 1, 3, 4 and 5 feed the thread, mutex, read/write lock and condition variable
		// labels.
		int threadCount = (int)statsInfo[1];
		int mutexCount = (int)statsInfo[3];
		int rwCount = (int)statsInfo[4];
		int condCount = (int)statsInfo[5];

		m_threads.setText(Long.toString(threadCount));
		m_mutexes.setText(Long.toString(mutexCount));
		m_rws.setText(Long.toString(rwCount));
		m_conds.setText(Long.toString(condCount));
		// Analysis time is multiplied by 1000 before formatting; 4 is passed to Util.formatTime as
		// its second argument.
		m_analysisTime.setText(Util.formatTime(ProgramModel.getInstance().getAnalysisTime()*1000L, 4));
		// When ControlPanel returns eight spaces there is no application time to show, so a
		// formatted zero is displayed instead.
		if (ControlPanel.getInstance().getApplicationTime().equals("        ")) {
		    m_applicationTime.setText(Util.formatTime(0, 4));
		}
		else
		m_applicationTime.setText(ControlPanel.getInstance().getApplicationTime());
	    }

	    // A second query with code 2 fills the Total Created column from the same slots. It is
	    // guarded by the same tabCurrent bit, so both columns always refresh together.
	    if ((panelIDs & tabCurrent) != 0) {
		long statsInfo[];

		// total created object counts
		try
		    {
			statsInfo = m_eventDB.SummaryGet(
				2,
				showSystem);
		}
		catch (BadValueException e)
		    {
			statsInfo = new long[7];
		    }
		int threadCount = (int)statsInfo[1];
		int mutexCount = (int)statsInfo[3];
		int rwCount = (int)statsInfo[4];
		int condCount = (int)statsInfo[5];
		int semCount = (int)statsInfo[6];
		m_tthreads.setText(Long.toString(threadCount));
		m_tmutexes.setText(Long.toString(mutexCount));
		m_trws.setText(Long.toString(rwCount));
		m_tconds.setText(Long.toString(condCount));
	    }

	    if ((panelIDs & tabDetails) != 0) {
		updateAttributes();
	    }

	    if ((panelIDs & tabObservations) != 0) {
    		// Ids of recorded analysis events. The list is rebuilt from scratch on each call, so
    		// the old rows are removed first.
    		long[] eids = m_eventDB.AnalysisGet(2);
		m_observations.removeAll();
    
		// One constraint object is shared by all rows: column 0, each row placed below the
		// previous one by RELATIVE, and stretched across the width.
		GridBagConstraints constr = new GridBagConstraints();
		constr.anchor = GridBagConstraints.NORTHWEST;
		constr.gridx = 0;
		constr.weightx = 1.0;
		constr.gridy = GridBagConstraints.RELATIVE;
		constr.fill = GridBagConstraints.HORIZONTAL;
		if (eids.length > 0)
		for (int jj = 0; jj < eids.length; jj++) {
		
		try {
		    // Every observation row uses the rule at position 2 of the rule list; a null rule only
		    // prints a message, and the panel is still built with it.
		    Rule rule = ((Rule)RuleSetupDialog.getInstance().getRules().elementAt(2));
		    
		    if (rule == null)
			System.out.println("Null rule instance?");
		    
		    EventData evt;
		    // If anything in this try block throws OutOfScopeException or IOException, only this
		    // id's row is skipped and the loop goes on to the next id.
		    evt = (EventCache.getInstance()).retrieve(eids[jj]);
		    AlarmFormatPanel observationPanel = new AlarmFormatPanel(evt, rule,
									     true, detailsScrollPane);

		    // to make sure scroll pane acts nice...
		    if (jj == eids.length-1) 
			constr.weighty = 1.0;
	   		
		    // Only the last row gets vertical weight, so spare height sits below the list and the
		    // rows stay packed at the top. With three ids, rows 0 and 1 keep weighty 0 and row 2
		    // gets 1.0.
		    m_gridBag.setConstraints(observationPanel, constr);
		    m_observations.add(observationPanel);
		}
		catch (OutOfScopeException e) { }
		catch (IOException e) { }
	    }
	    
		else {
		    // With no ids, a single "There are none." label is shown; weighty 1.0 with the
		    // NORTHWEST anchor keeps it at the top left.
		    JCLabel noneThere = new JCLabel("There are none.");
		    noneThere.setAlignment(0);
		    //make sure the "none" shows up top
		    		    constr.weighty = 1.0;
		    constr.weightx = 1.0;
		    m_gridBag.setConstraints(noneThere, constr);		
		    m_observations.add(noneThere);
		}

		// Re-lays out the scroll pane so the added or removed rows appear.
		detailsScrollPane.validate();

	    }

	    ViewHandler.getInstance().setWaitCursor(false);
	    
	}

    /**
     * Unregisters from ViewHandler, clears ControlPanel's reference to this view, then disposes
     * the frame; both close paths end here.
     */
    public void shutdown() {	
	ViewHandler.getInstance().unregister(this);
	ControlPanel.getInstance().clearSummaryView();
	dispose();
    }

    /**
     * This view always reports itself as not pinned.
     */
    public boolean isPinned() {
	return false;
    }

    void helpButton_Action(ActionEvent event) 
    {
	// Opens help at a fixed topic id.
	VTHelp.getInstance().display(505L);
    }
    
    /**
     * Static, so it holds the frame explicitly and forwards only closing events whose source is
     * that frame.
     */
    static class SymWindow extends WindowAdapter {
	private SummaryView summaryView;
	
	public void windowClosing(WindowEvent event) {
	    Object object = event.getSource();
	    if (object == summaryView)
		summaryView.Frame1_WindowClosing(event);
	}

	SymWindow(SummaryView adaptee)  {
	    summaryView = adaptee;
	}
    }
   
    /**
     * Inner class, so it can compare event sources against the enclosing frame's buttons.
     */
    class SymAction implements ActionListener {

	public void actionPerformed(ActionEvent event) 
	{
	    Object object = event.getSource();
	    if (object == dismissButton)
		cancel_Action(event);
	    else if (object == helpButton)
		helpButton_Action(event);
	}
    }
    
    class TabAction implements JCTabManagerListener {

	/**
	 * Runs before the switch, so the incoming page is refreshed before it appears; Statistics also
	 * gets a graph update with serial -1.
	 */
	public void tabManagerChangeBegin(JCTabManagerEvent event) {
	    Component newpage = event.getNextPage();
	    if ( newpage == m_attributePanel )
		updateSummary(tabDetails);
	
	    else if ( newpage == summaryPanel )
		updateSummary(tabCurrent);
	    
	    else if ( newpage == statPanel ) {
		updateSummary(tabStatistics);
		m_statGraph.updateNow(-1, null, 0);
	    }
	    else if ( newpage == m_observationsPanel )
		updateSummary(tabObservations);
	}

	/**
	 * Repeats the graph update once the switch to statPanel has finished.
	 */
	public void tabManagerChangeEnd(JCTabManagerEvent event) {
	    Component newpage = event.getNextPage();
	    if ( newpage == statPanel ) {
		m_statGraph.updateNow(-1, null, 0);
	    }

} }
    
}
