/*
 * Lists the three states a question can be in: unanswered, answered or broadcast.
 */
package pcms2.services.client;

enum QuestionStatus {UNANSWERED, ANSWERED, BROADCAST}
