package pcms2.client.adapters;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import pcms2.StandInServer;
import pcms2.services.Outcome;
import pcms2.services.client.AuthorizationFailedException;
import pcms2.services.client.FeedbackService.FeedbackLimits;
import pcms2.services.client.ICPCRunFeedback;
import pcms2.services.client.ICPCStandings;
import pcms2.services.client.IOIRunFeedback;
import pcms2.services.client.IOIStandings;
import pcms2.services.client.LoginData;
import pcms2.services.client.Message;
import pcms2.services.client.RunFeedback;
import pcms2.services.client.ScorerService;
import pcms2.services.client.SiteLoginService;
import pcms2.services.client.SourceFile;
import pcms2.services.client.SubmitService;
import pcms2.services.site.Clock;

/**
 * The client's services over HTTP, from a client joined as the client joins them
 * (ExternalServiceClient and PartyClientAdapter) to a new stand-in server (stubs/site-data.xml)
 * for each test.
 */
public class PartyClientAdapterTest {

	/**
	 * Milliseconds in a minute; clock times, lengths and run times are all in milliseconds.
	 */
	private static final long MINUTE = 60000;
	private PartyClientAdapter client;

	/**
	 * Set before startClient runs, because the client's configuration embeds it.
	 */
	private String serverUrl;

	@Before
	public void startServerAndClient() throws Exception {
		serverUrl = StandInServer.start();
		// The default client passes "0" as cache-login-data-for; the cache test builds a second
		// client with "1m" on the same server.
		client = startClient("0");
	}

	private PartyClientAdapter startClient(String cacheLoginDataFor) throws Exception {
		// The configuration joins the HTTP connector, pointed at this server, to the adapter for
		// the "party" service. The adapter is then exported as SiteLoginService so the test can
		// fetch it back.
		StandInServer.launch("<client>"
			+ "<component class=\"pcms2.client.connect.ExternalServiceClient\" server-url=\"" + serverUrl + "\"/>"
			+ "<component class=\"pcms2.client.adapters.PartyClientAdapter\" party-service-name=\"party\" cache-login-data-for=\"" + cacheLoginDataFor + "\"/>"
			+ StandInServer.serviceElement(SiteLoginService.class) + "</client>");
		// The exported SiteLoginService is the adapter itself, hence the cast.
		return (PartyClientAdapter) StandInServer.service(SiteLoginService.class);
	}

	@Test
	public void loginChecksThePair() throws Exception {
		// login answers with a boolean for every pair. getLoginData throws for the same wrong
		// pair.
		assertTrue(client.login("team1", "secret1"));
		assertFalse(client.login("team1", "secret2"));
		assertFalse(client.login("nobody", "secret1"));
		try {
			client.getLoginData("team1", "secret2");
			fail();
		} catch (AuthorizationFailedException e) {
		}
	}

	@Test
	public void loginDataCarriesTheContestAndItsClock() throws Exception {
		LoginData data = client.getLoginData("team1", "secret1");
		assertEquals("icpc.t01", data.getSessionId());
		assertEquals("Team One", data.getPartyName());
		assertEquals("icpc", data.getDefaultContestId());
		assertTrue(data.getDefaultContestScoringModel().endsWith("#icpc"));
		assertEquals("C", data.getProblems()[2].alias);
		assertEquals("py", data.getProblems()[2].languages[1].id);
		assertEquals(Clock.RUNNING, data.getClock().getStatus());
		// The clock keeps running during the test, so the time is checked to within 10 seconds of
		// 90 minutes.
		assertEquals(90 * MINUTE, data.getClock().getTime(), 10000);
		assertEquals(300 * MINUTE, data.getClock().getLength());

		// dave's contest is over, and its clock reports a time equal to its length.
		Clock over = client.getLoginData("dave", "date").getClock();
		assertEquals(Clock.OVER, over.getStatus());
		assertEquals(over.getLength(), over.getTime());
	}

	@Test
	public void theLoginDataCacheFetchesUntilItHoldsDataOfThePair() throws Exception {
		// With a one-minute window, a refusal is not cached, a good pair's data is cached, and a
		// different pair on the same login is still refused afterwards.
		PartyClientAdapter cached = startClient("1m");
		try {
			cached.getLoginData("team1", "secret2");
			fail();
		} catch (AuthorizationFailedException e) {
		}
		LoginData data = cached.getLoginData("team1", "secret1");
		assertEquals("icpc.t01", data.getSessionId());
		// The same instance again shows the second call was answered from the cache.
		assertSame(data, cached.getLoginData("team1", "secret1"));
		// Within the window, another pair gets its own data or is refused
		assertEquals("icpc.t02", cached.getLoginData("team2", "secret2").getSessionId());
		try {
			cached.getLoginData("team1", "secret2");
			fail();
		} catch (AuthorizationFailedException e) {
		}
	}

	@Test
	public void icpcStandingsRankByEachSessionsRuns() throws Exception {
		// Rows are ranked by solved count, then penalty, so the two teams tied on 2 and 85 keep
		// the order shown.
		ICPCStandings s = (ICPCStandings) client.getStandings("team3", "secret3");
		// Team Five's only run comes after the clock time
		assertEquals(Arrays.asList("Team One", "Team Two", "Team Four", "Team Three", "Team Five"), Arrays.asList(s.parties));
		// team1 and team2 tie on 2 solved and 85 minutes: +1 on A at 25, + on B at 40; + on A at 45, +1 on B at 20
		assertArrayEquals(new int[] {2, 2, 1, 0, 0}, s.solved);
		// With 20 minutes per wrong try on a solved problem, team1 gets 25 + 20 + 40 = 85 and
		// team2 gets 45 + 20 + 20 = 85. Team Four's 50 is C alone, because its compile error is on
		// the unsolved B.
		assertArrayEquals(new int[] {85, 85, 50, 0, 0}, s.penalty);
		assertArrayEquals(new int[] {0, 0, 0}, s.attempts[4]);
		assertArrayEquals(new int[] {1, 1, 0}, s.accepted[0]);
		assertArrayEquals(new int[] {2, 1, 0}, s.attempts[0]);
		// Solve times are in milliseconds: team1 row 0, problem A, at 25 minutes.
		assertEquals(25 * MINUTE, s.time[0][0]);
		// Team Four: a compilation error on B, C at 50; Team Three: -2 on A and a pending C
		assertArrayEquals(new int[] {0, 1, 1}, s.attempts[2]);
		assertArrayEquals(new int[] {0, 0, 2}, s.accepted[3]);
		assertArrayEquals(new int[] {2, 0, 1}, s.attempts[3]);
		// Row 2 (Team Four) at problem index 2 (C) is the latest acceptance; Team Five's run after
		// the clock time is not counted.
		assertEquals(2, s.lastAcceptedParty);
		assertEquals(2, s.lastAcceptedProblem);
		assertEquals(50 * MINUTE, s.lastAcceptedTime);
		assertEquals(Clock.RUNNING, s.status);
	}

	@Test
	public void ioiStandingsScoreTheScoredOrLastRun() throws Exception {
		// Totals add the per-problem scores, not counting the -1 entry: Bob 100 + 100 = 200 and
		// Alice 100 + 30 = 130.
		IOIStandings s = (IOIStandings) client.getStandings("alice", "apple");
		assertEquals(Arrays.asList("Bob", "Alice", "Carol"), Arrays.asList(s.parties));
		assertArrayEquals(new int[] {200, 130, 0}, s.score);
		// Bob: the scored first run of A, not the compilation error after it; B pending
		assertArrayEquals(new int[] {100, -1, 100}, s.problemScore[0]);
		assertArrayEquals(new int[] {100, 30, 0}, s.problemScore[1]);
		// Alice has no run on C, which shows as not submitted with a score of 0.
		assertFalse(s.problemSubmitted[1][2]);
		assertEquals(50 * MINUTE, s.time[1][0]);
	}

	@Test
	public void submitAddsAPendingRunOrSaysWhyNot() throws Exception {
		List<SourceFile> sources = Collections.singletonList(new SourceFile("c.py", "print(1)".getBytes()));
		// The new run is appended at feedback index 3 as attempt 2 on C, the pending C being
		// attempt 1, with its outcome still undefined. Team Three's C attempts go from 1 to 2.
		assertEquals(SubmitService.SUBMIT_OK, client.submit("team3", "secret3", "C", "py", sources));
		RunFeedback run = client.getFeedback("team3", "secret3")[3];
		assertEquals(2, run.attempt);
		assertTrue(run.outcome.isUndefined());
		assertEquals("print(1)", new String(run.sources[0].contents));
		assertArrayEquals(new int[] {2, 0, 2}, ((ICPCStandings) client.getStandings("team3", "secret3")).attempts[3]);

		// An unknown problem, a language C does not allow, and no sources are each refused with a
		// code. A contest that is over gives CONTEST_NOT_RUNNING.
		assertEquals(SubmitService.INVALID_REQUEST, client.submit("team3", "secret3", "D", "py", sources));
		assertEquals(SubmitService.INVALID_REQUEST, client.submit("team3", "secret3", "C", "java", sources));
		assertEquals(SubmitService.INVALID_REQUEST, client.submit("team3", "secret3", "C", "py", Collections.<SourceFile>emptyList()));
		assertEquals(SubmitService.CONTEST_NOT_RUNNING, client.submit("dave", "date", "A", "cpp", sources));
		// Still 4 runs, so none of the refused submits added one.
		assertEquals(4, client.getFeedback("team3", "secret3").length);
		try {
			// A wrong password throws rather than returning a code.
			client.submit("team3", "secret1", "C", "py", sources);
			fail();
		} catch (AuthorizationFailedException e) {
		}
	}

	@Test
	public void aConfirmedMessageStaysConfirmed() throws Exception {
		List<Message> messages = client.getMessages("team2", "secret2");
		assertEquals(1, messages.size());
		Message message = messages.get(0);
		assertEquals("$NOTIFY:B:1:time-limit-exceeded:2", message.text);
		assertFalse(message.confirmed);
		// The contest start is worked out as now minus the clock time, and the message is expected
		// 11 minutes after it, to within 10 seconds.
		long start = System.currentTimeMillis() - client.getLoginData("team2", "secret2").getClock().getTime();
		assertEquals(start + 11 * MINUTE, message.time.getTime(), 10000);

		client.confirmMessage("team2", "secret2", message.id);
		// Confirmation holds for later reads and applies only to that party; team1's message stays
		// unconfirmed.
		assertTrue(client.getMessages("team2", "secret2").get(0).confirmed);
		assertFalse(client.getMessages("team1", "secret1").get(0).confirmed);
	}

	@Test
	public void feedbackIsShownOnlyWhenRequestedAndLimited() throws Exception {
		IOIRunFeedback ioi = (IOIRunFeedback) client.getFeedback("alice", "apple")[0];
		assertFalse(ioi.isFeedbackRequested);
		// Verdicts stay null until feedback is requested for the run.
		assertNull(ioi.runVerdicts);
		assertTrue(client.requestFeedback("alice", "apple", "A", 1));
		ioi = (IOIRunFeedback) client.getFeedback("alice", "apple")[0];
		assertTrue(ioi.isFeedbackRequested);
		assertEquals(10, ioi.score);
		assertArrayEquals(new String[] {"Samples", "Large"}, ioi.groupComments);
		assertArrayEquals(new int[] {10, 0}, ioi.groupScores);
		// runVerdicts is indexed by group, then verdict: group 1's second verdict is a wrong
		// answer on test 3.
		assertTrue(ioi.runVerdicts[1][1].getOutcome().is(Outcome.WRONG_ANSWER));
		assertEquals(3, ioi.runVerdicts[1][1].getTestNo());
		assertNull(((IOIRunFeedback) client.getFeedback("alice", "apple")[1]).runVerdicts);
		FeedbackLimits limits = client.getFeedbackLimits("alice", "apple", "A");
		// The one request on A is used, and about 60 minutes remain before the limit resets.
		assertEquals(1, limits.totalAttempts);
		assertEquals(0, limits.attemptsLeft);
		assertEquals(60 * MINUTE, limits.timeoutLeft, 10000);
		assertFalse(client.requestFeedback("alice", "apple", "C", 1));

		// One request allowed on ICPC problem A
		assertTrue(client.requestFeedback("team1", "secret1", "A", 1));
		// The second request on A is refused. Run 1 shows its first failure, test 2 with a wrong
		// answer, and run 2 still has no verdicts.
		assertFalse(client.requestFeedback("team1", "secret1", "A", 2));
		ICPCRunFeedback icpc = (ICPCRunFeedback) client.getFeedback("team1", "secret1")[0];
		assertEquals(2, icpc.testNo);
		assertTrue(icpc.outcome.is(Outcome.WRONG_ANSWER));
		assertEquals(2, icpc.testVerdicts.length);
		assertNull(((ICPCRunFeedback) client.getFeedback("team1", "secret1")[1]).testVerdicts);
	}

	@Test
	public void theScoringRunScoresItsProblem() throws Exception {
		// Carol is row 2. Choosing her run 1 on C takes her C score and total from 0 to 50, and
		// only that run is marked scored.
		assertEquals(0, ((IOIStandings) client.getStandings("carol", "cherry")).problemScore[2][2]);
		assertEquals(ScorerService.SUCCESS, client.setScoringRun("carol", "cherry", "C", 1));
		IOIStandings s = (IOIStandings) client.getStandings("carol", "cherry");
		assertEquals("Carol", s.parties[2]);
		assertEquals(50, s.problemScore[2][2]);
		assertEquals(50, s.score[2]);
		RunFeedback[] feedback = client.getFeedback("carol", "cherry");
		assertTrue(((IOIRunFeedback) feedback[0]).isScored);
		assertFalse(((IOIRunFeedback) feedback[1]).isScored);

		// Run 3 does not exist, team1's contest refuses a scoring run, and dave's contest is over.
		assertEquals(ScorerService.INVALID_REQUEST, client.setScoringRun("carol", "cherry", "C", 3));
		assertEquals(ScorerService.INVALID_REQUEST, client.setScoringRun("team1", "secret1", "A", 1));
		assertEquals(ScorerService.CONTEST_NOT_RUNNING, client.setScoringRun("dave", "date", "A", 1));
	}
}
