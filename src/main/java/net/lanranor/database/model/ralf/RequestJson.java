package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * A server reply: the items of one content type, and the server's time of the reply in seconds,
 * which the next request sends as last_update.
 */
public class RequestJson<T> {

    public List<T> content;
    public long last_update;
}
