package biz.rendaria.beans;

/**
 * Nastavení aplikace.
 *
 */
public class Setting {


	/**
	 * Klíč nastavení
	 */
	private String key;

	/**
	 * Hodnota nastavení
	 */
	private String value;


	/**
	 * Konstruktor
	 */
	public Setting() {}

	/**
	 * Konstruktor
	 *
	 * @param key   Klíč
	 * @param value Hodnota
	 */
	public Setting(final String key, final String value) {
		// Both strings are stored as given; the no-argument constructor leaves key and value null
		// until the setters run.
		this.key = key;
		this.value = value;
	}


	/**
	 * Přístup k syntetickému klíčí
	 *
	 * @return Klíč nastavení
	 */
	public final String getKey() {
		return this.key;
	}

	/**
	 * Nastavení klíče nastavení
	 *
	 * @param key Klíč nastavení
	 */
	public final void setKey(final String key) {
		this.key = key;
	}

	/**
	 * Přístup k hodnotě nastavení
	 *
	 * @return Hodnota nastavení
	 */
	public final String getValue() {
		return this.value;
	}

	/**
	 * Nastavení hodnoty nastavení
	 *
	 * @param value Hodnota nastavení
	 */
	public final void setValue(final String value) {
		this.value = value;
	}


}
