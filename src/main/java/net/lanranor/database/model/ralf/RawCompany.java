/*
 * Holds a company as the server sends it, read-only. place holds ids as longs, and
 * company_place_name is a separate string beside it.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

public class RawCompany extends RawEntity {

    private String type;
    private String name;
    private String info;
    private String address;
    private String phone;
    private String email;
    private String site;
    private String photo;
    private int premium;
    /**
     * Sent by the server as a count; nothing in this class computes it.
     */
    private int product_count;
    private String company_place_name;
    /**
     * The list is returned by getPlace as held, so changes made through it reach this object.
     */
    private List<Long> place;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getSite() {
        return site;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPremium() {
        return premium;
    }

    public int getProductCount() {
        return product_count;
    }

    public String getCompanyPlaceName() {
        return company_place_name;
    }

    public List<Long> getPlace() {
        return place;
    }
}
