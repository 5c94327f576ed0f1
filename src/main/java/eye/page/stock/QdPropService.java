/*
 * Global service obtained through ServiceEnv that reports itself as not critical, and whose init
 * binds mornSrv to the PropLookupService.
 */
package eye.page.stock;

import eye.prop.EditorPropService;
import eye.prop.PropLookupService;
import eye.service.ServiceEnv;
import eye.transfer.RestXmlService;

/** Get props from morningstar */
public class QdPropService extends RestXmlService {
	EditorPropService mornSrv;

	public QdPropService() {

		globalService = true;
	}

	public static QdPropService get() {
		return ServiceEnv.get().requireService(QdPropService.class);

	}

	/**
	 * Returning false marks this service as not critical.
	 */
	public boolean isCritical() {
		return false;
	}

	/** bind to real editor prop service */
	protected void init() {
		mornSrv = PropLookupService.get();
	}

}
