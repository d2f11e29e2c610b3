/*
 * Builds the shuttle-specific fields of the moving-piece prompt and writes them back to the
 * FCShuttleGamePiece when OK is pressed. getAdditionalFields fills every widget from the piece's
 * current values and nests its panel with the parent's extra fields. handleOk copies the widgets
 * to the piece, stamps the launch impulse, then lets the parent finish.
 */
package gub.plugins.game.fc.gp;

import gub.GUB;
import gub.GameController;
import gub.gp.GamePiece;
import gub.gp.GamePieceListInfo;
import gub.plugins.game.fc.FCPlugin;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import pd.pfranz.ui.JTextComboPanel;

/**
 * Prompt for a shuttle or fighter: launching unit, type, mission, speed, squadron, target and
 * special orders, written to the FCShuttleGamePiece on OK.
 */
public class FCShuttlePromptDlg extends FCMovingPromptDlg {

    static final String[] MISSIONS = { "Manned", "Suicide", "Scatter Pack", "Wild Weasel" };
    /**
     * Speeds offered in the speed combo. The combo is not editable, so handleOk always parses one
     * of these.
     */
    static final String[] SPEEDS = { "0", "8", "16", "24", "32" };

    protected JComboBox launchUnit;
    protected JTextField shuttleType;
    protected JComboBox mission;
    protected JComboBox shuttleSpeed;
    protected JTextField squadron;
    protected JTextComboPanel targetPanel;
    protected JTextArea specialOrders;

    public FCShuttlePromptDlg(Frame frame, String title, GameController game, GamePiece gp) {
        super(frame, title, game, gp);
    }

    protected JComponent getAdditionalFields() {
        FCShuttleGamePiece pc = (FCShuttleGamePiece) gp;
        JPanel outerPanel = new JPanel(new BorderLayout());
        JPanel fieldPanel = new JPanel();

        launchUnit = new JComboBox();
        // The blank first entry stands for no launching unit; only ships owned by the current user
        // follow it.
        launchUnit.addItem("");
        Vector pcs = game.findGamePieceExistsByAttribute("owner", GUB.getGUB().getUserName(), 2);
        for (int i = 0; pcs != null && i < pcs.size(); i++) {
            GamePiece unit = (GamePiece) pcs.elementAt(i);
            if (!(unit instanceof FCShipGamePiece))
                continue;
            GamePieceListInfo info = new GamePieceListInfo(unit);
            launchUnit.addItem(info);
            // Preselects the ship whose id matches the piece's stored launch unit; with no match
            // the blank entry stays selected.
            if (unit.getID().equals(pc.getLaunchUnitId()))
                launchUnit.setSelectedItem(info);
        }
        shuttleType = new JTextField(pc.getShuttleType(), 10);
        mission = new JComboBox(MISSIONS);
        // Editable, so a mission outside the list can be typed and kept.
        mission.setEditable(true);
        mission.setSelectedItem(pc.getMission());
        shuttleSpeed = new JComboBox(SPEEDS);
        // If the piece's max speed is not one of SPEEDS, e.g. 10, the non-editable combo keeps its
        // first entry, 0.
        shuttleSpeed.setSelectedItem("" + pc.getMaxSpeed());
        squadron = new JTextField(pc.getSquadronName(), 10);
        targetPanel = new JTextComboPanel();
        Vector labels = new Vector();
        // Target candidates are the labels of every moving piece. The field stays free text, so
        // any text can be entered.
        Vector all = game.getGamePieces(true);
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.elementAt(i) instanceof FCMovingGamePiece)
                labels.addElement(((GamePiece) all.elementAt(i)).getLabel());
        }
        targetPanel.setData(labels);
        targetPanel.setText(pc.getTarget());
        specialOrders = new JTextArea(pc.getSpecialOrders(), 3, 20);

        fieldPanel.setLayout(new BoxLayout(fieldPanel, BoxLayout.Y_AXIS));
        fieldPanel.add(addField("Launching Unit :", launchUnit));
        fieldPanel.add(addField("Type :", shuttleType));
        fieldPanel.add(addField("Mission :", mission));
        fieldPanel.add(addField("Speed :", shuttleSpeed));
        fieldPanel.add(addField("Squadron :", squadron));
        fieldPanel.add(addField("Target :", targetPanel));
        outerPanel.add(fieldPanel, BorderLayout.NORTH);
        outerPanel.add(specialOrders, BorderLayout.CENTER);
        return addSuperComponent(super.getAdditionalFields(), outerPanel);
    }

    public void handleOk(ActionEvent e) {
        FCShuttleGamePiece pc = (FCShuttleGamePiece) gp;

        Object unit = launchUnit.getSelectedItem();
        // Choosing the blank entry leaves the previously stored launch unit id in place rather
        // than clearing it.
        if (unit instanceof GamePieceListInfo)
            pc.setLaunchUnitId(((GamePieceListInfo) unit).getID());
        pc.setShuttleType(shuttleType.getText().trim());
        pc.setMission((String) mission.getSelectedItem());
        // The chosen speed goes to the base speed, not to the max_speed attribute.
        pc.setBaseSpeed(Integer.parseInt((String) shuttleSpeed.getSelectedItem()));
        pc.setSquadronName(squadron.getText().trim());
        pc.setTarget(targetPanel.getText());
        pc.setSpecialOrders(specialOrders.getText());
        FCPlugin plugin = (FCPlugin) game.getGamePlugin();
        // Every OK restamps the launch impulse with the current turn impulse, provided the game
        // has a plug-in.
        if (plugin != null)
            pc.setImpulseLaunched(plugin.getCurrentTurnImpulse().toUserString());

        // Called last so the parent's handling runs after the shuttle values are on the piece.
        super.handleOk(e);
    }
}
