package eye.service;

/**
 * What the tasks of a service tell about its work.
 */
public class LockInfo {

	/**
	 * True while the service has not been updated and its first update is queued or running.
	 */
	public static boolean isWaitingForFirstUpdate(EyeService service) {
		ServiceTask update = service.getTask("update!");
		// Counts as waiting only while no update is done and a task named "update!" exists; with
		// no such task it is never waiting.
		return !service.isUpdated() && update != null && !update.isDone();
	}
}
