/*
 * Builds an editor panel that shows an item's variant columns in a table above a row of six
 * buttons, editing the column list through a VariantsTableModel and keeping the item's image slots
 * in step with it. The add, delete, move-up and move-down actions first change the model and then
 * make the matching change on the item with the same row indices, so table rows and image slots
 * stay aligned by position. The preview and clear actions write both the item's image for each
 * selected row and that row's cell in the column named "img". When cell editing starts, a text
 * editor may get its whole text selected so that typing replaces the old value.
 */
package biz.rendaria.gui.editor;

import biz.rendaria.Item;
import biz.rendaria.beans.VariantCell;
import biz.rendaria.beans.VariantColumn;
import biz.rendaria.gui.ImageFileFilter;
import biz.rendaria.gui.PrintablePanel;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class TablePanel
    extends PrintablePanel
{
    /**
     * The list from item.getColumns(). The model holds the same list object, so cells changed here
     * directly, as the image actions do, are what the table reads.
     */
    List columns;
    VariantsTableModel model;

    private JButton addButton;
    private JButton deleteButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JButton previewButton;
    private JButton clearImageButton;


    JTable table;
    JScrollPane scrollPane;
    Item item;

    /**
     * Directory the image chooser opens in. It is refreshed from and saved to the system property
     * lastImgDir, so every panel of this class in the same JVM starts from the last directory
     * used.
     */
    File lastImageDir;

    public TablePanel( Item item )
    {
        super();
        this.item = item;
        columns = item.getColumns();
        model = new VariantsTableModel( columns );
        table =
            new JTable( model )
                {
                    // Runs the normal edit start, then selects all text if the editor is a text
                    // component. With a null event the selection happens at once. For a mouse
                    // event it is queued with invokeLater, so it runs after the pending events,
                    // including the click on the editor. Any other event gets no selection. The
                    // result of super.editCellAt is returned unchanged.
                    public boolean editCellAt(
                        int row,
                        int column,
                        EventObject event )
                    {
                        boolean result = super.editCellAt( row, column, event );
                        Component editorComponent;
                        if(
                            ( editorComponent = getEditorComponent() )
                            != null
                            && ( editorComponent instanceof JTextComponent ) )
                        {
                            if ( event == null )
                            {
                                System.out.println( "Null event" );
                                ( ( JTextComponent ) editorComponent )
                                    .selectAll();
                            }
                            else
                            {
                                System.out.println(
                                    "EventObject: " + event
                                        + "; " + event.getSource() );

                                if ( event instanceof MouseEvent )
                                {
                                    System.out.println( "Kliknuto" );
                                    // The Runnable captures editorComponent, which is effectively
                                    // final because it is assigned once, inside the condition.
                                    SwingUtilities.invokeLater(
                                        new Runnable()
                                            {
                                                public void run()
                                                {
                                                    System.out.println(
                                                        "Oznacuji po mysi" );
                                                    ( ( JTextComponent ) editorComponent )
                                                        .selectAll();
                                                }
                                            }
                                    );
                                }
                            }
                        }
                        return result;
                    }
                };

        SelectAllTableCellRenderer renderer = new SelectAllTableCellRenderer();
        // Registered for Object, so it is used for every column whose getColumnClass has no more
        // specific default renderer in JTable.
        table.setDefaultRenderer( Object.class, renderer );
        // When a keystroke starts editing, the editor component receives keyboard focus.
        table.setSurrendersFocusOnKeystroke( true );
        // Delete, preview and clear act on every selected row. The move actions use only
        // getSelectedRow, which is the first selected index.
        table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        scrollPane = new JScrollPane( table );


        // Columns 0, 2, 4, 6, 8 and 10 hold the buttons, with 5-pixel gaps between them. The last
        // button column is 110 wide, and column 11 takes the remaining width so the scroll pane
        // can span the full panel.
        double[] dblColWidths =
        {
            80, 5, 80, 5, 80, 5, 80, 5, 80, 5, 110, TableLayout.FILL
        };
        // The table row height is 22 plus 16 pixels per model row, since the shift by 4 multiplies
        // by 16. For 3 rows that is 22 + 48 = 70, followed by a 5-pixel gap and a 25-pixel button
        // row.
        double dblRowHeights[] =
        {
            22 + ( model.getRowCount() << 4 ),
            5,
            25,
        };
        // With 0 or 1 rows the table would get only 22 or 38 pixels, so it is raised to 54.
        // getPreferredHeight uses the same threshold.
        if ( model.getRowCount() < 2 )
        {
            dblRowHeights[ 0 ] = 54;
        }

        double[][] dblSize = { dblColWidths, dblRowHeights };
        setLayout( new TableLayout( dblSize ) );

        // The constraint string is "0,0,11,0", which makes the scroll pane span columns 0 to 11 of
        // row 0.
        add(
            scrollPane,
            "" + 0 + "," + Integer.toString( 0 ) + ","
                + 11 + "," + 0 );
        addButton = new JButton( "P\ufffdidat" );
        addButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        // addRow appends one cell to every column from its defaults and fires no
                        // table event. The revalidate below makes the table take the new row count
                        // before the last row is selected.
                        model.addRow();
                        table.revalidate();
                        table.setRowSelectionInterval(
                            table.getRowCount() - 1,
                            table.getRowCount() - 1 );
                        scrollPane.revalidate();
                        Point p = scrollPane.getViewport().getViewPosition();
                        // Scrolls down 16 pixels, the per-row height the layout also assumes, so
                        // the appended row comes into view.
                        scrollPane.getViewport().setViewPosition( new Point(0, (int)p.getY() + 16 ) );
                        // Adds an empty image slot at the end, matching the index of the new row.
                        // The cast fixes which addImageSlot signature receives the null.
                        item.addImageSlot( ( File ) null );
                    }
                }
        );

        deleteButton = new JButton( "Smazat" );
        deleteButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        // getSelectedRows returns indices in ascending order, which the offset
                        // counting in removeRows relies on. With nothing selected the array is
                        // empty and nothing is removed.
                        int rows[] = table.getSelectedRows();

                        // If the row being edited is about to be deleted, editing is stopped
                        // first. Its pending value is then written into that row before removal,
                        // instead of the editor staying open over whichever row shifts into that
                        // index.
                        if ( table.getEditingRow() > -1
                            && table.isRowSelected(
                            table.getEditingRow() ) )
                        {
                            table.getCellEditor(
                                table.getEditingRow(),
                                table.getEditingColumn()
                            )
                                .stopCellEditing();
                        }
                        model.removeRows( rows );
                        table.revalidate();
                        scrollPane.revalidate();
                        // Removes the same indices from the item's image slots so they stay
                        // aligned with the remaining rows.
                        item.removeImageSlots( rows );
                    }
                }
        );

        moveUpButton = new JButton( "Nahoru" );
        moveUpButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        // getSelectedRow returns -1 with no selection, and moveRowUp rejects both
                        // -1 and 0. In that case the selection and the images stay untouched, and
                        // only a repaint happens.
                        int row = table.getSelectedRow();
                        if ( model.moveRowUp( row ) )
                        {
                            // The selection follows the moved row. For example, moving row 3 swaps
                            // it with row 2, selects row 2, and calls item.moveImageUp(3) so the
                            // images swap too.
                            table.setRowSelectionInterval( row - 1,
                                row - 1 );
                            item.moveImageUp( row );
                        }
                        table.repaint();
                    }
                }
        );

        moveDownButton = new JButton( "Dol\ufffd" );
        moveDownButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        // moveRowDown rejects -1 and the last row. Otherwise row r and r + 1 swap
                        // in the model and in the item's images, and the selection moves to r + 1.
                        int row = table.getSelectedRow();
                        if ( model.moveRowDown( row ) )
                        {
                            table.setRowSelectionInterval( row + 1,
                                row + 1 );
                            item.moveImageDown( row );
                        }
                        table.repaint();
                    }
                }
        );

        previewButton = new JButton( "N\ufffdhled" );
        previewButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        String lastDir;
                        JFileChooser chooser;
                        // A non-empty lastImgDir system property overrides the field, so the
                        // directory chosen in any panel of this class is used here as well.
                        if ( ( lastDir =
                            System.getProperty( "lastImgDir" ) )
                            != null
                            && lastDir.length() > 0 )
                        {
                            lastImageDir = new File( lastDir );
                        }
                        // If the remembered directory is unset, no longer exists or is not a
                        // directory, the chooser opens in its default location.
                        if ( lastImageDir != null
                            && lastImageDir.exists()
                            && lastImageDir.isDirectory() )
                        {
                            chooser =
                                new JFileChooser( lastImageDir );
                        }
                        else
                        {
                            chooser =
                                new JFileChooser();
                        }
                        chooser.setDialogType( JFileChooser.OPEN_DIALOG );
                        chooser.setFileFilter( new ImageFileFilter() );
                        int result = chooser.showOpenDialog( TablePanel.this );
                        File selectedFile;
                        if ( result == JFileChooser.APPROVE_OPTION )
                        {
                            selectedFile = chooser.getSelectedFile();
                            ImageIcon image = new ImageIcon(
                                selectedFile.getAbsolutePath() );

                            int rows[] = getTable().getSelectedRows();
                            VariantColumn imgCol = null;
                            // Finds the first column whose name is "img". The loop condition stops
                            // as soon as one is found.
                            for ( Iterator iterator = columns.iterator();
                                  imgCol
                                      == null
                                      && iterator.hasNext(); )
                            {
                                VariantColumn col =
                                    ( VariantColumn ) iterator.next();
                                if ( col.getName().equals( "img" ) )
                                {
                                    imgCol = col;
                                }
                            }
                            // For each selected row, the item gets the file and the "img" cell
                            // gets its path text, which is what the table displays. With no
                            // selected rows nothing is written, but the directory is still
                            // remembered below.
                            for ( int i = 0; i < rows.length; i++ )
                            {
                                item.setImageAt( rows[ i ],
                                    selectedFile );
                                (
                                    ( VariantCell ) imgCol.getCells()
                                        .get( rows[ i ] ) ).setValue(
                                    selectedFile.getPath() );
                            }

                            getTable().revalidate();
                            getTable().repaint();
                            // Remembers the file's directory both in the field and in the system
                            // property for the next time the chooser opens.
                            lastImageDir =
                                selectedFile.getParentFile();
                            System.setProperty(
                                "lastImgDir",
                                lastImageDir.getAbsolutePath() );
                        }
                    }
                }
        );


        clearImageButton = new JButton( "Bez n\ufffdhledu" );
        clearImageButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        // Mirrors the preview action but clears the images. Each selected row gets
                        // a null image on the item and an empty string in its "img" cell.
                        int rows[] = getTable().getSelectedRows();
                        VariantColumn imgCol = null;
                        for ( Iterator iterator = columns.iterator();
                              imgCol
                                  == null
                                  && iterator.hasNext(); )
                        {
                            VariantColumn col =
                                ( VariantColumn ) iterator.next();
                            if ( col.getName().equals( "img" ) )
                            {
                                imgCol = col;
                            }
                        }
                        for ( int i = 0; i < rows.length; i++ )
                        {
                            item.setImageAt( rows[ i ], null );
                            (
                                ( VariantCell ) imgCol.getCells()
                                    .get( rows[ i ] ) ).setValue( "" );
                        }
                        getTable().revalidate();
                        getTable().repaint();
                    }
                }
        );

        // Places the buttons in the even columns 0 to 10 of row 2, leaving the odd columns as
        // 5-pixel gaps.
        add( addButton, "" + "0" + "," + "2" );
        add( deleteButton, "" + "2" + "," + "2" );
        add( moveUpButton, "" + "4" + "," + "2" );
        add( moveDownButton, "" + "6" + "," + "2" );
        add( previewButton, "" + "8" + "," + "2" );
        add( clearImageButton, "" + "10" + "," + "2" );
    }

    /**
     * Returns the sum of the layout's three row heights, computed from the current row count. For
     * 3 rows that is 70 + 5 + 25 = 100, and for 0 or 1 rows it is 54 + 25 + 5 = 84. The layout
     * itself keeps the heights set in the constructor.
     */
    public final int getPreferredHeight()
    {
        if ( model.getRowCount() > 1 )
        {
            return 22 + ( model.getRowCount() << 4 ) + 5 + 25;
        }
        else
        {
            return 54 + 25 + 5;
        }
    }

    public final JTable getTable()
    {
        return table;
    }

}
