/*
 * Provides a shared visitor that sets each FieldVodel it meets to null without the user flag and
 * returns true for every vodel.
 */
package eye.vodel;

public class FieldUtil {
	public static final VodelVisitor clearFields = new VodelVisitor() {
		@Override
		public boolean beginVisit(Vodel vodel) {
			if (vodel instanceof FieldVodel<?>) {
				((FieldVodel<?>) vodel).setValue(null, false);
			}
			return true;
		}

		@Override
		public void endVisit(Vodel v) {
		}
	};
}
