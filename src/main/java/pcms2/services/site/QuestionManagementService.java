package pcms2.services.site;

import java.util.ArrayList;

import pcms2.framework.Service;
import pcms2.services.client.Question;

/**
 * listQuestions returns a concrete ArrayList, so an implementation cannot hand back another List
 * type without copying.
 */
public interface QuestionManagementService extends Service {

	/**
	 * This function returns a List of Questions of a given Site
	 *
	 * @param site site that holds the questions to be listed
	 */
	public ArrayList<Question> listQuestions(String site);

	/**
	 * This function answers a specific Questions
	 *
	 * @param q the specified question
	 * @param answer = yes/no
	 */
	public void answerQuestion(Question q, String answer);

	/**
	 * This function broadcasts an Answer from a specific Question
	 *
	 * @param q the specified question
	 * @param answer = yes/no
	 */
	public void broadcastQuestion(Question q, String answer);

} // QuestionManagementService
