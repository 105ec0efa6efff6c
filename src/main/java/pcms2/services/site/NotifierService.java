package pcms2.services.site;

import java.rmi.RemoteException;

import pcms2.framework.Anchor;
import pcms2.framework.Service;
import pcms2.services.run.Run;

/**
 * The notifier service's task is to allow for the notification of frontends
 * when results have been generated for new submissions.
 *
 */

public interface NotifierService extends Service {

	/**
	 * Sets up a notifier connection to this service. The connection can be
	 * used to wait for new results and indicate their completion.
	 */
	public NotifierConnection connect(String notification, Anchor anchor) throws RemoteException;

	/**
	 * Instances of this class are obtained from a call to {@link
	 * NotifierService#connect} to notifier services and are the interface
	 * for the notifier service to handle incoming results.
	 */
	public interface NotifierConnection {

		/**
		 * Blocks until a new result is available. It then provides access to
		 * this result. Note that a result is not considered received until
		 * {@link #done} is called on the connection (or {@link #failed} if
		 * an error occured).
		 */
		public Run next() throws RemoteException, InterruptedException;

		/**
		 * Indicates that a received result has now been processed. Note that
		 * no ordering is enforced for notifications of results. It is up to
		 * the notification agent to not call done for a run before this run
		 * and all previous runs sent to the notifier service have been
		 * received. It is thus safe to release a lock as a result of calling
		 * {@link #done} as long as the matching call to {@link #next} is made
		 * before.
		 */
		public void done(Run run) throws RemoteException;

		/** 
		 * Indicates that a received result has been processed, but that 
		 * something went wrong during the processing. The client can then 
		 * handle this case (inform someone) and schedules a judgement 
		 * for this run again (at the end of the job queue). There is no 
		 * other effort made to retry the notification or establish the
		 * client.
		 */
		public void failed(Run run) throws RemoteException;

		/** 
		 * Indicates that the connection is no longer needed.
		 */
		public void close() throws RemoteException;

	}// NotifierConnection

}// NotifierService
