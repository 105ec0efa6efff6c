package pcms2.services.gui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JFrame;

import pcms2.framework.Service;

/**
 * Provides access to the GUI owned by a client session. Call-backs for controlling in-depth
 * interaction with the user interface are provided through common PCMS interfaces.
 */
public interface GUIService extends Service {

	/**
	 * Adds a frame of type JComponent to the highest sizeable part of a client's GUI. For a
	 * client with a tabbed interface, the component is lead to a new tab, and the ID is used
	 * as the tab name.
	 *
	 * @param id The name under which the component should be visible
	 * @param component the component to add to the GUI
	 */
	public void addComponent(String id, JComponent component);

	/**
	 * Removes a component from the GUI of a client.
	 *
	 * @param component the frame to be removed from the GUI
	 */
	public void removeComponent(JComponent component);


	/**
	 * Adds a frame of type JComponent to the message panel
	 *
	 * @param id The name under which the component should be visible
	 * @param component the component to add to the GUI
	 */
	public void addDashboardComponent(String id, JComponent component);


	/**
	 * Removes a component from the GUI of a client.
	 *
	 * @param component the frame to be removed from the GUI
	 */
	public void removeDashboardComponent(JComponent component);

	/**
	 * Takes any AWT Component, not only a JComponent as the add and remove methods do, and returns
	 * a JFrame for it.
	 */
	public JFrame getFrame(Component mother);

}// GUIService
