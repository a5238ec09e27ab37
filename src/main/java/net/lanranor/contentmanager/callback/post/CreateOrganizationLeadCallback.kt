/*
 * Reports whether the organization lead creation request succeeded as a local broadcast that
 * LeadBuyFeatureFragment's ORGANIZATION_LEAD_BROADCAST action identifies, carrying a boolean
 * "success" extra.
 */
package net.lanranor.contentmanager.callback.post

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import net.lanranor.AppgradeApplication
import net.lanranor.appgrade.lead.LeadBuyFeatureFragment
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class CreateOrganizationLeadCallback : Callback<List<Long>> {
    /**
     * The returned ids are ignored; listeners only learn that the request succeeded.
     */
    override fun success(ids: List<Long>, response: Response) {
        sendFinishedStatus(true)
    }

    override fun failure(error: RetrofitError) {
        sendFinishedStatus(false)
    }

    private fun sendFinishedStatus(success: Boolean) {
        val doneIntent = Intent(LeadBuyFeatureFragment.ORGANIZATION_LEAD_BROADCAST)
        doneIntent.putExtra("success", success)
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(doneIntent)
    }
}
