/*
 * Finds the client's windows and components and drives them for tests. The all method walks the
 * component tree depth-first, and text flattens the texts it finds into one string. The dialog and
 * frame methods use that string or the window title to poll Window.getWindows until a match shows,
 * and await polls any Condition in the same way. The press method queues a click on the event
 * thread, so callers wait for its effect through dialog, frame or await. Every failure is an
 * AssertionError, which fails the test.
 */
package pcms2.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Finds what the client shows and presses its buttons, as a user would. */
public class Swing {

	/**
	 * Deadline in milliseconds (20 seconds) shared by dialog, frame and await before they give up.
	 */
	static final long TIMEOUT = 20000L;

	/** All components of a type below a container, in depth-first order. */
	public static <T> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root itself is never checked, only what lies below it. Each child is added before
		// its own children, so a parent always comes before its descendants.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			// A component that matched is still searched, so a matching panel and matching panels
			// inside it are all returned.
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** The texts of the labels, buttons and text fields below a container, joined by " | ". */
	public static String text(Container root) {
		StringBuilder text = new StringBuilder();
		for (Component c : all(root, Component.class)) {
			// Only these four kinds give text. A JOptionPane's message goes through
			// String.valueOf, so a null message becomes "null" rather than being skipped.
			String s = c instanceof JLabel ? ((JLabel) c).getText()
				: c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JTextComponent ? ((JTextComponent) c).getText()
				: c instanceof JOptionPane ? String.valueOf(((JOptionPane) c).getMessage()) : null;
			// Null and empty texts add nothing, so blank labels leave no empty " | " entries.
			if (s != null && s.length() > 0)
				text.append(s).append(" | ");
		}
		// The separator also follows the last text, so a label "Login" and a button "OK" give
		// "Login | OK | ".
		return text.toString();
	}

	/** Waits for a showing dialog whose texts contain the given text. */
	public static JDialog dialog(String contains) throws InterruptedException {
		// The deadline is fixed once, and windows are rechecked every 100 ms. The first showing
		// JDialog in getWindows order whose joined texts contain the string wins.
		for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && text((JDialog) w).contains(contains))
					return (JDialog) w;
		throw new AssertionError("no dialog showing " + contains);
	}

	/** Waits for the frame whose title is given. */
	public static JFrame frame(String title) throws InterruptedException {
		// The title must match exactly, and only showing frames count.
		for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && title.equals(((JFrame) w).getTitle()))
					return (JFrame) w;
		throw new AssertionError("no frame " + title);
	}

	/** Presses the button with the given text below a container, on the event thread. */
	public static void press(Container root, String button) throws Exception {
		// Only the first button whose text equals the string exactly is pressed.
		for (final AbstractButton b : all(root, AbstractButton.class))
			if (button.equals(b.getText())) {
				// invokeLater returns before the click runs, so nothing the click causes is
				// visible yet when press returns.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						b.doClick();
					}
				});
				return;
			}
		// The failure lists every text below the root so the test output shows what was there
		// instead.
		throw new AssertionError("no button " + button + " in " + text(root));
	}

	/** Waits until the condition holds. */
	public static void await(String what, Condition condition) throws Exception {
		// Polls every 200 ms. An exception from holds is not retried and leaves await at once.
		for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end; Thread.sleep(200))
			if (condition.holds())
				return;
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Check polled by await; it may throw, which ends the wait with that exception.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

}
