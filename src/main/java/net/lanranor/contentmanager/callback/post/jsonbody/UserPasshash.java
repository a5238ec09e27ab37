package net.lanranor.contentmanager.callback.post.jsonbody;

/**
 * Login with the pass hash stored for another event (unified login).
 */
public class UserPasshash {
    public String name;
    public String pass_hash;
}
