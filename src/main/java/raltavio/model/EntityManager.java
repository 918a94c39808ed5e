package raltavio.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXB;

/**
 * Holds the competition read from a file until it is cleared.
 */
public class EntityManager
{
    private final File file;

    private Competition competition;

    /** The competitors as last read or committed. */
    private List<String> stored;

    public EntityManager(final File file)
    {
        this.file = file;
    }

    /**
     * Reads the file unless the competition is held already.
     */
    public Competition getCompetition()
    {
        if (competition == null)
        {
            competition = JAXB.unmarshal(file, Competition.class);
            stored = new ArrayList<>(competition.getCompetitors());
        }
        return competition;
    }

    public boolean hasChanges()
    {
        return competition != null && !competition.getCompetitors().equals(stored);
    }

    /**
     * Writes the held competition to the file.
     */
    public void commit()
    {
        JAXB.marshal(getCompetition(), file);
        stored = new ArrayList<>(competition.getCompetitors());
    }

    /**
     * Forgets the held competition and its changes; the next getCompetition() reads the file.
     */
    public void clear()
    {
        competition = null;
    }
}
