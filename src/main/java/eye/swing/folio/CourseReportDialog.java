/*
 * Sets up the course report dialog from a table of student portfolios. Each row becomes an EyeRef
 * labelled from columns 0 and 2, and also a row in a "report-metadata" table holding the id with
 * columns 0 and 1. That table is stored as the vodel's reportMetadata, so `launchReport` sends it
 * with the request. The shared benchmark, custom-field and option panels are then added.
 */
package eye.swing.folio;

import eye.page.folio.CourseReportVodel;
import eye.page.stock.EyeRef;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;

import java.util.ArrayList;

import javax.swing.JComponent;

public class CourseReportDialog extends AbstractReportDialog<CourseReportVodel>{

	public EyeTable portfolios;
	public CourseReportDialog(CourseReportVodel vodel, EyeTable portfolios) {
		super(vodel);
		this.portfolios = portfolios;
	}

	@Override
	protected JComponent createContent() {
		refs = new ArrayList();
		
		EyeTable emails = new EyeTable("report-metadata");
		emails.addColumns("id:Long,email:String, student_id:String");

		
		for (int i = 0; i < portfolios.getRowCount(); i++) {
			// The "id" column must hold a Long; a null value fails on unboxing.
			long id = (Long) portfolios.getValueAt(i, "id");
			EyeRef ref = new EyeRef(EyeType.portfolio);
			ref.recordId = id;
			ref.recordLabel = portfolios.getValueAt(i, 0)
					+ ":"
					+ portfolios.getValueAt(i, 2);
			refs.add(ref);
			emails.addRow(id,
					portfolios.getValueAt(i, 0),
					portfolios.getValueAt(i, 1));

		}

	
		vodel.reportMetadata = emails;

		createBenchmarkPanel();
		createCustomRefs();
		createOptionPanel();

		return content;
	}
	
	
}
