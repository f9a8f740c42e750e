package biz.rendaria.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Potenciální položka faktury.
 *
 */
public class CaretItem implements Serializable, Comparable {


	/**
	 * Verze pro serializaci
	 */
	private static final long serialVersionUID = 9053318242341037412L;


	/**
	 * Glazura
	 */
	private GlazeItem glaze;

	/**
	 * Model zboží
	 */
	private String model;

	/**
	 * Název zboží
	 */
	private String name;

	/**
	 * Poznámka k položce
	 */
	private String note;

	/**
	 * Rozměr
	 */
	private String size;

	/**
	 * Cena za jednotku
	 */
	private BigDecimal unitPrice;

	/**
	 * Cena za kus
	 */
	private BigDecimal piecePrice;

	/**
	 * Skupina slev
	 */
	private String rebateGroup;

	/**
	 * Počet položek
	 */
	private int pieces;

	/**
	 * Počet řezů
	 */
	private int cuts;

	/**
	 * Sleva
	 */
	private BigDecimal rebate = new BigDecimal(0);

	/**
	 * Příplatek za glazuru
	 */
	private BigDecimal glazeExpense = new BigDecimal(0);

	/**
	 * Možné glazury
	 */
	private Set possibleGlazes;


	/**
	 * Přístup k počtu řezů
	 *
	 * @return Počet řezů
	 */
	public final int getCuts() {
		return this.cuts;
	}


	/**
	 * Konstruktor
	 */
	public CaretItem() {
		// Only pieces is set here; model, name, note, size and piecePrice stay null until set, and
		// isSameAs, calculateTotal and toXml dereference some of them.
		this.pieces = 0;
	}

	/**
	 * Konstruktor
	 */
	public CaretItem(final String model,
			final String name,
			final String note,
			final GlazeItem glaze,
			final String size,
			final BigDecimal unitPrice,
			final BigDecimal piecePrice,
			final String rebateGroup,
			final Set possibleGlazes,
			final int pieces,
			final int cuts) {
		// Rebate and glaze expense keep their zero defaults, and the set is kept as passed.
		this.model = model;
		this.name = name;
		this.note = note;
		this.glaze = glaze;
		this.size = size;
		this.unitPrice = unitPrice;
		this.piecePrice = piecePrice;
		this.rebateGroup = rebateGroup;
		this.possibleGlazes = possibleGlazes;
		this.pieces = pieces;
		this.cuts = cuts;
	}


	/**
	 * Zjistí, zdoali se položka rovná jiné.
	 *
	 * @param item Jiná položka
	 *
	 * @return Podobná položka
	 */
	public final boolean isSameAs(final CaretItem item) {
		// Pieces, cuts, rebate, glaze expense, rebate group and possible glazes are not compared,
		// so items differing only in quantity count as the same. Model, name, note and size of
		// this item must not be null.
		boolean isSame = true;

		// Glazura
		if (this.glaze != null && item.glaze != null) {
			// The glaze result is held rather than returned and only takes effect at the note
			// check.
			isSame = this.glaze.matches(item.glaze);
		} else if (this.glaze != null || item.glaze != null) {
			return false;
		}

		// Model
		if (!this.model.equals(item.model)) {
			return false;
		}

		// Název
		if (!this.name.equals(item.name)) {
			return false;
		}

		// Poznámka
		if (!this.note.equals(item.note) || !isSame) {
			return false;
		}

		// Cena za jednotku
		if (!(this.getUnitPrice() == null && item.getUnitPrice()
				== null)
			&& !(this.getUnitPrice() != null &&
				item.getUnitPrice() != null &&
				this.getUnitPrice().equals(item.getUnitPrice()))) {
			return false;
		}

		// Cena za kus
		if (!(this.piecePrice == null && item.piecePrice == null)
			&& !(this.piecePrice != null &&
				item.piecePrice != null &&
				this.piecePrice.equals(item.piecePrice))) {
			return false;
		}

		// Rozměr
		if (!this.size.equals(item.size)) {
			return false;
		}

		return isSame;
	}


	/**
	 * Přístup ke glazuře
	 *
	 * @return Kód glazury
	 */
	public final GlazeItem getGlaze() {
		return this.glaze;
	}

	/**
	 * Nastavení glazury
	 *
	 * @param glaze Kód glazury
	 */
	public final void setGlaze(final GlazeItem glaze) {
		this.glaze = glaze;
	}

	/**
	 * Přístup k modelu
	 *
	 * @return Model zboží
	 */
	public final String getModel() {
		return this.model;
	}

	/**
	 * Nastavení modelu zboží
	 *
	 * @param model Model zboží
	 */
	public final void setModel(final String model) {
		this.model = model;
	}

	/**
	 * Přístup k názvu
	 *
	 * @return Název zboží
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * Nastavení názvu
	 *
	 * @param name Název zboží
	 */
	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * Přístup k poznámce
	 *
	 * @return Poznámka
	 */
	public final String getNote() {
		return this.note;
	}

	/**
	 * Nastavení poznámky
	 *
	 * @param note Poznámka
	 */
	public final void setNote(final String note) {
		this.note = note;
	}

	/**
	 * Přístup k počtu položek
	 *
	 * @return Počet položek
	 */
	public final int getPieces() {
		return this.pieces;
	}

	/**
	 * Nastavení počtu položek
	 *
	 * @param pieces Počet položek
	 */
	public final void setPieces(final int pieces) {
		this.pieces = pieces;
	}

	/**
	 * Výpočet hodnoty položky bez slev
	 *
	 * @param glazeRate Sazba za glazuru
	 * @param cutPrice  Cena za řez
	 *
	 * @return Celková hodnota položky
	 */
	public final BigDecimal calculateTotal(final BigDecimal glazeRate,
			final BigDecimal cutPrice) {
		BigDecimal total;

		// Cena za řez
		BigDecimal pieceTotal = new BigDecimal(
			Integer.toString(this.cuts))
			.multiply(cutPrice)
			.setScale(2);
		BigDecimal unitTotal;
		// Zero is given the total's scale first, since BigDecimal.equals treats 0 and 0.00 as
		// different. A missing unit price or zero pieces switches to the piece price, which must
		// then be non-null.
		if (this.getTotalUnitPrice()
			.equals(new BigDecimal(0).setScale(
				this.getTotalUnitPrice().scale()))) {

			// Cena za kus
			unitTotal = new BigDecimal(this.pieces)
				.multiply(this.piecePrice);
		} else {

			// Cena za jednotku
			unitTotal = this.getTotalUnitPrice()
				.multiply(glazeRate);
		}
		total = unitTotal.add(pieceTotal);

		// Cena za glazuru
		total = total
			.add(total.divide(new BigDecimal(100))
				.multiply(this.glazeExpense));

		return total.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Výpočet hodnoty položky s aplikovanými slevami
	 *
	 * @param glazeRate Sazba za glazuru
	 * @param cutPrice  Cena za řez
	 *
	 * @return Celková hodnota položky
	 */
	public final BigDecimal calculateTotalWithRebate(
			final BigDecimal glazeRate,
			final BigDecimal cutPrice) {
		// Same steps as calculateTotal, except the percentage is glaze expense minus rebate: with
		// expense 10 and rebate 15, a subtotal of 200.00 drops by 5 % to 190.00.
		BigDecimal total;

		// Cena za řez
		BigDecimal pieceTotal = new BigDecimal(
			Integer.toString(this.cuts))
			.multiply(cutPrice)
			.setScale(2);
		BigDecimal unitTotal;
		if (this.getTotalUnitPrice()
			.equals(new BigDecimal(0).setScale(
				this.getTotalUnitPrice().scale()))) {

			// Cena za kus
			unitTotal = new BigDecimal(this.pieces)
				.multiply(this.piecePrice);
		} else {

			// Cena za jednotku
			unitTotal = this.getTotalUnitPrice()
				.multiply(glazeRate);
		}

		total = unitTotal.add(pieceTotal);

		// Příplatek za glazuru snížený o slevu
		total = total
			.add(total.divide(new BigDecimal(100))
				.multiply(this.glazeExpense.subtract(
					this.rebate)));

		return total.setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Přístup k jednotkové ceně
	 *
	 * @return Jednotková cena
	 */
	public final BigDecimal getUnitPrice() {
		if (this.unitPrice == null) {
			return new BigDecimal(0);
		}
		return this.unitPrice;
	}

	/**
	 * Nastavení jednotkové ceny
	 *
	 * @param unitPrice Jednotková cena
	 */
	public final void setUnitPrice(final BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	/**
	 * Přístup k rozměru
	 *
	 * @return Rozměr
	 */
	public final String getSize() {
		return this.size;
	}

	/**
	 * Nastavení rozměru
	 *
	 * @param size Rozměr
	 */
	public final void setSize(final String size) {
		this.size = size;
	}

	/**
	 * Přístup k celkové jednotkové ceně
	 *
	 * @return Celková jednotková cena
	 */
	public final BigDecimal getTotalUnitPrice() {
		BigDecimal total;
		if (this.unitPrice == null) {
			return new BigDecimal(0);
		}
		// Scale follows the unit price, e.g. 12.50 × 4 = 50.00; nothing is rounded here.
		total = this.unitPrice.multiply(new BigDecimal(this.pieces));
		return total;
	}

	/**
	 * Přístup k celkové ceně za kus
	 *
	 * @return Cena za kus
	 */
	public final BigDecimal getTotalPiecePrice() {
		BigDecimal total;
		// Throws NullPointerException when no piece price is set; the result is rounded half-up to
		// two decimals.
		total = this.piecePrice.multiply(new BigDecimal(
			this.pieces))
			.setScale(2, BigDecimal.ROUND_HALF_UP);
		return total;
	}

	/**
	 * Nastavení počtu řezů
	 *
	 * @param cuts Počet řezů
	 */
	public final void setCuts(final int cuts) {
		this.cuts = cuts;
	}

	/**
	 * Nastavení výše slevy
	 *
	 * @param rebate Výše slevy
	 */
	public final void setRebate(final BigDecimal rebate) {
		this.rebate = rebate;
	}

	/**
	 * Přístup k výši slevy
	 *
	 * @return Výše slevy
	 */
	public final BigDecimal getRebate() {
		return this.rebate;
	}

	/**
	 * Přístup k ceně za kus
	 *
	 * @return Cena za kus
	 */
	public final BigDecimal getPiecePrice() {
		return this.piecePrice;
	}

	/**
	 * Nastavení ceny za kus
	 *
	 * @param piecePrice Cena za kus
	 */
	public final void setPiecePrice(final BigDecimal piecePrice) {
		this.piecePrice = piecePrice;
	}

	/**
	 * Přístup ke skupině slev
	 *
	 * @return Skupina slev
	 */
	public final String getRebateGroup() {
		return this.rebateGroup;
	}

	/**
	 * Přístup k možným glazurám
	 *
	 * @return Množina glazur
	 */
	public final Set getPossibleGlazes() {
		return this.possibleGlazes;
	}

	/**
	 * Nastavení příplatku za glazuru
	 *
	 * @param expense Příplatek za glazuru
	 */
	public final void setGlazeExpense(final BigDecimal expense) {
		this.glazeExpense = expense;
	}

	/**
	 * Vytvoří prvek položky
	 *
	 * @param xml Externí reprezentace
	 *
	 * @return XML uzel s položkou
	 */
	public final Element toXml(final Document xml) {
		Element item;
		// Child order is fixed: cuts, glaze_expense, optional glaze_item, model, name, note,
		// piece_price, pieces, possible_glazes, rebate, rebate_group, size, optional unit_price.
		// Glaze expense, piece price, rebate and possible glazes must be non-null.
		item = xml.createElement("item");

		// Počet řezů
		Element cuts;
		cuts = xml.createElement("cuts");
		cuts.setTextContent(Integer.toString(this.cuts));
		item.appendChild(cuts);

		// Příplatek za glazuru
		Element glazeExpense;
		glazeExpense = xml.createElement("glaze_expense");
		glazeExpense.setTextContent(this.glazeExpense.toString());
		item.appendChild(glazeExpense);

		// Glazura
		if (this.glaze != null) {
			item.appendChild(this.glaze.toXml(xml));
		}

		// Model
		Element model;
		model = xml.createElement("model");
		model.setTextContent(this.model);
		item.appendChild(model);

		// Název
		Element name;
		name = xml.createElement("name");
		name.setTextContent(this.name);
		item.appendChild(name);

		// Poznámka
		Element note;
		note = xml.createElement("note");
		note.setTextContent(this.note);
		item.appendChild(note);

		// Cena za kus
		Element piecePrice;
		piecePrice = xml.createElement("piece_price");
		piecePrice.setTextContent(this.piecePrice.toString());
		item.appendChild(piecePrice);

		// Počet položek
		Element pieces;
		pieces = xml.createElement("pieces");
		pieces.setTextContent(Integer.toString(this.pieces));
		item.appendChild(pieces);

		// Možné glazury
		Element possibleGlazes;
		possibleGlazes = xml.createElement("possible_glazes");
		// Every element must be a String or the cast fails; glaze elements follow the set's
		// iteration order.
		Iterator it = this.possibleGlazes.iterator();
		while (it.hasNext()) {

			// Glazura
			Element glaze;
			glaze = xml.createElement("glaze");
			glaze.setTextContent((String)it.next());
			possibleGlazes.appendChild(glaze);
		}
		item.appendChild(possibleGlazes);

		// Sleva
		Element rebate;
		rebate = xml.createElement("rebate");
		rebate.setTextContent(this.rebate.toString());
		item.appendChild(rebate);

		// Skupina slev
		Element rebateGroup;
		rebateGroup = xml.createElement("rebate_group");
		rebateGroup.setTextContent(this.rebateGroup);
		item.appendChild(rebateGroup);

		// Rozměr
		Element size;
		size = xml.createElement("size");
		size.setTextContent(this.size);
		item.appendChild(size);

		// Cena za jednotku
		if (this.unitPrice != null) {
			Element unitPrice;
			unitPrice = xml.createElement("unit_price");
			unitPrice.setTextContent(this.unitPrice.toString());
			item.appendChild(unitPrice);
		}

		return item;
	}

	/**
	 * Nastavení možných glazur
	 *
	 * @param glazes Možné glazury
	 */
	public final void setPossibleGlazes(final Set glazes) {
		this.possibleGlazes = glazes;
	}

	/**
	 * Nastavení skupiny slev
	 *
	 * @param rebateGroup Skupina slev
	 */
	public final void setRebateGroup(final String rebateGroup) {
		this.rebateGroup = rebateGroup;
	}

	/**
	 * Porovnání s jinou položkou
	 *
	 * @param item Jiná položka
	 *
	 * @return Pořadí položky
	 */
	@Override
	public final int compareTo(final Object item) {
		// Sort key is glaze key followed by model, or the model alone without a glaze; glaze key
		// "G1" and model "M" give "G1M". Items without a glaze therefore sort among glazed ones by
		// plain string order. The argument must be a CaretItem.
		CaretItem caretItem = (CaretItem)item;
		String key1 = null;
		String key2 = null;

		// Model
		if (this.glaze == null) {
			key1 = this.model;
		}
		if (caretItem.glaze == null) {
			key2 = caretItem.model;
		}

		// Glazura
		if (key1 == null) {
			key1 = this.glaze.getKey() + this.model;
		}
		if (key2 == null) {
			key2 = caretItem.glaze.getKey() + caretItem.model;
		}

		return key1.compareTo(key2);
	}


}
