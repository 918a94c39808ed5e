package raltavio.gui;

import raltavio.platform.ui.UIResources;

import java.io.File;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The program as Launcher sets it up: execute() opens the main window and the competition file.
 */
public class RaltavioGUI
{
    /** The GUI last constructed. */
    public static RaltavioGUI INSTANCE;

    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle("raltavio.gui.resources");

    private File userDir;

    private File moduleDir;

    private boolean debug;

    private String competitionFile;

    private MainWindow mainWindow;

    public RaltavioGUI()
    {
        INSTANCE = this;
    }

    public void setUserDir(final File userDir)
    {
        this.userDir = userDir;
    }

    public void setModuleDir(final File moduleDir)
    {
        this.moduleDir = moduleDir;
    }

    public void setDebug(final boolean debug)
    {
        this.debug = debug;
    }

    public void setCompetitionFile(final String competitionFile)
    {
        this.competitionFile = competitionFile;
    }

    /**
     * Opens the main window and, when a competition file was given, opens it in a tab.
     */
    public void execute()
    {
        mainWindow = new MainWindow();
        if (competitionFile != null)
        {
            mainWindow.openCompetition(new File(competitionFile));
        }
        mainWindow.setVisible(true);
    }

    public static UIResources getUIResources()
    {
        return new UIResources(RESOURCES, "");
    }

    public static UIResources getUIResources(final String prefix)
    {
        return new UIResources(RESOURCES, prefix);
    }

    public static MainWindow getMainWindow()
    {
        return INSTANCE.mainWindow;
    }

    /**
     * Logs the error with its source and shows it over the main window. The dialog is shown later
     * on the event thread, so the caller goes on at once.
     */
    public static void reportError(final Object source, final Throwable ex)
    {
        Logger.getLogger(RaltavioGUI.class.getName()).
            log(Level.SEVERE, "error in " + source, ex);
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getMainWindow(),
            ex.toString(), "Raltavio", JOptionPane.ERROR_MESSAGE));
    }
}
