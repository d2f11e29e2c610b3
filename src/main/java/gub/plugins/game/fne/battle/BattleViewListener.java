package gub.plugins.game.fne.battle;

/**
 * The view reports these requests rather than acting on them, so closing is left to the listener.
 */
public interface BattleViewListener {

	void vbirRequested(); //visual battle information requested

	void closeRequested(); //request close of battle view (tell listener about it)

}
