package eye.vodel.service.naming;

import eye.util.TypedMap;
import eye.vodel.Vodel;
import eye.vodel.service.PageService;

/**
 * This service will propose names on request, based upon Vodel type.
 */
public class NamingService extends PageService {

    /**
     * Keyed by type; require() picks the namer matching the given vodel.
     */
    public TypedMap<VodelNamer> namers;

    public void createName(Vodel vodel) {
        namers.require(vodel).createName(vodel);
    }

    /**
     * The general VodelNamer goes in before TermNamer; TermNamer.get() looks up the "Term" entry.
     */
    @Override
    protected void init() {
        namers = new TypedMap();
        namers.put(new VodelNamer());
        namers.put(new TermNamer());
    }
}
