package net.lanranor.model;

/**
 * An entity that can be liked or commented on.
 */
public class Interaction extends Entity {

    public Interaction(String entity) {
        super(entity);
    }
}
