/*
 * Builds a place's details view. It needs the guide from the module fragment, plus the place
 * loaded from that guide's database by the id in the arguments. When either is missing, it returns
 * no view. The views are inflated in a PoiDetailsContext, then the name, description, video header
 * and quick facts are filled in.
 */
package com.sydato.android.app.activity.guide.details.poi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.Link
import com.sydato.android.app.activity.guide.details.QuickInfoItemView
import com.sydato.android.model.QuickInfoItem
import com.sydato.android.util.AppStateUtil
import com.sydato.bindableadapter.BindableAdapter
import com.sydato.module_common.fragment.ModuleFragment
import com.sydato.persistence.guide.GuideCustomListItem
import com.sydato.util.ActivityUtil

/** A place's details: its video, name, description and quick facts, and its contact and meeting actions. */
class PoiDetailsFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val guide = guide ?: return null
        // The place's guide becomes the open one, as opening the guide makes it: its quick facts' icons are that guide's.
        AppStateUtil.onGuideOpen(requireContext(), guide)
        val id = ActivityUtil.getLong(POI_ID, arguments)
        val place = GuideCustomListItem.load(guide.getDatabase(requireContext()).session.database, id) ?: return null
        // The details views find their place through their context.
        val detailsContext = PoiDetailsContext(requireActivity(), guide, id, Poi(place.contactEmail, place.meetingUrl))
        // cloneInContext makes the inflated views' context the PoiDetailsContext, so they can cast
        // their context to reach the place.
        val view = inflater.cloneInContext(detailsContext).inflate(R.layout.fragment_poi_details, container, false)
        view.findViewById<TextView>(R.id.poiName).text = place.name
        view.findViewById<TextView>(R.id.poiDescription).text = place.description
        // The header gets the place's video URL, which may be null.
        view.findViewById<PoiVideoHeaderView>(R.id.poiVideoHeader).initialize(Link(place.videoUrl))
        val quickInfo = BindableAdapter<QuickInfoItem, QuickInfoItemView>(R.layout.view_quick_info_item)
        // quickInfo is a JSON array of QuickInfoItem, and the TypeToken subclass keeps the list's
        // element type for Gson. Null leaves the list empty; malformed JSON makes fromJson throw.
        place.quickInfo?.let { quickInfo.setItems(Gson().fromJson<List<QuickInfoItem>>(it, object : TypeToken<List<QuickInfoItem>>() {}.type)) }
        view.findViewById<RecyclerView>(R.id.quickInfoList).adapter = quickInfo
        return view
    }

    companion object {
        /** The place's id: the address's "id" value (gb://guide/{guideId}/poi?id={id}). */
        const val POI_ID = "id"
    }
}
