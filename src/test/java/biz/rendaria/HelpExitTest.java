/*
 * Drives the shop window from its real entry point through the Help menu and the exit path. The
 * setup starts Shop.main with the new-order question and the glaze choice answered, keeps the
 * shown ShopGUI, and disposes it after each test. The exit test declines once, then confirms, and
 * checks that a rebate put on the caret comes back in a fresh Caret built from the same settings.
 */
package biz.rendaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.rendaria.gui.ShopGUI;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 13 and 14: the help menu, and exit with the rebates kept for the next caret. */
public class HelpExitTest {
	private ShopGUI win;

	@Before
	public void start() {
		Ui.freshHome();
		Future<String> question = Ui.answer("Nová objednávka");
		Future<String> glaze = Ui.answer("OK");
		Ui.run(() -> Shop.main(new String[0]));
		Ui.get(question);
		Ui.get(glaze);
		win = Ui.showing(ShopGUI.class);
	}

	@After
	public void stop() {
		Ui.run(win::dispose);
	}

	@Test
	public void helpShowsTheDataVersionAndAbout() {
		Future<String> version = Ui.answer(Ui.ok());
		Ui.run(win.versionDataItem::doClick);
		assertTrue(Ui.get(version).contains("Verze dat: 1.0"));
		// With the "version" key gone, the dialog falls back to the "neuvedena" wording instead of
		// failing.
		win.getShop().getSettings().remove("version");
		Future<String> unlisted = Ui.answer(Ui.ok());
		Ui.run(win.versionDataItem::doClick);
		assertTrue(Ui.get(unlisted).contains("Verze dat: neuvedena"));
		Future<String> about = Ui.answer(Ui.ok());
		Ui.run(win.aboutItem::doClick);
		assertTrue(Ui.get(about).contains("Aplikaci vytvořil:"));
	}

	@Test
	public void exitSavesTheRebatesThatTheNextCaretLoads() {
		Shop shop = win.getShop();
		shop.getCaret().putRebate("B", new BigDecimal("12.5"));
		Future<String> notYet = Ui.answer("Ne");
		Ui.run(win.exitItem::doClick);
		assertTrue(Ui.get(notYet).contains("Opravdu chcete skončit?"));

		Future<String> confirm = Ui.answer("Ano");
		Future<String> noSave = Ui.choose(null);
		// confirmExit is called directly rather than through the menu, so its exit status can be
		// compared with 0 once the exit is confirmed and the save is declined.
		assertEquals(0, Ui.exitStatus(win::confirmExit));
		Ui.get(confirm);
		Ui.get(noSave);
		assertTrue(new File(System.getProperty("user.home"), "Rendaria.biz/rebates.properties").exists());
		Caret next = new Caret(shop.getGlazes(), null, shop.getSettings());
		assertEquals(new BigDecimal("12.5"), next.getRebate("B"));
	}
}
