/*
 * Adapts a Runnable to an ActionListener: each action runs it and ignores the event, and any
 * exception from run() reaches the caller; getImpl returns the Runnable.
 */
package raltavio.platform.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An ActionListener that runs a Runnable.
 */
public class RunnableActionListener implements ActionListener
{
    private final Runnable impl;

    public RunnableActionListener(final Runnable impl)
    {
        this.impl = impl;
    }

    public Runnable getImpl()
    {
        return impl;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        impl.run();
    }
}
