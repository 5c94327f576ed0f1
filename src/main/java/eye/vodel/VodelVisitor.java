package eye.vodel;

/**
 * Walks a Vodel tree (see {@link Vodel.Children#visit(VodelVisitor)}): each Vodel is begun, its
 * children are visited when beginVisit returns true, then it is ended. A visitor built with a class
 * only begins and ends the Vodels of that class, but still walks through the others.
 */
public abstract class VodelVisitor<V extends Vodel> {

	private final Class<V> type;

	public VodelVisitor() {
		this(null);
	}

	public VodelVisitor(Class<V> type) {
		this.type = type;
	}

	/**
	 * @return true to visit the children of the Vodel
	 */
	public abstract boolean beginVisit(V vodel);

	public void endVisit(V vodel) {
	}

	@SuppressWarnings("unchecked")
	final void traverse(Vodel vodel) {
		// A null type matches every Vodel. endVisit runs even when beginVisit declines the
		// children.
		if (type == null || type.isInstance(vodel)) {
			if (beginVisit((V) vodel)) {
				visitChildren(vodel);
			}
			endVisit((V) vodel);
		} else {
			// A Vodel of another class is neither begun nor ended, but its children are still
			// walked, so deeper matches are found.
			visitChildren(vodel);
		}
	}

	private void visitChildren(Vodel vodel) {
		for (Vodel child : vodel) {
			traverse(child);
		}
	}
}
