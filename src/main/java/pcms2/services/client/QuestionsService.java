package pcms2.services.client;

import java.util.ArrayList;

import pcms2.framework.Service;

/**
 * Service, responsible for getting list of questions and asking a new one.  
 */
public interface QuestionsService extends Service {
  /**
   * Get the user's questions.
   * @param login
   * @param password
   * @return user's questions.
   */
  ArrayList<Question> getQuestions(String login, String password);
  /**
   * Ask a question from user.
   * @param login
   * @param password
   * @param problem
   * @param text
   * @return whether the question has been asked.
   */
  boolean askQuestion(String login, String password, String problem, String text);
}
