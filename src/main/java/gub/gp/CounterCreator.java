/*
 * Builds square counter images of a given pixel size, filled with a background color, and
 * optionally saves them as PNG files. Centered text is word-wrapped with a LineBreakMeasurer and
 * capped at maxLines lines. The leftover height is split into equal gaps above, between and below
 * the lines. Left- and right-aligned single-line helpers place text around a given center y. Those
 * helpers use a size-based fudge offset.
 */
package gub.gp;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class CounterCreator {


	public CounterCreator() {
	}

	public BufferedImage createBlankCounter(int size, Color backColor) {
        // TYPE_3BYTE_BGR has no alpha channel, so every pixel of the counter is opaque.
        BufferedImage image = new BufferedImage(size,size,BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = image.createGraphics();
        g.setColor(backColor);
        g.fillRect(0,0,size,size);
        return image;
    }

	public BufferedImage createCenteredTextCounter(int size, Color foreColor, Color backColor, Font font, String text, int maxLines) {
		Graphics2D g;
    	BufferedImage image;

    	image = createImage(size);
    	g = (Graphics2D) image.getGraphics();
    	
    	// The background is filled first so the text is drawn on top of it.
    	fillBack(g,size,backColor);
        renderCounterCenteredText(g,font, size, foreColor, text, maxLines);

        return image;
    }

	protected BufferedImage createImage(int size) {
		BufferedImage image;
		
		image = new BufferedImage(size,size,BufferedImage.TYPE_3BYTE_BGR);
        image.createGraphics();
        
        return image;
	}

	protected void fillBack(Graphics2D g, int size, Color color) {
		g.setColor(color);
        g.fillRect(0,0,size,size);
	}
	protected int getFudgeFactor(Font font, int size) {
		// Integer division: a 100-pixel counter gives 2, and any size under 50 gives 0.
		return size/50;
	}
    /**
     * renders counter's text, wrapped to at most maxLines lines and centered in the counter
     * @param g - graphics context to draw into
     * @param font - font of the text
     * @param size - width and height of the counter
     * @param color - text color
     * @param text - text to render
     * @param maxLines - maximum number of lines
     */
    protected void renderCounterCenteredText(Graphics2D g, Font font, int size, Color color,String text, int maxLines) {
        // Set centered text
        g.setFont(font);
        g.setColor(color);

        // The attribute map carries only the font, so the measured line layouts use the same font
        // that g draws with.
        Hashtable map = new Hashtable();

        map.put(TextAttribute.FONT, font);

        // AttributedString rejects empty text when attributes are given, so text must not be
        // empty.
        AttributedString fleetParagraph = new AttributedString(text, map);

        AttributedCharacterIterator paragraph = fleetParagraph.getIterator();

        int paragraphStart = paragraph.getBeginIndex();
        int paragraphEnd = paragraph.getEndIndex();

        FontRenderContext frc = g.getFontRenderContext();

        LineBreakMeasurer lineMeasurer = new LineBreakMeasurer(paragraph, frc);

        ArrayList layoutList = new ArrayList();
        
        // Wrapping width is 95% of the counter; for example, a size of 100 wraps at 95 pixels.
        float breakWidth = (float) (size * 0.95); // used 95% of size
        float totalHeight = 0;
        TextLayout layout;
        lineMeasurer.setPosition(paragraphStart);
        // Stops when all text is laid out or maxLines lines exist; any remaining text is dropped
        // without notice.
        while ((lineMeasurer.getPosition() < paragraphEnd) && (layoutList.size() < maxLines)) {
            layout = lineMeasurer.nextLayout(breakWidth);

            layoutList.add(layout);
            totalHeight += layout.getAscent() + layout.getDescent() + layout.getLeading();
        }
        
        // Splits the unused height into one more gap than there are lines. For example, size 100
        // with two lines totaling 60 gives 40/3 ≈ 13.3. Text taller than the counter makes the gap
        // negative.
        float extraLineSpace = (size - totalHeight)/(layoutList.size()+1);

        int y = (int) extraLineSpace;
        for (int i=0; i<layoutList.size();i++) {
        	layout = (TextLayout) layoutList.get(i);
            // Centers each line horizontally: an advance of 40 in a 100-pixel counter gives x = 50
            // - 20 = 30.
            int x = (int) ((size/2) - (layout.getAdvance()/2.0f));
            // Moves y from the top of the line down to its baseline before drawing.
            y = (int) (y + layout.getAscent());
            
            layout.draw(g, x, y);
            // Moves past this line's descent and leading plus one gap to the top of the next line;
            // the int casts truncate at each step.
            y = (int) (y + (extraLineSpace + layout.getDescent() + layout.getLeading()));
        }
    }
    protected void renderLeftText(Graphics2D g,Font font, int size,  Color textColor, int leftX, int centerY, String text) {
        g.setFont(font);
        
        g.setColor(textColor);
        FontMetrics metrics;
        metrics = g.getFontMetrics();
        
        int fudgefactor = getFudgeFactor(font,size);
        
        // Puts the baseline half an ascent below centerY, minus the fudge. For example, with
        // centerY 50, ascent 12 and size 100: 50 + 6 - 2 = 54.
        int y = centerY + (metrics.getAscent()/2) - fudgefactor;
        
        g.drawString(text, leftX, y);
    }
    protected void renderRightText(Graphics2D g,Font font, int size,  Color textColor, int rightX, int centerY, String text) {
        g.setFont(font);
        
        g.setColor(textColor);
        FontMetrics metrics;
        metrics = g.getFontMetrics();

        int width = metrics.stringWidth(text);
        int fudgefactor = getFudgeFactor(font,size);
        
        int y = centerY + (metrics.getAscent()/2) - fudgefactor;
        
        // Subtracting the string width makes the text end at rightX.
        g.drawString(text, rightX - width, y);
    }
    protected void save(String filename, BufferedImage image) {
    	File output = new File(filename);
    	try {
    		File parent = output.getParentFile();
    		// Missing parent directories are created first, so ImageIO can write to a new folder.
    		if (parent != null) parent.mkdirs();
    		ImageIO.write(image, "PNG", output );
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public void saveBlankCounter(String filename, int size, Color backColor) {
    	BufferedImage image = createBlankCounter(size, backColor);
    	save(filename,image);
    }
    public void saveCenteredTextCounter(String filename, int size, Color foreColor, Color backColor, Font font, String text, int maxLines) {
    	BufferedImage image = createCenteredTextCounter(size, foreColor, backColor, font, text, maxLines);
    	save(filename,image);
    }
}
