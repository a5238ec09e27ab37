package net.lanranor.model;

/**
 * An entity that can be created on the device before the server knows it: the local id is the
 * row _id, ralfId is the server id (0 until synced).
 */
public class AsyncEntity extends Entity {

    private long ralf_id;
    private int active;
    private boolean sync;

    public AsyncEntity(String entity) {
        super(entity);
    }

    public long getRalfId() {
        return ralf_id;
    }

    public void setRalfId(long ralfId) {
        this.ralf_id = ralfId;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public boolean isSynced() {
        return sync;
    }

    public void setSynced(boolean synced) {
        this.sync = synced;
    }
}
