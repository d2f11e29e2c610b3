package gub.board.alarm;

import gub.event.BaseGUBEvent;

import java.io.Serializable;

/**
* An alarm criteria used to tests of an GUBEvent matches.&nbsp;
* The users of the alarm criteria will ask for an
* AlarmCriteria (such as UserDefined) will be able to provide
* a list of criteria that an alarm would match.&nbsp; These
* include choices such as: ==, <, >, >=, <=, between, & not between.
*
* Your alarm class could implement its own criteria to test
* values in a GUBEvent and give access to the user to change some value
* within the Alarm that could be used to match a GUBEvent. The CriteriaPanel
* GUI might be used to help such edits.
*
* @see CriteriaPanel
*
*/
public abstract class AlarmCriteria implements Serializable {
	// ---------- static
	private static final long serialVersionUID = 6949406187314791133L;

	//---------------------------------------------------------------------------
	/** check to see if the given GUBEvent matches the ones the user has requested */
	public abstract boolean match(Alarm alarm, BaseGUBEvent event);
}
