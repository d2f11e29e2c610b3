/*
 * Declares a dialog type that adds nothing to JDialog.
 */
package gub.plugins.game.sfb_tourn;

import javax.swing.JDialog;

public class ReportGameDlg extends JDialog
{
}
