package biz.rendaria;

import biz.rendaria.gui.ShopGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test helpers: a fresh home folder, the event thread, and answers to modal dialogs. */
public final class Ui {
	private static final ExecutorService ANSWERS = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "dialog answers");
		t.setDaemon(true);
		return t;
	});
	private static final Set<Object> HANDLED = Collections.newSetFromMap(new WeakHashMap<>());
	private static int homes;

	private Ui() {
	}

	/** Points user.home at a new folder under target/ and user.dir back at the data folder. */
	public static File freshHome() {
		File home = new File("../target/homes/" + System.nanoTime() + "-" + homes++).getAbsoluteFile();
		home.mkdirs();
		new File(System.getProperty("java.io.tmpdir")).mkdirs();
		System.setProperty("user.home", home.getPath());
		System.setProperty("user.dir", new File("").getAbsolutePath());
		return home;
	}

	/** A shop on the sample catalogue with a new caret of various glazes, and its window. */
	public static ShopGUI shopWindow() {
		Shop shop = new Shop();
		shop.setCaret(new Caret(shop.getGlazes(), null, shop.getSettings()));
		return edt(() -> new ShopGUI(shop, 0, null));
	}

	public static <T> T edt(Callable<T> call) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					result.set(call.call());
				} catch (Exception e) {
					failure.set(e);
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (failure.get() != null) {
			throw new RuntimeException(failure.get());
		}
		return result.get();
	}

	public static void run(Runnable run) {
		edt(() -> {
			run.run();
			return null;
		});
	}

	/** Waits for the next modal dialog, runs the action on its content later in the event thread. */
	public static Future<String> onDialog(Consumer<Container> action) {
		return ANSWERS.submit(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						Container pane = ((JDialog) w).getContentPane();
						if (HANDLED.add(pane)) {
							Thread.sleep(100);
							String text = texts(pane);
							SwingUtilities.invokeLater(() -> action.accept(pane));
							return text;
						}
					}
				}
				Thread.sleep(50);
			}
			throw new AssertionError("no dialog showed");
		});
	}

	/** Presses the button of the next dialog; returns the dialog's texts. */
	public static Future<String> answer(String button) {
		return onDialog(pane -> click(pane, button));
	}

	/** Chooses the file in the next file chooser, or cancels it when the file is null. */
	public static Future<String> choose(File file) {
		return onDialog(pane -> {
			JFileChooser chooser = find(pane, JFileChooser.class, c -> true);
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	public static String get(Future<String> answer) {
		try {
			return answer.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The showing frame of the given class, as a program's main opened it. */
	public static <T extends java.awt.Frame> T showing(Class<T> type) {
		T found = null;
		for (java.awt.Frame frame : java.awt.Frame.getFrames()) {
			if (type.isInstance(frame) && frame.isShowing()) {
				found = type.cast(frame);
			}
		}
		return found;
	}

	/** Runs the action in the event thread and returns the status of the System.exit it ends with. */
	public static int exitStatus(Runnable action) {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException(Integer.toString(status));
			}
		});
		try {
			run(action);
		} catch (RuntimeException e) {
			return Integer.parseInt(e.getCause().getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		throw new AssertionError("no exit");
	}

	public static void click(Container c, String text) {
		find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick();
	}

	public static String yes() {
		return javax.swing.UIManager.getString("OptionPane.yesButtonText");
	}

	public static String ok() {
		return javax.swing.UIManager.getString("OptionPane.okButtonText");
	}

	public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
		List<T> all = all(c, type);
		for (T t : all) {
			if (test.test(t)) {
				return t;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + texts(c));
	}

	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** The texts of the labels, text components and option pane messages inside. */
	public static String texts(Container c) {
		StringBuilder b = new StringBuilder();
		for (Component child : all(c, Component.class)) {
			if (child instanceof JLabel) {
				b.append(((JLabel) child).getText()).append('\n');
			} else if (child instanceof JTextComponent) {
				b.append(((JTextComponent) child).getText()).append('\n');
			} else if (child instanceof JOptionPane && ((JOptionPane) child).getMessage() instanceof String) {
				b.append(((JOptionPane) child).getMessage()).append('\n');
			}
		}
		return b.toString();
	}
}
