/*
 * An ordered, editable list with Add, Delete, Up and Down buttons that works in one of two modes
 * given to the constructor: mode 2 holds image Files shown as icons, and mode 3 holds LinkedImage
 * entries. It keeps two parallel sequences: `items`, which getItems returns as the edited result,
 * and `listData`, the array the JList displays. Every handler changes `items` and then reorders or
 * rebuilds `listData` so that index i in one matches index i in the other. Add starts its file
 * chooser in the directory stored in the lastImgDir system property and saves the chosen file's
 * parent back there.
 */
package biz.rendaria.gui.editor;

import biz.rendaria.beans.LinkedImage;
import biz.rendaria.gui.ImageFileFilter;
import biz.rendaria.gui.PrintablePanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ListPanel extends PrintablePanel {

    private static final long serialVersionUID = 1L;
    JList list;
    private JButton addButton;
    private JButton deleteButton;
    private JButton upButton;
    private JButton downButton;
    private List items;
    /**
     * The array currently shown in the JList. Its index i must correspond to `items` index i,
     * because handlers use the list's selected indexes to edit `items`.
     */
    Object[] listData;
    private JScrollPane listScroll;
    private int mode;

    public ListPanel(final List entries, final int mode) {
        // The LinkedList constructor copies the entries, so edits here change this copy and not
        // the caller's list.
        items = new LinkedList(entries);
        this.mode = mode;
        // Columns: a 250px list, a 5px gap, 80px buttons, then filler. Rows: four 25px button rows
        // with 5px gaps, then filler. The list's "0,0,0,7" constraint spans every row.
        final double[] cols = new double[]{250, 5, 80, TableLayout.FILL};
        final double[] rows = new double[]{25, 5, 25, 5, 25, 5, 25, TableLayout.FILL};
        final double[][] coords = new double[][]{cols, rows};
        setLayout(new TableLayout(coords));
        // mode 2: list of image files, mode 3: list of linked images
        if (mode == 2) {
            listData = createIcons(entries);
            list = new JList(listData);
        }
        if (mode == 3) {
            listData = entries.toArray();
            list = new JList(listData);
        }
        listScroll = new JScrollPane(list);
        add(listScroll, "0,0,0,7");
        addButton = new JButton("P\ufffdidat");
        deleteButton = new JButton("Smazat");
        upButton = new JButton("Nahoru");
        downButton = new JButton("Dol\ufffd");
        add(addButton, "2,0");
        add(deleteButton, "2,2");
        add(upButton, "2,4");
        add(downButton, "2,6");
        upButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ae) {
                // getSelectedIndex gives -1 with no selection, so selected > 0 rules out both no
                // selection and the first entry.
                final int selected = list.getSelectedIndex();
                if (selected > 0) {
                    // Arrays.asList returns a fixed-size list, so it is copied into a LinkedList
                    // to allow remove and add.
                    final List nl = new LinkedList(Arrays.asList(listData));
                    final Object o = nl.remove(selected);
                    nl.add(selected - 1, o);
                    listData = nl.toArray();
                    // The same move is applied to `items` to keep both sequences aligned. For
                    // example, selecting index 2 in [a,b,c] gives [a,c,b], and the selection
                    // follows to index 1.
                    final Object oo = getItems().remove(selected);
                    getItems().add(selected - 1, oo);
                    list.setListData(nl.toArray());
                    list.setSelectedIndex(selected - 1);
                }
            }
        });
        downButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ae) {
                final int selected = list.getSelectedIndex();
                // The bound excludes no selection (-1) and the last entry, which has nowhere to
                // move down to.
                if (selected >= 0 && selected < listData.length - 1) {
                    final List nl = new LinkedList(Arrays.asList(listData));
                    final Object o = nl.remove(selected);
                    nl.add(selected + 1, o);
                    listData = nl.toArray();
                    final Object oo = getItems().remove(selected);
                    getItems().add(selected + 1, oo);
                    list.setListData(nl.toArray());
                    list.setSelectedIndex(selected + 1);
                }
            }
        });
        deleteButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ae) {
                // JList returns the selected indexes in ascending order. For example, with entries
                // 1 and 3 selected, entry 3 goes first and entry 1 is still at index 1.
                final int[] selected = list.getSelectedIndices();
                // remove from the end so earlier removals do not shift later indices
                for (int n = selected.length - 1; n >= 0; --n) {
                    final int index = selected[n];
                    // Because index is an int, this calls the positional List.remove(int), not
                    // remove(Object).
                    getItems().remove(index);
                }
                // Rather than deleting from the displayed array, it is rebuilt from the remaining
                // `items`, so the two stay index-aligned.
                if (getMode() == 2) {
                    listData = createIcons(getItems());
                    list.setListData(listData);
                }
                if (getMode() == 3) {
                    // In mode 3 the list shows each LinkedImage's label as text.
                    final String[] labels = new String[getItems().size()];
                    int i = 0;
                    for (Iterator it = getItems().iterator(); it.hasNext(); i++) {
                        final LinkedImage li = (LinkedImage) it.next();
                        labels[i] = li.getLabel();
                    }
                    listData = labels;
                    list.setListData(labels);
                }
            }
        });
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent ae) {
                // The remembered directory is used only when it names an existing directory.
                // Otherwise the chooser opens at its default location.
                final String attachDirectory = System.getProperty("lastImgDir");
                File f = null;
                if (null != attachDirectory && attachDirectory.length() > 0) {
                    f = new File(attachDirectory);
                }
                JFileChooser chooser;
                if (f != null && f.exists() && f.isDirectory()) {
                    chooser = new JFileChooser(f);
                } else {
                    chooser = new JFileChooser();
                }
                chooser.setDialogType(JFileChooser.OPEN_DIALOG);
                chooser.setFileFilter(new ImageFileFilter());
                final int returnVal = chooser.showOpenDialog(ListPanel.this);
                // Cancel or an error returns here, before anything is changed.
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File file = chooser.getSelectedFile();
                Object o = null;
                if (getMode() == 2) {
                    o = file;
                }
                if (getMode() == 3) {
                    // In mode 3 the file is wrapped in a LinkedImage, with an icon loaded through
                    // the file's URL and a label typed by the user. If that input dialog is
                    // cancelled, the label is null, but the entry is still added.
                    o = new LinkedImage();
                    ((LinkedImage) o).setFile(file);
                    try {
                        ((LinkedImage) o).setIcon(new ImageIcon(file.toURI().toURL()));
                        final String s = JOptionPane.showInputDialog(null, "N\ufffdzev obr\ufffdzku:", "Zadejte n\ufffdzev", JOptionPane.INFORMATION_MESSAGE);
                        ((LinkedImage) o).setLabel(s);
                    } catch (final MalformedURLException e) {
                        // On a malformed URL the exception is printed and the entry is still added
                        // with only its file set.
                        e.printStackTrace();
                    }
                }
                getItems().add(o);
                if (getMode() == 2) {
                    listData = createIcons(getItems());
                    list.setListData(listData);
                }
                if (getMode() == 3) {
                    final String[] labels = new String[getItems().size()];
                    int i = 0;
                    for (Iterator it = getItems().iterator(); it.hasNext(); i++) {
                        final LinkedImage li = (LinkedImage) it.next();
                        labels[i] = li.getLabel();
                    }
                    listData = labels;
                    list.setListData(labels);
                }
                // The chosen file's parent is stored as a JVM-wide system property, so the next
                // Add, in this or any other ListPanel, opens there.
                System.setProperty("lastImgDir", file.getParentFile().getAbsolutePath());
            }
        });
    }

    /**
     * Returns one icon per entry in the same order, so the result can stand in for `listData`.
     * Mode 2 loads each File from its path, and mode 3 reuses each LinkedImage's own icon.
     */
    final ImageIcon[] createIcons(final List entries) {
        final ImageIcon[] icons = new ImageIcon[entries.size()];
        int i = 0;

        for (Iterator it = entries.iterator(); it.hasNext(); i++) {
            final Object o = it.next();
            if (mode == 2) {
                icons[i] = new ImageIcon(((File) o).getPath());
            }
            if (mode == 3) {
                icons[i] = ((LinkedImage) o).getIcon();
            }
        }
        return icons;
    }

    /**
     * Returns the live internal list, which reflects every add, delete and move made through the
     * buttons.
     */
    public final List getItems() {
        return items;
    }

    public final int getMode() {
        return mode;
    }
}
