/*
 * Shows the privacy policy screen, which has two tappable links and an onboarding accept button.
 * The displayed text joins two SpannableStrings with a blank line. The first is a fixed sentence
 * whose link opens the policy page in a browser. The second is the privacy_policy_description
 * resource, whose link starts a data-removal email that quotes the uuid stored in the
 * recorderSharedPrefs preferences. The accept button sets completed_onboarding in the same
 * preferences and then navigates to the recorder.
 */
package com.selrovik.recorder.samplecollector.ui.administration

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.selrovik.recorder.samplecollector.R

/**
 * A simple [Fragment] subclass.
 */
class PrivacyPolicyFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_privacy_policy, container, false)
        val textView = view.findViewById<TextView>(R.id.tv_privacy_policy)
        textView.text = cellFormattedDescription()
        val sharedPrefs = activity?.getSharedPreferences("recorderSharedPrefs", Context.MODE_PRIVATE)
        // When there is no activity, uuid is null and the email template below prints the text
        // null. When the key is missing, it prints an empty string.
        val uuid = sharedPrefs?.getString("uuid", "")
        val privacyPolicyText =
            SpannableString("We kindly advise that you to read our full Privacy Policy.")
        // The offsets are fixed indexes into the sentence above. Index 42 is the space before
        // Privacy, and 58 is the sentence's length, so the link covers " Privacy Policy."
        // including the final period. Any change to the sentence needs new offsets.
        privacyPolicyText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val myIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://downloads.example/recorder/privacy_policy.html")
                )
                startActivity(myIntent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                // The link drops the default underline and is drawn in blue_light, so it reads as
                // coloured text.
                ds.color = resources.getColor(R.color.blue_light)
            }
        }, 42, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val data = SpannableString(getString(R.string.privacy_policy_description))
        // The offsets 937 to 954 index into the resource text. The string must be at least 954
        // characters long, or setSpan throws IndexOutOfBoundsException. Edits or translations must
        // keep the link words at those positions.
        data.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", getString(R.string.anyline_email), null)
                ).apply {
                    putExtra(Intent.EXTRA_SUBJECT, "Right to forget  data")
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "Hello,\n \n  \n  Please do not delete this text: $uuid \nThank you"
                    )
                }
                startActivity(Intent.createChooser(intent, "Send email..."))
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.blue_light)
            }
        }, 937, 954, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = TextUtils.concat(privacyPolicyText, "\n\n", data)
        // ClickableSpan.onClick only fires when the TextView uses LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight keeps a tapped link from flashing a background colour.
        textView.highlightColor = Color.TRANSPARENT
        // As the onboarding agreement, accepting completes onboarding and opens the recorder; once
        // onboarding is completed the button stays hidden.
        val acceptButton = view.findViewById<Button>(R.id.btn_accept)
        // When the preferences are unavailable, the safe call yields null. Since null == true is
        // false, the button stays visible.
        acceptButton.visibility = if (sharedPrefs?.getBoolean("completed_onboarding", false) == true) View.GONE else View.VISIBLE
        acceptButton.setOnClickListener {
            // The flag is written asynchronously with apply before navigation. If there are no
            // preferences, nothing is stored, but navigation still happens.
            sharedPrefs?.edit()?.putBoolean("completed_onboarding", true)?.apply()
            findNavController().navigate(R.id.action_global_nav_recorder)
        }

        return view
    }

    // Renders each character as a white-on-black cell.
    private fun cellFormattedDescription(): SpannableStringBuilder {
        val about = getString(R.string.privacy_policy_description)

        val final = SpannableStringBuilder()
        // Each source character produces four output characters, so cell i starts at index i * 4.
        for (i in 0 until about.length) {
            final.append(" ")
            final.append(about[i])
            final.append(" ")
            // The span covers the space, character and space of one cell. For i = 2 it spans
            // indexes 8 to 11. The fourth character stays outside the spans and shows as
            // uncoloured spacing between cells.
            final.setSpan(
                BackgroundColorSpan(Color.BLACK),
                i * 4,
                i * 4 + 3,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            final.setSpan(ForegroundColorSpan(Color.WHITE), i * 4, i * 4 + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            final.append(" ")
        }
        return final

    }
}
