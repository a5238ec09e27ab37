/*
 * Stores a company reply for one event. Each active company becomes a company row with its search
 * text, then its categoryRelation rows are rebuilt and its rel_company_place rows are cleared and
 * re-inserted from getPlace().
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the companies of an event with their categories and stands (rel_company_place).
 */
public class CompanyQuery extends EntityUpdater<RawCompany> {

    public CompanyQuery(RequestJson<RawCompany> jsonData, String eventSlug) {
        this.mTableName = "company";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawCompany company) {
        ContentValues cv = new ContentValues();
        cv.put("_id", company.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("type", company.getType());
        cv.put("ext_id", company.getExtId());
        // A null name is written as an empty string; the other texts may stay null.
        cv.put("name", company.getName() != null ? company.getName() : "");
        cv.put("info", company.getInfo());
        cv.put("address", company.getAddress());
        cv.put("phone", company.getPhone());
        cv.put("email", company.getEmail());
        cv.put("site", company.getSite());
        cv.put("photo", company.getPhoto());
        cv.put("premium", company.getPremium());
        cv.put("product_count", company.getProductCount());
        cv.put("company_place_name", company.getCompanyPlaceName());
        // Example: name "Shoes", info null, place name "Hall 2" yields the normalized form of
        // "Shoes Hall 2".
        cv.put("search_ascii", searchAscii(company.getName(), company.getInfo(), company.getCompanyPlaceName()));
        replace(cv);
        manageCategoryRelations(company);
        // Clearing first makes the stored stand links match the payload's list exactly, so stands
        // the company no longer has are dropped.
        deletePlaceRelations(company.getId());
        // A null place list leaves the company with no stand rows.
        if (company.getPlace() != null) {
            for (Long place : company.getPlace()) {
                ContentValues relation = new ContentValues();
                relation.put("company_id", company.getId());
                relation.put("place_id", place);
                relation.put("event_slug", mEventSlug);
                AppgradeDatabase.mSqliteDatabase.insert("rel_company_place", null, relation);
            }
        }
    }

    @Override
    protected void delete(RawCompany company) {
        // Removes the company row, then its stand links, which the base delete does not reach.
        // Category links are not touched on delete.
        super.delete(company);
        deletePlaceRelations(company.getId());
    }

    private void deletePlaceRelations(long companyId) {
        AppgradeDatabase.mSqliteDatabase.delete("rel_company_place", "company_id = ? AND event_slug = ?",
                new String[]{String.valueOf(companyId), mEventSlug});
    }
}
