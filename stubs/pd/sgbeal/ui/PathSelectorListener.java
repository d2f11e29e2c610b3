// Stand-in for the outside library class pd.sgbeal.ui.PathSelectorListener, written from its
// callers: told when a PathSelector's path changes.
package pd.sgbeal.ui;

public interface PathSelectorListener
{
    void pathSelectorUpdated(PathSelector selector);
}
