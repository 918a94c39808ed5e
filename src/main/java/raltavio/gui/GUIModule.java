package raltavio.gui;

/**
 * A module that a jar in the modules folder names in META-INF/services/raltavio.gui.GUIModule.
 */
public interface GUIModule
{
    /**
     * Adds what the module offers to the main window.
     */
    void install(MainWindow mainWindow);
}
