package pcms2.services.client;

import java.io.Serializable;

/**
 * A question asked by a party during a contest.
 */
public class Question implements Serializable {
}
