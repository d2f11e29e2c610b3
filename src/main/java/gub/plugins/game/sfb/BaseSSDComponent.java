/*
 * Abstract Swing component that draws an SSD image, optionally scaled, and lets subclasses handle
 * mouse clicks while in an edit mode. When scaling is on, the image uses a fixed factor if scaling
 * is above zero, otherwise it is fitted to the component keeping its aspect ratio; getScaleX and
 * getScaleY expose that factor so clicks map back to image coordinates and the attached
 * SSDUserInterface paints its boxes at the same scale. setMode attaches the click listener only
 * while the mode differs from SSDModify.NO_MODE. Box selection listeners are notified one by one,
 * each call isolated so a failing listener doesn't stop the rest.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.event.SSDBoxSelectionEvent;
import gub.plugins.game.sfb.event.SSDBoxSelectionListener;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Base class for all SSD components.
 */
public abstract class BaseSSDComponent extends JComponent
{
  protected ImageIcon img;
  /**
   * Overlay variant returned by getSSDImage only when showCopyrightText is set; cleared whenever a
   * new image is set.
   */
  protected Image transImg;
  protected int editMode;
  protected boolean loadAsResource;
  protected boolean showCopyrightText = false;
  
  /**
   * scale turns scaling on; a scaling above 0 fixes the factor, otherwise the image is fitted to
   * the component's size.
   */
  private boolean scale = false;
  private double scaling = 0.0;
  
  
  /**
   * Box selection listeners; a set, so adding the same listener twice registers it once.
   */
  protected HashSet listeners = new HashSet();
  protected MouseListener listener = new MouseClicked();

  SSDUserInterface ssdUI;
  
  /**
   * Resets the overlay and resizes the component to the new image; a null icon leaves the size
   * unchanged.
   */
  public final void setImageIcon(ImageIcon img)
  {
    this.img = img;
    this.transImg = null;
    
    if(img == null)
    {
      return;
    }
    
    resizeImage();
  }
  
  public final void addSSDBoxSelectionListener(SSDBoxSelectionListener listener)
  {
    listeners.add(listener);
  }
  
  public final void removeSSDBoxSelectionListener(SSDBoxSelectionListener listener)
  {
    listeners.remove(listener);
  }
  
  protected final void fireSSDBoxSelectionListeners(int x, int y)
  {
    if(listeners.size() == 0)
    {
      return;
    }
    
    // One event object is shared by all listeners; a listener's exception is printed and the loop
    // goes on.
    SSDBoxSelectionEvent e = new SSDBoxSelectionEvent(this, x, y);
    Iterator iter = listeners.iterator();
    while(iter.hasNext())
    {
      SSDBoxSelectionListener listener = (SSDBoxSelectionListener)iter.next();
      try
      {
        listener.selectBox(e);
      }
      catch(Throwable t)
      {
        t.printStackTrace();
      }
    }
  }
  
  protected void setSsdUserInterface(SSDUserInterface ui)
  {
    this.ssdUI = ui;
  }

  /**
   * The scale equal to scaled width divided by actual width.
   * 
   * @return the horizontal scale.
   */
  protected double getScaleX()
  {
    if (!isScale())
    {
      return 1.0;
    }
    
    // A fixed factor wins; otherwise the ratio of the fitted width to the image width, e.g. a
    // 400-wide image shown 200 wide gives 0.5.
    if(scaling > 0.0)
    {
      return scaling;
    }
    
    return getScaledWidth()/(double)img.getIconWidth();
  }
  
  /**
   * The scale equal to scaled height divided by actual height.
   * 
   * @return the vertical scale.
   */
  protected double getScaleY()
  {
    if (!isScale())
    {
      return 1.0;
    }
    
    if(scaling > 0.0)
    {
      return scaling;
    }
    return getScaledHeight()/(double)img.getIconHeight();
  }
  
  /**
   * The scaled width is the width of the visible portion of the image.
   * 
   * @return the scaled width.
   */
  protected double getScaledWidth()
  {
    // In fit mode, the width that fills the component's height at the image's aspect ratio, capped
    // at the component width; e.g. a 400x800 image in a 300x300 component: aspect 2, 300/2 = 150,
    // under the cap, so 150.
    double calcWidth = 0.0;
    if(scaling <= 0.0)
    {
      double aspectRatio = (double)img.getIconHeight()/(double)img.getIconWidth();      
      calcWidth = getHeight()/aspectRatio;
    }
    else
    {
      calcWidth = img.getIconWidth() * scaling;
    }
    
    if((int)calcWidth > getWidth())
    {
      return getWidth();
    }
    
    return calcWidth;
  }
  
  /**
   * The scaled height is the height of the visible portion of the image.
   * 
   * @return the scaled height.
   */
  protected double getScaledHeight()
  {
    // Picks the limiting dimension the same way as getScaledWidth: if the height-fitted width
    // exceeds the component width, the height is scaled from the width; otherwise the full
    // component height is used. E.g. an 800x400 image in 300x300: aspect 0.5, height-fitted width
    // 600 > 300, so 0.5 * 300 = 150.
    double calcWidth = 0.0;
    double calcHeight = 0.0;
    
    if(scaling <= 0.0)
    {
      double aspectRatio = (double)img.getIconHeight()/(double)img.getIconWidth();
      calcHeight = aspectRatio * getWidth();
      calcWidth = getHeight()/aspectRatio;
    }
    else
    {
      calcHeight = img.getIconHeight() * scaling;
      calcWidth = img.getIconWidth() * scaling;
    }
    
    if((int)calcWidth > getWidth())
    {
      return calcHeight;
    }

    return getHeight();
  }

  
  /**
   * Get the image with any alpha images overlaid.
   * 
   * @return The SSD image.
   */
  protected Image getSSDImage()
  {
    if(!showCopyrightText)
      return img.getImage();

    if (transImg != null) 
      return transImg;

    return img.getImage();
  }
  
  public Image capture()
  {
    Dimension dim = getSize();
    // Paints the component and its children into an offscreen image of the current size; the
    // graphics context is disposed even if painting throws.
    Image captureImage = createImage (dim.width, dim.height);
    Graphics g = captureImage.getGraphics();
    g.setClip (0, 0, dim.width, dim.height);
    try
    {
      paintAll (g);
    }
    finally
    {
      g.dispose();
    }
    return captureImage;
  }
  
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    if (img == null)
      return;
    
    Image image = getSSDImage();

    Graphics2D g2 = (Graphics2D)g;
    float alpha = 1.0f;
    Composite composite = g2.getComposite();
    
    // The whole area is filled first so parts not covered by a fitted image show the background
    // colour.
    g2.setColor(getBackground());
    g2.fillRect(0, 0, getWidth(), getHeight());

    // Alpha 1.0 with SrcAtop for the image; the previous composite is restored before the boxes
    // are painted.
    g2.setComposite(AlphaComposite.SrcAtop.derive(alpha));

    if(isScale())
    {
      double calcHeight = 0.0;
      double calcWidth = 0.0;
      
      if(scaling > 0.0)
      {
        calcHeight = img.getIconHeight() * scaling;
        calcWidth = img.getIconWidth() * scaling;

        g.drawImage(image, 0, 0, (int)calcWidth, (int)calcHeight, null);
      }
      else
      {
        double aspectRatio = (double)img.getIconHeight()/(double)img.getIconWidth();
        calcHeight = aspectRatio * getWidth();
        calcWidth = getHeight()/aspectRatio;

        // Same limiting-dimension test as getScaledWidth and getScaledHeight, so the drawn size
        // matches the scale passed to paintBoxes.
        if((int)calcWidth > getWidth())
        {
          g.drawImage(image, 0, 0, getWidth(), (int)calcHeight, null);
        }
        else
        {
          g.drawImage(image, 0, 0, (int)calcWidth, getHeight(), null);
        }
      }
    }
    else
    {
      g.drawImage(image, 0, 0, null);
    }

    g2.setComposite(composite);

    if(ssdUI != null)
    {
      // Box painting is limited to the part of the clip inside the component's bounds.
      Rectangle clipRect = g.getClipBounds();
      
      Dimension dim = getSize();
      Rectangle bndRect = new Rectangle(0, 0, dim.width, dim.height);
      clipRect = clipRect.intersection(bndRect);
      ssdUI.paintBoxes(g, clipRect, getScaleX(), getScaleY());
    }
  }
  
  public void update()
  {
    repaint();
  }
  
  public void setMode(int mode)
{
  // The listener is added only when moving from NO_MODE to another mode and removed on the move
  // back, so switching between two edit modes doesn't register it twice.
  if(editMode == mode)
  {
    return;
  }
  
  if(mode == SSDModify.NO_MODE)
  {
    removeMouseListener(listener);
  }
  else if(mode != SSDModify.NO_MODE)
  {
    if (editMode == SSDModify.NO_MODE)
    {
      addMouseListener(listener);
    }
  }
  
  editMode = mode;
}

  
  public int getMode()
  {
    return editMode;
  }


  protected abstract Rectangle editMouseClick(int x, int y);
  
  /* Adapters */
  class MouseClicked extends MouseAdapter 
  {
    public void mouseClicked(MouseEvent e) 
    {
      // Divides by the current scale to turn screen coordinates into unscaled image coordinates;
      // e.g. a click at x=100 with scale 0.5 reaches editMouseClick as 200. A returned rectangle
      // is repainted.
      Rectangle rect = editMouseClick((int)((double)e.getX()/getScaleX()), 
                    (int)((double)e.getY()/getScaleY()));
      if(rect != null)
      {
        repaint(rect.x, rect.y, rect.width, rect.height);
      }
    }
    public void mousePressed(MouseEvent e) 
    { 
    }
    public void mouseReleased(MouseEvent e) 
    {
      
    }
    public void mouseEntered(MouseEvent e) 
    {
      
    }
    public void mouseExited(MouseEvent e) 
    {

    }
  }
  
  public double getScaling()
  {
    return scaling;
  }

  public void setScaling(double scaling)
  {
    this.scaling = scaling;
    resizeImage();
  }

  /**
   * Pins the size, preferred, minimum and maximum sizes to the image's natural size, or to that
   * size times scaling when scaling is on with a positive factor; fit mode keeps the natural size.
   */
  protected void resizeImage()
  {
    if(img == null)
    {
      return;
    }
    
    Dimension dim = new Dimension();
    dim.width = img.getIconWidth();
    dim.height = img.getIconHeight();

    if(getScaling() > 0.0 && isScale())
    {
      dim.width = (int) (img.getIconWidth() * scaling);
      dim.height = (int) (img.getIconHeight() * scaling);
    }
    
    setSize(dim.width, dim.height);
    setPreferredSize(dim);
    setMinimumSize(dim);
    setMaximumSize(dim);
  }

  /**
   * Pins all four size properties to the given size, regardless of the image.
   */
  public void setImageSize(int width, int height)
  {
    Dimension dim = new Dimension();
    
    dim.width = width;
    dim.height = height;
    
    setSize(dim.width, dim.height);
    setPreferredSize(dim);
    setMinimumSize(dim);
    setMaximumSize(dim);
  }
  
  public boolean isScale()
  {
    return scale;
  }

  public void setScale(boolean scale)
  {
    this.scale = scale;
    resizeImage();
  }


}
