/*
 * Builds a Swing tab that shows contest standings as a table and keeps it current from a
 * background worker thread. activate reads the configuration, looks up the services for the chosen
 * mode and loads colours and fonts into the shared properties map. Only then does it build the
 * MonitorPanel, whose constructor and renderers read that map. Each cycle the Worker fetches
 * either full Standings (direct mode) or TransportStandings (client mode) and passes them to
 * MonitorPanel.setStandings; that method builds cell texts, ranks and group numbers off the event
 * thread, then swaps them into MonitorTableModel through SwingUtilities.invokeLater. The renderers
 * colour each problem cell from the first character of its text under the ICPC or IOI model, and
 * passivate removes the tab and stops the worker.
 */
package pcms2.client.monitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import pcms2.framework.BaseComponent;
import pcms2.framework.IThread;
import pcms2.framework.config.Configuration;
import pcms2.framework.config.ConfigurationException;
import pcms2.framework.util.collections.Matrix;
import pcms2.services.client.ClientInformationService;
import pcms2.services.client.ClientStandingsService;
import pcms2.services.client.ICPCStandings;
import pcms2.services.client.IOIStandings;
import pcms2.services.client.LoginData;
import pcms2.services.client.LoginDataService;
import pcms2.services.client.TransportStandings;
import pcms2.services.etc.ProblemRef;
import pcms2.services.gui.GUIService;
import pcms2.services.scoring.CalculationResult;
import pcms2.services.scoring.RunDescription;
import pcms2.services.scoring.SessionStandings;
import pcms2.services.scoring.Standings;
import pcms2.services.scoring.StandingsGeneratorService;
import pcms2.services.site.Clock;

/**
 * Компонент таблицы результатов.
 *
 * Конфигурационные свойства:
 *
 *         caption - заголовок вкладки
 *
 *         show-time - показывать время представления решений или нет
 *
 *         allow-horizontal-scrolling - если "false" или не указано, таблица результатов
 *         подгоняется под ширину окна; если "true", ширина столбцов не подгоняется
 *         и появляется горизонтальная прокрутка.
 *
 *         mode - "direct"/"client"
 *         refresh-period - период опроса
 *
 *         если "direct":
 *              contest - соревнование для вывода
 *
 *         если "client":
 *              try-to-guess-my-session
 *
 *         properties+ - свойства цветов и шрифтов
 *
 */
public class Monitor extends BaseComponent
{
    /**
     * Value of one problem cell: the status text that the renderers classify and display, plus the
     * formatted time shown under it when times are on. Non-problem cells hold plain Strings
     * instead, which is why MainCellRenderer tests instanceof rather than trusting the column.
     */
    private static final class CellInfo
    {
        /**
         * Status text such as ".", "+", "+2", "-3" or "?1" for ICPC, or ".", "?" or a number for
         * IOI, which the classifiers read by its first character.
         */
        public String line;
        /**
         * Time formatted by formatTime, or an empty string when the problem has no accepted (ICPC)
         * or submitted (IOI transport) result.
         */
        public String time;
    }

    /** Панель таблицы результатов. */
    private class MonitorPanel extends JPanel
    {
        /** ICPC */
        public final static int ICPC_SCORING_MODEL = 0;

        /** IOI */
        public final static int IOI_SCORING_MODEL = 1;

        /**
         * Конструктор.
         * @param showTime показывать или нет время представления решений команды
         */
        private MonitorPanel(boolean showTime)
        {
            // Only showTime, the comment and the highlighted row are set here; scoringModel,
            // termColumns and fromBottom get their values on the first setStandings, and until
            // then the model reports zero rows. myRow -1 means no row is highlighted, since real
            // row indexes start at 0.
            this.showTime = showTime;
            standingsComment = null;
            myRow = -1;

            // Layout: a NORTH block with three read-only info fields (contest, status, last
            // accepted run) beside the show-time checkbox, and the standings table in a scroll
            // pane in the CENTER.
            setLayout(new BorderLayout());
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();

            JPanel panel = new JPanel(gbl);
            JPanel wrapper = new JPanel(new BorderLayout());

            // Labels take no extra width (weightx 0) while each text field stretches (weightx 1);
            // GridBagConstraints.REMAINDER on the field closes the grid row, so the next label
            // starts a new line.
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridheight = 1;
            gbc.insets = new Insets(2, 5, 2, 5);

            gbc.weightx = 0.0;
            gbc.gridwidth = 1;
            JLabel label = new JLabel(message("contest.label"));
            panel.add(label, gbc);

            gbc.weightx = 1.0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            contestNameField = new JTextField();
            contestNameField.setForeground(Color.black);
            contestNameField.setEditable(false);
            // INFO_FONT must already be in properties at this point, so activate fills the map
            // before constructing this panel.
            contestNameField.setFont((Font) properties.get(INFO_FONT));
            panel.add(contestNameField, gbc);

            gbc.weightx = 0.0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            label = new JLabel(message("status.label"));
            panel.add(label, gbc);

            gbc.weightx = 1.0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            statusField = new JTextField();
            statusField.setForeground(Color.black);
            statusField.setEditable(false);
            statusField.setFont((Font) properties.get(INFO_FONT));
            panel.add(statusField, gbc);

            gbc.weightx = 0.0;
            gbc.gridwidth = 1;
            label = new JLabel(message("last.success.label"));
            panel.add(label, gbc);

            gbc.weightx = 1.0;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            lastSuccessField = new JTextField();
            lastSuccessField.setEditable(false);
            lastSuccessField.setFont((Font) properties.get(INFO_FONT));
            panel.add(lastSuccessField, gbc);

            wrapper.add(panel, BorderLayout.CENTER);

            // Three equal grid rows with two empty filler panels keep the checkbox in the top
            // third, level with the first info row instead of stretched over all three.
            panel = new JPanel(new GridLayout(3, 1));
            // Toggling the box runs on the event thread as a Swing action and goes through
            // setShowTime, which reloads the properties set for the new mode and swaps the
            // problem-cell renderer.
            showTimeCheckBox = new JCheckBox(new AbstractAction(message("show.time.checkbox")) {
                public void actionPerformed(ActionEvent e)
                {
                    setShowTime(showTimeCheckBox.isSelected());
                }
            });
            showTimeCheckBox.setSelected(showTime);

            panel.add(showTimeCheckBox);
            panel.add(new JPanel());
            panel.add(new JPanel());

            wrapper.add(panel, BorderLayout.EAST);
            wrapper.setBorder(new EmptyBorder(5, 5, 5, 5));

            add(wrapper, BorderLayout.NORTH);

            dataModel = new MonitorTableModel();
            table = new JTable(dataModel);
            // String.class covers id, party and the total columns, and also the problem columns
            // while showTime is off, because getColumnClass reports CellInfo only when times are
            // shown.
            table.setDefaultRenderer(String.class, new MainCellRenderer());
            if (showTime)
                table.setDefaultRenderer(CellInfo.class, new MainCellRendererWithTime());
            else
                table.setDefaultRenderer(CellInfo.class, new MainCellRenderer());
            table.setShowHorizontalLines(false);
            table.setShowVerticalLines(false);
            // allowHorizontalScrolling is an outer field read here, so activate sets it before
            // this constructor runs. With AUTO_RESIZE_OFF columns keep their own widths and the
            // scroll pane gains a horizontal bar.
            if (allowHorizontalScrolling)
                table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            else
                table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS); // => to avoid horizontal scrolling
            // Zero spacing plus hidden grid lines lets each row's background colour run unbroken
            // across the row.
            table.setIntercellSpacing(new Dimension(0, 0));

            JTableHeader header = table.getTableHeader();
            header.setReorderingAllowed(false);
            // Columns cannot be dragged to new positions or widths, because resizeColumnsAndRows
            // and the renderers rely on fixed column indexes (1 is party, the last ones are the
            // totals).
            header.setResizingAllowed(false);
            header.setDefaultRenderer(new HeaderCellRenderer());

            JScrollPane scroller = new JScrollPane(table);
            add(scroller, BorderLayout.CENTER);

            // Column limits and row height are recomputed whenever the panel changes size, in
            // addition to after every data update.
            addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e)
                {
                    resizeColumnsAndRows();
                }
            }
            );
        }

        /**
         * Закачка результатов в таблицу.
         * @param st результаты
         */
        public void setStandings(Standings st)
        {
            // Runs on the worker thread in direct mode. The summary strings are built first, the
            // model then computes its new data, and the text fields are filled on the event thread
            // afterwards; a null last accepted run shows the no-success message.
            RunDescription lastSuccessRunDesc = st.getLastAcceptedRun();
            if (lastSuccessRunDesc == null)
            {
                lastSuccessString = message("monitor.no.last.success");
            }
            else
            {
                SessionStandings[] ss = st.getStandings();
                ProblemRef[] ps = st.getProblems();
                int bests = 0;
                // Linear scans find the row index of the last accepted run's party and the index
                // of its problem; when several entries match, the last one wins, and when none
                // matches the index stays 0.
                for (int i = 0; i < ss.length; ++i)
                {
                    SessionStandings s = ss[i];
                    if (s.getSessionAlias().equals(lastSuccessRunDesc.getSessionAlias()))
                        bests = i;
                }
                int bestp = 0;
                for (int i = 0; i < ps.length; ++i)
                {
                    ProblemRef p = ps[i];
                    if (p.getAlias().equals(lastSuccessRunDesc.getProblemAlias()))
                        bestp = i;
                }
                lastSuccessString = message("monitor.last.success",
                            ss[bests].getPartyName(),
                            ps[bestp].getAlias(),
                            ps[bestp].getName(),
                            formatTime(lastSuccessRunDesc.getTime()));
            }
            // statusString and lastSuccessString are fields filled before invokeLater, so the
            // queued Runnable shows the values computed for this update.
            initStatusString(st.getClock());
            dataModel.setStandings(st);
            // Swing components are touched only on the event thread. dataModel.setStandings queued
            // its own swap just before this, so by the time this Runnable runs the model already
            // holds the new rows and resizeColumnsAndRows measures them.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    contestNameField.setText(st.getContestName());
                    lastSuccessField.setText(lastSuccessString);
                    statusField.setText(statusString);
                    resizeColumnsAndRows();
                }
            });
        }

        /**
         * Закачка результатов в таблицу.
         * @param s результаты
         */
        public void setStandings(final TransportStandings s)
        {
            // Client-mode counterpart working on flat arrays. lastAcceptedParty == -1 means no
            // accepted run yet; otherwise lastAcceptedParty indexes parties, and
            // lastAcceptedProblem indexes both problemAliases and problemNames.
            if (s.lastAcceptedParty != -1)
            {
                lastSuccessString = message("monitor.last.success",
                            s.parties[s.lastAcceptedParty],
                            s.problemAliases[s.lastAcceptedProblem],
                            s.problemNames[s.lastAcceptedProblem],
                            formatTime(s.lastAcceptedTime));
            }
            else
            {
                lastSuccessString = message("monitor.no.last.success");
            }
            // Adapts the transport fields to the Clock interface so initStatusString serves both
            // modes; initStatusString reads only getStatus, getTime and getLength, so
            // getStartTime's 0 is never shown.
            initStatusString(new Clock() {
                public long getStartTime()
                {
                    return 0;
                }
                public int getStatus()
                {
                    return s.status;
                }
                public long getTime()
                {
                    return s.timePassed;
                }
                public long getLength()
                {
                    return s.contestLength;
                }
            });
            dataModel.setStandings(s);
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    contestNameField.setText(s.contestName);
                    lastSuccessField.setText(lastSuccessString);
                    statusField.setText(statusString);
                    resizeColumnsAndRows();
                }
            });
        }

        /**
         * Показывать время представления решения или нет.
         */
        public void setShowTime(boolean showTime)
        {
            // Called from the checkbox and once from activate. Properties are reloaded for the new
            // mode before the renderer is replaced, so the new renderer picks up matching colours
            // and fonts. The structure-changed event makes JTable rebuild its columns and repaint,
            // now that getColumnClass answers differently for problem columns.
            this.showTime = showTime;
            initProperties(showTime);
            if (showTime)
                table.setDefaultRenderer(CellInfo.class, new MainCellRendererWithTime());
            else
                table.setDefaultRenderer(CellInfo.class, new MainCellRenderer());
            dataModel.fireTableStructureChanged();
            resizeColumnsAndRows();
        }

        private void initStatusString(Clock c)
        {
            // Builds statusString from the clock's elapsed time and contest length, both passed
            // through formatTime, plus the status name chosen below; e.g. 3,600,000 ms of
            // 18,000,000 ms gives "60:00" and "300:00".
            String statusNameString;
            // Statuses BEFORE to OVER are mapped to names. Any other value is shown as unknown rather
            // than failing.
            switch (c.getStatus())
            {
            case Clock.BEFORE:
                statusNameString = message("monitor.status.before");
                break;
            case Clock.RUNNING:
                statusNameString = message("monitor.status.running");
                break;
            case Clock.PAUSED:
                statusNameString = message("monitor.status.paused");
                break;
            case Clock.OVER:
                statusNameString = message("monitor.status.over");
                break;
            default:
                statusNameString = message("monitor.status.unknown");
            }
            // A non-null standingsComment selects the commented message key and is passed to it as
            // the fourth argument.
            if (standingsComment == null)
            {
                statusString = message("monitor.status",
                                    formatTime(c.getTime()),
                                    formatTime(c.getLength()),
                                    statusNameString);
            }
            else
            {
                statusString = message("monitor.status.commented",
                                    formatTime(c.getTime()),
                                    formatTime(c.getLength()),
                                    statusNameString,
                                    standingsComment);
            }
        }

        /**
         * @return myRow
         */
        public int getMyRow()
        {
            return myRow;
        }

        /**
         * @param myRow задаваемое значение
         */
        public void setMyRow(int myRow)
        {
            // The index must refer to the row order of the standings that are set next; the Worker
            // computes it from the same TransportStandings it then passes to setStandings.
            this.myRow = myRow;
        }

        // Fits column widths and row height to the rendered cells;
        // all problem columns get the width of the widest one.
        private void resizeColumnsAndRows()
        {
            long startTime = System.currentTimeMillis();

            // First pass: asks the renderer each column actually uses for every cell's preferred
            // size, keeping the widest width per column and the tallest height over the whole
            // table.
            int ccount = table.getColumnCount();
            int rcount = table.getRowCount();
            int w[] = new int[ccount];
            int h = 0;

            for(int i = 0; i < ccount; i++) {

                TableColumn c = table.getColumn(table.getColumnName(i));
                TableCellRenderer tcr = c.getCellRenderer();
                // A column without its own renderer falls back to the table's default for its
                // class, as JTable does when painting, so CellInfo columns are measured with the
                // time renderer when times are shown.
                if (tcr == null) tcr = table.getDefaultRenderer(table.getColumnClass(i));

                w[i] = 0;

                for(int j = 0; j < rcount; j++) {

                    // Cells are measured as unselected and unfocused, the state in which this
                    // table's renderers lay them out.
                    Component comp = tcr.getTableCellRendererComponent(table,dataModel.getValueAt(j,i), false , false , j , i     );
                    int cw = (int)comp.getPreferredSize().getWidth();
                    if(cw > w[i]) w[i] = cw;
                    int rh = (int)comp.getPreferredSize().getHeight();
                    if(rh > h) h = rh;
                }
            }

            int mw = 0;

            // Columns 2 to ccount - termColumns - 1 are the problem columns; all of them get the
            // widest problem width so the grid stays even. With no problems both loops do nothing
            // and mw stays 0.
            for(int i = 2; i < ccount-termColumns; i++) {
                if(w[i] > mw) mw = w[i];
            }

            for(int i = 2; i < ccount-termColumns; i++) {
                w[i] = mw;
            }

            // Each column's minimum is its content width plus 1 pixel, and the maximums cap how
            // far the resize mode may stretch it. Example: a problem column whose widest cell is
            // 25 gets minimum 26 and maximum max(50, 60) = 60.
            for(int i = 0; i < ccount; i++) {

                TableColumn c = table.getColumn(table.getColumnName(i));
                c.setMinWidth(w[i]+1);
                if(i == 0) {
                    c.setMaxWidth(w[i]+20);
                } else if(i == 1) {
                        // party column gets no maximum width
                } else if(i < ccount-termColumns) { // problem columns
                    int maxw = w[i] * 2;
                    if(maxw < 60) maxw = 60;
                    c.setMaxWidth(maxw);
                } else if(i == ccount-termColumns) {
                        // First total column: solved for ICPC, score for IOI. A content width of 8
                        // gives minimum 9 and maximum max(24, 30) = 30.
                        int maxw = w[i] * 3;
                        if(maxw < 30) maxw = 30;
                        c.setMaxWidth(maxw);
                } else if(i == ccount-2) {
                        // Reached only for ICPC, where this is the penalty time column; for IOI
                        // ccount-2 equals ccount-termColumns, so the previous branch has already
                        // taken it. It gets 20 extra pixels of minimum width and a maximum of 1.5
                        // times its content, at least 50.
                        int maxw = (int) (w[i] * 1.5);
                        if(maxw < 50) maxw = 50;
                        c.setMinWidth(w[i]+20);
                        c.setMaxWidth(maxw);
                } else if(i == ccount-1) {
                        // Rank column: maximum three times its content width, at least 50.
                        int maxw = w[i] * 3;
                        if(maxw < 50) maxw = 50;
                        c.setMaxWidth(maxw);
                }
            }

            // Row height is the tallest preferred cell height but never below 10 pixels, which
            // also covers an empty table where h stays 0.
            if(h < 10) h = 10;

            // The height is written only when it changed, since setRowHeight makes the table
            // re-lay out and repaint.
            if(h != table.getRowHeight()) table.setRowHeight(h);

            log.debug("Resizing columns and rows took "+Long.toString(System.currentTimeMillis()-startTime)+"ms");
        }

        private class MainCellRenderer extends DefaultTableCellRenderer
        {
            public Component getTableCellRendererComponent(JTable table,
                        Object value, boolean isSelected, boolean hasFocus,
                        int row, int column)
            {
                // value is a CellInfo in problem columns and a String elsewhere; only CellInfo
                // cells (paint true) are coloured by their result, while other cells take the
                // row's default colours and fonts.
                String s = null;
                boolean paint = false;
                if (value instanceof CellInfo)
                {
                    s = ((CellInfo) value).line;
                    paint = true;
                }
                else
                    s = (String) value;
                // initProperties can rewrite the map when show-time toggles, so every lookup for
                // one cell happens under the same lock and takes one consistent set of colours and
                // fonts.
                synchronized (properties)
                {
                    // The highlighted row uses the MY_ keys and a single background. The three
                    // result classes are disjoint in both models, so the different test order in
                    // the two branches gives the same outcome.
                    if (row == getMyRow())
                    {
                        if (paint && isAccepted(s, scoringModel))
                        {
                            super.setForeground((Color) properties.get(MY_ROW_OK_FOREGROUND));
                            setFont((Font) properties.get(MY_OK_FONT));
                        }
                        else if (paint && isRejected(s, scoringModel))
                        {
                            super.setForeground((Color) properties.get(MY_ROW_FAIL_FOREGROUND));
                            setFont((Font) properties.get(MY_FAIL_FONT));
                        }
                        else if (paint && isUndefined(s, scoringModel))
                        {
                            super.setForeground((Color) properties.get(MY_ROW_UNDEFINED_FOREGROUND));
                            setFont((Font) properties.get(MY_UNDEFINED_FONT));
                        }
                        else
                        {
                            super.setForeground((Color) properties.get(MY_ROW_DEFAULT_FOREGROUND));
                            setFont((Font) properties.get(MY_DEFAULT_FONT));
                        }
                        super.setBackground((Color) properties.get(MY_ROW_BACKGROUND));
                    }
                    else
                    {
                        if (paint && isAccepted(s, scoringModel))
                        {
                            super.setForeground((Color) properties.get(OTHER_ROW_OK_FOREGROUND));
                            setFont((Font) properties.get(OTHER_OK_FONT));
                        }
                        else if (paint && isUndefined(s, scoringModel))
                        {
                            super.setForeground((Color) properties.get(OTHER_ROW_UNDEFINED_FOREGROUND));
                            setFont((Font) properties.get(OTHER_UNDEFINED_FONT));
                        }
                        else if (paint && isRejected(s, scoringModel))
                        {
                            super.setForeground((Color) properties.get(OTHER_ROW_FAIL_FOREGROUND));
                            setFont((Font) properties.get(OTHER_FAIL_FONT));
                        }
                        else
                        {
                            super.setForeground((Color) properties.get(OTHER_ROW_DEFAULT_FOREGROUND));
                            setFont((Font) properties.get(OTHER_DEFAULT_FONT));
                        }
                        // Backgrounds alternate by row parity inside a group and switch between
                        // pair 1/2 and pair 3/4 for neighbouring groups of equal ICPC solved
                        // count. The bottom group has fromBottom 0 and always uses pair 1/2; in
                        // IOI fromBottom is 0 for every row, so only pair 1/2 appears.
                        if (fromBottom[row] % 2 == 0)
                        {
                            if (row % 2 == 0)
                                super.setBackground((Color) properties.get(OTHER_ROW_BACKGROUND_1));
                            else
                                super.setBackground((Color) properties.get(OTHER_ROW_BACKGROUND_2));
                        }
                        else
                        {
                            if (row % 2 == 0)
                                super.setBackground((Color) properties.get(OTHER_ROW_BACKGROUND_3));
                            else
                                super.setBackground((Color) properties.get(OTHER_ROW_BACKGROUND_4));
                        }
                    }
                }
                // Party names are left-aligned, the ICPC penalty time column (second to last) is
                // right-aligned, and everything else is centered.
                if (column == 1)
                    setHorizontalAlignment(LEFT);
                else if (scoringModel == ICPC_SCORING_MODEL && column == table.getColumnCount() - 2)
                    setHorizontalAlignment(RIGHT);
                else
                    setHorizontalAlignment(CENTER);

                setVerticalAlignment(CENTER);
                setValue(s);

                // The background is painted only when it differs from an opaque table's own
                // background, the same shortcut DefaultTableCellRenderer takes; the look does not
                // change.
                Color back = getBackground();
                boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
                setOpaque(!colorMatch);

                return this;
            }
        }

        /**
         * Problem-cell renderer used while times are shown: a panel with the status text in the
         * centre and the time in a separate label below. One instance is reused for every cell it
         * paints and is reconfigured on each call.
         */
        private class MainCellRendererWithTime extends JPanel implements TableCellRenderer
        {
            JLabel mainLabel = new JLabel();
            JLabel timeLabel = new JLabel();

            public MainCellRendererWithTime()
            {
                // TIME_FONT is read once here; setShowTime creates a new instance after reloading
                // properties, so a changed font is applied on the next toggle.
                timeLabel.setFont((Font) properties.get(TIME_FONT));
                timeLabel.setHorizontalAlignment(SwingConstants.CENTER);
                setLayout(new BorderLayout());
                add(mainLabel, BorderLayout.CENTER);
                add(timeLabel, BorderLayout.SOUTH);
            }

            public Component getTableCellRendererComponent(JTable table,
                        Object value, boolean isSelected, boolean hasFocus,
                        int row, int column)
            {
                // This renderer is registered only for CellInfo.class, which getColumnClass
                // reports just for problem columns while showTime is on, so value holds a CellInfo
                // here.
                CellInfo ci = (CellInfo) value;
                synchronized (properties)
                {
                    if (row == getMyRow())
                    {
                        // Only the accepted branches recolour the time label; the other branches
                        // change the main label alone.
                        if (isAccepted(ci.line, scoringModel))
                        {
                            mainLabel.setForeground((Color) properties.get(MY_ROW_OK_FOREGROUND));
                            timeLabel.setForeground((Color) properties.get(MY_ROW_OK_FOREGROUND));
                            mainLabel.setFont((Font) properties.get(MY_OK_FONT));
                        }
                        else if (isUndefined(ci.line, scoringModel))
                        {
                            mainLabel.setForeground((Color) properties.get(MY_ROW_UNDEFINED_FOREGROUND));
                            mainLabel.setFont((Font) properties.get(MY_UNDEFINED_FONT));
                        }
                        else if (isRejected(ci.line, scoringModel))
                        {
                            mainLabel.setForeground((Color) properties.get(MY_ROW_FAIL_FOREGROUND));
                            mainLabel.setFont((Font) properties.get(MY_FAIL_FONT));
                        }
                        else
                        {
                            mainLabel.setForeground((Color) properties.get(MY_ROW_DEFAULT_FOREGROUND));
                            mainLabel.setFont((Font) properties.get(MY_DEFAULT_FONT));
                        }
                        setBackground((Color) properties.get(MY_ROW_BACKGROUND));
                    }
                    else
                    {
                        if (isAccepted(ci.line, scoringModel))
                        {
                            mainLabel.setForeground((Color) properties.get(OTHER_ROW_OK_FOREGROUND));
                            timeLabel.setForeground((Color) properties.get(OTHER_ROW_OK_FOREGROUND));
                            mainLabel.setFont((Font) properties.get(OTHER_OK_FONT));
                        }
                        else if (isUndefined(ci.line, scoringModel))
                        {
                            mainLabel.setForeground((Color) properties.get(OTHER_ROW_UNDEFINED_FOREGROUND));
                            mainLabel.setFont((Font) properties.get(OTHER_UNDEFINED_FONT));
                        }
                        else if (isRejected(ci.line, scoringModel))
                        {
                            mainLabel.setForeground((Color) properties.get(OTHER_ROW_FAIL_FOREGROUND));
                            mainLabel.setFont((Font) properties.get(OTHER_FAIL_FONT));
                        }
                        else
                        {
                            mainLabel.setForeground((Color) properties.get(OTHER_ROW_DEFAULT_FOREGROUND));
                            mainLabel.setFont((Font) properties.get(OTHER_DEFAULT_FONT));
                        }
                        if (fromBottom[row] % 2 == 0)
                        {
                            if (row % 2 == 0)
                                setBackground((Color) properties.get(OTHER_ROW_BACKGROUND_1));
                            else
                                setBackground((Color) properties.get(OTHER_ROW_BACKGROUND_2));
                        }
                        else
                        {
                            if (row % 2 == 0)
                                setBackground((Color) properties.get(OTHER_ROW_BACKGROUND_3));
                            else
                                setBackground((Color) properties.get(OTHER_ROW_BACKGROUND_4));
                        }
                    }
                }
                // Status text alignment: column 1 left, the second-to-last column right, all
                // others centered.
                if (column == 1)
                {
                    mainLabel.setHorizontalAlignment(SwingConstants.LEFT);
                }
                else if (column == table.getColumnCount() - 2)
                {
                    mainLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                }
                else
                {
                    mainLabel.setHorizontalAlignment(SwingConstants.CENTER);
                }
                mainLabel.setVerticalAlignment(SwingConstants.CENTER);
                mainLabel.setText(ci.line);
                timeLabel.setText(ci.time);
                Color back = getBackground();
                boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
                setOpaque(!colorMatch);

                return this;
            }
        }

        /**
         * Only the first character is tested, so every cell string must be non-empty. For ICPC,
         * '+' means accepted. For IOI, anything except '.' (not submitted), '0' and '?' (pending)
         * counts as accepted.
         */
        private boolean isAccepted(String s, int scoringModel)
        {
            // Examples: ICPC "+2" is accepted and "-3" is not; IOI "75" is accepted, while ".",
            // "0" and "?" are not.
            switch (scoringModel)
            {
            case ICPC_SCORING_MODEL:
                return (s.charAt(0) == '+');
            case IOI_SCORING_MODEL:
                return (s.charAt(0) != '.' && s.charAt(0) != '0' && s.charAt(0) != '?');
            default:
                return false;
            }
        }

        /**
         * A leading '?' marks a pending result in both models: ICPC writes "?" followed by the
         * attempt count, IOI a bare "?".
         */
        private boolean isUndefined(String s, int scoringModel)
        {
            switch (scoringModel)
            {
            case ICPC_SCORING_MODEL:
                return (s.charAt(0) == '?');
            case IOI_SCORING_MODEL:
                return (s.charAt(0) == '?');
            default:
                return false;
            }
        }

        /**
         * ICPC rejected cells start with '-' followed by the failed attempts; IOI cells starting
         * with '0' scored zero. For any other scoringModel value all three tests return false, so
         * cells fall back to the default colours.
         */
        private boolean isRejected(String s, int scoringModel)
        {
            switch (scoringModel)
            {
            case ICPC_SCORING_MODEL:
                return (s.charAt(0) == '-');
            case IOI_SCORING_MODEL:
                return (s.charAt(0) == '0');
            default:
                return false;
            }
        }

        private class HeaderCellRenderer extends DefaultTableCellRenderer
        {
            public Component getTableCellRendererComponent(JTable table, Object value,
                        boolean isSelected, boolean hasFocus, int row, int column)
            {
                // Header colours and font come from properties under the same lock as the body
                // renderers, and the alignment rule matches MainCellRenderer so headers line up
                // with their columns.
                synchronized (properties)
                {
                    super.setBackground((Color) properties.get(HEADER_BACKGROUND));
                    super.setForeground((Color) properties.get(HEADER_FOREGROUND));
                    setFont((Font) properties.get(TABLE_HEADER_FONT));
                }
                if (column == 1)
                    setHorizontalAlignment(LEFT);
                else if (    (scoringModel == ICPC_SCORING_MODEL) &&
                            (column == table.getColumnCount() - 2))
                    setHorizontalAlignment(RIGHT);
                else
                    setHorizontalAlignment(CENTER);

                setVerticalAlignment(CENTER);
                setBorder(noFocusBorder);
                setValue(value);
                Color back = getBackground();
                boolean colorMatch = (back != null) && back.equals(table.getBackground()) && table.isOpaque();
                setOpaque(!colorMatch);

                return this;
            }
        }

        private class MonitorTableModel extends AbstractTableModel
        {
            /**
             * Table state that setStandings replaces together on the event thread: matrix holds
             * the cell values by row and column, and columnNames the header texts.
             */
            private int rowCount = 0;
            private int columnCount = 0;
            private Matrix matrix;
            private String[] columnNames;

            /**
             * Category names looked up in CalculationResult objects. The score and penalty names
             * appear twice because one copy is asked of per-problem results and the other of
             * session totals.
             */
            public final static String SESSION_SOLVED_CATEGORY = "solved";
            public final static String SESSION_PENALTY_CATEGORY = "penalty";
            public final static String PROBLEM_ACCEPTED_CATEGORY = "accepted";
            public final static String PROBLEM_SCORE_CATEGORY = "score";
            public final static String SESSION_SCORE_CATEGORY = "score";
            public final static String PROBLEM_PENALTY_CATEGORY = "penalty";
            public final static String PROBLEM_ATTEMPTS_CATEGORY = "attempts";
            public final static String PROBLEM_TIME_CATEGORY = "time";

            public String getColumnName(int column)
            {
                return columnNames[column];
            }

            public Class getColumnClass(int columnIndex)
            {
                // Problem columns report CellInfo only while showTime is on, which routes them to
                // MainCellRendererWithTime; otherwise they report String and MainCellRenderer
                // handles their CellInfo values.
                if (showTime && columnIndex >= 2 && columnIndex < columnCount - termColumns)
                    return CellInfo.class;
                else
                    return String.class;
            }

            public int getRowCount()
            {
                return rowCount;
            }

            public int getColumnCount()
            {
                return columnCount;
            }

            public Object getValueAt(int rowIndex, int columnIndex)
            {
                // The matrix is rebuilt on each update with an entry for every column of every
                // row, so any in-range index finds a value.
                return matrix.get(rowIndex, columnIndex);
            }

            public void setStandings(Standings standings)
            {
                // Direct-mode update, run on the worker thread. It picks the scoring model from
                // the URI, builds column names, cell texts, ranks and group numbers into fresh
                // local objects, and hands them to the event thread only at the end, so the
                // painted table never sees a half-built matrix.
                long startTime = System.currentTimeMillis();

                log.debug(message("starting.to.apply.standings"));
                ProblemRef[] problems = standings.getProblems();
                // ICPC has three trailing columns (solved, time, rank) and IOI two (score, rank);
                // termColumns feeds the column count here and the column ranges in
                // resizeColumnsAndRows and getColumnClass.
                if (standings.getScoringModelURI().equals(ICPC_SCORING_MODEL_URI))
                {
                    scoringModel = ICPC_SCORING_MODEL;
                    termColumns = 3;
                }
                else if (standings.getScoringModelURI().equals(IOI_SCORING_MODEL_URI))
                {
                    scoringModel = IOI_SCORING_MODEL;
                    termColumns = 2;
                }
                // Column layout: id, party, one column per problem, then the total columns. E.g. 5
                // ICPC problems give 5 + 2 + 3 = 10 columns, with solved at 7, time at 8 and rank
                // at 9.
                int newColumnCount = problems.length + 2 + termColumns;
                String[] newColumnNames = new String[problems.length + 2 + termColumns];
                newColumnNames[0] = message("table.column.name.id");
                newColumnNames[1] = message("table.column.name.party");
                for (int i = 0; i < problems.length; ++i)
                {
                    newColumnNames[i + 2] = problems[i].getAlias();
                }

                switch (scoringModel)
                {
                case ICPC_SCORING_MODEL:
                    newColumnNames[newColumnCount - 3] = message("table.column.name.solved");
                    newColumnNames[newColumnCount - 2] = message("table.column.name.time");
                    newColumnNames[newColumnCount - 1] = message("table.column.name.rank");
                    break;
                case IOI_SCORING_MODEL:
                    newColumnNames[newColumnCount - 2] = message("table.column.name.score");
                    newColumnNames[newColumnCount - 1] = message("table.column.name.rank");
                    break;
                }

                // A different column count or any changed name counts as a structure change; names
                // are compared only when the counts match, so the index loop stays inside both
                // arrays.
                boolean tableStructureChanged = false;

                if (newColumnCount != columnCount)
                    tableStructureChanged = true;
                else
                    for (int i = 0; i < columnCount; ++i)
                    {
                        if (!newColumnNames[i].equals(columnNames[i]))
                            tableStructureChanged = true;
                    }

                // Effectively final copy so the anonymous Runnable below can read it.
                boolean tableStructureChanged2 = tableStructureChanged;
                SessionStandings[] ss = standings.getStandings();
                int newRowCount = ss.length;
                boolean rowCountChanged = rowCount != newRowCount;
                Matrix newMatrix = new Matrix();
                int[] newFromBottom = new int[newRowCount];

                // Running state for the ranking loop; solved, score and penalty start at -1 so the
                // first row's totals compare as new and it receives rank 1.
                int rank = 0;
                int solved = -1;
                int score = -1;
                int penalty = -1;
                int accepted = 0;

                for (int i = 0; i < newRowCount; ++i)
                {
                    newMatrix.put(i, 0, ss[i].getSessionAlias());
                    newMatrix.put(i, 1, ss[i].getPartyName());

                    for (int j = 0; j < problems.length; ++j)
                    {
                        CalculationResult cr = ss[i].getCalculationResultProblem(problems[j].getAlias());
                        String s = "";

                        switch (scoringModel)
                        {
                        case ICPC_SCORING_MODEL:
                            // ICPC text from accepted and attempts: accepted 0 gives "-" plus
                            // attempts, or "." with none; accepted 1 gives "+" plus the failed
                            // attempts before it (attempts 3 gives "+2", attempts 1 gives "+");
                            // accepted 2 gives "?" plus attempts. Any other accepted value leaves
                            // the text empty.
                            accepted = cr.getCategoryScore(PROBLEM_ACCEPTED_CATEGORY);
                            int attempts = cr.getCategoryScore(PROBLEM_ATTEMPTS_CATEGORY);
                            switch (accepted)
                            {
                            case 0:
                                if (attempts > 0)
                                    s = "-" + Integer.toString(attempts);
                                else
                                    s = ".";
                                break;
                            case 1:
                                s = "+" + (attempts > 1?Integer.toString(attempts - 1):"");
                                break;
                            case 2:
                                s = "?" + attempts;
                                break;
                            }
                            break;
                        case IOI_SCORING_MODEL:
                            accepted = cr.getCategoryScore(PROBLEM_ACCEPTED_CATEGORY);
                            int problemScore = cr.getCategoryScore(PROBLEM_SCORE_CATEGORY);
                            // IOI: an accepted problem shows its score, or "?" while that score is
                            // negative; otherwise the cell shows ".".
                            s = (accepted == 1)?(problemScore < 0? "?": Integer.toString(problemScore)):".";
                            break;
                        }

                        CellInfo ci = new CellInfo();
                        ci.line = s;
                        // accepted still holds this cell's value from the switch, so the time
                        // appears only for accepted == 1; the time category value goes through
                        // formatTime as milliseconds.
                        ci.time = (accepted == 1)?formatTime(cr.getCategoryScore(PROBLEM_TIME_CATEGORY)):"";
                        newMatrix.put(i, j + 2, ci);
                    }

                    switch (scoringModel)
                    {
                    case ICPC_SCORING_MODEL:
                        {
                            int old_solved = solved;
                            // Ranking over the rows in the order the standings give them: a row
                            // whose solved or penalty differs from the previous row gets rank i +
                            // 1, equal rows share a rank. E.g. (5, 300), (5, 300), (4, 120) get
                            // ranks 1, 1, 3.
                            solved = ss[i].getCalculationResult().getCategoryScore(SESSION_SOLVED_CATEGORY);
                            int old_penalty = penalty;
                            penalty = ss[i].getCalculationResult().getCategoryScore(SESSION_PENALTY_CATEGORY);
                            newMatrix.put(i, newColumnCount - 3, Integer.toString(solved));
                            newMatrix.put(i, newColumnCount - 2, Integer.toString(penalty));

                            if (solved != old_solved || penalty != old_penalty)
                                rank = i + 1;
                            // Numbers runs of consecutive rows with the same solved count from the
                            // top: solved 5, 5, 4, 3, 3 gives 0, 0, 1, 2, 2.
                            if (solved != old_solved)
                            {
                                if (i == 0)
                                    newFromBottom[i] = 0;
                                else
                                    newFromBottom[i] = newFromBottom[i - 1] + 1;
                            }
                            else
                                newFromBottom[i] = newFromBottom[i - 1];
                        }
                        break;
                    case IOI_SCORING_MODEL:
                        {
                            int old_score = score;

                            score = ss[i].getCalculationResult().getCategoryScore(SESSION_SCORE_CATEGORY);
                            // Negative session scores are shown and compared as 0; IOI rows tie on
                            // equal score alone.
                            if (score < 0)
                                score = 0;

                            newMatrix.put(i, newColumnCount - 2, Integer.toString(score));

                            if (score != old_score)
                                rank = i + 1;
                        }
                        break;
                    }

                    newMatrix.put(i, newColumnCount - 1, Integer.toString(rank));
                }

                // Flips the numbering so the bottom group becomes 0: 0, 0, 1, 2, 2 turns into 2,
                // 2, 1, 0, 0. The last element is read on each pass but is itself overwritten only
                // at the final index, so every row uses the original value.
                for (int i = 0; i < newRowCount; ++i)
                    newFromBottom[i] = newFromBottom[newRowCount - 1] - newFromBottom[i];

                // All model fields are replaced at once on the event thread, where JTable reads
                // them, and then a single change event tells the table how much to refresh.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        matrix = newMatrix;
                        columnNames = newColumnNames;
                        rowCount = newRowCount;
                        columnCount = newColumnCount;
                        fromBottom = newFromBottom;

                        // A structure change rebuilds columns and headers, a row count change
                        // reloads all rows, and otherwise rows 0 to rowCount - 1 are repainted in
                        // place.
                        if (tableStructureChanged2)
                            fireTableStructureChanged();
                        else if (rowCountChanged)
                        {
                            fireTableDataChanged();
                        }
                        else
                            fireTableRowsUpdated(0, rowCount - 1);
                    }
                });

                log.debug(message("finished.to.apply.standings"));
                log.debug("Resizing columns and rows took "+Long.toString(System.currentTimeMillis()-startTime)+"ms");
            }

            /**
             * Client-mode variant of the same build reading the flat arrays of TransportStandings;
             * the concrete subclass, ICPCStandings or IOIStandings, selects the scoring model, and
             * the per-cell arrays are indexed by party, then problem.
             */
            public void setStandings(TransportStandings standings)
            {
                log.debug(message("starting.to.apply.standings"));
                if (standings instanceof ICPCStandings)
                {
                    scoringModel = ICPC_SCORING_MODEL;
                    termColumns = 3;
                }
                else if (standings instanceof IOIStandings)
                {
                    scoringModel = IOI_SCORING_MODEL;
                    termColumns = 2;
                }
                int newColumnCount = standings.problemAliases.length + 2 + termColumns;
                String[] newColumnNames = new String[standings.problemAliases.length + 2 + termColumns];
                newColumnNames[0] = message("table.column.name.id");
                newColumnNames[1] = message("table.column.name.party");
                for (int i = 0; i < standings.problemAliases.length; ++i)
                {
                    newColumnNames[i + 2] = standings.problemAliases[i];
                }

                switch (scoringModel)
                {
                case ICPC_SCORING_MODEL:
                    newColumnNames[newColumnCount - 3] = message("table.column.name.solved");
                    newColumnNames[newColumnCount - 2] = message("table.column.name.time");
                    newColumnNames[newColumnCount - 1] = message("table.column.name.rank");
                    break;
                case IOI_SCORING_MODEL:
                    newColumnNames[newColumnCount - 2] = message("table.column.name.score");
                    newColumnNames[newColumnCount - 1] = message("table.column.name.rank");
                    break;
                }

                boolean tableStructureChanged = false;

                if (newColumnCount != columnCount)
                    tableStructureChanged = true;
                else
                    for (int i = 0; i < columnCount; ++i)
                    {
                        if (!newColumnNames[i].equals(columnNames[i]))
                            tableStructureChanged = true;
                    }

                boolean tableStructureChanged2 = tableStructureChanged;
                int newRowCount = standings.parties.length;
                boolean rowCountChanged = rowCount != newRowCount;
                Matrix newMatrix = new Matrix();
                int[] newFromBottom = new int[newRowCount];

                int rank = 0;
                int solved = -1;
                int score = -1;
                int penalty = -1;
                int accepted = 0;

                for (int i = 0; i < newRowCount; ++i)
                {
                    newMatrix.put(i, 0, standings.aliases[i]);
                    newMatrix.put(i, 1, standings.parties[i]);

                    for (int j = 0; j < standings.problemAliases.length; ++j)
                    {
                        String s = "";
                        CellInfo ci = new CellInfo();

                        switch (scoringModel)
                        {
                        case ICPC_SCORING_MODEL:
                            ICPCStandings icpcStandings = (ICPCStandings) standings;
                            accepted = icpcStandings.accepted[i][j];
                            // Attempts are taken as absolute values, so a negative count from the
                            // transport displays like a positive one.
                            int attempts = Math.abs(icpcStandings.attempts[i][j]);
                            switch (accepted)
                            {
                            case 0:
                                if (attempts > 0)
                                    s = "-" + attempts;
                                else
                                    s = ".";
                                break;
                            case 1:
                                s = "+" + (attempts > 1?("" + (attempts - 1)):"");
                                break;
                            case 2:
                                s = "?" + attempts;
                                break;
                            }
                            ci.time = (accepted == 1)?formatTime(icpcStandings.time[i][j]):"";
                            break;
                        case IOI_SCORING_MODEL:
                            IOIStandings ioiStandings = (IOIStandings) standings;
                            boolean problemSubmitted = ioiStandings.problemSubmitted[i][j];
                            int problemScore = ioiStandings.problemScore[i][j];
                            // The IOI transport marks unsubmitted problems with a flag and a
                            // pending score with -1; the time is shown for any submitted problem,
                            // not only scored ones.
                            if (!problemSubmitted)
                                s = ".";
                            else if (problemScore == -1)
                                s = "?";
                            else
                                s = "" + problemScore;
                            ci.time = problemSubmitted?formatTime(ioiStandings.time[i][j]):"";
                            break;
                        }

                        ci.line = s;
                        newMatrix.put(i, j + 2, ci);
                    }

                    switch (scoringModel)
                    {
                    case ICPC_SCORING_MODEL:
                        ICPCStandings icpcStandings = (ICPCStandings) standings;
                        int old_solved = solved;
                        // Same ranking and grouping as the direct-mode builder, fed from the
                        // solved and penalty arrays.
                        solved = icpcStandings.solved[i];
                        int old_penalty = penalty;
                        penalty = icpcStandings.penalty[i];
                        newMatrix.put(i, newColumnCount - 3, Integer.toString(solved));
                        newMatrix.put(i, newColumnCount - 2, Integer.toString(penalty));

                        if (solved != old_solved || penalty != old_penalty)
                            rank = i + 1;
                        if (solved != old_solved)
                        {
                            if (i == 0)
                                newFromBottom[i] = 0;
                            else
                                newFromBottom[i] = newFromBottom[i - 1] + 1;
                        }
                        else
                            newFromBottom[i] = newFromBottom[i - 1];
                        break;
                    case IOI_SCORING_MODEL:
                        IOIStandings ioiStandings = (IOIStandings) standings;
                        int old_score = score;
                        score = ioiStandings.score[i];
                        if (score < 0)
                            score = 0;
                        newMatrix.put(i, newColumnCount - 2, Integer.toString(score));

                        if (score != old_score)
                            rank = i + 1;
                        break;
                    }

                    newMatrix.put(i, newColumnCount - 1, Integer.toString(rank));
                }

                // Same flip as in the direct-mode builder, so the bottom solved group ends at 0.
                for (int i = 0; i < newRowCount; ++i)
                    newFromBottom[i] = newFromBottom[newRowCount - 1] - newFromBottom[i];

                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {

                        matrix = newMatrix;
                        columnNames = newColumnNames;
                        rowCount = newRowCount;
                        columnCount = newColumnCount;
                        fromBottom = newFromBottom;

                        if (tableStructureChanged2)
                            fireTableStructureChanged();
                        else if (rowCountChanged)
                        {
                            fireTableDataChanged();
                        }
                        else
                            fireTableRowsUpdated(0, rowCount - 1);
                    }
                });

                log.debug(message("finished.to.apply.standings"));
            }
        }

        private JTable table;
        private JTextField contestNameField;
        private JTextField statusField;
        private JTextField lastSuccessField;
        private JCheckBox showTimeCheckBox;
        /**
         * Row painted with the MY_ colours, or -1 for none; set by the Worker in client mode.
         */
        private int myRow;
        private boolean showTime;
        /**
         * Number of total columns after the problems: 3 for ICPC, 2 for IOI.
         */
        private int termColumns;
        private int scoringModel;
        private MonitorTableModel dataModel;
        private String lastSuccessString;
        private String statusString;
        /**
         * Per-row group number counted from the bottom solved group; the renderers use its parity
         * to choose the background pair.
         */
        private int[] fromBottom;
        /**
         * Extra text for the status line; null selects the message without a comment.
         */
        private String standingsComment;
    }

    /**
     * Форматирование времени - приведение к строке в виде "минуты":"десятки секунд""единицы секунд".
     * @param time время в мсек.
     * @return строка
     */
    public String formatTime(long time)
    {
        // Minutes are not folded into hours, and the seconds are written as two separate digits:
        // 125,000 ms gives 2, 0 and 5, i.e. "2:05", and 3,725,000 ms gives "62:05".
        return Long.toString(time / (SEC_IN_MIN * MILLIS_IN_SEC)) + ":" +
               Long.toString((time % (SEC_IN_MIN * MILLIS_IN_SEC)) / (10 * MILLIS_IN_SEC)) +
               Long.toString((time % (SEC_IN_MIN * MILLIS_IN_SEC)) / MILLIS_IN_SEC % 10);
    }

    /** Рабочий поток, периодически запрашивающий результаты. */
    private class Worker implements Runnable
    {
        /**
         * Polls until the thread is interrupted: fetch, publish to the panel, sleep, repeat. A
         * Throwable from one cycle is logged and the loop continues, so a failed fetch only skips
         * that refresh.
         */
        public void run()
        {
            while (!Thread.interrupted())
            {
                try
                {
                    log.debug("Retrieving standings");

                    // Direct mode asks the standings generator for the configured contest; client
                    // mode fetches standings from the client service with the stored login and
                    // password.
                    if (DIRECT_MODE.equals(mode))
                    {
                        Standings s = standingsGenerator.getStandings(contest);
                        monitorPanel.setStandings(s);
                    }
                    else
                    {
                        TransportStandings s;

                        s = clientStandings.getStandings(clientInfo.getLogin(), clientInfo.getPassword());

                        LoginData loginData;
                        // Login data is fetched separately only to learn this client's session id,
                        // which is matched against row aliases to highlight the client's own row.
                        loginData = loginDataProvider.getLoginData(clientInfo.getLogin(), clientInfo.getPassword());
                        String sessionId = loginData.getSessionId();
                        // Cleared before guessing, so a cycle with no match, no session id or
                        // guessing disabled shows no highlighted row.
                        monitorPanel.setMyRow(-1);
                        if (sessionId != null && tryToGuessMySession)
                        {
                            for (int i = 0; i < s.aliases.length; ++i)
                            {
                                // A row matches when its alias equals the session id or the
                                // session id ends with a dot followed by the alias, e.g. "a.b7"
                                // matches alias "b7"; when several rows match, the last one stays
                                // highlighted.
                                if (sessionId.equals(s.aliases[i]) || sessionId.endsWith("." + s.aliases[i]))
                                {
                                    monitorPanel.setMyRow(i);
                                }
                            }
                        }

                        monitorPanel.setStandings(s);
                    }
                    log.debug("Publishing standings");
                }
                catch (Throwable e)
                {
                    // Catching Throwable keeps the worker loop running after runtime errors from
                    // the services or from building the table data.
                    e.printStackTrace();

                    log.warning(message("standings.generation.failed", e));
                }

                log.debug("Done");
                try
                {
                    // A non-zero serverRecommendedRefreshPeriod replaces the configured period;
                    // Thread.sleep takes the value in milliseconds.
                    Thread.sleep(serverRecommendedRefreshPeriod == 0? refreshPeriod: serverRecommendedRefreshPeriod);
                }
                catch (InterruptedException e)
                {
                    // sleep clears the interrupt flag when it throws, so it is set again here for
                    // the while test to end the loop.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * gui is looked up in both modes, standingsGenerator only in direct mode and the other three
     * only in client mode; those not looked up stay null.
     */
    private GUIService gui;
    private StandingsGeneratorService standingsGenerator;
    private ClientStandingsService clientStandings;
    private ClientInformationService clientInfo;
    private LoginDataService loginDataProvider;

    private static final String SHOW_TIME_ATTRIBUTE = "show-time";

    private static final String PROPERTIES_ELEMENT = "properties";
    private static final String MONITOR_CAPTION = "caption";

    /**
     * Each key names both an attribute of a properties configuration element and the entry in the
     * properties map that the renderers look up.
     */
    private static final String MY_ROW_BACKGROUND = "my-row-background";
    private static final String MY_ROW_OK_FOREGROUND = "my-row-ok-foreground";
    private static final String MY_ROW_FAIL_FOREGROUND = "my-row-fail-foreground";
    private static final String MY_ROW_UNDEFINED_FOREGROUND = "my-row-undefined-foreground";
    private static final String MY_ROW_DEFAULT_FOREGROUND = "my-row-default-foreground";

    private static final String OTHER_ROW_OK_FOREGROUND = "other-row-ok-foreground";
    private static final String OTHER_ROW_FAIL_FOREGROUND = "other-row-fail-foreground";
    private static final String OTHER_ROW_UNDEFINED_FOREGROUND = "other-row-undefined-foreground";
    private static final String OTHER_ROW_DEFAULT_FOREGROUND = "other-row-default-foreground";
    private static final String OTHER_ROW_BACKGROUND_1 = "other-row-background-1";
    private static final String OTHER_ROW_BACKGROUND_2 = "other-row-background-2";
    private static final String OTHER_ROW_BACKGROUND_3 = "other-row-background-3";
    private static final String OTHER_ROW_BACKGROUND_4 = "other-row-background-4";

    private static final String HEADER_BACKGROUND = "header-background";
    private static final String HEADER_FOREGROUND = "header-foreground";

    private static final String OTHER_DEFAULT_FONT = "other-default-font";
    private static final String OTHER_OK_FONT = "other-ok-font";
    private static final String OTHER_FAIL_FONT = "other-fail-font";
    private static final String OTHER_UNDEFINED_FONT = "other-undefined-font";
    private static final String MY_DEFAULT_FONT = "my-default-font";
    private static final String MY_OK_FONT = "my-ok-font";
    private static final String MY_FAIL_FONT = "my-fail-font";
    private static final String MY_UNDEFINED_FONT = "my-undefined-font";
    private static final String TABLE_HEADER_FONT = "table-header-font";
    private static final String INFO_FONT = "info-font";
    private static final String TIME_FONT = "time-font";

    private static final String ALLOW_HORIZONTAL_SCROLLING = "allow-horizontal-scrolling";

    /**
     * Scoring model identifiers compared with Standings.getScoringModelURI in direct mode to
     * choose the ICPC or IOI layout.
     */
    private static String ICPC_SCORING_MODEL_URI = "http://neerc.ifmo.ru/develop/judging/scoring-models.html#icpc";
    private static String IOI_SCORING_MODEL_URI = "http://neerc.ifmo.ru/develop/judging/scoring-models.html#ioi";

    /**
     * Used by formatTime: 60,000 ms per minute and 10,000 ms per tens-of-seconds digit.
     */
    private static final int SEC_IN_MIN = 60;
    private static final int MILLIS_IN_SEC = 1000;

    private String contest;
    private MonitorPanel monitorPanel;
    private String caption;
    private IThread worker;
    private boolean showTime;
    private boolean tryToGuessMySession;
    private boolean allowHorizontalScrolling;

    protected void activate() throws IOException, ConfigurationException
    {
        // Order matters here: configuration values and services come first, an unknown mode aborts
        // activation with ConfigurationException, and properties and allowHorizontalScrolling must
        // be ready before MonitorPanel is built because its constructor reads both.
        showTime = config.getBoolean(SHOW_TIME_ATTRIBUTE);
        refreshPeriod = config.getDuration(REFRESH_PERIOD);

        gui = (GUIService) lookupService(null, GUIService.class);

        mode = config.getString(MODE_ATTRIBUTE);

        if (DIRECT_MODE.equals(mode))
        {
            contest = config.get(CONTEST_ATTRIBUTE);
            standingsGenerator = (StandingsGeneratorService) lookupService(null, StandingsGeneratorService.class);
        }
        else if (CLIENT_MODE.equals(mode))
        {
            clientInfo = (ClientInformationService) lookupService(null, ClientInformationService.class);
            clientStandings = (ClientStandingsService) lookupService(null, ClientStandingsService.class);
            loginDataProvider = (LoginDataService) lookupService(null, LoginDataService.class);
        }
        else
        {
            // The error is logged and also thrown, so activation stops before any panel or thread
            // is created.
            log.error(message("unknown.monitor.mode", mode));
            throw new ConfigurationException(message("unknown.monitor.mode", mode));
        }

        // Defaults to false, giving the fit-to-width table.
        allowHorizontalScrolling = config.getBoolean(ALLOW_HORIZONTAL_SCROLLING, false);

        // A fresh map per activation; it is also the lock object for the renderers and
        // initProperties, so it has to exist before either touches it.
        properties = new HashMap();
        initProperties(showTime);

        monitorPanel = new MonitorPanel(showTime);
        // Runs the same path as the checkbox right after construction, reloading properties and
        // reinstalling the problem-cell renderer.
        monitorPanel.setShowTime(showTime);

        // Without a caption the tab gets the plain title message; a configured caption is passed
        // into a second message pattern.
        caption = config.getString(MONITOR_CAPTION, null);
        if (caption == null)
            caption = message("monitor.tab.name1");
        else
            caption = message("monitor.tab.name2", caption);

        // Consulted only in client mode; when false the Worker leaves myRow at -1.
        tryToGuessMySession = config.getBoolean(TRY_TO_GUESS_MY_SESSION_ATTRIBUTE, false);

        gui.addComponent(caption, monitorPanel);

        // Started last, once the panel is in the GUI, so the first setStandings finds every part
        // built.
        worker = startThread(new Worker(), "Worker");
    }

    protected void passivate()
    {
        // gui stays null when activate failed before its lookup, so each part is torn down only if
        // it was created.
        if (gui != null)
        {
            gui.removeComponent(monitorPanel);
        }

        if (worker != null)
        {
            // interrupt ends the Worker's loop at its next check or breaks its sleep, after which
            // joinForce is called on the thread handle.
            worker.interrupt();
            worker.joinForce();
        }
    }

    private static final String REFRESH_PERIOD = "refresh-period";
    private long refreshPeriod;
    private long serverRecommendedRefreshPeriod; // 0 means refreshPeriod is used

    /**
     * Colour and font settings that initProperties writes and the cell and header renderers read
     * while holding this map's lock.
     */
    Map properties;

    private void initProperties(boolean showTime)
    {
        // Uses the first properties child whose show-time attribute equals the requested mode,
        // copies all 26 colour and font entries from it into the map and returns. If no child
        // matches, the map keeps its previous contents.
        Configuration[] pnodes = config.getChildrenByType(PROPERTIES_ELEMENT);

        try
        {
            for (int i = 0; i < pnodes.length; ++i)
            {
                Configuration pnode = pnodes[i];

                // Each properties element declares which show-time mode it belongs to, so the
                // configuration can hold separate sets for tables with and without times.
                if (pnode.getBoolean(SHOW_TIME_ATTRIBUTE) == showTime)
                {
                    synchronized (properties)
                    {
                        // All entries are replaced inside one synchronized block, so a renderer
                        // holding the lock never reads a mix of old and new values.
                        properties.put(MY_ROW_BACKGROUND, readColor(pnode.get(MY_ROW_BACKGROUND)));
                        properties.put(MY_ROW_OK_FOREGROUND, readColor(pnode.get(MY_ROW_OK_FOREGROUND)));
                        properties.put(MY_ROW_FAIL_FOREGROUND, readColor(pnode.get(MY_ROW_FAIL_FOREGROUND)));
                        properties.put(MY_ROW_UNDEFINED_FOREGROUND, readColor(pnode.get(MY_ROW_UNDEFINED_FOREGROUND)));
                        properties.put(MY_ROW_DEFAULT_FOREGROUND, readColor(pnode.get(MY_ROW_DEFAULT_FOREGROUND)));
                        properties.put(OTHER_ROW_BACKGROUND_1, readColor(pnode.get(OTHER_ROW_BACKGROUND_1)));
                        properties.put(OTHER_ROW_BACKGROUND_2, readColor(pnode.get(OTHER_ROW_BACKGROUND_2)));
                        properties.put(OTHER_ROW_BACKGROUND_3, readColor(pnode.get(OTHER_ROW_BACKGROUND_3)));
                        properties.put(OTHER_ROW_BACKGROUND_4, readColor(pnode.get(OTHER_ROW_BACKGROUND_4)));
                        properties.put(OTHER_ROW_OK_FOREGROUND, readColor(pnode.get(OTHER_ROW_OK_FOREGROUND)));
                        properties.put(OTHER_ROW_FAIL_FOREGROUND, readColor(pnode.get(OTHER_ROW_FAIL_FOREGROUND)));
                        properties.put(OTHER_ROW_UNDEFINED_FOREGROUND, readColor(pnode.get(OTHER_ROW_UNDEFINED_FOREGROUND)));
                        properties.put(OTHER_ROW_DEFAULT_FOREGROUND, readColor(pnode.get(OTHER_ROW_DEFAULT_FOREGROUND)));
                        properties.put(HEADER_BACKGROUND, readColor(pnode.get(HEADER_BACKGROUND)));
                        properties.put(HEADER_FOREGROUND, readColor(pnode.get(HEADER_FOREGROUND)));
                        properties.put(OTHER_DEFAULT_FONT, readFont(pnode.get(OTHER_DEFAULT_FONT)));
                        properties.put(OTHER_OK_FONT, readFont(pnode.get(OTHER_OK_FONT)));
                        properties.put(OTHER_FAIL_FONT, readFont(pnode.get(OTHER_FAIL_FONT)));
                        properties.put(OTHER_UNDEFINED_FONT, readFont(pnode.get(OTHER_UNDEFINED_FONT)));
                        properties.put(MY_DEFAULT_FONT, readFont(pnode.get(MY_DEFAULT_FONT)));
                        properties.put(MY_OK_FONT, readFont(pnode.get(MY_OK_FONT)));
                        properties.put(MY_FAIL_FONT, readFont(pnode.get(MY_FAIL_FONT)));
                        properties.put(MY_UNDEFINED_FONT, readFont(pnode.get(MY_UNDEFINED_FONT)));
                        properties.put(TABLE_HEADER_FONT, readFont(pnode.get(TABLE_HEADER_FONT)));
                        properties.put(INFO_FONT, readFont(pnode.get(INFO_FONT)));
                        properties.put(TIME_FONT, readFont(pnode.get(TIME_FONT)));
                    }
                    return;
                }
            }
        }
        catch (ConfigurationException e)
        {
            // A ConfigurationException, e.g. a colour without the hex prefix, is logged and the
            // component is asked to restart from its configuration. Parse errors from readFont are
            // unchecked exceptions and are not caught by this handler.
            log.error(message("cannot.init.properties", new Boolean(showTime), e.getMessage()));
            context.restartByConfiguration();
        }
    }

    private static final String MODE_ATTRIBUTE = "mode";
    private static final String DIRECT_MODE = "direct";
    private static final String CLIENT_MODE = "client";
    private static final String CONTEST_ATTRIBUTE = "contest";
    private static final String TRY_TO_GUESS_MY_SESSION_ATTRIBUTE = "try-to-guess-my-session";
    private String mode;

    private Color readColor(String s) throws ConfigurationException
    {
        // Colours are written as "0x" followed by hexadecimal RGB digits, e.g. "0xFF8000"; the
        // parsed int goes to Color(int), which takes red, green and blue from its low 24 bits.
        if (!s.startsWith("0x"))
            throw new ConfigurationException(message("hex.number.expected", s));

        return new Color(Integer.parseInt(s.substring(2), 16));
    }

    private Font readFont(String s)
    {
        // A font spec is "name,style,size", e.g. "Dialog,BI,12" for 12-point bold italic. The
        // style token must be present because StringTokenizer skips empty tokens: "Dialog,,12"
        // would take "12" as the style and then throw NoSuchElementException for the size.
        StringTokenizer st = new StringTokenizer(s, ",", false);
        String fname = st.nextToken();
        String attr = st.nextToken();
        int fstyle = 0;
        // Style text containing neither 'B' nor 'I' gives a plain font; when both letters appear
        // the two flags combine.
        if (attr.indexOf('B') != -1)
            fstyle |= Font.BOLD;
        if (attr.indexOf('I') != -1)
            fstyle |= Font.ITALIC;
        int fsize = Integer.parseInt(st.nextToken());

        return new Font(fname, fstyle, fsize);
    }
}
