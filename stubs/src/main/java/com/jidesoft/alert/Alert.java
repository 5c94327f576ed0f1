// Stands in for JIDE Action Framework's Alert (commercial, not served): a popup message, which is
// jide-oss's JidePopup (content pane, showPopup next to an owner, hidden on a click elsewhere).
package com.jidesoft.alert;

import com.jidesoft.popup.JidePopup;

public class Alert extends JidePopup {
}
