/*
 * Watches two pieces by id and tests its criteria again whenever either piece's board location
 * changes. Registering with an AlarmController subscribes the alarm to the game controller's piece
 * events, and unregistering removes that subscription. getRange asks the map for the range between
 * the two locations. It returns -1 when the alarm is unregistered or either piece is missing or
 * off the board, and RangeAlarmCriteria never matches -1.
 */
package gub.board.alarm;

import gub.GameController;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;

import java.awt.Frame;

import pd.pfranz.map.BoardLocation;

//------------------------------------------------------------------------------
//
/**
*	An alarm on the range between two pieces. It is tested each time one of
*	the two pieces moves; its RangeAlarmCriteria compares the new range.
*
*	@see DlgRangeAlarm
*/
//
//------------------------------------------------------------------------------
public class RangeAlarm extends Alarm implements PieceListener {
  static final long serialVersionUID = -4263907425361987152L;

  /** ids of the two pieces */
  String piece1;
  /**
   * Both ids stay null until setPieces is called.
   */
  String piece2;

  //---------------------------------------------------------------------------
  public RangeAlarm() {
    super(AlarmController.RANGE_ALARM);
  }

  public String getPiece1() {
    return piece1;
  }

  public String getPiece2() {
    return piece2;
  }

  public void setPieces(String id1, String id2) {
    piece1 = id1;
    piece2 = id2;
  }

  //---------------------------------------------------------------------------
  /**
   * @return the range between the two pieces, or -1 if one of them is not
   * on the board (or the alarm is not registered).
   */
  public int getRange() {
    // Without a controller there is no board to measure on.
    if (getAlarmController() == null)
      return -1;

    BoardLocation loc1 = getLocation(piece1);
    BoardLocation loc2 = getLocation(piece2);
    if (loc1 == null || loc2 == null)
      return -1;
    return getAlarmController().getGameController().getGameBoard().getMap().range(loc1, loc2);
  }

  private BoardLocation getLocation(String id) {
    GameController gc = getAlarmController().getGameController();
    GamePiece gp = gc.getGamePiece(id);
    // A piece that exists but is not on the board counts as having no location.
    if (gp == null || !gc.isOnBoard(id))
      return null;
    return gp.getBoardLocation();
  }

  //---------------------------------------------------------------------------
  public void registeredHandler(AlarmController ac) {
    super.registeredHandler(ac);
    // Subscribing here means only registered alarms react to moves.
    ac.getGameController().addPieceListener(this);
  }

  public void unregisteredHandler(AlarmController ac) {
    ac.getGameController().removePieceListener(this);
  }

  public AlarmEditDlg editDialog(Frame owner, AlarmController ac) {
    return new DlgRangeAlarm(owner, "Range Alarm", this, ac);
  }

  //---------------------------------------------------------------------------
  /** test the alarm when one of the two pieces moves */
  public void pieceEvent(PieceEvent event) {
    // Only location changes matter; changes to any other attribute are ignored.
    if (!GamePieceAttributes.BOARD_LOCATION.equals(event.getAttribute()))
      return;

    String id = event.getId();
    // Events for other pieces, or events with a null id, do not trigger a test.
    if (id != null && (id.equals(piece1) || id.equals(piece2)))
      testCriteriaAndDisplay(event);
  }

  //---------------------------------------------------------------------------
  public String toString() {
    return "Range between " + getLabel(piece1) + " and " + getLabel(piece2);
  }

  private String getLabel(String id) {
    if (getAlarmController() != null) {
      GamePiece gp = getAlarmController().getGameController().getGamePiece(id);
      if (gp != null)
        return gp.getLabel();
    }
    // Falls back to the raw id when the alarm is unregistered or the piece is gone, so a missing
    // id prints as "null".
    return id;
  }
}
