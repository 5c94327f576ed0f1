/*
 * Loads a string field into its FieldVodel by passing it to populate.
 */
package eye.client.yaml;

import eye.vodel.FieldVodel;

public class StringDatum<M extends FieldVodel<String>> extends FieldDatum<String, M> {


	@Override
	protected void load(M w, String field) {
		w.populate(field);
	}
}
