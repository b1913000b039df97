/*
 * Shows an about screen with the installed app's version name and a contact button. The button
 * opens an email composer addressed to the email string resource. Both steps need the hosting
 * activity and are skipped when the fragment is not attached.
 */
package com.selrovik.recorder.samplecollector.ui.administration

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.selrovik.recorder.samplecollector.R

/**
 * A simple [Fragment] subclass.
 */
class AboutAnylineFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_about_anyline, container, false)

        val appVersion: TextView = view.findViewById(R.id.tv_app_version)
        // Without an attached activity the version label keeps whatever text the layout gives it.
        activity?.let {
            val pInfo: PackageInfo = it.packageManager.getPackageInfo(it.packageName, 0)
            appVersion.text = "App version: ${pInfo.versionName}"
        }

        val btnContactUs: Button = view.findViewById(R.id.contact_us)
        btnContactUs.setOnClickListener {
            val emailIntent = Intent(Intent.ACTION_SENDTO)
            // ACTION_SENDTO with a bare mailto: URI limits the matching apps to email clients. The
            // recipient is passed separately through EXTRA_EMAIL.
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.anyline_email)))
            activity?.let {
                // This check avoids an ActivityNotFoundException on devices with no email app. In
                // that case the tap does nothing.
                if (emailIntent.resolveActivity(it.packageManager) != null) {
                    startActivity(emailIntent)
                }
            }
        }

        return view
    }


}
