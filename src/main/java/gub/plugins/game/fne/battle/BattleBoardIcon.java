package gub.plugins.game.fne.battle;

import gub.plugins.game.fne.gp.UnitGamePiece;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

/**
 * Label that shows one unit piece's image, scaled to a fixed counter size. Its tooltip always
 * comes from that piece.
 */
public class BattleBoardIcon extends JLabel {
	UnitGamePiece gp;
	Dimension counterSize;

	public Dimension getCounterSize() {
		return counterSize;
	}
	public void setCounterSize(Dimension counterSize) {
		this.counterSize = counterSize;
	}

	// pass in a single gp
	public BattleBoardIcon(UnitGamePiece gp, Dimension counterSize) {
		this.gp = gp;
		this.counterSize = counterSize;
		init(gp);
	}
	
	
	private void init(UnitGamePiece gp) {
		this.setIcon(getImageForGP(gp));
		// Registering the label makes Swing ask for tooltips. The text set here is only a
		// placeholder, because getToolTipText below supplies the real text.
		ToolTipManager.sharedInstance().registerComponent(this);
		this.setToolTipText("text");
		this.setName(gp.getID());
		// The size is pinned in all four forms so layout managers neither stretch nor shrink the
		// counter.
		this.setSize(counterSize);
		this.setPreferredSize(counterSize);
		this.setMinimumSize(counterSize);
		this.setMaximumSize(counterSize);
	}

	protected ImageIcon getImageForGP( UnitGamePiece gp ) {
		// A null piece gives no icon rather than an error.
		if (gp==null) return null;
		ImageIcon icon = null;
		// Failures are logged, never thrown. If getImageIcon returns null the result is null; if
		// scaling fails the icon stays unscaled.
		try {
			icon = gp.getImageIcon();
			// scale the piece image to the counter size
			icon = new ImageIcon(icon.getImage().getScaledInstance(counterSize.width, counterSize.height, 0));
		} catch (Throwable t) {
			System.err.println("Cannot get image icon for " + gp.getPieceName());
			System.err.println("More info" + gp.toString());
			t.printStackTrace();
		}
		return icon;
	}
	
	/**
	 * A hook to reload the icon of this board's GP from outside. It is a cheap
	 * way to update the icon when the code does not know about this board.
	 */
	public void refresh(){
		this.setIcon(getImageForGP( gp ));
	}

	/**
	 * Return the single tooltip text.
	 */
	@Override
	public String getToolTipText() {
		return gp.getSinglePieceToolTipText();
	}

}
