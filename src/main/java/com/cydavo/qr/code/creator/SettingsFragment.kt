/*
 * Shows the settings page and binds its two switches and the language spinner straight to the
 * preferences file named by Common.PREFS_NAME. Each control is first set from the stored value and
 * only then given its listener, so loading a value does not write it back. Every change is written
 * at once with commit, which blocks until the write is done, and a language change also recreates
 * the activity.
 */
package com.cydavo.qr.code.creator

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.Switch
import androidx.fragment.app.Fragment

class SettingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val settings = requireContext().getSharedPreferences(Common.PREFS_NAME, Context.MODE_PRIVATE)

        view.findViewById<Switch>(R.id.switchBeep).apply {
            // Both switches default to on when nothing has been stored yet.
            isChecked = settings.getBoolean(Common.KEY_BEEP, true)
            setOnCheckedChangeListener { _, isChecked ->
                settings.edit().putBoolean(Common.KEY_BEEP, isChecked).commit()
            }
        }

        view.findViewById<Switch>(R.id.switchVibrate).apply {
            isChecked = settings.getBoolean(Common.KEY_VIBRATE, true)
            setOnCheckedChangeListener { _, isChecked ->
                settings.edit().putBoolean(Common.KEY_VIBRATE, isChecked).commit()
            }
        }

        view.findViewById<Spinner>(R.id.spinnerLanguage).apply {
            // The stored value is a spinner position, not a language code; with nothing stored,
            // position 1 is selected. Passing false sets it without animation.
            setSelection(settings.getInt(Common.KEY_LANGUAGE, 1), false)
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The spinner also reports its current selection once it is laid out.
                    // Comparing with the stored position stops that report, and the one after
                    // recreate, from saving again and recreating in a loop.
                    if (position != settings.getInt(Common.KEY_LANGUAGE, 1)) {
                        settings.edit().putInt(Common.KEY_LANGUAGE, position).commit()
                        // LocaleManager applies the language when the activity attaches again
                        requireActivity().recreate()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
    }

    companion object {
        fun newInstance() = SettingsFragment()
    }
}
