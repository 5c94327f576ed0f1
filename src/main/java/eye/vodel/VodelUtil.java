package eye.vodel;

import eye.vodel.event.ValueChangeEvent;
import eye.vodel.service.DataService;

public class VodelUtil {

	/**
	 * Saves the page (lazily, through the data service) whenever the user changes one of the
	 * fields; changes made by the program are not saved.
	 */
	public static void addLazySave(FieldVodel<?>... fields) {
		// One handler serves every field, so any user edit asks for one lazy save; an empty
		// argument list registers nothing.
		ValueChangeEvent.ValueChangeHandler save = new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				// Values set by the program carry userInput false, so they never start a save.
				if (event.userInput) {
					DataService.get().lazySave();
				}
			}
		};
		for (FieldVodel<?> field : fields) {
			field.addValueChangeHandler(save);
		}
	}
}
