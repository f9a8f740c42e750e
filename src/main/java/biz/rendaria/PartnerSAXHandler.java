/*
 * A SAX handler that builds Partner objects from partner or customer elements and fills them from
 * the text of their child elements. startElement starts a new partner or address and clears the
 * text buffer, characters appends text, and endElement sets the field that matches the closing
 * element's name. Partners are collected when their element closes, and the last one whose active
 * element reads true is kept separately.
 */
package biz.rendaria;

import biz.rendaria.beans.Address;
import biz.rendaria.beans.Partner;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PartnerSAXHandler extends DefaultHandler {
	// model
	private Partner currentPartner;
	/**
	 * When several partners are active, the last one read wins; stays null if none is.
	 */
	private Partner activePartner = null;
	private final List partners = new ArrayList();

	/**
	 * Cleared at every start tag, so at a field's end tag it holds that field's text.
	 */
	private String text;
	
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("partner") || qName.equals("customer")) {
			currentPartner = new Partner();
		} else if (qName.equals("address")) {
			// street, city and zip are written into the address created here.
			currentPartner.setAddress(new Address());
		}
		
		// reset text buffer
		text = "";
	}

	@Override
	public void characters(char[] arr, int start, int length) {
		// A single text node can arrive over several calls, so the pieces are appended.
		text += (new String(arr, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// add partner
		if (qName.equals("partner") || qName.equals("customer")) {
			// The partner is added at its closing tag, after all its fields have been set.
			partners.add(currentPartner);
		}
		
		if (qName.equals("name")) {
			currentPartner.setName(text);
		} if (qName.equals("number")) {
			// parseInt does not trim, so text such as " 12" throws NumberFormatException out of
			// the handler.
			currentPartner.setNumber(Integer.valueOf(Integer.parseInt(text)));
		} if (qName.equals("firstName")) {
			currentPartner.setFirstName(text);
		} if (qName.equals("lastName")) {
			currentPartner.setLastName(text);
		} if (qName.equals("street")) {
			currentPartner.getAddress().setStreet(text);
		} if (qName.equals("city")) {
			currentPartner.getAddress().setCity(text);
		} if (qName.equals("zip")) {
			currentPartner.getAddress().setZip(text);
		} if (qName.equals("ico")) {
			currentPartner.setIco(text);
		} if (qName.equals("dic")) {
			currentPartner.setDic(text);
		} if (qName.equals("bank")) {
			currentPartner.setBank(text);
		} if (qName.equals("account")) {
			currentPartner.setAccount(text);
		} if (qName.equals("variable")) {
			currentPartner.setVariable(text);
		} if (qName.equals("phone")) {
			currentPartner.setPhone(text);
		} if (qName.equals("mobile")) {
			currentPartner.setMobile(text);
		} if (qName.equals("email")) {
			currentPartner.setEmail(text);
		} if (qName.equals("fax")) {
			currentPartner.setFax(text);
		} boolean flag = new Boolean(text);
		if (qName.equals("active")) {
			currentPartner.setActive(flag);
			if (flag) {
				activePartner = currentPartner;
			}
		}
	}
	
	/**
	 * Partners appear in the order their elements close.
	 */
	public final List getPartners() {
		return partners;
	}
	
	public final Partner getActivePartner() {
		return activePartner;
	}
}
