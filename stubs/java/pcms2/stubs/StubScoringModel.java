// Stand-in for the contest server (which we do not have): its ICPC and IOI scoring models.
package pcms2.stubs;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pcms2.services.run.Run;
import pcms2.services.scoring.CalculationResult;
import pcms2.services.scoring.ProblemScoreCalculator;
import pcms2.services.scoring.ScoringModel;
import pcms2.services.scoring.SessionScoreCalculator;
import pcms2.services.scoring.SessionStandings;

/**
 * The scoring model named by its URI: IOI for the IOI URI, ICPC for any other. Per problem it
 * gives the categories accepted (0 no, 1 yes, 2 pending), attempts, time, penalty and score; per
 * session solved, penalty and score.
 * ICPC: the first accepted run solves a problem, its penalty being its time in minutes and 20 for
 * each run before it. IOI: a problem scores its scored run, or else its last run, which is
 * pending with score -1 while undefined; the session scores the sum.
 */
public class StubScoringModel implements ScoringModel {

	public static final String IOI_URI = "http://neerc.ifmo.ru/develop/judging/scoring-models.html#ioi";

	private final String uri;
	final boolean ioi;

	public StubScoringModel(String uri) {
		this.uri = uri;
		ioi = IOI_URI.equals(uri);
	}

	public String getURI() {
		return uri;
	}

	public ProblemScoreCalculator getProblemCalculator(String problemId) {
		return ioi ? StubScoringModel::ioiProblem : StubScoringModel::icpcProblem;
	}

	private static CalculationResult icpcProblem(List runs) {
		int accepted = 0, attempts = 0;
		long time = 0;
		for (Object o : runs) {
			Run run = (Run) o;
			attempts++;
			if (run.isAccepted()) {
				accepted = 1;
				time = run.getTime();
				break;
			}
			if (run.getOutcome().isUndefined())
				accepted = 2;
		}
		int penalty = accepted == 1 ? (int) (time / 60000) + 20 * (attempts - 1) : 0;
		return new Result("accepted", accepted, "attempts", attempts, "time", (int) time,
			"penalty", penalty, "score", accepted == 1 ? 1 : 0);
	}

	private static CalculationResult ioiProblem(List runs) {
		Run scored = null;
		for (Object o : runs)
			if (scored == null || scored.getAttribute("scored") == null)
				scored = (Run) o;
		int accepted = scored == null ? 0 : scored.getOutcome().isUndefined() ? 2 : 1;
		return new Result("accepted", accepted, "attempts", runs.size(),
			"time", scored == null ? 0 : (int) scored.getTime(), "penalty", 0,
			"score", accepted == 0 ? 0 : accepted == 2 ? -1 : scored.getScore());
	}

	public SessionScoreCalculator getSessionCalculator() {
		return problems -> {
			int solved = 0, penalty = 0, score = 0;
			for (CalculationResult problem : problems)
				if (problem != null) {
					if (problem.getCategoryScore("accepted") == 1 && problem.getCategoryScore("score") > 0)
						solved++;
					penalty += problem.getCategoryScore("penalty");
					score += Math.max(0, problem.getCategoryScore("score"));
				}
			return new Result("solved", solved, "penalty", penalty, "score", score);
		};
	}

	/** More solved, then less penalty, ranks first; IOI: more score. */
	public Comparator getComparator() {
		Comparator<SessionStandings> comparator =
			Comparator.comparingInt(s -> -s.getCalculationResult().getCategoryScore(ioi ? "score" : "solved"));
		return ioi ? comparator
			: comparator.thenComparingInt(s -> s.getCalculationResult().getCategoryScore("penalty"));
	}

	private static class Result implements CalculationResult {
		private final Map<String, Integer> scores = new LinkedHashMap<String, Integer>();

		/** Pairs of a category and its score. */
		Result(Object... pairs) {
			for (int i = 0; i < pairs.length; i += 2)
				scores.put((String) pairs[i], (Integer) pairs[i + 1]);
		}

		public String[] getCategories() {
			return scores.keySet().toArray(new String[0]);
		}

		public int getCategoryScore(String category) {
			Integer score = scores.get(category);
			if (score == null)
				throw new UnknownCategoryException(category);
			return score;
		}
	}
}
