// Stand-in for the outside library class pd.sgbeal.ui.PathSelector, written from its callers:
// a panel for choosing a file path.
package pd.sgbeal.ui;

import javax.swing.JPanel;

public class PathSelector extends JPanel
{
}
