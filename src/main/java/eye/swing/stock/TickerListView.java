/*
 * A button view that edits a list of tickers inside a dialog. display renders a preview of the
 * scratch security, styles the button, adds a label when one is wanted, and rewrites the button
 * text on every value change. createDialogContent lays out a grid with the preview, an entry field
 * and a list of chosen tickers. Adding or removing tickers updates both the vodel and the list
 * model, so the two stay in step. display must run first, because it creates the preview that the
 * dialog content places. completeDialog asks the vodel to fire a value change when the dialog
 * finishes.
 */
package eye.swing.stock;

import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.swing.PartialLineBorder;

import eye.page.stock.TickerListVodel;
import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.EyeAction;
import eye.swing.ScaledDim;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.common.AbstractButtonView;
import eye.swing.common.EyeList;
import eye.swing.common.TickerField;
import eye.swing.strack.SecView;
import eye.swing.widget.DecorativeLabel;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.logging.Log;
import eye.util.swing.EyeTitledBorder;
import eye.util.swing.ImageUtil;
import eye.vodel.FieldVodel;
import eye.vodel.event.ValueChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;

import net.miginfocom.layout.CC;

public class TickerListView extends AbstractButtonView<TickerListVodel> {

	SecView sec;
	EyeList list;
    /**
     * The cleanup action is handed to each dialog that is built. It is cleared afterwards when it
     * is marked removeAfterUse, so such an action reaches only one dialog.
     */
    public EyeAction onCleanup;

    /**
	 * this contains the symbol lookup and the list of choices
	 */
	@Override
	public JComponent createDialogContent() {
		final MigPanel dialogContent = new MigPanel();

		list = new EyeList<TickerService.Ticker>() {

			@Override
			protected void customize(StyledListCellRenderer renderer,
					TickerService.Ticker value, int index) {
				renderer.setText(Sizes.getScaledHTMLHeader()
						+ value.getHtmlLabel());
				// While a row is rolled over, its ticker is shown in the preview.
				if (index == list.getNavigationRolloverRow()) {
					vodel.scratchSec.setValue(value, false);
				}
			}

			@Override
			protected void remove(TickerService.Ticker o) {
				// Removal changes both the vodel and the visible model.
				vodel.removeValue(o);
				list.getModel().removeElement(o);
			}
		};

		// The preview starts on the first chosen ticker, or empty when none is chosen.
		if (vodel.getValue().size() > 0) {
			vodel.scratchSec.setValue(vodel.getValue(0).getId(), false);
		} else {
			vodel.scratchSec.setValue((TickerService.Ticker)null, false);
		}

		dialogContent.add(sec, new CC().cell(0, 0).grow());

		TickerField tickerField = new TickerField(dialog) {
			@Override
			public void addTicker(TickerService.Ticker id) {
				// A ticker already in the list is not added again, but it is still previewed. A
				// new ticker goes to the top of the visible list.
				if (!vodel.getValue().contains(id)) {
					list.getModel().add(0, id);
					vodel.addValue(id);
				}
				vodel.scratchSec.setValue(id, false);
			}
		};

		dialog.setInitFocusedComponent(tickerField);
		dialog.setPreferredSize(new ScaledDim(900,400));
		dialog.onCleanup = onCleanup;
		if (onCleanup != null && onCleanup.removeAfterUse) {
			onCleanup = null;
		}

		JLabel label = new JLabel(vodel.inputLabel);
		label.setForeground(Color.black);
		dialogContent.add(label, new CC().cell(0, 1).alignY("bottom"));
		dialogContent.add(tickerField, new CC().cell(0,2).alignY("top").grow());

		EyePanel p = new EyePanel(new BorderLayout());
		p.setUI(ColorService.editorUI.copy());
		p.add(list);
		dialogContent.add(new JScrollPane(p), new CC().cell(1, 0)
                .minWidth("200px")
                .alignY("top").spanY(3).grow());
		list.setOpaque(false);
		// The list starts with the vodel's current tickers, in their stored order.
		for (TickerService.Ticker choice : vodel.getValue()) {
			list.getModel().addElement(choice);
		}
		dialogContent.setUI(ColorService.editorUI.copy());
		return dialogContent;
	}

	@Override
	public void display() {

		setLayout(new BorderLayout());

		labelCutOff = 500;

		// The preview is rendered here, before super.display, and placed later by
		// createDialogContent.
		sec = (SecView) render(vodel.scratchSec);
		sec.setBorder(new PartialLineBorder(ColorService.alertBorder));
		isVertical= vodel.isVertical;

		super.display();

		// With LabelPos.None no label is made, so createLabel never sees None.
		if (vodel.labelPos != FieldVodel.LabelPos.None) {
			createLabel();
		}

		button.setButtonStyle(3);
		button.setIcon(ImageUtil.getScaledIcon("Button-Add-icon", 20, 20));

		vodel.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {
			@Override
			public void onVodelChange(ValueChangeEvent event) {
				updateButton();
			}
		});
	}

	@Override
	protected boolean completeDialog() {
		// Completing the dialog always succeeds.
		vodel.maybeFireValueChange(true);
		return true;
	}

	@Override
	protected void updateButton() {
		// An empty list shows emptyText instead of tickers.
		if (vodel.getValue().size() == 0) {
			button.setText(vodel.emptyText);
			return;
		}
		// Each ticker's HTML label is appended to the accumulator. A null entry is logged and
		// shown as "Missing Ticker" instead of failing.
		StringBuilder accum = emitAccum();
        for (int i = 0; i < vodel.getValue().size(); i++) {
            TickerService.Ticker ticker = vodel.getValue(i);
            if (ticker == null) {
                Log.warning( "How do we get a null ticker?");
                emit("Missing Ticker");
            } else {
                emit(ticker.getHtmlLabel());
            }
        }
		button.setText(accum.toString());
	}

	/**
	 * The label is a JLabel instead of a JTextArea
	 */
	private void createLabel() {
		JLabel labelView = new DecorativeLabel(Styles.Fonts.fieldLabel) {
			@Override
			public JToolTip createToolTip() {
				return TickerListView.this
						.createToolTip();
			}
		};
		labelView.setFont(Styles.Fonts.input);
		labelView.setLabelFor(this);
		labelView.setToolTipText(vodel.getToolTip());
		// North and West add the label at that border position. Section shows the label as a
		// titled border. Any other position throws.
		switch (vodel.labelPos) {
		case North:
			labelView.setText(vodel.getLabel());
			add(labelView, "North");
			break;
		case West:
			labelView.setText(vodel.getLabel());
			add(labelView, "West");
			break;
		case Section:
			setBorder(new EyeTitledBorder(vodel.getLabel()));
			break;
		default:
			throw new UnsupportedOperationException();
		}

	}
}
