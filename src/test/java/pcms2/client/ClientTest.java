/*
 * Drives the real client start file end to end. Each test rewrites src/main/config/client.xml to
 * point at a fresh StandInServer, launches it on a background thread and finds the newly shown
 * main window. It then waits through Swing.await for tabs, tables and dialogs before checking
 * their rendered text and colours. Lookup elements appended to the start file expose services that
 * the client's own components register, so tests can check what the client did. Rendering and
 * selection happen on the event thread through invokeAndWait.
 */
package pcms2.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import pcms2.StandInServer;
import pcms2.services.client.ClientInformationService;
import pcms2.services.client.FeedbackService;
import pcms2.services.client.Message;
import pcms2.services.client.MessengerService;
import pcms2.services.client.RunFeedback;

/**
 * The client as its start file joins it, against a new stand-in server on this machine: what its
 * tabs show and what their buttons do.
 */
public class ClientTest {

	private JFrame frame;

	/**
	 * Disposing the frame after each test keeps old windows from being counted by the next launch,
	 * which looks only for frames that were not there before.
	 */
	@After
	public void closeWindow() {
		if (frame != null)
			frame.dispose();
	}

	/** The client start file with a stored pair and short refresh periods, at a new stand-in server. */
	static String clientStartFile(String login, String password) throws Exception {
		// Points the client at the fresh server's URL and stores the given pair in ClientLogin, so
		// a right pair logs in with no dialog. It turns show-time off on the one 5s refresh
		// element, then sets every refresh period to 1s. The literal replacement must come before
		// the regex: once the regex has rewritten 5s to 1s, the literal would no longer match. The
		// three Lookup elements go before </client>, after every client component.
		return read("src/main/config/client.xml")
			.replace("http://localhost:8081/pcms2", StandInServer.start())
			.replace("<component class=\"pcms2.client.login.ClientLogin\"/>",
				"<component class=\"pcms2.client.login.ClientLogin\" login=\"" + login + "\" password=\"" + password + "\"/>")
			.replace("refresh-period=\"5s\" show-time=\"true\"", "refresh-period=\"5s\" show-time=\"false\"")
			.replaceAll("refresh-period=\"[0-9]+s\"", "refresh-period=\"1s\"")
			.replace("</client>", StandInServer.serviceElement(MessengerService.class)
				+ StandInServer.serviceElement(FeedbackService.class)
				+ StandInServer.serviceElement(ClientInformationService.class) + "</client>");
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The thread of the latest launch; service() joins it to know that all components, the Lookup
	 * ones last, have activated.
	 */
	private static Thread starting;

	/** Launches a start file on a thread of its own and returns the main window that it opens. */
	static JFrame launch(final String startFile) throws Exception {
		// Snapshot of the existing windows, so that frames from earlier tests are never taken for
		// the new main window.
		final List<Window> before = Arrays.asList(Window.getWindows());
		// Launching off the test thread keeps that thread free to answer dialogs that appear while
		// components are still activating. A failed start is only printed, so it shows up as a
		// timeout in the await below.
		starting = new Thread() {
			public void run() {
				try {
					StandInServer.launch(startFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		starting.start();
		final JFrame[] found = new JFrame[1];
		// Picks a showing JFrame that is not in the snapshot; the one-element array lets the
		// anonymous class hand the frame back.
		Swing.await("the main window", new Swing.Condition() {
			public boolean holds() {
				for (Window w : Window.getWindows())
					if (w instanceof JFrame && w.isShowing() && !before.contains(w))
						found[0] = (JFrame) w;
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The service that the client's start file looks up last, once all its components started. */
	static <T> T service(Class<T> iface) throws Exception {
		// Without this join the Lookup components may not have run yet, and StandInServer.service
		// would return null.
		starting.join();
		return StandInServer.service(iface);
	}

	/** The tab of the main window with the given title, once it is there. */
	Container tab(final String title) throws Exception {
		// Components add their tabs as they activate, so the title is awaited rather than expected
		// at once.
		final JTabbedPane tabs = Swing.all(frame.getContentPane(), JTabbedPane.class).get(0);
		Swing.await("tab " + title, new Swing.Condition() {
			public boolean holds() {
				return tabs.indexOfTab(title) >= 0;
			}
		});
		return (Container) tabs.getComponentAt(tabs.indexOfTab(title));
	}

	/** The first table below a container, once it has the given number of rows. */
	static JTable table(final Container container, final int rows) throws Exception {
		// Waits for an exact row count, since the tables fill in asynchronously at each refresh.
		Swing.await(rows + " rows", new Swing.Condition() {
			public boolean holds() {
				List<JTable> tables = Swing.all(container, JTable.class);
				return !tables.isEmpty() && tables.get(0).getRowCount() == rows;
			}
		});
		return Swing.all(container, JTable.class).get(0);
	}

	/** A row as the table renders it, on the event thread, where the Monitor's renderer runs. */
	static String row(final JTable table, final int row) throws Exception {
		final String[] cells = new String[table.getColumnCount()];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Each renderer must be a JLabel. Arrays.toString joins the trimmed texts as [a,
				// b, c], the form that the assertions compare against.
				for (int c = 0; c < cells.length; c++)
					cells[c] = ((JLabel) table.prepareRenderer(table.getCellRenderer(row, c), row, c)).getText().trim();
			}
		});
		return Arrays.toString(cells);
	}

	/** A property of a cell as the table renders it, read on the event thread. */
	static <T> T cell(final JTable table, final int row, final int column, final Function<Component, T> property) throws Exception {
		// The list carries the value out of the runnable; invokeAndWait returns only after it ran,
		// so get(0) is filled.
		final List<T> value = new ArrayList<T>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				value.add(property.apply(table.prepareRenderer(table.getCellRenderer(row, column), row, column)));
			}
		});
		return value.get(0);
	}

	static void select(final JTable table, final int row) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Selecting a single row on the event thread, where the table's selection
				// listeners also run.
				table.setRowSelectionInterval(row, row);
			}
		});
	}

	/** Presses a button and answers Yes to the question that it asks. */
	static void pressAndConfirm(Container container, String button, String question) throws Exception {
		Swing.press(container, button);
		Swing.press(Swing.dialog(question), "Yes");
	}

	/** Waits for a dialog that tells the given text, and closes it. */
	static void answer(String text) throws Exception {
		Swing.press(Swing.dialog(text), "OK");
	}

	@Test
	public void anIcpcLoginShowsTheStandingsAndConfirmsMessages() throws Exception {
		frame = launch(clientStartFile("team1", "secret1"));
		// The stored pair logs in with no dialog; the welcome message and then an evaluation
		// notification follow, and the notification's text is read before it is closed.
		Swing.press(Swing.dialog("Welcome to the stand-in contest."), "OK");
		JDialog notification = Swing.dialog("Evaluation result");
		String shown = Swing.text(notification);
		assertTrue(shown, shown.contains("A. Sum | Attempt: | 2 | Outcome: | accepted"));
		Swing.press(notification, "OK");
		final MessengerService messenger = service(MessengerService.class);
		// Closing the dialogs is expected to confirm both messages, so the messenger is polled
		// until none is left unconfirmed.
		Swing.await("both messages confirmed", new Swing.Condition() {
			public boolean holds() throws Exception {
				for (Message m : messenger.getMessages("team1", "secret1"))
					if (!m.confirmed)
						return false;
				return true;
			}
		});
		JTable messages = table(tab("Messages"), 2);
		assertTrue(row(messages, 0), row(messages, 0).endsWith("Problem A, attempt 2: accepted]"));

		Container monitor = tab("Monitor: Standings");
		// Rows are compared as rendered; five teams are expected, and row 2 is left unchecked in
		// this test.
		JTable standings = table(monitor, 5);
		assertEquals("[t01, Team One, +1, +, ., 2, 85, 1]", row(standings, 0));
		assertEquals("[t02, Team Two, +, +1, ., 2, 85, 1]", row(standings, 1));
		assertEquals("[t03, Team Three, -2, ., ?1, 0, 0, 4]", row(standings, 3));
		// Row 0 is t01, the logged-in team: its name cell has the highlighted background, which
		// row 1 lacks.
		assertEquals(new Color(0xFFFFC0), cell(standings, 0, 1, Component::getBackground));
		assertFalse(new Color(0xFFFFC0).equals(cell(standings, 1, 1, Component::getBackground)));
		// The monitor's text outside the table carries the contest name, the elapsed-of-total time
		// with the status, and the latest accepted run.
		String info = Swing.text(monitor);
		assertTrue(info, info.contains("Stand-in ICPC contest"));
		assertTrue(info, info.contains(" of 300:00, Running"));
		assertTrue(info, info.contains("Team Four, problem C. Strings, at 50:00"));
	}

	@Test
	public void anIoiLoginShowsScoresAndRequestsFeedbackAndScoringRuns() throws Exception {
		frame = launch(clientStartFile("alice", "apple"));
		Swing.press(Swing.dialog("Good luck!"), "OK");
		Swing.press(Swing.dialog("Evaluation result"), "OK");
		// A login with a scored contest: the standings show per-problem scores and totals instead
		// of attempt marks.
		JTable standings = table(tab("Monitor: Standings"), 3);
		assertEquals("[p02, Bob, 100, ?, 100, 200, 1]", row(standings, 0));
		assertEquals("[p01, Alice, 100, 30, ., 130, 2]", row(standings, 1));
		// Bob's pending B has the undefined colour
		assertEquals(new Color(0x808000), cell(standings, 0, 3, Component::getForeground));

		// The Feedback tab nests one tabbed pane per problem, and index 0 is the first problem.
		final Container problemA = (Container) Swing.all(tab("Feedback"), JTabbedPane.class).get(0).getComponentAt(0);
		JTable runs = table(problemA, 2);
		select(runs, 0);
		pressAndConfirm(problemA, "Get feedback", "request feedback");
		Swing.Condition groupsShown = new Swing.Condition() {
			public boolean holds() {
				// Checks both the feedback counter, with none left after the request, and the
				// group scores of run 1.
				return Swing.text(problemA).contains("0 of 1 left") && Swing.text(problemA).contains("Group score: | 10 | Group score: | 0");
			}
		};
		Swing.await("the groups of run 1", groupsShown);
		// Deselected and selected again, the run shows its details again
		SwingUtilities.invokeAndWait(runs::clearSelection);
		select(runs, 0);
		Swing.await("the groups of run 1 again", groupsShown);
		// With no feedback requests left, a request for the second run is answered with the
		// failure dialog.
		select(runs, 1);
		pressAndConfirm(problemA, "Get feedback", "request feedback");
		answer("Requesting feedback failed.");
		// The scoring-run request for that second run is accepted.
		pressAndConfirm(problemA, "Score this run", "scoring run");
		answer("Your scoring run has been changed.");
	}

	@Test
	public void scoringARunOfAContestThatIsOverIsRefused() throws Exception {
		// A login whose contest is over: its one run can be selected, but the scoring request is
		// refused.
		frame = launch(clientStartFile("dave", "date"));
		final Container problemA = (Container) Swing.all(tab("Feedback"), JTabbedPane.class).get(0).getComponentAt(0);
		select(table(problemA, 1), 0);
		pressAndConfirm(problemA, "Score this run", "scoring run");
		answer("The contest is not running.");
	}

	@Test
	public void aWrongPairIsRefusedAndTheDialogAsksAgain() throws Exception {
		// A wrong stored pair opens the login dialog. A first wrong entry is refused; answering
		// Yes keeps the same dialog for a second try.
		frame = launch(clientStartFile("team4", "wrong"));
		JDialog login = Swing.dialog("Log in");
		enter(login, "team4", "secret3");
		Swing.press(login, "Log in");
		Swing.press(Swing.dialog("Authorization failed. Try again?"), "Yes");
		enter(login, "team4", "secret4");
		Swing.press(login, "Log in");
		// Row 2 of the standings is t04, which shows the login as that team succeeded.
		assertEquals("[t04, Team Four, ., -1, +, 1, 50, 3]", row(table(tab("Monitor: Standings"), 5), 2));
	}

	@Test
	public void reLoginAsksAgainAfterAStoredPair() throws Exception {
		frame = launch(clientStartFile("team4", "secret4"));
		final ClientInformationService clientInfo = service(ClientInformationService.class);
		// On the event thread, as the Feedback tab calls it: the dialog then holds the lock that
		// the tab's refresh takes on that thread too.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clientInfo.reLogin();
			}
		});
		JDialog login = Swing.dialog("Log in");
		enter(login, "team3", "secret3");
		Swing.press(login, "Log in");
		// getLogin reflects the pair entered in the dialog rather than the stored one.
		assertEquals("team3", clientInfo.getLogin());
	}

	@Test
	public void theSiteMonitorShowsOnlyActiveTeams() throws Exception {
		// A separate monitor start file with only active teams shown, so four rows are expected
		// instead of five; the second replacement must match the file's exact text.
		frame = launch(read("stubs/monitor.xml").replace("show-only-active-teams=\"false\"", "show-only-active-teams=\"true\"")
			.replace("refresh-period=\"5s\" show-time=\"true\"", "refresh-period=\"1s\" show-time=\"false\""));
		JTable standings = table(tab("Monitor: Site"), 4);
		assertEquals("[t03, Team Three, -2, ., ?1, 0, 0, 4]", row(standings, 3));
	}

	@Test
	public void theTestTabSubmitsOnceOrOnceASecondWhileChecked() throws Exception {
		frame = launch(clientStartFile("team4", "secret4"));
		final FeedbackService feedback = service(FeedbackService.class);
		Container test = tab("Test");
		// The pair already has two runs, so a single Submit makes three.
		Swing.press(test, "Submit");
		Swing.await("the submitted run", new Swing.Condition() {
			public boolean holds() throws Exception {
				return feedback.getFeedback("team4", "secret4").length == 3;
			}
		});
		Swing.press(test, "Continious Submit");
		// About 3.5 s of continuous submission at the 1 s period adds roughly three or four runs.
		// The total is checked within 5 to 7 to allow for timing, after a short pause for a
		// submission still in flight.
		Thread.sleep(3500);
		Swing.press(test, "Continious Submit");
		Thread.sleep(500);
		int runs = feedback.getFeedback("team4", "secret4").length;
		assertTrue("" + runs, runs >= 5 && runs <= 7);
		Thread.sleep(1500);
		// The count no longer grows once continuous submission is switched off.
		assertEquals(runs, feedback.getFeedback("team4", "secret4").length);
	}

	@Test
	public void showSourceShowsTheFileOfARunSubmittedFromTheTestTab() throws Exception {
		frame = launch(clientStartFile("team4", "secret4"));
		final FeedbackService feedback = service(FeedbackService.class);
		Swing.press(tab("Test"), "Submit");
		final RunFeedback[][] runs = new RunFeedback[1][];
		Swing.await("the submitted run", new Swing.Condition() {
			public boolean holds() throws Exception {
				return (runs[0] = feedback.getFeedback("team4", "secret4")).length == 3;
			}
		});
		RunFeedback submitted = runs[0][2];
		// The run's row is its position among the runs of the same problem: with one earlier run
		// on that problem, row is 1 and that table needs two rows.
		int row = -1;
		for (RunFeedback run : runs[0])
			if (run.problemAlias.equals(submitted.problemAlias))
				row++;
		Container problem = (Container) Swing.all(tab("Feedback"), JTabbedPane.class).get(0)
			.getComponentAt(submitted.problemAlias.charAt(0) - 'A');
		select(table(problem, row + 1), row);
		Swing.await("the run details", new Swing.Condition() {
			public boolean holds() {
				return Swing.text(problem).contains("Show source");
			}
		});
		// The button appears only once the run details are shown; its dialog is titled with the
		// source file's name.
		Swing.press(problem, "Show source");
		JDialog source = Swing.dialog("test submission");
		assertEquals(submitted.sources[0].name, source.getTitle());
		assertEquals("test submission\n", Swing.all(source, JTextArea.class).get(0).getText());
	}

	static void enter(final JDialog dialog, final String login, final String password) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The first two text components of the login dialog are taken as the login and
				// password fields.
				List<JTextComponent> fields = Swing.all(dialog, JTextComponent.class);
				fields.get(0).setText(login);
				fields.get(1).setText(password);
			}
		});
	}
}
