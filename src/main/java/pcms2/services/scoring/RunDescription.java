/*
 * Read-only description of one run: its session alias, problem alias and time.
 */
package pcms2.services.scoring;

public interface RunDescription {

	public String getSessionAlias();

	public String getProblemAlias();

	public long getTime();

}// RunDescription
