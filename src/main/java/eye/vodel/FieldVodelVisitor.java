/*
 * Adapts VodelVisitor so that subclasses receive only FieldVodel instances through visit, called
 * when includeOnlyDataBoundFields is false.
 */
package eye.vodel;

public abstract class FieldVodelVisitor extends VodelVisitor {
	private boolean includeOnlyDataBoundFields;

	public FieldVodelVisitor() {

	}

	public FieldVodelVisitor(boolean includeOnlyDataBoundFields) {
		setIncludeOnlyDataBoundFields(includeOnlyDataBoundFields);
	}

	/**
	 * Returns true for every vodel, field or not.
	 */
	@Override
	public final boolean beginVisit(Vodel vodel) {
		if (vodel instanceof FieldVodel<?>) {
			FieldVodel<?> f = (FieldVodel<?>) vodel;
			if (!isIncludeOnlyDataBoundFields()) {
				visit(f);
			}
		}
		return true;
	}

	@Override
	public final void endVisit(Vodel vodel) {
	}

	public boolean isIncludeOnlyDataBoundFields() {
		return includeOnlyDataBoundFields;
	}

	public void setIncludeOnlyDataBoundFields(boolean includeOnlyDataBoundFields) {
		this.includeOnlyDataBoundFields = includeOnlyDataBoundFields;
	}

	public abstract void visit(FieldVodel<?> field);

}
