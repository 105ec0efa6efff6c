/*
 * Builds the client's single frame, with a tabbed pane in the centre and a vertically stacked
 * dashboard panel at the bottom, and offers it to other components as the GUIService. activate()
 * must run before any add or remove call, since those use the tabs and dashboard fields that it
 * creates; passivate() disposes the frame.
 */
package pcms2.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pcms2.framework.BaseComponent;
import pcms2.services.gui.GUIService;

/**
 * The client's main window: a tab for each component added, and a dashboard below the tabs.
 * Closing the window ends the program.
 */
public class MainWindow extends BaseComponent implements GUIService {

	private JFrame frame;
	private JTabbedPane tabs;
	private JPanel dashboard;

	protected void activate() {
		frame = new JFrame(message("window.title"));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		tabs = new JTabbedPane();
		dashboard = new JPanel();
		dashboard.setLayout(new BoxLayout(dashboard, BoxLayout.Y_AXIS));
		frame.getContentPane().add(tabs, BorderLayout.CENTER);
		frame.getContentPane().add(dashboard, BorderLayout.SOUTH);
		frame.setSize(900, 600);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		// Registered under the null id only after the frame is shown, so only components placed
		// later in the start file can look it up while they activate.
		registerService(null, GUIService.class, this);
	}

	protected void passivate() {
		if (frame != null)
			frame.dispose();
	}

	/**
	 * The id becomes the tab's title; on the dashboard it becomes the component's Swing name
	 * instead.
	 */
	public void addComponent(String id, JComponent component) {
		tabs.addTab(id, component);
	}

	public void removeComponent(JComponent component) {
		tabs.remove(component);
	}

	public void addDashboardComponent(String id, JComponent component) {
		component.setName(id);
		dashboard.add(component);
		dashboard.revalidate();
	}

	public void removeDashboardComponent(JComponent component) {
		dashboard.remove(component);
		dashboard.revalidate();
	}

	/** The one frame of the client, whatever the component asking for it. */
	public JFrame getFrame(Component mother) {
		return frame;
	}

}
