/*
 * Runs a background thread that polls the messenger service for this client's messages and shows
 * them in a table, newest on top. Each poll rebuilds the table only when the list differs. Any
 * message not yet confirmed is popped up and then confirmed with the server, with retries.
 * Messages whose text starts with a notification prefix are parsed into problem, attempt, outcome
 * and test fields. Those fields are shown in a modal dialog, with the outcome colored by whether
 * it is in the configured accepted set. Failed confirmations are remembered in a shared set, so
 * the same message is not popped up again on the next poll.
 */
package pcms2.client.msg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import pcms2.framework.BaseComponent;
import pcms2.framework.IThread;
import pcms2.framework.config.ConfigurationException;
import pcms2.framework.util.Duration;
import pcms2.services.client.AuthorizationFailedException;
import pcms2.services.client.ClientInformationService;
import pcms2.services.client.LoginData;
import pcms2.services.client.LoginDataService;
import pcms2.services.client.Message;
import pcms2.services.client.MessengerService;
import pcms2.services.client.ProblemInformation;
import pcms2.services.gui.GUIService;

/**
 * Does confirmation of notification messages, allows viewing the list of all messages etc.
 * @component
 */
public class Messenger extends BaseComponent 
{
	private GUIService gui;
	
	/**
	 * Built in activate after the services are looked up, because its constructor builds the
	 * notification dialog on the GUI frame.
	 */
	private MessengerPanel panel;
	
	/** The information about the client. */
	private ClientInformationService clientInfo;
	
	/** Provides additional information about problems. */
	private LoginDataService loginDataManager;
	
	/** Access to messages. */
	private MessengerService msgCenter;
		
	/** The refresher thread. */
	private IThread refresher;
	
	/**
	 * Number of times the program will try to send the confirmation to the server if failed.
	 */
	private static final int CONFIRM_RETRY_COUNT = 5;
	
	/**
	 * The interval between subsequent attempts for sending the confirmation.
	 */
	private static final long CONFIRM_RETRY_INTERVAL = Duration.parseMillis("1s");
	
	/** The configuration parameter, defining the oucome types that are considered positive. */
	private static final String ACCEPTED_OUTCOMES_PARAMETER = "accepted-outcomes";
	
	/** The set of outcomes that are considered positive. */
	private Set acceptedOutcomes;
	
	/** The configuration parameter specifying the color of the accepted outcome. */ 
	private static final String ACCEPTED_COLOR_PARAMETER = "accepted-color";
	
	/** The configuration parameter specifying the color of the rejected outcome. */
	private static final String REJECTED_COLOR_PARAMETER = "rejected-color";
	
	/** The color used to display accepted outcomes. */
	private Color acceptedColor;
	
	/** The color used to display rejected outcomes. */
	private Color rejectedColor;
	
	/** The recommended period of the messages refresh. If this is not 0, it
	 * is used instead of refreshPeriod, configured in the configuration. */
	private long serverRecommendedRefreshPeriod;
		
	/** The configuration parameter specifying how often to refresh. */
	private static final String REFRESH_PERIOD_ATTRIBUTE = "refresh-period";
	
	/** Period of refresh of the messages list */
	private long refreshPeriod;
	
	/** 
	 * Messages, for which confirmation is not yet sent (they should be tried to 
	 * be confirmed nevertheless.
	 */
	private Set pendingMessages;
	
	/**
	 * The order matters: gui must be set before the panel is built, and the refresher starts last,
	 * so its first poll finds the panel, colors and pending set ready.
	 */
	protected void activate() throws ConfigurationException
	{
		gui = (GUIService)lookupService(null, GUIService.class);
		clientInfo = (ClientInformationService)lookupService(null, ClientInformationService.class);
		msgCenter = (MessengerService)lookupService(null, MessengerService.class);
		loginDataManager = (LoginDataService)lookupService(null, LoginDataService.class);
		
		panel = new MessengerPanel();
		
		// Outcomes are split on spaces, commas and semicolons, so "OK, AC" yields {"OK", "AC"}.
		// With the empty default the set stays empty, and every outcome is later drawn in the
		// rejected color.
		StringTokenizer outcomeTokens = new StringTokenizer(config.getString(ACCEPTED_OUTCOMES_PARAMETER, ""), " ,;");
		acceptedOutcomes = new HashSet();
		while(outcomeTokens.hasMoreTokens())
			acceptedOutcomes.add(outcomeTokens.nextToken());
		
		acceptedColor = readColor(config.getString(ACCEPTED_COLOR_PARAMETER));
		rejectedColor = readColor(config.getString(REJECTED_COLOR_PARAMETER));
		
		refreshPeriod = config.getDuration(REFRESH_PERIOD_ATTRIBUTE);
		pendingMessages = new HashSet();
		gui.addComponent(message("messenger.title"), panel);
		
		refresher = context.startThread(new Refresher(refreshPeriod), "Refresher", null);		
	}
	
	/**
	 * Only "0x"-prefixed hex is accepted; "0x00FF00" becomes substring "00FF00", parsed base 16
	 * into pure green. Text without the prefix raises ConfigurationException, while non-hex digits
	 * after it make parseInt throw NumberFormatException.
	 */
	private Color readColor(String text) throws ConfigurationException
	{
		if(!text.startsWith("0x"))
			throw new ConfigurationException(message("hex.number.expected", text));
		return new Color(Integer.parseInt(text.substring(2), 16));		
	}
		
	/**
	 * Null checks let this run even when activate stopped partway.
	 */
	protected void passivate()
	{
		if(gui != null)
			gui.removeComponent(panel);
		if(refresher != null)
		{
			// The refresher ends either on the isInterrupted check or on the InterruptedException
			// from its sleep; joinForce then waits for it.
			refresher.interrupt();
			refresher.joinForce();
		}
	}

	/**
	 * Fetches login data on every call and searches its problems linearly by exact alias. It
	 * returns the localized full name on a match, or the alias unchanged when nothing matches or
	 * authorization fails.
	 */
	private String resolveProblem(String alias)
	{
		try
		{
			LoginData data = 
				loginDataManager.getLoginData(clientInfo.getLogin(), clientInfo.getPassword());
			ProblemInformation[] pis = data.getProblems();
			for(int i = 0; i < pis.length; i++)
				if(pis[i].alias.equals(alias))
					return message("problem.full.name", pis[i].alias, pis[i].name);
			return alias;
		}
		catch(AuthorizationFailedException e)
		{
			return alias;
		}
	}
	
	/**
	 * The table keeps messages in service order but displays them reversed; row r maps to list
	 * index size - r - 1. With three messages, row 0 shows index 2.
	 */
	private class MessengerPanel extends JPanel
	{
		JTable table;
		MessengerTableModel dataModel;

		/**
		 * A special type of message, telling what have happened with user's submission.
		 * The message is displayed in a specific dialog for that matter.
		 */
		private final static String NOTIFY_MESSAGE_TYPE = "$NOTIFY:"; 
		
		/**
		 * Special dialog for displaying evaluation information.
		 */
		NotificationDialog notificationDialog;
		
		public MessengerPanel()
		{
	        setLayout(new BorderLayout());
	        setBorder(new EmptyBorder(5, 5, 5, 5));
	        
	        dataModel = new MessengerTableModel();
	        table = new JTable(dataModel);        
	        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	        table.setRowSelectionAllowed(true);
	        table.setColumnSelectionAllowed(false);
	        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	        table.addMouseListener(new MouseAdapter()
	        {
	            public void mouseClicked(MouseEvent e) 
	            {
	            	if(e.getClickCount() >= 2 && table.getSelectedRow() != -1)
                        showMessage(((MessageWrapper)dataModel.messages.get(dataModel.messages.size() - table.getSelectedRow() - 1)).message);
	            }
	        });
	        
	        adjustColumnsSizes();
	        add(new JScrollPane(table, 
                    ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
                    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
	        
	        notificationDialog = new NotificationDialog();
		}
		
		/**
		 * Measures each time cell with the column's renderer and pins column 0 to the widest plus
		 * 10 pixels, so the message column gets the rest. With no rows the width is 10. It must
		 * rerun after each model swap so new rows are measured.
		 */
		private void adjustColumnsSizes()
		{
			int rcount = table.getRowCount();
			TableColumn column = table.getColumn(table.getColumnName(0));
			TableCellRenderer tcr = column.getCellRenderer();
			if (tcr == null)
				tcr = table.getDefaultRenderer(table.getColumnClass(0));
			int w = 0;
			for(int i = 0; i < rcount; i++)
			{
				Component comp = tcr.getTableCellRendererComponent(
						table, dataModel.getValueAt(i, 0), false, false, i, 0);
				int cw = (int)comp.getPreferredSize().getWidth();
				if(cw > w)
					w = cw;
			}
			
	    	column.setMinWidth(w + 10);
	    	column.setMaxWidth(w + 10);
	    	column.setPreferredWidth(w + 10);
		}
	
		/**
		 * Applies messages from the messages center.
		 * @param messages Messages received from the server.
		 */
		public void applyMessages(List<Message> messages)
		{
			// Cache old messages - to reduce the amount of data changes
			List newMessages = new ArrayList();
			List oldMessages = dataModel.messages;

			boolean changed = messages.size() != oldMessages.size();
			
			int i = 0;
			for(Iterator it = messages.iterator(); it.hasNext(); i++)
			{
				Message message = (Message)it.next();
				
				if(!changed)
				{
					MessageWrapper mw = (MessageWrapper)oldMessages.get(i);
					if(message.text.equals(mw.message.text) &&
					   message.time.equals(mw.message.time) &&
					   message.confirmed == mw.message.confirmed)
						newMessages.add(mw);
					else
					{
						newMessages.add(new MessageWrapper(message));	   
						changed = true;
					}
				}
				else
					newMessages.add(new MessageWrapper(message));
			}
			
			// Change data model
			if(changed)
				synchronized(dataModel)
				{
					// The swap, resize and change event run on the event dispatch thread, after
					// this method may already have moved on to confirming.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
					        dataModel.messages = newMessages;
					        adjustColumnsSizes();
					        dataModel.fireTableDataChanged();
						}
					});
					
				}
					
			// When all messages are rendered, confirm those, that 
			// have not been confirmed yet
			for(Iterator it = messages.iterator(); it.hasNext();)
			{
				Message message = (Message)it.next();
				if(!message.confirmed)
					confirmMessage(message);
			}
		}

		/**
		 * The pending set matches on text and time, so a message whose earlier confirmation failed
		 * is not shown again. A message with empty text is never shown but is still confirmed. The
		 * popup is modal, so this thread waits until the user closes it before sending the
		 * confirmation.
		 */
		private void confirmMessage(Message message)
		{
			PendingMessage pendingMessage = new PendingMessage(message);
			
			log.info(message("confirming.message", message.text));
			
			boolean success = false;			
			
			// If the message has not been shown yet, show it

			if(message.text.length() != 0 && 
			   !pendingMessages.contains(pendingMessage))
        		showMessage(message);
        			
			// Up to five attempts. Each authorization failure triggers a re-login and a one-second
			// pause. Any other exception leaves this method and is caught by the refresher's loop.
			for(int i = 0; i < CONFIRM_RETRY_COUNT; i++)
			{
				try
				{
					msgCenter.confirmMessage(
							clientInfo.getLogin(),
							clientInfo.getPassword(),
							message.id);
					
					success = true;
					break;
				}
				catch(AuthorizationFailedException e)
				{
					clientInfo.reLogin();
					try
					{
						Thread.sleep(CONFIRM_RETRY_INTERVAL);
					}
					catch(InterruptedException ie)
					{
						// Keeps the interrupt for the refresher, which stops on it
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			
			// After five failed attempts or an interrupt, the message stays pending and is retried
			// on the next poll without another popup.
			if(!success)
				pendingMessages.add(pendingMessage);
			else
				pendingMessages.remove(pendingMessage);
		}
	
        /**
         * Text starting with the notification prefix goes to the evaluation dialog; anything else
         * goes to a plain information box.
         */
        private void showMessage(Message message)
        {
            if(message.text.startsWith(NOTIFY_MESSAGE_TYPE))
                showNotification(message.text);
            else
                JOptionPane.showMessageDialog(panel,
                        message.text,
                        message("information.dialog.title"),
                        JOptionPane.INFORMATION_MESSAGE);                
        }

        private void showNotification(String text)
		{
            notificationDialog.show(parseNotification(text));
		}

        /**
         * Expects prefix:problem:attempt:outcome:test. For "$NOTIFY:A:3:WA:7", the first cut
         * leaves "A:3:WA:7", then "A", "3" and "WA" are taken in turn, and the rest, "7", is the
         * test. The test part keeps any further colons. With fewer than four colons, substring(0,
         * -1) throws StringIndexOutOfBoundsException.
         */
        private EvaluationResult parseNotification(String text)
        {
            text = text.substring(text.indexOf(':') + 1);
            String problem = text.substring(0, text.indexOf(':'));
            text = text.substring(text.indexOf(':') + 1);
            String attempt = text.substring(0, text.indexOf(':'));
            text = text.substring(text.indexOf(':') + 1);
            String outcome = text.substring(0, text.indexOf(':'));
            text = text.substring(text.indexOf(':') + 1);
            String testNo = text;
            // A test number of 0 means no test
            if("0".equals(testNo))
                testNo = null;
            return new 
                EvaluationResult(
                        problem,
                        attempt,
                        outcome,
                        testNo);
        }


		/**
		 * Row count and cell reads lock the model, and the list reference itself is swapped on the
		 * event thread.
		 */
		private class MessengerTableModel extends AbstractTableModel
        {
			private List messages;
			
			public MessengerTableModel()
			{
				messages = new ArrayList();
			}
			
            public int getRowCount() 
            {
            	int size;
            	synchronized(this)
	            {
	            	size = messages.size();
	            }
                return size;
            }
            
            public int getColumnCount() 
            {
                return 2;
            }
            
            public String getColumnName(int column)
            {
            	if(column == 0)
            		return message("time.column");
            	else
            		return message("message.column");
            }
            
            /**
             * Formats only the time of day, for example 14:05:09. It is also used when wrappers
             * are built on the refresher thread.
             */
            public final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		    
		    public Object getValueAt(int rowIndex, int columnIndex) 
            {
		    	synchronized(this)
		    	{
			    	// Reversed so the last message in the list appears in row 0.
			    	MessageWrapper msg = (MessageWrapper)messages.get(messages.size() - rowIndex - 1);
	                if(columnIndex == 0)
	                	return msg.time;
	                else
                    {
                        return msg.msg;
                    }
		    	}		                		        
            }
        }		
		
		/**
		 * Holds the display strings computed once per message, so unchanged messages reused by
		 * applyMessages are not formatted or parsed again.
		 */
		private class MessageWrapper
		{
			public final String time;
			public String msg;
			public final Message message;
			public MessageWrapper(Message message)
			{
				this.message = message;
				time = dataModel.sdf.format(message.time);
                msg = message.text;
				// Notification text is replaced by a localized summary, choosing the no-test form
				// when the test number was 0.
				if(msg.startsWith(NOTIFY_MESSAGE_TYPE))
				{
					EvaluationResult er = parseNotification(msg);
					if(er.testNo != null)
						msg = message("notification.message", 
							er.problem, er.attempt, er.outcome, er.testNo);						
					else
						msg = message("notification.message.no.test", 
							er.problem, er.attempt, er.outcome);
				}
			}
		}
	}
	
	/**
	 * A null testNo means the evaluation named no test.
	 */
	private static final class EvaluationResult
	{
		public String problem;
		public String attempt;
		public String outcome;
		public String testNo;
		
		public EvaluationResult(String problem, String attempt, String outcome, String testNo)
		{
			this.problem = problem;
			this.attempt = attempt;
			this.outcome = outcome;
			this.testNo = testNo;
		}
	}

	/**
	 * The class implementing the dialog that pops up upon submission evaluation.
	 */
	private class NotificationDialog extends JDialog
	{
		private JTextField problemField;
		private JTextField attemptField;
		private JTextField outcomeField;
		private JTextField testNoField;
		
		private JLabel testNoLabel;
		private Font fieldsFont;
				
		public NotificationDialog()
		{
			super(gui.getFrame(null));
			
			setTitle(message("message"));
			setModal(true);
			
			java.awt.GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.BOTH;
			gbc.insets = new Insets(10, 10, 10, 10);
			
			getContentPane().setLayout(gbl);
			
			fieldsFont = new Font("monospaced", Font.BOLD, 12);
			
			// Fields
			
			gbc.weightx = 1.0;
			// REMAINDER ends a grid row, so each label and field pair forms one row. Only fields
			// get weightx 1, so they take any extra width.
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			JLabel evaluationResultLabel = new JLabel(message("evaluation.result.label"));
			getContentPane().add(evaluationResultLabel, gbc);					
			
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(0, 10, 2, 10);
			JLabel problemLabel = new JLabel(message("message.dialog.problem.label"));
			getContentPane().add(problemLabel, gbc);
			
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			problemField = new JTextField();
			problemField.setEditable(false);
			problemField.setFont(fieldsFont);
			getContentPane().add(problemField, gbc);
			
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			JLabel attemptLabel = new JLabel(message("message.dialog.attempt.label"));
			getContentPane().add(attemptLabel, gbc);
			
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			
			attemptField = new JTextField();
			attemptField.setEditable(false);
			attemptField.setFont(fieldsFont);
			getContentPane().add(attemptField, gbc);
						
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(0, 10, 2, 10);
			JLabel outcomeLabel = new JLabel(message("message.dialog.outcome.label"));
			getContentPane().add(outcomeLabel, gbc);
			
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;			
			
			outcomeField = new JTextField();
			outcomeField.setEditable(false);
			outcomeField.setFont(fieldsFont);
			getContentPane().add(outcomeField, gbc);
			
			gbc.weightx = 0.0;
			gbc.gridwidth = 1;
			gbc.insets = new Insets(0, 10, 0, 10);			
			testNoLabel = new JLabel(message("message.dialog.testno.label"));
			getContentPane().add(testNoLabel, gbc);
			
			gbc.weightx = 1.0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;			
			
			testNoField = new JTextField();
			testNoField.setEditable(false);
			testNoField.setFont(fieldsFont);
			getContentPane().add(testNoField, gbc);
						
			JPanel wrapperPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
			
			JButton okButton = new JButton(new AbstractAction(message("ok.button"))
			{
				public void actionPerformed(ActionEvent e)
				{
					hide();
				}				
			});			
			
			wrapperPanel.add(okButton);
			
			gbc.insets = new Insets(10, 10, 10, 10);
			getContentPane().add(wrapperPanel, gbc);
			
			// Makes Enter press OK and close the dialog.
			getRootPane().setDefaultButton(okButton);
		}
		
		/**
		 * Sets the text to all text fields in the dialog and shows it.
		 */
		public void show(EvaluationResult result)
		{
			problemField.setText(resolveProblem(result.problem));
			attemptField.setText(result.attempt);
			outcomeField.setText(result.outcome);
			// With no test number, both the test label and field are hidden, and pack below
			// shrinks the dialog to match.
			if(result.testNo == null)
			{
				testNoField.setVisible(false);
				testNoLabel.setVisible(false);
			}
			else
			{
				testNoField.setVisible(true);
				testNoLabel.setVisible(true);
				testNoField.setText(result.testNo);
			}
				
			
			// Matching is exact and case-sensitive against the configured tokens.
			if(acceptedOutcomes.contains(result.outcome))
				outcomeField.setForeground(acceptedColor);
			else
				outcomeField.setForeground(rejectedColor);
			
			// Adjust the component so that everything would be visible
			pack();
			
			// Center the dialog at the main component screen
			Rectangle r = panel.getTopLevelAncestor().getBounds();
			// Centers over the panel's window. A window at x 100 and width 800, with a 300-wide
			// dialog, gives x = 100 + 400 - 150 = 350.
			setLocation(r.x + r.width / 2 - this.getWidth() / 2, 
						r.y + r.height / 2 - this.getHeight() / 2);			
			gui.getFrame(null).toFront();
			
			show();						
		}
	}
	
	private class Refresher implements Runnable
	{
		private final long refreshPeriod;

		public Refresher(long refreshPeriod)
		{
			this.refreshPeriod = refreshPeriod;
		}
		
		/**
		 * A failed authorization re-logs in and polls again at once, without sleeping. Any other
		 * error is printed, and the loop sleeps before the next poll. A nonzero server-recommended
		 * period overrides the configured one. An interrupt during sleep ends the thread.
		 */
		public void run()
		{
			try
			{
				while(!Thread.currentThread().isInterrupted())
				{
					try
					{
						List<Message> messages = msgCenter.getMessages(
								clientInfo.getLogin(),
								clientInfo.getPassword());				
	
						panel.applyMessages(messages);
					}
					catch(AuthorizationFailedException e)
					{
						// Retry right away after logging in again
						clientInfo.reLogin();
						continue;
					}
					catch(Throwable t)
					{
						t.printStackTrace();
					}
					Thread.sleep(
							serverRecommendedRefreshPeriod == 0 ? refreshPeriod : serverRecommendedRefreshPeriod);
				}
			}
			catch(InterruptedException e)
			{
				// Nothing needed
			}			
		}
	}

	/**
	 * Wraps a message for the pending set. Identity is text plus time, ignoring id and confirmed
	 * state, so a message seen again on the next poll matches its earlier entry.
	 */
	private static final class PendingMessage
	{
		private final Message msg;

		public PendingMessage(Message msg)
		{
			this.msg = msg;
		}
		
		public boolean equals(Object o)
		{
			if(!(o instanceof PendingMessage))
				return false;
			PendingMessage pendingMessage = (PendingMessage)o;
			if(!msg.text.equals(pendingMessage.msg.text))
				return false;
			if(!msg.time.equals(pendingMessage.msg.time))
				return false;
			
			return true;
		}
		
		public int hashCode()
		{
			// Combines the same two fields equals compares, so equal pending messages always hash
			// alike.
			return msg.text.hashCode() * 31 + msg.time.hashCode();
		}
	}
}
