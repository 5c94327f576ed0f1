/*
 * A placeholder data service that does nothing: it reports itself as non-critical, and every
 * method of the data service has an empty body.
 */
package eye.vodel.service;

import eye.transfer.EyeRecord;

public class MockDataService extends DataService {

    @Override
    public boolean isCritical() {
        return false;
    }

    @Override
    protected void init() {

    }

    @Override
    public void delete() {

    }

    @Override
    public void doLoad(EyeRecord page) {

    }

    @Override
    public void load(Long id) {

    }

    @Override
    public void save() {

    }

    @Override
    public void update() {

    }
}
