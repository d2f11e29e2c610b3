/*
 * Keeps a plugin's filters in a list and builds an array copy of them when first asked for it.
 * addFilter clears the cached array so the next getFilterArray call rebuilds it with the new
 * filter.
 */
package gub.plugins.game;

import gub.gp.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages filter objects for a plugin.
 */
public class FilterManager {
	ArrayList filters = new ArrayList();
	Filter[] filterArray;

	/**
	 * Construct the manager with the filters.
	 */
	public FilterManager(List<Filter> filterList) {
		// A null list gives a manager with no filters.
		if (filterList!=null) {
			filters.addAll(filterList);
		}
	}

	/**
	 * Add a filter.
	 * @param f Filter instance
	 */
	public void addFilter(Filter f) {
		filters.add(f);
		filterArray = null;
	}

	/**
	 * Returns the list of filters as an array.
	 */
	public Filter[] getFilterArray() {
		if (filterArray!=null) return filterArray;
		filterArray = new Filter[filters.size()];
		filters.toArray(filterArray);
		return filterArray;
	}

	/**
	 * Returns the list of filters as a List.
	 */
	public List getFilters() {
		return filters;
	}
}
