// Stand-in for the contest server (which we do not have): its site, loaded from a data file.
package pcms2.stubs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pcms2.framework.BaseComponent;
import pcms2.framework.util.Duration;
import pcms2.services.Outcome;
import pcms2.services.client.LanguageInformation;
import pcms2.services.client.Message;
import pcms2.services.client.SourceFile;
import pcms2.services.etc.Challenge;
import pcms2.services.etc.Contest;
import pcms2.services.etc.EtcObject;
import pcms2.services.etc.EtcObjectList;
import pcms2.services.etc.EtcService;
import pcms2.services.etc.NoSuchEtcObjectException;
import pcms2.services.etc.Party;
import pcms2.services.etc.ProblemRef;
import pcms2.services.etc.Session;
import pcms2.services.etc.SessionRef;
import pcms2.services.judging.Verdict;
import pcms2.services.run.Run;
import pcms2.services.run.RunEnumService;
import pcms2.services.site.Clock;
import pcms2.services.site.ClockService;
import pcms2.services.site.NoSuchClockException;

/**
 * Loads the site data file named by <tt>data-file</tt> (see stubs/site-data.xml) and serves it as
 * EtcService, RunEnumService and ClockService. A contest is also its own challenge and clock, under
 * the contest's id; a session is also its party and its reference in the contest. Changes to the
 * runs and messages hold the site's lock.
 */
public class StubSite extends BaseComponent implements EtcService, RunEnumService, ClockService {

	String siteName;
	private final Map<String, StubContest> contests = new HashMap<String, StubContest>();
	private final Map<String, StubSession> sessions = new HashMap<String, StubSession>();
	private final Map<String, StubSession> logins = new HashMap<String, StubSession>();

	protected void activate() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File(config.getString("data-file"))).getDocumentElement();
		siteName = root.getAttribute("name");
		long messageId = 1;
		Map<String, LanguageInformation> languages = new HashMap<String, LanguageInformation>();
		for (Element e : children(root, "language"))
			languages.put(e.getAttribute("id"), new LanguageInformation(e.getAttribute("id"),
				e.getAttribute("name"), e.getAttribute("sources-mask")));
		for (Element c : children(root, "contest")) {
			StubContest contest = new StubContest(c);
			contests.put(contest.id, contest);
			List<StubProblem> problems = new ArrayList<StubProblem>();
			for (Element p : children(c, "problem"))
				problems.add(new StubProblem(p, contest.id, languages));
			contest.problems = problems.toArray(new StubProblem[0]);
			for (Element p : children(c, "party")) {
				StubSession session = new StubSession(p, contest);
				contest.sessions.add(session);
				sessions.put(session.id, session);
				logins.put(session.login, session);
				for (Element r : children(p, "run"))
					readRun(r, session);
				for (Element m : children(p, "message"))
					session.messages.add(new Message(messageId++, session.id, m.getAttribute("text"),
						new Date(contest.clock.start + Duration.parseMillis(m.getAttribute("time"))), false));
			}
		}
		log.info("Stand-in site loaded: " + contests.size() + " contests, " + sessions.size() + " sessions");
		registerService(null, EtcService.class, this);
		registerService(null, RunEnumService.class, this);
		registerService(null, ClockService.class, this);
		registerService(null, StubSite.class, this);
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				list.add((Element) n);
		return list;
	}

	/** A run's tests come in groups, or in its own tests attribute as one group. */
	private void readRun(Element e, StubSession session) {
		StubRun run = session.addRun(session.contest.getProblemByAlias(e.getAttribute("problem")),
			e.getAttribute("language"), Duration.parseMillis(e.getAttribute("time")), null);
		List<Element> groups = e.hasAttribute("tests") ? Arrays.asList(e) : children(e, "group");
		run.groupComments = new String[groups.size()];
		run.groupScores = new int[groups.size()];
		run.verdicts = new Verdict[groups.size()][];
		Outcome failed = null;
		int test = 0, score = 0;
		for (int i = 0; i < groups.size(); i++) {
			String[] outcomes = groups.get(i).getAttribute("tests").trim().split("\\s+");
			boolean passed = true;
			run.verdicts[i] = new Verdict[outcomes.length];
			for (int j = 0; j < outcomes.length; j++, test++) {
				run.verdicts[i][j] = new Verdict(test, Outcome.parse(outcomes[j]));
				if (!run.verdicts[i][j].isAccepted()) {
					passed = false;
					if (failed == null) {
						failed = run.verdicts[i][j].getOutcome();
						run.testNo = session.contest.isIOI() ? 0 : test + 1;
					}
				}
			}
			run.groupComments[i] = groups.get(i).getAttribute("comment");
			if (passed && groups.get(i).hasAttribute("points"))
				score += run.groupScores[i] = Integer.parseInt(groups.get(i).getAttribute("points"));
		}
		if (e.hasAttribute("outcome"))
			run.outcome = Outcome.parse(e.getAttribute("outcome"));
		else if (!groups.isEmpty())
			run.outcome = failed == null || session.contest.isIOI() ? Outcome.ACCEPTED : failed;
		run.score = run.outcome.isUndefined() ? -1 : score;
		run.scored = "true".equals(e.getAttribute("scored"));
	}

	/** The session of that login, or null when the pair does not match. */
	StubSession login(String login, String password) {
		StubSession session = logins.get(login);
		return session != null && session.password.equals(password) ? session : null;
	}

	// -- EtcService

	public EtcObject getObject(Class clazz, String id) throws NoSuchEtcObjectException {
		EtcObject object = clazz == Contest.class || clazz == Challenge.class ? contests.get(id) : sessions.get(id);
		if (!clazz.isInstance(object))
			throw new NoSuchEtcObjectException(clazz, id);
		return object;
	}

	public EtcObject getObjectForce(Class clazz, String id) {
		return null;
	}

	public EtcObjectList getEtcList(Class clazz, String id) {
		return null;
	}

	public String[] getEtcChildren(Class clazz, String id) {
		return null;
	}

	// -- RunEnumService

	public synchronized Run[] getRunsSession(String sessionId) {
		StubSession session = sessions.get(sessionId);
		return session == null ? null : session.runs.toArray(new Run[0]);
	}

	public Run[] getAllRunsSession(String sessionId) {
		return getRunsSession(sessionId);
	}

	public synchronized Run[][] getRunsContest(String contestId) throws NoSuchEtcObjectException {
		List<StubSession> list = ((StubContest) getObject(Contest.class, contestId)).sessions;
		Run[][] runs = new Run[list.size()][];
		for (int i = 0; i < runs.length; i++)
			runs[i] = list.get(i).runs.toArray(new Run[0]);
		return runs;
	}

	// -- ClockService

	public Clock getClock(String clockId) throws NoSuchClockException {
		StubContest contest = contests.get(clockId);
		if (contest == null)
			throw new NoSuchClockException(clockId);
		return contest.clock;
	}

	/** A clock that was at the given time when the site was loaded, and runs on to its length. */
	static class StubClock implements Clock {
		final long start;
		private final long length;

		StubClock(long time, long length) {
			this.start = System.currentTimeMillis() - time;
			this.length = length;
		}

		public int getStatus() {
			long time = System.currentTimeMillis() - start;
			return time < 0 ? BEFORE : time < length ? RUNNING : OVER;
		}

		public long getStartTime() {
			return start;
		}

		public long getTime() {
			return Math.max(0, Math.min(length, System.currentTimeMillis() - start));
		}

		public long getLength() {
			return length;
		}
	}

	static class StubContest implements Contest, Challenge {
		final String id, name;
		final StubScoringModel scoringModel;
		final StubClock clock;
		StubProblem[] problems;
		final List<StubSession> sessions = new ArrayList<StubSession>();

		StubContest(Element e) {
			id = e.getAttribute("id");
			name = e.getAttribute("name");
			scoringModel = new StubScoringModel(e.getAttribute("scoring-model"));
			clock = new StubClock(Duration.parseMillis(e.getAttribute("time")), Duration.parseMillis(e.getAttribute("length")));
		}

		boolean isIOI() {
			return scoringModel.ioi;
		}

		public String getId() {
			return id;
		}

		public Object getUptodate() {
			return null;
		}

		public String getName() {
			return name;
		}

		public String getClockId() {
			return id;
		}

		public String getChallengeId() {
			return id;
		}

		public SessionRef[] getSessions() {
			return sessions.toArray(new SessionRef[0]);
		}

		/** A copy: StandingsGenerator replaces the entries of the array it gets. */
		public ProblemRef[] getProblems() {
			return Arrays.copyOf(problems, problems.length, ProblemRef[].class);
		}

		public StubProblem getProblemByAlias(String alias) {
			for (StubProblem problem : problems)
				if (problem.alias.equals(alias))
					return problem;
			return null;
		}

		public ProblemRef getProblemById(String id) {
			return null;
		}

		public StubScoringModel getScoringModel() {
			return scoringModel;
		}
	}

	static class StubProblem implements ProblemRef {
		final String alias, id, name, challengeId;
		final LanguageInformation[] languages;
		/** Feedback requests allowed (negative: no limit), and how long from the start (0: no limit). */
		final int feedbackAttempts;
		final long feedbackTimeout;

		StubProblem(Element e, String challengeId, Map<String, LanguageInformation> all) {
			alias = e.getAttribute("alias");
			id = e.getAttribute("id");
			name = e.getAttribute("name");
			this.challengeId = challengeId;
			String[] ids = e.getAttribute("languages").split(" ");
			languages = new LanguageInformation[ids.length];
			for (int i = 0; i < ids.length; i++)
				languages[i] = all.get(ids[i]);
			feedbackAttempts = Integer.parseInt(e.getAttribute("feedback-attempts"));
			feedbackTimeout = Duration.parseMillis(e.getAttribute("feedback-timeout"));
		}

		boolean hasLanguage(String languageId) {
			for (LanguageInformation language : languages)
				if (language.id.equals(languageId))
					return true;
			return false;
		}

		public String getName() {
			return name;
		}

		public String getAlias() {
			return alias;
		}

		public String getProblemId() {
			return id;
		}

		public String getChallengeId() {
			return challengeId;
		}
	}

	static class StubSession implements Session, SessionRef, Party {
		final String id, alias, name, login, password;
		final StubContest contest;
		final List<StubRun> runs = new ArrayList<StubRun>();
		final List<Message> messages = new ArrayList<Message>();

		StubSession(Element e, StubContest contest) {
			alias = e.getAttribute("alias");
			id = contest.id + "." + alias;
			name = e.getAttribute("name");
			login = e.getAttribute("login");
			password = e.getAttribute("password");
			this.contest = contest;
		}

		/** Adds a pending run with the next attempt number for its problem. */
		StubRun addRun(StubProblem problem, String languageId, long time, SourceFile[] sources) {
			int attempt = 1;
			for (StubRun run : runs)
				if (run.problem == problem)
					attempt++;
			StubRun run = new StubRun(id + "/" + (runs.size() + 1), id, problem, languageId, time, attempt, sources);
			runs.add(run);
			return run;
		}

		/** The run with that attempt number on the problem of that alias, or null. */
		StubRun getRun(String problemAlias, int attempt) {
			for (StubRun run : runs)
				if (run.problem.alias.equals(problemAlias) && run.attempt == attempt)
					return run;
			return null;
		}

		public String getId() {
			return id;
		}

		public Object getUptodate() {
			return null;
		}

		public String getAlias() {
			return alias;
		}

		public String getName() {
			return name;
		}

		public String getClockId() {
			return contest.id;
		}

		public String getChallengeId() {
			return contest.id;
		}

		public String getPartyId() {
			return id;
		}

		public String getContestId() {
			return contest.id;
		}

		public String getSessionId() {
			return id;
		}
	}

	static class StubRun implements Run {
		final String id, sessionId, languageId;
		final StubProblem problem;
		final long time;
		final int attempt;
		final SourceFile[] sources;
		Outcome outcome = Outcome.UNDEFINED;
		int testNo;
		int score = -1;
		String[] groupComments;
		int[] groupScores;
		Verdict[][] verdicts;
		boolean scored, feedbackRequested;

		StubRun(String id, String sessionId, StubProblem problem, String languageId, long time, int attempt,
				SourceFile[] sources) {
			this.id = id;
			this.sessionId = sessionId;
			this.problem = problem;
			this.languageId = languageId;
			this.time = time;
			this.attempt = attempt;
			this.sources = sources;
		}

		public String getId() {
			return id;
		}

		public String getJobId() {
			return null;
		}

		public String getSessionId() {
			return sessionId;
		}

		public String getProblemId() {
			return problem.id;
		}

		public String getLanguageId() {
			return languageId;
		}

		public String getSourceSite() {
			return null;
		}

		public long getTime() {
			return time;
		}

		public int getAttempt() {
			return attempt;
		}

		public boolean isAccepted() {
			return outcome.is(Outcome.ACCEPTED);
		}

		public Outcome getOutcome() {
			return outcome;
		}

		/** "scored" is TRUE for the run chosen to score its problem. */
		public Object getAttribute(String name) {
			return "scored".equals(name) && scored ? Boolean.TRUE : null;
		}

		/** All tests' verdicts in order, or null for a run not tested. */
		public Verdict[] getTestVerdicts(String crcCalculator) {
			if (verdicts == null)
				return null;
			List<Verdict> all = new ArrayList<Verdict>();
			for (Verdict[] group : verdicts)
				all.addAll(Arrays.asList(group));
			return all.toArray(new Verdict[0]);
		}

		public int getTestNo() {
			return testNo;
		}

		public int getScore() {
			return score;
		}

		public String getScoringModel() {
			return null;
		}
	}
}
