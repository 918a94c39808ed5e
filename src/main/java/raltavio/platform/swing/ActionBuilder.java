package raltavio.platform.swing;

import raltavio.platform.ui.UIResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Builds actions named by the resource string for their key.
 */
public class ActionBuilder
{
    private final UIResources uiResources;

    /**
     * @param forObject the object the actions are built for; the actions themselves don't use it
     */
    public ActionBuilder(final UIResources uiResources, final Object forObject)
    {
        this.uiResources = uiResources;
    }

    public Action bind(final Object key, final ActionListener listener)
    {
        return new AbstractAction(uiResources.getString(key.toString()))
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                listener.actionPerformed(e);
            }
        };
    }

    /**
     * Goes through {@link #bind(Object, ActionListener)}, so that a subclass that overrides it
     * also wraps the actions bound here.
     */
    public Action bind(final Object key, final Runnable runnable)
    {
        return bind(key, new RunnableActionListener(runnable));
    }
}
