/*
 * Shows a tree of items with three buttons beside it that add a category, add a leaf item, or
 * delete the selected node. Each button reads the last selected node, changes the Item held as its
 * user object, and then makes the same change in the DefaultTreeModel so the Item hierarchy and
 * the tree nodes stay parallel. The selection listener decides which buttons are enabled. Nodes
 * that allow children act as categories, and an item with no parent can't be deleted or get items
 * added directly. All three buttons start disabled until a node is selected.
 */
package biz.rendaria.gui.editor;

import biz.rendaria.Item;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class TreePanel
    extends JPanel
{
    private static final long serialVersionUID = 1L;
    private final JScrollPane scrollPane;
    JTree tree;

    JButton addCategoryButton, addItemButton, deleteButton;
    /**
     * Kept as a field so the OK and Cancel listeners can dispose it. It is replaced each time a
     * category is added.
     */
    JDialog dialog;

    public TreePanel( DefaultTreeModel model )
    {
        super();
        tree = new JTree( model );

        // The middle column of 130 pixels holds the buttons, and the two filling columns on either
        // side center them.
        double dblColWidths[] =
        {
            TableLayout.FILL, 130, TableLayout.FILL
        };
        // The tree takes all spare height. Below it come three 25-pixel button rows, each preceded
        // by a 5-pixel gap, plus a gap at the bottom.
        double dblRowHeights[] =
        {
            TableLayout.FILL,
            5,
            25,
            5,
            25,
            5,
            25,
            5
        };
        double dblSize[][] =
        {
            dblColWidths, dblRowHeights
        };
        setLayout( new TableLayout( dblSize ) );

        tree.addTreeSelectionListener(
            new TreeSelectionListener()
                {
                    public void valueChanged( TreeSelectionEvent e )
                    {
                        DefaultMutableTreeNode node =
                            ( DefaultMutableTreeNode )
                                tree.getLastSelectedPathComponent();

                        // The node is null when the selection is cleared. The buttons then keep
                        // their state, which is why resetSelection disables them itself.
                        if ( node == null )
                        {
                            return;
                        }
                        // Nodes that allow children are categories and may receive both new
                        // categories and new items. Leaf items may receive neither.
                        if ( node.getAllowsChildren() )
                        {
                            addCategoryButton.setEnabled( true );
                            addItemButton.setEnabled( true );
                        }
                        else
                        {
                            addCategoryButton.setEnabled( false );
                            addItemButton.setEnabled( false );
                        }
                        // This check runs after the one above, so for the parentless root it
                        // overrides the add-item enabling, while add-category can stay enabled.
                        // The cast assumes every node's user object is an Item.
                        if ( ( ( Item ) node.getUserObject() ).getParent() == null )
                        {
                            deleteButton.setEnabled( false );
                            addItemButton.setEnabled( false );
                        }
                        else
                        {
                            deleteButton.setEnabled( true );
                        }
                    }
                }
        );
        scrollPane = new JScrollPane( tree );

        addCategoryButton = new JButton( "Pridat kategorii" );
        addCategoryButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        DefaultMutableTreeNode node =
                            ( DefaultMutableTreeNode )
                                tree.getLastSelectedPathComponent();

                        if ( node == null )
                        {
                            return;
                        }
                        Item userItem = ( Item ) node.getUserObject();
                        Item child = null;
                        // Only category nodes open the dialog. For any other node child stays null
                        // and nothing is added.
                        if ( node.getAllowsChildren() )
                        {
                            // The dialog is modal and has no owner frame. setVisible below blocks
                            // until the OK or Cancel listener disposes it.
                            dialog = new JDialog( ( Frame ) null,
                                "Nova skupina",
                                true );
                            CategoryDialog categoryDialog =
                                new CategoryDialog( userItem.getRebate() );
                            categoryDialog.getOkButton()
                                .addActionListener(
                                new java.awt.event.ActionListener()
                                    {
                                        public void actionPerformed( ActionEvent evt )
                                        {
                                            dialog.dispose();
                                        }
                                    }
                            );
                            categoryDialog.getCancelButton()
                                .addActionListener(
                                new java.awt.event.ActionListener()
                                    {
                                        public void actionPerformed( java.awt.event.ActionEvent evt )
                                        {
                                            dialog.dispose();
                                        }
                                    }
                            );
                            dialog.setContentPane( categoryDialog );
                            // The size is 210 × 115, but the position is computed for a 600 × 170
                            // box. On a 1920 × 1080 screen that gives x = 660 and y = 455.
                            dialog.setSize( 210, 115 );

                            Dimension screenSize =
                                Toolkit.getDefaultToolkit().getScreenSize();
                            int w = 600;
                            int h = 170;
                            int x = ( screenSize.width - w ) / 2;
                            int y = ( screenSize.height - h ) / 2;
                            dialog.setLocation( x, y );
                            dialog.setResizable( true );
                            dialog.setVisible( true );
                            // When confirmed, the new category takes the dialog's name as label
                            // and name, and its discount group as rebate.
                            if ( categoryDialog.getConfirmed() )
                            {
                                child = new Item( categoryDialog.getName() );
                                child.setName( categoryDialog.getName() );
                                child.setRebate(
                                    categoryDialog.getDiscountGroup() );
                            }
                        }

                        // child is null when the dialog was not confirmed or the node is not a
                        // category.
                        if ( child != null )
                        {
                            // The new category gets an empty child list and is linked both ways to
                            // its parent Item before its node is created.
                            child.setChildren( new LinkedList() );
                            child.setParent( userItem );
                            userItem.addChild( child );
                            DefaultMutableTreeNode itemNode =
                                new DefaultMutableTreeNode( child );
                            // Allowing children makes the new node count as a category, so
                            // selecting it enables both add buttons.
                            itemNode.setAllowsChildren( true );
                            DefaultTreeModel treeModel =
                                ( DefaultTreeModel ) tree.getModel();
                            // Appends the node as the last child. insertNodeInto notifies the tree
                            // so it shows the node without a reload.
                            treeModel.insertNodeInto(
                                itemNode,
                                node,
                                node.getChildCount() );
                            // Expands the selected path, which is the parent node, so the new
                            // child becomes visible.
                            tree.expandPath( tree.getSelectionPath() );
                        }
                    }
                }
        );
        addCategoryButton.setEnabled( false );

        addItemButton = new JButton( "Pridat zbozi" );
        addItemButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        DefaultMutableTreeNode node =
                            ( DefaultMutableTreeNode )
                                tree.getLastSelectedPathComponent();

                        if ( node == null )
                        {
                            return;
                        }

                        Item userItem = ( Item ) node.getUserObject();
                        String name;
                        // showInputDialog returns null when cancelled, so nothing is added then.
                        // An empty name is still accepted.
                        if ( node.getAllowsChildren() && ( name =
                            JOptionPane.showInputDialog( null,
                                "N\ufffdzev zbo\ufffd\ufffd:",
                                "Zadejte n\ufffdzev",
                                JOptionPane.INFORMATION_MESSAGE ) ) != null )
                        {
                            Item item = new Item( name );
                            item.setParent( userItem );
                            item.initColumns();
                            userItem.addChild( item );
                            DefaultMutableTreeNode itemNode =
                                new DefaultMutableTreeNode( item );
                            // The new item is a leaf, so selecting it disables both add buttons.
                            itemNode.setAllowsChildren( false );
                            DefaultTreeModel treeModel =
                                ( DefaultTreeModel ) tree.getModel();
                            treeModel.insertNodeInto(
                                itemNode,
                                node,
                                node.getChildCount() );

                            // Make sure the user can see the lovely new node.
                            tree.expandPath( tree.getSelectionPath() );
                        }
                    }
                }
        );
        addItemButton.setEnabled( false );

        deleteButton = new JButton( "Smazat" );
        deleteButton.addActionListener(
            new ActionListener()
                {
                    public void actionPerformed( ActionEvent event )
                    {
                        DefaultMutableTreeNode node =
                            ( DefaultMutableTreeNode )
                                tree.getLastSelectedPathComponent();

                        if ( node == null )
                        {
                            return;
                        }
                        Item item = ( Item ) node.getUserObject();
                        // The delete button is disabled for an item without a parent, so parent is
                        // set whenever the button handler runs.
                        Item parent = item.getParent();
                        parent.removeChild( item );
                        // Moves the selection to the parent before the node is removed. The
                        // selection listener then re-evaluates the buttons for the parent.
                        tree.setSelectionPath(
                            tree.getLeadSelectionPath().getParentPath() );
                        DefaultTreeModel treeModel =
                            ( DefaultTreeModel ) tree.getModel();
                        // Removes the node with its whole subtree and notifies the tree.
                        treeModel.removeNodeFromParent( node );
                    }
                }
        );
        deleteButton.setEnabled( false );
        add( scrollPane, "" + 0 + "," + 0 + "," + 2 + "," + 0 );
        add( addCategoryButton, "1,2" );
        add( addItemButton, "1,4" );
        add( deleteButton, "1,6" );
    }

    /**
     * Clears the selection and disables every button. It has to disable them itself because the
     * listener returns early when there is no selected node.
     */
    public final void resetSelection()
    {
        tree.clearSelection();
        addCategoryButton.setEnabled( false );
        addItemButton.setEnabled( false );
        deleteButton.setEnabled( false );
    }

    public final JTree getTree()
    {
        return tree;
    }

    /**
     * Repaints the tree after its items changed, keeping the expanded nodes.
     */
    public final void refresh()
    {
        tree.treeDidChange();
    }
}
