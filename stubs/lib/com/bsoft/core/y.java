/*
 * Shows a fixed dialog, titled More apps, with a single OK button.
 */
package com.bsoft.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** Stand-in for the vendor's "more apps" page: a plain dialog, nothing served. */
public class y {
    public static void a(FragmentManager manager) {
        new MoreAppsDialog().show(manager, "more_apps");
    }

    public static class MoreAppsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext())
                    .setTitle("More apps")
                    .setMessage("No more apps are offered.")
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
