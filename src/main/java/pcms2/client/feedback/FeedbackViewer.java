/*
 * Shows the current login's submitted runs grouped by problem in a Swing panel, with each
 * problem's feedback limits and the details of a selected run, and lets the user request feedback
 * or choose a scoring run. activate looks up the services, builds FeedbackPanel, registers it with
 * the GUI and starts a Refresher thread. On each pass the thread fetches login data and run
 * feedback, then queues applyInformation on the Swing event thread. applyInformation splits the
 * runs by problem alias into one RunsTableModel per tab, reloads that problem's limits and
 * rebuilds the detail view. The button actions interrupt the refresher so it fetches again without
 * waiting out its period, and passivate removes the panel and stops the thread.
 */
package pcms2.client.feedback;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import pcms2.framework.BaseComponent;
import pcms2.framework.IThread;
import pcms2.framework.config.ConfigurationException;
import pcms2.services.Outcome;
import pcms2.services.client.AuthorizationFailedException;
import pcms2.services.client.ClientInformationService;
import pcms2.services.client.FeedbackService;
import pcms2.services.client.IOIRunFeedback;
import pcms2.services.client.LoginData;
import pcms2.services.client.LoginDataService;
import pcms2.services.client.ProblemInformation;
import pcms2.services.client.RunFeedback;
import pcms2.services.client.ScorerService;
import pcms2.services.gui.GUIService;
import pcms2.services.judging.Verdict;

public class FeedbackViewer extends BaseComponent {
	private GUIService gui;
	private ClientInformationService clientInfo;
	private LoginDataService loginDataManager;
	private ScorerService scorer;
	/**
	 * Package-private, like panel, refresher and problems, so the inner classes and anonymous
	 * actions can reach it.
	 */
	FeedbackService feedbackProvider;
	private static final String REFRESH_PERIOD_ATTRIBUTE = "refresh-period";
	/**
	 * Read from the refresh-period attribute and passed straight to Thread.sleep by the refresher,
	 * so the value is taken as milliseconds.
	 */
	private long refreshPeriod;
	FeedbackPanel panel;
	IThread refresher;
	/**
	 * Replaced on every applyInformation call. updateRightPanel and showRunInfo index it by tab
	 * position, so its order must match the tabs that initialize built.
	 */
	ProblemInformation[] problems;
	
	/**
	 * Services are looked up before the panel is built because the FeedbackPanel constructor
	 * already calls loginDataManager and clientInfo. The panel exists before the refresher starts,
	 * because every task the refresher queues calls panel.applyInformation.
	 */
	protected void activate() throws ConfigurationException {
		gui = (GUIService)lookupService(null, GUIService.class);
		clientInfo = (ClientInformationService)lookupService(null, ClientInformationService.class);
		feedbackProvider = (FeedbackService)lookupService(null, FeedbackService.class);
		loginDataManager = (LoginDataService)lookupService(null, LoginDataService.class);
		scorer = (ScorerService)lookupService(null, ScorerService.class);
		panel = new FeedbackPanel();
		gui.addComponent(message("feedback.title"), panel);
		refreshPeriod = config.getDuration(REFRESH_PERIOD_ATTRIBUTE);
		refresher = context.startThread(new Refresher(refreshPeriod), "Refresher", null);
	}

	/**
	 * Accepts only values written as 0x followed by hex digits, for example 0x00FF00 parses 00FF00
	 * as an RGB integer. A missing prefix raises ConfigurationException, while bad digits make
	 * Integer.parseInt throw NumberFormatException.
	 */
	private Color readColor(String s) throws ConfigurationException {
		if (!s.startsWith("0x")) {
			throw new ConfigurationException(message("hex.number.expected", s));
		}
		return new Color(Integer.parseInt(s.substring(2), 16));
	}
	
	/**
	 * The null checks cover an activate that stopped part-way, for example when a service lookup
	 * threw before the panel or thread existed. The interrupt wakes the refresher from its sleep
	 * before joinForce is called.
	 */
	protected void passivate() {
		if (gui != null) {
			gui.removeComponent(panel);
		}
		if (refresher != null) {
			refresher.interrupt();
			refresher.joinForce();
		}
	}
	
	/**
	 * Keeps parallel arrays with one slot per problem. initialize sizes them all together from the
	 * login data, and every method addresses them by the same tab index.
	 */
	private class FeedbackPanel extends JPanel {
		JTabbedPane problemsPane;
		JTable[] runsTables;
		RunsTableModel[] perProblemRuns;
		JPanel[] problemPanels;
		JPanel[] runInfoPanels;
		JPanel[] feedbackLimitsPanels;
		/**
		 * Holds the run whose details are on screen, or null after hideRunInfo. One field serves
		 * every tab, and updateRightPanel compares against it to avoid rebuilding the view for an
		 * unchanged run.
		 */
		RunFeedback showingFeedback;
		
		/**
		 * Loads the tabs synchronously from current login data. If authorization fails, only the
		 * stack trace is printed and problemsPane stays null, which makes the first
		 * applyInformation call run initialize. The one-cell GridLayout lets the tabbed pane fill
		 * the whole panel.
		 */
		private FeedbackPanel() {
			try {
				initialize(loginDataManager.getLoginData(clientInfo.getLogin(), clientInfo.getPassword()));
			} catch (AuthorizationFailedException e) {
				e.printStackTrace();
			}
			setLayout(new GridLayout(1, 1));
		}
		
		/**
		 * Runs on the event thread. Tabs are rebuilt only when none exist yet or the number of
		 * problems has changed. Otherwise the existing tables and models are reused, so a refresh
		 * keeps the user's tab and row selection.
		 */
		void applyInformation(LoginData loginData, RunFeedback[] feedback) {
			if (problemsPane == null || loginData.getProblems().length != problemsPane.getComponentCount()) {
				initialize(loginData);
			}
			problems = loginData.getProblems();
			@SuppressWarnings("unchecked")
			ArrayList<RunFeedback>[] feedbackPerProblem = new ArrayList[problems.length];
			for (int i = 0; i < problems.length; i++) {
				feedbackPerProblem[i] = new ArrayList<RunFeedback>();
			}
			// Each run goes to the problem whose alias matches. A run whose alias matches no
			// problem keeps pr at 0 and is listed under the first tab: with problems A and B, a
			// run for C appears under A.
			for (int i = 0; i < feedback.length; i++) {
				int pr = 0;
				for (int j = 0; j < problems.length; j++) {
					if (feedback[i].problemAlias.equals(problems[j].alias)) {
						pr = j;
						break;
					}
				}
				feedbackPerProblem[pr].add(feedback[i]);
			}
			for (int i = 0; i < problems.length; i++) {
				perProblemRuns[i].setRuns(feedbackPerProblem[i].toArray(
						new RunFeedback[feedbackPerProblem[i].size()]));
				// Limits are fetched once per problem on every refresh. After an authorization
				// failure the client logs in again, and that tab keeps whatever limits it showed
				// before.
				try {
					panel.updateLimits(i, feedbackProvider.getFeedbackLimits(
							clientInfo.getLogin(), clientInfo.getPassword(), problems[i].alias));
				} catch (AuthorizationFailedException e) {
					clientInfo.reLogin();
				}
			}
			// Rebuilds the detail view for the visible tab only, using the new runs, because its
			// table's selection may now point at different data.
			int index = problemsPane.getSelectedIndex();
			panel.updateRightPanel(index);
		}

		/**
		 * Replaces the tabbed pane and every per-problem array, so old table models, selections
		 * and listeners are dropped. removeAll followed by add swaps the new pane in as the
		 * panel's only child.
		 */
		void initialize(LoginData loginData) {
			problemsPane = new JTabbedPane(JTabbedPane.TOP);
			ProblemInformation[] pis = loginData.getProblems();
			problemPanels = new JPanel[pis.length];
			perProblemRuns = new RunsTableModel[pis.length];
			runsTables = new JTable[pis.length];
			runInfoPanels = new JPanel[pis.length];
			feedbackLimitsPanels = new JPanel[pis.length];
			for (int i = 0; i < pis.length; i++) {
				createProblemPane(i, pis[i]);
				problemsPane.add(
						message("problem.pane.title", pis[i].alias, pis[i].name), problemPanels[i]);
			}
			removeAll();
			add(problemsPane);
		}

		/**
		 * Builds one tab with a limits box on top and, below it, a horizontal split holding the
		 * runs table on the left and the detail panel on the right. The two label and field rows
		 * in the limits box are placeholders that updateLimits replaces. The single
		 * GridBagConstraints object is reused, so each field is reset before each add.
		 */
		void createProblemPane(final int index, ProblemInformation pi) {
			GridBagConstraints gbc = new GridBagConstraints();
			JPanel problemPane = new JPanel(new GridBagLayout());
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(2, 2, 2, 2);
			
			JPanel feedbackLimitsPanel = new JPanel();
			feedbackLimitsPanel.setBorder(new TitledBorder(
					message("problem.name.label", pi.alias, pi.name)));
			feedbackLimitsPanel.setLayout(new GridBagLayout());
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			JLabel label = new JLabel();
			feedbackLimitsPanel.add(label, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			JTextField text = new JTextField();
			text.setEditable(false);
			text.setBackground(Color.WHITE);
			feedbackLimitsPanel.add(text, gbc);
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			label = new JLabel();
			feedbackLimitsPanel.add(label, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			text = new JTextField();
			text.setEditable(false);
			text.setBackground(Color.WHITE);
			feedbackLimitsPanel.add(text, gbc);
			feedbackLimitsPanels[index] = feedbackLimitsPanel;
			// Gives the limits box weighty 0 and a full row, so extra height goes only to the
			// split added later.
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 0.0;
			problemPane.add(feedbackLimitsPanel, gbc);

			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			JPanel runsList = new JPanel(new GridBagLayout());
			JLabel runsListLabel = new JLabel(message("runs.list"));
			// Still uses the full-width, zero-weight constraints set for the limits box, so the
			// label takes its own row and does not stretch vertically.
			runsList.add(runsListLabel, gbc);
			perProblemRuns[index] = new RunsTableModel();
			JTable table = new JTable(perProblemRuns[index]);
			table.setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
			table.setRowSelectionAllowed(true);
			table.setColumnSelectionAllowed(false);
			table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			// The listener captures this tab's index, so a selection change redraws only this
			// tab's detail panel.
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					updateRightPanel(index);
				}
			});
			// Gives every column except the last a preferred width of 20. With five run columns,
			// columns 0 to 3 start narrow and AUTO_RESIZE_LAST_COLUMN gives the remaining width to
			// the notes column.
			for (int i = 0; i < table.getColumnCount() - 1; i++) {
				TableColumn column = table.getColumn(table.getColumnName(i));
				column.setPreferredWidth(20);
			}
			runsTables[index] = table;
			gbc.gridheight = GridBagConstraints.REMAINDER;
			gbc.weighty = 1.0;
			JScrollPane scrollPane = new JScrollPane(runsTables[index],
					JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			runsList.add(scrollPane, gbc);
			split.add(runsList);
			split.setContinuousLayout(true);
			JPanel runInfoPanel = new JPanel();
			JLabel selectRunLabel = new JLabel(message("select.run.to.get.info"));
			runInfoPanel.add(selectRunLabel);
			runInfoPanels[index] = runInfoPanel;
			split.add(runInfoPanel);
			gbc.gridheight = GridBagConstraints.REMAINDER;
			gbc.weighty = 1.0;
			problemPane.add(split, gbc);
			
			problemPanels[index] = problemPane;
		}

		/**
		 * Returns early when the selected run and the run on screen are both IOI runs and
		 * equalsRuns finds them equal. A periodic refresh that brings back an identical run
		 * therefore leaves the detail panel as it is. Runs that are not IOI runs are rebuilt on
		 * every call. The bounds test picks between showing and hiding, and the panel is
		 * revalidated after either.
		 */
		void updateRightPanel(int index) {
			final int runIndex = runsTables[index].getSelectedRow();
			if (runIndex >= 0
					&& perProblemRuns[index].runs[runIndex] instanceof IOIRunFeedback
					&& showingFeedback instanceof IOIRunFeedback
					&& equalsRuns((IOIRunFeedback) perProblemRuns[index].runs[runIndex],
							(IOIRunFeedback) showingFeedback)) {
				return;
			}
			if (runIndex >= 0 && runIndex < perProblemRuns[index].runs.length) {
				showRunInfo(index, problems[index], perProblemRuns[index].runs[runIndex]);
			} else {
				hideRunInfo(index);
			}
			panel.revalidate();
		}

		/**
		 * Clearing showingFeedback means the next selection never matches it, so that selection is
		 * always drawn.
		 */
		void hideRunInfo(int index) {
			showingFeedback = null;
			JPanel infoPanel = runInfoPanels[index];
			infoPanel.removeAll();
			infoPanel.setLayout(new FlowLayout());
			JLabel selectRunLabel = new JLabel(message("select.run.to.get.info"));
			infoPanel.add(selectRunLabel);
		}

		/**
		 * Rebuilds the limits box from scratch. A negative totalAttempts means unlimited attempts.
		 * A timeout of 0 means no timeout, and a non-positive timeoutLeft means it has run out.
		 * For example, timeout 600000 with timeoutLeft 90000 shows 001:30 of 010:00. invalidate
		 * only marks the layout; the revalidate in updateRightPanel, which applyInformation calls
		 * after the limits loop, lays it out.
		 */
		void updateLimits(int index, FeedbackService.FeedbackLimits limits) {
			JPanel feedbackLimitsPanel = feedbackLimitsPanels[index];
			feedbackLimitsPanel.removeAll();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.insets = new Insets(2, 2, 2, 2);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			JLabel label = new JLabel(message("feedback.limits.attempts"));
			feedbackLimitsPanel.add(label, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			JTextField text = new JTextField();
			if (limits.totalAttempts < 0) {
				text.setText(message("unlimited.attempts"));
			} else {
				text.setText(message("feedback.limited.attempts",
						limits.attemptsLeft, limits.totalAttempts));
			}
			text.setEditable(false);
			text.setBackground(Color.WHITE);
			feedbackLimitsPanel.add(text, gbc);
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0.0;
			gbc.weighty = 1.0;
			label = new JLabel(message("feedback.limits.timeout"));
			feedbackLimitsPanel.add(label, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = 1;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			text = new JTextField();
			if (limits.timeout == 0) {
				text.setText(message("unlimited.timeout"));
			} else if (limits.timeoutLeft <= 0) {
				text.setText(message("expred.timeout", formatTime(limits.timeout)));
			} else {
				text.setText(message("unexpired.timeout",
						formatTime(limits.timeoutLeft), formatTime(limits.timeout)));
			}
			text.setEditable(false);
			text.setBackground(Color.WHITE);
			feedbackLimitsPanel.add(text, gbc);
			panel.invalidate();
		}

		/**
		 * Fills the detail panel with label and value rows. Each label has width 1 and weightx 0,
		 * and each value ends its row with REMAINDER and weightx 1. The test row appears only when
		 * testNo is not 0. The source row uses only the first source, and its button shows that
		 * source's contents in a read-only dialog.
		 */
		void showRunInfo(final int index, final ProblemInformation pinfo, final RunFeedback run) {
			showingFeedback = run;
			JPanel infoPanel = runInfoPanels[index];
			infoPanel.removeAll();
			infoPanel.setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 0.0;
			gbc.weighty = 0.0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(2, 2, 2, 2);
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			JLabel label = new JLabel(message("label.problem"));
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			infoPanel.add(label, gbc);
			JTextField text = new JTextField(
					message("run.info.problem", pinfo.alias, pinfo.name));
			text.setEditable(false);
			text.setBackground(Color.WHITE);
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			infoPanel.add(text, gbc);
			label = new JLabel(message("label.attempt"));
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			infoPanel.add(label, gbc);
			text = new JTextField("" + run.attempt);
			text.setEditable(false);
			text.setBackground(Color.WHITE);
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			infoPanel.add(text, gbc);
			label = new JLabel(message("label.time"));
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			infoPanel.add(label, gbc);
			text.setEditable(false);
			text = new JTextField("" + formatTime(run.time));
			text.setEditable(false);
			text.setBackground(Color.WHITE);
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			infoPanel.add(text, gbc);
			label = new JLabel(message("label.outcome"));
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			infoPanel.add(label, gbc);
			text = new JTextField(run.outcome.getShortName());
			text.setEditable(false);
			text.setBackground(Color.WHITE);
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			infoPanel.add(text, gbc);
			if (run.testNo != 0) {
				label = new JLabel(message("label.test"));
				gbc.weightx = 0.0;
				gbc.gridwidth = 1;
				infoPanel.add(label, gbc);
				text = new JTextField("" + run.testNo);
				text.setEditable(false);
				text.setBackground(Color.WHITE);
				gbc.weightx = 1.0;
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				infoPanel.add(text, gbc);
			}
			if (run.sources != null) {
				label = new JLabel(message("label.source"));
				gbc.weightx = 0.0;
				gbc.gridwidth = 1;
				infoPanel.add(label, gbc);
				text = new JTextField(run.sources[0].name);
				text.setEditable(false);
				text.setBackground(Color.WHITE);
				gbc.weightx = 1.0;
				gbc.gridwidth = 1;
				infoPanel.add(text, gbc);
				final JButton showSourceButton = new JButton(new AbstractAction(
						message("show.source")) {
					@Override
					public void actionPerformed(ActionEvent e) {
						JTextArea source = new JTextArea(new String(run.sources[0].contents), 25, 80);
						source.setEditable(false);
						JOptionPane.showMessageDialog(gui.getFrame(panel), new JScrollPane(source),
								run.sources[0].name, JOptionPane.PLAIN_MESSAGE);
					}
				});
				gbc.weightx = 0.0;
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				infoPanel.add(showSourceButton, gbc);
			}
			// The score, scoring and feedback controls appear only for accepted IOI runs. Every
			// other run ends with just a filler label.
			if (run.outcome.is(Outcome.ACCEPTED) && run instanceof IOIRunFeedback) {
				IOIRunFeedback ioiRun = (IOIRunFeedback) run;
				label = new JLabel(message("label.score"));
				gbc.weightx = 0.0;
				gbc.gridwidth = 1;
				infoPanel.add(label, gbc);
				// A negative score is shown as a question mark.
				text = new JTextField(ioiRun.score < 0 ? "?" : ("" + ioiRun.score));
				text.setEditable(false);
				text.setBackground(Color.WHITE);
				gbc.weightx = 1.0;
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				infoPanel.add(text, gbc);
				label = new JLabel(message("label.scored"));
				gbc.weightx = 0.0;
				gbc.gridwidth = 1;
				infoPanel.add(label, gbc);
				text = new JTextField(ioiRun.isScored ?
						message("scored.YES") : message("scored.NO"));
				text.setEditable(false);
				text.setBackground(Color.WHITE);
				gbc.weightx = 1.0;
				gbc.gridwidth = 1;
				infoPanel.add(text, gbc);
				// Asks for confirmation, then asks the scorer to make this attempt the scoring
				// run. result stays -1 when the call throws, including after an authorization
				// failure and re-login, so those cases show the generic error dialog. On success
				// the refresher is interrupted so the new scored flag arrives soon.
				JButton scoreThisRunButton = new JButton(new AbstractAction(
						message("score.this.run")) {
					public void actionPerformed(ActionEvent e) {
						if (JOptionPane.showConfirmDialog(
								gui.getFrame(panel),
								message("are.you.sure.you.want.to.score.run"),
								message("question"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE
								) == JOptionPane.YES_OPTION) {
							int result = -1;
							try {
								result = scorer.setScoringRun(clientInfo.getLogin(),
										clientInfo.getPassword(), pinfo.alias, run.attempt);
							} catch (AuthorizationFailedException ex) {
								ex.printStackTrace();
								clientInfo.reLogin();
							} catch (Throwable ex) {
								ex.printStackTrace();
							}
							switch (result) {
							case ScorerService.SUCCESS:
								JOptionPane.showMessageDialog(gui.getFrame(panel),
										message("your.scoring.run.changed"),
										message("information"),
										JOptionPane.INFORMATION_MESSAGE);
								refresher.interrupt();
								break;
							case ScorerService.CONTEST_NOT_RUNNING:
								JOptionPane.showMessageDialog(gui.getFrame(panel),
										message("contest.not.running"),
										message("error"),
										JOptionPane.ERROR_MESSAGE);
								break;
							default:
								JOptionPane.showMessageDialog(gui.getFrame(panel),
										message("error.scoring.run"),
										message("error"),
										JOptionPane.ERROR_MESSAGE);
								break;
							}
						}
					}
				});
				gbc.weightx = 0.0;
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				infoPanel.add(scoreThisRunButton, gbc);
				label = new JLabel(message("label.feedback"));
				// Per-group feedback is shown only when feedback was requested and group comments
				// are present. Otherwise the row offers a button to request it.
				if (ioiRun.isFeedbackRequested && ioiRun.groupComments != null) {
					gbc.weightx = 0.0;
					gbc.gridwidth = GridBagConstraints.REMAINDER;
					infoPanel.add(label, gbc);
					JPanel feedbackPanel = new JPanel(new GridBagLayout());
					int groupCount = ioiRun.groupComments.length;
					// groupComments decides how many groups there are. groupScores and runVerdicts
					// are read at the same index i, so they are assumed to be at least as long
					// when they are present.
					for (int i = 0; i < groupCount; i++) {
						gbc.gridwidth = GridBagConstraints.REMAINDER;
						gbc.weightx = 1.0;
						JPanel groupPanel = new JPanel(new GridBagLayout());
						groupPanel.setBorder(new TitledBorder(
								ioiRun.groupComments[i]));
						// A group score of -1 hides that group's score row.
						if (ioiRun.groupScores != null && ioiRun.groupScores[i] != -1) {
							gbc.gridwidth = 1;
							gbc.weightx = 0.0;
							groupPanel.add(new JLabel(message("group.score")), gbc);
							gbc.gridwidth = GridBagConstraints.REMAINDER;
							gbc.weightx = 1.0;
							text = new JTextField("" + ioiRun.groupScores[i]);
							text.setEditable(false);
							text.setBackground(Color.WHITE);
							groupPanel.add(text, gbc);
						}
						if (ioiRun.runVerdicts != null && ioiRun.runVerdicts[i] != null) {
							TableModel groupScoreModel = new GroupVerdictsTableModel(
									ioiRun.runVerdicts[i]);
							gbc.gridwidth = GridBagConstraints.REMAINDER;
							gbc.weightx = 1.0;
							// Each cell's tooltip is set to its own text, so values cut off by
							// narrow columns can still be read on hover.
							JTable table = new JTable(groupScoreModel) {
								public Component prepareRenderer(TableCellRenderer renderer,
										int rowIndex, int vColIndex) {
									Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
									if (c instanceof JComponent) {
										JComponent jc = (JComponent) c;
										jc.setToolTipText((String) getValueAt(rowIndex, vColIndex));
									}
									return c;
								}
							};
							table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
							// The header is added by hand because the table is not inside a scroll
							// pane, which would otherwise show it.
							groupPanel.add(table.getTableHeader(), gbc);
							groupPanel.add(table, gbc);
						}
						feedbackPanel.add(groupPanel, gbc);
					}
					gbc.weightx = 0.0;
					gbc.gridwidth = GridBagConstraints.REMAINDER;
					gbc.weighty = 1.0;
					gbc.gridheight = GridBagConstraints.REMAINDER;
					// This empty label takes all leftover height through weighty 1 and the
					// remaining rows, so the group panels stay packed at the top.
					label = new JLabel();
					feedbackPanel.add(label, gbc);
					JScrollPane feedbackScroll = new JScrollPane(
							feedbackPanel,
							JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
							JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
					infoPanel.add(feedbackScroll, gbc);
				} else {
					gbc.weightx = 1.0;
					gbc.gridwidth = 1;
					infoPanel.add(label, gbc);
					// Sends the feedback request after confirmation. Authorization failure
					// triggers a re-login and stops there, and a false result shows an error.
					Action getFeedbackAction = new AbstractAction(
							message("get.feedback.button")) {
						public void actionPerformed(ActionEvent e) {
							if (JOptionPane.showConfirmDialog(
									panel,
									message("are.you.sure.you.want.to.get.feedback"),
									message("question"),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE
									) != JOptionPane.YES_OPTION) {
								return ;
							}
							boolean result = false;
							try {
								result = feedbackProvider.requestFeedback(
										clientInfo.getLogin(), clientInfo.getPassword(),
										pinfo.alias, run.attempt);
							} catch (AuthorizationFailedException e1) {
								clientInfo.reLogin();
								return ;
							}
							if (!result) {
								JOptionPane.showMessageDialog(panel,
										message("requesting.feedback.failed"),
										message("error"),
										JOptionPane.ERROR_MESSAGE);
							} else {
								// The first interrupt makes the refresher fetch at once. The
								// second, after a two-second pause, forces one more fetch. The
								// sleep runs inside actionPerformed, so it holds the event thread
								// for those two seconds.
								refresher.interrupt();
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e1) {}
								refresher.interrupt();
							}
						}
					};
					final JButton getFeedbackButton = new JButton(getFeedbackAction);
					gbc.weightx = 0.0;
					gbc.gridwidth = 1;
					infoPanel.add(getFeedbackButton, gbc);
					label = new JLabel("");
					gbc.weightx = 1.0;
					gbc.gridwidth = GridBagConstraints.REMAINDER;
					infoPanel.add(label, gbc);
					gbc.weightx = 0.0;
					gbc.gridwidth = GridBagConstraints.REMAINDER;
					gbc.weighty = 1.0;
					gbc.gridheight = GridBagConstraints.REMAINDER;
					label = new JLabel("");
					infoPanel.add(label, gbc);
				}
			} else {
				gbc.weightx = 0.0;
				gbc.gridwidth = GridBagConstraints.REMAINDER;
				gbc.weighty = 1.0;
				gbc.gridheight = GridBagConstraints.REMAINDER;
				// Filler label that takes the leftover space, so the rows above stay at the top of
				// the panel.
				label = new JLabel("");
				infoPanel.add(label, gbc);
			}
			infoPanel.repaint();
		}
	}
	
	/**
	 * Shows one group's per-test verdicts. The column count is chosen from the first verdict only
	 * and grows by stages: a score of 0 or more gives 2 columns, an outcome gives 3, an input size
	 * above 0 gives 8, and a test comment gives 10. For example, a first verdict with score 5, an
	 * outcome and input size 0 shows test, score and outcome. An empty array gives one column and
	 * no rows.
	 */
	class GroupVerdictsTableModel extends AbstractTableModel {
		Verdict[] verdicts;
		int columnCount;

		GroupVerdictsTableModel(Verdict[] verdicts) {
			this.verdicts = verdicts;
			columnCount = 1;
			if (verdicts.length == 0) {
				return ;
			}
			
			if (verdicts[0].getScore() >= 0) {
				columnCount = 2;
				if (verdicts[0].getOutcome() != null) {
					columnCount = 3;
					if (verdicts[0].getInputSize() > 0) {
						columnCount = 8;
						if (verdicts[0].getTestComment() != null) {
							columnCount = 10;
						}
					}
				}
			}
		}
		
		public int getRowCount() {
			return verdicts.length;
		}

		public int getColumnCount() {
			return columnCount;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex < 0 || rowIndex >= verdicts.length) {
				return "";
			}
			Verdict v = verdicts[rowIndex];
			switch (columnIndex) {
			case 0:
				// Test numbers are shown counting from 1, so getTestNo 0 appears as 1.
				return "" + (v.getTestNo() + 1);
			case 1:
				return "" + v.getScore();
			case 2:
				return "" + v.getOutcome().getShortName();
			case 3:
				return "" + v.getExitCode();
			case 4:
				return "" + v.getTimeConsumed() + " ms";
			case 5:
				return "" + v.getMemoryConsumed() + " b";
			case 6:
				return "" + v.getInputSize() + " b";
			case 7:
				return "" + v.getOutputSize() + " b";
			case 8:
				return v.getTestComment();
			case 9:
				return v.getOutcome().getComment();
			default:
				return "";
			}
		}

		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return message("test.no");
			case 1:
				return message("score");
			case 2:
				return message("outcome");
			case 3:
				return message("exitCode");
			case 4:
				return message("time.consumed");
			case 5:
				return message("memory.consumed");
			case 6:
				return message("input.size");
			case 7:
				return message("output.size");
			case 8:
				return message("test.comment");
			case 9:
				return message("checker.comment");
			default:
				return "";
			}
		}
		
	}

	/**
	 * Holds one problem's runs. Starts empty so that getRowCount and setRuns work before the first
	 * refresh.
	 */
	class RunsTableModel extends AbstractTableModel {
		RunFeedback[] runs = new RunFeedback[0];

		/**
		 * Picks the table event from the change in size. Fewer runs fire a structure change, which
		 * also resets columns and selection. The same count fires an update of every row. More
		 * runs insert the new tail and then update every row: going from 3 to 5 runs inserts rows
		 * 3 to 4 and updates rows 0 to 4.
		 */
		void setRuns(RunFeedback[] newRuns) {
			if (newRuns.length < runs.length) {
				runs = newRuns;
				fireTableStructureChanged();
				return ;
			}
			if (newRuns.length == runs.length) {
				runs = newRuns;
				fireTableRowsUpdated(0, newRuns.length - 1);
				return ;
			}
			int oldLength = runs.length;
			runs = newRuns;
			fireTableRowsInserted(oldLength, runs.length - 1);
			fireTableRowsUpdated(0, newRuns.length - 1);
		}
			
		@Override
		public int getRowCount() {
			return runs.length;
		}

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public String getColumnName(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return message("run.column.attempt");
			case 1:
				return message("run.column.time");
			case 2:
				return message("run.column.outcome");
			case 3:
				return message("run.column.test");
			case 4:
				return message("run.column.notes");
			default:
				return "";
			}
			
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Rows past the end of the runs array read as null.
			if (rowIndex >= runs.length) {
				return null;
			}
			RunFeedback run = runs[rowIndex];
			switch (columnIndex) {
			case 0:
				return "" + run.attempt;
			case 1:
				return formatTime(run.time);
			case 2:
				return run.outcome.getShortName();
			case 3:
				return (run.testNo == 0 ? "" : "" + run.testNo);
			// Builds HTML notes for IOI runs: a score of 0 or more, the scored flag and the
			// feedback flag, joined by commas. The whole text is bold when the run is the scored
			// one. For example, a scored run with score 40 and feedback requested shows all three
			// notes in bold.
			case 4:
			{
				if (!(run instanceof IOIRunFeedback)) {
					return "";
				}
				IOIRunFeedback ioiRun = (IOIRunFeedback) run;
				String r = "<html>";
				boolean empty = true;
				if (ioiRun.isScored) {
					r += "<b>";
				}
				if (ioiRun.score >= 0) {
					r += message("note.score", ioiRun.score);
					empty = false;
				}
				if (ioiRun.isScored) {
					if (!empty) {
						r += ", ";
					}
					r += message("note.scored");
					empty = false;
				}
				if (ioiRun.isFeedbackRequested) {
					if (!empty) {
						r += ", ";
					}
					r += message("note.feedback");
					empty = false;
				}
				if (ioiRun.isScored) {
					r += "</b>";
				}
				r += "</html>";
				return r;
			}
			default:
				// Only five columns exist, so any other index breaks the model's contract.
				throw new AssertionError();
			}
		}
		
	}

	/**
	 * Formats milliseconds as minutes and seconds, with minutes padded to three digits and seconds
	 * to two. For example, 125000 ms gives m 2 and s 5, which prints 002:05. Minutes of 1000 or
	 * more print m/100 in full, so 1000 minutes gives 1000:00.
	 */
	String formatTime(long millis) {
		long m = millis / 1000 / 60;
		long s = millis / 1000 % 60;
		return "" + m / 100 + m % 100 / 10 + "" + m % 10 + ":" + s / 10 + s % 10;
	}


	/**
	 * Compares the fields shown in the detail panel and the notes column. Outcomes compare by
	 * toString, and the group arrays use Arrays.equals, so two null arrays count as equal. Sources
	 * and runVerdicts are not compared, so a change only in those leaves the shown details as they
	 * were.
	 */
	boolean equalsRuns(IOIRunFeedback run1, IOIRunFeedback run2) {
		if (!run1.problemAlias.equals(run2.problemAlias)) {
			return false;
		}
		
		if (run1.attempt != run2.attempt) {
			return false;
		}
		if (run1.time != run2.time) {
			return false;
		}
		if (!run1.outcome.toString().equals(run2.outcome.toString())) {
			return false;
		}
		if (run1.testNo != run2.testNo) {
			return false;
		}
		if (run1.score != run2.score) {
			return false;
		}
		if (!Arrays.equals(run1.groupComments, run2.groupComments)) {
			return false;
		}
		if (!Arrays.equals(run1.groupScores, run2.groupScores)) {
			return false;
		}
		
		if (run1.isScored != run2.isScored) {
			return false;
		}
		
		if (run1.isFeedbackRequested != run2.isFeedbackRequested) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Polls the services for the life of the component. The loop has no exit of its own. An
	 * interrupt only cuts the current sleep short and starts the next fetch at once.
	 */
	private class Refresher implements Runnable {
		private final long refreshPeriod;
		LoginData loginData;
		RunFeedback[] feedback;
		public Refresher(final long refreshPeriod) {
			this.refreshPeriod = refreshPeriod;
		}
		public void run() {
			while(true) {
				try {
					// Login data is fetched on every pass, so a changed problem list reaches
					// applyInformation, which rebuilds the tabs when the count differs.
					loginData = loginDataManager.getLoginData(clientInfo.getLogin(), clientInfo.getPassword());

					feedback = feedbackProvider.getFeedback(clientInfo.getLogin(), clientInfo.getPassword());
					// The queued task gets this fetch's pair, which the next fetch cannot overwrite.
					final LoginData fetchedLoginData = loginData;
					final RunFeedback[] fetchedFeedback = feedback;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							panel.applyInformation(fetchedLoginData, fetchedFeedback);
						}
					});
				} catch (AuthorizationFailedException e) {
					e.printStackTrace();
					clientInfo.reLogin();
				} catch (Throwable t) {}
				try {
					Thread.sleep(refreshPeriod);
				} catch (InterruptedException e) {
				}					
			}
		}		
	}
}
