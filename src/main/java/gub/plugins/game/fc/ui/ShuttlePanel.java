/*
 * Shows one shuttle piece as an attribute table next to its fighter SSD drawing. The constructor
 * stores the piece and then builds everything in init. The table model reads the piece's attribute
 * object through the plugin's column list, limited to the rows named in rows. createPiecePanel
 * builds the SSD component and keeps it in ssdComponent, which getSSDComponent hands back. The
 * panel is then sized so it can hold that component.
 */
package gub.plugins.game.fc.ui;

import gub.GUB;
import gub.gp.GamePieceAttributeTableModel;
import gub.plugins.game.fc.FighterSSD;
import gub.plugins.game.fc.FighterSSDComponent;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;
import gub.plugins.game.fc.gp.FCShuttleGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ShuttlePanel extends JPanel {
	FCShuttleGamePiece gp;
	JComponent ssdComponent;
	static String[] rows = { "Label", "full_location", "current_speed"};
	GamePieceAttributeTableModel attribModel;

	public ShuttlePanel(FCShuttleGamePiece gp) {
		boolean isAuthorized = gp.isLocalOwner();
		this.gp = gp;
		init();
	}

	/**
	 * The attribute object is cast to FCShuttleGamePieceAttributes for the SSD panel, so the piece
	 * must carry that type.
	 */
	protected void init() {
		attribModel = new GamePieceAttributeTableModel(
            gp.getGameController().getGamePlugin().getColumnsList(),
                                        gp.getAttributeObject(),
                                        rows);
		final JTable table = new JTable(attribModel);
		final JScrollPane pane = new JScrollPane(table);
		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);
		add(createPiecePanel( (FCShuttleGamePieceAttributes) gp.getAttributeObject()), BorderLayout.WEST);
		// Sets the viewport to the table's full preferred size, so the scroll pane shows every row
		// without its own scrolling.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
	}

	protected JPanel createPiecePanel(FCShuttleGamePieceAttributes attribs) {
		FighterSSD ssd = (FighterSSD) attribs.getFighterSSD();
		JPanel panel = new JPanel();
		// With no fighter SSD the WEST area gets an empty panel, and ssdComponent stays null.
		if (ssd == null)
			return panel;
		String baseDir = attribs.getPluginDir();
		ssdComponent = ssd.createUI(attribs.getPluginId() , baseDir, GUB.loadFilesAsResource());
		// Scaling only applies when createUI returns a FighterSSDComponent; other component types
		// keep their own size.
		if (ssdComponent instanceof FighterSSDComponent) {
			((FighterSSDComponent) ssdComponent).setScaling (attribs.getScaling());
			((FighterSSDComponent) ssdComponent).setScale (true);
		}
		ssdComponent.setLocation(0, 0);
		ssdComponent.setBorder(BorderFactory.createLineBorder(Color.black));

		//
		// Grow this panel so that it can hold the SSD component.
		//
		Dimension frameDim = getSize();
		Dimension dim = new Dimension (ssdComponent.getWidth(), ssdComponent.getHeight());
		int width = frameDim.width;
		int height = frameDim.height;

		// A component that reports zero width or height gives no size hint to the wrapper panel.
		// Otherwise the hint is 30 pixels wider and half as tall as the component.
		if (dim.width > 0 && dim.height > 0)
			panel.setSize (ssdComponent.getWidth() + 30, ssdComponent.getHeight()/2);

		panel.setLayout(new BorderLayout());
		panel.add(ssdComponent, BorderLayout.CENTER);
		// Grows this panel's current size to at least the component's size. For example, a 0x0
		// panel holding a 200x150 SSD becomes 200x150, and a larger panel keeps its own size.
		if (width < ssdComponent.getWidth()) 
			width = ssdComponent.getWidth();
		if (height < ssdComponent.getHeight())
			height = ssdComponent.getHeight();
		setSize(width, height);
		return panel;
	}

	public FCShuttleGamePiece getGamePiece() {
		return gp;
	}
	
	/**
	 * Code to get the ssd Component
	 * @return JComponent
	 */
	public JComponent getSSDComponent() {
		// Returns null until createPiecePanel has built a component, and stays null if the piece
		// has no SSD.
		return ssdComponent;
	}
	
}
