/*
 * Shows a dialog for picking one function name from a table, filled by querying the program
 * model's event database with the chosen library, a name pattern and a file pattern. The
 * constructor builds three label/control rows, the table area and a button row. It fills the
 * library choice from a database query and then runs the first table fill. Changing the library,
 * or an action event from either filter combo, runs the query again. OK or a double-click stores
 * the first selected row as a BaseData for getSelectedObject and hides the dialog, while Cancel
 * and window close only hide it.
 */
import com.dec.vt.lib.BadValueException;
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.Value;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jclass.table.JCCellRange;
import jclass.table.JCSelectEvent;
import jclass.table.JCSelectListener;

/**
 * <p>Title: Function Selector Dialog</p>
 * <p>Description: This class displays a dialog for picking a function,
 * chosen from a library list and filtered by function and file name
 * patterns.</p>
 */

public class functionBrowser extends Dialog implements JCSelectListener
{
    private ResizeableJCTable m_table;
    private Choice libChooser;
    private VTComboBox nameFilter;
    private VTComboBox fileFilter;
    /**
     * Set to null by the constructor, replaced on each OK and reset to null by an OK with nothing
     * selected; Cancel and window close leave its previous value, so a reopened dialog can still
     * report an earlier pick.
     */
    private BaseData m_selected;
    /**
     * May be null; when it is set, OK also pushes the chosen library into its libPanel.
     */
    private TemplateArgPanelProgRef caller;
    protected EventDB m_edb;
	/** Component the dialog is positioned against. */
    private Component m_parent;

	VTBorderPanel borderPanel1;
	Panel buttonPanel;
	
	Panel choicePanel1;
	Panel choicePanel2;
	Panel choicePanel3;
	
	Button okButton;
	Button cancelButton;
	Button helpButton;

	public functionBrowser(Component parent,
	    boolean modal, TemplateArgPanelProgRef caller) {
		// findFrame climbs the parent chain to the first Frame and falls back to the ControlPanel
		// frame when it reaches null.
		super(findFrame(parent), modal);
        m_parent = parent;
		this.caller = caller;
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		
		// Labels in column 0 get 10 pixels above and to the left; controls in column 1 get 5 to
		// the left and 10 to the right.
		Insets is = new Insets(10, 10, 0, 0);
		Insets is1 = new Insets(0, 5, 0, 10);

		// The rows below reuse this one constraints object, so each row must reset every field it
		// relies on.
		GridBagConstraints c = new GridBagConstraints();
		
		//library chooser
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = is;
		Label libLabel = new Label("Library to search in");
		gbl.setConstraints(libLabel, c);
		add(libLabel);

		c.gridx = 1;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = is1;
		libChooser = new Choice();
		gbl.setConstraints(libChooser, c);
		add(libChooser);
		
		//name chooser
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = is;
		Label nameLabel = new Label("Show functions that match");
		gbl.setConstraints(nameLabel, c);
		add(nameLabel);

		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.WEST;
		c.insets = is1;
		// The initial "*" texts are passed unchanged as the name and file patterns to the first
		// query in updateTable.
		nameFilter = new VTComboBox("*", 20);
		gbl.setConstraints(nameFilter, c);
		add(nameFilter);
		
		//file chooser
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = is;
		Label fileLabel = new Label("In files that match");
		gbl.setConstraints(fileLabel, c);
		add(fileLabel);

		c.gridx = 1;
		c.gridy = 2;
		c.anchor = GridBagConstraints.WEST;
		c.insets = is1;
		fileFilter = new VTComboBox("*", 20);
		gbl.setConstraints(fileFilter, c);
		add(fileFilter);		
		
		//border panel
		borderPanel1 = new VTBorderPanel();
		borderPanel1.setLayout(new BorderLayout(0,0));
		
		c.gridx = 0;
		c.gridy = 3;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		c.ipadx = 20;
		// The table area takes all spare space in both directions and gets 20 by 100 pixels of
		// internal padding, so it stays usable at the packed size.
		c.ipady = 100;
		c.gridwidth = 2;
		gbl.setConstraints(borderPanel1, c);
		add(borderPanel1);
		
		//button panel
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 4;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 10, 10, 10);
		c.gridwidth = 2;
		buttonPanel = new Panel();
		gbl.setConstraints(buttonPanel, c);
		add(buttonPanel);
				
                        
		
		String[] libs;
		// If the lookup throws BadValueException, the library choice stays empty and the dialog
		// still opens.
		try {
			ProgramModel programModel = ProgramModel.getInstance();
			libs = programModel.getEventDB().SymbolFind(25, "*", "*", "*");
		} catch (BadValueException e) {
			libs = new String[0];
		}
		
		// Each listed library name is dropped only on an exact string match; every other name is
		// added in query order.
		for(int i = 0; i < libs.length; i ++)
		if (!(	libs[i].equals("libpthread.so") |
				libs[i].equals("libpthreaddebug.so") |
				libs[i].equals("libmach.so") |
				libs[i].equals("libpthreadevent_vt.so")
			) )
		{
			libChooser.add(libs[i]);
		}
	
				
		//button panel buttons
		buttonPanel.setLayout(new GridLayout(1,3,20, 0));
		
		okButton = new Button("OK");
		buttonPanel.add(okButton);
		
		cancelButton = new Button("Cancel");
		buttonPanel.add(cancelButton);
		
		helpButton = new Button("Help");
		buttonPanel.add(helpButton);
		
		setTitle("Function Select Browser");
		
		SymItem listener = new SymItem();
		addWindowListener(new SymWindow(this));
		SymAction lSymAction = new SymAction();
		okButton.addActionListener(lSymAction);
		cancelButton.addActionListener(lSymAction);
		helpButton.addActionListener(lSymAction);
		
		libChooser.addItemListener(listener);
		nameFilter.addActionListener(lSymAction);
		fileFilter.addActionListener(lSymAction);
		
		// updateTable reads m_edb, so it must be assigned before the first updateTable call at the
		// end of the constructor.
		ProgramModel programModel = ProgramModel.getInstance();
    	m_edb = programModel.getEventDB();

		//the table	
		m_selected = null;
		m_table = new ResizeableJCTable();
        setupTable();
        borderPanel1.add("Center", m_table);
        m_table.addSelectListener(this);
        // These five rows are only a starting size; updateTable resets the row count to the number
        // of functions found.
        m_table.setNumRows(5);

        setSize(100,100);
		// pack replaces the 100x100 size with the layout's preferred size.
		pack();
		
		updateTable();
				
	}

    private static Frame findFrame(Component parent) {
        while (true) {
            if (parent == null) {
                return ControlPanel.getInstance().getFrame();
            }
            if (parent instanceof Frame) {
                return (Frame) parent;
            } else {
                parent = parent.getParent();
            }
        }
    }
    
	public BaseData getSelectedObject()
	{
		return m_selected;
	}
	
    /**
     * Builds a single "Name" column with the colour database's highlight as the selection
     * background.
     */
    private void setupTable() {
        // setup table model
        m_table.setNumRows(0);
        m_table.setLayout(null);
        
        Vector columnLabels = new Vector();
        columnLabels.addElement("Name");
        m_table.setNumColumns(1);
        m_table.setColumnLabels(columnLabels);
        m_table.setSelectedBackground(ColorDatabase.getInstance().getTableHighLight());
        m_table.setBorderSides(-998, -998, 0x8);
        m_table.setPixelWidth(0, 100);
        m_table.setPixelWidth(1, 40);
        m_table.setPixelWidth(2, 100);
        
    }
    
    /**
     * Clears the cells and shows a wait cursor with repainting off while the table fills. It then
     * runs the query and writes one function name per row into column 0. If the query throws
     * BadValueException, the row count stays as it was but the cells remain empty. Repainting and
     * the default cursor come back on both paths.
     */
    private void updateTable()
    {
    	m_table.clearCells();
    	m_table.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    	m_table.setRepaint(false);
    	
    	try {
		
    	String[] myFuncs = m_edb.SymbolFind(6, nameFilter.getText(),
    	libChooser.getSelectedItem(), fileFilter.getText());
    	
    	m_table.setNumRows(myFuncs.length);
    	
    	for( int row = 0; row < myFuncs.length; row++ ) {
    		m_table.setCell(row, 0, myFuncs[row] );
    	}
    	
    	}
    	catch (BadValueException e) {}
    	m_table.setRepaint(true);
    	m_table.setCursor(Cursor.getDefaultCursor());
    	
    }
    
    /**
     * Places the dialog relative to m_parent each time it is shown.
     */
    public synchronized void show() {
        FrameView.autoPosition( this, m_parent );
        super.show();
    }

	public void selectBegin( JCSelectEvent e )
	{
	}
	
	/**
	 * A selection that ends with a click count above 1 (a double-click) is handled as pressing OK.
	 */
	public void selectEnd(JCSelectEvent e)  {
	    if (e.getEvent().clickCount > 1) {
	        okButton_Action();
	    }
	}
	
	void Dialog1_WindowClosing(WindowEvent event) {
	   
	   // Closing the window is handled exactly like Cancel.
	   cancelButton_Action(null);
	}
		
	/**
	 * Only the start row of the first selected range is read. For example, selecting rows 2 to 4
	 * returns the name in row 2, column 0.
	 */
	void okButton_Action()
	{
		Vector selectedCells = m_table.getSelectedCells();
		if (selectedCells.size() == 0)
			m_selected = null;
		else
		{
	        JCCellRange cell = (JCCellRange)selectedCells.elementAt(0);
	        String functionName = (String) m_table.getCell(cell.start_row, 0);
			m_selected = new BaseData();
			m_selected.setName(functionName);
			if (caller != null)
				caller.libPanel.setValue(new Value(libChooser.getSelectedItem()));
		}
		setVisible(false);
	}
	
	void cancelButton_Action(ActionEvent event) {

		setVisible(false);
	}

	static class SymWindow extends WindowAdapter
	{

		private functionBrowser dialog;

		public void windowClosing(WindowEvent event)
		{
			Object object = event.getSource();
			if (object == dialog)
			{
				dialog.Dialog1_WindowClosing(event);
			}
		}

		SymWindow(functionBrowser windowAdaptee)
		{
			dialog = windowAdaptee;
		}

	}

	/**
	 * Routes button clicks to their handlers; an action from either filter combo runs the query
	 * again with the current texts.
	 */
	class SymAction implements java.awt.event.ActionListener
	{		
		
		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == okButton)
				okButton_Action();
			else if (object == cancelButton)
				cancelButton_Action(event);
			else if (object == helpButton)
			    helpButton_Action(event);
			else if ((object == nameFilter) |
				(object == fileFilter))
				filter_Action(event);
		}
	}

	class SymItem implements java.awt.event.ItemListener
	{

		public void itemStateChanged(ItemEvent event)
		{
			Object object = event.getSource();
			if (object == libChooser)
				libChooser_Action(event);
		}
	}
	
	void helpButton_Action(ActionEvent event) 
	{
		// The help ID here is fixed, unlike YesNoDialog, which takes its help ID from the caller.
		VTHelp.getInstance().display( 80L );
	}
	
	/**
	 * Each new library selection runs the query again, keeping both filter patterns.
	 */
	void libChooser_Action(ItemEvent event)
	{
		updateTable();
	}
	
	void filter_Action(ActionEvent event)
	{
		updateTable();
	}

	
	
}
