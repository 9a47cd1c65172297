/*
 * Shows a session's tool rows, which open in-app gb URIs for scanning attendee codes and viewing
 * the attendance record. newInstance stores the guide parameters and the session id as arguments,
 * and onCreate reads the session id back. The guide id comes from the ModuleFragment base.
 */
package com.sydato.android.schedule.details.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.sydato.android.R
import com.sydato.module_common.GuideParams
import com.sydato.module_common.fragment.ModuleFragment
import com.sydato.util.router.UriLauncher

class SessionToolsFragment : ModuleFragment() {
    private var sessionId: Long = 0

    companion object {
        private const val sessionIdKey = "sessionId"

        @JvmStatic
        fun newInstance(
            guideId: Long,
            sessionId: Long
        ): SessionToolsFragment {
            // The Intent only carries extras so GuideParams can write into them; its extras bundle
            // becomes the fragment's arguments.
            val intent = Intent()
            GuideParams(guideId).setAsExtras(intent)
            intent.putExtra(sessionIdKey, sessionId)

            val fragment = SessionToolsFragment()
            fragment.setArguments(intent.getExtras())

            return fragment
        }
    }

    private fun makeScanGbUrl(): String {
        return "gb://guide/${guide.guideId}/attendance-verification/?sessionId=$sessionId"
    }

    private fun makeAttendanceRecordGbUrl(): String {
        return "gb://guide/${guide.guideId}/attendance-record/?sessionId=$sessionId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the fragment was created without arguments. A missing session key reads
        // as 0.
        val arguments = checkNotNull(arguments)
        sessionId = arguments.getLong(sessionIdKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_session_tools, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The URIs are built on each click, so they use the current guide and session id.
        requireView().findViewById<LinearLayout>(R.id.scanAttendeeCode).setOnClickListener {
            UriLauncher.launch(makeScanGbUrl(), requireContext())
        }
        requireView().findViewById<LinearLayout>(R.id.viewAttendanceRecord).setOnClickListener {
            UriLauncher.launch(makeAttendanceRecordGbUrl(), requireContext())
        }
    }
}
