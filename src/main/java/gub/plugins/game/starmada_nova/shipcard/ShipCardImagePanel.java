package gub.plugins.game.starmada_nova.shipcard;

import gub.plugins.game.starmada_nova.gp.StarmadaShipGamePieceAttributes;

import pd.pfranz.ui.JImagePanel;

/**
 * Panel for providing an image for ships.
 */
public class ShipCardImagePanel extends JImagePanel {
  private StarmadaShipGamePieceAttributes gamePieceAttribute;

  /**
   * Constructor for the ShipCardImagePanel object
   *
   * @param attrs The ship attributes shown by this panel
   */
  public ShipCardImagePanel(StarmadaShipGamePieceAttributes attrs) {
    // Only stores the attributes; no image is built until one of the setters runs.
    gamePieceAttribute = attrs;
    setStyle(3);
  }

  /**
   * Gets the attrs attribute of the ShipCardImagePanel object
   *
   * @return The attrs value
   */
  public StarmadaShipGamePieceAttributes getAttrs() {
    // Returns the same field as getGamePieceAttribute.
    return gamePieceAttribute;
  }

  /**
   * Sets the attrs attribute of the ShipCardImagePanel object
   *
   * @param gamePieceAttribute The new attrs value
   */
  public void setAttrs(StarmadaShipGamePieceAttributes gamePieceAttribute) {
    this.gamePieceAttribute = gamePieceAttribute;
    // Rebuilds the image from the new attributes; setGamePieceAttribute does the same.
    setImage(ShipCardCreator.createImage(this, gamePieceAttribute));
  }

  /**
   * Gets the gamePieceAttribute attribute of the ShipCardImagePanel object
   *
   * @return The gamePieceAttribute value
   */
  public StarmadaShipGamePieceAttributes getGamePieceAttribute() {
    return gamePieceAttribute;
  }

  /**
   * Sets the gamePieceAttribute attribute of the ShipCardImagePanel object
   *
   * @param gamePieceAttribute The new gamePieceAttribute value
   */
  public void setGamePieceAttribute(StarmadaShipGamePieceAttributes gamePieceAttribute) {
    this.gamePieceAttribute = gamePieceAttribute;
    setImage(ShipCardCreator.createImage(this, gamePieceAttribute));
  }

}
