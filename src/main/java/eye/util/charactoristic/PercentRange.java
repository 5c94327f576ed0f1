package eye.util.charactoristic;

import java.lang.annotation.Documented;

/**
 * The value is a percentage (5 is a 5% gain), not a growth factor.
 */
@Documented
public @interface PercentRange {
}
