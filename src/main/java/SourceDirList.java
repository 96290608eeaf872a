/*
 * Keeps one shared, ordered list of source directories and uses it to turn a source file name
 * recorded in a program into a path that exists on disk. The single instance fills its list when
 * it is built: from the toolkit's use list when the DET adapter reports attached mode, and from
 * saved-state properties otherwise. Callers may then clear, add to or enumerate the list, open a
 * dialog to edit it, and store it back to saved state with writeProperties. canon walks a fixed
 * order of candidate locations, tests each one through Util.fileExists against the event database,
 * and returns the first hit or null.
 */
import com.dec.vt.lib.EventDB;

import java.awt.Frame;
import java.util.Enumeration;
import java.util.Vector;

public class SourceDirList
{

    /**
     * Created eagerly when the class loads, so the constructor runs at that moment and reads from
     * the ProgramModel, GlobalState and DETAdapter singletons then.
     */
    private static  SourceDirList m_instance =
                                                    new SourceDirList();
    /**
     * Directory strings in search order: canon tries them from first to last. Entries may be null,
     * and writeProperties saves those as empty strings.
     */
    private     Vector              m_dirVector; 
    /**
     * Built lazily on the first showDialog call and reused on every later call.
     */
    private     SourceDirGUI        m_sourceDirGUI = null;
    private     GlobalState         m_globalState;
    private     DETAdapter          m_DETAdapter;  
    private     EventDB             m_eventDB;

    /**
     * Saved-state key prefix: entry i is stored under this prefix followed by i, e.g.
     * SourceDirectory_0 and SourceDirectory_1, and the total is stored under SOURCEDIRCOUNT.
     */
    private     static  final   String  SOURCEDIR = "SourceDirectory_";
    private     static  final   String  SOURCEDIRCOUNT = "SourceDirectoryCount";


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public static SourceDirList getInstance ()
    {
        return ( m_instance );
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private SourceDirList ()
    {
        m_dirVector = new Vector();

        ProgramModel programModel = ProgramModel.getInstance ();
        m_eventDB = programModel.getEventDB ();

        m_globalState = GlobalState.getInstance();

        m_DETAdapter = DETAdapter.getInstance ();
        // In attached mode the directories come only from the toolkit's use list, and saved state
        // is not read.
        if ( m_DETAdapter.getDETMode() == DETAdapter.DETMODE_ATTACHED )
        {
            readDETSourceList ();
        }
        else
        {
            readProperties ();
        }

    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public void clear () 
    {
        m_dirVector.removeAllElements ();        
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public void addDirectory ( String  directory ) 
    {
        m_dirVector.addElement ( directory );        
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public Enumeration getDirList ()
    {
        // Returns an enumeration over the live vector rather than over a copy.
        return m_dirVector.elements ();        
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private String getBaseName (String pathname)
    {
        // Splits on the last forward slash only: "/a/b/c.c" gives "c.c", and a name with no slash
        // comes back unchanged.
        int slashIndex = pathname.lastIndexOf ( "/" );
        if ( slashIndex == -1 )
        {
            // At this point, the filename MIGHT be just the base name
            return pathname;
        }
        else
        {
            return pathname.substring (slashIndex+1);
        }
        
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private String  getDirName ( String filename )
    {
        // Returns everything before the last slash: "/a/b/c.c" gives "/a/b", while "/c.c" and a
        // name with no slash both give "", which makeFileString then replaces with the working
        // directory.
        int slashIndex = filename.lastIndexOf ( "/" );
        if ( slashIndex == -1 )
        {
            // At this point, the filename MIGHT be just the base name
            return "";
        }
        else
        {
            return filename.substring (0, slashIndex);
        }    
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private String makeFileString (String base, String filename)
    {
        // A name that starts with a slash counts as absolute and is returned without the base.
        if ( filename.indexOf ("/") == 0 )
        {
            return filename;
        }

        // A null or empty base falls back to the event database's working directory, so a bare
        // name from getDirName still gets a directory.
        if ( (base == null) || (base.equals("")) )
        {
            base = m_eventDB.getWorkingDirectory();
        }
        
        // Adds a separator only when the base doesn't already end in one: base "/src" with "x.c"
        // gives "/src/x.c", and base "/src/" gives the same result.
        if ( base.lastIndexOf ( "/" ) != base.length() - 1 )
        {
            base += "/";
        }
        return base + filename;          
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    // a canonical filename search algorithm with VERY weak defaults. The goal
    // of this routine is to rectify a source filename embedded in a program
    // and an actual source file the user has on disk.
    String canon (String filename)
    {
        String[]    fileListFullName = null, fileListBaseName = null;

        // We must do the following
        // - keep alt names as well as the names as given
        // - have an array of names to compare with possible 
        //      base names and full names.
        int altIndex = getBaseName(filename).lastIndexOf("~alt~");
        // The ~alt~ marker is looked for only in the base name, so a marker in a directory part is
        // ignored. When the marker is present, a second full-name and base-name pair is built with
        // the marker and everything after it removed.
        if ( altIndex != -1 )
        {
            // There is an alt name, so search more space ...
            fileListFullName = new String[2];
            fileListBaseName = new String[2];
        }
        else
        {
                    fileListFullName  = new String[1];
        fileListBaseName  = new String[1];
        }
        fileListFullName[0]  = new String(filename);
        fileListBaseName [0] = getBaseName(filename);  
        // Example: "dir/foo.c~alt~2" gives the full names "dir/foo.c~alt~2" and "dir/foo.c" and
        // the base names "foo.c~alt~2" and "foo.c". altIndex is an index into the base name, so
        // the full name is cut at its own last ~alt~ instead.
        if ( altIndex != -1 )
        {
            // There is an alt name, so search more space ...
            fileListBaseName[1] = fileListBaseName[0].substring(0, altIndex);  
            fileListFullName[1] = filename.substring(0, filename.lastIndexOf("~alt~"));
        }

        // Each candidate is tried in turn, in this order: the name itself if it is absolute; each
        // listed directory with the full relative name; each listed directory with the base name;
        // then the starting program's directory, the current program file's directory and the
        // working directory, each with the full name before the base name. The first path that
        // exists wins.
        for (int i = 0; i < fileListFullName.length; i++)
        {
            // first see if the filename is perfect as is
            if ( (fileListFullName[i].indexOf ("/") == 0) &&
                 (Util.fileExists(m_eventDB, fileListFullName[i])) )
            {
            //filename OK
                return ( fileListFullName[i] );
            } 
      
            // search each of the directories in dirList for the full relative name
            if ( fileListFullName[i].indexOf ("/") != 0 ) {
                // Skipped for absolute names, because makeFileString would return them unchanged
                // and they were already tested above.
                for (Enumeration e = m_dirVector.elements(); e.hasMoreElements();) 
                {
                    String tryThis = null;
                    tryThis = makeFileString(
                                        ((String)e.nextElement()), 
                                        fileListFullName[i]);
                    if ( Util.fileExists(m_eventDB, tryThis) )
                    {
                      //filename OK                  
                      return ( tryThis );
                    }
                }
            }
      
            // search each of the directories in dirList for the basename (not necessarily perfect)
            for (Enumeration e = m_dirVector.elements(); e.hasMoreElements();) 
            {
                // A base-name match ignores the directories recorded in the name, so a file of the
                // same name in any listed directory is accepted; e.g. "lib/util.c" can resolve to
                // "/src/util.c".
                String tryThis = null;
                tryThis = makeFileString(
                                        ((String)e.nextElement()), 
                                        fileListBaseName[i]);
                if ( Util.fileExists(m_eventDB, tryThis) )
                {
                    //filename OK                  
                    return ( tryThis );
                }   
            }
    

            // Check executable dir
            String tryThis = null;
            // Directory of the program that was started first. getDirName may return "" here, and
            // makeFileString then uses the working directory.
            String base = ProgramModel.getInstance().getStartingProgramFile();
            if ( fileListFullName[i].indexOf ("/") != 0 ) {
                tryThis = makeFileString( 
                                        getDirName(base), 
                                        fileListFullName[i]);
                if ( Util.fileExists(m_eventDB, tryThis) )
                {
                    //filename OK                  
                    return ( tryThis );
                }
            }
            
            tryThis = makeFileString( 
                                        getDirName(base), 
                                        fileListBaseName[i]);
            if ( Util.fileExists(m_eventDB, tryThis) )
            {
                //filename OK                  
                return ( tryThis );
            }

            // Check latest executable dir
            base = ProgramModel.getInstance().getProgramFile();
            // The same two tries, now against the directory of the current program file, which may
            // differ from the starting one.
            tryThis = null;
            if ( fileListFullName[i].indexOf ("/") != 0 ) {
                base = ProgramModel.getInstance().getProgramFile();
                tryThis = makeFileString( 
                                        getDirName(base), 
                                        fileListFullName[i]);
                if ( Util.fileExists(m_eventDB, tryThis) )
                {
                    //filename OK                  
                    return ( tryThis );
                }
            }
            
            tryThis = makeFileString( 
                                        getDirName(base), 
                                        fileListBaseName[i]);
            if ( Util.fileExists(m_eventDB, tryThis) )
            {
                //filename OK                  
                return ( tryThis );
            }

            // Last resort: the event database's working directory.
            if ( fileListFullName[i].indexOf ("/") != 0 ) {
                // Perhaps the current location is the correct place...
                tryThis = makeFileString(m_eventDB.getWorkingDirectory(), fileListFullName[i]);
                if ( Util.fileExists(m_eventDB, tryThis) )
                {
                    //filename OK                  
                    return ( tryThis );
                }
            }
            
            tryThis = makeFileString(m_eventDB.getWorkingDirectory(), fileListBaseName[i]);
            if ( Util.fileExists(m_eventDB, tryThis) )
            {
                //filename OK                  
                return ( tryThis );
            }

        }

        // Give up
        return null;
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    void showDialog ( Frame parentFrame )
    {
        // The GUI is built once, with this list as its model. It is repositioned and shown on
        // every call.
        if ( m_sourceDirGUI == null )
        {
            m_sourceDirGUI = new SourceDirGUI ( this, parentFrame, true );
        }

        FrameView.autoPosition( m_sourceDirGUI );

        m_sourceDirGUI.setVisible ( true );      
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void readDETSourceList ()
    {
        // Sets the vector size to the toolkit's count and fills every slot, so whatever the list
        // held before is replaced.
        String[]    sourceDirs = m_DETAdapter.getUseList ();
        int         sourceCount = sourceDirs.length;


        m_dirVector.setSize ( sourceCount );
        for ( int i=0; i< sourceCount; i++ )
        {
            m_dirVector.setElementAt ( sourceDirs[i], i );
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    private void readProperties ()
    {
        int         oldCount;
        String      value;

        // A missing or negative count means there are no saved directories, so the list starts
        // empty.
        oldCount = m_globalState.m_savedState.getIntProperty ( 
                                                            SOURCEDIRCOUNT, 
                                                            -1 );
        if ( oldCount < 0 )
        {
            oldCount = 0;
        }

        // Slot i is read from SourceDirectory_i; a count of 2 reads SourceDirectory_0 and
        // SourceDirectory_1.
        m_dirVector.setSize ( oldCount );
        for ( int i = 0; i < oldCount; i++ )
        {
            value = m_globalState.m_savedState.getProperty 
                                                (SOURCEDIR+i);
            m_dirVector.setElementAt ( value, i );
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////
    public void writeProperties ()
    {
        int         oldCount, currentCount;
        String      value;

        // The previous count is read before it is overwritten, so that stale keys can be removed
        // afterwards.
        oldCount = m_globalState.m_savedState.getIntProperty (
                                                            SOURCEDIRCOUNT,
                                                            -1);

        m_globalState.m_savedState.put (SOURCEDIRCOUNT,                                                          
                                                          Integer.toString (
                                                                            m_dirVector.size()));
        currentCount = m_dirVector.size ();
        for ( int i = 0; i < currentCount; i++ )
        {
            value = (String) m_dirVector.elementAt ( i );
            m_globalState.m_savedState.put (
                                            SOURCEDIR+i,
                                            (value == null) ? "" : value );
        }

        // remove the old entries
        for ( int i = currentCount; i < oldCount; i++ )
        {
            // Example: with 3 saved entries and 1 in the list now, SourceDirectory_1 and
            // SourceDirectory_2 are removed. When no count was saved, oldCount is -1 and this loop
            // does nothing.
            m_globalState.m_savedState.remove ( SOURCEDIR+i );
        }
    }

}
