/*
 * Adds a start date, an end date and an alarm flag to an entity, with both dates in milliseconds.
 * The class only stores these values; it does not check that the start precedes the end.
 */
package net.lanranor.model;

/**
 * An entity with a time span. Dates are kept in milliseconds.
 */
public class ScheduleEntity extends Entity {

    private long startDate;
    private long endDate;
    private boolean alarm;

    public ScheduleEntity(String entity) {
        super(entity);
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public boolean isAlarm() {
        return alarm;
    }

    /**
     * Returns the same field as isAlarm.
     */
    public boolean getAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }
}
