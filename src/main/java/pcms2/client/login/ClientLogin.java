/*
 * Provides ClientInformationService: the login and password supplied by configuration or by the
 * user. activate first tries the configured pair, then falls back to a modal dialog whose OK and
 * Cancel actions set the shared loginSuccessful and tryAgain flags, which loginIntoPCMS2 reads
 * after show() returns. The service is registered only once a login has succeeded. reLogin reopens
 * the same dialog while holding the component's monitor, so getLogin and getPassword wait until it
 * closes.
 */
package pcms2.client.login;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import pcms2.framework.BaseComponent;
import pcms2.framework.config.ConfigurationException;
import pcms2.services.client.ClientInformationService;
import pcms2.services.client.SiteLoginService;
import pcms2.services.gui.GUIService;

/**
 * Login component for client. Once activated, it finds the appropriate
 * <tt>SiteLoginService</tt> implementation and pops up a login dialog
 * if login with its <tt>login</tt> and <tt>password</tt> configuration attributes fails.
 * The client exits if the dialog is closed without a successful login.
 */
public class ClientLogin extends BaseComponent implements ClientInformationService {

  // Required services
  private SiteLoginService loginner;
  private GUIService gui;

  // Shared data
  LoginDialog loginDialog;
  String login;
  String password;
  /**
   * Written by the dialog actions and read by loginIntoPCMS2 after show() returns; tryAgain only
   * decides whether the OK action hides the dialog.
   */
  private boolean loginSuccessful;
  private boolean tryAgain;

  private static String LOGIN_ATTRIBUTE = "login";

  private static String PASSWORD_ATTRIBUTE = "password";

  protected void activate() throws ConfigurationException {
    loginner = (SiteLoginService)lookupService(null, SiteLoginService.class);
    gui = (GUIService)lookupService(null, GUIService.class);

    // Tries to login with configuration parameters
    if (config.hasAttribute(LOGIN_ATTRIBUTE) && config.hasAttribute(PASSWORD_ATTRIBUTE)) {
      login = config.getString(LOGIN_ATTRIBUTE);
      password = config.getString(PASSWORD_ATTRIBUTE);
      // With both attributes present and a successful login, the dialog is built but not shown:
      // reLogin needs it later.
      loginSuccessful = loginner.login(login, password);
    }

    // Asks for login data
    loginDialog = new LoginDialog(
      // OK action
      new AbstractAction(message("login.button")) {
        public void actionPerformed(ActionEvent event) {
          // Both flags are reset first, so an exception path or a rejected pair can't leave an
          // earlier success in place.
          loginSuccessful = false;
          tryAgain = false;

          login = loginDialog.getLogin();
          password = loginDialog.getPassword();

          try {

            loginSuccessful = loginner.login(login, password);

            // Anti-flooding protection
            if (!loginSuccessful) {
              // This runs on the event thread, so the dialog stays unresponsive for that second
              // and attempts come at most about once a second.
              Thread.sleep(1000);
            }
          } catch (InterruptedException e) {
            // Interrupted while waiting after a failed attempt
            loginDialog.hide();
            return;
          } catch (Throwable e) {
            // We're here due to communication problem
            e.printStackTrace();

            // YES_OPTION and OK_OPTION share the value 0, so Yes sets tryAgain and leaves the
            // dialog open for another attempt; No or closing the box hides it.
            tryAgain = JOptionPane.showConfirmDialog(
              loginDialog, message("error.communicating.with.server"), message("error.dialog.caption"),
              JOptionPane.YES_NO_OPTION,
              JOptionPane.ERROR_MESSAGE
            ) == JOptionPane.OK_OPTION;

            if (!tryAgain) {
              loginDialog.hide();
            }

            return;
          }

          if (!loginSuccessful) {

            tryAgain = JOptionPane.showConfirmDialog(
              loginDialog, message("authorization.failed"), message("error.dialog.caption"),
              JOptionPane.YES_NO_OPTION,
              JOptionPane.ERROR_MESSAGE
            ) == JOptionPane.OK_OPTION;
          }

          // After a success tryAgain is false, so the dialog hides and show() returns with
          // loginSuccessful true.
          if (!tryAgain) {
            loginDialog.hide();
          }
        }
      },
      // Cancel action
      new AbstractAction(message("cancel.button")) {
        public void actionPerformed(ActionEvent event) {
          // Cancel always leaves loginSuccessful false, so the process exits, during reLogin as
          // well.
          loginSuccessful = false;
          tryAgain = false;

          loginDialog.hide();
        }
      }
    );

    // If either attribute is missing or the configured pair was rejected, the user must get
    // through the dialog before the service is registered.
    if (!loginSuccessful)
      loginIntoPCMS2();

    log.info(message("logged.in", login));
    // Reached only after a success, since loginIntoPCMS2 otherwise exits.
    registerService(null, ClientInformationService.class, this);
  }

  public void loginIntoPCMS2() {
    // show() blocks until an action hides the dialog. Closing it without a successful login ends
    // the process with exit code 0; an earlier login does not count.
    loginSuccessful = false;
    loginDialog.show();
    if (!loginSuccessful) {
      System.exit(0);
    }
  }

  public String getLogin() {
    // Shares the monitor with reLogin, so a caller waits while the dialog is open and then gets
    // the new login.
    synchronized (this) {
      return login;
    }
  }

  public String getPassword() {
    synchronized (this) {
      return password;
    }
  }

  /**
   * Holds the monitor for as long as the modal dialog is open.
   */
  public void reLogin() {
    synchronized (this) {
      loginIntoPCMS2();
    }
  }

  private final class LoginDialog extends JDialog {

    private JTextField loginField;
    private JPasswordField passwordField;
    private final Action okAction;
    private final Action cancelAction;

    public LoginDialog(Action okAction, Action cancelAction) {
      // The owner frame comes from GUIService; modality makes show() block its caller until an
      // action hides the dialog.
      super(gui.getFrame(null));
      setTitle(message("pcms2.login.dialog"));
      setModal(true);
      this.okAction = okAction;
      this.cancelAction = cancelAction;
      initGUI();

      // Centers dialog on screen
      pack();
      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      // For example a 1280-wide screen and a 400-wide dialog give x = 640 - 200 = 440.
      setLocation(size.width / 2 - getWidth() / 2, size.height / 2 - getHeight() / 2);
    }

    private final void initGUI() {
      getContentPane().setLayout(new BorderLayout());

      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      JPanel mainPanel = new JPanel(gbl);

      // Splash Image
      JLabel splashLabel = new JLabel(
        new ImageIcon(getClass().getClassLoader().getResource("resources/LoginSplashSmaller.jpg"))
      );

      gbc.fill = GridBagConstraints.BOTH;
      gbc.gridheight = 1;
      gbc.weighty = 0;
      // REMAINDER ends the row, so the splash takes a full row above the fields.
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = new Insets(0, 0, 0, 0);

      mainPanel.add(splashLabel, gbc);

      // Login Label
      JLabel loginLabel = new JLabel(message("login.label"));

      // Labels take one cell with no extra width while their fields take the rest of the row with
      // weight 1, so widening the dialog only grows the fields.
      gbc.insets = new Insets(15, 10, 0, 10);
      gbc.weightx = 0;
      gbc.gridwidth = 1;
      gbl.setConstraints(loginLabel, gbc);
      mainPanel.add(loginLabel);

      // Login Field
      loginField = new JTextField(15);

      gbc.weightx = 1;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(loginField, gbc);
      mainPanel.add(loginField);

      // Password label
      gbc.insets = new Insets(0, 10, 0, 10);

      JLabel passwordLabel = new JLabel(message("password.label"));

      gbc.weightx = 0;
      gbc.gridwidth = 1;
      gbl.setConstraints(passwordLabel, gbc);
      mainPanel.add(passwordLabel);

      // Password Field
      passwordField = new JPasswordField(15);

      gbc.weightx = 1;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(passwordField, gbc);
      mainPanel.add(passwordField);

      // OK and cancel buttons
      JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 5, 0));
      JPanel wrapperPanel = new JPanel(new FlowLayout());
      gbc.insets = new Insets(10, 0, 5, 0);

      // OK button
      JButton okButton = new JButton(okAction);
      buttonsPanel.add(okButton);
      // Enter in either field triggers the OK action.
      getRootPane().setDefaultButton(okButton);

      // Cancel button
      JButton cancelButton = new JButton(cancelAction);
      buttonsPanel.add(cancelButton);

      // Buttons wrapper
      wrapperPanel.add(buttonsPanel);

      gbc.weightx = 1;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbl.setConstraints(wrapperPanel, gbc);
      mainPanel.add(wrapperPanel);

      getContentPane().add(mainPanel);
    }

    public String getLogin() {
      return loginField.getText();
    }

    public String getPassword() {
      // JPasswordField returns a char array; it is copied into a String for SiteLoginService.
      return new String(passwordField.getPassword());
    }
  }
}
