package eye.vodel.common;

import eye.util.event.HandlerRegistration;
import eye.vodel.event.ValueChangeEvent;

/**
 * Multi-line variant of a text box; size hints must be set before rendering, since the setters
 * assert the vodel is not yet rendered.
 */
public class TextAreaVodel extends TextBoxVodel {

    public static final String PROGRAM_REF = "programRef";

    /** If true (the default) we show a content editor
     * in a pop-up window when the user clicks on
     * "edit".
     *
     * If false, we replace the text/value
     * immediately.
     */
    public boolean usePopup = true;

    /** This is needed because a TextArea will not
     * delegate mouse scrolling to its parent
     * (mouse scrolling in the text area goes into
     * the text area)
     *
     * Set to true on a section of text areas for
     * them to delegate scrolling.
     */
    public boolean delegateMouseScroll;

    private int characterWidth = 80;
    private int visibleLines = 5;

    /** Whether the content is HTML; only the no-arg constructor turns this on. */
    public boolean isHtml;

    /**
     * Only this constructor marks the content as HTML; the named constructors leave isHtml false.
     */
    public TextAreaVodel() {
        isHtml = true;
    }

    public TextAreaVodel(final String name) {
        super(name);
    }

    public TextAreaVodel(final String name, final String value) {
        super(name, value);
    }

    /** Add a listener to handle the value changing */
    @Override
    public HandlerRegistration addValueChangeHandler(final ValueChangeEvent.ValueChangeHandler handler) {
        // Registers the handler under the ValueChangeHandler class so it receives this vodel's
        // value change events.
        return addHandler(handler, ValueChangeEvent.ValueChangeHandler.class);
    }

    public int getCharacterWidth() {
        return characterWidth;
    }

    public int getVisibleLines() {
        return visibleLines;
    }

    /**
     * Fails once rendered; a new width set afterwards would not reach the widget already built.
     */
    public void setCharacterWidth(final int characterWidth) {
        assertNotRendered();
        this.characterWidth = characterWidth;
    }

    public void setVisibleLines(final int visibleLines) {
        assertNotRendered();
        this.visibleLines = visibleLines;
    }
}
