/*
 * Builds a contest's standings as a serializable snapshot. It loads the contest, challenge, clock,
 * sessions and parties from the etc service and fetches runs either for the whole contest or
 * session by session. Each session's runs up to the clock time are split into public copies for
 * display and raw runs for scoring. The challenge's scoring model then computes per-problem and
 * per-session results and sorts the sessions. activate must run first: it fills the service fields
 * and registers this object, and the nested classes copy live objects so the result does not
 * depend on the services.
 */
package pcms2.standings.generator;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pcms2.framework.BaseComponent;
import pcms2.framework.config.ConfigurationException;
import pcms2.services.Outcome;
import pcms2.services.etc.Challenge;
import pcms2.services.etc.Contest;
import pcms2.services.etc.EtcService;
import pcms2.services.etc.NoSuchEtcObjectException;
import pcms2.services.etc.Party;
import pcms2.services.etc.ProblemRef;
import pcms2.services.etc.Session;
import pcms2.services.etc.SessionRef;
import pcms2.services.judging.Verdict;
import pcms2.services.run.Run;
import pcms2.services.run.RunEnumService;
import pcms2.services.scoring.CalculationResult;
import pcms2.services.scoring.ProblemScoreCalculator;
import pcms2.services.scoring.RunDescription;
import pcms2.services.scoring.ScoringModel;
import pcms2.services.scoring.SessionScoreCalculator;
import pcms2.services.scoring.SessionStandings;
import pcms2.services.scoring.Standings;
import pcms2.services.scoring.StandingsFilter;
import pcms2.services.scoring.StandingsGeneratorService;
import pcms2.services.site.Clock;
import pcms2.services.site.ClockService;

public class StandingsGenerator extends BaseComponent implements StandingsGeneratorService {

	private RunEnumService runEnum;;
	private EtcService etc;
	private ClockService theClock;

	private EmptyFilter emptyFilter;

	private static final String SHOW_ONLY_ACTIVE_TEAMS_ATTRIBUTE = "show-only-active-teams";
	private static final String USE_PER_CONTEST_RUN_RETRIEVAL_ATTRIBUTE = "use-per-contest-run-retrieval";
	
	private boolean usePerContestRunRetrieval;
	private boolean showOnlyActiveTeams;
	
	public StandingsGenerator() {
	}

	/**
	 * Services and settings are set before registerService, so callers can only reach this
	 * component once every field it reads in getStandings is filled; use-per-contest-run-retrieval
	 * has no default here, while show-only-active-teams defaults to false.
	 */
	public void activate() throws ConfigurationException {
		emptyFilter = new EmptyFilter();
		runEnum = (RunEnumService) lookupService(null, RunEnumService.class);
		etc = (EtcService) lookupService(null, EtcService.class);
		theClock = (ClockService) lookupService(null, ClockService.class);
		usePerContestRunRetrieval = config.getBoolean(USE_PER_CONTEST_RUN_RETRIEVAL_ATTRIBUTE);
		showOnlyActiveTeams = config.getBoolean ( SHOW_ONLY_ACTIVE_TEAMS_ATTRIBUTE , false);
		registerService(null, StandingsGeneratorService.class, this);
	}

	/**
	 * Shorthand with a filter that accepts every run, so every run up to the clock time is public.
	 */
	public Standings getStandings(String contestId) throws RemoteException,
			NoSuchEtcObjectException {
		return getStandings(contestId, emptyFilter);
	}

	public Standings getStandings(String contestId, StandingsFilter filter)
			throws RemoteException, NoSuchEtcObjectException {
		return getStandings(contestId, filter, false);
	}

	public Standings getStandings(String contestId, StandingsFilter filter,
			boolean showOtherRunsAsUndefined) throws NoSuchEtcObjectException {
		log.debug(message("started.generating.standings", contestId));
		long startTime = System.currentTimeMillis();
		
		// A null filter is treated like the accept-all filter, so the loop below never has to test
		// for null.
		if (filter == null)
			filter = emptyFilter;
		Contest contest = (Contest) etc.getObject(Contest.class, contestId);
		Challenge challenge = (Challenge) etc.getObject(Challenge.class, contest
				.getChallengeId());
		SessionRef[] sessions = contest.getSessions();
		Clock clock = theClock.getClock(contest.getClockId());
		ProblemRef [] problems;
		// When the clock status is BEFORE, no problems are published. Every session then gets an empty
		// problem table, and its session score is computed over zero problem results.
		if ( clock.getStatus() == Clock.BEFORE )
		    problems = new ProblemRef [ 0 ];
		else
		    problems = challenge.getProblems ();
		// Each problem entry is replaced by a snapshot holding only name, alias and id; when the
		// clock is BEFORE this loop does nothing.
		for (int i = 0; i < problems.length; i++) {
			problems[i] = new UnboundProblemRef(problems[i]);
		}
		// One standings row per session, each with an empty slot per problem alias that the
		// scoring loop fills later.
		SessionStandingsImpl[] ss = new SessionStandingsImpl[sessions.length];
		for (int i = 0; i < ss.length; i++) {
			Session session = (Session) etc.getObject(Session.class, sessions[i]
					.getSessionId ());
			Party party = (Party) etc.getObject (Party.class, session.getPartyId ());

			ss[i] = new SessionStandingsImpl(sessions[i], party, problems);
		}
		ScoringModel scoringModel = challenge.getScoringModel();

		log.debug(message("started.retrieving", contestId));
		
		// In the per-contest branch this array is replaced by the service's result, and the
		// scoring loop reads runs[j] by session index, so that result must follow the order of
		// contest.getSessions() and have at least as many rows.
		Run [][] runs = new Run [sessions.length][];
		
		if (usePerContestRunRetrieval) {
			long time = System.currentTimeMillis();
			runs = runEnum.getRunsContest(contestId);
			time = System.currentTimeMillis() - time;
			int totalRuns = 0;
			for (int i = 0; i < runs.length; i++)
				totalRuns += runs[i].length;
			log.info(message("retrieval.time", new Long(time), new Integer(
					totalRuns), new Integer(runs.length)));
		} else {
			long time = System.currentTimeMillis();
			int totalRuns = 0;
			for (int i = 0; i < sessions.length; i++) {
				runs[i] = runEnum.getRunsSession(sessions[i].getSessionId());
				totalRuns += runs[i].length;
			}		
			time = System.currentTimeMillis() - time;
			log.info(message("retrieval.time", new Long(time), new Integer(
					totalRuns), new Integer(runs.length)));
		}
				
		log.debug(message("finished.retrieving", contestId));

        // Tracks the latest accepted run that passed the filter; the strict comparison keeps the
        // first one seen on equal times, and an accepted run at time 0 never beats the start
        // value, so it is not recorded.
        boolean haveAcceptedRuns = false;
        long lastAcceptedTime = 0;
        String lastAcceptedSessionAlias = null;
        String lastAcceptedProblemAlias = null;
        // Maps problem id to alias so the last accepted run can be reported by alias.
        Map aliasesById = new HashMap ();
        for ( int i = 0; i < problems.length; i++ )
        {
            ProblemRef problem = problems [ i ];
            aliasesById.put ( problem.getProblemId(), problem.getAlias () );
        }

		int activeSessionCount = 0;
		boolean [] activeSession = new boolean [ ss.length ];

		for (int j = 0; j < sessions.length; j++) {
			boolean isActive = false;
			// Per problem id, pruns collects the copies shown to viewers and sruns the matching
			// raw runs handed to the scoring model.
			Map<String,List<Run>> pruns = new HashMap<String,List<Run>> ();
			Map<String,List<Run>> sruns = new HashMap<String,List<Run>> ();
			for (int k = 0; k < problems.length; ++k) {
				pruns.put (problems [ k ].getProblemId(), new ArrayList<Run> ());
				sruns.put (problems [ k ].getProblemId(), new ArrayList<Run> ());
			}
			for (int k = 0; k < runs [ j ].length; ++k) {
				// Runs stamped after the current clock time are left out entirely, as if not yet
				// submitted.
				if (runs [ j ][ k ].getTime() <= clock.getTime() ) {
					Run run;
					// Only runs the filter accepts mark the session active and can become the last
					// accepted run.
					if ( filter.accept(runs[j][k]) ) {
						run = new PublicRun ( runs[j][k] );
						isActive = true;
	                    if ( run.isAccepted() && lastAcceptedTime < run.getTime() )
	                    {
	                        lastAcceptedTime = run.getTime();
	                        lastAcceptedSessionAlias = sessions[j].getAlias();
	                        lastAcceptedProblemAlias = (String) aliasesById.get ( run.getProblemId() );
	                        haveAcceptedRuns = true;
	                    }
					} else if ( showOtherRunsAsUndefined )
					    run = new PublicHiddenRun ( runs [ j ][ k ] );
					else
					    run = null;
					// A run that is shown as undefined still adds its raw run to sruns, so it
					// counts in scoring even though viewers see no outcome.
					if ( run != null ) {
						List<Run> psruns = pruns.get(run.getProblemId());
						List<Run> ssruns = sruns.get(run.getProblemId());
						// Runs for a problem id not in the table are dropped; with an empty table,
						// as before the start, every run is dropped.
						if (psruns != null) {
							psruns.add(run);
							ssruns.add(runs [ j ][ k ]);
						}
					}
				}
			}
			if (isActive) { 
				activeSessionCount++;
				activeSession [ j ] = true;
			}
			// Each problem's calculator is picked by alias and gets the raw runs for that problem
			// in retrieval order, possibly an empty list.
			for (int i = 0; i < problems.length; i++) {
				ProblemScoreCalculator pc = scoringModel
						.getProblemCalculator(problems[i].getAlias());

				CalculationResult cr = pc.calculate(sruns.get(problems[i].getProblemId()));

				ss[j].put(problems[i].getAlias(), cr, pruns.get(problems[i].getProblemId()));
			}		
		}
		// Inactive rows are removed before session scoring and sorting, keeping the original
		// order; for example, flags [true,false,true] give a two-row array holding rows 0 and 2.
		if ( showOnlyActiveTeams ) {
			SessionStandingsImpl [] sstemp = new SessionStandingsImpl [ activeSessionCount ];
			int j = 0;
			for ( int i = 0; i < ss.length; ++i ) {
				if ( activeSession [ i ] ) {
					sstemp [ j ] = ss [ i ];
					j++;
				}
			}
			ss = sstemp;
		}
		// Session results are built from the per-problem results, which come in the row's map
		// iteration order, not in problem order.
		SessionScoreCalculator sc = scoringModel.getSessionCalculator();
		for (int i = 0; i < ss.length; i++) {
			ss[i].setCalculationResult(sc.calculate(ss[i].getCalculationResults()));
		}

		// Final order is fully decided by the scoring model's comparator.
		Arrays.sort(ss, scoringModel.getComparator());

		// Stays null when no filtered run was accepted.
		RunDescription runDesc = null;
		if (haveAcceptedRuns )
		    runDesc = new RunDescriptionImpl( lastAcceptedSessionAlias, lastAcceptedProblemAlias, lastAcceptedTime );
		
		// The clock is copied, so the returned standings keep the time at which they were built.
		Standings s = new StandingsImpl(ss, contest.getName(), new UnboundClock(
				clock), problems, scoringModel.getURI(), runDesc);
		
		startTime = System.currentTimeMillis() - startTime;
		log.debug(message("generating.standings.took", contestId, Long
				.toString(startTime)));
		return s;
	}

	/**
	 * Holds the finished standings; the getters return the same arrays that were passed in.
	 */
	private static class StandingsImpl implements Standings, Serializable {
		private final SessionStandings[] ss;

		private final String contestName;

		private final Clock clock;

		private final ProblemRef[] problems;

		private final String scoringModel;

		private final RunDescription lastAcceptedRun;

		public StandingsImpl(SessionStandings[] ss, String contestName,
				Clock clock, ProblemRef[] problems, String scoringModel, RunDescription lastAcceptedRun) {
			this.ss = ss;
			this.contestName = contestName;
			this.clock = clock;
			this.problems = problems;
			this.scoringModel = scoringModel;
			this.lastAcceptedRun = lastAcceptedRun;
		}

		public SessionStandings[] getStandings() {
			return ss;
		}

		public String getContestName() {
			return contestName;
		}

		public Clock getClock() {
			return clock;
		}

		public ProblemRef[] getProblems() {
			return problems;
		}

		public String getScoringModelURI() {
			return scoringModel;
		}

        public RunDescription getLastAcceptedRun ()
        {
            return lastAcceptedRun;
        }
		
	}

	/**
	 * One session's row: per-problem result and runs keyed by problem alias, plus the session
	 * total set after all problems are put.
	 */
	private static class SessionStandingsImpl implements SessionStandings, Serializable {
		private static class ProblemInfo implements Serializable {
			CalculationResult cr;
			/**
			 * Filled by put; stays null for an alias that was never put.
			 */
			List runs;
		}

		private Map problem_info;

		private final String sessionId;

		private String sessionAlias;

		private String partyName;

		private CalculationResult calculation_result;

		private static final Run[] EMPTY_RUNS = new Run[0];

		SessionStandingsImpl(SessionRef session, Party party, ProblemRef[] problems) {
			sessionId = session.getSessionId();
			sessionAlias = session.getAlias();
			partyName = party.getName();
			problem_info = new HashMap();
			for (int i = 0; i < problems.length; i++) {
				problem_info.put(problems[i].getAlias(), new ProblemInfo());
			}
		}

		/**
		 * The alias must come from the problem table given to the constructor, since an unknown
		 * alias yields a null slot and a NullPointerException.
		 */
		public void put(String problem_alias, CalculationResult cr,
				List runs) {
			ProblemInfo pi = (ProblemInfo) problem_info.get(problem_alias);
			pi.cr = cr;
			pi.runs = runs;
		}

		public void setCalculationResult(CalculationResult cr) {
			calculation_result = cr;
		}

		/**
		 * Order follows the map's iteration, so entries cannot be matched to problems by position.
		 */
		public CalculationResult[] getCalculationResults() {
			CalculationResult[] r = new CalculationResult[problem_info.size()];
			int j = 0;
			for (Iterator i = problem_info.values().iterator(); i.hasNext(); ) {
				r[j] = ((ProblemInfo)i.next()).cr;
				j++;
			}
			return r;
		}

		public String getSessionId() {
			return sessionId;
		}

		public CalculationResult getCalculationResultProblem(String problem_alias) {
			return ((ProblemInfo) problem_info.get(problem_alias)).cr;
		}

		public CalculationResult getCalculationResult() {
			return calculation_result;
		}

		/**
		 * Returns a new array each call, or the shared empty array when no runs were put for the
		 * alias.
		 */
		public Run[] getRuns(String problem_alias) {
			List runs = ((ProblemInfo) problem_info.get(problem_alias)).runs;
			if (runs != null)
				return (Run[]) runs.toArray(new Run[runs.size()]);
			else
				return EMPTY_RUNS;
		}

		public String getSessionAlias() {
			return sessionAlias;
		}

		public String getPartyName() {
			return partyName;
		}
	}
	
	/**
	 * Copies start time, status, time and length once, so later clock changes do not show in the
	 * standings.
	 */
	private static class UnboundClock implements Clock, Serializable {
		private final long startTime;
		private final int status;
		private final long time;
		private final long length;
		
		public UnboundClock(Clock src) {
			startTime = src.getStartTime();
			status = src.getStatus();
			time = src.getTime();
			length = src.getLength();
		}

		public long getStartTime() {
			return startTime;
		}

		public int getStatus() {
			return status;
		}

		public long getTime() {
			return time;
		}

		public long getLength() {
			return length;
		}
	}
	
	/**
	 * Public copy of a run carrying only the fields needed for standings; ids, language, test
	 * comment, verdicts, source site, attributes and scoring model all return null.
	 */
	private static class PublicRun implements Run, Serializable {
		private final boolean accepted;
		private final String sessionId;
		private final String problemId;
		private final long time;
		private final int attempt;
		private final int score;
		private final Outcome outcome;
		private final int testNo;
		
		public PublicRun(Run src) {
			accepted = src.isAccepted();
			sessionId = src.getSessionId();
			problemId = src.getProblemId();
			time = src.getTime();
			attempt = src.getAttempt();
			score = src.getScore();
			outcome = src.getOutcome();
			testNo = src.getTestNo();
		}

		public String getJobId() {
			return null;
		}

		public String getId() {
			return null;
		}

		public String getSessionId() 	{ 
			return sessionId;
		}
		
		public String getProblemId() { 
			return problemId;
		}

		public String getLanguageId() {
			return null;
		}

		public String getTestComment() {
			return null;
		}

		public long getTime() { 
			return time; 
		}

		public int getAttempt() { 
			return attempt; 
		}

		public Verdict[] getTestVerdicts(String testSet) {
			return null;
		}

		public boolean isAccepted() {
			return accepted;
		}

		public Outcome getOutcome() { 
			return outcome; 
		}

		public int getScore() {
			return score;
		}

		public int getTestNo() {
			return testNo;
		}

		public String getSourceSite() {
			return null;
		}

		public Object getAttribute(String name) {
			return null;
		}

		public String getScoringModel() {
			return null;
		}

	}
	
	/**
	 * Hides the outcome and acceptance of a run the filter rejected, while time, attempt, score
	 * and test number still come from the source run.
	 */
	private static class PublicHiddenRun extends PublicRun {
	
		public PublicHiddenRun (Run src) {
			super (src);
		}
		
		public Outcome getOutcome() { 
			return Outcome.UNDEFINED; 
		}
		
		public boolean isAccepted() {
			return false;
		}
		
		
	}
	
	/**
	 * Keeps name, alias and id; the challenge id is not kept and reads as null.
	 */
	private static class UnboundProblemRef implements ProblemRef, Serializable {
		private final String name;
		private final String alias;
		private final String problemId;
		
		public UnboundProblemRef(ProblemRef src) {
			name = src.getName();
			alias = src.getAlias();
			problemId = src.getProblemId();
		}
		
		public String getName() {
			return name;
		}

		public String getAlias() {
			return alias;
		}

		public String getProblemId() {
			return problemId;
		}

		public String getChallengeId() {
			return null;
		}
	}
	
	/**
	 * Default filter that accepts every run.
	 */
	private class EmptyFilter implements StandingsFilter {
		public boolean accept(Run run) {
			return true;
		}
	}
	
    /**
     * Describes the last accepted run by session alias, problem alias and time.
     */
    private class RunDescriptionImpl implements RunDescription, Serializable
    {
        public String sessionAlias;
        public String problemAlias;
        public long time;
        
        public RunDescriptionImpl ( String sessionAlias, String problemAlias, long time )
        {
            this.sessionAlias = sessionAlias;
            this.problemAlias = problemAlias;
            this.time = time;
        }
        
        public String getSessionAlias ()
        {
            return sessionAlias;
        }
        
        public String getProblemAlias ()
        {
            return problemAlias;
        }
        
        public long getTime ()
        {
            return time;
        }
    }
	
}
