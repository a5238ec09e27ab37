package net.lanranor.database.model.ralf;

/**
 * The server's reply to a login or registration: the account, and the user's person in the
 * event when there is one.
 */
public class RawUser {
    public String id;
    public String name;
    public String pass_hash;
    public RawPerson person;
}
