package biz.rendaria.beans;

import biz.rendaria.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sloupec tabulky.
 *
 */
public class VariantColumn implements Serializable {


	/**
	 * Název sloupce
	 */
	private String name;

	/**
	 * Záhlaví sloupce
	 */
	private String title;

	/**
	 * Typ položek sloupce
	 */
	private Class type;

	/**
	 * Buňky sloupce
	 */
	private List cells = null;

	/**
	 * Položka zboží
	 */
	private Item item;

	/**
	 * Defaultní hodnota příznaku
	 */
	private boolean defaultFlag;

	/**
	 * Defaultní název
	 */
	private String defaultName;

	/**
	 * Uložená hodnota
	 */
	private Object value;

	/**
	 * Flag viditelnosti
	 */
	private boolean visible = true;


	/**
	 * Konstruktor
	 */
	public VariantColumn() {
	}

	/**
	 * Konstruktor
	 *
	 * @param name  Název sloupce
	 * @param type  Typ položek v buňce
	 * @param title Záhlaví sloupce
	 */
	public VariantColumn(final String name,
			final Class type,
			final String title) {
		// Cells stay null until first read or added; visibility starts true.
		this.name = name;
		this.type = type;
		this.title = title;
	}


	/**
	 * Přístup k názvu
	 *
	 * @return Název sloupce
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Nastavení názvu sloupce
	 *
	 * @param name Název sloupce
	 */
	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * Přístup k nadpisu
	 *
	 * @return Nadpis
	 */
	public final String getTitle() {
		return this.title;
	}


	/**
	 * Nastavení nadpisu
	 *
	 * @param title Nadpis sloupce
	 */
	public final void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Přístup k typu položek v buňce
	 *
	 * @return Typ položek v buňce
	 */
	public final Class getType() {
		return this.type;
	}

	/**
	 * NAstavení typu položek v buňce
	 *
	 * @param type Typ položek v buňce
	 */
	public final void setType(final Class type) {
		this.type = type;
	}

	/**
	 * Přidání další buňky
	 *
	 * @param cell Buňka
	 */
	public final void addCell(final VariantCell cell) {
		// Defaults fill only a name or flag still null and are copied into the cell when it is
		// added, so defaultName and defaultFlag must be set before adding cells; later changes
		// leave existing cells alone. The cell passed in is changed in place.
		if (this.cells == null) {
			this.cells = new ArrayList();
		}
		if (cell.getName() == null) {
			cell.setName(this.defaultName);
		}
		if (cell.getFlag() == null) {
			// defaultFlag is false unless setDefaultFlag was called.
			cell.setFlag(this.defaultFlag);
		}
		this.cells.add(cell);
	}

	/**
	 * Přístup k buňkám
	 *
	 * @return Seznam buněk sloupce
	 */
	public final List<VariantCell> getCells() {
		// Never returns null; it returns the column's own list, so changes by the caller change
		// the column.
		if (this.cells == null) {
			this.cells = new ArrayList();
		}
		return this.cells;
	}

	/**
	 * Nastavení buněk
	 *
	 * @param cells Sezam buněk sloupce
	 */
	public final void setCells(final List cells) {
		// A null list is allowed; the next getCells or addCell starts a new empty one.
		this.cells = cells;
	}

	/**
	 * Přístup k defaultní hodnotě příznaku
	 *
	 * @return Defaultní příznak
	 */
	public final boolean isDefaultFlag() {
		return defaultFlag;
	}

	/**
	 * Nastavení defaultní hodnoty příznaku
	 *
	 * @param defaultFlag Defaultní hodnota příznaku
	 */
	public final void setDefaultFlag(final boolean defaultFlag) {
		this.defaultFlag = defaultFlag;
	}

	/**
	 * Přístup k defaultnímu jménu
	 *
	 * @return Defaultní jméno glazury
	 */
	public final String getDefaultName() {
		return defaultName;
	}

	/**
	 * Nastavení defaultního jména
	 *
	 * @param defaultName Defaultní jméno glazury
	 */
	public final void setDefaultName(final String defaultName) {
		this.defaultName = defaultName;
	}

	/**
	 * Přístup k položce
	 *
	 * @return Položka sloupce
	 */
	public final Item getItem() {
		return item;
	}

	/**
	 * Nastavení položky sloupce
	 *
	 * @param item Položka sloupce
	 */
	public final void setItem(final Item item) {
		this.item = item;
	}

	/**
	 * Přístup k uložené hodnotě sloupce
	 *
	 * @return Hodnota sloupce
	 */
	public final Object getValue() {
		return this.value;
	}

	/**
	 * Nastavení hodnoty všech položek sloupce
	 *
	 * @param value Hodnota sloupce
	 */
	public final void setValue(final Object value) {
		// Only stores the value; existing cells are not touched.
		this.value = value;
	}

	/**
	 * Zjistí, jestli je sloupec viditelný
	 *
	 * @return Stav viditelnosti
	 */
	public final boolean isVisible() {
		return this.visible;
	}


	/**
	 * Nastavení viditelnosti sloupce
	 *
	 * @param visible Stav viditelnosti
	 */
	public final void setVisible(final boolean visible) {
		this.visible = visible;
	}


}
