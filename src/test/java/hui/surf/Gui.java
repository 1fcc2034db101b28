package hui.surf;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

/**
 * Finds components in a window and waits for what the program does on other threads.
 */
public final class Gui {
	/**
	 * Depth-first search in component order: a child is tested before its own children are
	 * searched. Gives null when nothing under root matches.
	 */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Whether the card of the dialog that holds the button is the one shown. */
	public static boolean cardShown(JDialog dialog, String buttonText) {
		// The button must sit inside the content pane. The climb stops at the content pane's
		// direct child, which is taken as the card.
		Component card = button(dialog, buttonText);
		while (card.getParent() != dialog.getContentPane()) {
			card = card.getParent();
		}
		return card.isVisible();
	}

	/**
	 * Polls up to 200 times, 50 ms apart, so about ten seconds. Null and Boolean.FALSE both mean
	 * "not yet", so a boolean condition can be awaited too.
	 */
	public static <T> T await(Supplier<T> found) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			T value = found.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		// fail throws, so the return below never runs.
		fail("timed out");
		return null;
	}

	/** The first showing window of the type, with the test. */
	public static <T extends Window> T showing(Class<T> type, Predicate<T> test) throws InterruptedException {
		return await(() -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing() && test.test(type.cast(window))) {
					return type.cast(window);
				}
			}
			return null;
		});
	}
}
