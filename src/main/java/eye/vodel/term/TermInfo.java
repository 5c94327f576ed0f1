/*
 * Empty subclass of NameInfo, adding no members of its own.
 */
package eye.vodel.term;

import eye.prop.NameInfo;

public class TermInfo extends NameInfo {
}
