package gub.board.alarm;

import gub.event.BaseGUBEvent;

import java.awt.Frame;
import java.io.Serializable;

//------------------------------------------------------------------------------
//
/**
* An alarm class defines criteria and what to so when these criteria are matched.
*
*
* @see DlgAlarmList
*
*/
//
//------------------------------------------------------------------------------
public abstract class Alarm implements Serializable {
	// ---------- static
	static final long serialVersionUID = 5968371886269331603L;
	/**
	 * Status values. UNFIRED and FIRED_REPEAT both keep the alarm testing events. FIRED_NOREPEAT
	 * makes testCriteriaAndDisplay skip every event until reset() is called.
	 */
	public static final short UNFIRED          = 0; /* reset */
	public static final short FIRED_NOREPEAT   = 1;
	public static final short FIRED_REPEAT     = 2;

	// ---------- instance

	/** determines if alarm is repeating or "fire once" */
	boolean isRepeating;

	/** present status of the alarm */
	short status;

	/** message to display when this alarm fires */
	String message;

	/** user defined type of this alarm */
	short kind;

	/**
	 * Not transient, so a parent alarm is serialized along with its child.
	 */
	private Alarm parentAlarm;

	/** criteria for this alarm */
	AlarmCriteria criteria;

	/** a key used to find alarms of this type */
	String key;

	/** reference to the alarm controller that manages this alarm after the alarm was registered. */
	transient AlarmController ac;

	// ---------------------------------------------------------------------------
	// CTOR

	public Alarm(short kind) {
		// Subclasses built by AlarmDefinition.createAlarm need a public no-argument constructor,
		// which has to pass its own kind here.
		this.kind = kind;
	}

	// ---------------------------------------------------------------------------
	/** return the kind of alarm this object is.
	* @see AlarmDefinition
	*/
	public short getKind() {
		return kind;
	}

	// ---------------------------------------------------------------------------
	/** 
	* return alarm controller attached to this object when it was registered.
	* @see AlarmController
	*/
	public AlarmController getAlarmController() {
		return ac;
	}

	// ---------------------------------------------------------------------------
	/**
	* called when alarm is registered. The AlarmController is stored in this alarm.
	*	@param ac AlarmController that has registered this alarm.
	*/
	public void registeredHandler(AlarmController ac) {
		// ac is transient, so after deserialization it is null until this runs again.
		// registerAlarms does that for every alarm held by the game board.
		this.ac = ac;
	}

	// ---------------------------------------------------------------------------
	/**
	* Called when an alarm is removed from the given AlarmController.
	* @param ac AlarmController that is unregistering this alarm.
	*/
	public abstract void unregisteredHandler(AlarmController ac);

	// ---------------------------------------------------------------------------
	/** 
	* returns an edit window used to edit an alarm 
	* @param owner the owning frame for the edit window.
	* @param ac the AlarmController that is editing the alarm.
	*/
	public abstract AlarmEditDlg editDialog(Frame owner, AlarmController ac);

	// ---------------------------------------------------------------------------
	/** show the message to the user. Override this if you ever want to do 
	* something different. A good example is not to actually show the
	* message, but instead send it somewhere else. In this way, you expose
	* the location of the message and which method to "display" it, such
	* as using the displayAlarmMessage() method.
	*/
	protected boolean displayAlarmMessage(){
		// Needs registeredHandler to have run first; until then ac is null and this call throws.
		// The returned value decides the status set in testCriteriaAndDisplay.
		return ac.displayAlarmMessage(getMessage(), isRepeating());
	}

	// ---------------------------------------------------------------------------
	/** sent to the parent alarms when a child alarm "matches".
	* should notify the user that the alarm matched. The default behavior
	* of this method is to call the method displayAlarmMessage(). 
	* @return should return true always if the user wants it repeated.
	* if the user doesn't want this repeated, return false;
	* @see #displayAlarmMessage
	*/
	protected boolean notifyOfMatch(Alarm alarm) {
		// The default ignores the child and shows this parent's own message. It asks about
		// repeating only if the parent itself is repeating.
		return displayAlarmMessage();
	}

	// ---------------------------------------------------------------------------
	/** test if alarm is fired and displays 
	* message if fired. 
	* @see AlarmCriteria
	*/
	protected void testCriteriaAndDisplay(BaseGUBEvent event) {
		// A one-shot alarm that has already fired ignores every event until reset().
		if (getStatus() == FIRED_NOREPEAT)
			return;

		if (matchCriteria(event)) {
			boolean result = false;
			// if this is a child alarm, notify the parent of the match
			// and let the parent handle the user notification.
			if (getParentAlarm() != null)
				result = getParentAlarm().notifyOfMatch(this);
				else {
					// perform the default alarm notification.
					result = displayAlarmMessage();
				}
				// The child's status comes from the parent's answer, not from the child's own
				// repeating flag. Example: a non-repeating display always returns false, so the
				// status becomes FIRED_NOREPEAT.
				setStatus(result ? FIRED_REPEAT : FIRED_NOREPEAT);
		}
	}

	// ---------------------------------------------------------------------------
	/**
	*	Test the criteria of the alarm.
	*	@param event The event that is trying to match the criteria of this alarm.
	* @return true if the criteria matches the given event, false otherwise.
	*/
	protected boolean matchCriteria(BaseGUBEvent event) {
		// An alarm with no criteria matches every event.
		if (criteria == null)
			return true;
		return criteria.match(this, event);
	}

	// ---------------------------------------------------------------------------
	/** return the criteria that has been assigned by the alarm. */
	public AlarmCriteria getCriteria() {
		return criteria;
	}

	// ---------------------------------------------------------------------------
	/** set the criteria that this alarm should test when an event comes along.
	* @param value the new criteria.
	*/
	public void setCriteria(AlarmCriteria value) {
		this.criteria = value;
	}

	// ---------------------------------------------------------------------------
	/** return true if this alarm is an event that repeats over and over. False if
	* once this alarm event is fired, remove the alarm from the list of alarms 
	* being considered.
	*/
	public boolean isRepeating() {
		return isRepeating;
	}

	// ---------------------------------------------------------------------------
	/** set whether this alarm will continue to be called if the alarm
	* criteria matches an event. If it is true, then the alarm will keep
	* alarming if an event matches the criteria.
	*/
	public void setRepeating(boolean repeating) {
		isRepeating = repeating;
	}

	// ---------------------------------------------------------------------------
	/** return the present status of the alarm */
	public short getStatus() {
		return status;
	}

	// ---------------------------------------------------------------------------
	/** reset the status of an alarm. For one time alarms, this method
	* is used to reset the alarm to it's UNFIRED state so the alarm
	* can be used again.
	*/
	public void reset() {
		setStatus(UNFIRED);
	}

	// ---------------------------------------------------------------------------
	/** set the status of the alarm */
	protected void setStatus(short newStatus) {
		status = newStatus;
	}

	// ---------------------------------------------------------------------------
	/**
	* Gets or sets the message string that will be displayed when this alarm
	* is activated.
	*/
	public void setMessage(String msg) {
		message = msg;
	}

	/** return the message that will be displayed when an alarm is fired. */
	public String getMessage() {
		return message;
	}

	// ---------------------------------------------------------------------------
	/**
	* get or set the key that is used to find an alarm. A alternative way of looking
	* for an alarm is the use of the Class instance. It is suggested you use
	* the String key if you want to change the alarm, since with this interface, you
	* can look for similar alarms easier.
	*/
	public void setKey(String key) {
		this.key = key;
	}

	/** get the key used to identify this alarm (if any). An alarm
	*	key is a string that is used to identify this alarm. By default, this is
	* null, and you can ignore this method. If you want the alarm to be 
	* identified by a String, then this can be how to identify an alarm.
	*/
	public String getKey() {
		return key;
	}

	// ---------------------------------------------------------------------------
	/**
	* if this alarm has a parent, then all matches will be reported to the parent
	* and the parent will decide if it should be displayed or not. When an alarm
	* with a parent matches, the parent is notified instead of this alarm displaying
	* the message itself.
	* @see #notifyOfMatch(Alarm)
	* @return Alarm that is the parent of this alarm
	*/
	public Alarm getParentAlarm() {
		return parentAlarm;
	}

	/**
	* set the present parent alarm or set it to null.
	* @see #getParentAlarm()
	* @param value Alarm to use as a parent alarm. Set to null to remove the parent.
	*/
	public void setParentAlarm(Alarm value) {
		parentAlarm = value;
	}

}
