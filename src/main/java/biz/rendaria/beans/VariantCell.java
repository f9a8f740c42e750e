package biz.rendaria.beans;

import java.io.Serializable;

/**
 * Buňka tabulky.
 *
 */
public class VariantCell implements Serializable {


	/**
	 * Verze pro serializaci
	 */
	private static final long serialVersionUID = -8909375953410964332L;


	/**
	 * Příznak dané glazury
	 */
	private Boolean flag = null;

	/**
	 * Název modelu zboží při dané glazuře
	 */
	private String name;

	/**
	 * Hodnota buňky
	 */
	private Object value;


	/**
	 * Přístup k příznaku glazury
	 *
	 * @return Příznak glazury
	 */
	public final Boolean getFlag() {
		// Null means the flag was never set; VariantColumn.addCell relies on this to apply the
		// column default.
		return this.flag;
	}

	/**
	 * Nastavení příznaku glazury
	 *
	 * @param flag Příznak glazury
	 */
	public final void setFlag(final boolean flag) {
		// Takes a primitive, so once set the flag can never return to null.
		this.flag = flag;
	}

	/**
	 * Přístup ke jménu glazury
	 *
	 * @return Jméno glazury
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * Nastavení jména glazury
	 *
	 * @param name Jméno glazury
	 */
	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * Přístup k hodnotě buňky
	 *
	 * @return Hodnota buňky
	 */
	public final Object getValue() {
		return this.value;
	}

	/**
	 * Nastavení hodnoty buňky
	 *
	 * @param value Hodnota buňky
	 */
	public final void setValue(final Object value) {
		this.value = value;
	}


}
