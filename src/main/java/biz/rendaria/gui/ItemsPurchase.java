/*
 * Builds a printable purchase document from a caret of items, a provider and a customer, and
 * prints it over as many pages as needed. The constructor stacks a header, partners panel, column
 * header, one CaretRowPanel per item, a summing panel and a maker label in a three-column
 * TableLayout, with separator rows between them. print walks the item panels page by page and
 * keeps its offsets in fields between calls, so page 0 must come first and later pages in rising
 * order.
 */
package biz.rendaria.gui;

import biz.rendaria.Caret;
import biz.rendaria.beans.CaretItem;
import biz.rendaria.beans.Partner;
import biz.rendaria.utils.Properties;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;

public class ItemsPurchase extends PrintablePanel {

    private static final long serialVersionUID = -3262239937794170938L;
    private final Properties properties;
  private final Header header;
  private final JLabel makerLabel;
  private final PartnersPanel partnersPanel;
  private final CaretRowPanel columnHeader;
  /**
   * One panel per item, in sorted order; the constructor places them and print sums and fits their
   * heights.
   */
  private final List<CaretRowPanel> rowPanels = new ArrayList<CaretRowPanel>();
  /**
   * Two rows per item plus eight fixed ones: six top rows, the summing panel and the maker label.
   * With 3 items that is 14 rows: 0 to 5 on top, 6 to 11 items and separators, 12 summing, 13
   * maker.
   */
  private final double[] rowHeights;
  private final double[] columnWidths = {10.0, TableLayout.PREFERRED, 10.0};
  private double[][] tableSpec = new double[2][];
  /**
   * Replaced by a new separator each time one is added, so after construction it is the last one
   * added; print uses its height and paints it on later pages.
   */
  private JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
  private final SummingPanel summingPanel;

  /**
   * pageTop and yOffset are the panel y where the current page's content starts and ends; rowIndex
   * is the first item row not yet placed.
   */
  private int pageTop = 0;
  private int yOffset = 0;
  private int rowIndex = 0;
  /**
   * A repeat call for the page stored here reuses the offsets instead of advancing them; -1 forces
   * a fresh layout.
   */
  private int lastPage = -1;
  /**
   * Free height left below each page's rows, indexed by page.
   */
  private double[] pageBreaks;
  /**
   * Set when item rows remained as the page was laid out; later pages repeat the column header
   * only then.
   */
  private boolean hasRows;

  public ItemsPurchase(Properties properties, Caret caret, Partner provider,
      Partner customer) {

    this.properties = properties;
    caret.sortItems();
    this.separator.setForeground(Color.BLACK);
    this.setBackground(Color.WHITE);

    this.makerLabel = new JLabel("<html>" + translate("maker")
        + " <b>vendorapp.example</b>" + "</html>");
    this.makerLabel.setBackground(Color.WHITE);

    this.header = new Header(properties, "", translate("purchase"), columnWidths[0], 0.0);
    this.header.setBackground(Color.WHITE);

    this.partnersPanel = new PartnersPanel(properties,
            provider, caret, customer, columnWidths[0]);
    this.partnersPanel.setBackground(Color.WHITE);

    this.columnHeader = new CaretRowPanel(
            null,
            "<html><b>" + translate("caret.model.artikl") + "</b></html>",
            "<html><b>" + translate("caret.name") + "<br><i>" + translate("caret.note") + "</i></b></html>",
            "",
            "<html><b>" + translate("caret.code") + "<p align='center'>" + translate("caret.glaze") + "</p></b></html>",
            "<html><b>" + translate("caret.unit") + "<p align='center'>" + translate("caret.value") + "</p></b></html>",
            "<html><b>" + translate("caret.pieces") + "</b></html>",
            "<html><b>" + translate("caret.total") + "<p align='center'>" + translate("caret.units") + "</p></b></html>",
            "<html><b>" + translate("caret.total") + "<p align='center'>" + translate("caret.perItem") + "</p></b></html>",
            caret.cutPrice, 10.0);

    this.columnHeader.setBackground(Color.WHITE);

    // The shift doubles the item count: 3 items give 6 + 8 = 14.
    this.rowHeights = new double[(caret.getItems().size() << 1) + 8];
    this.rowHeights[0] = this.header.getPreferredSize().getHeight();
    this.rowHeights[1] = this.separator.getPreferredSize().getHeight();
    this.rowHeights[2] = this.partnersPanel.getPreferredSize().getHeight();
    this.rowHeights[3] = this.separator.getPreferredSize().getHeight();
    this.rowHeights[4] = this.columnHeader.getPreferredSize().getHeight();
    this.rowHeights[5] = this.separator.getPreferredSize().getHeight();
    int index = 6;
    Iterator iterator = caret.itemIterator();
    while (iterator.hasNext()) {
      CaretItem caretItem = (CaretItem) iterator.next();
      String glazeName = null;
      if (caretItem.getGlaze() != null) {
        glazeName = caretItem.getGlaze().getValue();
      }
      String modelArtiklText = caretItem.getModel();
      String nameNoteText = caretItem.getName();
      String noteText = caretItem.getNote();
      BigDecimal unitCostText = caretItem.getUnitPrice();
      int pieces = caretItem.getPieces();
      BigDecimal totalText = caretItem.getTotalUnitPrice();
      BigDecimal withRebate = caretItem.calculateTotalWithRebate(caret.unitPrice, caret.cutPrice);
      BigDecimal cutPrice = caret.cutPrice;
      BigDecimal rebate = caret.getRebate(caretItem.getRebateGroup());

      CaretRowPanel caretRowPanel = new CaretRowPanel(caretItem,
          modelArtiklText, nameNoteText, noteText, glazeName,
          unitCostText, pieces, totalText,
          withRebate, cutPrice, rebate, 0.0);
      caretRowPanel.setBackground(Color.WHITE);
      this.rowPanels.add(caretRowPanel);
      // The item takes its preferred height; 5 is the separator row below the item.
      this.rowHeights[index] = TableLayout.PREFERRED;
      this.rowHeights[index + 1] = 5;
      index += 2;
    }
    this.rowHeights[this.rowHeights.length - 1] = 16.0;

    this.summingPanel = new SummingPanel(properties, caret);
    this.rowHeights[this.rowHeights.length - 2] = this.summingPanel.getPreferredSize().getHeight();
    tableSpec[0] = columnWidths;
    tableSpec[1] = rowHeights;
    this.setLayout(new TableLayout(tableSpec));
    // Header, partners panel and column header span all three columns; separators and item rows
    // sit in the centre column only.
    this.add(header, "0,0,2,0");
    this.add(separator, "1,1");
    this.add(partnersPanel, "0,2,2,2");
    // A fresh separator is needed because a Swing component has only one parent; adding the same
    // one again would move it.
    this.separator = new JSeparator(SwingConstants.HORIZONTAL);
    this.separator.setForeground(Color.BLACK);
    this.add(separator, "1,3");
    this.add(columnHeader, "0,4,2,4");
    this.separator = new JSeparator(SwingConstants.HORIZONTAL);
    this.separator.setForeground(Color.BLACK);
    this.add(separator, "1,5");
    int i = 6;
    Iterator rowPanelIterator = rowPanels.iterator();
    while (rowPanelIterator.hasNext()) {
      CaretRowPanel rowPanel = (CaretRowPanel) rowPanelIterator.next();
      // The post-increments put each item at an even row from 6, with its separator just below.
      this.add(rowPanel, "1," + i++);
      this.separator = new JSeparator(SwingConstants.HORIZONTAL);
      this.separator.setForeground(Color.BLACK);
      this.add(separator, "1," + i++);
    }
    this.add(this.summingPanel, "1," + i++);
    this.add(makerLabel, "1," + (rowHeights.length - 1));

  }

  /**
   * A missing key falls back to the key itself, so the text is never null.
   */
  private String translate(String key) {
    String s;
    if ((s = properties.getProperty(key)) != null) {
      return s;
    } else {
      return key;
    }
  }

  @Override
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    // Layout state advances only on the first call for a page; repeat calls paint with the stored
    // values.
    if (this.lastPage != pageIndex) {
      // Only page 0 resets the offsets, the row index and the page breaks.
      if (pageIndex == 0) {
        pageTop = 0;
        yOffset = 0;
        rowIndex = 0;
        pageBreaks = null;
      }

      this.pageTop = this.yOffset;


    }
    Graphics2D g2d = (Graphics2D) g;
    g2d.setColor(Color.black);

    RepaintManager currentManager = RepaintManager.currentManager(this);
    // Double buffering is turned off so painting goes straight to the printer graphics, and on
    // again before returning.
    currentManager.setDoubleBufferingEnabled(false);

    Dimension dim = this.getPreferredSize();
    double panelWidth = dim.width;
    double pageWidth = pageFormat.getImageableWidth();
    double scalingFactor = 1.0;
    // Only shrinks: a 700 px panel on a 500 px imageable width gives about 0.714; a narrower panel
    // stays at 1.
    if (panelWidth > pageWidth) {
      scalingFactor = pageWidth / panelWidth;
    }
    double makerHeight = 0.0;
    if (makerLabel != null) {
      makerHeight = Math.ceil(scalingFactor * this.makerLabel.getPreferredSize().getHeight());
    }
    double columnHeaderHeight = Math.ceil(scalingFactor * this.columnHeader.getPreferredSize().getHeight());
    double rowHeight = 0.0;
    Iterator<CaretRowPanel> rowPanelIterator = rowPanels.iterator();
    while (rowPanelIterator.hasNext()) {
      CaretRowPanel rowPanel = rowPanelIterator.next();
      rowHeight += rowPanel.getPreferredSize().getHeight() + 5.0;
    }
    rowHeight += this.partnersPanel.getPreferredSize().getHeight();
    double totalHeight = rowHeight;
    totalHeight += this.summingPanel.getPreferredSize().getHeight();
    double headerHeight = 0.0;
    if (header != null) {
      headerHeight = Math.ceil(scalingFactor * this.header.getPreferredSize().getHeight());
    }

    // Height left for rows on later pages once the maker, header and column header heights are
    // taken off.
    double usableHeight = pageFormat.getImageableHeight()
            - makerHeight
            - headerHeight
            - columnHeaderHeight;
    // First estimate from summed heights: 2000 px of content on 600 px usable gives ceil(3.34) = 4
    // pages.
    int pageCount = (int) (Math.ceil(scalingFactor * totalHeight / usableHeight));
    // Rows go onto a page whole, so the room they leave at the page bottoms can take more pages
    // than the heights alone give. The placement below is run ahead to count them.
    int neededPages = 1;
    int top = 0;
    int offset = 0;
    for (int r = 0; r < 6; r++) {
      offset = (int) (offset + this.rowHeights[r]);
    }
    // Page 0 loses only the maker height because its header rows are part of the panel; after a
    // break the room becomes usableHeight.
    double room = pageFormat.getImageableHeight() - makerHeight;
    for (CaretRowPanel rowPanel : this.rowPanels) {
      // Uses laid-out heights from getHeight, so the panel must be sized before printing; an
      // unsized row reports 0.
      int height = rowPanel.getHeight() + this.separator.getHeight();
      // The offset > top test stops a row that alone overflows a page from breaking again right
      // after a break.
      if (Math.ceil(scalingFactor * (offset - top + height)) > (int) room && offset > top) {
        neededPages++;
        top = offset;
        room = usableHeight;
      }
      offset += height;
    }
    int closingHeight = (int) Math.ceil(summingPanel.getPreferredSize().getHeight()
        + makerLabel.getPreferredSize().getHeight());
    // If the summing panel and maker label do not fit under the last rows, one more page is
    // counted.
    if (scalingFactor * (offset - top + closingHeight) >= room) {
      neededPages++;
    }
    pageCount = Math.max(pageCount, neededPages);

    if (header != null) {
      header.setTitle(translate("page") + " " + (pageIndex + 1) + " " + translate("from") + " " + pageCount);
    }

    // Past the last page the title is cleared, lastPage reset and double buffering restored, and
    // NO_SUCH_PAGE ends the job.
    if (pageIndex >= pageCount) {
      header.setTitle("");
      lastPage = -1;
      currentManager.setDoubleBufferingEnabled(true);
      return Printable.NO_SUCH_PAGE;
    }
    g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

    // Height this page gives to panel content: the full imageable height minus the maker on page
    // 0, usableHeight after.
    double titleAdjustement = 0.0;
    if (pageIndex == 0) {
      titleAdjustement = pageFormat.getImageableHeight() - makerHeight;
    } else {
      titleAdjustement = usableHeight;
    }


    int bottomRowIndex;
    int rowpanelHeight;
    int currentHeight;
    if (this.lastPage != pageIndex) {
      this.hasRows = false;
      if (pageIndex == 0) {
        for (bottomRowIndex = 0; bottomRowIndex < 6; bottomRowIndex++) {
          this.yOffset = (int) (this.yOffset + this.rowHeights[bottomRowIndex]);
        }
      }

      // Greedy fit: with 700 px room, pageTop 0, yOffset 300 and rows of 100 plus a 2 px
      // separator, three rows fit (606), and the fourth (708) ends the loop by setting the index
      // to the list size.
      for (bottomRowIndex = this.rowIndex; bottomRowIndex < this.rowPanels.size(); bottomRowIndex++) {
        this.hasRows = true;
        rowpanelHeight = this.rowPanels.get(bottomRowIndex).getHeight();
        currentHeight = (int) (this.yOffset - this.pageTop + rowpanelHeight + this.separator.getHeight());
        if (Math.ceil(scalingFactor * currentHeight) <= (int) titleAdjustement) {
          this.yOffset = (int) (this.yOffset + (rowpanelHeight + this.separator.getHeight()));
          this.rowIndex++;
        } else {
          bottomRowIndex = this.rowPanels.size();
        }
      }
      if (pageBreaks == null) {
        pageBreaks = new double[pageCount];
      }
      // The next page's translation uses this leftover room.
      pageBreaks[pageIndex] = titleAdjustement
            - Math.ceil(scalingFactor * (this.yOffset - this.pageTop + this.separator.getHeight()));
    }
    // Reused as a flag: 1 on the first call for a page once every item row has been placed.
    bottomRowIndex = (lastPage != pageIndex
      && rowIndex == rowPanels.size()) ? 1 : 0;
    if (bottomRowIndex != 0) {
      rowpanelHeight = (int) Math.ceil(summingPanel.getPreferredSize().getHeight() + makerLabel.getPreferredSize().getHeight());
      currentHeight = (int) (yOffset - pageTop + rowpanelHeight);
      // The closing block joins this page only when it fits; otherwise yOffset stays at the last
      // row.
      if ((scalingFactor * currentHeight) < titleAdjustement) {
        yOffset = yOffset + rowpanelHeight;
      }
    }
    // Later pages paint the header again, then, if rows remain, a separator, the column header and
    // another separator, each scaled, painted, unscaled and followed by a translate of its scaled
    // height.
    if (pageIndex > 0) {
      g2d.scale(scalingFactor, scalingFactor);
      header.paint(g2d);
      g2d.scale(1.0 / scalingFactor, 1.0 / scalingFactor);
      g2d.translate(0.0, header.getHeight() * scalingFactor);
      if (hasRows) {
        g2d.scale(scalingFactor, scalingFactor);
        separator.paint(g2d);
        g2d.scale(1.0 / scalingFactor, 1.0 / scalingFactor);
        g2d.translate(0.0, separator.getHeight() * scalingFactor);

        g2d.scale(scalingFactor, scalingFactor);
        columnHeader.paint(g2d);
        g2d.scale(1.0 / scalingFactor, 1.0 / scalingFactor);
        g2d.translate(0.0, columnHeaderHeight);
        g2d.scale(scalingFactor, scalingFactor);
        separator.paint(g2d);
        g2d.scale(1.0 / scalingFactor, 1.0 / scalingFactor);
        g2d.translate(0.0, separator.getHeight() * scalingFactor);
      }
      // Moves back up by the header height, then shifts the panel by an amount built from
      // titleAdjustement, the page index and the previous page's pageBreaks entry.
      g2d.translate(0.0, -header.getHeight() * scalingFactor);
      g2d.translate(0.0,
          -(pageIndex - 1)
              * titleAdjustement
              - ((pageFormat.getImageableHeight() - (makerHeight + headerHeight
              + pageIndex * 13)) - pageBreaks[(pageIndex - 1)]));
    }
    // The clip starts at pageTop in panel coordinates, so only the part chosen for this page is
    // painted; on the last page its height is yOffset itself.
    g2d.scale(scalingFactor, scalingFactor);
    if (pageIndex == pageCount - 1) {
      g2d.setClip(0, (int) pageTop, (int) panelWidth, (int) yOffset);
    } else {
      g2d.setClip(0, (int) pageTop, (int) panelWidth, (int) (yOffset - pageTop));
    }
    this.paint(g2d);
    currentManager.setDoubleBufferingEnabled(true);

    lastPage = pageIndex;
    return Printable.PAGE_EXISTS;
  }
}
