/*
 * This is the main window, and m_state (0 to 3) drives it: the state picks the status text and
 * refreshes the time label, and Continue is enabled only in state 3. The constructor records
 * itself as the instance that getInstance returns. It leaves Run, Summary, Source Directories and
 * Continue disabled, and finishInit enables the first three and registers the panel with the
 * ViewHandler. Each updateNow maps the engine's state to finished, held or running, and opens an
 * AlarmDialog for a violating event only while no alarm is open. The Summary view and the alarm
 * are made on demand and kept until clearSummaryView or clearAlarmDialog drops them. Quit and
 * closing the window both save the settings and exit.
 */
import com.dec.vt.lib.EventData;
import com.dec.vt.lib.Rule;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The main window. It shows the state of the run and the application time, and opens the Run
 * dialog, the Summary view, the source directory dialog and help. It opens the alarm for a rule
 * violation, continues a program held at one, and on Quit saves the settings and exits.
 */
public class ControlPanel extends Frame implements ViewInterface
{
	private static ControlPanel m_instance;
	/**
	 * Indexed by m_state, e.g. state 3 shows "Held at a rule violation".
	 */
	private static final String[] STATE_NAMES = {"No program has run.", "Running",
		"Finished", "Held at a rule violation"};
	/** 0 no run yet, 1 running, 2 finished, 3 held at a violation */
	private int m_state = 0;
	private SummaryView m_summaryView;
	private AlarmDialog m_alarmDialog;
	private VTUnixDirectoryDialog m_programFileDialog;
	private VTUnixDirectoryDialog m_logFileDialog;

	Label stateLabel;
	Label timeLabel;
	Button runButton;
	Button summaryButton;
	Button sourceDirButton;
	Button continueButton;
	Button helpButton;
	Button quitButton;

	public ControlPanel()
	{
		// getInstance and getFrame return null until a panel has been constructed. After that they
		// return the most recently constructed panel.
		m_instance = this;
		setTitle("Control Panel");
		setLayout(new GridBagLayout());
		stateLabel = new Label(STATE_NAMES[0]);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(stateLabel, gbc);
		add(stateLabel);
		// m_state is still 0 here, so the label shows blanks and the engine is not asked for a
		// time.
		timeLabel = new Label("Application Time: " + getApplicationTime());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(5,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(timeLabel, gbc);
		add(timeLabel);
		runButton = new Button("Run...");
		summaryButton = new Button("Summary");
		sourceDirButton = new Button("Source Directories...");
		continueButton = new Button("Continue");
		ButtonPanel topButtons = new ButtonPanel(10, runButton, summaryButton, sourceDirButton,
			continueButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.insets = new Insets(10,10,0,10);
		((GridBagLayout)getLayout()).setConstraints(topButtons, gbc);
		add(topButtons);
		helpButton = new Button("Help");
		quitButton = new Button("Quit");
		ButtonPanel bottomButtons = new ButtonPanel(helpButton, quitButton);
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.insets = new Insets(5,10,10,10);
		((GridBagLayout)getLayout()).setConstraints(bottomButtons, gbc);
		add(bottomButtons);

		// Usable once finishInit has run, when the engine is there.
		runButton.setEnabled(false);
		summaryButton.setEnabled(false);
		sourceDirButton.setEnabled(false);
		// finishInit does not enable Continue. Only showState(3) does.
		continueButton.setEnabled(false);

		SymAction lSymAction = new SymAction();
		runButton.addActionListener(lSymAction);
		summaryButton.addActionListener(lSymAction);
		sourceDirButton.addActionListener(lSymAction);
		continueButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		quitButton.addActionListener(lSymAction);
		addWindowListener(new SymWindow(this));

		// The position saved by shutdown under CPCoordX and CPCoordY is restored here.
		setLocation(GlobalState.getInstance().getint("CPCoordX"),
			GlobalState.getInstance().getint("CPCoordY"));
		pack();
	}

	/**
	 * Called once the program model is connected to the engine.
	 */
	public void finishInit()
	{
		runButton.setEnabled(true);
		summaryButton.setEnabled(true);
		sourceDirButton.setEnabled(true);
		ViewHandler.getInstance().register(this);
	}

	public static ControlPanel getInstance()
	{
		return m_instance;
	}

	public static Frame getFrame()
	{
		return m_instance;
	}

	public int getState()
	{
		return m_state;
	}

	/**
	 * Elapsed time of the program, or eight blanks before the first run.
	 */
	public String getApplicationTime()
	{
		if (m_state == 0)
			return "        ";
		// Reached only after a run has begun, so the engine is queried only once it has a process.
		return Util.formatTime(ProgramModel.getEventDB().ProcessGetElapsed(), 3);
	}

	/**
	 * The program model has started a run.
	 */
	public void runProgram()
	{
		showState(1);
	}

	public VTUnixDirectoryDialog getProgramFileDialog()
	{
		// Made on first use and then reused, so the dialog keeps its state between openings.
		// getLogFileDialog works the same way.
		if (m_programFileDialog == null)
			m_programFileDialog = new VTUnixDirectoryDialog("Program", this, true,
				VTUnixDirectoryDialog.FILES);
		return m_programFileDialog;
	}

	public VTUnixDirectoryDialog getLogFileDialog()
	{
		if (m_logFileDialog == null)
			m_logFileDialog = new VTUnixDirectoryDialog("Trace File", this, true,
				VTUnixDirectoryDialog.FILES);
		return m_logFileDialog;
	}

	public void clearSummaryView()
	{
		// Dropping the reference makes the next Summary click build a new view.
		m_summaryView = null;
	}

	public void clearAlarmDialog()
	{
		m_alarmDialog = null;
	}

	private void showState(int state)
	{
		m_state = state;
		// state must be 0 to 3, or the lookup throws ArrayIndexOutOfBoundsException.
		stateLabel.setText(STATE_NAMES[state]);
		timeLabel.setText("Application Time: " + getApplicationTime());
		continueButton.setEnabled(state == 3);
	}

	/**
	 * Follows the run; the first violation while no alarm is open opens the whole alarm dialog.
	 */
	public void updateNow(int serial, EventData evt, int finalFlag)
	{
		// A nonzero finalFlag shows "Finished" without asking the engine whether the process is
		// held.
		if (finalFlag != 0)
			showState(2);
		else
			showState(ProgramModel.getEventDB().ProcessIsHeld() ? 3 : 1);
		// A violated-rule index of 0 means no violation. Later violations while an alarm is open
		// do not open a second one.
		if (evt != null && evt.m_violatedRule != 0 && m_alarmDialog == null)
		{
			// The event's rule number is used as the index into the rules vector, e.g. 4 picks
			// element 4 of getRules().
			Rule rule = (Rule)RuleSetupDialog.getInstance().getRules().elementAt(evt.m_violatedRule);
			m_alarmDialog = new AlarmDialog(this, false, evt, rule);
			m_alarmDialog.show();
		}
	}

	public void reset()
	{
		showState(0);
	}

	public boolean isPinned()
	{
		return false;
	}

	/**
	 * Quit: saves the window's place, the source directories and the other settings, then exits.
	 */
	public void shutdown()
	{
		GlobalState gs = GlobalState.getInstance();
		Point location = getLocation();
		// The position must be stored before gs.save() so that it reaches the saved settings.
		// System.exit ends the process, so nothing after it runs.
		gs.set("CPCoordX", location.x);
		gs.set("CPCoordY", location.y);
		SourceDirList.getInstance().writeProperties();
		gs.save();
		VTHelp.getInstance().shutDown();
		System.exit(0);
	}

	void runButton_Action(ActionEvent event)
	{
		RunDialog runDialog = RunDialog.getInstance();
		// An existing Run dialog is reused, so it keeps what was entered last time.
		if (runDialog == null)
			runDialog = new RunDialog(this);
		runDialog.show();
	}

	void summaryButton_Action(ActionEvent event)
	{
		if (m_summaryView == null)
		{
			m_summaryView = new SummaryView(this);
			// The view is placed automatically only when it is created, so a view the user has
			// moved keeps its place.
			FrameView.autoPosition(m_summaryView);
		}
		m_summaryView.setVisible(true);
		m_summaryView.toFront();
	}

	void continueButton_Action(ActionEvent event)
	{
		// Any open alarm is shut before the model lets the program go on.
		if (m_alarmDialog != null)
			m_alarmDialog.shutdown();
		ProgramModel.getInstance().go();
		// The panel shows "Running" straight away. The next updateNow replaces this with the
		// engine's state.
		showState(1);
	}

	static class SymWindow extends WindowAdapter
	{
		private ControlPanel panel;

		public void windowClosing(WindowEvent event)
		{
			// Closing the main window quits, just as the Quit button does.
			if (event.getSource() == panel)
				panel.shutdown();
		}

		SymWindow(ControlPanel panel)
		{
			this.panel = panel;
		}
	}

	class SymAction implements ActionListener
	{
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			// The source-directory and help buttons are handled inline, and help opens topic 0.
			if (object == runButton)
				runButton_Action(event);
			else if (object == summaryButton)
				summaryButton_Action(event);
			else if (object == sourceDirButton)
				SourceDirList.getInstance().showDialog(ControlPanel.this);
			else if (object == continueButton)
				continueButton_Action(event);
			else if (object == helpButton)
				VTHelp.getInstance().display(0L);
			else if (object == quitButton)
				shutdown();
		}
	}
}
