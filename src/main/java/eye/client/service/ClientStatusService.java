package eye.client.service;

import eye.service.ServiceUtil;
import eye.service.StatusService;
import eye.transfer.EyeRecord;
import eye.transfer.HttpConnectionService;

/**
 * Asks the program's server how loaded it is (cpu_usage, is_slow), so batch work can pause while
 * it is slow.
 */
public class ClientStatusService extends StatusService {

	public static ClientStatusService get() {
		return ServiceUtil.requireService(ClientStatusService.class);
	}

	@Override
	protected EyeRecord getServiceStatus() {
		// The path is relative to the address of the connection that HttpConnectionService.get()
		// returns.
		return HttpConnectionService.get().get("AdminControl/checkStatus");
	}
}
