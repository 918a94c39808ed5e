package raltavio.gui;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Entry point. It restarts the JVM with JAXB enabled when JAXB is not loadable, then configures
 * and starts the GUI.
 */
public class Launcher
{
    /**
     * Restart Java with suitable options and pass command line arguments.
     *
     * @param args command line arguments
     *
     * @return if process started
     */
    private static boolean restart(final String[] args)
    {
        final File javaBinDir = new File(System.getProperty("java.home"), "bin");
        File javaLauncher;
        // Uses java.exe when a console is attached and javaw.exe otherwise. It falls back to plain
        // "java" where no .exe exists.
        if (System.console() != null)
        {
            javaLauncher = new File(javaBinDir, "java.exe");
        }
        else
        {
            javaLauncher = new File(javaBinDir, "javaw.exe");
        }
        if (!javaLauncher.exists())
        {
            javaLauncher = new File(javaBinDir, "java");
        }

        final List<String> cmd = new ArrayList<>();
        cmd.add(javaLauncher.getAbsolutePath());

        cmd.add("-Xms24m");

        // maxMemory returns Long.MAX_VALUE when there is no limit. Otherwise the child gets the
        // same limit in MiB, rounded down: 268435456 bytes gives -Xmx256m.
        final long maxmem = Runtime.getRuntime().maxMemory();
        if (maxmem < Long.MAX_VALUE)
        {
            cmd.add("-Xmx" + maxmem / 1024 / 1024 + "m");
        }

        // The catch runs only if assertions are enabled here, so the child inherits the same
        // assertion setting.
        try
        {
            assert false : "foo";
        }
        catch (AssertionError e)
        {
            cmd.add("-ea");
        }

        // Passes on raltavio* and java.util.* properties, such as logging settings.
        for (final String prop : System.getProperties().stringPropertyNames()) // include selected properties from main process
        {
            if (prop.startsWith("raltavio"))
            {
                cmd.add("-D" + prop + "=" + System.getProperty(prop));
            }
            else if (prop.startsWith("java.util."))
            {
                cmd.add("-D" + prop + "=" + System.getProperty(prop));
            }
        }

        cmd.add("--add-modules");
        cmd.add("java.xml.bind");

        cmd.add("-jar");

        // The raltavio-gui.jar on the class path, made absolute so that the child finds it from
        // any working directory. If it is not on the class path, the bare name is resolved
        // against the working directory, which the child shares with this process.
        final File guiJar = findGuiJar();
        cmd.add(guiJar != null ? guiJar.getAbsolutePath() : "raltavio-gui.jar");
        cmd.add("-restart"); // launcher logic knows about this parameter, tells it to NOT restart again
        cmd.addAll(Arrays.asList(args));

        final ProcessBuilder procBuilder = new ProcessBuilder(cmd);
        // The child writes to the same console. This process does not wait for it.
        procBuilder.inheritIO();
        try
        {
            procBuilder.start();
            return true;
        }
        catch (final IOException ex)
        {
            Logger.getLogger(Launcher.class.getName()).
                log(Level.SEVERE, "Raltavio Java restart failed, command " + cmd,
                    ex);
            JOptionPane.showMessageDialog(null,
                "Raltavio restart failed: " + ex.toString(), "Raltavio",
                JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * @return the first class path entry named raltavio-gui.jar, as the class path gives it, or
     *         null if there is none
     */
    private static File findGuiJar()
    {
        for (final String classPathEntry : System.getProperty("java.class.path").
            split(File.pathSeparator))
        {
            final File classPathFile = new File(classPathEntry);
            if (classPathFile.getName().equalsIgnoreCase("raltavio-gui.jar"))
            {
                return classPathFile;
            }
        }
        return null;
    }

    public static void main(final String[] args) throws Exception
    {
        // Can we load the JAXB class?  If not, restart or show error.
        try
        {
            // A restarted child skips the probe, so it never restarts again even if JAXB is still
            // missing.
            if (!Arrays.asList(args).contains("-restart"))
            {
                Class.forName("javax.xml.bind.JAXBContext");
            }
        }
        catch (final Throwable t)
        {
            // If the restart cannot be started, startup continues in this process anyway.
            if (restart(args))
            {
                return;
            }
        }

        final RaltavioGUI gui = new RaltavioGUI();
        final String osType = System.getProperty("os.name").toUpperCase();
        File userDir = null;
        if (osType.contains("WINDOWS"))
        {
            final String appData = System.getenv("APPDATA");
            if (appData != null)
            {
                userDir = new File(appData, "Raltavio");
            }
        }
        // Also used on Windows when APPDATA is unset.
        if (userDir == null)
        {
            // Unix and OSX style
            userDir = new File(System.getProperty("user.home"), ".raltavio");
        }

        // The modules directory sits beside raltavio-gui.jar. If that jar is not on the class
        // path, no module directory is set.
        final File guiJar = findGuiJar();
        if (guiJar != null)
        {
            gui.setModuleDir(new File(guiJar.getParentFile(), "modules"));
        }

        // Only the last argument can name a competition file, unless it is a flag. Any other
        // unknown argument is just logged.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-debug"))
            {
                gui.setDebug(true);
            }
            else if (args[i].equals("-restart"))
            {
            }
            else if (i + 1 == args.length)
            {
                gui.setCompetitionFile(args[i]);
            }
            else
            {
                Logger.getLogger(Launcher.class.getName()).
                    warning(args[i] + ": unrecognized option");
            }
        }

        gui.setUserDir(userDir);

        try
        {
            gui.execute();
        }
        catch (Throwable ex)
        {
            Logger.getLogger(Launcher.class.getName()).
                log(Level.SEVERE, "startup failed", ex);
            JOptionPane.showMessageDialog(null,
                "Raltavio startup failed: " + ex.toString(), "Raltavio",
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
