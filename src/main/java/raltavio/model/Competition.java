/*
 * Maps the competition XML to a mutable list of names that JAXB fills through the getter and that
 * callers change in place, as the controller's add does.
 */
package raltavio.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The competition file: {@code <competition><competitor>Anna</competitor></competition>}.
 */
@XmlRootElement(name = "competition")
public class Competition
{
    private final List<String> competitors = new ArrayList<>();

    @XmlElement(name = "competitor")
    public List<String> getCompetitors()
    {
        return competitors;
    }
}
