/*
 * Read-only product record. ProductQuery stores the scalar fields in product columns of the same
 * name, builds search_ascii from name, brand and info, and passes attachment to manageAttachments.
 */
package net.lanranor.database.model.ralf;

public class RawProduct extends RawEntity {

    private String type;
    private String name;
    private String info;
    private String cod;
    private String brand;
    /**
     * sort is a String here, unlike the int sort of other records, and is stored as text.
     */
    private String sort;
    private int premium;
    /**
     * These four longs are written as received; insert does not check them against any other
     * table.
     */
    private long ongoing;
    private long place;
    private long company;
    private long person;
    private String product_place_name;
    /**
     * May be null, which leaves the product with no stored attachment rows after the sync.
     */
    private RawAttachment attachment;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getCod() {
        return cod;
    }

    public String getBrand() {
        return brand;
    }

    public String getSort() {
        return sort;
    }

    public int getPremium() {
        return premium;
    }

    public long getOngoing() {
        return ongoing;
    }

    public long getPlace() {
        return place;
    }

    public long getCompany() {
        return company;
    }

    public long getPerson() {
        return person;
    }

    public String getProductPlaceName() {
        return product_place_name;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }
}
