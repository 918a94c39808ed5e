/*
 * Holds one tab per opened competition file, opened from the File menu's chooser or by calling
 * openCompetition, and tells callers which competition is selected.
 */
package raltavio.gui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

/**
 * The main window: a tab for each open competition.
 */
public class MainWindow extends JFrame
{
    private final JTabbedPane tabs = new JTabbedPane();

    public MainWindow()
    {
        super("Raltavio");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        final JMenu fileMenu = new JMenu("File");
        fileMenu.add(ActionFactory.newPlainAction(new OpenAction()));
        final JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        setJMenuBar(menuBar);
        add(tabs);
        setSize(640, 480);
    }

    /**
     * @return the selected tab if it is a competition's, else null
     */
    public CompetitionTab getCurrentCompetitionTab()
    {
        final Component tab = tabs.getSelectedComponent();
        // Null when no tab is open, as getSelectedComponent() then returns null, or when another
        // kind of tab is selected.
        return tab instanceof CompetitionTab ? (CompetitionTab) tab : null;
    }

    /**
     * Adds a tab for the competition file and selects it.
     */
    public void openCompetition(final File file)
    {
        // The tab is built before addTab, so a file that fails to load adds no tab.
        tabs.addTab(file.getName(), new CompetitionTab(new CompetitionCtrl(file)));
        // addTab appends, so with two tabs open the new one gets index 2, which is count 3 minus
        // 1.
        tabs.setSelectedIndex(tabs.getTabCount() - 1);
    }

    private class OpenAction implements Runnable
    {
        @Override
        public void run()
        {
            final JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(MainWindow.this) == JFileChooser.APPROVE_OPTION)
            {
                openCompetition(chooser.getSelectedFile());
            }
        }
    }
}
