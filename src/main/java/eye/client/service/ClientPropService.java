package eye.client.service;

import eye.prop.MorningstarPropService;

/**
 * The property lookup of the desktop client, registered by the editor pages. It takes the place of
 * the lookup service (PropLookupService.get() finds it), so the properties are read once and shared
 * by every page.
 */
public class ClientPropService extends MorningstarPropService {
}
