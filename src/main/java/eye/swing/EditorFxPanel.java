/*
 * Swing-hosted JavaFX panel that, when display runs, adds an HTMLEditor to a scaled 640 by 360
 * area.
 */
package eye.swing;

import javafx.scene.web.HTMLEditor;

public final class EditorFxPanel extends EyeFxPanel {

    public EditorFxPanel() {
        setPreferredSize(new ScaledDim(640, 360));
    }

    @Override
    public void display() {
        HTMLEditor htmlEditor = new HTMLEditor();
        htmlEditor.setPrefHeight(245);
        add(htmlEditor);
    }

}
