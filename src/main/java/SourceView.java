/*
 * Shows a source file at a given line in one of three ways: the attached toolkit displays it, the
 * file is loaded into a read-only text window, or an external editor is launched. showSource
 * resolves the name through SourceDirList.canon, then picks a path by DET mode and by the
 * VT_CLIENT_EDITOR environment value read through the event database. The in-window path loads the
 * text with setSource and selects the line with gotoLine. Each non-attached call stores the file
 * name and line, and the Edit Source button later passes them to launchEditor, which builds a
 * /bin/ksh command from EDITOR or VT_CLIENT_EDITOR and runs it with Runtime.exec.
 */
import com.dec.vt.lib.EventDB;
import com.dec.vt.lib.FileNotFoundException;
import com.dec.vt.lib.IOException;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

public class SourceView extends FrameView
{

    /**
     * Eagerly built shared window. The public titled constructor builds a separate window through
     * the private one.
     */
    private     static SourceView     m_instance = new SourceView ();
    /**
     * Set by showSource in non-attached mode and read by the Edit Source button; null until the
     * first such call.
     */
    private 	String				  m_filename;
    private     int                   m_line_num;


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public static SourceView getInstance()
    {
        return ( m_instance );
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private SourceView ()
    {

    setLayout ( new BorderLayout());

    // Off until size is set...
    setVisible ( false );

    // The buttons sit centered at the bottom with 25-pixel horizontal and 5-pixel vertical gaps.
    // Dismiss is added first, so it appears left of Edit Source.
    actionPanel = new Panel();
    actionPanel.setLayout ( new FlowLayout( FlowLayout.CENTER, 25, 5 ));    
    add ( actionPanel, BorderLayout.SOUTH );

    editButton = new Button ( "Edit Source" );
    dismissButton = new Button ( "Dismiss");
    actionPanel.add( dismissButton );
    actionPanel.add( editButton );

    // A text area of 20 rows by 80 columns fills the center; it is made read-only below.
    sourceText = new TextArea( "", 20, 80);
    add( sourceText, BorderLayout.CENTER );

    // Sends window-close events to Frame1_WindowClosing, which only hides the frame.
    SymWindow aSymWindow = new SymWindow (this);
    addWindowListener (aSymWindow);

    setBackground ( ColorDatabase.getInstance().getBackground());
    setForeground ( ColorDatabase.getInstance().getForeground());
    setFont ( Util.getDefaultFont() );
    sourceText.setBackground( ColorDatabase.getInstance().getTextBackground());
    sourceText.setForeground( ColorDatabase.getInstance().getTextForeground());
    sourceText.setEditable( false );

    // Edit Source always launches with the EDITOR variable, unlike the direct launch in
    // showSource, which uses VT_CLIENT_EDITOR.
    editButton.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                launchEditor( m_filename, m_line_num, true );
            }
    });
    dismissButton.addActionListener(
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible( false );
            }
    });

    // pack replaces the 100x100 size with the layout's preferred size.
    setSize (100, 100);
    pack ();

    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public SourceView (String sTitle)
    {
        this();
        setTitle( sTitle ); 
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public void addNotify()
    {
        // The text font is applied only after super.addNotify has created the native peer.
        super.addNotify();

        Font f = Util.getTextFont();
        sourceText.setFont ( f );
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    void Frame1_WindowClosing(WindowEvent event)
    {
        setVisible (false);
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void closeWindow()
    {
        setVisible (false);
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void setSource (String filename) throws FileNotFoundException, IOException 
    {
        // Loads the whole file as characters through the event database. FileNotFoundException or
        // IOException from getContents reaches showSource's caller, and the text area keeps its
        // old text.
        EventDB eventDB = ProgramModel.getInstance().getEventDB();  
        char[] sourceBuf = eventDB.getContents (filename);
        sourceText.setText(String.valueOf(sourceBuf));         // succeed
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void gotoLine (int line_num)
    {
        // Counts newlines up to the line_num-th one. nLinesBegin and nLinesEnd end up as the
        // offsets of the newlines before and after the target line.
        int currentChar = 0, nLinesBegin = 0, nLinesEnd = 0, nLines = 0;
        String buffer = sourceText.getText();
        int charsTotal = buffer.length();

        // A line number that is not positive, or larger than the text length, moves the caret to
        // the top and logs the value.
        if (line_num > charsTotal || line_num <= 0)
        { 
            sourceText.setCaretPosition (0); 
            Debug.out.println ("Invalid line number (going to top): " + line_num);
            return;
        }
  
        // Example: for the text "a\nbb\ncc\n" and line_num 2, the newlines are at 1 and 4, so
        // after the second one nLinesBegin is 1 and nLinesEnd is 4.
        for (currentChar = 0; currentChar < charsTotal; currentChar++)
        {
            if (buffer.charAt(currentChar) == '\n')
            {
                nLines++;
                nLinesBegin = nLinesEnd;
                nLinesEnd = currentChar;

                if (nLines == line_num)
                    break;
            }  
        }

        // target line found, select it and move the caret to its start
        if ( nLinesBegin != 0 ) nLinesBegin++;
        if ( nLinesEnd != charsTotal ) nLinesEnd++;
 
        sourceText.setCaretPosition( nLinesBegin );
        sourceText.select(nLinesBegin, nLinesEnd);
       
  
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public void showSource ( String filename, int line_num ) throws FileNotFoundException, IOException
    {
        // set busy cursor
        ViewHandler viewHandler = ViewHandler.getInstance ();
        // The finally block clears the wait cursor, so it is reset even when the lookup or the
        // load throws.
        viewHandler.setWaitCursor ( true );

        DETAdapter detAdapter = DETAdapter.getInstance ();

        try
        {
            // A name that canon can't resolve becomes a FileNotFoundException carrying the
            // original name.
            String canonName = SourceDirList.getInstance().canon(filename);
            if ( canonName == null){
                throw new FileNotFoundException(filename);
            }
            // In attached mode the toolkit displays the source and this window's state is
            // untouched. The toolkit's java.io.IOException is rethrown as the library's
            // IOException naming the original file.
            if ( detAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED )
            {
                try
                {
                    detAdapter.displaySource ( canonName, line_num );
                }
                catch( java.io.IOException exception )
                {
                    throw new IOException ( "toolkit IO broken on display of " + filename );
                }
            }
            else
            {
                m_filename = canonName;
                m_line_num = line_num;
                EventDB eventDB = ProgramModel.getInstance().getEventDB();  
                // An empty VT_CLIENT_EDITOR selects the built-in window; any other value launches
                // that editor directly at the line.
                String sourceEditor = eventDB.ProcessGetEnv ( "VT_CLIENT_EDITOR" );
                if(sourceEditor.equals(""))
                {
                    setSource( canonName );
                    // Edit Source is enabled only when EDITOR is set, because the button launches
                    // with EDITOR.
                    if ( eventDB.ProcessGetEnv( "EDITOR" ).equals("") )
                    {
                        editButton.setEnabled( false );             
                    } else {
                            editButton.setEnabled( true );             
                        }

                    setTitle( canonName );
                    // A hidden window is sized and shown fresh. A visible one hides its text area
                    // while the new text and selection are set, then shows it again.
                    if ( isVisible() == false )
                    {
                        setSize ( 100, 100 );
                        pack( );
                        setVisible( true );
                    } else {
                        sourceText.setVisible( false );
                    }

                    gotoLine (line_num);
                    sourceText.setVisible( true );
                    toFront();
                }
                else
                {
                    launchEditor( canonName, line_num, false );
                }
            }
        }
        finally
        {            // Reset cursor
            viewHandler.setWaitCursor ( false );
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void launchEditor(String filename, int line_num, boolean useEditorEnv )
    {
      String editor = null;

      Debug.out.println("Launching the editor");
      Runtime runtime = Runtime.getRuntime();
      String [] command = null;
      EventDB eventDB = ProgramModel.getInstance().getEventDB();  

      // useEditorEnv picks EDITOR (Edit Source button) or VT_CLIENT_EDITOR (direct launch from
      // showSource). An empty value reports EditorEnvVar and launches nothing.
      if( useEditorEnv) {
          editor = eventDB.ProcessGetEnv("EDITOR");
      }
      else {
          editor = eventDB.ProcessGetEnv("VT_CLIENT_EDITOR");
      }
      Debug.out.println("EDITOR value is: "+editor);
      if(editor.equals("")) {
          MessageHandler.getInstance().handleMessage( this,
                                                      new Message(0,
                                                                  "EditorEnvVar"), null );
          return;
      }

      // Pass XAPPLRESDIR through to the editor command.
      String xApplResDir = System.getProperty("XAPPLRESDIR");
      // A missing system property becomes an empty value, which gives the argument "XAPPLRESDIR=".
      if( xApplResDir == null ) xApplResDir = "";
      xApplResDir = "XAPPLRESDIR=" + xApplResDir;

      // Each editor takes difference args!!!
      // $EDITOR string ends with name of editor
      boolean specialTerminals = ((editor.endsWith("xedit")) || 
                                  (editor.endsWith("dtpad")) || 
                                  (editor.endsWith("dxnotepad")) );

      Debug.out.println("Special terminals value is: "+specialTerminals);

      // There are three command shapes. An EDITOR value other than xedit, dtpad or dxnotepad runs
      // inside a terminal emulator. Those three editors run directly with only the file and no
      // line. Any other VT_CLIENT_EDITOR value runs directly, with "+line" before the file.
      if(useEditorEnv && (specialTerminals == false) ) {
          // $EDITOR=/usr/bin/vi
          String terminal = eventDB.ProcessGetTerminalEmulator();
          Debug.out.println("Terminal value is: "+terminal);
          // Without a terminal emulator the launch stops after reporting NoTerminal.
          if(terminal.equals("")) {
              // User needs to set $TERMINAL in his environment
              MessageHandler.getInstance().handleMessage( this,
                                                          new Message(0,
                                                                      "NoTerminal"), null );
              return;
          }

          // The terminal opens 100 pixels right of and below this window; a window at (50, 80)
          // gives the geometry "+150+180".
          Point location = getLocation();

          // $TERMINAL = /usr/bin/X11/dxterm 
          //             /usr/bin/X11/hpterm 
          //             /usr/bin/xterm -vb -sb
          //             /opt/SUNWspro/bin/cxterm
          String [] commandForVi = {
              "/bin/ksh", xApplResDir,
              terminal, "-title", "Visual Threads Editor Window", "-geometry", 
              "+" + ( location.x + 100) + "+" + ( location.y + 100),
              "-e", 
              editor, "+"+line_num, filename
          };
          command = commandForVi;
      }
      else if (specialTerminals) {
          // $EDITOR=/usr/bin/X11/dxnotepad
          String [] commandForDxNotepad = {
              "/bin/ksh", xApplResDir, editor, filename
          };
          command = commandForDxNotepad;
      }
      else {
          String [] commandForGenericEditors = {
              "/bin/ksh", xApplResDir, editor, "+"+line_num, filename
          };
          command = commandForGenericEditors;
      };

      try
      {
        // The joined string serves only for logging. exec receives the array, so arguments that
        // contain spaces, such as the window title, stay whole.
        String cmdline = new String("");
        for (int i = 0; i < command.length; i++)
          cmdline +=" "+command[i];
        Debug.out.println("Full command is: "+cmdline);
        runtime.exec(command);
      }
      catch(java.io.IOException e)
      {
        String cmdline = new String("");
        for (int i = 0; i < command.length; i++)
          cmdline +=" "+command[i];

        // A failed exec is reported as CannotStartEditor, with the joined command and the
        // exception.
        MessageHandler.getInstance().handleMessage( this,
                                                    new Message(0,
                                                                "CannotStartEditor", cmdline), e );            
      }
       
      return;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////
    Panel actionPanel;
    /**
     * Created in the private constructor. sourceText is the read-only display that setSource fills
     * and gotoLine selects in.
     */
    TextArea sourceText;
    Button dismissButton, editButton;


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    static class SymWindow extends java.awt.event.WindowAdapter
    {
        /**
         * The frame whose close events are forwarded; set once in the constructor.
         */
        private SourceView adaptee;

        public void windowClosing(WindowEvent event)
        {
            Object object = event.getSource();
            // Only close events whose source is this adaptee are forwarded; events from other
            // sources are ignored.
            if (object == adaptee)
            adaptee.Frame1_WindowClosing(event);
        }


        ///////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////
        SymWindow ( SourceView adaptee )
        {
            this.adaptee = adaptee;
        }
    }
}
