/*
 * A labeled object that also records when its task started.
 */
package eye.vodel.backtest;

import eye.util.LabeledObject;

import java.util.Date;

public class BacktestTask extends LabeledObject {
  Date start;
}
