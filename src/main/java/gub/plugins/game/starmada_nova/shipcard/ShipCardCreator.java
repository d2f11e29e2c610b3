/*
 * Renders a ship's record card into an offscreen image from StarmadaShipGamePieceAttributes.
 * createImage draws from top to bottom on a 1000x1000 scratch image, keeping a running y position.
 * It draws the shield and hull damage boxes and the thrust and weapon tracks inside a framed
 * status box, then a framed specials text area, one box row per tracking trait, and a framed
 * weapon table. The scratch image is then copied into a new image sized to the content drawn. The
 * drawing helpers size cells from the bounds of the shared bold 12-point font and return a
 * Dimension, which createImage adds to its running position.
 */
package gub.plugins.game.starmada_nova.shipcard;

import gub.plugins.game.starmada_nova.BatteryWeaponTracking;
import gub.plugins.game.starmada_nova.ShipCardDefinition;
import gub.plugins.game.starmada_nova.SpecialTrait;
import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class ShipCardCreator{

    /**
     * All sizing measures this font's string bounds, and createImage sets it on the graphics, so
     * changing it resizes every cell and row.
     */
    static final Font font = new Font("SansSerif", Font.BOLD, 12);

    /**
     * Pixel gaps and stroke widths: cellSpacing separates cells in a row, lineSpacing separates a
     * label from its table, and tableSpacing separates sections.
     */
    static final int cellSpacing = 6;
    static final int tableSpacing = 30;
    static final int lineSpacing = 6;
    static final int labelIndent = 3;
    static final int boxSpacing = 3;
    static final int outerLineThickness = 3;
    static final int innerLineThickness = 1;     
    
    /**
     * Left edge of the card content and baseline of its first label.
     */
    static final int hullLocX = 10;
    static final int hullLocY = 15;
    
    static final int startStatusBoxX = 5;

    static final int GRID_MAXROW = 3;
    static final int GRID_MAXCOL = 6;

    static final int MAX_SHIELD_ROWS = 5;
    
    /**
     * Draws with the graphics' current font but measures with the static font, so the returned
     * bounds only match while that font is set; callers use the height to step their y position.
     */
    public static Rectangle2D drawString(Graphics2D g, String str, int x, int y){
        g.drawString(str, x, y);
        return font.getStringBounds(str, g.getFontRenderContext()); 
    }

    /**
     * Treats y as the top of a band of the given height and places the baseline to center the text
     * vertically. Example: text height 15 in a band of 21 gives baseline y+18.
     */
    public static void drawString(Graphics2D g, String str, int x, int y, int height){
        Rectangle2D rect = font.getStringBounds(str, g.getFontRenderContext());
        int strX = x;
        int strY = y + (int) rect.getHeight() + ( (height - (int) rect.getHeight() ) / 2); //center on Height
        g.drawString(str, strX, strY); 
    }

    /**
     * Centers in both directions; subtracting the font descent lifts the baseline so descenders
     * stay inside the box. Example: width 40 and text width 20 start the text at x+10.
     */
    public static void drawStringCenter(Graphics2D g, String str, int x, int y, int width, int height){
        Rectangle2D rect = font.getStringBounds(str, g.getFontRenderContext());
        FontMetrics fm = g.getFontMetrics();
        int strX = x + ( (width - (int) rect.getWidth() ) / 2); //center on width
        int strY = y + (int) rect.getHeight() + ( (height - (int) rect.getHeight() ) / 2) - fm.getDescent(); //center on Height
        g.drawString(str, strX, strY); 
    }

    /**
     * Centers horizontally only; the baseline sits one text height below y.
     */
    public static void drawStringCenterLine(Graphics2D g, String str, int x, int y, int width, int height){
        Rectangle2D rect = font.getStringBounds(str, g.getFontRenderContext());
        int strX = x + ( (width - (int) rect.getWidth() ) / 2); //center on width
        int strY = y + (int) rect.getHeight(); // line up with the bottom
        g.drawString(str, strX, strY); 
    }

    /**
     * Greedy word wrap with y as the first baseline. Each word is measured with a trailing space,
     * and when adding it would reach x+width the line drops by the font height plus linespacing
     * and restarts at x.
     */
    public static void drawWrappedString(Graphics g, String s, int x, int y, int linespacing, int width){
        FontMetrics fm = g.getFontMetrics();
        int lineHeight = fm.getHeight();
        int curX = x;
        int curY = y;

        String[] words = s.split(" ");

        for (String word : words)
        {
            //Find out the width of the word.
            int wordWidth = fm.stringWidth(word + " ");

            //If text exceeds the width, then move to next line.
            if (curX + wordWidth >= x + width)
            {
                curY += lineHeight + linespacing;
                curX = x;
            }

            g.drawString(word, curX, curY);

            //Move over to the right for next word.
            curX += wordWidth;
        }
    }
    /**
     * Returns null when attrs is null or the component cannot create an image, for example when it
     * is not displayable. Content drawn past 1000 pixels in either direction is lost when the
     * final copy is made.
     */
    public static Image createImage(JComponent comp, StarmadaShipGamePieceAttributes attrs){
        int width = 1000;
        int height = 1000;
        if (attrs == null){
            return null;
        }
        Image img = comp.createImage(width, height);
        if (img == null) {
            return null;
        }
        Graphics2D g = (Graphics2D) img.getGraphics();
        int currentPos = hullLocY;
        g.setFont(font);
        g.setColor(Color.BLACK);
        // The label's baseline is currentPos; its returned height is used to step down and to
        // place the top of the status frame.
        Rectangle2D rect = drawString(g, "SHIELDS", hullLocX + labelIndent, currentPos);

        Dimension dim = drawTable(g, hullLocX, currentPos + lineSpacing, attrs.getOriginalShieldTrack(), attrs.getShieldTrack());
        // The status frame's top edge sits one text height above the first baseline so the frame
        // encloses the SHIELDS label.
        int startStatusBoxY = hullLocY - (int)rect.getHeight();
        currentPos += dim.height + lineSpacing + (int)rect.getHeight();
        rect = drawString(g, "HULL", hullLocX + labelIndent, currentPos);

        dim = drawTable(g, hullLocX, currentPos + lineSpacing, attrs.getOriginalHullTrack(), attrs.getHullTrack());
        // Card width is twice the hull table width, and every later box uses it, so the card
        // widens with the number of hull groups.
        int widthOfImage = dim.width * 2;
        currentPos += dim.height + lineSpacing + (int)rect.getHeight();
        rect = drawString(g, "THRUST", hullLocX + labelIndent, currentPos);
        dim = drawTrackTable(g, hullLocX, currentPos + lineSpacing, attrs.getEngineTrack(), 0);
        rect = drawString(g, "WEAPONS", hullLocX + labelIndent + dim.width + tableSpacing, currentPos);
        // The weapons table sits right of the thrust table, offset by that table's width plus
        // tableSpacing, and shares its label row; the step below uses only the weapons height,
        // which matches because drawTrackTable height is always cellHeight plus cellSpacing.
        dim = drawTrackTable(g, hullLocX + dim.width + tableSpacing, currentPos + lineSpacing, attrs.getWeaponTrack(), 0);
        currentPos += dim.height + lineSpacing + (int)rect.getHeight();
        
        Stroke savedStroke = g.getStroke();
        g.setStroke(new BasicStroke(outerLineThickness));
        // currentPos already includes one label height past the last table, so that height is
        // taken off to end the frame at the tables.
        g.drawRect(startStatusBoxX, startStatusBoxY ,widthOfImage, currentPos - (startStatusBoxY + (int)rect.getHeight()));
        g.setStroke(savedStroke);
        currentPos += tableSpacing;

        rect = drawString(g, "SPECIALS", hullLocX + labelIndent, currentPos);
        // The specials box is always four text heights tall, whatever the length of the traits
        // string.
        drawTextBox(g, attrs.getSpecialTraits(), startStatusBoxX, currentPos + lineSpacing, widthOfImage, (int)rect.getHeight() * 4);
        currentPos += ((int)rect.getHeight() * 4) + lineSpacing + (int)rect.getHeight() + tableSpacing;
        SpecialTrait[] originalTrackingTraits = attrs.getOriginalTrackingTraitsList();
        SpecialTrait[] trackingTraits = attrs.getTrackingTraitsList();
        // The frame begins at the first trait's label; with no traits it has zero height.
        int startTrackingTraits = currentPos;
        boolean firstTrait = true;
        // The original list supplies each label and total box count, and the current list the
        // remaining count at the same index, so both need the same order and the current list must
        // be at least as long.
        for (int i = 0; i < originalTrackingTraits.length; i++){
            rect = drawString(g, originalTrackingTraits[i].getTrait(), hullLocX + labelIndent, currentPos);
            if (firstTrait){
                //Don't include the title in the box!
                startTrackingTraits -= (int)rect.getHeight();
                firstTrait = false;
            }
            dim = drawTrackableTable(g, hullLocX + labelIndent, currentPos + lineSpacing, originalTrackingTraits[i].getNumOf(), trackingTraits[i].getNumOf());
            currentPos += dim.height + lineSpacing + (int)rect.getHeight();
        }
        int trackingTraitsHeight = currentPos - startTrackingTraits;

        int weaponBoxPositionY = currentPos;
        int weaponBoxWidth = widthOfImage; 
        
        // The weapon title row is drawn above this position, and battery rows start lineSpacing
        // below it.
        weaponBoxPositionY += tableSpacing;
        
        dim = drawWeaponTitle(g, hullLocX, weaponBoxPositionY, weaponBoxWidth);
        
        BatteryWeaponTracking batts[] = attrs.getWeaponBatteries();
        
        weaponBoxPositionY += lineSpacing;
        int startWeapon = weaponBoxPositionY;
        // Each battery adds one row per firing mode.
        for (BatteryWeaponTracking batt : batts){
            dim = drawWeapon(g, hullLocX, weaponBoxPositionY, batt, weaponBoxWidth);
            weaponBoxPositionY += dim.height;
        }

        savedStroke = g.getStroke();
        g.setStroke(new BasicStroke(outerLineThickness));
        g.drawRect(startStatusBoxX, startTrackingTraits ,weaponBoxWidth, trackingTraitsHeight);
        g.drawRect(startStatusBoxX, startWeapon ,weaponBoxWidth, weaponBoxPositionY - startWeapon);
        g.setStroke(savedStroke);
        height = weaponBoxPositionY + tableSpacing;
        width = widthOfImage + hullLocX + 6;
        // The result is 6 pixels larger than the computed size each way; drawImage copies from the
        // top-left corner, cropping the scratch image to that size.
        Image resultImg = comp.createImage(width + 6, height + 6);
        resultImg.getGraphics().drawImage(img, 0, 0, comp);
        return resultImg;
    }

    /**
     * The first baseline is one line height plus lineSpacing below the box top, and the wrap width
     * is narrowed by lineSpacing; the border is drawn after the text using the thick stroke.
     */
    protected static void drawTextBox(Graphics2D g, String str, int x, int y, int width, int height){
        Stroke savedStroke = g.getStroke();
        Rectangle2D rect = font.getStringBounds("XX", g.getFontRenderContext());
        int lineHeight = (int) rect.getHeight() + lineSpacing;
        drawWrappedString(g, str, x + labelIndent, y + lineHeight , lineSpacing, width - lineSpacing);

        g.setStroke(new BasicStroke(outerLineThickness));
        g.drawRect(x, y, width, height);
        g.setStroke(savedStroke);
    }

    /**
     * Draws one group per track cell with originalTrack[i] boxes, filling the first
     * originalTrack[i]-track[i] as damage. Example: original {4,3}, current {1,3} gives 4 boxes
     * with 3 filled, then 3 empty boxes. Each group slot is five cells wide plus spacing, and the
     * returned width is the number of groups times that slot; track must be at least as long as
     * originalTrack.
     */
    protected static Dimension drawTable(Graphics2D g, int x, int y, int[] originalTrack, int[] track){
        Dimension dim = new Dimension();
        Rectangle2D rect = font.getStringBounds("0123456789", g.getFontRenderContext());
        // Cells are square, sized from the text height of the digits.
        int cellWidth = (int) rect.getHeight(); //width is same as height
        int cellHeight = (int) rect.getHeight(); //not an error!
        int groupWidth = (cellWidth + cellSpacing) * 5;
        Stroke savedStroke = g.getStroke();
        g.setStroke(new BasicStroke(innerLineThickness));

        int groupPos = x;
        for (int i = 0; i < originalTrack.length; i++){
            int numOfBoxes = originalTrack[i];
            int markedBoxes = originalTrack[i] - track[i];
            for (int j = 0; j < numOfBoxes; j++){
                g.drawRect(groupPos + (j * (cellWidth + cellSpacing) ) , y , cellWidth, cellHeight);
                if ( j < markedBoxes){
                    g.fillRect(groupPos + (j * (cellWidth + cellSpacing) ) , y , cellWidth, cellHeight);
                }
            }
            groupPos += groupWidth + cellSpacing;
        }
        g.setStroke(savedStroke);
        dim.setSize(groupPos-x, cellHeight + cellSpacing);
        return dim;
    }

    /**
     * Draws one square per track value with the number centered inside; returned width is
     * track.length times cell plus spacing.
     */
    protected static Dimension drawTrackTable(Graphics2D g, int x, int y, int[] track, int index){
        Dimension dim = new Dimension();
        Rectangle2D rect = font.getStringBounds("0123456789", g.getFontRenderContext());
        int cellWidth = (int) rect.getHeight(); //width is same as height
        int cellHeight = (int) rect.getHeight(); //not an error!
        int groupWidth = (cellWidth + cellSpacing) * 5;
        Stroke savedStroke = g.getStroke();
        g.setStroke(new BasicStroke(innerLineThickness));

        for (int i = 0; i < track.length; i++){
            int posX = x + i * (cellWidth + cellSpacing);
            drawStringCenter(g, "" + track[i], posX, y, cellWidth, cellHeight);
            g.drawRect(posX, y, cellWidth, cellHeight);
        }

        g.setStroke(savedStroke);
        dim.setSize(track.length * (cellWidth + cellSpacing), cellHeight + cellSpacing);
        return dim;
    }

    /**
     * Splits one count into groups of up to five boxes placed side by side, filling
     * originalValue-currentValue boxes from the left. Example: original 12, current 7 gives a fill
     * of 5: the first group has 5 boxes all filled, the second 5 empty, and the third 2 empty,
     * because markedBoxes goes to 0 and then -5.
     */
    protected static Dimension drawTrackableTable(Graphics2D g, int x, int y, int originalValue, int currentValue){
        Dimension dim = new Dimension();
        Rectangle2D rect = font.getStringBounds("0123456789", g.getFontRenderContext());
        int cellWidth = (int) rect.getHeight(); //width is same as height
        int cellHeight = (int) rect.getHeight(); //not an error!
        int groupWidth = (cellWidth + cellSpacing) * 5;
        Stroke savedStroke = g.getStroke();
        g.setStroke(new BasicStroke(innerLineThickness));

        int groupPos = x;
        int fillValue = originalValue - currentValue;
        for (int value = 0; value < originalValue; value += 5){
            int maxValue = value + 5;
            if (maxValue > originalValue){
                maxValue = originalValue;
            }
            int numOfBoxes = originalValue - value;
            if (numOfBoxes > 5){
                numOfBoxes = 5;
            }
            int markedBoxes = fillValue - value;
            for (int j = 0; j < numOfBoxes; j++){
                g.drawRect(groupPos + (j * (cellWidth + cellSpacing) ) , y , cellWidth, cellHeight);
                if ( j < markedBoxes){
                    g.fillRect(groupPos + (j * (cellWidth + cellSpacing) ) , y , cellWidth, cellHeight);
                }
            }
            groupPos += groupWidth + cellSpacing;
        }
        g.setStroke(savedStroke);
        dim.setSize(groupPos-x, cellHeight + cellSpacing);
        return dim;
    }

    /**
     * Draws one row per firing mode; the row height is the text height plus cellSpacing, so the
     * returned height is rows times that and is 0 with no modes. Only the first row shows the arc
     * summary, and later modes are prefixed with ">>" to set them apart from it.
     */
    protected static Dimension drawWeapon(Graphics2D g, int x, int y, BatteryWeaponTracking batt, int width){
        Dimension dim = new Dimension();
        Rectangle2D rect = font.getStringBounds("XXXX", g.getFontRenderContext());
        Rectangle2D rangeRect = font.getStringBounds("X-XX-XX-XX-X", g.getFontRenderContext());
        Rectangle2D arcsRect = font.getStringBounds("[WW0][WW0][WW0][WW0][WW0]", g.getFontRenderContext());
        int cellHeight = (int) rect.getHeight() + cellSpacing; 
        int cellWidth = (int) rect.getWidth() + cellSpacing;
        // Range is right-aligned to the box edge and arcs sit just left of it; both column widths
        // come from the measured sample strings, so drawWeaponTitle must use the same math to line
        // up its headings.
        int arcsX = x + width - (int)(rangeRect.getWidth() + arcsRect.getWidth());
        int rangeX = x + width - (int)(rangeRect.getWidth());
        ShipCardDefinition.BatteryWeaponMode[] modes = batt.getModes();
        dim.width = width;
        int cellPos = width - (int) rect.getWidth() - cellSpacing;
        int topBox = y;
        dim.height = cellHeight * modes.length;
        int current = topBox;
        boolean first = true;
        for (ShipCardDefinition.BatteryWeaponMode mode : modes){
            String str = mode.getWeaponType() + " (" + mode.getWeaponTraitsLine() + ")";
            if (!first){
                str = ">> " + str;
            } else {
                drawStringCenter(g, batt.createArcSummary() , arcsX, current, (int)arcsRect.getWidth(), cellHeight);
                first = false;
            }
            // The baseline sits 3 pixels above the bottom of the row.
            g.drawString(str, x + boxSpacing, current + cellHeight - 3);
            drawStringCenter(g, mode.getRangeLine(), rangeX, current, (int)rangeRect.getWidth(), cellHeight);
            current += cellHeight;
        }
        return dim;
    }

    /**
     * Draws the WEAPON, ARCS and RANGE headings one text height above y, in the same columns
     * drawWeapon computes; the returned height is the row height plus one text height.
     */
    protected static Dimension drawWeaponTitle(Graphics2D g, int x, int y, int width){
        Dimension dim = new Dimension();
        Rectangle2D rect = font.getStringBounds("XXXX", g.getFontRenderContext());
        Rectangle2D rangeRect = font.getStringBounds("X-XX-XX-XX-X", g.getFontRenderContext());
        Rectangle2D arcsRect = font.getStringBounds("[WW0][WW0][WW0][WW0][WW0]", g.getFontRenderContext());
        int cellHeight = (int) rect.getHeight() + cellSpacing; 
        int cellWidth = (int) rect.getWidth() + cellSpacing;
        dim.width = width;
        int cellPos = width - (int) rect.getWidth() - cellSpacing;
        int topBox = y;
        int arcsX = x + width - (int)(rangeRect.getWidth() + arcsRect.getWidth());
        int rangeX = x + width - (int)(rangeRect.getWidth());
        dim.height = cellHeight + (int) rect.getHeight();
        drawString(g, "WEAPON", x + boxSpacing, topBox - (int) rect.getHeight(), cellHeight );
        drawStringCenter(g, "ARCS", arcsX, topBox - (int) rect.getHeight(), (int)arcsRect.getWidth(), cellHeight);
        drawStringCenter(g, "RANGE", rangeX, topBox - (int) rect.getHeight(), (int)rangeRect.getWidth(), cellHeight );
        return dim;
    }

}
