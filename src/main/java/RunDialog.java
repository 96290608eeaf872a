/*
 * Collects a program path, arguments, working directory, environment variables and trace-file
 * options, then starts the program through the event database and the program model. The
 * constructor builds a GridBagLayout form. It fills the fields from the DET adapter in attached
 * mode, or from saved GlobalState properties otherwise. show() reloads the checkboxes and
 * snapshots every field with rememberInitialState, so Cancel can put them back through
 * resetInitialState. runButton_Action is the main path: set the working directory, resolve the
 * program, split the arguments, save settings, check rules and the trace file, then run directly
 * or through AtomInstDialog. The m_hideRunBox and m_actionStarted flags block re-entry while a run
 * or cancel is under way.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.VTException;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

public class RunDialog extends AbstractRunDialog 
{
    /**
     * Last dialog built; the constructor sets it and getInstance returns it, so it is null until
     * one RunDialog exists.
     */
    static RunDialog m_instance;
    /**
     * Separator that setProgram puts between the working directory and a relative program name.
     */
    public static String FILESEP;
    static {
	// Decided once at class load: remote runs use "/", local runs use the platform separator, and
	// a later change of remote mode does not update it.
	if (ProgramModel.getInstance().runningRemotely())
	    FILESEP = "/";
	else  FILESEP = File.separator;
    }
    /**
     * Cleared at the start of each run, then filled with the previous or default instrumentation
     * command that is handed to AtomInstDialog.
     */
    String m_atomCommand;
    EventDB m_eventDB;
    /**
     * While true, runButton_Action returns at once; it starts true, so nothing runs until show()
     * or runCurrentProgram clears it. After a launch it decides whether the dialog hides.
     */
    boolean m_hideRunBox = true;
    /**
     * While true, SymAction drops every event; it is set by Run and Cancel and cleared by show()
     * or when runButton_Action finishes.
     */
    boolean m_actionStarted = false;
    /**
     * Snapshot of the fields taken by rememberInitialState; resetInitialState writes progInit,
     * argsInit, wdInit, logFileInit, synchInit and logInit back.
     */
    String pmProgInit, progInit, argsInit, wdInit, logFileInit;
    boolean synchInit, logInit;

    // GUI components
    Label 	 programLabel;
    VTComboBox   programComboBox;
    Button  programDotsButton;
    Label   argsLabel;
    VTComboBox   argsComboBox;
    Label   wdLabel;
    VTComboBox   wdComboBox;
    Button  wdDotsButton;
    Checkbox     synchCheckbox;
    Checkbox     logCheckbox;
    Label	 logLabel;
    Button	 logDotsButton;
    ButtonPanel  buttonPanel;
    Button  runButton;
    Button  ruleButton;
    Button  cancelButton;
    Button  helpButton;
    Checkbox     profileCheckbox;
    EnvVarPanel  envPanel;
    /**
     * Working-directory chooser, created on the first browse and reused afterwards.
     */
    private VTUnixDirectoryDialog m_filechooser;

    /**
     * Closing the window takes the same path as the Cancel button, with no event.
     */
    void RunDialog_WindowClosing(WindowEvent event)
    {
	CancelButton_Action(null);
    }
    public RunDialog(Frame frame) 
    {
	super(frame);

	// Published before the layout is built, so getInstance already returns this object while the
	// constructor runs.
	m_instance = this;
	// Form rows: 0 program, 1 arguments, 2 working directory, 4–5 environment panel, 6 profile and
	// synch boxes, 7 trace checkbox, 8 trace file, 9 buttons; row 3 holds nothing, so
	// GridBagLayout gives it no height.
	setLayout(new GridBagLayout());
	programLabel = new Label("Program");
	GridBagConstraints gbc;
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10,10,0,0);
	((GridBagLayout)getLayout()).setConstraints(programLabel, gbc);
	add(programLabel);
	programComboBox = new VTComboBox();
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 0;
	gbc.gridwidth = 2;
	// A weightx of 1.0 on each combo box hands it the extra width when the dialog widens, while
	// the labels and "..." buttons keep their size.
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(10,0,0,0);
	((GridBagLayout)getLayout()).setConstraints(programComboBox, gbc);
	add(programComboBox);
	programDotsButton = new Button();
	programDotsButton.setLabel("...");
	gbc = new GridBagConstraints();
	gbc.gridx = 3;
	gbc.gridy = 0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10,10,0,10);
	((GridBagLayout)getLayout()).setConstraints(programDotsButton, gbc);
	add(programDotsButton);
	argsLabel = new Label("Arguments");
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10,10,0,0);
	((GridBagLayout)getLayout()).setConstraints(argsLabel, gbc);
	add(argsLabel);
	argsComboBox = new VTComboBox();
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 1;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(10,0,0,0);
	((GridBagLayout)getLayout()).setConstraints(argsComboBox, gbc);
	add(argsComboBox);
	wdLabel = new Label("Working Dir");
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10,10,0,0);
	((GridBagLayout)getLayout()).setConstraints(wdLabel, gbc);
	add(wdLabel);
	wdComboBox = new VTComboBox();
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 2;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(10,0,0,0);
	((GridBagLayout)getLayout()).setConstraints(wdComboBox, gbc);
	add(wdComboBox);
	wdDotsButton = new Button();
	wdDotsButton.setLabel("...");
	gbc = new GridBagConstraints();
	gbc.gridx = 3;
	gbc.gridy = 2;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10,10,0,10);
	((GridBagLayout)getLayout()).setConstraints(wdDotsButton, gbc);
	add(wdDotsButton);
	envPanel = new EnvVarPanel();
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 4;
	gbc.gridwidth = 4;
	gbc.gridheight = 2;
	// The environment panel is the only component with weighty, so it takes all the extra height.
	gbc.weighty = .25;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(10,10,0,10);
	((GridBagLayout)getLayout()).setConstraints(envPanel, gbc);
	add(envPanel);
	profileCheckbox = new Checkbox("Profile lock activity");
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 6;
	gbc.gridwidth = 2;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10,10,0,0);
	((GridBagLayout)getLayout()).setConstraints(profileCheckbox, gbc);
	add(profileCheckbox);
	// These starting states only last until show(), which reloads both boxes from saved state.
	profileCheckbox.setState(false);
	synchCheckbox = new Checkbox("Synchronize tool with application");
	gbc = new GridBagConstraints();
	gbc.gridx = 2;
	gbc.gridy = 6;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10,10,0,0);
	((GridBagLayout)getLayout()).setConstraints(synchCheckbox, gbc);
	add(synchCheckbox);
	synchCheckbox.setState(true);
	logCheckbox	= new Checkbox("Record a trace file");
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 7;
	gbc.gridwidth = 4;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(10,10,0,0);
	((GridBagLayout)getLayout()).setConstraints(logCheckbox, gbc);
	add(logCheckbox);
	logLabel = new Label("Trace File");
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 8;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5,10,0,0);
	((GridBagLayout)getLayout()).setConstraints(logLabel, gbc);
	add(logLabel);
	logComboBox = new VTComboBox();
	gbc = new GridBagConstraints();
	gbc.gridx = 1;
	gbc.gridy = 8;
	gbc.gridwidth = 2;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(5,0,0,0);
	((GridBagLayout)getLayout()).setConstraints(logComboBox, gbc);
	add(logComboBox);
	logDotsButton = new Button();
	logDotsButton.setLabel("...");
	gbc = new GridBagConstraints();
	gbc.gridx = 3;
	gbc.gridy = 8;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(5,10,0,10);
	((GridBagLayout)getLayout()).setConstraints(logDotsButton, gbc);
	add(logDotsButton);
	runButton = new Button("Run");
	ruleButton = new Button("Edit Rules...");
	cancelButton = new Button("Cancel");
	helpButton = new Button("Help");
	buttonPanel = new ButtonPanel(30, runButton, ruleButton, cancelButton,helpButton);
	gbc = new GridBagConstraints();
	gbc.gridx = 0;
	gbc.gridy = 9;
	gbc.gridwidth = 4;
	gbc.insets = new Insets(10,10,5,10);
	((GridBagLayout)getLayout()).setConstraints(buttonPanel, gbc);
	add(buttonPanel);

	String remoteHost = ProgramModel.getInstance().getRemoteHost();
	if( remoteHost != null )
	    setTitle( "Run Program  -- Remote Host: " + remoteHost );
	else setTitle("Run Program");

	// Each button and combo box shares one SymAction. Pressing Enter in any combo box reaches
	// EnterHit, which runs the program.
	addWindowListener(new SymWindow( this ));
	SymAction lSymAction = new SymAction();
	cancelButton.addActionListener(lSymAction);
	programDotsButton.addActionListener(lSymAction);
	wdDotsButton.addActionListener(lSymAction);
	logDotsButton.addActionListener(lSymAction);
	runButton.addActionListener(lSymAction);
	ruleButton.addActionListener(lSymAction);
	programComboBox.addActionListener(lSymAction);
	argsComboBox.addActionListener(lSymAction);
	wdComboBox.addActionListener(lSymAction);
	logComboBox.addActionListener(lSymAction);
	addComponentListener(new SymComponent( this ));
	// Checking the trace box with an empty trace field fills in a default name: for program
	// "/usr/bin/app" it becomes "app.trc", the bare file name with no directory.
	logCheckbox.addItemListener( new ItemListener()
	    {
		public void itemStateChanged( ItemEvent e ) 
		{
		    if(e.getStateChange()==ItemEvent.SELECTED)
		    {
			if(	logComboBox.getText().trim().length()==0 )
			{
			    File file = new File(programComboBox.getText());
			    logComboBox.setText(file.getName()+ ".trc");
			}
		    }
		}	
	    });
	helpButton.addActionListener(new ActionListener()
				     { 
					 public void actionPerformed(ActionEvent e)
					 {
					     VTHelp.getInstance().display(500L);
					 }
				     });

	// Cached here and used by runButton_Action for the working directory, window placement, synch
	// events and the instrumentation queries.
	m_eventDB = ProgramModel.getEventDB();

	// These property keys are the same ones runButton_Action writes after a run, so each combo box
	// matches the last saved run.
	programComboBox.setPropertyMgr("RunFile",GlobalState.getInstance());
	argsComboBox.setPropertyMgr("RunArgs",GlobalState.getInstance());
	wdComboBox.setPropertyMgr("RunWD",GlobalState.getInstance());
	// When attached, the program, arguments and directory come from the DET adapter rather than
	// from saved state.
	if (m_DETAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED)
	{
	    String program = m_DETAdapter.getExecutable();
	    programComboBox.setText(program);
	    String arguments = m_DETAdapter.getArgs();
	    argsComboBox.setText(arguments);
	    String workdir = m_DETAdapter.getWorkingDir();
	    wdComboBox.setText(workdir);
	}
	else
	{
	    programComboBox.setText(GlobalState.getInstance().
				    m_savedState.getProperty("RunFile"));
	    argsComboBox.setText(GlobalState.getInstance().
				 m_savedState.getProperty("RunArgs"));
	    wdComboBox.setText(GlobalState.getInstance().
			       m_savedState.getProperty("RunWD"));
	    // With no saved working directory, the event database's current working directory is
	    // shown.
	    if (wdComboBox.getText() == null)
		wdComboBox.setText(m_eventDB.getWorkingDirectory());
	}

	// LogFile state 3 checks the trace box. Any nonzero state also copies a non-empty log file
	// name into the trace field.
	if (LogFile.m_instance.getState() == 3)
	    logCheckbox.setState(true);
	else logCheckbox.setState(false);
	if( LogFile.m_instance.getState() != 0 )
	{
	    String filename = LogFile.m_instance.getFilename();
	    if(filename.length()>0)
		logComboBox.setText(filename);
	}
	setSize(500,300);
	pack();
    }
    public static RunDialog getInstance()
    {
	return m_instance;
    }

    /**
     * Shows a wait cursor on the parent while the native peer is created, then restores the
     * default cursor.
     */
    public void addNotify() 
    {
	java.awt.Container environment = getParent();
	environment.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
	super.addNotify();
	environment.setCursor( Cursor.getDefaultCursor() );
    }

    
    /**
     * Clears m_hideRunBox and m_actionStarted so Run and the other controls respond again. The
     * snapshot is taken last, so Cancel goes back to exactly what was shown.
     */
    public void show() 
    {
	FrameView.autoPosition(this);
	m_hideRunBox = false;
	m_actionStarted = false;

	synchCheckbox.setState(GlobalState.getInstance().m_savedState.getBooleanProperty("IsSynched", false));
	profileCheckbox.setState(GlobalState.getInstance().m_savedState.getBooleanProperty("ProfileEnabled", false));

	programComboBox.setSelected();
	envPanel.initializeTable();
	envPanel.readProperties();
	rememberInitialState();
	super.show();
    }

    /**
     * Sets m_actionStarted first so SymAction ignores further clicks while the fields are restored
     * and the dialog hides; show() clears the flag again.
     */
    void CancelButton_Action(ActionEvent event)
    {
	m_actionStarted = true;
	Useage.getInstance().clearInUse(0);
	resetInitialState();
	this.setVisible(false);
    }
    
    /**
     * Also records the program model's current program file in pmProgInit, alongside the visible
     * field values.
     */
    protected void rememberInitialState() 
    {
	super.rememberInitialState();
	pmProgInit = m_pm.getProgramFile();
	progInit = programComboBox.getText();
	argsInit = argsComboBox.getText();
	wdInit = wdComboBox.getText();
	logFileInit = logComboBox.getText();
	logInit = logCheckbox.getState();
	synchInit = synchCheckbox.getState();
    }
    
    protected void resetInitialState() 
    {
	// The superclass gets the program text as it stands now, before the field is overwritten with
	// the snapshot.
	super.resetInitialState(programComboBox.getText());
	programComboBox.setText(progInit);
	argsComboBox.setText(argsInit);
	wdComboBox.setText(wdInit);
	logComboBox.setText(logFileInit);

	synchCheckbox.setState(synchInit);
	logCheckbox.setState(logInit);
    }

    /**
     * Browses for an executable, starting from the program field or, if it is blank, from the
     * working directory. The chosen file's directory fills the working directory only when that
     * field is empty.
     */
    void programDotsButton_Action(ActionEvent event)
    {
	VTUnixDirectoryDialog filechooser = m_cp.getProgramFileDialog();
        filechooser.setOnlyExecutables(true);
	FrameView.autoPosition(filechooser,this);
	String progPath = programComboBox.getText().trim();
	if(progPath.length() == 0)
	    progPath = wdComboBox.getText().trim();
	String file = filechooser.displayDialog("Program to Run", progPath, "*");
	if(file != null)
	{
	    programComboBox.setText(file);
	    if(wdComboBox.getText().length()==0)
		wdComboBox.setText(filechooser.getDirectory());
	}
    }

    void wdDotsButton_Action(ActionEvent event)
    {
	// The modal owner is the nearest enclosing Frame; if the walk up the parents finds none, c
	// ends up null and the control panel's frame is used.
	if (m_filechooser==null) {
	    // find the enclosing frame, falling back to the control panel's
	    Component c = this;
	    Frame f = null;
	    while(c != null) {
		if (c instanceof Frame) {
		    f = (Frame)c;
		    break;
		} else {
		    c = c.getParent();
		}
	    }
	    if (c == null) {
		f = ControlPanel.getFrame();
	    }
	    m_filechooser = new VTUnixDirectoryDialog("Working Directory", f,
					      true, VTUnixDirectoryDialog.DIRS_ONLY);
	}
	// Opens at the directory currently typed in the field; a null result means the user cancelled,
	// so the field is left as it was.
	String dir = m_filechooser.displayDialog(wdComboBox.getText(),
						 "*");
	if(dir != null)
	    wdComboBox.setText(dir);
    }

    /**
     * Browses for a trace file filtered to *.trc, starting from the trace path or, if that is
     * blank, from the program path.
     */
    void logDotsButton_Action(ActionEvent event)
    {
	String path = logComboBox.getText().trim();
	if( path.length() == 0 )
	    path = programComboBox.getText().trim();	
	VTUnixDirectoryDialog filechooser = m_cp.getLogFileDialog();
	FrameView.autoPosition(filechooser,this);
	String file = filechooser.displayDialog("Log File", path, "*.trc");
	if(file != null)
	    logComboBox.setText(file);
    }

    /**
     * Simulates the user pressing <code>runButton</code> when re-running a program.
     */
    
    boolean runCurrentProgram() 
    {
	synchCheckbox.setState(GlobalState.getInstance().
			       m_savedState.getBooleanProperty("IsSynched", false));
	m_hideRunBox = false;
	
	return runButton_Action(null);
    }
    
    /**
     * Returns false when any step stops the run, and true once the launch is handed off, even when
     * AtomInstDialog takes over. Only a VTException during the launch turns threadStarted false.
     * Each early return clears both flags so the dialog stays usable.
     */
    boolean runButton_Action(ActionEvent event) 
    {
	// Committing the environment edits comes before the guard, so a failed commit leaves every
	// flag and field as it was.
	if(!envPanel.commitEdits())
	    return false;
	if(m_hideRunBox == true) // stop re-entrancy
	    return  false;
	m_hideRunBox = true;
	m_actionStarted = true;
	m_atomCommand = "";

	String wd;
	boolean threadStarted = true;
	wd = new String(wdComboBox.getText().trim());
	wdComboBox.saveState();

	// An empty working directory field falls back to the event database's current working
	// directory.
	if (wd.length() == 0)
	    wd = m_eventDB.getWorkingDirectory();
	try {
	    m_eventDB.ProcessSetWorkingDir(wd);
	}
	catch(FileNotFoundException fnfe) {
	    MessageHandler.getInstance().
		handleMessage(this,
			      new Message(0,
					  "UnknownWD", wd),
			      fnfe);
	    m_actionStarted = false;
	    m_hideRunBox = false;
	    return false;
	}
	catch(com.dec.vt.lib.SecurityException se) {
	    MessageHandler.getInstance().
		handleMessage(this,
			      new Message(0,
					  "ProtectedDir", wd),
			      se);
	    m_actionStarted = false;
	    m_hideRunBox = false;
	    return false;
	}
	// setProgram resolves a relative name against the working directory; null means the program
	// was rejected, so the run stops.
	String mainModuleFile = setProgram();
	if(mainModuleFile == null) 
	{
	    m_actionStarted = false;
	    m_hideRunBox = false;	    
	    return false;
	}
	programComboBox.saveState();
	StringTokenizer tok;

	// Tokens that open with a quote are gathered until one ends with the same quote, keeping the
	// quotes. For a "b c" d the tokens a, "b, c", d become a, "b c", d. A token such as "x" opens
	// and closes at once. If a quote never closes, the gathered tokens are dropped.
	int state = 0;
	{
	    final int NO_QUOTE = 0;
	    final int SINGLE_QUOTE = 1;
	    final int DOUBLE_QUOTE = 2;

	    String tokString = new String(argsComboBox.getText());
	    argsComboBox.saveState();
	    tok = new StringTokenizer(tokString);
	    // Sized one past the token count; joined quotes leave trailing slots null.
	    String[] argsPassed = new String[tok.countTokens() + 1];
	    String str = null;
	    int argCount = 0;
	    // quoted arguments spanning several tokens are joined into one
	    while(tok.hasMoreTokens())
	    {
		String next = tok.nextToken();

		if(state == NO_QUOTE)
		{
		    if(next.charAt(0) == '\"')
		    {
			state = DOUBLE_QUOTE;
			str = "";
		    }
		    else if(next.charAt(0) == '\'')
		    {
			state = SINGLE_QUOTE;
			str = "";
		    }
		}
		if(state == NO_QUOTE)
		    argsPassed[argCount++] = next;
		else if(state == DOUBLE_QUOTE && next.charAt(next.length()-1)=='\"')
		{
		    state = NO_QUOTE;
		    argsPassed[argCount++] = str.concat(next);
		    str = "";
		}
		else if(state == SINGLE_QUOTE && next.charAt(next.length()-1)=='\'')
		{
		    state = NO_QUOTE;
		    argsPassed[argCount++] = str.concat(next);
		    str = "";
		}
		else
		    str += next + " ";
	    }
	    
	    Useage.getInstance().clearInUse(0);

	    // Switching to a different program than the saved RunFile shuts down the pinned views
	    // first.
	    if(GlobalState.getInstance().m_savedState.
	       getProperty("RunFile").equals(mainModuleFile) == false)
		ViewHandler.getInstance().shutdownPinned();

	    String thePath = mainModuleFile;
	    if (thePath == null)
		thePath = "";
	    GlobalState.getInstance().m_savedState.
		put("RunFile", thePath);
	    String theArgs = tokString; 
	    if (theArgs == null)
		theArgs = "";
	    GlobalState.getInstance().m_savedState.
		put("RunArgs", theArgs);
	    String theWd = wd;
	    if (theWd == null)
		theWd = "";
	    GlobalState.getInstance().m_savedState.
		put("RunWD", theWd);
	    envPanel.writeProperties();

	    // A BadValueException from ProfileEnable reports the error and saves ProfileEnabled as
	    // false, but the run goes on.
	    if( profileCheckbox.getState() == true )
	    {
		GlobalState.getInstance().m_savedState.put("ProfileEnabled", true);
		try{
		    EventDB db = ProgramModel.getInstance().getEventDB();
		    db.ProfileEnable("All",65535);
		}catch( BadValueException e) {
		    MessageHandler.getInstance().handleMessage(this,new Message(0), e);
		    GlobalState.getInstance().m_savedState.put("ProfileEnabled", false);
		}
	    }else
		GlobalState.getInstance().m_savedState.put("ProfileEnabled", false);

	    // The launched program's window is placed 100 pixels right of and below the control panel.
	    Point ptTmp = m_cp.getLocation();
	    m_eventDB.ProcessSetWindow(ptTmp.x+100,
			   ptTmp.y+100);

	    int ii,nn; 
	    String[] envVar;
	    nn = envPanel.getCount();
	    
	    // add 3 extra because CLASSPATH, XAPPLRESDIR and JAVA_HOME
	    // are used for running Java apps....
	    envVar = new String[nn+3];
	    for(ii=0;ii<nn;ii++) {
		envVar[ii] = envPanel.getVarAt(ii); 
	    }
	    String xapplresdir = System.getProperty("XAPPLRESDIR");
	    if (xapplresdir == null) {
		xapplresdir = "";
	    }
	    String javaHome = System.getProperty("JAVA_HOME");
	    if (javaHome == null) {
		javaHome = "";
	    }
	    String clientClasspath = System.getProperty("CLIENT_CLASSPATH");
	    if (clientClasspath == null) {
		clientClasspath = "";
	    }
	    envVar[nn] = "XAPPLRESDIR="+xapplresdir;
	    envVar[nn+1] = "JAVA_HOME="+javaHome;
	    envVar[nn+2] = "CLASSPATH="+clientClasspath;
	    try {
		GlobalState globalState = GlobalState.getInstance();
		// Passes 0xFFFF when the synch box is checked and 0 otherwise. On a VTException only
		// m_actionStarted is cleared and the run carries on.
		m_eventDB.ProcessEnableSynchEvents(synchCheckbox.getState() ? 0xFFFF : 0x0);
		boolean synched = synchCheckbox.getState();
		globalState.m_savedState.put("IsSynched", synched);
	    } catch(VTException e) {
		MessageHandler.getInstance().handleMessage
		    (this,new Message(0,"NoOptions"), e);
		m_actionStarted = false;
	    }
	    
	    String errmessage = null;
	    int numFail = 0;	
	    // validateRulesByTable returns how many rules fail. Any failure shows a choice: answer 0
	    // ("Run Now") goes on, and any other answer cancels the run.
	    if( (numFail = RuleSetupDialog.getInstance().validateRulesByTable()) != 0)
	    {
		errmessage = (numFail == 1)?
		    "One rule fails validation against this program:":
		Integer.toString( numFail ) + " rules fail validation against this program:";
		String[] lines = new String[3];
		lines[0] =  errmessage;
		lines[1] = mainModuleFile;
		lines[2] = "Edit rules before running if you want to see violations.";
		String[] choices = {"Run Now","Cancel"};
		int result = Util.showQuestionDialog(this, "Invalid Rules",Util.getImage(28), lines,
						     choices,0, 99L);
		if (result!=0 ) {
		    m_actionStarted = false;
		    m_hideRunBox = false;
		    return  false;
		}
	    }
	    
	    LogDialog logDlg = LogDialog.m_instance;
	    String log = logComboBox.getText().trim();
	    boolean doLog = logCheckbox.getState();
	    // If the rule setup needs a log file, an empty trace path stops the run, even when the
	    // trace box is unchecked.
	    if( RuleSetupDialog.getInstance().needLogFile() )
	    {
		if( log == null || log.length() < 1 )
		{
		    MessageHandler.getInstance().handleMessage(this,new Message(0,"NeedLogForRule"),null);
		    m_actionStarted = false;
		    m_hideRunBox = false;
		    return false;
		}
	    }		

	    // Unchecked: the trace path is only set and verified. Checked: the file is opened and
	    // LogFile logging is switched on.
	    if(doLog == false )
	    {
		if(logDlg.setAndVerifyFile(log) == false ){
		    m_actionStarted = false;
		    m_hideRunBox = false;
		    return false;
		}
	    }else if(logDlg.setAndOpenFile(log) == false)
	    {
		m_actionStarted = false;
		m_hideRunBox = false;
		return false;
	    }else LogFile.m_instance.setLogging(true);

	    try {
		// When instrumentation is needed, AtomInstDialog takes over and its displayDialog result
		// sets m_hideRunBox. Otherwise m_hideRunBox stays true, so after a direct launch the
		// finally block hides the dialog.
		if( m_eventDB.ProcessNeedsInstrumentation() ){
		    boolean prevInstrument = false;
		    if (m_eventDB.ProcessAlreadyInstrumented()) 
		    {
			m_atomCommand = m_eventDB.ProcessGetPreviousInstrumentation();
			prevInstrument = true;
		    } else
			m_atomCommand = m_eventDB.ProcessGetDefaultInstrumentation();
		    m_hideRunBox = (new AtomInstDialog((Frame)getParent(), this, true, prevInstrument, m_atomCommand, mainModuleFile, 
						       wd, argsPassed, envVar))
			.displayDialog();
		} else {
		    // The wait cursor is set here and on the views; the finally block clears both
		    // whichever way the launch ends.
		    Cursor cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		    setCursor(cursor);
		    ViewHandler.getInstance().setWaitCursor(true);
		    m_pm.runProgram(this,mainModuleFile, argsPassed, envVar);
		    m_cp.runProgram();
		}
	    } catch (VTException e) {
		MessageHandler.getInstance().handleMessage
		    (this,new Message(0,"CannotRun",mainModuleFile),e);
		// Clearing m_hideRunBox keeps the dialog visible after a failed launch, so the finally
		// block does not hide it.
		m_hideRunBox = false;
		threadStarted = false;
	    } finally {
		setCursor(Cursor.getDefaultCursor());
		ViewHandler.getInstance().setWaitCursor(false);
		if (m_hideRunBox == true) {
		    this.setVisible(false);
		}
	    }
	}
	// Reached on every path that did not return early, including when AtomInstDialog took over.
	m_actionStarted = false;
	return threadStarted;
    }

    void EnterHit(ActionEvent event)
    {
	runButton_Action(event);
    }

    /**
     * Each time the dialog appears, keyboard focus goes to the program field.
     */
    void RunDialog_ComponentShown(ComponentEvent event) 
    {
	programComboBox.requestFocus();
    }

    /**
     * Forwards a window-closing event only when its source is this dialog.
     */
    static class SymWindow extends WindowAdapter 
    {
	private RunDialog dialog;
	public void windowClosing(WindowEvent event)
	{
	    Object object = event.getSource();
	    if (object == dialog )
		dialog.RunDialog_WindowClosing(event);
	}	
	SymWindow( RunDialog dlg )
	{
	    dialog = dlg;
	}
    }
    
    static class SymComponent extends ComponentAdapter 
    {
	private RunDialog dialog;
	public void componentShown(ComponentEvent event)
	{
	    Object object = event.getSource();
	    if (object == dialog )
		dialog.RunDialog_ComponentShown(event);
	}	
	SymComponent( RunDialog dlg )
	{
	    dialog = dlg;
	}
    }

    /**
     * An inner class, so it can read m_actionStarted and compare the event source with the
     * dialog's buttons and combo boxes.
     */
    class SymAction implements ActionListener 
    {
	public void actionPerformed(ActionEvent event) 
	{
	    if( m_actionStarted == true )
		return;
	    Object object = event.getSource();
	    if (object == cancelButton )
		CancelButton_Action(event);
	    else if (object == programDotsButton)
		programDotsButton_Action(event);
	    else if (object == wdDotsButton)
		wdDotsButton_Action(event);
	    else if (object == logDotsButton)
		logDotsButton_Action(event);
	    else if (object == runButton)
		runButton_Action(event);
	    else if (object == ruleButton)
		ruleButton_Action(event);
	    else if (object == programComboBox)
		EnterHit(event);
	    else if (object == argsComboBox)
		EnterHit(event);
	    else if (object == wdComboBox)
		EnterHit(event);
	    else if (object == logComboBox)
		EnterHit(event);
	}
    }            

    /**
     * A relative name is joined to a non-empty working directory: wd "/home/u" and "bin/app" give
     * "/home/u/bin/app". Absolute names, or any name when wd is blank, pass through as typed.
     * File.isAbsolute follows local platform rules even for remote runs.
     */
    public String setProgram()
    {
	String program = new String(programComboBox.getText().trim());
	File file = new File(program);

	if(file.isAbsolute() == false)
	{
	    String wd = new String(wdComboBox.getText().trim());
	    if(wd.length()>0)
	    {
		program = wd + FILESEP + program;
	    }
	}
	return super.setProgram(program);
    }
}
