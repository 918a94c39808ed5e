/*
 * Drives the program end to end, mostly through Launcher.main and sometimes through a RaltavioGUI
 * set up by hand, then inspects the Swing tree, the files, the recorded log and the error dialogs.
 * Every test shares the static main window that RaltavioGUI.getMainWindow() returns, so tearDown
 * closes all windows before the next test. setUp points user.home at the per-test folder before
 * anything starts, and a StreamHandler on the parent logger records what the program logs.
 */
package raltavio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import raltavio.model.EntityManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.bind.DataBindingException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs as a user starts them: through Launcher.main, with user.home in a temporary folder.
 */
public class JobsTest
{
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /** Held here, so that the logger keeps its handler. */
    private static final Logger RALTAVIO = Logger.getLogger("raltavio");

    private final ByteArrayOutputStream logged = new ByteArrayOutputStream();

    /**
     * Formats into the byte buffer above; it buffers, so logged() must flush before reading.
     */
    private final StreamHandler recorder = new StreamHandler(logged, new SimpleFormatter());

    private File comp;

    @Before
    public void setUp() throws Exception
    {
        // Set before the program starts; the failed-add test reads the log from .raltavio under
        // this folder.
        System.setProperty("user.home", tmp.getRoot().getPath());
        // Records from loggers named under "raltavio", such as the class logger reportError uses,
        // pass up to this parent and so reach the recorder.
        RALTAVIO.addHandler(recorder);
        comp = competition("comp.xml", "Anna", "Ben");
    }

    @After
    public void tearDown() throws Exception
    {
        RALTAVIO.removeHandler(recorder);
        // Called for its side effect: it waits for queued error dialogs and disposes every window,
        // so none stays open into the next test.
        dialogText();
    }

    private File competition(final String name, final String... competitors) throws Exception
    {
        final StringBuilder xml = new StringBuilder("<competition>");
        for (final String competitor : competitors)
        {
            xml.append("<competitor>").append(competitor).append("</competitor>");
        }
        // Files.writeString replaces an existing file, which lets a test change a competition
        // after the program has read it; names Anna and Ben give
        // <competition><competitor>Anna</competitor><competitor>Ben</competitor></competition>.
        return Files.writeString(tmp.getRoot().toPath().resolve(name), xml + "</competition>").
            toFile();
    }

    /**
     * @return the first component of exactly that class inside the container, or null
     */
    static <T> T find(final Container container, final Class<T> type)
    {
        // Searches depth first in component order and matches the exact class only, so a subclass
        // of the type is skipped.
        for (final Component child : container.getComponents())
        {
            if (child.getClass() == type)
            {
                return type.cast(child);
            }
            final T found = find((Container) child, type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits until the dialogs that reportError has queued are showing, then closes every window.
     *
     * @return the text of the error dialogs
     */
    static String dialogText() throws Exception
    {
        final StringBuilder text = new StringBuilder();
        // A modal dialog keeps the event queue running while it shows, so this task runs after the
        // dialogs queued by reportError have come up.
        SwingUtilities.invokeAndWait(() ->
        {
            for (final Window window : Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing())
                {
                    final Object message = find(window, JOptionPane.class).getMessage();
                    // In debug mode reportError shows a scroll pane around a text area with the
                    // stack trace; otherwise the message is the exception's toString().
                    text.append(message instanceof Container
                        ? find((Container) message, JTextArea.class).getText() : message);
                }
            }
            for (final Window window : Window.getWindows())
            {
                // dispose() sends no window-closing event, so the main window's EXIT_ON_CLOSE does
                // not end the test JVM.
                window.dispose();
            }
        });
        return text.toString();
    }

    /**
     * @return what the program has logged under "raltavio" in this test
     */
    private String logged()
    {
        recorder.flush();
        return logged.toString();
    }

    private static List<Object> listed(final CompetitionTab tab)
    {
        return Arrays.asList(((DefaultListModel<?>) find(tab, JList.class).getModel()).toArray());
    }

    @Test
    public void startOpensMainWindowWithFileMenuAndNoTab() throws Exception
    {
        Launcher.main(new String[0]);
        final MainWindow window = RaltavioGUI.getMainWindow();
        assertTrue(window.isShowing());
        assertEquals("Raltavio", window.getTitle());
        assertEquals("File", window.getJMenuBar().getMenu(0).getText());
        assertEquals("Open\u2026", window.getJMenuBar().getMenu(0).getItem(0).getText());
        // No competition file was given, so no tab is selected.
        assertNull(window.getCurrentCompetitionTab());
    }

    @Test
    public void lastArgumentOpensCompetitionAndOtherArgumentsAreWarnedOf() throws Exception
    {
        Launcher.main(new String[] {"-bogus", comp.getPath()});
        final CompetitionTab tab = RaltavioGUI.getMainWindow().getCurrentCompetitionTab();
        assertEquals(List.of("Anna", "Ben"), listed(tab));
        assertEquals("comp.xml", ((JTabbedPane) tab.getParent()).getTitleAt(0));
        // The unknown option is only logged; startup goes on and the last argument still opens.
        assertTrue(logged().contains("-bogus: unrecognized option"));
    }

    @Test(expected = DataBindingException.class)
    public void missingCompetitionFileFailsStartup() throws Exception
    {
        final RaltavioGUI gui = new RaltavioGUI();
        gui.setUserDir(new File(tmp.getRoot(), ".raltavio"));
        gui.setCompetitionFile(new File(tmp.getRoot(), "missing.xml").getPath());
        // No module folder is set, so loading modules is skipped; the missing file makes
        // JAXB.unmarshal throw DataBindingException while the tab is built.
        gui.execute();
    }

    @Test
    public void openAddsSelectedTab() throws Exception
    {
        Launcher.main(new String[] {comp.getPath()});
        RaltavioGUI.getMainWindow().openCompetition(competition("other.xml", "Zoe"));
        assertEquals(List.of("Zoe"),
            listed(RaltavioGUI.getMainWindow().getCurrentCompetitionTab()));
    }

    @Test
    public void addCompetitorWritesFileAndClearsEntityManager() throws Exception
    {
        Launcher.main(new String[] {comp.getPath()});
        final CompetitionTab tab = RaltavioGUI.getMainWindow().getCurrentCompetitionTab();
        find(tab, JTextField.class).setText("Carl");
        find(tab, JButton.class).doClick();
        // A fresh EntityManager reads comp.xml, proving the add was written to the file.
        assertEquals(List.of("Anna", "Ben", "Carl"),
            new EntityManager(comp).getCompetition().getCompetitors());
        assertEquals(List.of("Anna", "Ben", "Carl"), listed(tab));
        // commit() copies the list it wrote into the stored list, so nothing counts as changed
        // afterwards.
        assertFalse(tab.getCompetitionCtrl().getEntityManager().hasChanges());
    }

    @Test
    public void failedAddIsReportedInUserFolderLogAndRollsBackToFile() throws Exception
    {
        Launcher.main(new String[] {comp.getPath()});
        // Rewrites the file after the tab has read Anna and Ben, so seeing Dora below shows the
        // list was read again from disk.
        competition("comp.xml", "Anna", "Ben", "Dora");
        // The name field is empty, so addCompetitor throws and doClick passes the exception out.
        assertThrows(IllegalArgumentException.class, () -> find(
            RaltavioGUI.getMainWindow().getCurrentCompetitionTab(), JButton.class).doClick());
        assertEquals(List.of("Anna", "Ben", "Dora"),
            listed(RaltavioGUI.getMainWindow().getCurrentCompetitionTab()));
        // Without -debug the dialog holds just the exception's toString().
        assertEquals("java.lang.IllegalArgumentException: empty competitor name", dialogText());
        final String log =
            Files.readString(tmp.getRoot().toPath().resolve(".raltavio/raltavio.log"));
        assertTrue(log, log.contains("CompetitionTab$AddCompetitorAction"));
        assertTrue(log, log.contains("IllegalArgumentException"));
    }

    @Test
    public void debugDialogShowsStackTrace() throws Exception
    {
        Launcher.main(new String[] {"-debug", comp.getPath()});
        assertThrows(IllegalArgumentException.class, () -> find(
            RaltavioGUI.getMainWindow().getCurrentCompetitionTab(), JButton.class).doClick());
        // The debug dialog's text area holds the full stack trace, whose frames start with "at".
        assertTrue(dialogText().contains("at raltavio.gui.CompetitionCtrl.addCompetitor"));
    }

    /** Installed from a jar in the module folder that names it. */
    public static class MenuModule implements GUIModule
    {
        @Override
        public void install(final MainWindow mainWindow)
        {
            // Appends after File, so the module menu is at index 1.
            mainWindow.getJMenuBar().add(new JMenu("Module"));
        }
    }

    @Test
    public void moduleNamedByJarIsInstalled() throws Exception
    {
        final File modules = tmp.newFolder("modules");
        try (JarOutputStream jar = new JarOutputStream(
            new FileOutputStream(new File(modules, "menu.jar"))))
        {
            jar.putNextEntry(new JarEntry("META-INF/services/raltavio.gui.GUIModule"));
            // The service file only names the class; the jar holds no classes, so the
            // URLClassLoader finds MenuModule through its parent, the loader of the test classes.
            jar.write(MenuModule.class.getName().getBytes());
        }
        final RaltavioGUI gui = new RaltavioGUI();
        gui.setUserDir(new File(tmp.getRoot(), ".raltavio"));
        gui.setModuleDir(modules);
        gui.execute();
        assertEquals("Module", RaltavioGUI.getMainWindow().getJMenuBar().getMenu(1).getText());
    }

    @Test
    public void restartsWithJaxbModuleWhenJaxbIsMissing() throws Exception
    {
        final File classes = new File(Launcher.class.getProtectionDomain().getCodeSource().
            getLocation().toURI());
        // A raltavio-gui.jar outside the working directory: the child must find it and get as
        // far as the java.xml.bind module, which Java 11 and later don't have.
        final File jar = new File(tmp.newFolder("app"), "raltavio-gui.jar");
        new JarOutputStream(new FileOutputStream(jar), new Manifest()).close();
        // Runs a child JVM in the temporary folder with stderr merged into stdout, so one stream
        // carries every message.
        final Process process = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            classes.getPath() + File.pathSeparator + jar, Launcher.class.getName()).
            directory(tmp.getRoot()).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes());
        assertTrue(output, output.contains("Module java.xml.bind not found"));
    }

    @Test
    public void wrappedActionKeepsItsStateAndRethrowsItsOwnError() throws Exception
    {
        Launcher.main(new String[0]);
        final IllegalStateException error = new IllegalStateException("broken");
        final Action failing = new AbstractAction("Fail")
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                throw error;
            }
        };
        // Disabled before wrapping, so the wrapper's state must come from the wrapped action;
        // calling actionPerformed directly still runs it, as the enabled flag only gates buttons
        // and menus.
        failing.setEnabled(false);
        final Action action = ActionFactory.newPlainAction(failing);
        assertFalse(action.isEnabled());
        assertEquals("Fail", action.getValue(Action.NAME));
        assertSame(error, assertThrows(IllegalStateException.class,
            () -> action.actionPerformed(null)));
        // The log must hold "error in " followed by the wrapped action, the form reportError
        // writes.
        assertTrue(logged().contains("error in " + failing));
    }

    @Test
    public void checkedErrorIsWrappedAndReportedAgainstTheRunnable() throws Exception
    {
        Launcher.main(new String[0]);
        final IOException error = new IOException("disk");
        // The type argument RuntimeException lets the lambda throw a checked IOException while
        // still being a Runnable.
        final Runnable failing = () -> JobsTest.<RuntimeException>sneakyThrow(error);
        final ActionListener listener = ActionFactory.newPlainActionListener(failing);
        // A checked exception is expected to come back wrapped in a RuntimeException whose cause
        // is the same IOException.
        assertSame(error, assertThrows(RuntimeException.class,
            () -> listener.actionPerformed(null)).getCause());
        assertTrue(logged().contains("error in " + failing));
    }

    /**
     * Throws a checked exception where the compiler doesn't allow one, as a caller's code may.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(final Throwable t) throws T
    {
        // The cast to T is erased, so nothing is checked at run time and t is thrown unchanged.
        throw (T) t;
    }
}
