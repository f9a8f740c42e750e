/*
 * Presents a list of VariantColumn objects as a table model. Each VariantColumn is one table
 * column, and its cell list supplies the rows, so row r is the r-th cell of every column. The add,
 * remove and move operations walk every column and change each cell list in the same way, keeping
 * the lists the same length. The row count is read from the first column only. These operations
 * fire no table events, so TablePanel revalidates or repaints the table itself after calling them.
 */
package biz.rendaria.gui.editor;

import biz.rendaria.beans.VariantCell;
import biz.rendaria.beans.VariantColumn;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class VariantsTableModel extends AbstractTableModel
{
    private static final long serialVersionUID = 1L;
    /**
     * Held by reference, not copied, so changes other code makes to these columns' cells are what
     * the table shows.
     */
    private final List columns;

    public VariantsTableModel( List columns )
    {
        super();
        this.columns = columns;
        addTableModelListener( new TML() );
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    /**
     * Returns 0 when the list is null or empty, or when the first column's cells are null or
     * empty. Otherwise it returns the size of that first column's cell list.
     */
    public int getRowCount()
    {
        if (
            columns != null
                && columns.size() > 0
                && ( ( VariantColumn ) columns.get( 0 ) )
            .getCells() != null
                && ( ( VariantColumn ) columns.get( 0 ) ).getCells()
                .size()
                > 0 )
        {
            return
                ( ( VariantColumn ) columns.get( 0 ) ).getCells().size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName( int col )
    {
        return
            ( ( VariantColumn ) columns.get( col ) ).getTitle();
    }

    /**
     * Looks up the column first and then the row's cell within it, and returns that cell's value.
     */
    public Object getValueAt( int row, int col )
    {
        return
            ( ( VariantCell ) ( ( VariantColumn ) columns.get( col ) )
                .getCells()
                .get( row ) ).getValue();
    }

    public final void removeRows( int rows[] )
    {
        for ( Iterator iColumn = columns.iterator(); iColumn.hasNext(); )
        {
            VariantColumn col = ( VariantColumn ) iColumn.next();
            // each removal shifts the following rows up by one
            int offset = 0;
            // The indices must be ascending. For example, {1, 3} removes index 1 and then index 2,
            // which held original row 3.
            for ( int i = 0, n = rows.length; i < n; i++ )
            {
                int row = rows[ i ];
                // Indices past the end of this column are skipped, but the offset still advances
                // so later indices stay correct.
                if ( row - offset < col.getCells().size() )
                {
                    col.getCells().remove( row - offset );
                }
                offset++;
            }
        }
    }

    public final void addRow()
    {
        for (
            Iterator iCol = columns.iterator(); iCol.hasNext(); )
        {
            VariantColumn col = ( VariantColumn ) iCol.next();
            // The new cell takes its name, flag and value from the column's defaults.
            VariantCell cell = new VariantCell();
            cell.setName( col.getDefaultName() );
            cell.setFlag( col.isDefaultFlag() );
            cell.setValue( col.getValue() );
            col.getCells().add( cell );
        }
    }

    public final boolean moveRowUp( int row )
    {
        // Rejects -1 and 0. Otherwise, for example, row 2's cell is removed and reinserted at
        // index 1 in every column, which swaps rows 1 and 2.
        if ( row > 0 )
        {
            for (
                Iterator iColumn = columns.iterator();
                iColumn.hasNext(); )
            {
                VariantColumn col = ( VariantColumn ) iColumn.next();
                VariantCell cell =
                    ( VariantCell ) col.getCells().remove( row );
                col.getCells().add( row - 1, cell );
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    public final boolean moveRowDown( int row )
    {
        // Rejects negative indices and the last row. Otherwise, for example, row 2's cell is
        // removed and reinserted at index 3, which swaps rows 2 and 3.
        if ( row >= 0 && row < getRowCount() - 1 )
        {
            for (
                Iterator iColumn = columns.iterator();
                iColumn.hasNext(); )
            {
                VariantColumn col = ( VariantColumn ) iColumn.next();
                VariantCell cell =
                    ( VariantCell ) col.getCells().remove( row );
                col.getCells().add( row + 1, cell );
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    public Class getColumnClass( int col )
    {
        return ( ( VariantColumn ) columns.get( col ) ).getType();
    }

    public boolean isCellEditable( int rowIndex, int colIndex )
    {
        // Column 10 is read-only in every row, and all other columns are editable.
        if ( colIndex == 10 )
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void setValueAt( Object value, int row, int col )
    {
        // Setting column 5 recalculates column 6 as column 4 times the new value, for example
        // 0.02 × 50 = 1.00, but only when column 4 is the unit-price column; a piece-priced row's
        // units are left as they are. Column 4 may hold a Float or a BigDecimal and is taken
        // through its text; the value must be an Integer. The edited value itself is then stored
        // below.
        if ( col == 5
            && "unit-price".equals( ( ( VariantColumn ) this.columns.get( 4 ) ).getName() ) )
        {
            if (
                ( ( VariantCell ) ( ( VariantColumn ) this.columns.get( 4 ) )
                    .getCells()
                    .get( row ) ).getValue()

                    != null )
            {
                BigDecimal price = new BigDecimal(
                    ( ( VariantCell ) ( ( VariantColumn ) this.columns.get( 4 ) )
                        .getCells().get( row ) ).getValue().toString() );
                BigDecimal total = price.multiply( new BigDecimal( ( ( Integer )
                    value ).toString() ) );
                ( ( VariantCell ) ( ( VariantColumn ) this.columns.get( 6 ) )
                    .getCells()
                    .get( row ) ).setValue( total );
                // Notifies the table that column 6 changed so the recomputed total is redrawn. The
                // cell written below fires no event of its own.
                fireTableCellUpdated( row, 6 );
            }
        }

        ( ( VariantCell ) ( ( VariantColumn ) columns.get( col ) )
            .getCells().get( row ) )
            .setValue( value );
    }

    class TML implements TableModelListener
    {
        public void tableChanged( TableModelEvent tableModelEvent )
        {
        }
    }
}
