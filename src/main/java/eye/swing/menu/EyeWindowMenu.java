/*
 * Builds the Window menu that a page view shows, with entries for layout reset, record ids and
 * links, help, cache and log housekeeping, font scaling, number/date locale, explorer refresh and
 * an About dialog. The constructor adds the items in a fixed order, and some are added only in
 * certain cases: navigation items for editor views, internal links for some page types, and font
 * items for holding views or admin users. Actions that change layout or scale are passed as
 * Runnables to the current page's canLeavePage. EditorTabSearch is the popup used by the "Tab by
 * Name" item: it autocompletes frame names and resolves the typed text to a frame.
 */
package eye.swing.menu;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.popup.JidePopup;
import com.sun.javafx.runtime.VersionInfo;

import eye.EyeConstants;
import eye.page.stock.DataEditorPage;
import eye.page.stock.FormulaPage;
import eye.page.stock.NavService;
import eye.page.stock.PickFilterPage;
import eye.page.stock.TradingModelPage;
import eye.page.stock.WatchlistPage;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.PageView;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.pick.HoldingView;
import eye.swing.stock.EditorView;
import eye.swing.widget.EyePanel;
import eye.transfer.DiskCacheService;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.NumberUtil;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.util.swing.ClipboardUtil;
import eye.util.swing.KeyStrokeUtil;
import eye.vodel.page.ClientLogging;
import eye.vodel.page.Env;
import eye.vodel.school.CoursePage;
import eye.vodel.term.TermVodel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

/** the Window menu */
public class EyeWindowMenu extends EyeMenu {

   private static final boolean TOGGLE_ENABLED = false;

   public EyeWindowMenu(PageView view) {
      super("Window");
      setMnemonic('w');

      new EyeMenuItem("Reset view", this) {
         @Override
         public void actionPerformed(ActionEvent e) {

            // The reset only runs through canLeavePage, so the current page gets to decide before
            // the layout, colors and user scale are all reset together.
            Env.getPage().canLeavePage(() -> {
               S.docker.resetToDefault();
               // Saving right after resetToDefault makes the stored layout the default one, so the
               // next load does not bring back the old arrangement.
               S.docker.save();// getting default colors now
               ColorService.get().clearColors();// TODO nice for now, but future
               // colors also matter
               Sizes.setUserScale(0);
            });

         }
      };

      // The "Go to" submenu and its shortcuts only make sense for editor views, so other views get
      // no navigation entries.
      if (view instanceof EditorView) {
         addNav((EditorView) view, this);
      }

      addSeparator();

      // Internal links are offered only for these page types; other pages still get "Display Id"
      // below.
      if ((Env.getPage() instanceof WatchlistPage)
            || (Env.getPage() instanceof TradingModelPage)
            || (Env.getPage() instanceof PickFilterPage)
            || (Env.getPage() instanceof FormulaPage)
            || (Env.getPage() instanceof CoursePage)) {
         add(new EyeMenuItem("Generate Internal Link", this) {
            @Override
            public void actionPerformed(ActionEvent ee) {
                String id = Env.getPage().getRecordId() + "";
                EyeType type = Env.getPage().getRecordType();
                // The link is the type's URL-safe label, a dash, the record id and "-link". For
                // example, label L and id 42 give "L-42-link". It is both reported and copied to
                // the clipboard.
                String link = type.getUrlSafeLabel() + "-" + id + "-link";
                ServiceEnv.report(link);
                ClipboardUtil.copyToClipboard(link);
            }
         });
      }
      add(new EyeMenuItem("Display Id", this) {
         @Override
         public void actionPerformed(ActionEvent e) {
             // Appending "" turns the id into text; a null id becomes the string "null".
             String id = Env.getPage().getRecordId() + "";
             ServiceEnv.report(Env.getPage().getLabel() + " id:" + id);
             ClipboardUtil.copyToClipboard(id);

         }
      });
      addSeparator();
      new EyeMenuItem("Help", "F1", this) {
         @Override
         public void actionPerformed(ActionEvent e) {
            // A null event or any modifier means a generic help request. A plain event with no
            // modifiers is treated as the F1 hot key, so help is shown for the frame the user is
            // looking at.
            if (e == null || e.getModifiers() != 0) {
               S.docker.showHelp();
            } else {
               // this implies the hot key, F1, was used
               String id = S.docker.mgr.getAutohideShowingFrame();
               // An auto-hidden frame that is currently showing takes priority over the active
               // frame, since it is what the user sees on top.
               if (id != null) {
                  EyeDock frame = (EyeDock) S.docker.mgr
                        .getFrame(id);
                  S.docker.showHelp(frame);
               } else {
                  S.docker.showHelp(S.docker.getActiveFrame());
               }
            }
         }
      };
      new EyeMenuItem("Clear Cache", this) {
         @Override
         public void actionPerformed(ActionEvent e) {
            // actionPerformed cannot declare checked exceptions, so any failure is rethrown
            // through ExceptionUtil.wrap.
            try {
               DiskCacheService.get().clear();
            } catch (Exception e1) {
               throw ExceptionUtil.wrap(e1);
            }
         }
      };
      new EyeMenuItem("Show Logs", this) {
         @Override
         public void actionPerformed(ActionEvent e) {
            try {
               BrowserUtil.openDir(EyeConstants.getEqDir() + "/logs/");
            } catch (Exception e1) {
               throw ExceptionUtil.wrap(e1);
            }
         }
      };
      new EyeMenuItem("Clear Logs", this) {
         @Override
         public void actionPerformed(ActionEvent e) {
            try {
               ClientLogging.clearClientLogs();
            } catch (Exception e1) {
               throw ExceptionUtil.wrap(e1);
            }
         }
      };

      addSeparator();

      AuthService.get();
      // The font scaling items are added only when the root view is a HoldingView or the user is
      // an admin.
      if (S.root instanceof HoldingView || AuthService.isAdminUser()) {
         new EyeMenuItem("Font +", this) {
            @Override
            public void actionPerformed(ActionEvent e) {
               Env.getPage().canLeavePage(new Runnable() {
                  @Override
                  public void run() {
                     // Sizes.scale(1f) gives the current scale factor, and each press adds a
                     // quarter. For example, 1.0 becomes 1.25.
                     Sizes.setUserScale(Sizes.scale(1f) + .25f);
                  }
               });
            }

         };
         new EyeMenuItem("Font -", this) {
            @Override
            public void actionPerformed(ActionEvent e) {
               Env.getPage().canLeavePage(new Runnable() {
                  // The new value is computed when the item fires, before canLeavePage runs the
                  // Runnable, so it reflects the scale at click time.
                  float scale = Sizes.scale(1f) - .25f;
                  @Override
                  public void run() {
                     // The value is clamped at .25 so shrinking never reaches 0, the value that
                     // "Font reset" passes. For example, .25 - .25 = 0, which is clamped back to
                     // .25.
                     scale = Math.max(scale,.25f);
                     Sizes.setUserScale(scale);
                  }
               });
            }
         };

         new EyeMenuItem("Font reset", this) {
            @Override
            public void actionPerformed(ActionEvent e) {
               Env.getPage().canLeavePage(new Runnable() {
                  @Override
                  public void run() {
                     Sizes.setUserScale(0);
                  }
               });
            }
         };
      }
      // Each locale item first sets the JVM default locale and only then resets NumberUtil and
      // DateUtil, so whatever they rebuild sees the new default.
      EyeMenu m = new EyeMenu("Number/Date Format");
      add(m);
      new EyeMenuItem("USA/UK/Canada(English)", m) {
         @Override
         public void actionPerformed(ActionEvent e) {
             Locale.setDefault(Locale.US);

             Env.report("<HTML> Date and Number Format is '1,000.00'\"");
             NumberUtil.reset();
             DateUtil.reset();

         }
      };
      new EyeMenuItem("Germany/France/Spain/Canada(French)", m) {
          @Override
          public void actionPerformed(ActionEvent e) {
              Locale.setDefault(Locale.GERMANY);

              Env.report("<HTML> Date and Number Format is '1.000,00'");
              NumberUtil.reset();
              DateUtil.reset();

          }
       };

       addSeparator();
      new EyeMenuItem("Refresh Explorer", null, this) {
         @Override
         public void actionPerformed(ActionEvent e) {
            NavService.get().updateWithNotify("Refreshed Explorer");
         }

      };
      new EyeMenuItem("About", this) {
         @Override
         public void actionPerformed(ActionEvent e) {
             // The About text is the shared version string plus the absolute log directory, so
             // users can locate their logs.
             String msg = getVersionInfo();
             msg += ("\nLog:" + Log.loggingDir.getAbsolutePath() + "\n");
            JOptionPane.showMessageDialog(S.root, msg, "About",
                  JOptionPane.INFORMATION_MESSAGE);

         }
      };

   }

   /**
    * Builds the version text from the app version, the contents of the time_clock.txt resource and
    * the java.version property. The JavaFX lookup is caught as Throwable because a missing JavaFX
    * runtime surfaces as a linkage error rather than an Exception; in that case a warning is
    * appended instead.
    */
   public static String getVersionInfo() {
      String msg = "Equities Lab, version "
            + EyeConstants.VERSION
            + "\nupdated "
            + FileUtil.loadResource("time_clock.txt")
            + "\nJava: "
            + System.getProperty("java.version") + "\n";
      try {
          msg += "Java FX: " + VersionInfo.getRuntimeVersion();
      } catch (Throwable e) {
         msg += "WARNING! no javaFX! " + e.getMessage();
      }
      return msg;

   }

   /**
    * The label offers the opposite of the current mode: it reads "Allow Results to grow taller"
    * while auto-adjust is suppressed.
    */
   void updateToogleResizeText(EyeMenuItem mi) {
      if (SwingRenderingService.get().isSupressAutoAdjust()) {
         mi.setText("Allow Results to grow taller");
      } else {
         mi.setText("Use Fixed Height Tabs");
      }
   }

   /**
    * Adds the "Go to" submenu followed by a separator. Tab cycling and name search are always
    * added, while the Bottom and Top tab items appear only when the editor's vodel is a
    * DataEditorPage.
    */
   private void addNav(final EditorView ev, final EyeMenu menu) {

      EyeMenu nav = new EyeMenu("Go to");
      menu.add(nav);

      menu.addSeparator();

      new EyeMenuItem("Next Tab", "alt RIGHT", nav) {
         @Override
         public void actionPerformed(ActionEvent e) {
            // true moves focus forward to the next tab, and false (in "Previous Tab") moves it
            // back.
            S.docker.focusOnNext(true);
         }
      };

      new EyeMenuItem("Previous Tab", "alt LEFT", nav) {
         @Override
         public void actionPerformed(ActionEvent e) {
            S.docker.focusOnNext(false);

         }
      };
      new EyeMenuItem("Tab by Name", "alt T ", nav) {
         @Override
         public void actionPerformed(ActionEvent e) {
            new EditorTabSearch();
         }
      };
      if (ev.vodel instanceof DataEditorPage) {
         new EyeMenuItem("Bottom Tab", "alt DOWN", nav) {
            @Override
            public void actionPerformed(ActionEvent e) {
               S.docker.showFrame("Tools");
            }
         };
         new EyeMenuItem("Top Tab", "alt UP", nav) {
            @Override
            public void actionPerformed(ActionEvent e) {
               // The frames are tried in the order Editor, Buy, Overview, Welcome, and the first
               // one that exists is shown. If none exists, nothing happens.
               EyeDock f = (EyeDock) S.docker.mgr.getFrame("Editor");
               if (f == null) {
                  f = (EyeDock) S.docker.mgr.getFrame("Buy");
               }
               if (f == null) {
                  f = (EyeDock) S.docker.mgr.getFrame("Overview");
               }
               if (f == null) {
                  f = (EyeDock) S.docker.mgr.getFrame("Welcome");
               }
               if (f != null) {
                  S.docker.showFrame(f);
               }
            }

         };
      }

   }

   /**
    * Opens a popup with a text field that offers frame-name hints. Enter or Tab hands the text to
    * showSelected, which hides the popup and either shows the matching frame or reports that there
    * is none.
    */
   public final class EditorTabSearch extends LazyAction {
      @Override
      public void run() {
         final JTextField dockBox = new JTextField();
         dockBox.setColumns(20);
         new ListDataIntelliHints<String>(dockBox, S.docker.mgr
               .getAllFrameNames());
         final JidePopup pop = new JidePopup();
         dockBox.addKeyListener(new KeyAdapter(){
            @Override
            public void keyPressed(KeyEvent e) {
               // Keys pressed with a modifier are ignored, so a shortcut such as shift-Tab does
               // not select a frame.
               if (KeyStrokeUtil.hasModifier(e)) {
                  return;
               }
               switch (e.getKeyCode()) {
                  case KeyEvent.VK_ENTER:
                  // Enter falls through to Tab, so both keys confirm the choice.
                  case KeyEvent.VK_TAB:
                     showSelected(dockBox, pop);
               }
            }
         });
         EyePanel p = new EyePanel(dockBox, "choose tab");
         pop.getContentPane().add(p);
         pop.setDefaultFocusComponent(dockBox);
         pop.showPopup(0, S.frame);
      }

      /**
       * An exact, case-sensitive name match wins. Otherwise the names are scanned in reverse
       * sorted order, and the first one whose name or term label starts with the text, ignoring
       * case, is chosen.
       */
      protected void showSelected(JTextField box, JidePopup pop) {
         String text = box.getText();
         String id = null;
         List<String> frames = S.docker.mgr.getAllFrameNames();

         // sorted in reverse order before prefix matching
         frames.sort(null);
         // Reversing makes the lexicographically greatest prefix match win. For example, with
         // "Chart" and "Charts", the text "ch" selects "Charts".
         Collections.reverse(frames);
         if (frames.indexOf(text) == -1) {
            for (String s : frames) {
               if (StringUtils.startsWithIgnoreCase(s, text)) {
                  id = s;
                  break;
               }
               // Inside each frame the label is checked right after the name, so an earlier frame
               // that matches by label beats a later frame that matches by name.
               if (StringUtils.startsWithIgnoreCase(TermVodel.getLabel(s), text)) {
                  id = s;
                  break;
               }
            }
         } else {
            id = text;
         }
         // The popup is hidden first so that the report or the newly shown frame is not covered by
         // it.
         pop.hidePopup();
         if (id == null) {
            ServiceEnv.report(text + " is not a frame");
         } else {
            S.docker.showFrame(id);
         }

      }
   }
}
