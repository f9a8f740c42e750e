package biz.rendaria.beans;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Obchodní partner (zákazník).
 *
 */
public class Partner implements Serializable {


	/**
	 * Verze pro serializaci
	 */
	private static final long serialVersionUID = -1816871905929950696L;


	/**
	 * Jméno zákazníka
	 */
	private String name = "";

	/**
	 * Jméno kontaktní osoby
	 */
	private String firstName = "";

	/**
	 * Příjmení kontaktní osoby
	 */
	private String lastName = "";

	/**
	 * Adresa zákazníka
	 */
	private Address address;

	/**
	 * IČO zákazníka
	 */
	private String ico = "";

	/**
	 * DIČ zákazníka
	 */
	private String dic = "";

	/**
	 * Číslo účtu u banky
	 */
	private String bank = "";

	/**
	 * Kód banky
	 */
	private String account = "";

	/**
	 * Variabilní symbol
	 */
	private String variable = "";

	/**
	 * Telefon
	 */
	private String phone = "";

	/**
	 * Mobilní telefon
	 */
	private String mobile = "";

	/**
	 * Číslo faxu
	 */
	private String fax = "";

	/**
	 * Elektronická pošta
	 */
	private String email = "";

	/**
	 * Číslo partnera
	 */
	private Integer number = new Integer(0);

	/**
	 * Stav aktivity
	 */
	private boolean active = false;


	/**
	 * Přístup ke jménu
	 *
	 * @return Jméno zákazníka
	 */
	public final String getName() {
		return this.name;
	}

	/**
	 * Nastavení jména
	 *
	 * @param name Jméno
	 */
	public final void setName(final String name) {
		this.name = name;
	}

	/**
	 * Přístup k adrese
	 *
	 * @return Adresa zákazníka
	 */
	public final Address getAddress() {
		return this.address;
	}

	/**
	 * Nastavení adresy zákazníka
	 *
	 * @param address Adresa zákazníka
	 */
	public final void setAddress(final Address address) {
		// Unlike the string fields the address starts null, and appendXml needs it set.
		this.address = address;
	}

	/**
	 * Přístup k IČO
	 *
	 * @return IČO zákazníka
	 */
	public final String getIco() {
		return this.ico;
	}

	/**
	 * Nastavení IČO zákazníka
	 *
	 * @param ico IČO zákazníka
	 */
	public final void setIco(final String ico) {
		this.ico = ico;
	}

	/**
	 * Přístup k DIČ
	 *
	 * @return DIČ zákazníka
	 */
	public final String getDic() {
		return this.dic;
	}

	/**
	 * Nastavení DIČ zákazníka
	 *
	 * @param dic DIČ zákazníka
	 */
	public final void setDic(final String dic) {
		this.dic = dic;
	}

	/**
	 * Přístup kčíslu účtu u banky
	 *
	 * @return Číslo účtu u banky
	 */
	public final String getBank() {
		return this.bank;
	}

	/**
	 * Nastavení čísla účtu u banky
	 *
	 * @param bankAccount Číslo účtu u banky
	 */
	public final void setBank(final String bankAccount) {
		// Stored in the bank field, which appendXml writes under the element bank.
		this.bank = bankAccount;
	}

	/**
	 * Přístup ke kódu banky
	 *
	 * @return Kód banky
	 */
	public final String getAccount() {
		return this.account;
	}

	/**
	 * Nastavení kódu banky
	 *
	 * @param account Kód banky
	 */
	public final void setAccount(final String account) {
		// Stored in the account field, which appendXml writes under the element account.
		this.account = account;
	}

	/**
	 * Přístup k variabilnímu symbolu
	 *
	 * @return Variabilní symbol
	 */
	public final String getVariable() {
		return this.variable;
	}

	/**
	 * Nastavení variabilního synbolu
	 *
	 * @param variable Variabilní symbol
	 */
	public final void setVariable(final String variable) {
		this.variable = variable;
	}

	/**
	 * Přístup k adrese elektronické pošty
	 *
	 * @return Adresa elektronické pošty
	 */
	public final String getEmail() {
		return this.email;
	}

	/**
	 * Nastavení adresy elektronické pošty
	 *
	 * @param email Adresa elektronické pošty
	 */
	public final void setEmail(final String email) {
		this.email = email;
	}

	/**
	 * Přístup k číslu faxu
	 *
	 * @return Číslo faxu
	 */
	public final String getFax() {
		return this.fax;
	}

	/**
	 * Nastavení čísla faxu
	 *
	 * @param fax Číslo faxu
	 */
	public final void setFax(final String fax) {
		this.fax = fax;
	}

	/**
	 * Přístup k mobilnímu telefonu
	 *
	 * @return Číslo mobilního telefonu
	 */
	public final String getMobile() {
		return this.mobile;
	}

	/**
	 * Nastavení čísla mobilního telefonu
	 *
	 * @param mobile Číslo mobilního telefonu
	 */
	public final void setMobile(final String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Přístup k číslu telefonu
	 *
	 * @return Číslo telefonu
	 */
	public final String getPhone() {
		return this.phone;
	}

	/**
	 * Nastavení čísla telefonu
	 *
	 * @param phone Číslo telefonu
	 */
	public final void setPhone(final String phone) {
		this.phone = phone;
	}

	/**
	 * Formátovaní zákazníka pro XML
	 *
	 * @param xml  Externí reprezentace
	 * @param root Kořen pro uložení zákazníka
	 */
	public final void appendXml(final Document xml,
			final Element root) {

		// Jméno
		Element name;
		// Children go under the root passed in, in fixed order: name, number, firstName, lastName,
		// address, ico, dic, bank, account, variable, phone, mobile, fax, email, active. String
		// fields start empty, so an untouched partner writes empty elements.
		name = xml.createElement("name");
		name.setTextContent(this.name);
		root.appendChild(name);

		// Číslo partnera
		Element number;
		number = xml.createElement("number");
		// A null set through setNumber throws here; the default is 0.
		number.setTextContent(this.number.toString());
		root.appendChild(number);

		// Jméno kontaktní osoby
		Element firstName;
		firstName = xml.createElement("firstName");
		firstName.setTextContent(this.firstName);
		root.appendChild(firstName);

		// Příjmení kontaktní osoby
		Element lastName;
		lastName = xml.createElement("lastName");
		lastName.setTextContent(this.lastName);
		root.appendChild(lastName);

		// Adresa
		Element address;
		// The address element is created here and filled with street, city and zip by
		// Address.appendXml before being attached; a missing address throws NullPointerException.
		address = xml.createElement("address");
		this.address.appendXml(xml, address);
		root.appendChild(address);

		// IČO
		Element ico;
		ico = xml.createElement("ico");
		ico.setTextContent(this.ico);
		root.appendChild(ico);

		// DIČ
		Element dic;
		dic = xml.createElement("dic");
		dic.setTextContent(this.dic);
		root.appendChild(dic);

		// Číslo účtu u banky
		Element bank;
		bank = xml.createElement("bank");
		bank.setTextContent(this.bank);
		root.appendChild(bank);

		// Kód banky
		Element bankAccount;
		bankAccount = xml.createElement("account");
		bankAccount.setTextContent(this.account);
		root.appendChild(bankAccount);

		// Variabilní symbol
		Element variable;
		variable = xml.createElement("variable");
		variable.setTextContent(this.variable);
		root.appendChild(variable);

		// Číslo pevné linky
		Element phoneNumber;
		phoneNumber = xml.createElement("phone");
		phoneNumber.setTextContent(this.phone);
		root.appendChild(phoneNumber);

		// Číslo mobilního telefonu
		Element mobileNumber;
		mobileNumber = xml.createElement("mobile");
		mobileNumber.setTextContent(this.mobile);
		root.appendChild(mobileNumber);

		// Číslo faxu
		Element faxNumber;
		faxNumber = xml.createElement("fax");
		faxNumber.setTextContent(this.fax);
		root.appendChild(faxNumber);

		// Elektronická pošta
		Element emailAddress;
		emailAddress = xml.createElement("email");
		emailAddress.setTextContent(this.email);
		root.appendChild(emailAddress);

		// Stav
		Element active;
		active = xml.createElement("active");
		// Written as "true" or "false".
		active.setTextContent(Boolean.toString(this.active));
		root.appendChild(active);
	}

	/**
	 * Řetězec s jménem zákazníka
	 *
	 * @return Jméno zákazníka
	 */
	@Override
	public final String toString() {
		// Active partners come back wrapped in HTML with red text, which Swing components render
		// as HTML because the text starts with "<html>"; inactive ones return the bare name.
		if (this.active) {
			return "<html><font color=\"red\">" + this.name +
				"</font></html>";
		} else {
			return this.name;
		}
	}

	/**
	 * Přístup ke stavu aktivity
	 *
	 * @return Stav aktivity
	 */
	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Nastavení stavu aktivity
	 *
	 * @param active Stav aktivity
	 */
	public final void setActive(final boolean active) {
		this.active = active;
	}

	/**
	 * Přístup ke jménu kontaktní osoby
	 *
	 * @return Jméno kontaktní osoby
	 */
	public final String getFirstName() {
		return this.firstName;
	}

	/**
	 * Nastavení jména kontaktní osoby
	 *
	 * @param firstName Jméno kontaktní osoby
	 */
	public final void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	/**
	 * Přístup k příjmení kontaktní osoby
	 *
	 * @return Příjmení kontaktní osoby
	 */
	public final String getLastName() {
		return this.lastName;
	}

	/**
	 * Nastavení příjmení kontaktní osoby
	 *
	 * @param lastName Příjmení kontaktní osoby
	 */
	public final void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	/**
	 * Přístup k číslu partnera
	 *
	 * @return Číslo partnera
	 */
	public final Integer getNumber() {
		return this.number;
	}

	/**
	 * Nastavení čísla partnera
	 *
	 * @param number Číslo partnera
	 */
	public final void setNumber(final Integer number) {
		// Accepts null, but appendXml then fails when writing the number.
		this.number = number;
	}


}
