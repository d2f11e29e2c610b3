/*
 * Attribute store for SFB pieces. It adds race, unit type, EW and loaned EW strings and a BPV
 * Integer to the inherited attributes and lists the string ones as info columns. It also derives a
 * "total_ew" display value by summing two "ecm/eccm" pairs through the nested EWStatus parser.
 * decode expects the serialized form to carry race and BPV as the last two '|'-separated fields
 * after the inherited data.
 */
package gub.plugins.game.sfb.gp;

import gub.GameController;
import gub.gp.CalcFacingGamePieceAttributes;
import gub.gp.GamePiece;

import java.awt.Color;
import java.util.Vector;

import pd.pfranz.util.ValueUtil;

public class SFBBaseGamePieceAttributes extends CalcFacingGamePieceAttributes
{
	static final long serialVersionUID = 4737124289659158250L;
	
	public SFBBaseGamePieceAttributes()
	{
		super();
	}
	
	public SFBBaseGamePieceAttributes(GamePiece gp)
	{
		super(gp);
	}
	
	protected void initAttributes()
	{
		super.initAttributes();
		
		// Defaults make a new piece read "" for these strings and 0 for BPV rather than null.
		setAttribute("ew_status","");
		setAttribute("loaned_ew","");
		setAttribute("race","");
		setAttribute("unit_type","");

		setAttribute("bpv",new Integer(0));
	}
	
	public Vector getInfoColumns()
	{
		Vector vec = super.getInfoColumns();
		vec.addElement("race");
		vec.addElement("unit_type");
		vec.addElement("ew_status");
		vec.addElement("loaned_ew");
		return(vec);
	}

	public String getUnitLabel(String id)
	{
		GameController gc = getGameController();
		// Without a controller the id is echoed back; a known piece with a null label gives "",
		// and an unknown id is returned unchanged.
		if (gc == null) return(id);
		GamePiece gp = gc.getGamePiece(id);
		if (gp != null)
		{
			if (gp.getLabel() != null)
			{
				return(gp.getLabel());
			}
			return("");
		}
		else
		{
			return(id);
		}
	}
	
	public Color getRotateBackground()
	{
		return(new Color(252,252,252));
	}

	public void setUnitType(String type)
	{
		setAttribute("unit_type",type);
	}
	
	public String getUnitType()
	{
		return((String)getAttribute("unit_type"));
	}

	public String getRace()
	{
		return((String)getAttribute("race"));
	}
	
	public String getEWStatus()
	{
		return((String)(getAttribute("ew_status")));
	}
	
	public void setEWStatus(String str)
	{
		setAttribute("ew_status",str);
	}
	
	public void hideEWStatus()
	{
		// EW status is hidden or shown through the inherited hidden-attribute mechanism rather
		// than by clearing its value.
		addHiddenAttribute("ew_status");
	}
	
	public void showEWStatus()
	{
		removeHiddenAttribute("ew_status");
	}

	
	public String getLoanedEWStatus()
	{
		return((String)(getAttribute("loaned_ew")));
	}
	
	public void setLoanedEWStatus(String str)
	{
		setAttribute("loaned_ew",str);
	}

	public static class EWStatus
	{
		private int ecm;
		private int eccm;
		
		public EWStatus()
		{
		}
		
		public EWStatus(String ew)
		{
			// Null or empty input leaves both ECM and ECCM at 0.
			if (ew == null) return;
			if ("".equals(ew)) return;
			
			int index = ew.indexOf('/');
			// Without a slash the whole string is ECM and ECCM stays 0: "3" gives 3/0, while "3/2"
			// gives ECM 3 and ECCM 2.
			if (index < 0)
			{
				ecm = ValueUtil.getIntValue(ew);
			}
			else
			{
				ecm = ValueUtil.getIntValue(ew.substring(0,index));
				eccm = ValueUtil.getIntValue(ew.substring(index+1));
			}
		}

		public int getEcm()
		{
			return(ecm);
		}
		public void setEcm(int ecm)
		{
			this.ecm = ecm;
		}
		public int getEccm()
		{
			return(eccm);
		}
		public void setEccm(int eccm)
		{
			this.eccm = eccm;
		}
		
		public String toString()
		{
			return(ecm+"/"+eccm);
		}
	}
	
	public String getFormattedAttribute(String name)
	{
		// override for the total
		if ("total_ew".equals(name))
		{
			EWStatus ew = new EWStatus(getEWStatus());
			EWStatus loanedEw = new EWStatus(getLoanedEWStatus());

			// Sums each part separately: EW "3/2" and loaned "1/0" produce "4/2".
			return((ew.getEcm()+loanedEw.getEcm())+"/"+(ew.getEccm()+loanedEw.getEccm()));
		}
		return(super.getFormattedAttribute(name));
	}
	
	public boolean decode(String s,String pluginId)
	{
		// Input with no '|' is rejected before any attribute changes.
		if (s.indexOf("|") < 0) return(false);
		
		// Parse out bpv first!
		String bpv = s.substring(s.lastIndexOf("|")+1);
		// For "base|Alpha|120", BPV is "120" and s becomes "base|Alpha". The race is then "Alpha"
		// and the inherited decode receives "base". The input must contain at least two '|'.
		s = s.substring(0,s.lastIndexOf("|"));
		
		// Parse out race next
		String race = s.substring(s.lastIndexOf("|")+1);
		
		// The inherited decode runs first, so the race and BPV set below override anything it
		// wrote to those keys.
		boolean ret = super.decode(s.substring(0,s.lastIndexOf("|")),pluginId);
		System.out.println("SFBBaseGamePieceAttributes.decode: race = "+race);
		setAttribute("race",race);
		// BPV text that is not a valid integer throws NumberFormatException here, after race has
		// already been set.
		setAttribute("bpv",Integer.valueOf(bpv));
		return(ret);
	}
	
}
