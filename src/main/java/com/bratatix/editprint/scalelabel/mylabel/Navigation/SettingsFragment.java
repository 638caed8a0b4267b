/*
 * Settings tab: shows the connected printer and the app version, and opens the printer connection
 * screen, the options screen, or text dialogs for version history and help. It listens for printer
 * connection changes from the view's creation until its destruction, and also refreshes the
 * printer line on every resume, so the text stays current both while the tab is visible and after
 * returning from other screens.
 */
package com.bratatix.editprint.scalelabel.mylabel.Navigation;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratatix.autoreplyprint.caprint.CAPrinterConnector;
import com.bratatix.editprint.scalelabel.mylabel.Options.MoreOptionsActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.ConnectPrinterActivity;
import com.bratatix.editprint.scalelabel.mylabel.PrinterManagement.PrinterConnectorInstance;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Utils.FileUtils;
import com.bratatix.editprint.scalelabel.mylabel.Utils.LocaleUtils;

public class SettingsFragment extends Fragment implements View.OnClickListener{
    private LinearLayout linearLayoutPrinter;
    private TextView textViewPrinter;
    private LinearLayout linearLayoutMoreOptions;
    private TextView textViewMoreOptions;
    private LinearLayout linearLayoutVersion;
    private TextView textViewVersion;
    private LinearLayout linearLayoutHelp;
    private TextView textViewHelp;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_settings, container, false);
        linearLayoutPrinter = root.findViewById(R.id.linearLayoutPrinter);
        textViewPrinter = root.findViewById(R.id.textViewPrinter);
        linearLayoutMoreOptions = root.findViewById(R.id.linearLayoutMoreOptions);
        textViewMoreOptions = root.findViewById(R.id.textViewMoreOptions);
        linearLayoutVersion = root.findViewById(R.id.linearLayoutVersion);
        textViewVersion = root.findViewById(R.id.textViewVersion);
        linearLayoutHelp = root.findViewById(R.id.linearLayoutHelp);
        textViewHelp = root.findViewById(R.id.textViewHelp);

        linearLayoutPrinter.setOnClickListener(this);
        linearLayoutMoreOptions.setOnClickListener(this);
        linearLayoutVersion.setOnClickListener(this);
        linearLayoutHelp.setOnClickListener(this);

        // Any failure to read package info is only printed, and the version text keeps its layout
        // default.
        try {
            textViewVersion.setText(getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Registered here and removed in onDestroyView, so the listener lives exactly as long as
        // the views it updates.
        addCallback();

        return root;
    }

    @Override
    public void onDestroyView() {
        removeCallback();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Covers connection changes made on other screens, such as ConnectPrinterActivity.
        refreshUi();
    }

    @Override
    public void onClick(View v) {
        // The click listener is attached only to the four row layouts, so the ids handled here are
        // the only ones that can arrive.
        switch (v.getId()) {
            case R.id.linearLayoutPrinter:
                startActivity(new Intent(getContext(), ConnectPrinterActivity.class));
                break;
            case R.id.linearLayoutMoreOptions:
                startActivity(new Intent(getContext(), MoreOptionsActivity.class));
                break;
            case R.id.linearLayoutVersion: {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_show_text, null);
                TextView tv = dialogView.findViewById(R.id.textView);
                // Chooses the Chinese or the English asset file by the current locale; the help
                // case below uses the same pattern.
                if (LocaleUtils.isZh(getContext())) {
                    tv.setText(FileUtils.ReadTextFromAssetsInUtf8WithBoom(getContext(),
                            "doc/版本更新记录_中文.txt"));
                } else {
                    tv.setText(FileUtils.ReadTextFromAssetsInUtf8WithBoom(getContext(),
                            "doc/history_en.txt"));
                }
                // The OK button has no handler, so it just closes the dialog.
                new AlertDialog.Builder(getContext())
                        .setView(dialogView)
                        .setTitle(R.string.settingsfragment_version_update_history)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
                break;
            }
            case R.id.linearLayoutHelp: {
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_show_text, null);
                TextView tv = dialogView.findViewById(R.id.textView);
                if (LocaleUtils.isZh(getContext())) {
                    tv.setText(FileUtils.ReadTextFromAssetsInUtf8WithBoom(getContext(),
                            "doc/帮助文档_中文.txt"));
                } else {
                    tv.setText(FileUtils.ReadTextFromAssetsInUtf8WithBoom(getContext(),
                            "doc/help_en.txt"));
                }
                new AlertDialog.Builder(getContext())
                        .setView(dialogView)
                        .setTitle(R.string.settingsfragment_help)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .show();
                break;
            }
        }
    }

    private void refreshPrinterInfo() {
        // When connected, shows "name (address)" of the current device; otherwise shows the
        // not-connected string.
        if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
            textViewPrinter.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().printer_name
                    + " (" + PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().port_address + ")");
        } else {
            textViewPrinter.setText(R.string.settingsfragment_printer_not_connected);
        }
    }

    private void refreshUi() {
        refreshPrinterInfo();
    }

    /**
     * The connector may raise the event on any thread, so the TextView update is posted to the UI
     * thread.
     */
    private CAPrinterConnector.ConnectionStatusChangedInterface onConnectionStatusChanged =
            new CAPrinterConnector.ConnectionStatusChangedInterface() {
                @Override
                public void onConnectionStatusChanged() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPrinterInfo();
                        }
                    });
                }
            };

    private void addCallback() {
        PrinterConnectorInstance.printerConnector.registerConnectionStatusChangedEvent(onConnectionStatusChanged);
    }

    private void removeCallback() {
        PrinterConnectorInstance.printerConnector.unregisterConnectionStatusChangedEvent(onConnectionStatusChanged);
    }
}
