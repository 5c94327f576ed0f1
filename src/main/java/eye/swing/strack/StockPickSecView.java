/*
 * Stock-pick variant of SecView with all seven buttons on one row 30 apart and the company always
 * in black h3. It adds the description field after the header. addNavButtons rebuilds the whole
 * layout and relies on display() having already created company, buttonBar and desc.
 */
package eye.swing.strack;

import eye.page.stock.SecVodel;
import eye.swing.EyeButton;
import eye.swing.FieldView;
import eye.swing.Styles;
import eye.swing.widget.EyePanel;
import eye.swing.widget.LinkButton;
import eye.swing.widget.MigPanel;

import java.awt.BorderLayout;
import java.awt.Color;

import net.miginfocom.layout.CC;

public class StockPickSecView extends SecView {
	FieldView desc;

	/**
	 * Clears the panel and re-adds everything under a top bar with previous on the west and next
	 * on the east. The center holds the ticker field when editable, or else the company label. In
	 * that case the label moves out of its own row, because a Swing component can have only one
	 * parent.
	 */
	public void addNavButtons(EyeButton prev, EyeButton next) {
		removeAll();
		EyePanel top = new EyePanel(new BorderLayout());
		top.add(prev, BorderLayout.WEST);
		top.add(next, BorderLayout.EAST);

		add(top, new CC().wrap().growX());
		add(company, new CC().alignX("center").wrap());
		add(buttonBar, new CC().wrap());

		// The description takes a fixed 600 width and spans the remaining rows vertically.
		add(desc, new CC().alignY("top").width("600").spanY().growY());
		if (ticker != null) {
			top.add(ticker, BorderLayout.CENTER);
		} else {
			top.add(company, BorderLayout.CENTER);
		}

	}

	@Override
	public void display() {
		super.display();
		assert vodel != null;

		// Rendered after super.display() so the description sits below the header rows.
		desc = (FieldView) render(vodel.description);
		add(desc, new CC().alignX("center").maxWidth("650").spanX());

	}

	@Override
	public EyePanel layoutButtons(LinkButton google, LinkButton fool,
			LinkButton alpha, LinkButton yahoo, LinkButton sec,
			LinkButton charts, EyeButton notes) {
		EyePanel testButtonBar = new MigPanel(MigPanel.layoutLC().gridGap(
				"30", "0"));
		testButtonBar.setBackground(null);
		testButtonBar.setOpaque(false);
		testButtonBar.setBorder(null);
		testButtonBar.add(google);
		testButtonBar.add(fool);
		testButtonBar.add(alpha);
		testButtonBar.add(yahoo);
		testButtonBar.add(sec);
		testButtonBar.add(charts);
		testButtonBar.add(notes);
		return testButtonBar;
	}

	@Override
	protected void createCompany() {
		super.createCompany();
		company.setFont(Styles.Fonts.h3);
		company.setForeground(Color.BLACK);

	}

}
