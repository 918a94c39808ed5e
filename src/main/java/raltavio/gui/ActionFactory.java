/*
 * Wraps Swing action listeners and actions so each invocation is guarded. A plain wrapper reports
 * any throwable through RaltavioGUI.reportError and rethrows it. A competition wrapper also rolls
 * back the current competition tab on failure and clears that tab's entity manager after success.
 * The static factories route listeners, runnables and existing actions into these wrappers, and
 * the builders override bind to wrap the listener before delegating to ActionBuilder. The keyless
 * factories derive a resource key from the listener's class name, and every builder is tied to
 * RaltavioGUI.INSTANCE and its UI resources, optionally selected by prefix.
 */
package raltavio.gui;

import raltavio.platform.swing.ActionBuilder;
import raltavio.platform.swing.RunnableActionListener;
import raltavio.platform.ui.UIResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public class ActionFactory
{
    public static ActionListener newPlainActionListener(final ActionListener l)
    {
        return new PlainListener(l);
    }

    public static ActionListener newCompetitionActionListener(final ActionListener l)
    {
        return new CompetitionListener(l);
    }

    public static ActionListener newPlainActionListener(final Runnable r)
    {
        // The runnable is adapted first so that getImpl can later unwrap it, and errors are then
        // reported against the runnable rather than the adapter.
        return newPlainActionListener(new RunnableActionListener(r));
    }

    public static ActionListener newCompetitionActionListener(final Runnable r)
    {
        return newCompetitionActionListener(new RunnableActionListener(r));
    }

    public static ActionBuilder newPlainActionBuilder()
    {
        return new PlainActionBuilder(RaltavioGUI.getUIResources(),
            RaltavioGUI.INSTANCE);
    }

    public static ActionBuilder newPlainActionBuilder(final String prefix)
    {
        return new PlainActionBuilder(RaltavioGUI.getUIResources(prefix),
            RaltavioGUI.INSTANCE);
    }

    public static ActionBuilder newCompetitionActionBuilder()
    {
        return new CompetitionActionBuilder(RaltavioGUI.getUIResources(),
            RaltavioGUI.INSTANCE);
    }

    public static ActionBuilder newCompetitionActionBuilder(final String prefix)
    {
        return new CompetitionActionBuilder(RaltavioGUI.getUIResources(prefix),
            RaltavioGUI.INSTANCE);
    }

    /**
     * Builds "action." plus the simple class name, with one trailing "Listener" and then one
     * trailing "Action" removed, prefixed by the enclosing class when nested. Example: nested
     * class Main.SaveActionListener becomes "SaveAction", then "Save", giving "action.Main.Save".
     */
    private static String getActionListenerKey(final Object l)
    {
        String name = l.getClass().getSimpleName();
        if (name.endsWith("Listener"))
        {
            // 8 is the length of "Listener"; 6 below is the length of "Action".
            name = name.substring(0, name.length() - 8);
        }
        if (name.endsWith("Action"))
        {
            name = name.substring(0, name.length() - 6);
        }
        if (l.getClass().getEnclosingClass() != null)
        {
            name = l.getClass().getEnclosingClass().getSimpleName() + "." + name;
        }
        return "action." + name;
    }

    public static Action newPlainAction(final ActionListener l)
    {
        return newPlainActionBuilder().bind(getActionListenerKey(l), l);
    }

    public static Action newCompetitionAction(final ActionListener l)
    {
        return newCompetitionActionBuilder().bind(getActionListenerKey(l), l);
    }

    public static Action newPlainAction(final Runnable r)
    {
        return newPlainActionBuilder().bind(getActionListenerKey(r), r);
    }

    public static Action newCompetitionAction(final Runnable r)
    {
        return newCompetitionActionBuilder().bind(getActionListenerKey(r), r);
    }

    /**
     * The original action keeps its properties such as name and enabled state, while invocation
     * goes through the guarded listener.
     */
    public static Action newPlainAction(final Action l)
    {
        return new ActionWrapper(new PlainListener(l));
    }

    public static Action newCompetitionAction(final Action l)
    {
        return new ActionWrapper(new CompetitionListener(l));
    }

    protected abstract static class ActionListenerWrapper implements ActionListener
    {
        protected final ActionListener l;

        protected ActionListenerWrapper(final ActionListener l)
        {
            this.l = l;
        }

        /**
         * Returns the object errors are reported against: the inner runnable when l adapts one,
         * otherwise l itself.
         */
        protected final Object getImpl()
        {
            if (l instanceof RunnableActionListener)
            {
                return ((RunnableActionListener) l).getImpl();
            }
            return l;
        }
    }

    protected static class PlainListener extends ActionListenerWrapper
    {
        protected PlainListener(final ActionListener l)
        {
            super(l);
        }

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            try
            {
                l.actionPerformed(e);
            }
            catch (Throwable ex)
            {
                RaltavioGUI.reportError(getImpl(), ex);

                // Errors and runtime exceptions are rethrown unchanged; any other throwable is
                // wrapped, since actionPerformed declares no checked exceptions.
                if (ex instanceof Error)
                {
                    throw (Error) ex;
                }
                if (ex instanceof RuntimeException)
                {
                    throw (RuntimeException) ex;
                }
                throw new RuntimeException(ex);
            }
        }
    }

    protected static class CompetitionListener extends ActionListenerWrapper
    {
        protected CompetitionListener(final ActionListener l)
        {
            super(l);
        }

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // The tab is captured before the action runs, so rollback and clear apply to the tab
            // that was current at the start, even if the action changes the current tab.
            final CompetitionTab comp = RaltavioGUI.getMainWindow().getCurrentCompetitionTab();
            try
            {
                l.actionPerformed(e);
                // With assertions enabled, a successful action must leave no pending
                // entity-manager changes, so each action is expected to commit its own work.
                assert comp == null || !comp.
                    getCompetitionCtrl().
                    getEntityManager().
                    hasChanges() :
                    "uncommited changes after action";
            }
            catch (Throwable ex)
            {
                RaltavioGUI.reportError(getImpl(), ex);

                if (comp != null)
                {
                    try
                    {
                        // A failed rollback is reported against this wrapper and swallowed, so the
                        // original exception is still the one that propagates.
                        comp.rollback();
                    }
                    catch (Exception ex2)
                    {
                        RaltavioGUI.reportError(this, ex2);
                    }
                }

                if (ex instanceof Error)
                {
                    throw (Error) ex;
                }
                if (ex instanceof RuntimeException)
                {
                    throw (RuntimeException) ex;
                }
                throw new RuntimeException(ex);
            }

            if (comp != null)
            {
                // Reached only when the action completed without throwing, so a failed action goes
                // through rollback instead of clear.
                comp.getCompetitionCtrl().getEntityManager().clear();
            }
        }
    }

    protected static class ActionWrapper implements Action
    {
        /**
         * This must be a wrapper around an Action, because the property methods below cast its
         * inner listener to Action.
         */
        private final ActionListenerWrapper l;

        protected ActionWrapper(final ActionListenerWrapper l)
        {
            this.l = l;
        }

        @Override
        public void actionPerformed(final ActionEvent e)
        {
            l.actionPerformed(e);
        }

        private Action getAction()
        {
            // In the shown code, ActionWrapper is only built from newPlainAction(Action) and
            // newCompetitionAction(Action), so the inner listener there is always an Action.
            return (Action) l.l;
        }

        @Override
        public void addPropertyChangeListener(final PropertyChangeListener l)
        {
            getAction().addPropertyChangeListener(l);
        }

        @Override
        public void removePropertyChangeListener(final PropertyChangeListener l)
        {
            getAction().removePropertyChangeListener(l);
        }

        @Override
        public boolean isEnabled()
        {
            return getAction().isEnabled();
        }

        @Override
        public void setEnabled(final boolean enabled)
        {
            getAction().setEnabled(enabled);
        }

        @Override
        public Object getValue(final String key)
        {
            return getAction().getValue(key);
        }

        @Override
        public void putValue(final String key, final Object value)
        {
            getAction().putValue(key, value);
        }
    }

    public static class PlainActionBuilder extends ActionBuilder
    {
        public PlainActionBuilder(final UIResources uiResources,
            final Object forObject)
        {
            super(uiResources, forObject);
        }

        @Override
        public Action bind(final Object key, final ActionListener listener)
        {
            // Wrapping inside bind means every action this builder produces gets the plain guard,
            // whichever key it is bound under.
            return super.bind(key, newPlainActionListener(listener));
        }
    }

    public static class CompetitionActionBuilder extends ActionBuilder
    {
        public CompetitionActionBuilder(final UIResources uiResources,
            final Object forObject)
        {
            super(uiResources, forObject);
        }

        @Override
        public Action bind(final Object key, final ActionListener listener)
        {
            // Same as the plain builder, but each bound listener gets the rollback-and-clear
            // behaviour of the competition wrapper.
            return super.bind(key, newCompetitionActionListener(listener));
        }
    }
}
