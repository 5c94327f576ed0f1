/*
 * Lets args4j read a Date option from one command-line argument by parsing it with
 * DateUtil.parseUserDate; ClientJob and Extractor register it for their Date fields.
 */
package eye.client.batch;

import eye.util.DateUtil;

import java.util.Date;

import org.kohsuke.args4j.CmdLineException;
import org.kohsuke.args4j.CmdLineParser;
import org.kohsuke.args4j.OptionDef;
import org.kohsuke.args4j.spi.OneArgumentOptionHandler;
import org.kohsuke.args4j.spi.Setter;

public class DateOptionHandler extends OneArgumentOptionHandler<Date> {

	public DateOptionHandler(CmdLineParser owner, OptionDef option,
			Setter<? super Date> setter) {
		super(owner, option, setter);
	}

	@Override
	protected Date parse(String argument) throws NumberFormatException,
			CmdLineException {
		return DateUtil.parseUserDate(argument);
	}

}
