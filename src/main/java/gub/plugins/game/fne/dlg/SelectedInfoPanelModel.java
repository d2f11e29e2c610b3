/*
 * Holds the filter behind a selected-pieces summary and recomputes that summary from the
 * controller's pieces whenever the filter is replaced or refreshSummary is called. A null table
 * model stands for no filtering, through NoFilter.
 */
package gub.plugins.game.fne.dlg;

import gub.GameController;
import gub.gp.filter.Filter;
import gub.gp.filter.FilterConstructorRow;
import gub.gp.filter.FilterConstructorTableModel;
import gub.gp.filter.NoFilter;
import gub.plugins.game.fne.gp.FNEPiecesSummary;
import gub.plugins.game.fne.gp.UnitGamePiece;

import java.util.ArrayList;

public class SelectedInfoPanelModel
{
	private FilterConstructorTableModel model = null;
	private String name;
	
	/**
	 * Marked transient so Java serialization skips the controller and the derived summary.
	 */
	private transient GameController controller;
	private transient FNEPiecesSummary summary;
	

	public SelectedInfoPanelModel (GameController controller)
	{
		this.controller = controller;
		refreshSummary();
	}
	
	public FilterConstructorTableModel getFilterConstructorTableModel()
	{
		return model;
	}
	
	public void setFilterConstructorTableModel (FilterConstructorTableModel value)
	{
		this.model = value;
		refreshSummary();
	}
	
	public GameController getGameController()
	{
		return controller;
	}
	
	public Filter getFilter()
	{
		if (this.model == null)
			return new NoFilter();
		else
			return this.model.constructedFilter();
	}
	
	public void setFilter (ArrayList<FilterConstructorRow> rows)
	{
		if (rows == null)
			this.model = new FilterConstructorTableModel (this.controller);
		else
			this.model = new FilterConstructorTableModel (this.controller, rows);
			
		refreshSummary();
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName (String value)
	{
		this.name = value;
	}
	
	/**
	 * Replaces the summary with a fresh one built from the controller's pieces that pass
	 * getFilter, so controller must already be set, as the constructor ensures.
	 */
	public void refreshSummary()
	{
		this.summary = new FNEPiecesSummary();
		UnitGamePiece[] pieces = (UnitGamePiece[]) this.controller.getGamePieces (false).toArray (new UnitGamePiece[0]);
		
		this.summary.addShips (this.controller.filterGamePiecesByFilter (pieces, this.getFilter()));
	}
	
	public FNEPiecesSummary getSummary()
	{
		return this.summary;
	}
}
