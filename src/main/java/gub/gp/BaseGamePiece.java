/*
 * Offers a component-like API (location, size, bounds, colors, border, tooltip, painting) without
 * being a Swing component. Location, size, background, border, opacity, enabled flag and tooltip
 * text are stored in plain fields. Painting, event and sizing methods are empty bodies.
 * createImage depends on getParent, which returns null here.
 */
package gub.gp;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;
import javax.swing.border.Border;

public class BaseGamePiece {
	/**
	 * A new piece starts at (0,0) with size 0 by 0 and a black background.
	 */
	Point pt;
	Dimension size;
	Color clr;
	
	
	public BaseGamePiece() { 
		pt = new Point(); 
		size = new Dimension();
		clr = Color.black;
	}
	public void enableEvents(long l) {}
	public Container getParent() { return null; }
	
	public void setFont(Font font) {}
	public void setCursor(Cursor cursor) {}
	
	/**
	 * Returns the stored Point itself; setLocation replaces it rather than changing it, so a Point
	 * obtained earlier keeps the old coordinates.
	 */
	public Point getLocation() {return pt; }
	public int getX() { return pt.x; }
	public int getY() { return pt.y; }

	/**
	 * Set location directly.
	 * 
	 * @param x
	 * @param y
	 */
	public void setLocation(int x, int y) {
		pt = new Point(x,y);
	}
	
	/**
	 * setSize and setBounds do nothing, so the size stays 0 by 0 unless it is changed through the
	 * Dimension returned here.
	 */
	public Dimension getSize() { return size; }
	/**
	 * Builds a new Rectangle on each call, so changing the result never moves or resizes the
	 * piece.
	 */
	public Rectangle getBounds() {return new Rectangle(pt.x, pt.y, size.width, size.height); }
	public int getWidth() { return size.width; }
	public int getHeight() { return size.height; }


	public Color getBackground() { return clr; }
	public void setBackground(Color bgdClr) { clr = bgdClr; }
    /**
     * These take Java defaults, so a new piece reports no border, not opaque and not enabled until
     * the setters are called.
     */
    private Border border;
    private boolean opaque;
    private boolean enabled;
    public Border getBorder() {
        return border;
    }
    public void setBorder(Border border) {
        this.border = border;
    }

	
	public void setBounds(int x , int y, int w, int h) {}
	public void setSize(int w,int h) {}

	
	public void setDoubleBuffered(boolean b) {}
	public void paint(Graphics g) { }
	public void repaint() { }
	
	
	public JToolTip createToolTip() { return null; }
	private String tooltip;
	public String getToolTipText() { return tooltip; }
	public void setToolTipText(String text) { tooltip = text; }

	
	protected void processMouseEvent(MouseEvent me) { }
	/**
	 * Delegates to the parent container, so it needs getParent to return a non-null Container.
	 */
	public Image createImage(int width, int height) {
		return this.getParent().createImage(width,height);
	        
	}
    public boolean isOpaque() {
        return opaque;
    }
    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
