/*
 * Builds the prompt for placing a seeking weapon. The player picks one of their own units as
 * launcher, a designator on it, a weapon type from that designator, the pseudo and ballistic
 * flags, a target, and free-text special orders. On OK these values are copied onto the
 * seeking-weapon piece before the parent dialog finishes. Choices cascade through item listeners:
 * a new launching unit refills the designators, a new designator refills the types, and a new type
 * resets the speed field and the pseudo box. The controls are built in getAdditionalFields and
 * must exist before the constructor calls postInit, which sets boxType from the piece's weapon
 * type and only then attaches the designator and type listeners.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.FCGameBoardAttributes;
import gub.plugins.game.fc.FCPlugin;
import gub.plugins.game.fc.SSD;
import gub.plugins.game.fc.expendable.ExpendableType;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.Plasma;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import pd.pfranz.ui.JTextComboPanel;

public class FCSeekingWeaponPromptDlg extends FCMovingPromptDlg implements ItemListener  {

    /**
     * Holds GamePieceListInfo wrappers for the user's own pieces; the gp of its selected item is
     * the launching unit that most methods here read.
     */
    protected JComboBox GamePieceListInfo;
    protected JCheckBox ballistic;
    protected JCheckBox pseudo;
    protected JTextComboPanel typeUsed;
    protected JTextComboPanel launchingFrom;
    protected JTextArea special_orders;
    protected JTextComboPanel targetPanel;
    /**
     * SSD box type used for every designator and expendable lookup; postInit overwrites this
     * default with the type derived from the piece's seeking weapon type.
     */
    protected int boxType= 3;

    public FCSeekingWeaponPromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
        super(frame, title, game, gp);
        postInit();
    }
        
    protected JComponent getAdditionalFields() {
        JPanel outerPanel= new JPanel();
        JPanel labelPanel = new JPanel();
        JPanel fieldPanel = new JPanel();
        FCSeekingWeaponGamePiece pc= (FCSeekingWeaponGamePiece) gp;

        GamePieceListInfo= new JComboBox();
        ballistic= new JCheckBox("Ballistic ?", false);
        pseudo= new JCheckBox("Pseudo ?", false);
        special_orders= new JTextArea();
        typeUsed= new JTextComboPanel();
        launchingFrom= new JTextComboPanel();
        targetPanel= new JTextComboPanel();
        
        // The listener is attached before the list is filled, so when Swing selects the first item
        // added to the empty combo box, fillFromSelectedUnit already runs; the pseudo box starts
        // from the piece's stored flag.
        GamePieceListInfo.addItemListener(this);
        ((JToggleButton.ToggleButtonModel)(pseudo.getModel())).setSelected(pc.getPseudo());
        
        fillGamePieceListInfo(GamePieceListInfo);
        fillTargetUnit();
                // Ballistic starts unchecked, which matches ToggleBallistic's initial false flag.
                ballistic.addItemListener( new ToggleBallistic());

        outerPanel.setLayout( new BorderLayout());
        fieldPanel.setLayout( new BoxLayout( fieldPanel, BoxLayout.Y_AXIS));
        fieldPanel.add(addField( "Select Launching Unit :", GamePieceListInfo));
        fieldPanel.add(addField( "Type :", typeUsed));
        fieldPanel.add(addField( null, pseudo));
        fieldPanel.add(addField( "Launching From? :", launchingFrom));
        fieldPanel.add(addField( null, ballistic));
        fieldPanel.add(addField( "Target :", targetPanel));

        outerPanel.add( fieldPanel, BorderLayout.NORTH);
        outerPanel.add( special_orders, BorderLayout.CENTER);
        return addSuperComponent( super.getAdditionalFields(), outerPanel);
    }

    /**
     * Runs from the constructor once all controls exist. It sets boxType, fills the designators
     * for the selected launcher and the types for the current designator, then attaches the
     * designator and type listeners, so these first fills do not pass through them.
     */
    protected void postInit() {
        FCSeekingWeaponGamePiece pc= (FCSeekingWeaponGamePiece) gp;

        boxType= SSD.getBoxTypeFromString( pc.getSeekingWeaponType());
        fillFromSelectedUnit();
        fillTypes();

        launchingFrom.addItemListener(new SelectLauncher());
        typeUsed.addItemListener(new SelectType());
    }

    /**
     * Lists the labels of all game pieces except turn and slip markers as possible targets and
     * preselects the first ship the local user does not own; when the game returns no piece list,
     * the target panel is left unfilled.
     */
    void fillTargetUnit() {
        Vector pcs= game.getGamePieces(true);
        Vector vec= new Vector();
        String enemyShip= null;

        if (pcs == null) return;
        for (int i=0; i<pcs.size(); i++) {
            GamePiece gp= (GamePiece) pcs.elementAt(i);
            if (pcs.elementAt(i) instanceof FCMiscGamePiece) {
                String type= ((FCMiscGamePiece)pcs.elementAt(i)).getType();
                if ("Point of Turn".equals(type) ||
                    "Point of Slip".equals(type))
                    continue;
            }
            vec.addElement( gp.getLabel());
            if (enemyShip == null && gp instanceof FCShipGamePiece && !gp.isLocalOwner()) {
                enemyShip= gp.getLabel();
            }
        }
        targetPanel.setData(vec);
        if (enemyShip != null) {
            targetPanel.setSelectedItem(enemyShip);
        }
    }

    /**
     * Offers the pieces whose owner attribute equals the current user name as launchers.
     */
    void fillGamePieceListInfo( JComboBox box) {
        Vector pcs= game.findGamePieceExistsByAttribute("owner",
                                                        GUB.getGUB().getUserName(),
                                                        2);
        FCSeekingWeaponGamePiece pc= (FCSeekingWeaponGamePiece) gp;
        int select= 0;

        if (pcs == null) {
            launchingFrom.setText("");
            return;
        }
        for (int i=0; i<pcs.size(); i++) {
            // Matched against IDs; if several match, the last one wins.
            if (pc.getLaunchUnitId()!=null &&
                pc.getLaunchUnitId().equals(((GamePiece)pcs.elementAt(i)).getID()))
                select= i;
            box.addItem( new GamePieceListInfo((GamePiece)pcs.elementAt(i)));
        }

        // Designators are filled from the matched unit, or from the first unit when no ID matches,
        // and only if that unit is a ship; for example, with three owned pieces and the stored
        // launch ID on the third, select is 2.
        if (pcs.size() > 0 && pcs.elementAt(select) instanceof FCShipGamePiece) {
            fillLaunchingFrom((FCShipGamePiece) pcs.elementAt(select));
        } else {
            launchingFrom.setText("");
        }

        // A piece that already records a launching unit is locked to it: the box is disabled and
        // set to the matched index.
        if (pc.getLaunchUnitId() != null && pc.getLaunchUnitId().length()>0) {
            box.setEnabled(false);
            if (select < pcs.size()) {
                box.setSelectedIndex(select);
            }
        }
        pcs= null;
    }

    void fillLaunchingFrom( FCShipGamePiece ship) {
        launchingFrom.setData(ship.getDesignators(boxType));
    }

    /**
     * Fills the type list with the string form of each ExpendableTypeDef the ship holds for this
     * box type and designator. When there are none, the null or empty vector is passed straight
     * through and the speed field and pseudo box are left as they are.
     */
    void fillTypes( FCShipGamePiece ship, String desig) {
        Vector vec= ship.getExpendableTypeDef( boxType, desig);
        if (vec == null || vec.size() == 0) {
            typeUsed.setData( vec);
        } else {
            Vector types= new Vector();
            for (int i=0; i<vec.size(); i++) {
                types.addElement(((ExpendableTypeDef)vec.elementAt(i)).toString());
            }
            typeUsed.setData( types);
            selectSpeed( ship, desig);
            selectPseudo( ship, desig);
        }
    }

    /**
     * Matches the type list's current text against each def's string form and copies that def's
     * speed into the inherited speed field; nothing changes if the ship reports no expendable type
     * or defs for the designator, or if no entry matches.
     */
    void selectSpeed( FCShipGamePiece ship, String desig) {
        Vector vec= ship.getExpendableTypeDef( boxType, desig);
        String type= ship.getExpendableType( boxType, desig);
        ExpendableType expendable;
        String selected;

        if (type == null || vec == null || vec.size()<=0) {
            return;
        }
        selected= typeUsed.getText();
        if (selected == null) return;
        expendable= ExpendableType.getType(type);
        for (int i=0; i<vec.size(); i++) {
            if (selected.equals( ((ExpendableTypeDef) vec.elementAt(i)).toString())) {
                speed.setText(""+((ExpendableTypeDef)vec.elementAt(i)).getSpeed());
                return;
            }
        }
    }

    void setPseudo( boolean value) {
        ((JToggleButton.ToggleButtonModel)(pseudo.getModel())).setSelected(value);
    }

    /**
     * Uses the same match as selectSpeed: a matched Plasma def sets the pseudo box from its own
     * pseudo flag, and any other matched def clears it.
     */
    void selectPseudo( FCShipGamePiece ship, String desig) {
        Vector vec= ship.getExpendableTypeDef( boxType, desig);
        String type= ship.getExpendableType( boxType, desig);
        ExpendableType expendable;
        String selected;
        ExpendableTypeDef selTypeDef;

        if (type == null || vec == null || vec.size()<=0) {
            return;
        }
        selected= typeUsed.getText();
        if (selected == null) return;
        expendable= ExpendableType.getType(type);
        for (int i=0; i<vec.size(); i++) {
            if (selected.equals( ((ExpendableTypeDef) vec.elementAt(i)).toString())) {
                selTypeDef= (ExpendableTypeDef) vec.elementAt(i);
                if (selTypeDef instanceof Plasma) {
                    setPseudo(((Plasma)selTypeDef).isPseudo());

                } else {
                    setPseudo(false);
                }
                return;
            }
        }
    }

    /**
     * Returns the name to store as the piece's type: the string of Plasma.convertToReal for a
     * matching Plasma def, the def's own string for any other match, and the type list text
     * unchanged otherwise.
     */
    protected String trimPseudo( FCShipGamePiece ship, String desig) {
        Vector vec= ship.getExpendableTypeDef( boxType, desig);
        String type= ship.getExpendableType( boxType, desig);
        ExpendableType expendable;
        String selected;

        if (type == null || vec == null || vec.size()<=0) {
            return typeUsed.getText();
        }
        selected= typeUsed.getText();
        if (selected == null) return selected;
        expendable= ExpendableType.getType(type);
        for (int i=0; i<vec.size(); i++) {
            if (selected.equals( ((ExpendableTypeDef) vec.elementAt(i)).toString())) {
                ExpendableTypeDef oldDef= (ExpendableTypeDef) vec.elementAt(i);
                ExpendableTypeDef newDef= oldDef;
                if (oldDef instanceof Plasma) {
                    newDef= Plasma.convertToReal((Plasma)oldDef);
                }
                return newDef.toString();
            }
        }
        return typeUsed.getText();
    }

    /**
     * Resolves the ship's expendable type name for this box type and designator through
     * ExpendableType.getType, or returns null when the ship reports none.
     */
    ExpendableType getExpendableType( FCShipGamePiece ship, String desig) {
        String type= ship.getExpendableType( boxType, desig);
        if (type != null) {
            return ExpendableType.getType(type);
        } else {
            return null;
        }
    }

    /**
     *  sets the size of this dialog.
     */
    public void initSize() {
        setSize(200, 300);
    }

    /**
     * With a ship as launcher, the stored type name comes from trimPseudo, but the def line and
     * base speed come from the def whose string equals the given type text. So for a pseudo plasma
     * the real name is stored together with the pseudo entry's line and speed. Without a ship
     * launcher, the text is stored as given.
     */
    protected void setTypeForPiece( FCSeekingWeaponGamePiece pc, String type) {
        Vector vec;

        if (type == null) return;
        if (GamePieceListInfo.getSelectedItem() != null &&
            ((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp instanceof FCShipGamePiece) {
            pc.setType(trimPseudo(
                            (FCShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp,
                            launchingFrom.getText()));
            getExpendableType(
                        (FCShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp,
                        launchingFrom.getText());
            vec= ((FCShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp).
                                           getExpendableTypeDef( boxType,
                                                                 launchingFrom.getText());
            if (vec != null) {
                for (int i=0; i<vec.size(); i++) {
                    if (vec.elementAt(i) != null &&
                        type.equals( ((ExpendableTypeDef)vec.elementAt(i)).toString())) {
                        pc.setTypeDefLine( ((ExpendableTypeDef)vec.elementAt(i)).createLine());
                        pc.setBaseSpeed(((ExpendableTypeDef)vec.elementAt(i)).getSpeed());
                        break;
                    }
                }
            }
            
        } else {
            pc.setType(type);
        }
    }

    /**
     * Copies the dialog's values onto the piece before the parent handleOk runs: the target text,
     * special orders, launcher ID, type, pseudo flag, the current turn impulse as launch time, and
     * the designator it was launched from.
     */
    public void handleOk( ActionEvent e) {
        FCSeekingWeaponGamePiece pc= (FCSeekingWeaponGamePiece) gp;
        FCPlugin plugin= (FCPlugin) game.getGamePlugin();

        pc.setTarget( targetPanel.getText());
        try {
            // Reads the whole document text; on BadLocationException the piece keeps its previous
            // special orders.
            Document doc= special_orders.getDocument();
            pc.setSpecialOrders( doc.getText(0, doc.getLength()));
        } catch(BadLocationException ex) {
        }

        // With no launcher selected, the piece keeps its previous launch unit ID.
        if (GamePieceListInfo.getSelectedItem() != null) {
            pc.setLaunchUnitId(((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp.getID());
        }

        setTypeForPiece( pc, typeUsed.getText());

        pc.setPseudo( ((JToggleButton.ToggleButtonModel)(pseudo.getModel())).isSelected());
        FCGameBoardAttributes.TurnImpulse impulse= plugin.getCurrentTurnImpulse();
        pc.setImpulseLaunched(impulse.toUserString());
        pc.setLaunchedFrom( launchingFrom.getText());
        
        super.handleOk(e);
    }

    /**
     * Clears the type text when no launcher is selected; a launcher that is not a ship leaves the
     * list as it is.
     */
    protected void fillTypes() {
        if (GamePieceListInfo.getSelectedItem() == null) {
            typeUsed.setText("");
            return;
        }
        if (((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp instanceof FCShipGamePiece) {
            fillTypes( (FCShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp,
                       launchingFrom.getText());
        }
    }

    /**
     * Refills designators only when the selected launcher is a ship; otherwise the previous
     * designator list stays.
     */
    protected void fillFromSelectedUnit() {
        if (GamePieceListInfo.getSelectedItem() == null) {
            return;
        }
        if (((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp instanceof FCShipGamePiece) {
            fillLaunchingFrom( (FCShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp);
        }
    }

    /**
     * Reacts only to SELECTED, so a launcher change refills designators once rather than again on
     * the old item's deselect event.
     */
    public void itemStateChanged( ItemEvent e ) {
           if (e.getStateChange() == ItemEvent.SELECTED) {
                fillFromSelectedUnit();
           }
    }
    /**
     * The flag flips on every checkbox event, one per check or uncheck, so it follows the box's
     * state from its unchecked start and switches the target panel to its text field while
     * checked.
     */
    class ToggleBallistic implements ItemListener {
        boolean isBallistic;
             
        public void itemStateChanged(ItemEvent e) {
            isBallistic= !isBallistic;
            targetPanel.setUseTextField(isBallistic);
        }
    }

    /**
     * A newly selected designator refills the type list for the selected launcher.
     */
    class SelectLauncher implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                fillTypes();
            }
        }
    }

    /**
     * A newly selected type updates the speed field and pseudo box from the matching def of the
     * selected ship launcher.
     */
    class SelectType implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                if (((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp
                    instanceof FCShipGamePiece) {
                    selectSpeed((FCShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp,
                                 launchingFrom.getText());
                    selectPseudo((FCShipGamePiece)((GamePieceListInfo)GamePieceListInfo.getSelectedItem()).gp,
                                 launchingFrom.getText());
                }
            }
        }
    }
}
