/*
 * Builds a dialog for choosing a game piece and adding it to the board, either once or as a
 * numbered batch. Construction reads the plugin's piece definitions and library entries into
 * unfiltered vectors, splits them by race and kind, and shows filtered copies in up to four tabbed
 * lists. The race combo box and the search field both rerun the filters, and each list selection
 * sets the matching current piece. Add, Add Multiple and double clicks all go through
 * addSelectedPiece, which checks the energy allocation state, applies the typed position and
 * creates the piece for the active tab. The board properties SFB:filterPieceList and
 * SFB:selectedPieceListTab carry the last race and tab over to the next dialog on the same board.
 */
package gub.plugins.game.sfb;

import gub.GameController;
import gub.GamePieceList;
import gub.gp.GamePiece;
import gub.gp.GamePieceInfo;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.SelectorDlg;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;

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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;
import pd.sgbeal.ui.UIUtils;

public class SFBGamePieceSelectorDlg 
	extends SelectorDlg 
	implements ActionListener, ItemListener, ListSelectionListener 
{

	/**
	 * Tab 0, Tournament: definitions whose class is shipClassName, or every definition when
	 * showLibrary is false.
	 */
	protected GamePieceList pieceList = new GamePieceList( 40 );

	/**
	 * Tab 1, Other: definitions that are not Monster or Terrain and whose class name differs from
	 * shipClassName.
	 */
	protected GamePieceList otherPieceList = new GamePieceList( 40 );

	/**
	 * Tab 2: Monster and Terrain definitions, filled once and never filtered, so its row indexes
	 * map straight into allTerrainPieces.
	 */
	protected GamePieceList terrainPieceList = new GamePieceList( 40 );

	/**
	 * Tab 3: downloaded library entries wrapped as LibraryGamePiece.
	 */
	protected GamePieceList libraryPieceList = new GamePieceList( 40 );

	protected JTextField position;

	protected JTextField searchField;

	protected JComboBox races;

	protected JCheckBox offBoard;
	
	protected JTabbedPane tabs;

	/**
	 * Unfiltered sources built during init; the filter methods only read them.
	 */
	protected Vector allPieces, allLibraryPieces, allOtherPieces, allTerrainPieces;

	/**
	 * Filtered copies handed to the lists, in row order, so valueChanged turns a selected index
	 * directly into an element of these vectors.
	 */
	protected Vector currentPieces, currentLibraryPieces, currentOtherPieces;

	/**
	 * Selection per list; the filters reset them to null, and addSelectedPiece adds nothing while
	 * the one for the active tab is null.
	 */
	private GamePlugin.GamePieceDefinition currentPiece, currentOtherPiece, currentTerrainPiece;

	private LibraryGamePiece currentLibraryPiece;
	
	private GameController gc;

	static final String ACTION_ADD_MULTIPLE = "ACTION_ADD_MULTIPLE";
	static final String ACTION_CANCEL = "ACTION_CANCEL";
	static final String ACTION_OK     = "ACTION_OK";

	/**
	 * Combo entry that turns the race filter off; it is put back at index 0 of raceList after each
	 * sort.
	 */
	static final String ALL_RACES     = "All Empires";


	MouseHandler mouseHandler = new MouseHandler();

	/**
	 * When false only the tournament list is built, tabs stays null and the other three lists get
	 * no listeners.
	 */
	boolean showLibrary = true;
	/**
	 * Class name that splits tournament ships from other definitions in initPiecesList.
	 */
	String shipClassName;
	
	/**
	 * The races contained within the piece lists.
	 */
	Vector raceList = new Vector();

	/**
	  * Call super-class and then initialize this instance.
	  */
	public SFBGamePieceSelectorDlg( Frame f, GameController gc, boolean modal )
	{
		// Uses the default ship class and no race limit, with the library tabs on.
		super( f, "Add Piece", modal );
		
		this.gc = gc;

		shipClassName = "gub.plugins.game.sfb.gp.SFBShipGamePiece";
		
		init( null );
	}

	public SFBGamePieceSelectorDlg( Frame f, GameController gc, String limitedRace, boolean showLibrary, boolean modal )
	{
		this( f, gc, limitedRace, showLibrary, "gub.plugins.game.sfb.gp.SFBShipGamePiece", modal );
	}
	
	/**
	  * Call super-class and then initialize this instance.
	  */
	public SFBGamePieceSelectorDlg( Frame f, GameController gc, String limitedRace, boolean showLibrary, String shipClassName, boolean modal )
	{
		super( f, "Piece Selection Dialog", modal );
		
		this.gc = gc;
		this.showLibrary = showLibrary;
		
		this.shipClassName = shipClassName;
		
		// A non-null limitedRace fixes the race filter for this dialog.
		init( limitedRace );
	}

	/**
	  * Instantiate a modal dialog.
	  */
	public SFBGamePieceSelectorDlg( Frame f, GameController gc )
	{
		this( f, gc, true );
	}

	/**
	  * Instantiate a modal dialog with no game controller.
	  */
	public SFBGamePieceSelectorDlg( Frame f )
	{
		this( f, null, true );
	}

	/**
	 * Builds the UI, loads and filters the lists, then shows the dialog; since show() comes last,
	 * a modal dialog keeps the constructor from returning until it is hidden.
	 */
	protected void init( String limitedRace )
	{
		JPanel searchPanel = new JPanel();
		JPanel racePanel = new JPanel(), buttonPanel = new JPanel();
		JPanel outerPanel = new JPanel();
		JPanel posPanel = new JPanel();
		JPanel tabPanel = new JPanel( new BorderLayout() );

		pieceList.setAutoscrolls( false );
		pieceList.addMouseListener( mouseHandler );
		pieceList.addListSelectionListener( this );

		if ( showLibrary )
		{
			otherPieceList.setAutoscrolls( false );
			otherPieceList.addMouseListener( mouseHandler );
			otherPieceList.addListSelectionListener( this );

			terrainPieceList.setAutoscrolls( false );
			terrainPieceList.addMouseListener( mouseHandler );
			terrainPieceList.addListSelectionListener( this );

			libraryPieceList.setAutoscrolls( false );
			libraryPieceList.addMouseListener( mouseHandler );
			libraryPieceList.addListSelectionListener( this );

			tabs = new JTabbedPane();
		}

		offBoard = new JCheckBox();
		
		// Stored before the lists load, because both init methods read this property as their
		// starting race.
		if (limitedRace!= null) {
			gc.getGameBoard().setProperty("SFB:filterPieceList", limitedRace);
		}
		
		getContentPane().setLayout( new BorderLayout() );

		searchPanel.setLayout( new BorderLayout() );
		searchPanel.add( new JLabel( "Search:" ), BorderLayout.WEST );
		searchField = new JTextField();
		// Every edit of the search text reruns both filters with the current combo race.
		searchField.getDocument().addDocumentListener( new DocumentListener() {
			public void insertUpdate( DocumentEvent e ) { updateFilter(); }
			public void removeUpdate( DocumentEvent e ) { updateFilter(); }
			public void changedUpdate( DocumentEvent e ) { updateFilter(); }
		});
		searchPanel.add( searchField, BorderLayout.CENTER );
		getContentPane().add( searchPanel, BorderLayout.NORTH );

		System.out.println( "start = " + System.currentTimeMillis() );
		// Must run before races is used below, since this call creates the combo box.
		initPiecesList();

		System.out.println( "start init Lib = " + System.currentTimeMillis() );
		if ( showLibrary )
			initLibraryPiecesList();

		System.out.println( "end init lib = " + System.currentTimeMillis() );

		// Attached only after the init methods have set the initial selection, so those
		// setSelectedItem calls trigger no extra filtering pass.
		races.addItemListener( this );
		
		if ( tabs != null )
		{
			tabPanel.add( this.pieceList.getUserInterface(), BorderLayout.CENTER );
			// The addTab order gives the indices 0 Tournament, 1 Other, 2 Terrain/Monsters, 3
			// Library that addSelectedPiece, createCurrentPiece and setTournamentShipFlag rely on.
			tabs.addTab( "Tournament", tabPanel );

			tabPanel = new JPanel( new BorderLayout() );
			tabPanel.add( this.otherPieceList.getUserInterface(), BorderLayout.CENTER );
			tabs.addTab( "Other", tabPanel );

			tabPanel = new JPanel( new BorderLayout() );
			tabPanel.add( this.terrainPieceList.getUserInterface(), BorderLayout.CENTER );
			tabs.addTab( "Terain/Monsters", tabPanel );

			tabPanel = new JPanel( new BorderLayout() );
			// With no library entries a hint text replaces the list; demo mode never loads
			// entries.
			if ( libraryPieceList.getModel().getSize() == 0 )
			{
				JTextArea text = new JTextArea();
				if ( gc.getGamePlugin().isDemoMode() )
					text.setText( "Sorry Demo Mode does not \nhave access to the library" );
				else
					text.setText( "Go to the Tools\\Library.. and \nto download the latest ships \navailable for the client" );
				tabPanel.add( text, BorderLayout.CENTER );
			}
			else
			{
				tabPanel.add( libraryPieceList.getUserInterface(), BorderLayout.CENTER );
			}
			
			tabs.addTab( "Library", tabPanel );
			if ( !gc.getGamePlugin().isDemoMode() )
			{
				// Restores the tab last used for an add on this board, or opens the Library tab
				// when none is stored; in demo mode the first tab stays selected.
				Integer value = (Integer) gc.getGameBoard().getProperty( "SFB:selectedPieceListTab" );
				if (value != null && value.intValue() >= 0)
					tabs.setSelectedIndex(value.intValue());
				else
					tabs.setSelectedIndex( 3 );
			}
		}

		if ( tabs == null )
			getContentPane().add( this.pieceList.getUserInterface(), BorderLayout.CENTER );
		else
			getContentPane().add( tabs, BorderLayout.CENTER );

		getContentPane().add( outerPanel, BorderLayout.SOUTH );
		pieceList.requestFocus();

		posPanel.setLayout( new BoxLayout( posPanel, BoxLayout.X_AXIS ) );
		position = new JTextField( 6 );
		posPanel.add( UIUtil.addField( "Position: ", position ) );
		posPanel.add( UIUtil.addField( "Add Off Board? ", offBoard ) );

		outerPanel.setLayout( new BoxLayout( outerPanel, BoxLayout.Y_AXIS ) );
		outerPanel.add( racePanel );
		outerPanel.add( posPanel );
		outerPanel.add( buttonPanel );


		// Race Panel
		racePanel.setLayout( new BoxLayout( racePanel, BoxLayout.X_AXIS ) );

		racePanel.add( new JLabel( "Race: " ) );
		racePanel.add( races );
		// A limited race can't be changed from the combo box.
		if ( limitedRace != null )
			races.setEnabled( false );

		// Button Panel
		buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
		buttonPanel.add( Box.createHorizontalGlue() );

		JButton jbtn = new JButton( "Add" );
		jbtn.setActionCommand( ACTION_OK );
		jbtn.addActionListener( this );
		jbtn.setDefaultCapable( true );
		// Pressing Enter in the dialog triggers Add.
		getRootPane().setDefaultButton( jbtn );
		buttonPanel.add( jbtn );
		buttonPanel.add( Box.createHorizontalGlue() );

		jbtn = new JButton( "Add Multiple" );
		jbtn.setActionCommand( ACTION_ADD_MULTIPLE );
		jbtn.addActionListener( this );
		buttonPanel.add( jbtn );
		buttonPanel.add( Box.createHorizontalGlue() );

		jbtn = new JButton( "Close" );
		jbtn.setActionCommand( ACTION_CANCEL );
		jbtn.addActionListener( this );
		buttonPanel.add( jbtn );
		buttonPanel.add( Box.createHorizontalGlue() );

		// Add Position
		position.setText( gc.getGameBoard().formatBoardLocation( 
		                      gc.getGameBoard().getAddPieceLocation() ) );

		System.out.println( "before setSize = " + System.currentTimeMillis() );		
		setSize( 400, 300 );
		UIUtils.centerDialog( this );

		show();
	}

	/**
	 * Wraps each library entry, adds unseen races to raceList, rebuilds the combo model with the
	 * merged races and applies the stored race filter. For demo users or when the plugin returns
	 * no entries it stops early, leaving allLibraryPieces empty and the combo unchanged.
	 */
	public void initLibraryPiecesList()
	{
		String initialRace = (String) gc.getGameBoard().getProperty( "SFB:filterPieceList" );
		
		boolean isDemoUser = gc.getGamePlugin().isDemoMode();

		allLibraryPieces = new Vector();
		

		SFBPlugin.LibraryGamePiece entries[] = ((SFBPlugin)gc.getGamePlugin()).getLibraryGamePieces();

		if (entries == null || isDemoUser)
			return;

		for ( int i=0; i<entries.length; i++ )
		{
			if ( !raceList.contains( (String)entries[i].getRace() ) )
				raceList.addElement( entries[i].getRace() );
		
			allLibraryPieces.addElement( new LibraryGamePiece( entries[i] ) );
		}

		// Drops the ALL_RACES head that initPiecesList inserted so the merged list can be sorted;
		// e.g. [All Empires, Fed, Klingon] plus library race Gorn becomes [Fed, Klingon, Gorn],
		// which is sorted and then gets All Empires back at index 0.
		raceList.removeElementAt( 0 );
		
		SortUtil.bubbleSort( raceList, SortUtil.stringCompare );

		raceList.insertElementAt( ALL_RACES, 0 );

		// Replaces the model initPiecesList built, so the combo offers races from both sources.
		races.setModel(  new DefaultComboBoxModel( raceList ) );

		filterLibraryPiecesList( initialRace );

		// With no stored race the new model keeps its first entry, ALL_RACES, selected.
		if (initialRace == null) return;
  
		races.setSelectedItem(initialRace);

	}

	/**
	 * Shows loc in the position field in board format; it is only applied to the board when a
	 * piece is added.
	 */
	public void selectAddPosition(BoardLocation loc)
	{
		position.setText(gc.getGameBoard().formatBoardLocation(loc));
	}


	/**
	 * Adapts a plugin library entry to GamePieceInfo so it can be listed like a definition; every
	 * call delegates to the wrapped entry and isLibraryPiece reports true.
	 */
	public class LibraryGamePiece implements GamePieceInfo
	{
		SFBPlugin.LibraryGamePiece lgp;

		public LibraryGamePiece( SFBPlugin.LibraryGamePiece lgp )
		{
			this.lgp = lgp;
		}

		public String getPieceName()
		{
			return lgp.getPieceName();
		}

		public ImageIcon getImageIcon()
		{
			return lgp.getImageIcon();
		}

		public String getRace()
		{
			return lgp.getRace();
		}

		public String getShipDefFile() { return lgp.getShipDefFile(); }
		public String getCounterFile() { return lgp.getCounterFile(); }
		public String getType() { return lgp.getType(); }

		public boolean isLibraryPiece() { return true; }

		public GamePiece createGamePiece() { return lgp.createGamePiece(); }

	}


	/**
	 * Sorts the plugin's definitions into the tournament, other and terrain vectors, gathers their
	 * races into raceList, builds the races combo box and applies the stored race filter.
	 */
	public void initPiecesList()
	{
		boolean isDemoUser = gc.getGamePlugin().isDemoMode();

		String initialRace = (String) gc.getGameBoard().getProperty( "SFB:filterPieceList" );
		
		pieceList.setPreview(false);
		
		// Ask the plugin for a list of possible game pieces.
		GamePlugin.GamePieceDefinition pieces[] = gc.getGamePieceDefs();
		
		allPieces = new Vector();
		allOtherPieces = new Vector();
		allTerrainPieces = new Vector();

		// Add the pieces to the list.
		if (pieces != null)
		{
			for ( int i=0; i<pieces.length; i++ )
			{
				// Race filter for demo modes.
				if ( isDemoUser && !pieces[i].getFirstBreakdown().equals("Fed") 
				                && !pieces[i].getFirstBreakdown().equals("Federation")
				                && !pieces[i].getFirstBreakdown().equals("Klingon"))
					continue;

				// Races are gathered before the kind split, so Monster and Terrain also become
				// combo entries; demo users only get Fed, Federation and Klingon.
				if ( !raceList.contains( (String)pieces[i].getFirstBreakdown() ) )
					raceList.addElement( pieces[i].getFirstBreakdown() );
				
				if ( showLibrary )
				{
					// The Monster/Terrain check comes first, so such a piece goes to tab 2 even
					// when its class is the ship class.
					if ( pieces[i].getFirstBreakdown().equals( "Monster" ) ||
							 pieces[i].getFirstBreakdown().equals( "Terrain" ) )
					{ allTerrainPieces.addElement( pieces[i] ); continue; }
				
					if ( !pieces[i].getClassName().equals( shipClassName ) )
					{
						allOtherPieces.addElement( pieces[i] ); 
						continue; 
					}
				}
				
				allPieces.addElement( pieces[i] );
			}
			
			SortUtil.bubbleSort( raceList, SortUtil.stringCompare );

			raceList.insertElementAt( ALL_RACES, 0 );

			// The combo box is only created here, when the plugin returned definitions.
			races = new JComboBox( raceList );
		}
		
		if (initialRace != null)
			races.setSelectedItem(initialRace);


		if ( showLibrary )
		{
			// Set once, with no race or search filtering.
			terrainPieceList.setListData( allTerrainPieces );
		}

		filterPiecesList( initialRace );
	}

	/**
	 * Rebuilds the tournament and other lists: a definition stays when the race is ALL_RACES or
	 * equals its first breakdown, and the trimmed search text is empty or occurs in its name
	 * (String.contains, so case matters). E.g. race Klingon with search D7 keeps Klingon
	 * definitions whose name contains D7. Selections are cleared and the three current pieces
	 * reset to null.
	 */
	public void filterPiecesList( String race )
	{
		String searchFor = searchField.getText().trim();

		// A null race, as when no property is stored yet, means no race filter.
		if ( race == null )
			race = ALL_RACES;

		currentPieces = new Vector();

		// Filter out the Races we don't want.
		for ( int i=0; i<allPieces.size(); i++ )
		{
			GamePlugin.GamePieceDefinition def = (GamePlugin.GamePieceDefinition) allPieces.elementAt( i );
			
			if ( !( race.equals( ALL_RACES ) || 
			        race.equals( def.getFirstBreakdown() ) ) )
				continue;
			
			if ( !( searchFor.isEmpty() ||
			        def.getPieceName().contains( searchFor ) ) )
				continue;

			currentPieces.addElement( allPieces.elementAt( i ) );
		}
	
		if ( showLibrary )
		{
			currentOtherPieces = new Vector();

			// Filter out the Races we don't want.
			for ( int i=0; i<allOtherPieces.size(); i++ )
			{
				GamePlugin.GamePieceDefinition def = (GamePlugin.GamePieceDefinition) allOtherPieces.elementAt( i );
				
				if ( !( race.equals( ALL_RACES ) || 
				        race.equals( def.getFirstBreakdown() ) ) )
					continue;
				
				if ( !( searchFor.isEmpty() ||
				        def.getPieceName().contains( searchFor ) ) )
					continue;

				currentOtherPieces.addElement( allOtherPieces.elementAt( i ) );
			}
		}
		
		pieceList.setListData( currentPieces );

		pieceList.clearSelection();

		if ( showLibrary )
		{
			otherPieceList.setListData( currentOtherPieces );
			otherPieceList.clearSelection();
		}

		terrainPieceList.clearSelection();

		// Saved so a later dialog on this board opens with the same race.
		gc.getGameBoard().setProperty( "SFB:filterPieceList", race );

		currentPiece = null;
		currentOtherPiece = null;
		currentTerrainPiece = null;
	}


	/**
	 * Applies the same race and search test as filterPiecesList to library entries by their race,
	 * then clears the library selection and currentLibraryPiece.
	 */
	public void filterLibraryPiecesList( String race )
	{
		Vector allTypes = new Vector();
		String searchFor = searchField.getText().trim();

		if ( race == null )
			race = ALL_RACES;

		currentLibraryPieces = new Vector();

		// Filter out the Races we don't want.
		for ( int i=0; i<allLibraryPieces.size(); i++ )
		{
			LibraryGamePiece piece = (LibraryGamePiece) allLibraryPieces.elementAt( i );
			
			if ( !( race.equals( ALL_RACES ) || 
			        race.equals( piece.getRace() ) ) )
				continue;
			
			if ( !( searchFor.isEmpty() ||
			        piece.getPieceName().contains( searchFor ) ) )
				continue;

			currentLibraryPieces.addElement( allLibraryPieces.elementAt( i ) );

			if ( !allTypes.contains( piece.getType() ) )
				allTypes.add( piece.getType() );
		}
		
		libraryPieceList.setListData( currentLibraryPieces );

		libraryPieceList.clearSelection();

		currentLibraryPiece = null;
	}

	/**
	 * Maps the selected row of the list that fired to the vector behind it; index -1, nothing
	 * selected, clears that current piece.
	 */
	public void valueChanged( ListSelectionEvent e ) 
	{

		if ( e.getSource() == pieceList )
		{
			int i = pieceList.getSelectedIndex();
			currentPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition) currentPieces.elementAt( i );
		}
		else if ( e.getSource() == otherPieceList )
		{
			int i = otherPieceList.getSelectedIndex();
			currentOtherPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition) currentOtherPieces.elementAt( i );
		}
		else if ( e.getSource() == terrainPieceList )
		{
			int i = terrainPieceList.getSelectedIndex();
			// Terrain rows index allTerrainPieces because that list is never filtered.
			currentTerrainPiece = i < 0 ? null : (GamePlugin.GamePieceDefinition) allTerrainPieces.elementAt( i );
		}
		else if ( e.getSource() == libraryPieceList )
		{
			int i = libraryPieceList.getSelectedIndex();
			currentLibraryPiece = i < 0 ? null : (LibraryGamePiece) currentLibraryPieces.elementAt( i );
		}
	}

	public void updateFilter()
	{
		filterPiecesList( (String)races.getSelectedItem() );
		if ( showLibrary )
			filterLibraryPiecesList( (String)races.getSelectedItem() );
	}

	/**
	 * Runs for every item event of the combo box and ignores the event, reading the race straight
	 * from races.
	 */
	public void itemStateChanged( ItemEvent e ) 
	{
		filterPiecesList( (String)races.getSelectedItem() );
		if ( showLibrary )
			filterLibraryPiecesList( (String)races.getSelectedItem() );
	}

	
	/**
	 * Scans the user's own pieces and refuses the add with an error message when any ship has turn
	 * status 2 or 4; returns true when there are no pieces or none match.
	 */
	protected boolean eaCheck()
	{
		Vector pieces = gc.getMyGamePieces(false); 
	
		if(pieces != null && pieces.size() > 0){
			for (int i = 0; i < pieces.size(); i++){
				if(pieces.get(i) instanceof SFBShipGamePiece){
					SFBShipGamePiece ship = (SFBShipGamePiece)pieces.get(i);
					// Turn statuses that mean Energy Allocation is in progress.
					if(ship.getTurnStatus() == 2 ||
					   ship.getTurnStatus() == 4){
						JOptionPane.showMessageDialog(
							null, 
							"You are in the middle of Energy Allocation. You can not add ships during this time.", 
							"Add Unit Failed", 
							JOptionPane.ERROR_MESSAGE
						);

						return false;
					}
				}
			}
		}
		return true;
	}
	/**
	  * Add the currently selected piece.
	  *
	  */
	protected boolean addSelectedPiece( boolean multiple )
	{

		if(!eaCheck()) return false;

		try{

			// Tabs being null or index 0 both mean the tournament list.
			if ( tabs != null && tabs.getSelectedIndex() != 0 )
			{
				if ( tabs.getSelectedIndex() == 1 )
				{
					if ( currentOtherPiece == null )
						return false;
				}
				else if ( tabs.getSelectedIndex() == 2 )
				{
					if ( currentTerrainPiece == null )
						return false;
				}
				else if ( tabs.getSelectedIndex() == 3 )
				{
					if ( currentLibraryPiece == null )
						return false;
				}
			}
			else
			{
				if ( currentPiece == null )
					return false;
			}
	
			// Update the position we are add pieces at.
			String str = position.getText();
			// Empty text leaves the board's add location as it is, and so does a parse that
			// returns null.
			if ( (str != null) && (str.length() > 0) )
			{
				try{
					BoardLocation loc = gc.getGameBoard().getMap().convertStringToBoardLocation( str );		
					if ( loc != null )
						gc.getGameBoard().setAddPieceLocation( loc );
				}
				catch( Throwable e )
				{
					JOptionPane.showMessageDialog(
						this, 
						"The format for the position is bad.",
						"Position Format Error",
						JOptionPane.ERROR_MESSAGE );
					return false;
				}
			}
				
			// Parent for any dialogs launched.
			Component comp = this.getParent();
	
			if (!multiple){
				// Create the game piece object.
				GamePiece gp = createCurrentPiece();
				
				// Check if it is a Tournament Ship Selected
				// and post that to the SSD.
				setTournamentShipFlag( gp );
		
				// Remembered before the add so the next dialog reopens on this tab.
				if ( tabs != null )
					gc.getGameBoard().setProperty( "SFB:selectedPieceListTab", tabs.getSelectedIndex() );

				// Add the piece, prompting the user.
				gc.addPieceWithPrompt( comp, gp, ((JToggleButton.ToggleButtonModel)offBoard.getModel()).isSelected() );

			}else{
				AddMultipleInputDlg dlg = new AddMultipleInputDlg( 
					gc.getGameBoard().notifyFrame(), 
					"Add Multiple Pieces" 
				);

				if (dlg.wasCanceled()) return false;
			
				if ( tabs != null )
					gc.getGameBoard().setProperty( "SFB:selectedPieceListTab", tabs.getSelectedIndex() );

				GamePiece gp = createCurrentPiece();
								
				setTournamentShipFlag( gp );

				// Labels run from startingNumber for numOfUnits pieces: prefix F, start 3 and 2
				// units give F3 and F4. The first is the piece just created; each later one clones
				// the previous piece with a fresh id, so it keeps the tournament flag.
				for (int i=dlg.startingNumber(); i<dlg.startingNumber()+dlg.numOfUnits(); i++){
					if (i != dlg.startingNumber()){
						gp = gp.getClone();
						gp.resetId();
					}
					gp.setLabel(dlg.getPrefix() + i);

					gc.addPieceWithPrompt( comp, gp, ((JToggleButton.ToggleButtonModel)offBoard.getModel()).isSelected() );
				}
			}
		}catch(Throwable th){
			th.printStackTrace();
		}

		return true;
	}

	/**
	 * Creates a piece from the current selection of the active tab, where any index above 2 means
	 * the library; callers must first check that selection is non-null, as addSelectedPiece does.
	 */
	protected GamePiece createCurrentPiece(){
		GamePiece gp; 
	
		if ( tabs != null && tabs.getSelectedIndex() != 0 )
		{
			if ( tabs.getSelectedIndex() == 1 )
				gp = currentOtherPiece.createGamePiece();
			else if ( tabs.getSelectedIndex() == 2 )
				gp = currentTerrainPiece.createGamePiece();
			else
				gp = currentLibraryPiece.createGamePiece();
		}
		else
			gp = currentPiece.createGamePiece();
		
		return gp;
	}

	/**
	 * Ships from the Tournament and Other tabs, or from the single list when tabs is null, are
	 * flagged as tournament ships; Terrain/Monsters and Library ships are not, and non-ship pieces
	 * are left untouched.
	 */
	protected void setTournamentShipFlag(GamePiece gp){
		if ( !(gp instanceof SFBShipGamePiece) )
			return;

		if ( tabs != null && tabs.getSelectedIndex() != 0 )
		{
			if ( tabs.getSelectedIndex() == 1 )
				((SFBShipGamePiece)gp).getSSD().setTournamentShip( true );
			else
				((SFBShipGamePiece)gp).getSSD().setTournamentShip( false );
		}
		else
			((SFBShipGamePiece)gp).getSSD().setTournamentShip( true );
	}

	/**
	 * Add and Add Multiple keep the dialog open for more adds; Close clears the board's add
	 * location and hides the dialog.
	 */
	public void actionPerformed( ActionEvent e )
	{
		if( e.getActionCommand().equals( ACTION_OK ) )
		{
			if(!addSelectedPiece(false)) return;
			
			if ( tabs != null )
				gc.getGameBoard().setProperty( "SFB:selectedPieceListTab", tabs.getSelectedIndex() );
		}
		else if( e.getActionCommand().equals( ACTION_ADD_MULTIPLE ) )	
		{

			if(!addSelectedPiece(true)) return;

			if ( tabs != null )
				gc.getGameBoard().setProperty( "SFB:selectedPieceListTab", tabs.getSelectedIndex() );
		}
		else if( e.getActionCommand().equals( ACTION_CANCEL ) )
		{
			gc.getGameBoard().setAddPieceLocation( null );
			
			// Close the dialog
			this.setVisible( false );
		}
	}

	/**
	  * Handles a double click on any of the piece lists: the selected piece
	  * is added as if Add was pressed (the dialog stays open).
	  */
  	class MouseHandler extends MouseAdapter implements Serializable
	{

		public void mouseClicked( MouseEvent me )
		{
			if ( me.getSource() == pieceList ||
				   me.getSource() == otherPieceList ||
				   me.getSource() == terrainPieceList ||
				   me.getSource() == libraryPieceList )
			{
				// A click count above 1 covers double and further clicks; the add's result is
				// ignored here.
				if( me.getClickCount() > 1 )
				{
					addSelectedPiece(false);
				}
			}
			
		}
	}

}
