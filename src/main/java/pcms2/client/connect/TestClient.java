/*
 * Adds a "Test" tab that exercises the client services by hand or in a loop. Each button calls one
 * helper once with the logged-in pair; each checkbox makes a background Runner repeat that helper.
 * The helpers log their result or any Throwable, so a failed call never ends the loop. Runner
 * hands the checked calls to the Swing event thread, where button calls run too, so no two helper
 * calls run at the same time.
 */
package pcms2.client.connect;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pcms2.framework.BaseComponent;
import pcms2.services.client.ClientInformationService;
import pcms2.services.client.ClientStandingsService;
import pcms2.services.client.LoginData;
import pcms2.services.client.LoginDataService;
import pcms2.services.client.Message;
import pcms2.services.client.MessengerService;
import pcms2.services.client.ProblemInformation;
import pcms2.services.client.SourceFile;
import pcms2.services.client.SubmitService;
import pcms2.services.client.TransportStandings;
import pcms2.services.gui.GUIService;

public class TestClient extends BaseComponent {

  // Required services
  private GUIService gui;
  /**
   * Supplies the pair each helper uses, read afresh on every call.
   */
  private ClientInformationService clientInfo;
  private LoginDataService loginDataService;
  private MessengerService messenger;
  private ClientStandingsService standingsService;
  private SubmitService submitter;

  // GUI Panels
  TestPanel testPanel;

  // CheckBoxes
  JCheckBox crazyLoginBox;
  JCheckBox crazyMessagesBox;
  JCheckBox crazyStandingsBox;
  JCheckBox crazySubmitBox;

  /**
   * Used only by submit to pick a problem.
   */
  Random random;

  {
    random = new Random();
  }

  protected void activate() throws RemoteException {
    gui = (GUIService)lookupService(null, GUIService.class);
    clientInfo = (ClientInformationService)lookupService(null, ClientInformationService.class);
    loginDataService = (LoginDataService)lookupService(null, LoginDataService.class);
    messenger = (MessengerService)lookupService(null, MessengerService.class);
    standingsService = (ClientStandingsService)lookupService(null, ClientStandingsService.class);
    submitter = (SubmitService)lookupService(null, SubmitService.class);
    // The panel, and with it the checkboxes Runner reads, must exist before the thread starts, or
    // its first pass could meet null boxes.
    testPanel = new TestPanel();
    gui.addComponent("Test", testPanel);
    context.startThread(new Runner(), "Runner", null);
  }

  // Each call is made once with the logged-in pair; what comes back, or the error, is logged.

  void loginData() {
    try {
      LoginData data = loginDataService.getLoginData(clientInfo.getLogin(), clientInfo.getPassword());
      // A null result or null problem array fails here and is logged as a failed call.
      log.info(message("login.data", data.getLogin(), data.getContestName(), data.getProblems().length));
    } catch (Throwable e) {
      log.error(message("call.failed", "getLoginData"), e);
    }
  }

  void messages() {
    try {
      List<Message> messages = messenger.getMessages(clientInfo.getLogin(), clientInfo.getPassword());
      // A null list fails on size() and is logged the same way.
      log.info(message("messages", messages.size()));
    } catch (Throwable e) {
      log.error(message("call.failed", "getMessages"), e);
    }
  }

  void standings() {
    try {
      TransportStandings standings = standingsService.getStandings(clientInfo.getLogin(), clientInfo.getPassword());
      // A null result fails on the field access and lands in the catch as a failed call.
      log.info(message("standings", standings.contestName, standings.parties.length));
    } catch (Throwable e) {
      log.error(message("call.failed", "getStandings"), e);
    }
  }

  /** Submits a small source for a random problem of the login data, in its first language. */
  void submit() {
    try {
      ProblemInformation[] problems = loginDataService.getLoginData(
          clientInfo.getLogin(), clientInfo.getPassword()).getProblems();
      // An empty problem array makes nextInt(0) throw, which is logged as a failed submit.
      ProblemInformation problem = problems[random.nextInt(problems.length)];
      // The file name is the first language's mask with every star replaced, e.g. "*.java" gives
      // "solution.java"; the content is a fixed line in the platform charset.
      List<SourceFile> sources = Collections.singletonList(new SourceFile(
          problem.languages[0].sourcesMask.replace("*", "solution"), "test submission\n".getBytes()));
      int result = submitter.submit(clientInfo.getLogin(), clientInfo.getPassword(),
          problem.alias, problem.languages[0].id, sources);
      log.info(message("submitted", problem.alias, problem.languages[0].id, result));
    } catch (Throwable e) {
      log.error(message("call.failed", "submit"), e);
    }
  }

  private class TestPanel extends JPanel {

    public TestPanel() {
      setLayout(new FlowLayout(FlowLayout.CENTER));
      // Two rows of four: the buttons fill the first row in order, the checkboxes the second.
      JPanel panel = new JPanel(new GridLayout(2, 4));

      // LoginData
      JButton button = new JButton(new AbstractAction("Login data") {
        public void actionPerformed(ActionEvent e) {
          loginData();
        }
      });
      panel.add(button);

      // Messages
      button = new JButton(new AbstractAction("Messages") {
        public void actionPerformed(ActionEvent e) {
          messages();
        }
      });
      panel.add(button);

      // Standings
      button = new JButton(new AbstractAction("Standings") {
        public void actionPerformed(ActionEvent e) {
          standings();
        }
      });
      panel.add(button);

      // Submit
      button = new JButton(new AbstractAction("Submit") {
        public void actionPerformed(ActionEvent e) {
          submit();
        }
      });
      panel.add(button);

      // Crazy CheckBoxes
      crazyLoginBox = new JCheckBox("Continious LoginData");
      panel.add(crazyLoginBox);

      crazyMessagesBox = new JCheckBox("Continious Messages");
      panel.add(crazyMessagesBox);

      crazyStandingsBox = new JCheckBox("Continious Standings");
      panel.add(crazyStandingsBox);

      crazySubmitBox = new JCheckBox("Continious Submit");
      panel.add(crazySubmitBox);

      add(panel);
    }
  }

  private class Runner implements Runnable {
    private int i = 0;
    /**
     * Starts at 0, so the first pass with the submit box checked submits at once.
     */
    private long nextSubmit = 0;

    public void run() {
      while (true) {
        try {

          // invokeAndWait blocks until the event thread has run this task, so each iteration waits
          // for earlier Swing events to be processed before pausing. The checked boxes' calls run
          // there, the submit no more often than once a second.
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
              if (crazyLoginBox.isSelected()) loginData();
              if (crazyMessagesBox.isSelected()) messages();
              if (crazyStandingsBox.isSelected()) standings();
              if (crazySubmitBox.isSelected() && System.currentTimeMillis() >= nextSubmit) {
                // The deadline counts from the start of the submit: one starting at 5000 ms allows
                // the next from 6000 ms, or right away if this one ran longer.
                nextSubmit = System.currentTimeMillis() + 1000;
                submit();
              }
            }
          });

          // A 10 ms pause between passes; an interrupt here or during invokeAndWait ends the
          // thread.
          Thread.currentThread().sleep(10);

        } catch (InterruptedException e) {
          return;
        } catch (InvocationTargetException e) {
        }
      }
    }
  }
}
