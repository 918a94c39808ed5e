package raltavio.gui;

import raltavio.platform.ui.UIResources;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ResourceBundle;
import java.util.ServiceLoader;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The program as Launcher sets it up: execute() opens the main window and the competition file.
 */
public class RaltavioGUI
{
    /** The GUI last constructed. */
    public static RaltavioGUI INSTANCE;

    /** The logger of all the program's classes, held so that it keeps its log file handler. */
    private static final Logger LOGGER = Logger.getLogger("raltavio");

    private static final ResourceBundle RESOURCES =
        ResourceBundle.getBundle("raltavio.gui.resources");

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
     * Logs to raltavio.log in the user folder, which it creates when missing, opens the main
     * window, installs the modules of the module folder and opens the competition file, if any.
     */
    public void execute() throws IOException
    {
        userDir.mkdirs();
        final FileHandler logFile =
            new FileHandler(new File(userDir, "raltavio.log").getPath(), true);
        logFile.setFormatter(new SimpleFormatter());
        LOGGER.addHandler(logFile);
        mainWindow = new MainWindow();
        if (moduleDir != null && moduleDir.isDirectory())
        {
            final File[] jars = moduleDir.listFiles((dir, name) -> name.endsWith(".jar"));
            final URL[] urls = new URL[jars.length];
            for (int i = 0; i < jars.length; i++)
            {
                urls[i] = jars[i].toURI().toURL();
            }
            final ClassLoader loader = new URLClassLoader(urls, RaltavioGUI.class.getClassLoader());
            for (final GUIModule module : ServiceLoader.load(GUIModule.class, loader))
            {
                module.install(mainWindow);
            }
        }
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
     * Logs the error with its source and shows it over the main window, with its stack trace in
     * debug mode. The dialog is shown later on the event thread, so the caller goes on at once.
     */
    public static void reportError(final Object source, final Throwable ex)
    {
        Logger.getLogger(RaltavioGUI.class.getName()).
            log(Level.SEVERE, "error in " + source, ex);
        final StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getMainWindow(),
            INSTANCE.debug ? new JScrollPane(new JTextArea(trace.toString(), 20, 80))
                : ex.toString(), "Raltavio", JOptionPane.ERROR_MESSAGE));
    }
}
