/*
 * Shows one rule violation as a dialog: a header with a severity icon and the clickable rule
 * template name, a scrolling details panel, and, in the full form, options for trace recording,
 * rule suppression and how the program resumes. The constructor looks up the rule's template
 * through RuleSetupDialog and derives the severity text and icon from the template flag bits. It
 * then builds the layout, sizes the dialog from the details panel height and registers with
 * ViewHandler. OK applies the checkboxes, acts on the selected radio button through ProgramModel,
 * and closes. Every close path goes through shutdown, which undoes the registration and disposes
 * the window.
 */
import com.dec.vt.lib.AckFailException;
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.OutOfScopeException;
import com.dec.vt.lib.ProcessException;
import com.dec.vt.lib.Rule;
import com.dec.vt.lib.TemplateData;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;
import jclass.util.JCString;

/**
 * Implements ViewInterface so that ViewHandler can call reset, which closes this dialog; the
 * update and refresh callbacks do nothing.
 */
public class AlarmDialog extends Dialog implements
	ViewInterface     // needed to handle 'reset display"
	{
    /**
     * True builds the full dialog with the option panel; false hides that panel and shows a
     * Dismiss/Help row instead. It also sets the base height in doSetSize and decides whether
     * shutdown clears the ControlPanel's alarm reference.
     */
    private boolean m_wholeBox;
    private String m_nameWithClass;
    private String m_nameWithoutClass;
    private String m_severity;
    private Image m_image;
    /**
     * Starts true only when LogFile reports state 3 at construction. processCheckboxes flips it
     * each time recording is toggled, and it picks the log checkbox label.
     */
    private boolean m_loggingOn;
    private EventDB m_eventDB;
    private EventData m_violationEvent;
    private Rule m_rule;
    private TemplateData m_template;
    protected ObjectPopup m_standardPopup;
    
    /**
     * Both singletons are captured once, when the dialog is built.
     */
    private final ProgramModel m_programModel = ProgramModel.getInstance();
    private final RuleSetupDialog m_rsd = RuleSetupDialog.getInstance();
    /**
     * Created during field initialisation; the constructor later attaches it to nameLabel.
     */
    SymMouse aSymMouse = new SymMouse( this);
    private AlarmDialog m_alarm;
    private FontMetrics m_violationFontMetrics = getFontMetrics(Util.getBoldFont());
    private FontMetrics m_defaultFontMetrics = getFontMetrics(Util.getDefaultFont());
    /**
     * Fixed dialog width in pixels; only the height follows the content.
     */
    private int m_width = 700;

	//{{DECLARE_CONTROLS
	Panel topPanel;
	/**
	 * Content of detailsScrollPane; its getDynamicHeight result drives the dialog height in
	 * doSetSize.
	 */
	AlarmFormatPanel detailsPanel;
	ScrollPane detailsScrollPane;
	JCLabel imagePanel1;
	JCLabel nameLabel;
	Panel TopButtonPanel;
	Panel bottomPanel;
	Checkbox logCheckbox;
	CheckboxGroup radioGroup;
	Checkbox suppressCheckbox;
	Checkbox suppressHereCheckbox;
	Checkbox continueCheckbox;
	Checkbox pauseCheckbox;
	Checkbox debugCheckbox;
	Button okButton;
	Button dismissButton;
	Button helpButton;
    ButtonPanel smallBoxButtonPanel;
	EventTable eventTable;
	//}}

	public AlarmDialog( Frame parent, boolean modal, EventData violationEvent, Rule rule)
		{
		// Convenience form that always builds the full dialog with options.
		this( parent, modal, violationEvent, rule, true);
		}


	public AlarmDialog( Frame parent, boolean modal, EventData violationEvent, Rule rule, boolean wholeBox)
	// modal determines if you can only talk to this dialog
	// wholebox determines if you get the options


	//============================================================
	// Alarm Box constructor
	//============================================================
		{

		// Alarm box constructor
		super( parent, modal);

		m_alarm = this;
		m_wholeBox = wholeBox;
		m_violationEvent = violationEvent;
		m_rule = rule;
		// The template supplies the displayed name, the severity flags and the help topic, so
		// every later use of m_template depends on this lookup.
		m_template = m_rsd.getTemplateForRule( m_rule);
		
        m_eventDB = ProgramModel.getInstance().getEventDB();

	    m_nameWithClass = m_template.m_templateName;
	    // Keeps the text after the first '.', e.g. "pkg.MyRule" gives "MyRule"; with no dot,
	    // indexOf returns -1, so the whole name is kept.
	    m_nameWithoutClass = m_nameWithClass.substring( m_nameWithClass.indexOf( '.') + 1);

	    // flag bit 1 marks an error template, bit 2 a warning template
	    if( (m_template.m_templateFlags & 1) != 0)
		    {
		    m_severity = "Error: ";
            // Each severity branch pairs a prefix string with its own Util image index; the error
            // bit wins when both bits are set.
            m_image = Util.getImage( 6);
		    }
	    else if( (m_template.m_templateFlags & 2) != 0)
		    {
		    m_severity = "Warning: ";
            m_image = Util.getImage( 8);
		    }
	    else
		    {
		    m_severity = "Info: ";
            m_image = Util.getImage( 10);
		    }

	    if( LogFile.m_instance.getState() == 3)
		    m_loggingOn = true;
	    else
		    m_loggingOn = false;

		//{{INIT_CONTROLS
		setLayout(new GridBagLayout());
		// Kept hidden until show() is called, after positioning.
		setVisible(false);
		// Row 0 of the dialog's grid holds the icon, the name label and the details scroll pane;
		// it shares vertical space equally with bottomPanel, since both have weighty 2.
		topPanel = new Panel();
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		topPanel.setLayout(gridBagLayout1);
		GridBagConstraints gbc;
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 2.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(10, 10,0,10);
		((GridBagLayout)getLayout()).setConstraints(topPanel, gbc);
		add(topPanel);
		imagePanel1 = new JCLabel();
		imagePanel1.setLabel("");
		imagePanel1.setInsets(new Insets(2,5,2,5));
		imagePanel1.setBounds(12,137,30,24);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 5,5,0);
		((GridBagLayout)topPanel.getLayout()).setConstraints(imagePanel1, gbc);
		topPanel.add(imagePanel1);
		nameLabel = new JCLabel( "");
		nameLabel.setBounds(52,142,14,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(5, 10,0,0);
		((GridBagLayout)topPanel.getLayout()).setConstraints(nameLabel, gbc);
		topPanel.add(nameLabel);

		detailsScrollPane = new ScrollPane();
		detailsScrollPane.setBackground( ColorDatabase.getInstance().getTableBackground());
		detailsScrollPane.setForeground( ColorDatabase.getInstance().getTableForeground());
		// One arrow click scrolls 15 pixels in either direction.
		detailsScrollPane.getVAdjustable().setUnitIncrement( 15);
		detailsScrollPane.getHAdjustable().setUnitIncrement( 15);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 3;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0,0, 0,0);
		((GridBagLayout)topPanel.getLayout()).setConstraints( detailsScrollPane, gbc);
		topPanel.add( detailsScrollPane);

		// Must exist before doSetSize runs, because the dialog height is computed from this panel.
		detailsPanel = new AlarmFormatPanel( m_violationEvent, m_rule, false, topPanel);
		detailsScrollPane.add( detailsPanel);

		// Row 1 of the dialog. Column 0 holds the log, suppress-here and suppress checkboxes in
		// grid rows 0, 1 and 2. Column 1 holds the three radio buttons, and column 2 holds OK in
		// row 0 and Help in row 2.
		bottomPanel = new Panel();
		GridBagLayout bPanelLayout = new GridBagLayout();
		bottomPanel.setLayout(bPanelLayout);
		bottomPanel.setBounds(0,362,416,104);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 2.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0,0,0,0);
		((GridBagLayout)getLayout()).setConstraints(bottomPanel, gbc);
		add(bottomPanel);
		logCheckbox = new Checkbox("");
		logCheckbox.setBounds(35,15,30,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 35, 0, 0);
		((GridBagLayout)bottomPanel.getLayout()).setConstraints(logCheckbox, gbc);
		bottomPanel.add(logCheckbox);
		suppressCheckbox = new Checkbox("Suppress this rule for the rest of the run.");
		suppressCheckbox.setBounds(175,15,195,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 35, 0, 0);
		((GridBagLayout)bottomPanel.getLayout()).setConstraints(suppressCheckbox, gbc);
		bottomPanel.add(suppressCheckbox);
		
        
        suppressHereCheckbox = new Checkbox("Suppress this rule at this location.");
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 35, 0, 0);
		((GridBagLayout)bottomPanel.getLayout()).setConstraints(suppressHereCheckbox, gbc);
		bottomPanel.add(suppressHereCheckbox);
        
        // Location-specific suppression is offered only when the event database reports a suppress
        // location for this event.
        if ( m_eventDB.EventHasSuppressLocation( m_violationEvent) )
            suppressHereCheckbox.setEnabled( true);
        else
            suppressHereCheckbox.setEnabled( false);
        
		// Continue, Pause and Debug are mutually exclusive, and Continue starts selected.
		radioGroup = new CheckboxGroup();
		continueCheckbox = new Checkbox("Continue", radioGroup, true);
		continueCheckbox.setBounds(175,15,195,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0,0, 0,0);
		((GridBagLayout)bottomPanel.getLayout()).setConstraints(continueCheckbox, gbc);
		bottomPanel.add(continueCheckbox);
		pauseCheckbox = new Checkbox("Pause", radioGroup, false);
		pauseCheckbox.setBounds(175,15,195,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0,0, 0,0);
		((GridBagLayout)bottomPanel.getLayout()).setConstraints(pauseCheckbox, gbc);
		bottomPanel.add(pauseCheckbox);
		debugCheckbox = new Checkbox("Debug", radioGroup, false);
		debugCheckbox.setBounds(175,15,195,23);
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0,0, 0,0);
		((GridBagLayout)bottomPanel.getLayout()).setConstraints(debugCheckbox, gbc);
		bottomPanel.add(debugCheckbox);
		okButton = new Button();
		okButton.setActionCommand("button");
		okButton.setLabel("OK");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		// Internal padding widens the button beyond its label width.
		gbc.ipadx = 58;
		((GridBagLayout)bottomPanel.getLayout()).setConstraints(okButton, gbc);
		bottomPanel.add(okButton);
		helpButton = new Button();
		helpButton.setActionCommand("button");
		helpButton.setLabel("Help");
		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 2;
		gbc.gridwidth = 1;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.ipadx = 48;
		((GridBagLayout)bottomPanel.getLayout()).setConstraints(helpButton, gbc);
		bottomPanel.add(helpButton);
		setTitle("Alarm");
		//}}

		//{{REGISTER_LISTENERS
		SymWindow aSymWindow = new SymWindow( this);
		addWindowListener(aSymWindow);
		SymMouseMotion aSymMouseMotion = new SymMouseMotion( this);
		topPanel.addMouseMotionListener(aSymMouseMotion);
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		// In the small form the whole option panel is hidden, so OK and the checkboxes cannot be
		// used. The Dismiss/Help row goes in grid row 51 of topPanel, below the scroll pane in row
		// 1.
		if (!m_wholeBox)
            {
		    bottomPanel.setVisible( false);
		    dismissButton = new Button( "Dismiss");
		    ButtonPanel buttonPanel = new ButtonPanel( 100, dismissButton, helpButton);
	        gbc = new GridBagConstraints();
        	gbc.gridx = 0;
        	gbc.gridy = 51;
        	gbc.gridwidth = 3;
        	gbc.anchor = GridBagConstraints.CENTER;
        	gbc.insets = new Insets(15, 0,0,0);
        	((GridBagLayout)topPanel.getLayout()).setConstraints( buttonPanel, gbc);
        	topPanel.add( buttonPanel);
            dismissButton.addActionListener(lSymAction);
            }
		//}}

        doSetSize();
        imagePanel1.setLabel( m_image);

        nameLabel.setAlignment( 0);
        nameLabel.addMouseListener( aSymMouse);
        
        // The header text is the severity prefix, then the colour string from ColorDatabase and
        // the "[UL]" markup, then the class-qualified template name, parsed by JCString.
        JCString nameText = JCString.parse( this, m_severity + ColorDatabase.getInstance().getDefObjectColorString() + "[UL]" + m_nameWithClass);
        nameLabel.setLabel( nameText);

	    // The label states the opposite of the current recording state, so checking the box
	    // toggles recording.
	    logCheckbox.setLabel( m_loggingOn ? "Stop recording the trace file." : "Start recording a trace file.");

	    // When ControlPanel reports state 2 or 7, the log and debug choices are disabled.
	    int state = ControlPanel.getInstance().getState();
	    if (state == 2 || state == 7)
		    {
		    logCheckbox.setEnabled( false);
		    debugCheckbox.setEnabled( false);
		    }
            
        else
            {
            logCheckbox.setEnabled( true);
            debugCheckbox.setEnabled( true);
            }
	
	    m_standardPopup = new ObjectPopup( this, true, true, false );

        // Paired with the unregister call in shutdown.
        ViewHandler.getInstance().register( this );
		}



//============================================================
// adjust size of panel to size of data
//============================================================

	private void doSetSize()
		{
		// Example: full form, panel height 200, insets top 30 and bottom 5 give 180 + 35 + 200 =
		// 415, so the dialog becomes 700 by 415. The scroll pane keeps its width and takes exactly
		// the panel height.
		int panelHeight = detailsPanel.getDynamicHeight(); // height in pixels

		// add buttons and labels, scrollbars.
		int alarmBoxHeight = ( ( m_wholeBox) ? 180 : 140) + getInsets().top + getInsets().bottom + panelHeight;
		Dimension oldDetailSize = detailsScrollPane.getSize();
		detailsScrollPane.setSize( oldDetailSize.width, panelHeight);
		this.setSize( m_width, alarmBoxHeight);
		}

//============================================================
//	show window (need to position relative to control panel)
//============================================================

	public void show()
		{
		// Positions the dialog through FrameView before it becomes visible.
		FrameView.autoPosition( this);
		super.show();
		}

	//============================================================
	// Shut down when the window is closed
	//============================================================
	void WindowClosing(WindowEvent event)
		{
		// Closing from the title bar goes through the same shutdown as the buttons.
		shutdown();
		}

	//============================================================
	//	OK button: process the options, then the selected state
	//============================================================

	void okButton_Action(ActionEvent event)
		{
	    // If processCheckboxes returns false, nothing else happens and the dialog stays open.
	    Checkbox selectedCheckbox;

	    if ( !processCheckboxes())
		    return;

	    // OK was pressed, debug?

	    selectedCheckbox = radioGroup.getSelectedCheckbox();

	    // Debug opens the debugger and then resumes the program; Continue only resumes; Pause
	    // calls neither. The dialog closes in all three cases. debug returns nothing, so go still
	    // runs after a debug failure that was reported.
	    if ( selectedCheckbox == debugCheckbox)
		    {
		    debug();
		    m_programModel.go();
		    }
	    else if ( selectedCheckbox == continueCheckbox)
		    m_programModel.go();

	    shutdown();
		}

    public void shutdown()
        {
        // Only the full dialog clears ControlPanel's alarm reference; the small form leaves it
        // alone.
        if ( m_wholeBox)
            ControlPanel.getInstance().clearAlarmDialog();

        // The dialog is hidden and unregistered before dispose, so ViewHandler holds no reference
        // to a disposed window.
        setVisible( false);
        ViewHandler.getInstance().unregister( this );
        dispose();
        }

	//============================================================
	//	bring up debugger
	//============================================================

	private void debug()
		{
	    // Stays 0 if the summary query throws, which skips the DebugSetUid message.
	    long debugUid = 0;
	    int debuggingSynched = 0;		// used as boolean
	    GlobalState gs;
	    int debugGUIFlag;
	    Point controlPanelPos;

	    //--------------------------
	    //	get state vars
	    //--------------------------

	    try
		    {
		    // Takes element 13 of the array returned for SummaryGet(32, 0); a nonzero value
		    // triggers the DebugSetUid message below.
		    debugUid = m_eventDB.SummaryGet( 32, 0)[13];
		    }
	    catch( BadValueException e)
		    {
		    Debug.out.println( "couldn't get summary system data");
		    }

	    if ( debugUid != 0)
		    MessageHandler.getInstance().handleMessage( this, new Message( 1, "DebugSetUid"), null);

	    gs = GlobalState.getInstance();
	    // -1 is used when the saved state has no DebugGUIFlag.
	    debugGUIFlag = gs.m_savedState.getIntProperty( "DebugGUIFlag", -1);

	    //--------------------------
	    //	set position for debugger window, call API
	    //--------------------------

	    controlPanelPos = ControlPanel.getInstance().getLocation();
	    // Places the debugger window 100 pixels right of and below the control panel's top-left
	    // corner.
	    ProgramModel.getEventDB().ProcessSetWindow( controlPanelPos.x + 100, controlPanelPos.y + 100);

	    debuggingSynched = gs.m_savedState.getBooleanProperty( "IsSynched", false)? 1 : 0;

	    if ( debuggingSynched == 1)
		    {
		    try
		        {
		        // A nonzero result keeps the synched flag set and opens the modal DebuggerDialog.
		        // A zero result skips the dialog, but the acknowledgement below still runs.
		        debuggingSynched = (ProgramModel.getEventDB().ProcessDisplayDebug( debugGUIFlag) == 0) ? 0 : 1;
			    }
		    catch( ProcessException e)
			    {
		        MessageHandler.getInstance().handleMessage( this, new Message( 0, "DebugFailed"), e);
			    return;
			    }

			if ( debuggingSynched == 1)
			    {
			    DebuggerDialog debuggerDialog = new DebuggerDialog( ControlPanel.getInstance(), true);
			    
	            debuggerDialog.show();
			    }

		    // clear trap alarm state

		    try
		        {
		        // Acknowledges with argument 1 after the debugger step. Each failure here or above
		        // reports DebugFailed and returns early, so a display failure also skips this
		        // acknowledgement.
		        m_eventDB.EventAck( 1);
			    }
		    catch( OutOfScopeException e)
		        {
		        MessageHandler.getInstance().handleMessage( this, new Message( 0, "DebugFailed"), e);
		        return;
			    }
		    catch( AckFailException e)
		        {
		        MessageHandler.getInstance().handleMessage( this, new Message( 0, "DebugFailed"), e);
		        return;
			    }

		    }

	    // not debugging synched

	    else
		    {
		    try
		        {
			    // When not synched, bit 1 is ORed into the saved flag, and no dialog or
			    // acknowledgement follows.
			    ProgramModel.getEventDB().ProcessDisplayDebug( debugGUIFlag | 1);
			    }
		    catch( ProcessException e)
		        {
		        MessageHandler.getInstance().handleMessage( this, new Message( 0, "DebugFailed"), e);
		        return;
			    }
		    }
		}




	/**
	 * Applies the checked options in order: recording toggle, whole-rule suppression, location
	 * suppression. It currently returns true on every path.
	 */
	private boolean processCheckboxes()
	//============================================================
	//	handle checkbox status of logging, suppressing
	//============================================================
		{
		// A checked log box means toggle recording, not turn it on.
		if ( logCheckbox.getState())
		    {
			LogDialog logDialog = LogDialog.m_instance;

		    // they want to start/stop a log

			LogFile logFile = LogFile.m_instance; 

		    // If LogFile is in neither state 3 nor state 4, it asks for a file name, repeating
		    // until getFilenameAndOpen returns nonzero. The user cannot leave this loop until it
		    // succeeds.
		    if ( logFile.getState() != 3 && logFile.getState() != 4)
			    {
			    // first time thru, get filename
			    while ( logDialog.getFilenameAndOpen() == 0)
				    {
				    }
			     }

		    // The file is set to the opposite of the tracked state, and the flag is then flipped
		    // so the two stay in step.
		    logFile.setLogging( !m_loggingOn);
		    m_loggingOn = !m_loggingOn;
		    }

	    // A null event suppresses the rule everywhere; passing the violation event limits
	    // suppression to its location. Both apply if both boxes are checked.
	    if ( suppressCheckbox.getState())
		    m_rsd.suppressRule( m_rule, null );

	    if ( suppressHereCheckbox != null && suppressHereCheckbox.getState())
		    m_rsd.suppressRule( m_rule, m_violationEvent);

		return true;
		}


	void helpButton_Action(ActionEvent event)
	//============================================================
	//	handle help button: display proper help
	//============================================================
		{
		// Same help topic that a plain click on the name label opens.
		VTHelp.getInstance().display( m_template.m_helpViolation );
		}

	/**
	 * A display reset from ViewHandler closes the alarm instead of redrawing it.
	 */
	public void reset()
		{
		shutdown();
		}

    public void updateNow( int cmd, EventData data, int src)
        {
        }
        
    public void refresh()
        {
        }
        
    /**
     * Always unpinned, so ViewHandler is free to reset it.
     */
    public boolean isPinned()
        {
        return false;
        }
    
        
	/**
	 * Forwards a close only when the event comes from the dialog it was built with.
	 */
	static class SymWindow extends WindowAdapter
		{
		public void windowClosing(WindowEvent event)
			{
			Object object = event.getSource();

			if(object == alarm)
				alarm.WindowClosing(event);
			}

		SymWindow(AlarmDialog aDialog) {
			alarm = aDialog;
		}

		private AlarmDialog alarm;
		}

	static class SymMouseMotion extends MouseMotionAdapter
		{
		SymMouseMotion( AlarmDialog aDialog)
			{
			alarm = aDialog;
			}

		private AlarmDialog alarm;
		}

    /**
     * Popup with a single Copy item that places m_value on the system clipboard as plain text. It
     * acts as the clipboard owner, and losing ownership needs no action.
     */
    static class CopyPopup extends VTPopupMenu implements ClipboardOwner, ActionListener
    {
    private AlarmDialog alarm;
    String m_value;

    public void actionPerformed(ActionEvent event )
        {
        StringSelection contents = new StringSelection(m_value);

        // Passing this as owner means lostOwnership is called when another copy replaces the
        // contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, this);
        }

    public void lostOwnership(Clipboard clipboard, Transferable contents)
        {
        }

    CopyPopup(AlarmDialog aDialog, String value)
        {
        alarm = aDialog;
        m_value = value;

        MenuItem copyItem = new MenuItem( "Copy" );
        copyItem.addActionListener( this );

        add( copyItem );
        }
    }

	/**
	 * A non-static inner class so it can compare the event source with this dialog's buttons. In
	 * the full form dismissButton is null, and that branch never matches.
	 */
	class SymAction implements ActionListener
		{
		public void actionPerformed(ActionEvent event)
			{
			Object object = event.getSource();
			if(object == okButton)
				okButton_Action(event);
			else if(object == helpButton)
				helpButton_Action(event);		
			else if(object == dismissButton)	
			    shutdown();
			}
		}

    /**
     * Handles presses on the name label only. A press with META_MASK set, which AWT sets for the
     * right mouse button, opens an EventPopup for the violation event at the click point. Any
     * other press opens the violation help topic.
     */
    static class SymMouse extends MouseAdapter
	    {
	    public void mousePressed( MouseEvent event)
		    {
            
            Object src = event.getSource();

		    if ( src == alarm.nameLabel)
			    {
			    if ( (event.getModifiers() & MouseEvent.META_MASK) != 0)
                    new EventPopup( alarm.nameLabel, true, false).show( alarm.nameLabel, event.getX(), event.getY(), alarm.m_violationEvent, null);
                else
                    VTHelp.getInstance().display( alarm.m_template.m_helpViolation);
		        }
		    }

	    SymMouse( AlarmDialog aAlarmDialog)
		    {
		    alarm = aAlarmDialog;
		    }

	    private AlarmDialog alarm;
	    }
	


	}
