package gub.gp;

import gub.GameController;
import gub.plugins.game.GamePlugin;

import java.awt.Frame;
import java.awt.event.ActionListener;

import pd.sgbeal.ui.UIUtils;

/**
 * Dialog box to display a single game piece's attributes
 *
 */
public class SinglePieceAttributeDlg extends AttributeDlg implements ActionListener {
    GamePlugin.ColumnDescriptionList colList;

    /**
     * @param frame Parent frame window
     * @param colList Column descriptions used for the headings
     * @param ac Game piece to has the attributes
     * @param attributes List of attributes to display
     * @param title Title of the dialog box
     * @param modal True if the dialog needs to be modal
     */
    public SinglePieceAttributeDlg(Frame frame,
            GamePlugin.ColumnDescriptionList colList,
            AttributeContainer ac, String[] attributes,
            String title, boolean modal) {
        // colList must be set before init, because init builds the table model from it.
        super(frame, title, modal);
        this.colList = colList;
        init(ac, attributes);
    }

    /**
     * @param gc Game controller containing game pieces
     * @param ac Gam piece
     * @param attributes List of attributes to display
     * @param title Title of the dialog
     * @param modal True if the box ought to be modal
     */
    public SinglePieceAttributeDlg(GameController gc, AttributeContainer ac,
            String[] attributes, String title, boolean modal) {
        // The parent frame and column list both come from the controller.
        this(gc.getGamePanel().getFrame(),
                gc.getGamePlugin().getColumnsList(),
                ac, attributes, title, modal);
    }

    /**
     * @param gc Game controller containing game pieces
     * @param ac Game piece
     * @param attributes List of attributes to display
     * @param title Title of the dialog
     */
    public SinglePieceAttributeDlg(GameController gc, AttributeContainer ac,
            String[] attributes, String title) {
        this(gc, ac, attributes, title, true);
    }

    /**
     * For a modal dialog show() blocks until it is closed. Otherwise this returns at once.
     */
    protected void init(AttributeContainer ac, String[] attributes) {
        init(new GamePieceAttributeTableModel(colList, ac, attributes));
        pack();
        UIUtils.centerDialog(this);
        show();
    }

}
