/*
 * Stores a product reply for one event. Each active product becomes a product row with its search
 * text, then its category links and its image and thumbnail rows are rebuilt. Products with active
 * 0 lose only the product row through the base delete.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the products of an event with their categories and pictures.
 */
public class ProductQuery extends EntityUpdater<RawProduct> {

    public ProductQuery(RequestJson<RawProduct> jsonData, String eventSlug) {
        this.mTableName = "product";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawProduct product) {
        ContentValues cv = new ContentValues();
        cv.put("_id", product.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("type", product.getType());
        cv.put("ext_id", product.getExtId());
        cv.put("name", product.getName());
        cv.put("info", product.getInfo());
        cv.put("cod", product.getCod());
        cv.put("brand", product.getBrand());
        cv.put("sort", product.getSort());
        cv.put("premium", product.getPremium());
        cv.put("ongoing", product.getOngoing());
        // place, company and person are the payload's raw numbers, stored without any lookup.
        cv.put("place", product.getPlace());
        cv.put("company", product.getCompany());
        cv.put("person", product.getPerson());
        cv.put("product_place_name", product.getProductPlaceName());
        // Example: name "Lamp", brand null, info "Red" yields the normalized form of "Lamp Red".
        cv.put("search_ascii", searchAscii(product.getName(), product.getBrand(), product.getInfo()));
        replace(cv);
        manageCategoryRelations(product);
        manageAttachments(product.getId(), product.getAttachment());
    }
}
