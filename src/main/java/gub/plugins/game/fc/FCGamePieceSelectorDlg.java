/*
 * A Swing dialog for choosing a game piece definition from race- and scale-filtered lists and
 * adding it, or a numbered run of copies, to the game board at a typed position. The constructors
 * store the controller and options, then init builds the widgets. initPiecesList must run first
 * because it creates the race combo box that initLibraryPiecesList later refills. Combo changes
 * run the filter methods, which rebuild the displayed vectors and clear the selections. List
 * selections set the current* fields, which the Add buttons and double-clicks read through
 * addSelectedPiece. The race and scale filters are kept between openings as the board properties
 * "FC:filterPieceList" and "FC:filterPieceListScale".
 */
package gub.plugins.game.fc;

import gub.GameController;
import gub.GamePieceList;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.SelectorDlg;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

public class FCGamePieceSelectorDlg extends SelectorDlg
  implements ActionListener, ItemListener, ListSelectionListener {

static final String ACTION_ADD_MULTIPLE = "ACTION_ADD_MULTIPLE";
static final String ACTION_CANCEL = "ACTION_CANCEL";
static final String ACTION_OK = "ACTION_OK";

/**
 * Always item 0 of the race combo box; the filter methods treat it as "no race filter", and it is
 * also the value saved to the board property when no race is chosen.
 */
static final String ALL_RACES = "All Empires";
// note: the SCALE_* values index into the scales array.  For example, if SCALE_FLEET = 0,
// scales[0] should be Fleet
static final String scales[] = { "Fleet", "Squadron", "Both" };
/**
 * These indices are compared with scale.getSelectedIndex() in the filter methods, so they must
 * stay in step with the order of the scales array.
 */
static final int SCALE_FLEET = 0;
static final int SCALE_SQUAD = 1;
static final int SCALE_BOTH = 2;
/**
 * Ship definitions, or every definition when showLibrary is false; this list is always shown and
 * is tab 0 when tabs exist.
 */
protected GamePieceList pieceList = new GamePieceList();
/**
 * Definitions whose class name differs from shipClassName; filled and shown only when showLibrary
 * is true (tab 1).
 */
protected GamePieceList otherPieceList = new GamePieceList();
/**
 * Wrapped library pieces, shown on tab 2; filled only when showLibrary is true and the plugin
 * returns entries outside demo mode.
 */
protected GamePieceList libraryPieceList = new GamePieceList();
protected JTextField position;
protected JComboBox scale;
protected JComboBox races;
protected JCheckBox offBoard;
protected JTabbedPane tabs;

/**
 * The all* vectors hold every loaded item; the current* vectors hold what is displayed, in row
 * order, so a list's selected index maps straight to an element. With no filter active, current*
 * is the same Vector object as all*.
 */
protected Vector allPieces;
protected Vector allLibraryPieces; 
protected Vector allOtherPieces;
protected Vector currentPieces;
protected Vector currentLibraryPieces;
protected Vector currentOtherPieces;

/**
 * The selected item on each tab; each is set back to null whenever its list is refiltered, because
 * the old row index no longer matches.
 */
private GamePlugin.GamePieceDefinition currentPiece;
private GamePlugin.GamePieceDefinition currentOtherPiece;
private LibraryGamePiece currentLibraryPiece;

private GameController gc;
MouseHandler mouseHandler = new MouseHandler();

/**
 * When false, no tabs are created and every definition goes into pieceList.
 */
boolean showLibrary = true;				// by default, show the Library Pieces
String shipClassName;
/**
 * Shared by both init methods: initPiecesList fills it and puts ALL_RACES at index 0, and
 * initLibraryPiecesList adds library races while keeping that first element in place.
 */
Vector raceList = new Vector();

/** constructor */
public FCGamePieceSelectorDlg(Frame frame, GameController gc, boolean modal) {
	super(frame, "Add Piece", modal);
	this.gc = gc;
	// Definitions whose class name equals this string count as ships; the rest go to the Other
	// tab.
	shipClassName = "gub.plugins.game.fc.gp.FCShipGamePiece";
	init(null);
}


/** constructor with specific race */
public FCGamePieceSelectorDlg(Frame frame, GameController gc, String limitedRace, boolean showLibrary, boolean modal) {
    this(frame, gc, limitedRace, showLibrary, "gub.plugins.game.fc.gp.FCShipGamePiece", modal);
}


/** constructor with specific race */
public FCGamePieceSelectorDlg(Frame frame, GameController gc, String limitedRace, boolean showLibrary, String shipClassName, boolean modal) {
    super(frame, "Add Piece", modal);
    this.gc = gc;
    this.showLibrary = showLibrary;
    this.shipClassName = shipClassName;
    init(limitedRace);
}


/** constructor */
public FCGamePieceSelectorDlg(Frame frame, GameController gc) {
	this(frame, gc, true);	// make this one modal
}


/** constructor without a game controller */
public FCGamePieceSelectorDlg(Frame frame) {
	this(frame, null, true);	// make this one modal
}


/**
 * This method initializes this object.
 */
protected void init(String limitedRace) {
	JPanel     p = new JPanel();
	JPanel	   p1 = new JPanel();
	JPanel     pb = new JPanel();
	JPanel     outerPanel = new JPanel();
	JPanel     posPanel = new JPanel();
	JButton    jbtn;
	JPanel	   tabPanel = new JPanel(new BorderLayout());

    // The saved scale is stored as the text of a combo index; when absent it defaults to "1",
    // which selects Squadron.
    int initialScale = new Integer((String)gc.getGameBoard().getProperty("FC:filterPieceListScale", "1")).intValue();

	// create the pieces list and show all of the pieces
	scale = new JComboBox(new DefaultComboBoxModel(scales));
	scale.setSelectedIndex(initialScale);
	pieceList.setAutoscrolls(false);
	pieceList.addMouseListener(mouseHandler);
	pieceList.addListSelectionListener(this);
	if (showLibrary) {
	   	otherPieceList.setAutoscrolls(false);
   		otherPieceList.addMouseListener(mouseHandler);
   		otherPieceList.addListSelectionListener(this);
   		libraryPieceList.setAutoscrolls(false);
   		libraryPieceList.addMouseListener(mouseHandler);
   		libraryPieceList.addListSelectionListener(this);
   		tabs = new JTabbedPane();
    }
	offBoard = new JCheckBox();
	// Stored before the lists are built so both init methods read it as the initial race; the race
	// combo box is then disabled further down so the user cannot change it.
	if (limitedRace != null)
		gc.getGameBoard().setProperty("FC:filterPieceList", limitedRace);
		
	// Order matters: initPiecesList creates the races combo box, which initLibraryPiecesList then
	// reuses. The item listeners are added only afterwards, so the selections made during setup do
	// not set off a refilter.
	initPiecesList();
	if (showLibrary)
	   initLibraryPiecesList();
	   
	races.addItemListener(this);
	scale.addItemListener(this);

    // perform the layout
    getContentPane().setLayout(new BorderLayout());
    // Tab order Ships, Other, Library gives indices 0, 1 and 2, which addSelectedPiece,
    // createCurrentPiece and setTournamentShipFlag test for.
    if (tabs != null) {
    	tabPanel.add(pieceList.getUserInterface(), "Center");
    	tabs.addTab("Ships", tabPanel);
    	tabPanel = new JPanel(new BorderLayout());
    	tabPanel.add(otherPieceList.getUserInterface(), "Center");
    	tabs.addTab("Other", tabPanel);
    	tabPanel = new JPanel(new BorderLayout());
    	tabPanel.add(libraryPieceList.getUserInterface(), "Center");
    	tabs.addTab("Library", tabPanel);
	}
	if (tabs == null) 
	   getContentPane().add(pieceList.getUserInterface(), "Center");
    else 
       getContentPane().add(tabs, "Center");
    getContentPane().add(outerPanel, "South");

    pieceList.requestFocus();
    // end of layout

    posPanel.setLayout(new BoxLayout(posPanel, BoxLayout.X_AXIS));
    position = new JTextField(6);
    posPanel.add(UIUtil.addField("Position: ", position));
	posPanel.add(UIUtil.addField("Add Off Board? ", offBoard));

    outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
    outerPanel.add(p);
    outerPanel.add(p1);
    outerPanel.add(posPanel);
    outerPanel.add(pb);

    p1.setLayout(new BoxLayout(p1, BoxLayout.X_AXIS));
    p1.add(new JLabel("Race: "));
    p1.add(races);
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(new JLabel("Scale: "));
    p.add(scale);
    if (limitedRace != null)
    	races.setEnabled(false);
    
    // create the button panel
    pb.setLayout(new BoxLayout(pb, BoxLayout.X_AXIS));
    pb.add(Box.createHorizontalGlue());
    jbtn = new JButton("Add");
    jbtn.setActionCommand(ACTION_OK);
    jbtn.addActionListener(this);
    jbtn.setDefaultCapable(true);
    getRootPane().setDefaultButton(jbtn);
    pb.add(jbtn);
    pb.add(Box.createHorizontalGlue());

    jbtn = new JButton("Add Multiple");
    jbtn.setActionCommand(ACTION_ADD_MULTIPLE);
    jbtn.addActionListener(this);
    pb.add(jbtn);
    pb.add(Box.createHorizontalGlue());

    jbtn = new JButton("Close");
    jbtn.setActionCommand(ACTION_CANCEL);
    jbtn.addActionListener(this);
    pb.add(jbtn);
    pb.add(Box.createHorizontalGlue());

	// show the board's current add-piece location
   	position.setText(gc.getGameBoard().formatBoardLocation(gc.getGameBoard().getAddPieceLocation()));

    setSize(300, 300);
    UIUtils.centerDialog(this);
    // The dialog is shown from inside the constructor, after all layout and sizing are done.
    show();
}


/**
 * This function initializes the Library Pieces list.
 */
	public void initLibraryPiecesList() {
		int i;
		int initialScale;
        // May be null when no race filter has been saved; filterLibraryPiecesList then treats it
        // as ALL_RACES.
        String initialRace = (String)gc.getGameBoard().getProperty("FC:filterPieceList");
    	initialScale = new Integer((String)gc.getGameBoard().getProperty("FC:filterPieceListScale", "1")).intValue();
    	boolean isDemoUser = gc.getGamePlugin().isDemoMode();

        // create the pieces list and show all of the pieces
        allLibraryPieces = new Vector();

        // raceList already contains the "All Empires" string

		// get the available library pieces
        FCPlugin.LibraryGamePiece[] entries = ( (FCPlugin) gc.getGamePlugin()).getLibraryGamePieces();
        // Returns early in demo mode or when there are no entries, leaving the library list and
        // the race combo box as initPiecesList left them.
        if (entries == null || isDemoUser)
			return;

		// got the pieces, wrap each one and collect its race
        System.out.println("entries.length = " + entries.length);
		for (i = 0; i < entries.length; i++) {
    		// Library races join the same race list, and duplicates are skipped.
    		if (!raceList.contains(entries[i].getRace()))
    			raceList.addElement(entries[i].getRace());
			allLibraryPieces.addElement(new LibraryGamePiece( entries[i] ) );
		}
		
        // sort the races names and reset the race combo box
        // NOTE: Element 0 of raceList contains the "All Empires" string that we don't want to sort!
		raceList.removeElementAt(0);
        SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
        raceList.insertElementAt(ALL_RACES, 0);
        // Replacing the model resets the combo's selection, so the saved race is selected again
        // below.
        races.setModel(new DefaultComboBoxModel(raceList));

		filterLibraryPiecesList(initialRace, initialScale);
		if (initialRace != null)	
			races.setSelectedItem(initialRace);
    
	}


	/**
	 * 
	 * This inner class wraps a FCPlugin.LibraryGamePiece so that it can be shown in the library list.
	 *
	 */
	public class LibraryGamePiece implements GamePieceInfo {

		/**
		 * The wrapped library entry; every accessor below delegates to it.
		 */
		FCPlugin.LibraryGamePiece lgp;

		public LibraryGamePiece(FCPlugin.LibraryGamePiece lgp) {
			this.lgp = lgp;
		}

		/**
		 * Always true, so anything handling a GamePieceInfo can tell these wrappers apart from
		 * plain definitions.
		 */
		public boolean isLibraryPiece() { return true; }
		
		public String getPieceName() { return lgp.getPieceName(); }
		public ImageIcon getImageIcon() { return lgp.getImageIcon(); }
		public String getRace() { return lgp.getRace(); }
		public String getShipDefFile() { return lgp.getShipDefFile(); }
		public String getCounterFile() { return lgp.getCounterFile(); }
		
		public GamePiece createGamePiece() {
			return lgp.createGamePiece();
		}
		
	}


/**
 * This function initializes the pieces list.
 */
	public void initPiecesList() {
		boolean isDemoUser = gc.getGamePlugin().isDemoMode();
		int i;
        String initialRace = (String)gc.getGameBoard().getProperty("FC:filterPieceList");
    	int initialScale = new Integer((String)gc.getGameBoard().getProperty("FC:filterPieceListScale", "1")).intValue();

        pieceList.setPreview(false);
        // The full definition list from the controller; a null result leaves both vectors empty.
        GamePlugin.GamePieceDefinition[] pieces = gc.getGamePieceDefs();

        // create the pieces list and show all of the pieces
        allPieces = new Vector();
        allOtherPieces = new Vector();

		if( pieces != null ) {
	        for( i = 0; i < pieces.length; i++ ) {
	        	// determine if this piece is enabled for the current mode
	        	if (isDemoUser && !pieces[i].getPieceName().equals("Federation CA (Fleet)") &&
						  	 !pieces[i].getPieceName().equals("Federation CA (Squadron)") &&
						  	 !pieces[i].getPieceName().equals("Klingon D7 (Fleet)") &&
						     !pieces[i].getPieceName().equals("Klingon D7 (Squadron)") )
	        		continue;
	
    			// A definition's first breakdown serves as its race, both here and in
    			// filterPiecesList.
    			if (!raceList.contains(pieces[i].getFirstBreakdown()))
    				raceList.addElement(pieces[i].getFirstBreakdown());
                // Without the library view, every definition lands in allPieces no matter what its
                // class is.
                if (!showLibrary || pieces[i].getClassName().equals(shipClassName)) {
	       			allPieces.addElement(pieces[i]);	
                }
                else {
                    allOtherPieces.addElement(pieces[i]);
                }
            }

            // sort the races names and reset the race combo box
            SortUtil.bubbleSort(raceList, SortUtil.stringCompare);
            raceList.insertElementAt(ALL_RACES, 0);
            races = new JComboBox(raceList);
        }
		
		if (initialRace != null)	
        	races.setSelectedItem(initialRace);
		
		filterPiecesList(initialRace, initialScale);
    }

    public void filterPiecesList(String race, int scale) {
        int i;
		boolean add;

        // A null race means no race filter.
        if (race == null)
        	race = ALL_RACES;
	
		// With no filter, the display shares the full vectors rather than copying them.
		if (race.equals(ALL_RACES) && scale == SCALE_BOTH) {
        	currentPieces = allPieces;
        	currentOtherPieces = allOtherPieces;
		}
		else {
        	currentPieces = new Vector();
			for (i = 0; i < allPieces.size(); i++) {
				add = false;
		
				// A piece must match the race (or ALL_RACES) and then the scale. The scale test
				// looks for "(Fleet)" or "(Squadron)" in the piece name. For example, "Klingon D7
				// (Fleet)" passes SCALE_FLEET and SCALE_BOTH but fails SCALE_SQUAD.
				if (race.equals(ALL_RACES) || race.equals(((GamePlugin.GamePieceDefinition)allPieces.elementAt(i)).getFirstBreakdown())) {
					if (scale == SCALE_BOTH)
						add = true;
					else if (scale == SCALE_FLEET) { 
						if (((GamePlugin.GamePieceDefinition)allPieces.elementAt(i)).getPieceName().indexOf("(Fleet)") >= 0)
							add = true;
					}
					else if (scale == SCALE_SQUAD) {
						if (((GamePlugin.GamePieceDefinition)allPieces.elementAt(i)).getPieceName().indexOf("(Squadron)") >= 0)
							add = true;
		   	        }
	   	        }
		
				if (add)
					currentPieces.addElement(allPieces.elementAt(i));
	    	}
	    	// The Other list is filtered only by race; scale is ignored for it.
	    	if (showLibrary) {
                currentOtherPieces = new Vector();
                for (i=0; i < allOtherPieces.size(); i++) {
                    add = false;
                    if (race.equals(ALL_RACES) || race.equals(((GamePlugin.GamePieceDefinition)allOtherPieces.elementAt(i)).getFirstBreakdown())) 
                        add = true;
                    if (add) 
                        currentOtherPieces.addElement(allOtherPieces.elementAt(i));
                }
	    	}
	   	}
        // The lists are reloaded from the current vectors, so the old selections are cleared below
        // because their indices are now stale.
        pieceList.setListData(currentPieces);
        if (showLibrary)
	       	otherPieceList.setListData(currentOtherPieces);
		// The race is saved on every refilter. The scale is saved only when an Add button is
		// pressed.
		gc.getGameBoard().setProperty("FC:filterPieceList", race);
		currentPiece = null;
		currentOtherPiece = null;
	}


	public void filterLibraryPiecesList(String race, int scale) {
		int i;
		boolean add;
		
		if (race == null)
			race = ALL_RACES;
		
		// Same race and scale rules as filterPiecesList, but the race comes from the wrapper's
		// getRace rather than a first breakdown.
		if (race.equals(ALL_RACES) && scale == SCALE_BOTH)
	       currentLibraryPieces = allLibraryPieces;
		else {
	       currentLibraryPieces = new Vector();
			for (i = 0; i < allLibraryPieces.size(); i++) {
				add = false;
	
				if (race.equals(ALL_RACES) || race.equals(((LibraryGamePiece)allLibraryPieces.elementAt(i)).getRace())) {
					if (scale == SCALE_BOTH)
						add = true;
					else if (scale == SCALE_FLEET) { 
						if (((LibraryGamePiece)allLibraryPieces.elementAt(i)).getPieceName().indexOf("(Fleet)") >= 0)
							add = true;
					}
					else if (scale == SCALE_SQUAD) {
						if (((LibraryGamePiece)allLibraryPieces.elementAt(i)).getPieceName().indexOf("(Squadron)") >= 0)
							add = true;
		   	        }
	   	        }
	
				if (add)
					currentLibraryPieces.addElement(allLibraryPieces.elementAt(i));
			}
	    }
	    
	    libraryPieceList.setListData(currentLibraryPieces);
		currentLibraryPiece = null;
	}


	/**
	 * This method is automatically called when a selection is made in the pieces list. 
	 */
	public void valueChanged(ListSelectionEvent e) {

		// Each list's rows were loaded from its current* vector, so the selected index picks the
		// matching element; -1 (no selection) gives null.
		if (e.getSource() == pieceList) {
			int i = pieceList.getSelectedIndex();
			currentPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition)currentPieces.elementAt(i);
		}
		else if (e.getSource() == otherPieceList) {
		    int i = otherPieceList.getSelectedIndex();
		    currentOtherPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition) currentOtherPieces.elementAt(i);
		}
		else if (e.getSource() == libraryPieceList) {
			int i = libraryPieceList.getSelectedIndex();
			currentLibraryPiece = i < 0 ? null : (LibraryGamePiece)currentLibraryPieces.elementAt(i);
		}
	}

	/**
	 * This method is automatically called from the Race and Scale combo boxes.
	 */
	public void itemStateChanged(ItemEvent e) {

		// Runs on every item event from either combo box. Both lists are rebuilt from the current
		// race and scale together, so their filters always agree.
		filterPiecesList((String)races.getSelectedItem(), scale.getSelectedIndex());
		if (showLibrary)
		    filterLibraryPiecesList((String)races.getSelectedItem(), scale.getSelectedIndex());
	}


	protected boolean addSelectedPiece(boolean multiple) {
	// Add the selected piece(s) to the map.
		GamePiece gp;
		Component comp;
		AddMultipleInputDlg dlg;
		BoardLocation loc;
		String str;
		int i;
		
        try {
        	// make sure that a piece is selected on a valid tab
	        if (tabs == null || tabs.getSelectedIndex() == 0) {
	        	if (currentPiece == null)
	        		return false;	// no piece is selected, exit early
        	}
        	else if (tabs.getSelectedIndex() == 1) {
        		if (currentOtherPiece == null)
        			return false;
        	}
        	else {
        		if (currentLibraryPiece == null)
        			return false;
        	}
		
		// set the position to make sure that is valid
        str = position.getText();
        // An empty field keeps the board's existing add location. A null parse result is ignored,
        // and a parse exception shows an error and stops the add.
        if (str != null && str.length() > 0){
            try {
                loc = gc.getGameBoard().getMap().convertStringToBoardLocation(str);
				if (loc != null)
					gc.getGameBoard().setAddPieceLocation(loc);
			}
			catch( Throwable tt ) {
				JOptionPane.showMessageDialog(this, "The format for the position is bad.", "Position Format Error", JOptionPane.ERROR_MESSAGE);
				return false;
            }
        }
       	// The dialog's parent is passed as the owner for any prompt shown while adding.
       	comp = getParent();
        if (!multiple) {
           	gp = createCurrentPiece();
        	setTournamentShipFlag(gp);
            gc.addPieceWithPrompt(comp, gp, ((JToggleButton.ToggleButtonModel)offBoard.getModel()).isSelected());
        }
        else {
            // The input dialog supplies a starting number, a unit count and a label prefix. For
            // example, start 3, count 2 and prefix "D7-" produce pieces labelled D7-3 and D7-4.
            dlg = new AddMultipleInputDlg(gc.getGameBoard().notifyFrame(), "Add Multiple Pieces");
            if (dlg.wasCanceled())
            	return false;
           	gp = createCurrentPiece();
        	setTournamentShipFlag(gp);
   	        // The first pass labels the freshly created piece. Later passes clone the previous
   	        // piece and reset its id, so each added piece is a separate object with a new id.
   	        for (i = dlg.startingNumber(); i < dlg.startingNumber() + dlg.numOfUnits(); i++) {
					if (i != dlg.startingNumber()) {
						gp = gp.getClone();
            			gp.resetId();
					}
					gp.setLabel(dlg.getPrefix() + i);
            		gc.addPieceWithPrompt(comp, gp, ((JToggleButton.ToggleButtonModel)offBoard.getModel()).isSelected());
				}
        }
    }
    catch(Throwable e) {
   			e.printStackTrace();
	}
		return true;
	}

	
	/**
	 * Uses the same tab-to-selection mapping as addSelectedPiece, which checks that the chosen
	 * selection is non-null before calling this.
	 */
	protected GamePiece createCurrentPiece() {
		 GamePiece gp;
		 
        if (tabs == null || tabs.getSelectedIndex() == 0) 
        	gp = currentPiece.createGamePiece();
        else if (tabs.getSelectedIndex() == 1) 
        	gp = currentOtherPiece.createGamePiece();
        else
        	gp = currentLibraryPiece.createGamePiece();
		return gp;
	}
	
	
	/**
	 * Ship pieces created from the Ships or Other tab are marked as tournament ships; library
	 * ships are marked as not tournament ships. Pieces that are not FCShipGamePiece are left
	 * unchanged.
	 */
	protected void setTournamentShipFlag(GamePiece gp) {
		
		if (!(gp instanceof FCShipGamePiece))
			return;
        if (tabs == null || tabs.getSelectedIndex() == 0) 
        	((FCShipGamePiece)gp).getSSD().setTournamentShip(true);
        else if (tabs.getSelectedIndex() == 1) 
        	((FCShipGamePiece)gp).getSSD().setTournamentShip(true);
        else
			((FCShipGamePiece)gp).getSSD().setTournamentShip(false);
	}


	// Set the position field to the given board location.
	public void selectAddPosition(BoardLocation loc) {
		// Only the text field changes here; the board's add location is updated when a piece is
		// actually added.
		position.setText(gc.getGameBoard().formatBoardLocation(loc));
	}


	/** Handler for the ActionEvent. */
	public void actionPerformed(ActionEvent e) {
		
    	// The scale is saved before adding, so the next dialog opens with the same scale. A
    	// successful add leaves the dialog open for further adds.
    	if (e.getActionCommand().equals(ACTION_OK)) {
    		gc.getGameBoard().setProperty("FC:filterPieceListScale", "" + scale.getSelectedIndex());
        	if (!addSelectedPiece(false))
        		return;
		}
		else if (e.getActionCommand().equals(ACTION_ADD_MULTIPLE)) {
    		gc.getGameBoard().setProperty("FC:filterPieceListScale", "" + scale.getSelectedIndex());
			if (!addSelectedPiece(true))
				return;
		}
		else if (e.getActionCommand().equals(ACTION_CANCEL)) {
	        // set the add to be invalid since we are canceling the add
			gc.getGameBoard().setAddPieceLocation(null);
        	// Close is the only action that hides the dialog, and it first clears the board's add
        	// location.
        	setVisible(false);
		}
    }

    /** Handler for the mouse events. */
    class MouseHandler extends MouseAdapter implements Serializable {
        /**
         * A double-click on any of the three lists adds one piece, just as Add does, but without
         * saving the scale property.
         */
        public void mouseClicked( MouseEvent me ) {
        	if ((me.getSource() == pieceList || me.getSource() == otherPieceList || me.getSource() == libraryPieceList) && me.getClickCount() > 1)
        		addSelectedPiece(false);
 		}	
    }
}
