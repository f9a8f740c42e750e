/*
 * Builds the order form for one caret: a header row, one row panel per caret item with delete and
 * edit buttons, and a prices panel at the bottom, all in a TableLayout. The constructor creates
 * the header before calling buildLayout, because buildLayout reads the header's preferred height.
 * Row heights live in the rowHeights array; delete listeners change it and reapply it to the
 * layout. Edit listeners open the modal purchase dialog, then refresh that item's row panel. After
 * either change the prices panel is refreshed, and every label is looked up through translate.
 */
package biz.rendaria.gui;

import biz.rendaria.Caret;
import biz.rendaria.beans.CaretItem;
import biz.rendaria.beans.GlazeItem;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Panel linek pro dany cenik
 */
public class CaretPanel extends PrintablePanel {
    private static final long serialVersionUID = 1L;

    /**
     * Columns are a 10 px margin, the row panel filling the remaining width, a 5 px gap, the 30 px
     * delete button, a gap, the 30 px edit button and a 5 px margin.
     */
    private final double[] columnWidths = {10, TableLayout.FILL, 5, 30, 5, 30, 5};
    
    /**
     * Height of each layout row; delete listeners zero entries in place and reapply the array.
     */
    double[] rowHeights;
    
    /// Aktualni rozlozeni komponent
    TableLayout layout;
    
    /// Vlastni cenik linek
    final Caret caret;

    /// Radek definujici hlavicku
    private final CaretRowPanel headerRow;
    
    /// Panel cen
    PricesPanel pricesPanel;
    
    /// Aktualni radek skladeni panelu.
    int rowCursor;
    
    /// Panely reprezentujici jednotlive radky koselkoveho formulare
    List rowPanels;

    /// Aktualni selectovana polozka
    CaretItem selectedItem;
    
    /// Referece na aktualni konfigurace aplikace
    private final Properties properties;
    
    /// Referece na aktualni okno aplikace
    private final JFrame frame;

    /// Dialog reprezentujici detail nastaveni nakup
    JDialog purchaseDialog;

    /// Nastaveni nakupu
    VariantPurchase variantPurchase;

    /**
     * 
     * @param frame Reference na okno dialogovou komponentu kterou aplikace pouziva :)
     * @param caret Caret reprezentujici radky na ce nku
     * @param properties Nastaveni aplikace
     */
    public CaretPanel(JFrame frame, Caret caret, Properties properties) {
        this.frame = frame;
        this.caret = caret;
        this.properties = properties;
        // Nastaveni hlavicky
        headerRow = new CaretRowPanel(
                null,
                translate("caret.model.artikl"),
                "<html>"+translate("caret.name")+"<br><i>"+translate("caret.note")+"</i></html>",
                "",
                "<html>"+translate("caret.code")+"<p align='center'>"+translate("caret.glaze")+"</p></html>",
                "<html>"+translate("caret.unit")+"<p align='center'>"+translate("caret.value")+"</p></html>",
                translate("caret.pieces"),
                "<html>"+translate("caret.total")+"<p align='center'>"+translate("caret.units")+"</p></html>",
                "<html>"+translate("caret.total")+"<p align='center'>"+translate("caret.perItem")+"</p></html>",
                caret.cutPrice,
                0.0d
                );
        // Sestaveni layoutu
        buildLayout();
    }

    /**
     * Sestavi layaout formulare ke kterymu nas model vztahuje
     */
    private void buildLayout() {
        // dva radky na polozku, hlavicka a koncove radky
        rowHeights = new double[(caret.itemCount() * 2) + 3 + 2 + 2];
        
        // Row 0 is a gap, row 1 the header and row 2 its separator; each item then takes two rows
        // from row 3, followed by four trailing rows. With two items the array has 2*2+7 = 11
        // rows: items at 3 and 5, separators at 4 and 6, then 7 preferred, 8 gap, 9 prices panel,
        // 10 bottom gap.
        rowHeights[0] = 5;
        rowHeights[1] = headerRow.getPreferredSize().height;
        rowHeights[2] = 5;
        rowHeights[rowHeights.length-3] = 5;    // koncove separatory
        rowHeights[rowHeights.length-4] = TableLayout.PREFERRED;
        
        rowHeights[rowHeights.length-1] = 5;         // separator ultimo
        rowHeights[rowHeights.length-2] = TableLayout.PREFERRED; // radek s panelem cen

        rowCursor = 3;

        // Vytvoreni panelu reprezentujicich jednotlive radky zadani polozek
        Iterator i = caret.itemIterator();
        rowPanels = new ArrayList();
        // rowPanels, deleteButtons and editButtons are filled in step, so one index gives an item's
        // panel, delete button and edit button.
        final List deleteButtons = new ArrayList();
        final List editButtons = new ArrayList();
        while (i.hasNext()) {
            final CaretItem caretItem = (CaretItem) i.next();
            // After the loop, selectedItem holds the last item, or keeps its earlier value when
            // the caret has no items.
            selectedItem = caretItem;
            // Jestli je jiz nastavena rebatova skupina tak to pre-nastavime
            caretItem.setRebate(caret.getRebate(caretItem.getRebateGroup()));
            
            // Klic duhu, pokud je nastaven
            String glaze;
            if (caretItem.getGlaze() != null)
                glaze = caretItem.getGlaze().getKey();
            else
                glaze = null;
            // The item's rebate was set from its caret rebate group just above, before
            // calculateTotalWithRebate computes the row's total.
            final CaretRowPanel row = new CaretRowPanel(
                    caretItem,
                    caretItem.getModel(),
                    caretItem.getName(),
                    caretItem.getNote(),
                    glaze,
                    caretItem.getUnitPrice(),
                    caretItem.getPieces(),
                    caretItem.getTotalUnitPrice(),
                    caretItem.calculateTotalWithRebate(caret.unitPrice, caret.cutPrice),
                    caret.cutPrice,
                    caret.getRebate(caretItem.getRebateGroup()),
                    0.0);//extraSale: doplnovaci sleva pro dany radek
            rowPanels.add(row);                        
            // A row whose panel prefers less than 28 px gets a fixed 28; taller rows take their
            // preferred height.
            rowHeights[rowCursor] = row.getPreferredSize().getHeight() < 28 ? 28 : TableLayout.PREFERRED;
            rowHeights[rowCursor+1] = 5;
            
            // Tlacitko vyhozeni a editovani linka
            JButton deleteButton = new JButton(new ImageIcon(getClass().getClassLoader().getResource("imgs/cls.png")));
            deleteButton.setToolTipText(translate("delete"));
            deleteButton.addActionListener(new ActionListener(){
                // Field initialisers run when the listener is created, so rowIndex keeps this
                // item's row while rowCursor moves on.
                private int rowIndex = rowCursor;
                private CaretItem item = caretItem;
                public void actionPerformed(ActionEvent e) {
                    // The item's panel and separator rows collapse to zero height, but the
                    // components and the rowPanels entry stay, so other listeners' captured
                    // indexes remain valid.
                    caret.removeItem(this.item);
                    rowHeights[this.rowIndex] = 0;
                    rowHeights[this.rowIndex+1] = 0;
                    layout.setRow(rowHeights);
                    setLayout(layout);
                    pricesPanel.refreshPrices();
                    revalidate();
                }
            });
            deleteButtons.add(deleteButton);
            
            JButton editButton = new JButton(new ImageIcon(getClass().getClassLoader().getResource("imgs/Redo.png")));
            editButton.setToolTipText(translate("edit"));
            editButton.addActionListener(new ActionListener(){
                private int rowIndex = rowCursor;
                private CaretItem item = caretItem;
                public void actionPerformed(ActionEvent e) {
                    // The purchase dialog is modal, so this call returns only after OK or Cancel
                    // has closed it.
                    showPurchaseDialog(this.item);
                    // Maps the layout row to a rowPanels index: rows 3, 5 and 7 give 0, 2 and 4,
                    // halved to 0, 1 and 2. The panel is updated after Cancel too, then showing
                    // unchanged values.
                    int index = this.rowIndex-3;
                    if (index > 0)
                        index = index / 2;
                    ((CaretRowPanel)rowPanels.get(index)).update(item, 
                            caret.unitPrice, caret.cutPrice);
                    pricesPanel.refreshPrices();
                }
            });
            editButtons.add(editButton);
            rowCursor += 2;
        }

        // Vytvoreni layoutu
        double size[][] = {columnWidths, rowHeights};
        layout = new TableLayout(size);
        
        // Nastaveni layoutu a pridani jednotlivych prvku
        setLayout(layout);
        // Constraints are "column,row". Item panels go in column 1, delete and edit buttons in
        // columns 3 and 5, and each separator on the row below its item.
        add(headerRow, "1,1");
        add(new JSeparator(SwingConstants.HORIZONTAL), "1,2");
        int y = 3;
        for (int ii = 0; ii < rowPanels.size(); ii++, y += 2) {
            add((Component)rowPanels.get(ii), "1,"+y);
            add((Component)deleteButtons.get(ii), "3,"+y);
            add((Component)editButtons.get(ii), "5,"+y);
            add(new JSeparator(SwingConstants.HORIZONTAL), "1,"+(y+1));
        }
        
        pricesPanel = new PricesPanel(this, properties);
        // The prices panel spans columns 1 to 5 on the second-to-last row.
        add(pricesPanel, "1,"+(rowHeights.length-2)+",5,"+(rowHeights.length-2));
    }
    
    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

    /**
     * Vytvori a zobrazi konfigurak pro nastaveni nakupu jedne polozky z caretu
     * @param caretItem
     */
    public final void showPurchaseDialog(CaretItem caretItem) {
        this.selectedItem = caretItem;
        // vyfiltruju si relevantni duhy
        GlazeItem[] glazes;
        // An item that lists possible glazes is offered only those the caret finds for it;
        // otherwise every caret glaze is offered.
        if (this.selectedItem.getPossibleGlazes().size()>0)
            glazes = (GlazeItem[]) caret.findGlazes(this.selectedItem.getPossibleGlazes()).toArray(new GlazeItem[]{});
        else
            glazes = caret.getGlazes();
        variantPurchase = new VariantPurchase(properties, caretItem, glazes);
        variantPurchase.getOkButton().setText(translate("ok"));
        
        Dimension curScreen = Toolkit.getDefaultToolkit().getScreenSize();
        // These listeners read purchaseDialog when clicked, after it is assigned below.
        variantPurchase.getCancelButton().addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                purchaseDialog.dispose();
            }
        });
        variantPurchase.getOkButton().addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // A piece count of zero or less shows an error and closes the dialog without
                // changing the item.
                if (variantPurchase.getPieces() <= 0) {
                    JOptionPane.showMessageDialog(
                            CaretPanel.this, 
                            translate("info20"),
                            translate("purchase.error"),
                            JOptionPane.ERROR_MESSAGE);
                    purchaseDialog.dispose();
                    return;
                }
                // The values are copied to selectedItem, which was set to the passed item at the
                // top of this method.
                selectedItem.setGlaze(variantPurchase.getGlaze());
                selectedItem.setPieces(variantPurchase.getPieces());
                selectedItem.setPiecePrice(variantPurchase.getPiecePrice());
                selectedItem.setUnitPrice(variantPurchase.getUnitPrice());
                selectedItem.setRebate(variantPurchase.getRebate());
                
                purchaseDialog.dispose();
            }
        });
        purchaseDialog = new JDialog(frame, translate("purchase"), true);
        purchaseDialog.setContentPane(variantPurchase);
        purchaseDialog.setSize(600, 170);
        // Centres the 600x170 dialog; on a 1920x1080 screen it lands at (660, 455).
        purchaseDialog.setLocation(
                (curScreen.width - 600) / 2,
                (curScreen.height - 170) / 2);
        purchaseDialog.setResizable(true);
        // On a modal dialog this blocks until one of the listeners disposes it.
        purchaseDialog.setVisible(true);
    }
    
    /**
     * Pomucka pro prekladani znacek z ctenych z resourceBundlu
     * @param key
     * @return
     */
    private String translate(String key) {
        String loadedKey;
        // A missing property falls back to the key itself, so an absent "ok" shows as "ok".
        return (loadedKey = properties.getProperty(key)) == null?key:loadedKey;
    }

    /**
     * Returns the live list, which still holds the panels of deleted items.
     */
    public final List getRowPanels() {
        return rowPanels;
    }

    public final Caret getCaret() {
        return caret;
    }
}
