/*
 * Holds one faction's serializable settings: display colors, one- and three-letter abbreviations,
 * a shipyard location, a treasury and an economy form, each set through plain accessors. Equality
 * rests on the name alone, and sync copies every other field from another faction so an existing
 * instance can be refreshed in place. The faction's hexes are not stored here but looked up on
 * demand from the game controller's terrain pieces.
 */
package gub.plugins.game.fne;

import gub.GameController;
import gub.plugins.game.fne.tp.NationPiece;
import gub.tp.TerrainPiece;

import java.awt.Color;
import java.io.Serializable;
import java.util.List;

import pd.pfranz.form.Form;
import pd.pfranz.map.BoardLocation;

/**
 * Player Color and Home Region linked together
 */
public class FactionInfo implements Serializable {

	/**
	 * Fixed serialization id; a change makes factions serialized under the old id fail to
	 * deserialize.
	 */
	static final long	serialVersionUID	= -7881421891918308097L;

	protected String				name;
	public String getName() {
        return name;
    }
    public void setName(String s) {
        this.name = s;
    }
	
    
    protected Form econForm = null;
    public Form getEconForm() {
        return econForm;
    }
    public void setEconForm(Form value) {
        econForm = value;
    }
	
	protected Color			backColor		= new Color(0, 0, 0);
	public Color getBackColor() {
		return backColor;
	}
	public void setBackColor(int r, int g, int b) {
		backColor = new Color(r, g, b);
	}
	public void setBackColor(Color c) {
		backColor = c;
	}
	
	protected Color			foreColor		= new Color(0, 0, 0);
	public Color getForeColor() {
		return foreColor;
	}
	public void setForeColor(int r, int g, int b) {
		foreColor = new Color(r, g, b);
	}
	public void setForeColor(Color c) {
		foreColor = c;
	}
	
	/**
	 * Null means no separate owner color was set, and getHexOwnerColor then falls back to the
	 * background color, so setting it back to null restores that fallback.
	 */
	protected Color			hexOwnerColor	= null;
	public Color getHexOwnerColor() {
		if (hexOwnerColor == null) {
			return getBackColor();
		}
		return hexOwnerColor;
	}
	public void setHexOwnerColor(Color c) {
		hexOwnerColor = c;
	}
	public void setHexOwnerColor(int r, int g, int b) {
		setHexOwnerColor(new Color(r, g, b));
	}
	
	protected String				abbr3;
    public String getAbbr3() {
        return abbr3;
    }
    public void setAbbr3(String s) {
        abbr3 = s;
    }
    
    
    protected String				abbr1;
    public String getAbbr1() {
        return abbr1;
    }
    public void setAbbr1(String s) {
        abbr1 = s;
    }
    
    
    protected BoardLocation			shipyard;
	public BoardLocation getShipyard() {
		return shipyard;
	}
	public void setShipyard(BoardLocation loc) {
		shipyard = loc;
	}
	
	protected float	treasury;
	public float getTreasury() {
		return treasury;
	}
	public void setTreasury(float f) {
		treasury = f;
	}

	/**
	 * Get the list of hexes that are part of a nation.
	 * The Nation has to be defined as terrain.
	 * 
	 * @param gc
	 *            GameController
	 * @return BoardLocation[]
	 */
	public BoardLocation[] getNationProvinceHexes(GameController gc) {
		// Finds terrain pieces whose Nation attribute equals this faction's name; only the first
		// NationPiece among them supplies the hexes, and an empty array comes back when no
		// NationPiece matches.
		List list = gc.findTerrainPieceExistsByAttribute("Nation", this.name, false);
		if (list.size() == 0) {
			return new BoardLocation[0];
		}
		for (int i = 0; i < list.size(); i++) {
			TerrainPiece tp = (TerrainPiece) list.get(i);
			if (tp instanceof NationPiece) {
				NationPiece np = (NationPiece) tp;
				return np.getHexes();
			}
		}
		return new BoardLocation[0];
	}
	
	public FactionInfo(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FactionInfo)) {
			return false;
		}
		FactionInfo f = (FactionInfo) o;
		// Only the names are compared, with the other faction's name as the receiver, so that name
		// must be non-null; colors, treasury and the rest play no part.
		return f.name.equals(name);
	}

	/**
	 * Copies every field except name from the given faction; its shipyard must be non-null and
	 * goes through clone() rather than being shared directly, while the colors and econForm are
	 * shared by reference.
	 */
	public void sync(FactionInfo faction) {
		this.abbr1 = faction.abbr1;
		this.abbr3 = faction.abbr3;
		this.backColor = faction.backColor;
		this.foreColor = faction.foreColor;
		this.hexOwnerColor = faction.hexOwnerColor;
		this.shipyard = (BoardLocation) (faction.shipyard.clone());
		this.treasury = faction.treasury;
		this.econForm= faction.econForm;
	}
	
}
