package raltavio.platform.ui;

import java.util.ResourceBundle;

/**
 * The user-interface strings of a resource bundle whose keys start with a prefix.
 */
public class UIResources
{
    private final ResourceBundle bundle;

    private final String prefix;

    public UIResources(final ResourceBundle bundle, final String prefix)
    {
        this.bundle = bundle;
        this.prefix = prefix;
    }

    /**
     * @return the string under the prefix followed by the key
     */
    public String getString(final String key)
    {
        return bundle.getString(prefix + key);
    }
}
