import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jclass.bwt.JCLabel;

/**
 * Dialog which asks a yes/no question.
 * <p>
 * This dialog displays a one-three line message requesting the user to answer 
 * a question, yes or no. The dialog has two push buttons, Yes and No, for the 
 * respective responses. 
 * Optional arguments to the constructor allow the presence
 * of a Help button that provides context-sensitive assistance to the user, 
 * and a checkbox that indicates whether or not the question should no longer 
 * be asked.  When help is called, the help id is passed as an argument.
 */
public class YesNoDialog extends Dialog {

    /** Help context ID used by the Help button. */
    private long m_helpId;
    
    /** True if the user pressed the Yes button. */
    private boolean m_answer;
    
    /** Check box asking if this question should be asked again. */
    private Checkbox m_continueAsking;
    
    /** True if the checkbox exists. */
    private boolean checkbox;
    
    /** Component the dialog is positioned against. */
    private Component m_parent;

	JCLabel imagePanel1;
	Label label1;
	Label label2;
	Label label3;
	Panel panel1;
	Button yesButton;
	Button noButton;
	Button helpButton;

    /**
     * Show this dialog with the indicated arguments.
     * 
     * @param parent Component which is the parent to this dialog.
     * @param title Title string to appear at the top of the dialog window. If
     * this parameter is null, the string "Answer Yes or No" appears in the 
     * title bar by default.
     * @param image Image to display next to the first message string.
     * If this parameter is null, a default image is used.
     * @param message1 First line of message string, which must be non-null.
     * @param message2 Second line of message string, which can be null,
     * in which case no extra spacing is devoted to it.
     * @param message3 Third line of message string, which can be null,
     * in which case no extra spacing is devoted to it.
     * @param yesLabel Text label to appear within the Yes button. 
     * The default label is "Yes".
     * @param noLabel Text label to appear within the No button.
     * The default label is "No".
     * @param helpId The help context ID. If -1, the help button is hidden.
     */
    public YesNoDialog(Component parent,
        String title, Image image,
        String message1, String message2, String message3, 
        String yesLabel, String noLabel, long helpId) {
            
        // Passes no checkbox property, so this form never shows the "Don't ask me this again"
        // checkbox.
        this(parent, title, image, message1, message2, message3,
            yesLabel, noLabel, helpId, null);
    }
           	
    /**
     * A non-null checkbox_property adds the checkbox, and its state is saved in the global saved
     * state under that property name.
     */
    public YesNoDialog(Component parent,
        String title, Image image,
        String message1, String message2, String message3, 
        String yesLabel, String noLabel, long helpId,
        String checkbox_property) {
            
        // Always modal. findFrame is static because it must run before the superclass constructor.
        super(findFrame(parent), true);
        m_parent = parent;
        checkbox = (checkbox_property != null);

        m_helpId = helpId;
        
        int w = 350;
        int n_lines = 1;
        // message1 must be non-null; its length is read here without a check.
        int len = message1.length();
        // message3 is only counted when message2 is non-empty, matching the label layout below.
        if ((message2 != null) && (message2.length() > 0)) {
            n_lines++;
            if (message2.length() > len) len = message2.length();
            if ((message3 != null) && (message3.length() > 0)) {
                n_lines++;
                if (message3.length() > len) len = message3.length();
            }
        }
	// Width is about 7 pixels per character of the longest line plus a 30-pixel margin, e.g. 60
	// chars gives 7*60+30 = 450. It never goes below 350, so 40 chars (310) becomes 350.
	w = (7 * len) + 30;
        if (w < 350) w = 350;
        // Base height is 70 plus 20 per extra line, e.g. three lines give 110. An image adds 60
        // and the checkbox adds 30, so all three give 200.
        int h = 70 + (20 * (n_lines - 1));
        // With no image given, a shared default is used. If that is also null, no image row is
        // added and the height is not increased.
        if (image == null) image = Util.getImage(29);
        if (image != null) h += 60;
        if (checkbox) h += 30;

        setLayout(new GridBagLayout());
        // Goes through the overridden setVisible; with false it skips positioning.
        setVisible(false);
        setSize(w, h);
        // Next free GridBag row. The image and the first message share row 0.
        int gridPos = 0;

        // The image is in column 0 and the messages in column 1, so the first line sits beside the
        // image.
        if (image != null) {
        	imagePanel1 = new JCLabel();
        	imagePanel1.setBounds(15, 15, 40, 31);
        	GridBagConstraints gbc_imagePanel1 = new GridBagConstraints();
        	gbc_imagePanel1.gridx = 0;
        	gbc_imagePanel1.gridy = gridPos;
        	gbc_imagePanel1.anchor = GridBagConstraints.NORTHWEST;
        	gbc_imagePanel1.fill = GridBagConstraints.NONE;
        	gbc_imagePanel1.insets = new Insets(5, 5, 5, 0);
        	((GridBagLayout) getLayout()).setConstraints(imagePanel1, gbc_imagePanel1);
        	add(imagePanel1);
        	imagePanel1.setLabel(image);
        }
        
        label1 = new Label(message1);
    	GridBagConstraints gbc_label1 = new GridBagConstraints();
    	gbc_label1.gridx = 1;
    	// Post-increment: label1 takes row 0 and the next component starts on row 1.
    	gbc_label1.gridy = gridPos++;
    	// A single line is centred; with several lines all are left-aligned so they line up.
    	if (n_lines == 1)
    		gbc_label1.anchor = GridBagConstraints.CENTER;
    	else
    		gbc_label1.anchor = GridBagConstraints.WEST;
    	gbc_label1.insets = new Insets(5, 5, 0, 0);
    	((GridBagLayout) getLayout()).setConstraints(label1, gbc_label1);
        add(label1);

        // A message3 without a non-empty message2 is never shown.
        if ((message2 != null) && (message2.length() > 0)) {
            label2 = new Label(message2);
        	GridBagConstraints gbc_label2 = new GridBagConstraints();
        	gbc_label2.gridx = 1;
        	gbc_label2.gridy = gridPos++;
        	gbc_label2.anchor = GridBagConstraints.WEST;
        	gbc_label2.fill = GridBagConstraints.HORIZONTAL;
        	gbc_label2.insets = new Insets(5, 15, 0, 0);
        	((GridBagLayout) getLayout()).setConstraints(label2, gbc_label2);
        	add(label2);

            if ((message3 != null) && (message3.length() > 0)) {
                label3 = new Label(message3);
            	GridBagConstraints gbc_label3 = new GridBagConstraints();
            	gbc_label3.gridx = 1;
            	gbc_label3.gridy = gridPos++;
            	gbc_label3.anchor = GridBagConstraints.WEST;
            	gbc_label3.fill = GridBagConstraints.HORIZONTAL;
            	gbc_label3.insets = new Insets(5, 15, 0, 0);
            	((GridBagLayout) getLayout()).setConstraints(label3, gbc_label3);
            	add(label3);
            }
        }
        
        panel1 = new Panel();
        panel1.setLayout(new GridLayout(1,3,40,0));
    	GridBagConstraints gbc_panel1 = new GridBagConstraints();
    	gbc_panel1.gridx = 0;
        gbc_panel1.weightx = 1;
        gbc_panel1.weighty = 1;
    	// The button row spans every column, below the image and the message lines.
    	gbc_panel1.gridwidth = GridBagConstraints.REMAINDER;
    	gbc_panel1.gridy = gridPos++;
    	gbc_panel1.insets = new Insets(0, 15, 10, 0);
    	gbc_panel1.ipadx=10;
    	((GridBagLayout) getLayout()).setConstraints(panel1, gbc_panel1);
        add(panel1);
        
        yesButton = new Button();
        if ((yesLabel != null) && (yesLabel.length() > 0))
            yesButton.setLabel(yesLabel);
	else
	    yesButton.setLabel("Yes");
        panel1.add(yesButton);

        noButton = new Button();
        if ((noLabel != null) && (noLabel.length() > 0))
            noButton.setLabel(noLabel);
	else
	    noButton.setLabel("No");
        panel1.add(noButton);
        
        helpButton = new Button();
        helpButton.setLabel("Help");
        panel1.add(helpButton);
        // -1 hides the Help button, but it is still added to the panel.
        if (m_helpId == -1L)
            helpButton.setVisible( false );
            
        if (checkbox) {
            // Copied into a final local so the anonymous listener can use it.
            final String thisProperty = checkbox_property;
            m_continueAsking = 
                new Checkbox("Don't ask me this again.");
            m_continueAsking.addItemListener( new ItemListener() {
                // Each toggle is written to the global saved state straight away, not only when
                // the dialog closes.
                public void itemStateChanged(ItemEvent ie) {
                    setCheckboxProperty(
                        (ie.getStateChange() == ItemEvent.SELECTED), thisProperty);
                }} );
        	GridBagConstraints gbc_askagain = new GridBagConstraints();
        	gbc_askagain.gridx = 0;
        	gbc_askagain.gridwidth = GridBagConstraints.REMAINDER;
        	gbc_askagain.gridy = gridPos++;
        	gbc_askagain.anchor = GridBagConstraints.WEST;
        	gbc_askagain.fill = GridBagConstraints.NONE;
        	gbc_askagain.insets = new Insets(5, 15, 10, 0);
        	((GridBagLayout) getLayout()).setConstraints(m_continueAsking, gbc_askagain);
        	add(m_continueAsking);
        }
        
        if (title == null)
            setTitle("Answer Yes or No");
        else
            setTitle(title);
        
        // Closing the window only hides the dialog and does not change m_answer.
        addWindowListener(new SymWindow(this));
        
    	SymAction lSymAction = new SymAction();
	    noButton.addActionListener(lSymAction);
	    yesButton.addActionListener(lSymAction);
	    helpButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae) {
                // Help is shown for the ID given to the constructor.
                VTHelp.getInstance().display( m_helpId );
            }} );
    }

    /**
     * Walks up the parent chain to the nearest Frame. With no Frame found, or a null parent, the
     * application's main frame is used.
     */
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
    
    
    /**
     * Show or hide this question dialog.  If the question
     * dialog is being made visible, position it within its
     * parent component.
     * 
     * @param newVisibilityStatus boolean flag.  True to make
     * this dialog visible.
     */
     public void setVisible(boolean newVisibilityStatus) {
        // Positioned against m_parent each time it is shown, not only once.
        if (newVisibilityStatus) {
            FrameView.autoPosition(this, m_parent);
        }
        super.setVisible(newVisibilityStatus);
    }
	
	void Dialog1_WindowClosing(WindowEvent event) {
	   this.setVisible(false);
	}
	
	/**
	 * Because the dialog is modal, hiding it here returns control to the code that showed it,
	 * which then reads getAnswer.
	 */
	void noButton_ActionPerformed(ActionEvent evt) {
	    m_answer = false;
	    this.setVisible(false);
	}
	
	void yesButton_ActionPerformed(ActionEvent evt) {
	    m_answer = true;
	    this.setVisible(false);
	}
	
	/**
	 * False unless Yes was the last button pressed. Closing the window leaves the earlier value in
	 * place.
	 */
	boolean getAnswer() {
	    return m_answer;
	}
	
	/**
	 * Sets the checkbox and records the value as a Boolean keyed by property, so both always
	 * agree.
	 */
	void setCheckboxProperty( boolean stateChange, String property ) {
	    m_continueAsking.setState(stateChange);
	    GlobalState gs = GlobalState.getInstance();
	    gs.m_savedState.put( property, Boolean.valueOf( stateChange ) );
	}
	
	/**
	 * Only closing events from this dialog are forwarded.
	 */
	static class SymWindow extends WindowAdapter {
		private YesNoDialog dialog;
		
		public void windowClosing(WindowEvent event) {
			Object object = event.getSource();
			if (object == dialog) {
				dialog.Dialog1_WindowClosing(event);
			}
		}
		
		SymWindow(YesNoDialog windowAdaptee) {
			dialog = windowAdaptee;
		}
	}
	
	/**
	 * Handles only Yes and No. Help has its own listener.
	 */
	class SymAction implements java.awt.event.ActionListener
	{		

		public void actionPerformed(ActionEvent event)
		{
			Object object = event.getSource();
			if (object == noButton)
				noButton_ActionPerformed(event);
			else if (object == yesButton)
				yesButton_ActionPerformed(event);
		}
	}	
}
