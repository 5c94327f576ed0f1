/*
 * Edits a trading-model record that applies buy and sell rules to one security, stored under the
 * "TradingModel" data path. createSummary installs a StrackSummaryVodel, which the other methods
 * cast back to read its label box and security field. Loading copies the summary label into the
 * page label and sets the graph's end date to today. A new record takes the page ticker as its
 * security. validate rejects a model that has no security before deferring to the superclass.
 */
package eye.page.stock;

import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.util.logging.Log;
import eye.vodel.DataVodel;

import java.util.List;

public class TradingModelPage extends StrackPage {

public TradingModelPage() {
	// The no-argument form defaults the ticker to GE.
	this("Model", "New Trading Model");
	setTicker("GE");
}

public TradingModelPage(String main, String tabLabel) {
	super(main, tabLabel);
	dataPath = "TradingModel";
}

@Override
public EyeType getRecordType() {
	return EyeType.tradingModel;
}

@Override
public String getTradingModelLabel() {
	return getLabel();
}

@Override
public void onLoadRecord() {
	// The label is copied from the summary box before super.onLoadRecord runs.
	setLabel(((StrackSummaryVodel) summary).labelBox.getValue());
	Log.config("After load\n" + toPrettyString(), "vodel");

	super.onLoadRecord();

	// The upper end of the graph range is set to today's date from DateUtil.getPureDate, with
	// false as the second argument.
	viewGraph.range.high.setValue(DateUtil.getPureDate(), false);
}

@Override
public String validate(List<DataVodel> invalid) {
	if (((StrackSummaryVodel) summary).sec.getValue() == null)
		return "Must supply a stock to apply this model to";
	return super.validate(invalid);
}

@Override
protected void createStrategy() {
	super.createStrategy();

	// These relabel the editors that super.createStrategy creates, so they must run after it.
	buyInto.setLabel("Buy Model Editor");
	sellOut.setLabel("Sell Model Editor");
	((StrackSummaryVodel) summary).labelBox.setValue(getBlankLabel(), false);
}

@Override
protected StrackSummaryVodel createSummary() {
	summary = new StrackSummaryVodel(
			"<HTML>Add a description of your trading model <b>here</b>. <br/> Please read our "
					+ "<a href=TradingModelsQuickStartOverview"
					+ "> quick start guide </a> "
					+ "to learn how to create trading models");
	return summary;
}

@Override
protected void onNewRecord() {
	super.onNewRecord();
	// Opens the "Buy Tools" dock, and the summary security is taken from the page ticker.
	setInitialDocks("Buy Tools");
	((StrackSummaryVodel) summary).sec.setValue(getTicker(), true);
	// Setting up a new record is not a user edit: the page starts up to date, so its unfilled
	// buy rule is not sent in an update before the user edits or saves it.
	setOutOfDate(false);
}

}
