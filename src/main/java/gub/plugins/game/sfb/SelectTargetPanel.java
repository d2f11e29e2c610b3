/*
 * Shows a searchable list of game-piece targets and reports which one the user has picked. The
 * JList is built from the same Vector held in targetList, so an index found by looping over
 * targetList is also the JList row to select. Every edit of the search field runs findTarget,
 * which selects the first entry whose label contains the text. setTarget preselects an entry by
 * id, and getTarget returns the current selection.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceSelectInfo;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Presents a UI for selecting a target
 */
public class SelectTargetPanel extends JPanel {
    JTextField searchField;
    JList targets;
    Vector targetList;
    
    /** Creates a new instance of SelectTargetPanel */
    public SelectTargetPanel(Vector targets) {
        // Must be assigned before init runs, because init builds the JList from this Vector.
        targetList = targets;
        init();
    }
    
    protected final void init() {
        JPanel searchPanel;
        
        searchPanel = new JPanel();
        searchPanel.setLayout(new BorderLayout());
        searchPanel.add(new JLabel("Search:"), BorderLayout.WEST);
        searchField = new JTextField();
        // All three document events call findTarget, so typing, deleting and attribute changes
        // each rerun the search.
        searchField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                findTarget();
            }
            public void removeUpdate(DocumentEvent e) {
                findTarget();
            }
            public void changedUpdate(DocumentEvent e) {
                findTarget();
            }
        });
        searchPanel.add(searchField, BorderLayout.CENTER);
            
        setLayout(new BorderLayout());
        add(searchPanel, BorderLayout.NORTH);
        
        targets = new JList(targetList);
        targets.setAutoscrolls(true);
        add(new JScrollPane(targets), BorderLayout.CENTER);
        searchField.requestFocus();
    }
    
    public GamePieceSelectInfo getTarget() {
        // JList returns null when no row is selected, so callers must handle a null target.
        return (GamePieceSelectInfo) targets.getSelectedValue();
    }
    public void setTarget(GamePieceSelectInfo target) {
        GamePieceSelectInfo info;
        
        if (target == null) return;
        for (int i = 0; i < targetList.size(); i++) {
            info = (GamePieceSelectInfo) targetList.get(i);
            // Entries are matched by id rather than by reference, and only the first match is
            // selected. If no id matches, or the target is null, the selection is left as it was.
            if (info.getId().equals(target.getId())) {
                targets.setSelectedIndex(i);
                break;
            }
        }
    }
    
    protected void findTarget() {
        String searchFor = searchField.getText().trim();
        GamePieceSelectInfo info;
        
        for (int i = 0; i < targetList.size(); i++) {
            info = (GamePieceSelectInfo) targetList.get(i);
            // The match is a case-sensitive substring test on the trimmed text. Example: with
            // labels "Frigate" and "Destroyer", typing "st" selects row 1. An empty search matches
            // the first entry, because indexOf("") is 0. If nothing matches, the previous
            // selection stays.
            if (info.getLabel().indexOf(searchFor) >= 0) {
                targets.setSelectedIndex(i);
                break;
            }
        }
    }
}
