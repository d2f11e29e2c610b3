/*
 * Standalone main that shows a frame holding one BattleBoardPanel, built mostly with null
 * arguments, to view the panel outside the game.
 */
package gub.plugins.game.fne;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class BBTestDlg extends JFrame {
	public BBTestDlg() {
		super("Battle Board");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new BattleBoardPanel(null, null, false, null, "Test"));
		pack();
		show();
	}
	public static void main(String[] argv)  {
		new BBTestDlg();
	}
}
