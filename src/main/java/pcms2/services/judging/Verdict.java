package pcms2.services.judging;

import java.io.Serializable;

import pcms2.services.Outcome;

/**
 *  A class that delivers a result from a judge.
 *
 */

public class Verdict implements Serializable {
	/**
	 * test and outcome are serialized along with the documented fields, since neither is
	 * transient.
	 */
	private int test;
	private Outcome outcome;
	/** @serial - Human readable explanation */
	private String testComment;
	/** @serial - score if a score is used */
	private int score;
	/** @serial - exitCode of the process */
	private int exitCode;
	/** @serial - time used to process */
	private long timeConsumed;
	/** @serial - memory Usage */
	private long memoryConsumed;
	/** @serial - input size */
	private long inputSize;
	/** @serial - output size */
	private long outputSize;

	/**
	 * The comment stays null and every count, size and time starts at 0, so a 0 here cannot be
	 * told apart from a measured 0.
	 */
	public Verdict(int test, Outcome outcome) {
		this.test = test;
		this.outcome = outcome;
		this.testComment = null;
		this.score = 0;
		this.exitCode = 0;
		this.timeConsumed = 0;
		this.memoryConsumed = 0;
		this.inputSize = 0;
		this.outputSize = 0;
	}

	/**
	 * Arguments follow the field order; several long arguments sit side by side, so swapping two
	 * of them still compiles.
	 */
	public Verdict(int test, Outcome outcome, String testComment, int score, int exitCode, long timeConsumed,
					long memoryConsumed, long inputSize, long outputSize) {
		this.test = test;
		this.outcome = outcome;
		this.testComment = testComment;
		this.score = score;
		this.exitCode = exitCode;
		this.timeConsumed = timeConsumed;
		this.memoryConsumed = memoryConsumed;
		this.inputSize = inputSize;
		this.outputSize = outputSize;
	}

	/**
	 * Throws NullPointerException when outcome is null, which both constructors and setOutcome
	 * allow.
	 */
	public boolean isAccepted(){
		return outcome.is(Outcome.ACCEPTED);
	}

	public Outcome getOutcome() {
        return this.outcome;
	}

	/**
	 * What was the exitCode of the run
	 */
	public int getExitCode() {
        return this.exitCode;
	}

	/**
	 * Get a human readable explanation of the verdict
	 * @return the requested String
	 */

	public String getTestComment() {
		return this.testComment;
	}

	/**
	 * Get the score if this is the result of a test using score
	 * @returns the requested score
	 */

	public int getScore() {
		return this.score;
	}

	/**
	 * Get the number of the test
	 */

	public int getTestNo() {
		return this.test;
	}

	/**
	 * Get the time used
	 * @return the time consumed
	 */
	public long getTimeConsumed(){
		return this.timeConsumed;
	}

	/**
	 * Get the memory consumed by the process
	 * @return the memory consumed
	 */
	public long getMemoryConsumed(){
		return this.memoryConsumed;
	}

	public long getInputSize(){
		return this.inputSize;
	}

	public long getOutputSize(){
		return this.outputSize;
	}

	public void setTest(int t) {
		this.test = t;
	}

	public void setOutcome(Outcome outcome) {
		this.outcome = outcome;
	}

	public void setTestComment(String tc){
		this.testComment = tc;
	}

	public void setScore(int s) {
		this. score = s;
	}

	public void setExitCode(int ec) {
		this.exitCode = ec;
	}

	public void setTimeConsumed(long tc){
		this.timeConsumed = tc;
	}

	public void setMemoryConsumed(long mc){
		this.memoryConsumed = mc;
	}

	public void setInputSize(long i){
		this.inputSize = i;
	}

	public void setOutputSize(long o){
		this.outputSize = o;
	}
}
