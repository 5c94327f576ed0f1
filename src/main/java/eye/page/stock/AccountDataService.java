/*
 * Client data service for the account page: it creates one lock per server task name and sends
 * account, course, category and database requests through the inherited submitAction,
 * doEagerAction and runLazy helpers. Update records carry the signed-in user's name, and each save
 * refreshes the client auth service from the record returned. Available records are fetched lazily
 * and delivered to a response, either on the rendering thread or directly. Callers reach the
 * instance through get(), which casts the environment's current data service.
 */
package eye.page.stock;

import eye.client.connection.ClientResponse;
import eye.client.service.stock.EqClientAuthService;
import eye.client.yaml.HasAccountDataService;
import eye.service.AuthService;
import eye.service.EyeService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.vodel.page.Env;

import java.util.Map;

public class AccountDataService extends HasAccountDataService<AccountPage> {

	/**
	 * Task name for the lazy record fetch; like the other task names, it gets a lock in addLocks.
	 */
	private static final String TASK_RECORD = "record";

	/**
	 * Throws ClassCastException unless the environment's data service is an AccountDataService,
	 * which AccountPage.conf installs.
	 */
	public static AccountDataService get() {
		return (AccountDataService) Env.getDataService();
	}

	private static final String TASK_RESET_DB = "resetDB";
	private static final String TASK_REPLACE_CAT = "replaceCat";
	private static final String TASK_IMPORT_OBJECT = "importObject";
	private static final String TASK_DELETE_ACCOUNT = "deleteAccount";
	private static final String TASK_ADD_ACCOUNT = "addAccount";
	private static final String TASK_JOIN_COURSE = "joinCourse";
	private static final String TASK_GET_COURSES = "getCourses";

	/**
	 * After the inherited locks, creates one named lock for each task constant this service
	 * submits.
	 */
	@Override
	protected void addLocks() {
		super.addLocks();
		new EyeService.MyLock(TASK_RESET_DB);
		new EyeService.MyLock(TASK_REPLACE_CAT);
		new EyeService.MyLock(TASK_IMPORT_OBJECT);
		new EyeService.MyLock(TASK_DELETE_ACCOUNT);
		new EyeService.MyLock(TASK_ADD_ACCOUNT);
		new EyeService.MyLock(TASK_RECORD);
		new EyeService.MyLock(TASK_JOIN_COURSE);
		new EyeService.MyLock(TASK_GET_COURSES);
	}

	/**
	 * Packs the account fields into a record, with the password under the key password, and
	 * submits it as an add-account action.
	 */
	public void addAccount(String name, String label, String description, String password) {
		EyeRecord record = new EyeRecord();
		record.setName(name);
		record.setLabel(label);
		record.setDescription(description);
		record.set("password", password);
		submitAction(TASK_ADD_ACCOUNT, record, createLocalArgs());
	}

	
	public String buy(String arg) {
		return null;
	}


	public String clearAlert() {
		return null;
	}

	/**
	 * Stamps the inherited update record with the signed-in user's name.
	 */
	@Override
	public EyeRecord createUpdateRecord() {
		EyeRecord record = super.createUpdateRecord();
		record.setName(AuthService.get().getUserName());
		return record;
	}

	/**
	 * No deletion is performed here; the user is only shown a message.
	 */
	@Override
	public void delete() {
		Env.getRenderingService().report("Currently, you must email support at support@company.example to delete an account");
	}

	/**
	 * Unlike delete, this sends a delete-account action that names the account in its arguments
	 * and has no record body; account must not be null.
	 */
	public void deleteAccount(String account) {
		Map map = createLocalArgs();
		assert account != null;
		map.put("account", account);
		submitAction(TASK_DELETE_ACCOUNT, null, map);
	}

	/**
	 * After the inherited save, the auth service is updated from the returned record, so
	 * client-side user state is taken from the saved result.
	 */
	@Override
	public EyeRecord doSave(EyeRecord record) {
		EyeRecord newRecord = super.doSave(record);
		EqClientAuthService.get().updateFromFetch(newRecord);
		return newRecord;
	}

	/**
	 * Passes the enum constant's name to the String overload.
	 */
	public final void getAvailableRecords(final EyeType type, final ClientResponse response) {
		getAvailableRecords(type.name(), response);
	}

	/** Fetches the available records of the given type lazily and hands them to the response. */
	public void getAvailableRecords(final String recordType, final ClientResponse response) {
		assert recordType != null;
		// The fetch body is handed to runLazy under the record task name; the result reaches the
		// caller only through response, never as a return value.
		runLazy(TASK_RECORD, new Runnable() {
			@Override
			public void run() {
				final Map map = createParams();
				map.put("dataType", recordType);
				// The request path is root plus getAvailableRecords, with the data type added to
				// the standard parameters.
				EyeRecord record = (EyeRecord) get(root + "getAvailableRecords", map);
				response.response = record;
				// response.response is set first so the response can read the record when it is
				// run on the rendering thread; otherwise onComplete is called directly on the
				// current thread.
				if (response.useDispatchThread()) {
					Env.getRenderingService().runOnRenderingThread(response, true);
				} else {
					response.onComplete(record);
				}
			}
		});

	}

	/**
	 * Eager request; require is used to read the listings table from the reply.
	 */
	public EyeTable getCourses() {
		EyeRecord record = doEagerAction(TASK_GET_COURSES, null, createLocalArgs());
		return (EyeTable) record.require("listings");
	}

	/**
	 * The result text is parsed with EyeRecord.load and submitted with the type's name as
	 * dataType.
	 */
	public void importObject(EyeType type, String result) {
		Map map = createLocalArgs();
		map.put("dataType", type.name());
		submitAction(TASK_IMPORT_OBJECT, EyeRecord.load(result), map);
	}

	/**
	 * Course is required and trimmed; studentId is trimmed and sent only when it is not null.
	 * Returns the server's reply record.
	 */
	public EyeRecord joinCourse(String course, String studentId) {
		Map map = createLocalArgs();
		map.put("course", course.trim());
		if (studentId != null) {
			map.put("studentId", studentId.trim());
		}
		return doEagerAction(TASK_JOIN_COURSE, null, map);
	}

	/**
	 * Sends the current and new category names together in one record.
	 */
	public void renameCat(String current, String rename) {
		EyeRecord record = new EyeRecord();
		record.set("current", current);
		record.set("rename", rename);
		submitAction(TASK_REPLACE_CAT, record, createLocalArgs());
	}

	/**
	 * Submits a reset carrying only the local arguments.
	 */
	public void resetDB() {
		submitAction(TASK_RESET_DB, null, createLocalArgs());
	}
	
}
