// Stand-in for the contest server (which we do not have): the party service that clients call.
package pcms2.stubs;

import java.util.ArrayList;
import java.util.List;

import pcms2.framework.BaseComponent;
import pcms2.framework.NestingRuntimeException;
import pcms2.local.clock.ExportedClock;
import pcms2.local.site.LoginDataImpl;
import pcms2.services.client.AuthorizationFailedException;
import pcms2.services.client.ClientStandingsService;
import pcms2.services.client.FeedbackService;
import pcms2.services.client.ICPCRunFeedback;
import pcms2.services.client.ICPCStandings;
import pcms2.services.client.IOIRunFeedback;
import pcms2.services.client.IOIStandings;
import pcms2.services.client.LoginData;
import pcms2.services.client.LoginDataService;
import pcms2.services.client.Message;
import pcms2.services.client.MessengerService;
import pcms2.services.client.ProblemInformation;
import pcms2.services.client.RunFeedback;
import pcms2.services.client.ScorerService;
import pcms2.services.client.SiteLoginService;
import pcms2.services.client.SourceFile;
import pcms2.services.client.SubmitService;
import pcms2.services.client.TransportStandings;
import pcms2.services.etc.NoSuchEtcObjectException;
import pcms2.services.scoring.CalculationResult;
import pcms2.services.scoring.RunDescription;
import pcms2.services.scoring.SessionStandings;
import pcms2.services.scoring.Standings;
import pcms2.services.scoring.StandingsGeneratorService;
import pcms2.services.server.ExternalServerService;
import pcms2.services.server.ExternalServiceProvider;
import pcms2.services.site.Clock;
import pcms2.stubs.StubSite.StubContest;
import pcms2.stubs.StubSite.StubProblem;
import pcms2.stubs.StubSite.StubRun;
import pcms2.stubs.StubSite.StubSession;

/**
 * Adds the party service to ExternalServerService under the configured <tt>name</tt>: the seven
 * client services over the stand-in site, the standings coming from StandingsGenerator.
 */
public class StubPartyProvider extends BaseComponent {

	protected void activate() throws Exception {
		ExternalServerService server = (ExternalServerService) lookupService(null, ExternalServerService.class);
		server.addService(config.getString("name"), new Provider((StubSite) lookupService(null, StubSite.class),
			(StandingsGeneratorService) lookupService(null, StandingsGeneratorService.class)));
	}

	/** Public, so that Hessian can call its methods. */
	public static class Provider extends ExternalServiceProvider
			implements SiteLoginService, LoginDataService, SubmitService, MessengerService,
			ClientStandingsService, FeedbackService, ScorerService {

		private final StubSite site;
		private final StandingsGeneratorService generator;

		Provider(StubSite site, StandingsGeneratorService generator) {
			this.site = site;
			this.generator = generator;
		}

		private StubSession authorize(String login, String password) throws AuthorizationFailedException {
			StubSession session = site.login(login, password);
			if (session == null)
				throw new AuthorizationFailedException();
			return session;
		}

		public boolean login(String login, String password) {
			return site.login(login, password) != null;
		}

		public LoginData getLoginData(String login, String password) throws AuthorizationFailedException {
			StubSession session = authorize(login, password);
			StubContest contest = session.contest;
			ProblemInformation[] problems = new ProblemInformation[contest.problems.length];
			for (int i = 0; i < problems.length; i++) {
				StubProblem p = contest.problems[i];
				problems[i] = new ProblemInformation(p.alias, p.id, p.name, 0, p.languages, null);
			}
			Clock clock = contest.clock;
			return new LoginDataImpl(site.siteName, login, session.id, session.name,
				new ExportedClock(contest.id, clock.getStartTime(), clock.getStatus(), clock.getTime(), clock.getLength()),
				problems, contest.id, contest.name, contest.scoringModel.getURI());
		}

		public TransportStandings getStandings(String login, String password) throws AuthorizationFailedException {
			Standings standings;
			try {
				standings = generator.getStandings(authorize(login, password).contest.id, null, false);
			} catch (NoSuchEtcObjectException e) {
				throw new NestingRuntimeException(e);
			}
			SessionStandings[] ss = standings.getStandings();
			String[] aliases = new String[ss.length], parties = new String[ss.length];
			String[] problemAliases = new String[standings.getProblems().length];
			String[] problemNames = new String[problemAliases.length];
			int[] solved = new int[ss.length], penalty = new int[ss.length], score = new int[ss.length];
			int[][] accepted = new int[ss.length][problemAliases.length], attempts = new int[ss.length][problemAliases.length];
			int[][] time = new int[ss.length][problemAliases.length], problemScore = new int[ss.length][problemAliases.length];
			boolean[][] submitted = new boolean[ss.length][problemAliases.length];
			RunDescription last = standings.getLastAcceptedRun();
			int lastParty = -1, lastProblem = -1;
			for (int j = 0; j < problemAliases.length; j++) {
				problemAliases[j] = standings.getProblems()[j].getAlias();
				problemNames[j] = standings.getProblems()[j].getName();
				if (last != null && problemAliases[j].equals(last.getProblemAlias()))
					lastProblem = j;
			}
			for (int i = 0; i < ss.length; i++) {
				aliases[i] = ss[i].getSessionAlias();
				parties[i] = ss[i].getPartyName();
				if (last != null && aliases[i].equals(last.getSessionAlias()))
					lastParty = i;
				solved[i] = ss[i].getCalculationResult().getCategoryScore("solved");
				penalty[i] = ss[i].getCalculationResult().getCategoryScore("penalty");
				score[i] = ss[i].getCalculationResult().getCategoryScore("score");
				for (int j = 0; j < problemAliases.length; j++) {
					CalculationResult result = ss[i].getCalculationResultProblem(problemAliases[j]);
					accepted[i][j] = result.getCategoryScore("accepted");
					attempts[i][j] = result.getCategoryScore("attempts");
					time[i][j] = result.getCategoryScore("time");
					problemScore[i][j] = result.getCategoryScore("score");
					submitted[i][j] = attempts[i][j] > 0;
				}
			}
			Clock clock = standings.getClock();
			TransportStandings header = new TransportStandings(standings.getContestName(), clock.getTime(),
				clock.getLength(), clock.getStatus(), false, aliases, parties, problemAliases, problemNames,
				lastParty, lastProblem, last == null ? 0 : (int) last.getTime());
			if (StubScoringModel.IOI_URI.equals(standings.getScoringModelURI()))
				return new IOIStandings(header, score, submitted, problemScore, time);
			return new ICPCStandings(header, solved, penalty, accepted, attempts, time);
		}

		public List<Message> getMessages(String login, String password) throws AuthorizationFailedException {
			StubSession session = authorize(login, password);
			synchronized (site) {
				return new ArrayList<Message>(session.messages);
			}
		}

		public void confirmMessage(String login, String password, long messageId) throws AuthorizationFailedException {
			StubSession session = authorize(login, password);
			synchronized (site) {
				for (Message message : session.messages)
					if (message.id == messageId)
						message.confirmed = true;
			}
		}

		public int submit(String login, String password, String problemAlias, String language,
				List<SourceFile> sources) throws AuthorizationFailedException {
			StubSession session = authorize(login, password);
			StubProblem problem = session.contest.getProblemByAlias(problemAlias);
			if (session.contest.clock.getStatus() != Clock.RUNNING)
				return SubmitService.CONTEST_NOT_RUNNING;
			if (problem == null || !problem.hasLanguage(language) || sources == null || sources.isEmpty())
				return SubmitService.INVALID_REQUEST;
			synchronized (site) {
				session.addRun(problem, language, session.contest.clock.getTime(), sources.toArray(new SourceFile[0]));
			}
			return SUBMIT_OK;
		}

		/** Groups and verdicts only for runs whose feedback was requested. */
		public RunFeedback[] getFeedback(String login, String password) throws AuthorizationFailedException {
			StubSession session = authorize(login, password);
			synchronized (site) {
				RunFeedback[] feedback = new RunFeedback[session.runs.size()];
				for (int i = 0; i < feedback.length; i++) {
					StubRun r = session.runs.get(i);
					boolean shown = r.feedbackRequested;
					feedback[i] = session.contest.isIOI()
						? new IOIRunFeedback(r.problem.alias, r.attempt, r.time, r.outcome, r.testNo, r.sources,
							r.scored, shown, r.score, shown ? r.groupComments : null, shown ? r.groupScores : null,
							shown ? r.verdicts : null)
						: new ICPCRunFeedback(r.problem.alias, r.attempt, r.time, r.outcome, r.testNo, r.sources,
							shown ? r.getTestVerdicts(null) : null);
				}
				return feedback;
			}
		}

		/** Null for an unknown problem. */
		public FeedbackLimits getFeedbackLimits(String login, String password, String problemAlias)
				throws AuthorizationFailedException {
			StubSession session = authorize(login, password);
			StubProblem problem = session.contest.getProblemByAlias(problemAlias);
			if (problem == null)
				return null;
			int used = 0;
			synchronized (site) {
				for (StubRun run : session.runs)
					if (run.problem == problem && run.feedbackRequested)
						used++;
			}
			return new FeedbackLimits(problem.feedbackAttempts, problem.feedbackAttempts < 0 ? -1 : problem.feedbackAttempts - used,
				problem.feedbackTimeout, problem.feedbackTimeout - session.contest.clock.getTime());
		}

		/** A run asked again costs no attempt. */
		public boolean requestFeedback(String login, String password, String problemAlias, int runNumber)
				throws AuthorizationFailedException {
			StubSession session = authorize(login, password);
			FeedbackLimits limits = getFeedbackLimits(login, password, problemAlias);
			synchronized (site) {
				StubRun run = session.getRun(problemAlias, runNumber);
				if (run == null || !run.feedbackRequested && (limits.totalAttempts >= 0 && limits.attemptsLeft <= 0
						|| limits.timeout != 0 && limits.timeoutLeft <= 0))
					return false;
				run.feedbackRequested = true;
				return true;
			}
		}

		public int setScoringRun(String login, String password, String problemAlias, int runNumber)
				throws AuthorizationFailedException {
			StubSession session = authorize(login, password);
			if (session.contest.clock.getStatus() != Clock.RUNNING)
				return ScorerService.CONTEST_NOT_RUNNING;
			synchronized (site) {
				StubRun chosen = session.getRun(problemAlias, runNumber);
				if (chosen == null || !session.contest.isIOI())
					return ScorerService.INVALID_REQUEST;
				for (StubRun run : session.runs)
					if (run.problem == chosen.problem)
						run.scored = run == chosen;
				return SUCCESS;
			}
		}
	}
}
