package eye.util.charactoristic;

import java.lang.annotation.Documented;

/**
 * The value is a growth factor around 1 (1.05 is a 5% gain), not a percentage.
 */
@Documented
public @interface GeoRange {
}
