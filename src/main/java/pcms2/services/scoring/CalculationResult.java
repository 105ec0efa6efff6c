package pcms2.services.scoring;

import pcms2.framework.NestingRuntimeException;

public interface CalculationResult {

	/**
	 * Returns the list of categories for which the calculator works. The
	 * names are only intended to be used to select the categories for which
	 * to get the category scores, and are not to be shown to the client.
	 */
	public String[] getCategories();

	/**
	 * Returns the score computed for the specified category. This method must
	 * raise an {@link pcms2.services.scoring.CalculationResult.UnknownCategoryException}
	 * with a suitable description if the specified category is not in the set of
	 * categories offered by the calculator.
	 */
	public int getCategoryScore(String category);

	/**
	 * Unchecked, because it extends NestingRuntimeException, so getCategoryScore need not declare
	 * it and callers are not forced to catch it.
	 */
	public class UnknownCategoryException extends NestingRuntimeException{

		public UnknownCategoryException(){
			super();
		}

		public UnknownCategoryException(String reason){
			super(reason);
		}

		public UnknownCategoryException(Throwable exception){
			super(exception);
		}

		public UnknownCategoryException(String reason, Throwable exception){
			super(reason, exception);
		}

	}// UnknownCategoryException

}// CalculationResult
