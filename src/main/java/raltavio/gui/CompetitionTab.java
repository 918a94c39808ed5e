/*
 * Lists one competition's competitors through a model refilled from the controller's entity
 * manager after each add and each rollback. A button press hands the field's text to the
 * controller, which checks and commits; the list is then rebuilt from the held competition.
 */
package raltavio.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A competition's tab: its competitors, and a field and button to add one.
 */
public class CompetitionTab extends JPanel
{
    private final CompetitionCtrl competitionCtrl;

    private final DefaultListModel<String> competitors = new DefaultListModel<>();

    private final JTextField nameField = new JTextField(20);

    public CompetitionTab(final CompetitionCtrl competitionCtrl)
    {
        super(new BorderLayout());
        this.competitionCtrl = competitionCtrl;
        // The first getCompetition() reads the file, so a missing or unreadable file makes the
        // constructor throw.
        listCompetitors();
        add(new JScrollPane(new JList<>(competitors)), BorderLayout.CENTER);
        final JPanel addPanel = new JPanel();
        addPanel.add(nameField);
        addPanel.add(new JButton(ActionFactory.newCompetitionAction(new AddCompetitorAction())));
        add(addPanel, BorderLayout.SOUTH);
    }

    public CompetitionCtrl getCompetitionCtrl()
    {
        return competitionCtrl;
    }

    /**
     * Drops the changes not committed and lists the competitors as the file has them.
     */
    public void rollback()
    {
        // Clearing first makes the next read come from disk, so the list also shows changes
        // written to the file since.
        competitionCtrl.getEntityManager().clear();
        listCompetitors();
    }

    private void listCompetitors()
    {
        competitors.clear();
        competitors.addAll(competitionCtrl.getEntityManager().getCompetition().getCompetitors());
    }

    private class AddCompetitorAction implements ActionListener
    {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
            // An empty name throws here, so the field and the list stay as they were.
            competitionCtrl.addCompetitor(nameField.getText());
            nameField.setText("");
            listCompetitors();
        }
    }
}
