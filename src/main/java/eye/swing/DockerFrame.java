package eye.swing;

import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;

import eye.util.FileUtil;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Main JFrame with title and docking.
 */
public class DockerFrame extends JFrame implements DockableHolder {

    public DockerFrame() {
        super("Market Studio");
        setFocusable(false);
        setName("SlimTitlePane");
        // Iconifying and then restoring the state straight away, before the frame is shown, leaves
        // the frame with a normal state.
        int n = 0 | JFrame.ICONIFIED;
        setState(n);
        setState(0);
        getRootPane().updateUI();
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setPreferredSize(new Dimension(Sizes.PAGE_WIDTH, Sizes.PAGE_HEIGHT));
        if (FileUtil.isMac()) {
            setDefaultLookAndFeelDecorated(false);
        }
    }

    @Override
    public DockingManager getDockingManager() {
        // Returns null until the frame is shown, so callers must handle a missing docking manager
        // during startup.
        if (isVisible()) {
            return S.docker.mgr;
        }
        return null;
    }

    /**
     * Pack AND show frame.
     * <p/>
     * When the page is larger than the screen, the extended state of the frame is set
     * instead of the preferred size.
     */
    public void showFrame() {
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice();
        DisplayMode mode = gd.getDisplayMode();
        // On Mac the frame is always maximized with the page size as its preferred size, whatever
        // the screen size.
        if (FileUtil.isMac()) {
            setPreferredSize(Sizes.getPageDim());
            setExtendedState(MAXIMIZED_BOTH);
            pack();
            setVisible(true);
        }
        else {
            // Compared against the default screen's current display mode, so on a multi-monitor
            // setup only the primary screen decides.
            boolean isTooBigV = Sizes.PAGE_HEIGHT > mode.getHeight();
            boolean isTooBigH = Sizes.PAGE_WIDTH > mode.getWidth();
            // The frame is maximized in each screen dimension that the page overflows.
            if (isTooBigV && isTooBigH) {
                setExtendedState(MAXIMIZED_BOTH);
            }
            else if (isTooBigH) {
                setExtendedState(MAXIMIZED_HORIZ);
            }
            else if (isTooBigV) {
                setExtendedState(MAXIMIZED_VERT);
            }
            else {
                setPreferredSize(Sizes.getPageDim());
            }
            pack();
            setVisible(true);
        }
    }
}
