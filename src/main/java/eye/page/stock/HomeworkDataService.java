package eye.page.stock;

import eye.transfer.EyeRecord;
import eye.util.UserException;
import eye.vodel.page.Env;
import eye.vodel.school.HomeworkFilterPage;

/** editor data service that refuses to save homework already marked complete */
public class HomeworkDataService extends EditorDataService {

	@Override
    public EyeRecord doSave(EyeRecord update) {
		// Throws a UserException and saves nothing once the homework is complete; assumes the
		// current page is a HomeworkFilterPage.
		if (((HomeworkFilterPage) Env.getPage()).isComplete())
			throw new UserException("Cannot save already complete homework",
			                        true);
		return super.doSave(update);
    }
}
