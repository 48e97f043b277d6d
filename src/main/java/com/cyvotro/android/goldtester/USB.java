package com.cyvotro.android.goldtester;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.AsyncTask;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.TimeoutException;

/*
 * USB.java
 * This class is a background task responsible for interfacing over USB Bulk Transfer
 * When sendCommand is called the value is sent over USB to the device. The response is then checked for completion.
 * doInBackground is used to continuously 'ping' the device so communication can be maintained
 */

public class USB extends AsyncTask<Double, Integer, Integer> {

	// Debug
	private boolean iDebug = false;
	private boolean dDebug = false;

	// USB Objects
	private UsbManager mUsbManager;
	private UsbDevice mDevice;
	private UsbInterface intf;
	private UsbEndpoint mEndPtIn, mEndPtOut;
	private UsbDeviceConnection mConnection;
	UsbRequest request = new UsbRequest();
	public boolean keepRunning = true;
	public boolean getADCVals = false;
	public ByteBuffer buffer = ByteBuffer.allocate(64);
	private boolean mTaskRunning = false;
	private byte[] message = new byte[64];
	Context mContext;

	// Constructor
	public USB(Context ctx) {
		this.mContext = ctx;
		this.mUsbManager = (UsbManager) ctx
				.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		UsbDevice device;
		// go though the list of USB devices and see if one of them matches the PID and VID of the Gold Tester
		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			if (device.getVendorId() == 6017 && device.getProductId() == 2251) {
				if (dDebug) {
					Log.d("USB", "Device Name: " + device.getVendorId() + " "
							+ device.getProductId());
				}
				// attempt to connect to the Gold Tester
				setDevice(device);
			}
		}
	}

	// Connect to specified USB device
	private void setDevice(UsbDevice device) {
		if (dDebug) {
			Log.d("USB", "setDevice " + device);
		}
		// Accepts only one interface with exactly two interrupt endpoints: 0 is used for input and
		// 1 for output. Any mismatch leaves mConnection null.
		if (device.getInterfaceCount() != 1) {
			Log.e("USB", "could not find interface");
		} else {

			intf = device.getInterface(0);
			if (intf.getEndpointCount() != 2) {
				Log.e("USB", "could not find endpoint");
			} else {
				UsbEndpoint ep = intf.getEndpoint(0);
				if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) {
					Log.e("USB", "endpoint is not interrupt type");
				} else {
					mDevice = device;
					mEndPtIn = ep;
					mEndPtOut = intf.getEndpoint(1);
					if (mEndPtOut.getType() != UsbConstants.USB_ENDPOINT_XFER_INT) {
						Log.e("USB", "endpoint is not interrupt type");
					} else {
						if (device != null) {
							UsbDeviceConnection connection = mUsbManager
									.openDevice(device);
							// Passing true forces the claim, detaching a kernel driver if one
							// holds the interface.
							if (connection != null
									&& connection.claimInterface(intf, true)) {
								if (dDebug) {
									Log.d("USB", "open SUCCESS");
								}
								mConnection = connection;
							} else {
								if (dDebug) {
									Log.d("USB", "open FAIL");
								}
								mConnection = null;
							}
						}
					}
				}
			}
		}
	}
		@Override
		protected Integer doInBackground(Double... params) {
			// Pings every 250 ms until cancelled. An interrupt is only logged, and the loop goes
			// on.
			while (!isCancelled()) {
				sendCommand(55);
				try {
					Thread.sleep(250); // wait 250ms before pinging again
				} catch (InterruptedException e) {
					Log.e("USB", "error " + e.getMessage());
				}
			}
			return 0;
		}

		public void sendCommand(int control) {
			synchronized (this) {
				if (mConnection != null) {
					// While a send is marked running, further calls are skipped. The flag is
					// cleared on every exit path.
					if (!mTaskRunning) {
						mTaskRunning = true;
						// The last ping's request is let go before it is set up again.
						request.close();
						request.initialize(mConnection, mEndPtIn);
						// The remaining 63 bytes are random. Only the first byte carries the
						// command.
						Random rnd = new Random();
						message = new byte[64];
						rnd.nextBytes(message);
						message[0] = (byte) control;
						mConnection.bulkTransfer(mEndPtOut, message,
								message.length, 250);
						// Progress 1 means a response arrived, published from getResponse.
						// Progress 2 means none arrived.
						if (getResponse() != 1) {
							publishProgress(2);
						}
					} else if (iDebug) {
						Log.i("USB", "Running");
					}
				} else {
					Log.e("USB", "Connection NULL");
				}
			}
			mTaskRunning = false;
		}

		// Reads response
		private int getResponse() {
			synchronized (this) {
				// The read is queued into the shared buffer before waiting. No completion within
				// 250 ms, or a completion of any other request, counts as a failed try, retried
				// after 100 ms, up to 10 tries.
				request.queue(buffer, 64);
				int numTries = 0;
				while (numTries < 10) {
					numTries++;
					if (mConnection == null) {
						if (dDebug) {
							Log.d("USB", "No Connection ");
						}
						try {
							Thread.sleep(100); // wait 100ms before giving up
						} catch (InterruptedException e) {
							Log.e("USB", "error " + e.getMessage());
						}
						// With no connection it gives up after one 100 ms pause instead of
						// retrying.
						return 0;
					} else if (waitForRequest() == request) {
						publishProgress(1);
						mTaskRunning = false;
						return 1;

					} else {
						Log.e("USB", "requestWait failed, exiting");
					}
					try {
						Thread.sleep(100); // wait 100ms before trying again
					} catch (InterruptedException e) {
						Log.e("USB", "error " + e.getMessage());
					}
				}
			}
			mTaskRunning = false;
			return 0;
		}

		// Waits at most 250 ms for a queued request to complete; null when none does, as when the
		// device does not answer.
		private UsbRequest waitForRequest() {
			try {
				return mConnection.requestWait(250);
			} catch (TimeoutException e) {
				return null;
			}
		}

}
