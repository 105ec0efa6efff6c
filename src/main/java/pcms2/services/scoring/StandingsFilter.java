/*
 * Predicate that decides whether a run is counted when standings are generated.
 */
package pcms2.services.scoring;

import pcms2.services.run.Run;

public interface StandingsFilter {

	public boolean accept(Run run);

}// StandingsFilter
