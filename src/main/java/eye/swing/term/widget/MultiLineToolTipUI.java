package eye.swing.term.widget;

import com.jidesoft.swing.MultilineLabel;

import eye.swing.Styles;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

class MultiLineToolTipUI extends BasicToolTipUI {
    private static MultiLineToolTipUI sharedInstance;
    /**
     * Static, so it is shared by every instance and replaced by each constructor call.
     */
    private static MultilineLabel textArea;
    private static JLabel label;

    /**
     * Lets proxy be painted onto the tooltip without being a real child of it; installUI adds the
     * pane and uninstallUI removes it.
     */
    protected final CellRendererPane rendererPane;

    // the component currently rendered: textArea for plain text, label for HTML
    private JComponent proxy;


    public MultiLineToolTipUI() {
        //handle both because if HTML regular label only way to have border
        textArea = new MultilineLabel();
        rendererPane = new CellRendererPane();
        textArea.setFont(Styles.Fonts.systemFont);
        // One border object serves both components: a raised bevel outside and 3 pixels of padding
        // inside.
        final CompoundBorder border = new CompoundBorder(new BevelBorder(BevelBorder.RAISED),
                                                         new EmptyBorder(3, 3, 3, 3));
        textArea.setBorder(border);
        textArea.setWrapStyleWord(true);
        label = new JLabel();
        label.setBorder(border);

        // Both are opaque so the proxy fills its own background when stamped over the tooltip.
        label.setOpaque(true);
        textArea.setOpaque(true);
    }

    public static ComponentUI createUI(final JComponent c) {
        if (sharedInstance != null) {
        }
        // Each call builds a new instance and records it in sharedInstance.
        sharedInstance = new MultiLineToolTipUI();
        return sharedInstance;
    }

    /**
     * Maximum and minimum both equal the preferred size, so the tooltip is laid out at exactly its
     * measured size.
     */
    @Override public Dimension getMaximumSize(final JComponent c) {
        return getPreferredSize(c);
    }

    @Override public Dimension getMinimumSize(final JComponent c) {
        return getPreferredSize(c);
    }

    @Override public Dimension getPreferredSize(final JComponent c) {
        final String tipText = ((JToolTip) c).getTipText();
        if (tipText == null) {
            // A null tip gives a zero size and leaves proxy as it was.
            return new Dimension(0, 0);
        }

        // Empties the pane so that only the component chosen below is in it.
        rendererPane.removeAll();
        final int fixedWidth = ((JMultiLineToolTip) c).getFixedWidth();
        // The check is case-sensitive, so text starting with a lower-case "<html>" takes the
        // plain-text path.
        if (tipText.startsWith("<HTML>")) {
            proxy = label;
            if (fixedWidth > 0) {
                // Swing's HTML view wraps at the div width, e.g. width 200 turns "<HTML>Hi" into
                // "<HTML><div width=200>Hi"; replace rewrites every "<HTML>" in the text.
                final String tipText2 = tipText.replace("<HTML>", "<HTML><div width=" + fixedWidth + ">");
                label.setText(tipText2);
            } else {
                label.setText(tipText);
            }
        } else {
            proxy = textArea;
            textArea.setText(tipText);

            // A positive column count takes precedence over fixedWidth; with neither set, wrapping
            // is off and each line keeps its natural length.
            final int columns = ((JMultiLineToolTip) c).getColumns();
            if (columns > 0) {
                textArea.setColumns(columns);
                textArea.setSize(0, 0);
                textArea.setLineWrap(true);
                textArea.setSize(textArea.getPreferredSize());

            } else if (fixedWidth > 0) {
                textArea.setLineWrap(true);
                final Dimension size = textArea.getPreferredSize();
                // Width is forced to fixedWidth and the height is made one pixel taller than
                // preferred.
                size.width = fixedWidth;
                size.height += 1;
                textArea.setSize(size);

            } else {
                textArea.setLineWrap(false);
            }
        }

        rendererPane.add(proxy);
        final Dimension dim = proxy.getPreferredSize();
        // The extra pixel in each direction matches the 1-pixel offset in paint, e.g. a proxy
        // preferring 120x40 gives a 121x41 tooltip, painted at (1,1) at 120x40.
        dim.height += 1;
        dim.width += 1;
        return dim;
    }

    @Override public void installUI(final JComponent c) {
        super.installUI(c);
        assert rendererPane != null;
        c.add(rendererPane);
    }

    @Override public void paint(final Graphics g, final JComponent c) {
        final Dimension size = c.getSize();
        rendererPane.paintComponent(g, proxy, c, 1, 1, size.width - 1, size.height - 1, true);
    }

    @Override public void uninstallUI(final JComponent c) {
        super.uninstallUI(c);
        c.remove(rendererPane);

    }

}
