/*
 * Shows an item in two bottom tabs: an editor tab wrapping EditorDetailPanel and a catalog tab.
 * The catalog view is not built up front. Each time the second tab is selected, a new catalog
 * DetailPanel is built from the editor panel's current item, the stored frame, the settings and
 * the glaze items. It then replaces the catalog viewport, so it reflects edits made in the editor
 * tab.
 */
package biz.rendaria.gui.editor;

import biz.rendaria.Caret;
import biz.rendaria.Item;
import biz.rendaria.beans.GlazeItem;

import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DetailPanel extends JTabbedPane {

    private static final long serialVersionUID = 1L;
    private JScrollPane editorScroll;
    JScrollPane catalogScroll;
    biz.rendaria.gui.DetailPanel catalogPanel;
    EditorDetailPanel editorPanel;
    Map settings;
    private final JFrame frame;
    private final GlazeItem[] glazeItems;

    /**
     * The settings and glaze items are kept only to build the catalog view.
     */
    public DetailPanel(final JFrame frame, final Item item, final Map settings, final GlazeItem[] glazeItems) {
        super();
        this.frame = frame;
        this.settings = settings;
        this.glazeItems = glazeItems;
        setTabPlacement(JTabbedPane.BOTTOM);
        setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        editorPanel = new EditorDetailPanel(item);
        editorScroll = new JScrollPane(editorPanel);
        // catalogPanel is still null here, so the catalog scroll pane starts with an empty
        // viewport until its tab is selected.
        catalogScroll = new JScrollPane(catalogPanel);
        addTab("Edior", editorScroll);
        addTab("Katalog", catalogScroll);
        addChangeListener(new ChangeListener() {

            public void stateChanged(final ChangeEvent e) {
                // Index 1 is the catalog tab because it was added second. The panel is rebuilt on
                // every selection of that tab, not cached.
                if (getSelectedIndex() == 1) {
                    catalogPanel = new biz.rendaria.gui.DetailPanel(getFrame(), editorPanel.getItem(), null, settings, getGlazeItems(), new Caret(null, null, null));
                    catalogScroll.setViewportView(catalogPanel);
                }
            }
        });
    }

    public final JFrame getFrame() {
        return frame;
    }

    public final GlazeItem[] getGlazeItems() {
        return glazeItems;
    }
}
