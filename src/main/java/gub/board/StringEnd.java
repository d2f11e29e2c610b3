/*
 * Draws a draggable dot that marks one end of a measuring line. Two ends are paired with
 * setPartner, and the parent calls paintString to draw the line between their centres. Dragging
 * moves the dot by the mouse offset from the point where it was pressed, then repaints the parent
 * so the line follows. saveBoardLocation and moveToSavedLocation let the end be put back where it
 * was.
 */
package gub.board;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * One end of a measuring string: a coloured dot that can be dragged over its parent. The string
 * to the partner end is drawn by the parent (see GameBoard) while painting is on.
 */
public class StringEnd extends JComponent {
    StringEnd partner;
    Color dotColor;
    Color stringColor;
    int stringWidth = 1;
    boolean xor;
    boolean painting = true;
    /**
     * Stays null until saveBoardLocation runs; moveToSavedLocation does nothing before then.
     */
    Point savedLocation;
    /**
     * The press point in the dot's own coordinates; a drag without a recorded press is ignored.
     */
    Point dragStart;

    public StringEnd(int size, Color dot, Color string) {
        dotColor = dot;
        stringColor = string;
        setDotSize(size);
        MouseAdapter drag = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                dragStart = e.getPoint();
            }

            public void mouseDragged(MouseEvent e) {
                if (dragStart == null) {
                    return;
                }
                // Event coordinates are relative to the dot, which moves with each step, so the
                // offset from the press point is added to the current location. For example,
                // pressing at (3,3) and dragging to (8,5) moves the dot by (5,2).
                setLocation(getX() + e.getX() - dragStart.x, getY() + e.getY() - dragStart.y);
                if (getParent() != null) {
                    // The line is drawn by the parent, so the parent must repaint for it to follow
                    // the dot.
                    getParent().repaint();
                }
            }
        };
        addMouseListener(drag);
        addMouseMotionListener(drag);
    }

    public void setPartner(StringEnd partner) {
        this.partner = partner;
    }

    public Color getDotColor() {
        return dotColor;
    }

    public void setDotColor(Color c) {
        dotColor = c;
        repaint();
    }

    public void setDotSize(int size) {
        // The dot's bounds are square, and paintComponent fills an oval inside them.
        setSize(size, size);
    }

    public Color getStringColor() {
        return stringColor;
    }

    public void setStringColor(Color c) {
        stringColor = c;
    }

    public int getStringWidth() {
        return stringWidth;
    }

    public boolean isXOR() {
        return xor;
    }

    public void setXOR(boolean b) {
        xor = b;
    }

    public boolean isPainting() {
        return painting;
    }

    public void setPainting(boolean b) {
        painting = b;
        if (getParent() != null) {
            // Repaints the parent so the line appears or disappears at once.
            getParent().repaint();
        }
    }

    public void saveBoardLocation() {
        savedLocation = getLocation();
    }

    public void moveToSavedLocation() {
        if (savedLocation != null) {
            setLocation(savedLocation);
        }
    }

    /**
     * Draws the string from this end's centre to the partner's centre in the parent's graphics.
     */
    public void paintString(Graphics g) {
        if (!painting || partner == null) {
            return;
        }
        g.setColor(stringColor);
        if (xor) {
            // In XOR mode against black, drawing the same line a second time restores the pixels
            // under it.
            g.setXORMode(Color.black);
        }
        // Each centre comes from the component's bounds with integer division. For example, a
        // 9-pixel dot at (10,20) has its centre at (14,24).
        g.drawLine(getX() + getWidth() / 2, getY() + getHeight() / 2,
                partner.getX() + partner.getWidth() / 2, partner.getY() + partner.getHeight() / 2);
        // Switches back to normal painting so later drawing with the parent's shared Graphics is
        // not XORed.
        g.setPaintMode();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(dotColor);
        g.fillOval(0, 0, getWidth() - 1, getHeight() - 1);
    }
}
