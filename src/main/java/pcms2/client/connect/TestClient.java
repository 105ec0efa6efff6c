package pcms2.client.connect;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pcms2.framework.BaseComponent;
import pcms2.services.gui.GUIService;

/**
 * Adds a Test tab with four buttons and four checkboxes, and starts a background Runner thread
 * once activated.
 */
public class TestClient extends BaseComponent {

  // Required services
  private GUIService gui;

  // GUI Panels
  TestPanel testPanel;

  // CheckBoxes
  JCheckBox crazyLoginBox;
  JCheckBox crazyMessagesBox;
  JCheckBox crazyStandingsBox;
  JCheckBox crazySubmitBox;

  Random random;

  {
    random = new Random();
  }

  protected void activate() throws RemoteException {
    gui = (GUIService)lookupService(null, GUIService.class);
    testPanel = new TestPanel();
    gui.addComponent("Test", testPanel);
    context.startThread(new Runner(), "Runner", null);
  }

  private class TestPanel extends JPanel {

    public TestPanel() {
      setLayout(new FlowLayout(FlowLayout.CENTER));
      // Two rows of four cells: the buttons fill the first row and the checkboxes the second, in
      // the order they are added.
      JPanel panel = new JPanel(new GridLayout(2, 4));

      // LoginData
      JButton button = new JButton(new AbstractAction("Login data") {
        public void actionPerformed(ActionEvent e) {
        }
      });
      panel.add(button);

      // Messages
      button = new JButton(new AbstractAction("Messages") {
        public void actionPerformed(ActionEvent e) {
        }
      });
      panel.add(button);

      // Standings
      button = new JButton(new AbstractAction("Standings") {
        public void actionPerformed(ActionEvent e) {
        }
      });
      panel.add(button);

      // Submit
      button = new JButton(new AbstractAction("Submit") {
        public void actionPerformed(ActionEvent e) {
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
    private long nextSubmit = 0;

    public void run() {
      while (true) {
        try {

          // invokeAndWait blocks until the event thread has run this task, so each iteration waits
          // for earlier Swing events to be processed before pausing.
          SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
          });

          // sleep is static, so calling it through currentThread() still pauses this Runner thread
          // for 10 ms.
          Thread.currentThread().sleep(10);

        } catch (InterruptedException e) {
        } catch (InvocationTargetException e) {
        }
      }
    }
  }
}
