/*
 * Shows a ship's battery as a progress bar whose maximum is the available battery and whose value
 * is the battery left, both read from the piece. The panel registers as the piece's listener and
 * refreshes on piece events. A single-attribute update touches only the affected bound, while a
 * whole-piece update or change reloads both.
 */
package gub.plugins.game.fc.ui;

import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.plugins.game.fc.gp.FCShipGamePiece;

import javax.swing.BorderFactory;

import pd.pfranz.ui.ProgressPanel;

/**
 * Displays the current status of the batteries for the selected unit.
 */
public class BatteryStatusPanel extends ProgressPanel implements PieceListener  {
    /**
     * Ship whose battery is shown; the constructor registers this panel with it before init reads
     * from it.
     */
    FCShipGamePiece gp;
    
    public BatteryStatusPanel(FCShipGamePiece gp) {
        super("Battery :",'B');
        gp.addPieceListener(this);
        this.gp = gp;
        init();
    }
    
    protected void init() {
        // The available battery is truncated to an int for the bar maximum, e.g. 4.7 becomes 4.
        setMaximum((int)gp.getBatteryAvailable());
        setValue(gp.getBatteryLeft());
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    }
    
    public void pieceEvent(PieceEvent pe) {
        if(PieceEvent.PIECE_UPDATE.equals(pe.getType())) {
            // check to see if the hidden was updated
            if("hidden".equals(pe.getAttribute())) {
                // The values of "hidden" are treated as strings naming hidden attributes; when a
                // battery attribute name is in the old value but not the new one, that data has
                // become visible, so the bar is reloaded.
                String oldValue = (String) pe.getOldValue();
                String newValue = (String) pe.getNewValue();
                // Both values must be non-null; if either is null, nothing is refreshed.
                if(pe.getOldValue() != null && pe.getNewValue() != null) {
                    // check to see if the definition of what is hidden changed
                    if(oldValue.indexOf("btty_available") >= 0 &&
                        newValue.indexOf("btty_available") < 0) {
                        // it did
                        setMaximum((int)gp.getBatteryAvailable());
                        setValue(gp.getBatteryLeft());
                    }
                    // check to see if we are now visable again
                    if(oldValue.indexOf("btty_left") >= 0 &&
                        newValue.indexOf("btty_left") < 0) {
                        // yes
                        setMaximum((int)gp.getBatteryAvailable());
                        setValue(gp.getBatteryLeft());
                    }
                }
            } else if("btty_available".equals(pe.getAttribute())) {
                Double newValue  = (Double) pe.getNewValue();
                // The maximum is re-read from the piece rather than taken from the event value.
                setMaximum((int)gp.getBatteryAvailable());
            } else if ("btty_left".equals(pe.getAttribute())) {
                Double newValue = (Double) pe.getNewValue();
                // The event value is cast to Double, and the battery left is taken directly from
                // the event.
                setValue(newValue.doubleValue());
            }
            
        } else if (PieceEvent.PIECE_UPDATE_ALL.equals(pe.getType())
            || PieceEvent.PIECE_CHANGE.equals(pe.getType())
        ) {
            
            // A full update or a piece change reloads both bounds from the piece.
            setMaximum((int)gp.getBatteryAvailable());
            setValue(gp.getBatteryLeft());
            
        }
        
    }
}
