/*
 * Keeps an event's locally held content in step with a remote content service by sending one
 * request per entity type through a single client built for the event slug. The public methods
 * `update`, `updateButMenu` and `updateEntity` choose which entity types to request. Each private
 * `send…Request` method builds a `RequestParams` for its type, picks the paged or unpaged client
 * call, hands the same params to a type-specific callback, and bumps a shared counter. The two
 * bulk methods reset that counter first and return it, so callers learn how many requests were
 * issued in that round.
 */
package net.lanranor.contentmanager

import net.lanranor.contentmanager.callback.get.AdvertisementCallback
import net.lanranor.contentmanager.callback.get.CategoryCallback
import net.lanranor.contentmanager.callback.get.CompanyCallback
import net.lanranor.contentmanager.callback.get.EntryCallback
import net.lanranor.contentmanager.callback.get.HyperlinkCallback
import net.lanranor.contentmanager.callback.get.MenuCallback
import net.lanranor.contentmanager.callback.get.MetaCallback
import net.lanranor.contentmanager.callback.get.OnGoingCallback
import net.lanranor.contentmanager.callback.get.PersonCallback
import net.lanranor.contentmanager.callback.get.PlaceCallback
import net.lanranor.contentmanager.callback.get.ProductCallback
import net.lanranor.contentmanager.callback.get.QuestionCallback
import net.lanranor.contentmanager.callback.get.SubeventCallback
import net.lanranor.contentmanager.callback.get.WebViewCallback
import net.lanranor.model.User

/**
 * Bound to one event: the slug is fixed at construction and goes into both the client's base path
 * and every `RequestParams`.
 */
class ContentManager(private val mEventSlug:String) {

    /**
     * Counts the send methods called since the last reset. It holds how many requests were
     * started, not how many have completed.
     */
    private var mRequestsCount = 0

    /**
     * One client is shared by every request this instance sends, so all entity types go through
     * the same base path.
     */
    private val mRequest:RalfRequest

    init {
        // The base path is a fixed prefix with the slug appended. An empty slug would leave the
        // path ending at the prefix.
        mRequest = RestManager.createRalfClient("https://content.example/api/v1_1/event/" + mEventSlug, 120)
    }

    /**
     * Requests all 14 entity types. Company, person and entry are paged and the rest are not. User
     * data is then synced and the sync date stored, and the count of requests issued, 14, is
     * returned.
     */
    fun update():Int {
        // The reset makes the returned value cover only this call. Without it, counts from earlier
        // calls, including any `updateEntity` calls, would be added in.
        mRequestsCount = 0
        sendMetaRequest("config", false)
        sendMenuRequest("menu", false)
        sendCompanyRequest("company", true)
        sendOnGoingRequest("ongoing", false)
        sendWebViewRequest("webview", false)
        sendPersonRequest("person", true)
        sendEntryRequest("entry", true)
        sendProductRequest("product", false)
        sendPlaceRequest("place", false)
        sendCategoryRequest("category", false)
        sendAdvertisementRequest("advertisement", false)
        sendSubeventRequest("subevent", false)
        sendHyperlinkRequest("hyperlink", false)
        sendQuestionRequest("question", false)
        // This runs right after the requests are handed to the client, with no wait on their
        // callbacks in this method.
        User.syncData()
        User.saveSyncDate()
        // This is always 14 here, one for each send call above.
        return mRequestsCount
    }

    /**
     * Same sequence as `update` but without the menu request, so it returns 13.
     */
    fun updateButMenu():Int {
        mRequestsCount = 0
        sendMetaRequest("config", false)
        sendCompanyRequest("company", true)
        sendOnGoingRequest("ongoing", false)
        sendWebViewRequest("webview", false)
        sendPersonRequest("person", true)
        sendEntryRequest("entry", true)
        sendProductRequest("product", false)
        sendPlaceRequest("place", false)
        sendCategoryRequest("category", false)
        sendAdvertisementRequest("advertisement", false)
        sendSubeventRequest("subevent", false)
        sendHyperlinkRequest("hyperlink", false)
        sendQuestionRequest("question", false)
        User.syncData()
        User.saveSyncDate()
        return mRequestsCount
    }

    /**
     * Refreshes a single entity type by name. It neither resets nor returns the counter, so each
     * call here adds 1 to the total seen by the next bulk update's caller only until that update
     * resets it.
     */
    fun updateEntity(entityName:String){
        // The match is exact and case-sensitive, and there is no `else` branch, so an unknown
        // name, for example "Menu" or "", sends nothing and leaves the counter unchanged.
        // "question" is not among the branches.
        when(entityName){
            "menu" -> sendMenuRequest("menu", false)
            "config" -> sendMetaRequest("config", false)
            "company" -> sendCompanyRequest("company", true)
            "ongoing" -> sendOnGoingRequest("ongoing", false)
            "webview" -> sendWebViewRequest("webview", false)
            "person" -> sendPersonRequest("person", true)
            "entry" -> sendEntryRequest("entry", true)
            "product" -> sendProductRequest("product", false)
            "place" -> sendPlaceRequest("place", false)
            "category" -> sendCategoryRequest("category", false)
            "advertisement" -> sendAdvertisementRequest("advertisement", false)
            "subevent" -> sendSubeventRequest("subevent", false)
            "hyperlink" -> sendHyperlinkRequest("hyperlink", false)
        }
    }

    /**
     * Every caller passes `false`, so in practice only the unpaged call is used.
     */
    private fun sendHyperlinkRequest(type:String, hasPagination:Boolean){
        // `RequestParams` supplies the values sent with the request. The same instance goes to the
        // callback, so the callback sees exactly the parameters this request used.
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        // The paged overload adds `page` and `rpp` from the params. The unpaged one omits them.
        if(hasPagination){
            mRequest.responseHyperlink(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, HyperlinkCallback(p))
        } else {
            mRequest.responseHyperlink(p.type, p.lastUpdate, p.language, p.source, HyperlinkCallback(p))
        }
        // Incremented after the client call returns, so a call that throws leaves the count
        // unchanged.
        mRequestsCount++
    }

    /**
     * Follows the same pattern as the hyperlink request, with `WebViewCallback` receiving the
     * params.
     */
    private fun sendWebViewRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseWebView(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, WebViewCallback(p))
        } else {
            mRequest.responseWebView(p.type, p.lastUpdate, p.language, p.source, WebViewCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Every call site requests categories unpaged.
     */
    private fun sendCategoryRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseCategory(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, CategoryCallback(p))
        } else {
            mRequest.responseCategory(p.type, p.lastUpdate, p.language, p.source, CategoryCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Every call site passes `true`, so entries always take the paged branch with `page` and
     * `rpp`.
     */
    private fun sendEntryRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseEntry(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, EntryCallback(p))
        } else {
            mRequest.responseEntry(p.type, p.lastUpdate, p.language, p.source, EntryCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Advertisements are always requested without paging by the methods above.
     */
    private fun sendAdvertisementRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseAdvertisement(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, AdvertisementCallback(p))
        } else {
            mRequest.responseAdvertisement(p.type, p.lastUpdate, p.language, p.source, AdvertisementCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Products follow the unpaged branch at every call site.
     */
    private fun sendProductRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseProduct(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, ProductCallback(p))
        } else {
            mRequest.responseProduct(p.type, p.lastUpdate, p.language, p.source, ProductCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Places are requested unpaged both in bulk updates and via `updateEntity("place")`.
     */
    private fun sendPlaceRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responsePlace(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, PlaceCallback(p))
        } else {
            mRequest.responsePlace(p.type, p.lastUpdate, p.language, p.source, PlaceCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Company is one of the three paged types. `update`, `updateButMenu` and `updateEntity` all
     * pass `true`.
     */
    private fun sendCompanyRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseCompany(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, CompanyCallback(p))
        } else {
            mRequest.responseCompany(p.type, p.lastUpdate, p.language, p.source, CompanyCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Person requests are always paged, like company and entry.
     */
    private fun sendPersonRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responsePerson(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, PersonCallback(p))
        } else {
            mRequest.responsePerson(p.type, p.lastUpdate, p.language, p.source, PersonCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Ongoing items are fetched unpaged, and the result goes to `OnGoingCallback`.
     */
    private fun sendOnGoingRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseOnGoing(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, OnGoingCallback(p))
        } else {
            mRequest.responseOnGoing(p.type, p.lastUpdate, p.language, p.source, OnGoingCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Called by `update` and by `updateEntity("menu")`, but not by `updateButMenu`.
     */
    private fun sendMenuRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseMenu(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, MenuCallback(p))
        } else {
            mRequest.responseMenu(p.type, p.lastUpdate, p.language, p.source, MenuCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Handles the type name "config" despite the method's name. It is the first request sent by
     * both bulk updates.
     */
    private fun sendMetaRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseMeta(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, MetaCallback(p))
        } else {
            mRequest.responseMeta(p.type, p.lastUpdate, p.language, p.source, MetaCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Subevents are requested unpaged at every call site.
     */
    private fun sendSubeventRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseSubevent(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, SubeventCallback(p))
        } else {
            mRequest.responseSubevent(p.type, p.lastUpdate, p.language, p.source, SubeventCallback(p))
        }
        mRequestsCount++
    }

    /**
     * Reached only from the two bulk updates, because `updateEntity` has no branch that calls it.
     */
    private fun sendQuestionRequest(type:String, hasPagination:Boolean){
        val p = RequestParams(mRequest, mEventSlug, type, hasPagination)
        if(hasPagination){
            mRequest.responseQuestion(p.type, p.lastUpdate, p.language, p.source, p.page, p.rpp, QuestionCallback(p))
        } else {
            mRequest.responseQuestion(p.type, p.lastUpdate, p.language, p.source, QuestionCallback(p))
        }
        mRequestsCount++
    }
}
