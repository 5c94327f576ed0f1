/*
 * Shows the login form and submits the credentials. doRenderBeforeData builds the email and
 * password fields through doFillLogin, docks them in a frame keyed "login", and shows that frame.
 * It then reports any login exception the page's vodel carries. Enter or Tab in the email field
 * moves to the password field; Enter there, or the Login button, calls run. run checks both
 * trimmed fields and submits the account setup through Env.submit. The Options menu switches which
 * login flow LoginPage uses, clears AuthService and reloads the page.
 */
package eye.swing;

import com.jidesoft.dialog.ButtonPanel;

import eye.page.stock.HoldingPage;
import eye.page.stock.LoginPage;
import eye.service.AuthService;
import eye.swing.menu.EqMenuBar;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.swing.widget.EyePanel;
import eye.swing.widget.NavigationHandler;
import eye.util.LoginEx;
import eye.util.StringUtil;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.jdesktop.swingx.VerticalLayout;

@SuppressWarnings("serial")
public class LoginView extends PageView<LoginPage> {

  JTextField name;
  JTextField password;

  EyeDock frame;
  public String[] nameAndPassword;
  
  /**
   * Each Options item sets LoginPage's flag, true for the first item and false for the second. It
   * then clears AuthService and calls reload(true), so the page is rebuilt under the chosen flow.
   */
  protected void addMenuBarItems(EqMenuBar menuBar) {
    super.addMenuBarItems(menuBar);
    EyeMenu options = new EyeMenu("Options");
    options.add(new EyeMenuItem("Login With Ally"){
      public void actionPerformed(ActionEvent e) {
        LoginPage.USE_TRADE_KING = true;
        AuthService.get().clear();
        reload(true);
      }
      
    });
    options.add(new EyeMenuItem("Acme Login"){
      public void actionPerformed(ActionEvent e) {
        LoginPage.USE_TRADE_KING = false;
        AuthService.get().clear();
        reload(true);
      }
      
    });
    menuBar.add(options);
  }


  protected PlainDocument createFilter() {
    // Rejects a whole insertion unless every character is a word character, @ or a dot; underscore
    // is already a word character. Typing "a+b" or pasting "a b" therefore inserts nothing, while
    // an empty string passes.
    return new PlainDocument() {
      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str.matches("[\\w@_.]*")) {
          super.insertString(offs, str, a);
        }
      }
    };
  }

  protected void doFillLogin(final JPanel header) {
    EyePanel login = new EyePanel(new VerticalLayout());
    header.add(login);
    login.addSep("Email");
    name = new JTextField();
    name.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_TAB) {
          password.requestFocus();
        }
      }
    });
    NavigationHandler.disableTabs(name);
    login.add(name);
    login.addSep("Password");
    password = new JPasswordField();
    password.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          run();
        }
      }
    });
    login.add(password);
    EyeButton createAccount = new EyeButton("Login") {
      public void actionPerformed(ActionEvent e) {
        run();
      }
    };
    EyeButton forgot = new EyeButton("Forgot?") {
      public void actionPerformed(ActionEvent e) {
        BrowserUtil.launch("https://www.acme.example/forgot-password/");
      }
    };
    ButtonPanel pnl = new ButtonPanel();
    pnl.add(forgot);
    pnl.add(createAccount);
    header.add(pnl, BorderLayout.SOUTH);
    // Focus goes to the email field through a LazyAction, so it is requested on the event thread
    // after the panel is built.
    new LazyAction(){public void run(){
      name.requestFocus();
    }};
  }

  protected void doRenderBeforeData() {
    final JPanel header = new JPanel(new BorderLayout());
    header.setBorder(Styles.alertBorder);

    header.setOpaque(true);

    doFillLogin(header);
    frame = S.docker.center("login", null, new EyePanel(header, new FlowLayout()).ui(ColorService.mapTabUI.copy()));
    // name must already exist when it is set as the frame's default focus component, which is why
    // doFillLogin runs first.
    frame.setDefaultFocusComponent(name);

    S.refresh();
    S.docker.showFrame(frame.getKey());

    LoginEx loginException = vodel.loginException;
    // Only an exception that has a message is reported, and only after the frame is shown.
    if (loginException != null && loginException.getMessage() != null) {
      SwingRenderingService.get().report(loginException);
    }

  }

  protected void doRenderWithData() {
    // nothing
  }

  private void run() {
    // Both fields are trimmed, so surrounding spaces are never sent and a blank field fails the
    // empty check. The name is checked before the password, so at most one message is reported per
    // attempt.
    final String creds[] = new String[2];
    creds[0] = name.getText().trim();
    creds[1] = password.getText().trim();
    if (StringUtil.isEmpty(creds[0])) {
      report("Must provide a name");
    } else if (StringUtil.isEmpty(creds[1])) {
      report("Must provide a password");
    } else {
      // The account configuration is handed to Env.submit rather than run inside this key or
      // button handler.
      Env.submit(() -> { HoldingPage.configureAccount(creds[0], creds[1]); });
    }
  }

}
