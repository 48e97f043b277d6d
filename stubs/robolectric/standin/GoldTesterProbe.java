/*
 * Stand-in for the gold-tester probe, a USB device, under Robolectric. It attaches a device with
 * the probe's vendor and product ids, one interface and two interrupt endpoints, and answers each
 * 64-byte command as the probe does: byte 0 echoes the command and, for command 55, bytes 1 and 2
 * carry the reading, low byte first. The reading is what touch, lift and unplug set; a probe that
 * stops answering stays plugged in but completes no request. Its two shadows make Robolectric's
 * USB classes behave like the device where they differ, and count the requests the app holds.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbRequest;

public class GoldTesterProbe {

	public static final int VENDOR_ID = 6017;
	public static final int PRODUCT_ID = 2251;
	/** What the probe reads in the air; anything from 1000 up means lifted. */
	public static final int LIFTED = 1023;
	private static final int PACKET_SIZE = 64;
	private static final int COMMAND_READ = 55;
	private static final String SERIAL = "0001";

	private static volatile int reading = LIFTED;
	private static volatile boolean plugged;
	private static volatile boolean answering;
	private static final AtomicInteger heldRequests = new AtomicInteger();
	private static UsbDevice device;

	/** Plugs the probe in, lifted. */
	public static void attach() {
		UsbEndpoint in = new UsbEndpoint(0x81, 3, PACKET_SIZE, 1);
		UsbEndpoint out = new UsbEndpoint(0x01, 3, PACKET_SIZE, 1);
		UsbInterface intf = new UsbInterface(0, 0, "probe", 3, 0, 0);
		intf.setEndpoints(new UsbEndpoint[] {in, out});
		UsbConfiguration configuration = new UsbConfiguration(1, "probe", 0x80, 50);
		configuration.setInterfaces(new UsbInterface[] {intf});
		device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, PRODUCT_ID, 3, 0, 0,
				"Gold Tester", "Gold Tester Probe", "1.0", new UsbConfiguration[] {configuration},
				SERIAL, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return SERIAL;
					}
				});
		reading = LIFTED;
		plugged = true;
		answering = true;
		heldRequests.set(0);
		shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
	}

	public static void touch(int value) {
		reading = value;
	}

	public static void lift() {
		reading = LIFTED;
	}

	/** Pulls the cable: open connections stop answering and the device leaves the list. */
	public static void unplug() {
		plugged = false;
		if (device != null) {
			shadowOf(usbManager()).removeUsbDevice(device);
		}
	}

	/** The probe hangs: it stays on the bus but answers no command. */
	public static void stopAnswering() {
		answering = false;
	}

	/** Requests the app has set up and not closed. */
	public static int heldRequests() {
		return heldRequests.get();
	}

	public static UsbDevice device() {
		return device;
	}

	private static UsbManager usbManager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	/** The probe's answer to one command packet. */
	static byte[] answer(byte[] command) {
		byte[] answer = new byte[PACKET_SIZE];
		answer[0] = command[0];
		if (command[0] == COMMAND_READ) {
			int value = reading;
			answer[1] = (byte) (value & 0xFF);
			answer[2] = (byte) ((value >> 8) & 0xFF);
		}
		return answer;
	}

	/**
	 * A queued read takes the answer to the command that bulkTransfer has just sent. Like the
	 * device, it fills the buffer from its start; the stock shadow appends at the buffer's
	 * position, which overflows a buffer that is never cleared.
	 */
	@Implements(UsbRequest.class)
	public static class ProbeUsbRequest extends ShadowUsbRequest {
		private UsbDeviceConnection connection;

		@Override
		@Implementation
		protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
			this.connection = connection;
			heldRequests.incrementAndGet();
			return super.initialize(connection, endpoint);
		}

		@Override
		@Implementation
		protected void close() {
			if (connection != null) {
				connection = null;
				heldRequests.decrementAndGet();
			}
			super.close();
		}

		@Override
		@Implementation
		protected boolean queue(ByteBuffer buffer, int length) {
			ShadowUsbDeviceConnection shadowConnection = shadowOf(connection);
			byte[] command = new byte[PACKET_SIZE];
			try {
				shadowConnection.readOutgoingData(command);
			} catch (IOException e) {
				return false;
			}
			if (!plugged) {
				return false;
			}
			if (!answering) {
				return true;
			}
			shadowConnection.writeIncomingData(answer(command));
			buffer.position(0);
			return super.queue(buffer, length);
		}
	}

	/**
	 * An unplugged probe completes no request. While the probe does not answer, a wait with no
	 * timeout lasts until it is pulled or plugged in anew, and an interrupt does not end it, as on
	 * the device.
	 */
	@Implements(UsbDeviceConnection.class)
	public static class ProbeConnection extends ShadowUsbDeviceConnection {
		@Override
		@Implementation
		protected UsbRequest requestWait() {
			while (plugged && !answering) {
				pause(10);
			}
			return plugged ? super.requestWait() : null;
		}

		@Override
		@Implementation
		protected UsbRequest requestWait(long timeout) throws TimeoutException {
			if (plugged && !answering) {
				pause(timeout);
				throw new TimeoutException();
			}
			return requestWait();
		}

		private static void pause(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// The device's wait ignores interrupts.
			}
		}
	}
}
