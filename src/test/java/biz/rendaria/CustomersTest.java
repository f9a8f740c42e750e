/*
 * Drives the customer panel of the shop window through its buttons on the Swing thread and checks
 * the partner list, the active flag, the purchase head text and the customers.xml written under a
 * fresh home folder. Dialogs are answered by futures registered before the action that opens them.
 * The second test starts from a truncated customers.xml and checks that adding still works.
 */
package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import biz.rendaria.beans.Partner;
import biz.rendaria.gui.PartnerPanel;
import biz.rendaria.gui.ShopGUI;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/** Job 7: the customers' address book. */
public class CustomersTest {

	/**
	 * Fills the first seven text fields in the order Ui.all returns them; the test later relies on
	 * index 0 being the firm and index 5 the city.
	 */
	private static void fill(PartnerPanel panel, String firm) {
		List<JTextField> fields = Ui.all(panel, JTextField.class);
		String[] values = { firm, "0", "Jan", "Novák", "Dlouhá 1", "Praha", "110 00" };
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
	}

	/**
	 * Buttons are matched by text and tooltip; a null tip demands a button without one. This tells
	 * apart two buttons with the same text, such as the one that clears the form (with a tooltip)
	 * and the one that deletes (without).
	 */
	private static void press(PartnerPanel panel, String text, String tip) {
		Ui.find(panel, JButton.class, b -> text.equals(b.getText())
				&& (tip == null ? b.getToolTipText() == null : tip.equals(b.getToolTipText()))).doClick();
	}

	@Test
	public void customersAreAddedEditedActivatedInsertedAndDeleted() throws Exception {
		File home = Ui.freshHome();
		ShopGUI gui = Ui.shopWindow();
		PartnerPanel panel = gui.partnerPanel;
		JList<?> list = Ui.find(panel, JList.class, l -> true);

		// The answer is registered before the click so the warning about the missing firm is
		// closed and its text captured.
		Future<String> missing = Ui.answer(Ui.ok());
		Ui.run(() -> press(panel, "Přidat", "Přidá nového zákazníka"));
		assertTrue(Ui.get(missing).contains("Vyplňte povinné údaje: Firma;"));
		assertEquals(0, panel.getPartners().size());

		Ui.run(() -> {
			fill(panel, "Stavby s.r.o.");
			// The formatted field holds the customer number; 3 here is read back from the first
			// partner below.
			Ui.find(panel, JFormattedTextField.class, f -> true).setValue(3);
			press(panel, "Přidat", "Přidá nového zákazníka");
			fill(panel, "Obklady Novák");
			press(panel, "Přidat", "Přidá nového zákazníka");
		});
		assertEquals(2, panel.getPartners().size());
		assertEquals("Stavby s.r.o.", panel.getSelectedPartner().getName());
		assertEquals(Integer.valueOf(3), ((Partner) panel.getPartners().get(0)).getNumber());

		// edit the second and save it
		Ui.run(() -> {
			list.setSelectedIndex(1);
			// Field 5 is the city, so the second customer moves from Praha to Brno before saving.
			Ui.all(panel, JTextField.class).get(5).setText("Brno");
			Ui.find(panel, JFormattedTextField.class, f -> true).setValue(7);
			press(panel, "Uložit", null);
		});
		Partner second = (Partner) panel.getPartners().get(1);
		assertEquals("Brno", second.getAddress().getCity());
		assertEquals(Integer.valueOf(7), second.getNumber());

		// make it active and insert it into the purchase head
		Ui.run(() -> {
			press(panel, "Aktivní", "Nastaví vybraného zákazníka jako aktivního");
			press(panel, "Vložit", "Vloží vybraného zákazníka do hlavičky nákupu");
		});
		// Setting the second customer active must leave the first inactive.
		assertTrue(second.isActive());
		assertFalse(((Partner) panel.getPartners().get(0)).isActive());
		// The head of the price purchase is built from the shop's seller and totals, and its texts
		// are joined with line breaks for the contains checks.
		String head = Ui.texts(Ui.edt(() -> gui.showPricePurchase(gui.getShop().getSeller(),
				gui.getShop().computeTotals())));
		assertTrue(head, head.contains("Obklady Novák\nDlouhá 1\n110 00 Brno"));
		assertTrue(head, head.contains("E-mail \nDoprava: "));

		// clear the fields: a customer added then has no number of the one shown before
		Ui.run(() -> press(panel, "Smazat", "Vymaže pole formuláře"));
		assertEquals("", Ui.all(panel, JTextField.class).get(0).getText());
		Ui.run(() -> {
			fill(panel, "Dlažby Praha");
			press(panel, "Přidat", "Přidá nového zákazníka");
		});
		// The third customer, added after clearing, has number 0, not the 7 of the customer shown
		// before.
		assertEquals(Integer.valueOf(0), ((Partner) panel.getPartners().get(2)).getNumber());

		// delete the first
		Ui.run(() -> {
			list.setSelectedIndex(0);
			press(panel, "Smazat", null);
		});
		assertEquals(2, panel.getPartners().size());

		// The deletion must already be in the saved file, not only in the list.
		String file = new String(Files.readAllBytes(new File(home, "Rendaria.biz/customers.xml").toPath()), "UTF-8");
		assertFalse(file.contains("Stavby"));
		// A new panel reads the file again: two customers remain, and the selected one is the
		// edited one in Brno.
		PartnerPanel reopened = Ui.edt(() -> new PartnerPanel(gui.getProperties()));
		assertEquals(2, reopened.getPartners().size());
		assertEquals("Brno", reopened.getSelectedPartner().getAddress().getCity());
		Ui.run(gui::dispose);
	}

	@Test
	public void anUnreadableAddressBookStillTakesNewCustomers() throws Exception {
		File home = Ui.freshHome();
		new File(home, "Rendaria.biz").mkdirs();
		// The address book holds an unclosed element, so it cannot be read.
		Files.write(new File(home, "Rendaria.biz/customers.xml").toPath(), "<partners><partner>".getBytes("UTF-8"));
		ShopGUI gui = Ui.shopWindow();
		PartnerPanel panel = gui.partnerPanel;
		Ui.run(() -> {
			fill(panel, "Stavby s.r.o.");
			press(panel, "Přidat", "Přidá nového zákazníka");
		});
		// An unreadable file still leaves an empty list that takes the new customer.
		assertEquals(1, panel.getPartners().size());
		Ui.run(gui::dispose);
	}
}
