package raltavio.gui;

import raltavio.model.EntityManager;

import java.io.File;

/**
 * Changes one competition file.
 */
public class CompetitionCtrl
{
    private final EntityManager entityManager;

    public CompetitionCtrl(final File file)
    {
        entityManager = new EntityManager(file);
    }

    public EntityManager getEntityManager()
    {
        return entityManager;
    }

    /**
     * Adds the competitor and commits.
     *
     * @throws IllegalArgumentException if the name is empty
     */
    public void addCompetitor(final String name)
    {
        if (name.isEmpty())
        {
            throw new IllegalArgumentException("empty competitor name");
        }
        entityManager.getCompetition().getCompetitors().add(name);
        entityManager.commit();
    }
}
