package eye.vodel.common;

import eye.util.StringUtil;
import eye.vodel.FieldVodel;
import eye.vodel.Vodel;
import eye.vodel.event.ValueChangeEvent;

/**
 * A field Vodel holding a String value
 * 
 */
public abstract class StringVodel extends FieldVodel<String> {

	/**
	 * Create a local copy of our Vodel whose value is kept in sync with ours.
	 */
	@Override
	public <MyModel extends Vodel> MyModel mirror() {
		// The mirror is added to our parent. The two handlers copy values both ways without
		// firing, which keeps the pair from echoing events back and forth.
		final StringVodel mirror = (StringVodel) copy();
		mirror.setLocal(true);
		if (isReadOnly())
			mirror.setReadOnly(true);
		getParent().add(mirror);
		
		this.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				mirror.setValue(getValue(), false);
			}
		});
		
		mirror.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				setValue(mirror.getValue(), false);
			}
		});
		
		return (MyModel) mirror;
	}

	@Override
	public String validate() {
		if (isRequired() && StringUtil.isEmpty(getValue()))
			return "<HTML><b>" + getUserHandle() + "</b> is a required field</HTML>";
		else
			return null;
	}
}
