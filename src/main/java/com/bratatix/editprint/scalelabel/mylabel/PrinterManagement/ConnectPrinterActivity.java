/*
 * Lets the user find printers, connect to one, and run maintenance commands on the connected
 * printer. The screen shows one of three panels (search, connecting, connected), and refreshUI
 * picks the panel from the state of the shared PrinterConnectorInstance.printerConnector. A
 * status-change listener is registered in onCreate and unregistered in onDestroy, and it repaints
 * through refreshUI on the UI thread. Discovery fills printerDeviceList, starts by itself on
 * resume when nothing is connected or connecting and the list is empty, and stops on pause or when
 * a device is picked. Once connected, refreshUI shows the firmware and resolution, and checkDPI
 * offers to make the printer's DPI the default template DPI.
 */
package com.bratatix.editprint.scalelabel.mylabel.PrinterManagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.caprint.CAPrintCommon;
import com.bratatix.autoreplyprint.caprint.CAPrinterConnector;
import com.bratatix.autoreplyprint.caprint.CAPrinterDevice;
import com.bratatix.autoreplyprint.caprint.CAPrinterDiscover;
import com.bratatix.autoreplyprint.caprint.CAPrinterResolution;
import com.bratatix.editprint.scalelabel.mylabel.R;
import com.bratatix.editprint.scalelabel.mylabel.Settings.AppSettings;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.LongByReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConnectPrinterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final static String TAG = "ConnectPrinterActivity";

	private ImageButton buttonReturn;

	private LinearLayout layoutSearchPrinter;
	private Button btnSearchPrinter;
	private Button btnStopSearch;
	private ProgressBar progressBarSearchStatus;
	private ListView listViewPrinterDevice;

	private LinearLayout layoutConnectingPrinter;
	private TextView tvConnectingPrinterDeviceName;
	private TextView tvConnectingPrinterDeviceAddress;

	private LinearLayout layoutConnectedPrinter;
	private TextView tvConnectedPrinterDeviceName;
	private TextView tvConnectedPrinterDeviceAddress;
	private Button btnDisconnect;

	private Button btnPrintSelfTestPage;
	private Button btnCalibrateLabelPaper;
	private Button btnAdjustLabelPosition;
	private Button btnSetPrinterRTC;
	private Button btnCheckPort;
	private Button btnSetupPrinter;

	private TextView textViewPrinterInfo;
	/**
	 * Kept so that checkDPI can tell whether its dialog is already on screen and avoid stacking
	 * copies when refreshUI runs many times.
	 */
	private AlertDialog dpiDialog;

	private CAPrinterDiscover printerDeviceDiscover;
	/**
	 * Backing list shared with printerDeviceListAdapter. Every change to it shown here happens on
	 * the UI thread and is followed by notifyDataSetChanged.
	 */
	private List<CAPrinterDevice> printerDeviceList = new ArrayList<CAPrinterDevice>();
	private PrinterDeviceListAdapter printerDeviceListAdapter;

	/**
	 * runOnUiThread sends the repaint to the main thread, because refreshUI changes views, and
	 * views may only be changed on that thread.
	 */
	private CAPrinterConnector.ConnectionStatusChangedInterface m_connectionStatusChangedEvent = new CAPrinterConnector.ConnectionStatusChangedInterface() {
		@Override
		public void onConnectionStatusChanged() {
			ConnectPrinterActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					refreshUI();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_printer);

		buttonReturn = (ImageButton) findViewById(R.id.buttonReturn);
		buttonReturn.setOnClickListener(this);

		layoutSearchPrinter = (LinearLayout) findViewById(R.id.layoutSearchPrinter);
		btnSearchPrinter = (Button) findViewById(R.id.btnSearchPrinter);
		btnStopSearch = (Button) findViewById(R.id.btnStopSearch);
		progressBarSearchStatus = (ProgressBar) findViewById(R.id.progressBarSearchStatus);
		listViewPrinterDevice = (ListView) findViewById(R.id.listViewPrinterDevice);
		printerDeviceListAdapter = new PrinterDeviceListAdapter(this, printerDeviceList);
		listViewPrinterDevice.setAdapter(printerDeviceListAdapter);
		btnSearchPrinter.setOnClickListener(this);
		btnStopSearch.setOnClickListener(this);
		listViewPrinterDevice.setOnItemClickListener(this);
		// One discoverer serves the whole activity. Its listeners are attached again each time
		// startSearchPrinter begins a scan.
		printerDeviceDiscover = new CAPrinterDiscover();

		layoutConnectingPrinter = (LinearLayout) findViewById(R.id.layoutConnectingPrinter);
		tvConnectingPrinterDeviceName = (TextView) findViewById(R.id.tvConnectingPrinterDeviceName);
		tvConnectingPrinterDeviceAddress = (TextView) findViewById(R.id.tvConnectingPrinterDeviceAddress);

		layoutConnectedPrinter = (LinearLayout) findViewById(R.id.layoutConnectedPrinter);
		tvConnectedPrinterDeviceName = (TextView) findViewById(R.id.tvConnectedPrinterDeviceName);
		tvConnectedPrinterDeviceAddress = (TextView) findViewById(R.id.tvConnectedPrinterDeviceAddress);
		btnDisconnect = (Button) findViewById(R.id.btnDisconnect);
		btnPrintSelfTestPage = (Button) findViewById(R.id.btnPrintSelfTestPage);
		btnCalibrateLabelPaper = (Button) findViewById(R.id.btnCalibrateLabelPaper);
		btnAdjustLabelPosition = (Button) findViewById(R.id.btnAdjustLabelPosition);
		btnSetPrinterRTC = (Button) findViewById(R.id.btnSetPrinterRTC);
		btnCheckPort = (Button) findViewById(R.id.btnCheckPort);
		btnSetupPrinter = (Button) findViewById(R.id.btnSetupPrinter);
		textViewPrinterInfo = (TextView) findViewById(R.id.textViewPrinterInfo);
		btnDisconnect.setOnClickListener(this);
		btnPrintSelfTestPage.setOnClickListener(this);
		btnCalibrateLabelPaper.setOnClickListener(this);
		btnAdjustLabelPosition.setOnClickListener(this);
		btnSetPrinterRTC.setOnClickListener(this);
		btnCheckPort.setOnClickListener(this);
		btnSetupPrinter.setOnClickListener(this);

		// Registered last, after every view field is assigned, because the callback runs
		// refreshUI, which reads those fields.
		PrinterConnectorInstance.printerConnector.registerConnectionStatusChangedEvent(m_connectionStatusChangedEvent);
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops the shared connector from calling refreshUI
		// on a destroyed activity.
		PrinterConnectorInstance.printerConnector.unregisterConnectionStatusChangedEvent(m_connectionStatusChangedEvent);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUI();
		// The panel is repainted first. A search starts by itself only when no printer is
		// connecting or connected, no scan is running and the list has no earlier results, so
		// coming back to the screen keeps the devices already found.
		if (PrinterConnectorInstance.printerConnector.isCurrentConnectingPrinter()) {

		} else if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {

		} else {
			if (printerDeviceDiscover.isDiscovering() == false && printerDeviceList.isEmpty()) {
				startSearchPrinter();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Discovery is stopped whenever the screen leaves the foreground. onResume does not
		// restart it if the list already has entries.
		stopSearchPrinter();
	}

	@Override
	public void onClick(View view) {
		if (view == buttonReturn) {
			finish();
		} else if (view == btnSearchPrinter) {
			startSearchPrinter();
		} else if (view == btnStopSearch) {
			stopSearchPrinter();
		} else if (view == btnDisconnect) {
			PrinterConnectorInstance.printerConnector.disconnectPrinter();
		} else if (view == btnPrintSelfTestPage) {
			// Each maintenance button reads the connector's current handle at click time and
			// passes it straight to the native library. The results of the self-test and calibrate
			// calls are not checked.
			Pointer hPrinter = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
			AutoReplyPrint.INSTANCE.CP_Pos_PrintSelfTestPage(hPrinter);
		} else if (view == btnCalibrateLabelPaper) {
			Pointer hPrinter = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
			AutoReplyPrint.INSTANCE.CP_Label_CalibrateLabel(hPrinter);
		} else if (view == btnAdjustLabelPosition) {
			final Pointer hPrinter = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
			// Out-parameters that the native call fills with the printer's current label
			// adjustments.
			DoubleByReference printPositionAdjustmentRef = new DoubleByReference();
			DoubleByReference tearPositionAdjustmentRef = new DoubleByReference();
			LongByReference printPositionAdjustmentUnitRef = new LongByReference();
			// The dialog opens only if reading the adjustments succeeds; otherwise a long toast is
			// shown.
			if (AutoReplyPrint.INSTANCE.CP_Printer_GetPrinterLabelPositionAdjustmentInfo(hPrinter, printPositionAdjustmentRef, tearPositionAdjustmentRef, printPositionAdjustmentUnitRef)) {
				LayoutInflater inflater = this.getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_adjust_label_position, null);
				final EditText editTextLabelPrintPositionAdjustment = (EditText) layout.findViewById(R.id.editTextLabelPrintPositionAdjustment);
				final EditText editTextLabelTearPositionAdjustment = (EditText) layout.findViewById(R.id.editTextLabelTearPositionAdjustment);
				// "%.0f" rounds to a whole number, so 2.6 shows as "3". Any value typed back is
				// still parsed with parseDouble, so fractions are accepted.
				editTextLabelPrintPositionAdjustment.setText(String.format(Locale.CHINA, "%.0f", printPositionAdjustmentRef.getValue()));
				editTextLabelTearPositionAdjustment.setText(String.format(Locale.CHINA, "%.0f", tearPositionAdjustmentRef.getValue()));
				new AlertDialog.Builder(this).setView(layout).setTitle(R.string.ConnectPrinterActivity_adjustlabelposition).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						double printPositionAdjustment = 0;
						double tearPositionAdjustment = 0;
						// Both fields are parsed before anything is sent. If either one is not a
						// number, for example when it is left empty, the user sees a toast and no
						// value is written.
						try {
							printPositionAdjustment = Double.parseDouble(editTextLabelPrintPositionAdjustment.getText().toString());
							tearPositionAdjustment = Double.parseDouble(editTextLabelTearPositionAdjustment.getText().toString());
						} catch (Throwable e) {
							e.printStackTrace();
							Toast.makeText(ConnectPrinterActivity.this, R.string.toast_set_failed, Toast.LENGTH_SHORT).show();
							return;
						}
						AutoReplyPrint.INSTANCE.CP_Printer_SetPrinterLabelPositionAdjustmentInfo(hPrinter, printPositionAdjustment, tearPositionAdjustment);
					}
				}).setNegativeButton(R.string.dialog_cancel, null).show();
			} else {
				Toast.makeText(this, R.string.AdjustLabelPositionDialog_getlabelpositionadjustmentinfofailed, Toast.LENGTH_LONG).show();
			}
		} else if (view == btnSetPrinterRTC) {
			Date now = Calendar.getInstance().getTime();
			// Fields are two-digit month, day, year, 24-hour hour, minute and second, separated by
			// commas.
			SimpleDateFormat sdf = new SimpleDateFormat("MM,dd,yy,HH,mm,ss", Locale.CHINA);
			String nowStr = sdf.format(now);
			// The time command is wrapped in CRLF on both sides and sent as plain text through
			// CP_Pos_PrintText. The toast reports only whether that call returned true.
			String tsCmd = "\r\n" + "TS" + nowStr + "\r\n";
			final Pointer hPrinter = PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle();
			boolean ok = AutoReplyPrint.INSTANCE.CP_Pos_PrintText(hPrinter, tsCmd);
			if (ok) {
				Toast.makeText(this, R.string.toast_set_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.toast_set_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Discovery is stopped first, so the list does not change while a device is being picked
		// or connected.
		stopSearchPrinter();

		final CAPrinterDevice printerDevice = printerDeviceList.get(position);
		// compareTo(...) == 0 is an exact, case-sensitive match on the port type. Only "com"
		// devices ask for serial parameters before connecting.
		if (printerDevice.port_type.compareTo("com") == 0) {
            LayoutInflater inflater = this.getLayoutInflater();
            final View layout = inflater.inflate(R.layout.dialog_select_com_baudrate, null);
            final Spinner spinnerComBaudrate = (Spinner)layout.findViewById(R.id.spinnerComBaudrate);
            final Spinner spinnerComFlowControl = (Spinner)layout.findViewById(R.id.spinnerComFlowControl);
            // The dialog opens with fixed default positions in both spinners, whatever was chosen
            // last time.
            spinnerComBaudrate.setSelection(7);
            spinnerComFlowControl.setSelection(1);
            new AlertDialog.Builder(this)
                    .setView(layout)
                    .setTitle("Com Port Parameters")
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The baud rate is parsed from the selected entry's text, so every
                            // entry in that spinner must be an integer string, or parseInt throws.
                            printerDevice.comBaudrate = Integer.parseInt(spinnerComBaudrate.getSelectedItem().toString());
                            // Flow-control position 0 maps to 0 and every other position maps to
                            // 2.
                            if (spinnerComFlowControl.getSelectedItemPosition() == 0) {
                                printerDevice.comFlowControl = 0;
                            } else {
                                printerDevice.comFlowControl = 2;
                            }
                            // The device, with its serial settings filled in, is saved as the
                            // selected printer before connectPrinterAsync is called. The result
                            // comes back through the status-change callback.
                            AppSettings.setConnectActivitySelectedPrinter(layout.getContext(), printerDevice);
                            PrinterConnectorInstance.printerConnector.connectPrinterAsync(printerDevice);
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null).show();
        } else {
			// Non-serial devices skip the dialog: they are saved and connected straight away with
			// the fields they were discovered with.
			AppSettings.setConnectActivitySelectedPrinter(this, printerDevice);
			PrinterConnectorInstance.printerConnector.connectPrinterAsync(printerDevice);
		}
	}

	private void startSearchPrinter() {
		// Returning early when a scan is running keeps that scan's listeners in place and its
		// results in the list.
		if (printerDeviceDiscover.isDiscovering()) {
			return;
		}

		printerDeviceDiscover.setOnPrinterDiscoveredListener(new CAPrinterDiscover.OnPrinterDiscoveredListener() {
			public void onPrinterDiscovered(final CAPrinterDevice printerDevice) {
				ConnectPrinterActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// Entries are unique by port type plus address. A new port is appended,
						// and a port seen again replaces its older entry, so repeated reports do
						// not add duplicate rows.
						int index = CAPrinterDevice.indexOfPrinterByPort(printerDeviceList, printerDevice.port_type, printerDevice.port_address);
						if (index == -1) {
							printerDeviceList.add(printerDevice);
						} else {
							printerDeviceList.set(index, printerDevice);
						}
						printerDeviceListAdapter.notifyDataSetChanged();
					}
				});
			}
		});

		// The start and finish callbacks swap the search and stop buttons and show or hide the
		// progress bar. The buttons therefore follow the real scan state, not just the clicks.
		printerDeviceDiscover.setOnPrinterDiscoverThreadListener(new CAPrinterDiscover.OnPrinterDiscoverThreadListener() {
			public void onPrinterDiscoverThreadStarted() {
				ConnectPrinterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnSearchPrinter.setVisibility(View.GONE);
						btnStopSearch.setVisibility(View.VISIBLE);
						progressBarSearchStatus.setVisibility(View.VISIBLE);
					}
				});
			}

			public void onPrinterDiscoverThreadFinished() {
				ConnectPrinterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnSearchPrinter.setVisibility(View.VISIBLE);
						btnStopSearch.setVisibility(View.GONE);
						progressBarSearchStatus.setVisibility(View.GONE);
					}
				});
			}
		});

		// Results from the previous scan are cleared, and the list view told of it, before the new
		// scan begins.
		printerDeviceList.clear();
		printerDeviceListAdapter.notifyDataSetChanged();

		// Both listeners are set before this call, so callbacks from this scan reach the current
		// activity.
		printerDeviceDiscover.startDiscover();
	}

	private void stopSearchPrinter() {
		printerDeviceDiscover.stopDiscover();
	}

	private void refreshUI() {
		// Connecting is checked before connected, and any other state shows the search panel.
		// Exactly one of the three layouts is visible after each call.
		if (PrinterConnectorInstance.printerConnector.isCurrentConnectingPrinter()) {
			layoutConnectingPrinter.setVisibility(View.VISIBLE);
			layoutSearchPrinter.setVisibility(View.GONE);
			layoutConnectedPrinter.setVisibility(View.GONE);
			tvConnectingPrinterDeviceName.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().printer_name);
			tvConnectingPrinterDeviceAddress.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().port_address);
		} else if (PrinterConnectorInstance.printerConnector.isCurrentConnectedPrinter()) {
			layoutConnectedPrinter.setVisibility(View.VISIBLE);
			layoutConnectingPrinter.setVisibility(View.GONE);
			layoutSearchPrinter.setVisibility(View.GONE);
			tvConnectedPrinterDeviceName.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().printer_name);
			tvConnectedPrinterDeviceAddress.setText(PrinterConnectorInstance.printerConnector.getCurrentPrinterDevice().port_address);

			// Concatenating with "" turns whatever the firmware helper returns into a String for
			// the format below.
			String printerFirmwareVersion = "" + AutoReplyPrint.CP_Printer_GetPrinterFirmwareVersion_Helper.GetPrinterFirmwareVersion(PrinterConnectorInstance.printerConnector.getCurrentPrinterHandle());

			// The resolution is queried on each refresh; a null result shows a failure text
			// instead of the info block.
			CAPrinterResolution printerResolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);
			if (printerResolution != null) {
				// "%d" requires getWidthMM and getHeightMM to return integer types and "%.0f"
				// requires a floating DPI, or String.format throws. A DPI of 300.4 is shown as
				// 300.
				String printerInfo = String.format(Locale.CHINA, "%s: %s\n%s: %dmm x %dmm\n%s: %.0f\n",
					this.getString(R.string.ConnectPrinterActivity_FirmwareVersion), printerFirmwareVersion,
					this.getString(R.string.ConnectPrinterActivity_PrintableSize), printerResolution.getWidthMM(), printerResolution.getHeightMM(),
					this.getString(R.string.ConnectPrinterActivity_PrinterDPI), printerResolution.getDPI());
				textViewPrinterInfo.setText(printerInfo);
			} else {
				textViewPrinterInfo.setText(R.string.ConnectPrinterActivity_FailedGetPrinterInfo);
			}

			// Runs on every refresh while connected, so the DPI prompt can come back after a
			// resume or status change until the stored default matches.
			checkDPI();
		} else {
			layoutSearchPrinter.setVisibility(View.VISIBLE);
			layoutConnectingPrinter.setVisibility(View.GONE);
			layoutConnectedPrinter.setVisibility(View.GONE);
		}
	}

	/**
	 * Queries the resolution again and returns quietly if it is unavailable. Otherwise it compares
	 * the rounded printer DPI with the stored default template DPI and, when they differ and no
	 * DPI dialog is showing, asks the user to accept the printer's value.
	 */
	private void checkDPI() {
		CAPrinterResolution printerResolution = CAPrintCommon.getPrinterResolution(PrinterConnectorInstance.printerConnector);
		if (printerResolution == null) {
			return;
		}
		// Math.round gives the nearest whole DPI, so 203.4 becomes 203 and 203.5 becomes 204.
		final int printerDpi = (int)Math.round(printerResolution.getDPI());
		if (AppSettings.getOptionDefaultTemplateDPI(this) != printerDpi && (dpiDialog == null || !dpiDialog.isShowing())) {
			final TextView textView = new TextView(this);
			textView.setText(R.string.ConnectPrinterActivity_DefaultDPIDifferentHint);
			textView.setPadding(16,16,16,16);
			// The dialog cannot be cancelled and has only an OK button, so it closes only by
			// saving the printer's DPI. setPadding takes pixels, not density-independent units.
			dpiDialog = new AlertDialog.Builder(this).setView(textView).setCancelable(false).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					AppSettings.setOptionDefaultTemplateDPI(textView.getContext(), printerDpi);
				}
			}).show();
		}
	}
}
