package com.welvavo

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import com.hoho.android.usbserial.driver.FtdiSerialDriver
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Transport implementation for USB serial (FTDI, CP210x, CH340, etc.).
 *
 * Uses [usb-serial-for-android] to handle the USB CDC-ACM/FTDI protocol.
 * A background reader thread drains the port continuously into a [LinkedBlockingQueue]
 * so that [read] can block with a timeout without racing against the USB endpoint.
 */
class UsbSerialTransport(private val context: Context) {

    companion object {
        private const val TAG = "UsbSerialTransport"

        /** Max time [read] waits for the full response before giving up. */
        private const val READ_TIMEOUT_MS = 10_000L

        /** Timeout for a single [write] call to the USB endpoint. */
        private const val WRITE_TIMEOUT_MS = 2_000

        /** Per-call buffer size for the background reader. */
        private const val READER_CHUNK = 256

        /**
         * Build a [UsbSerialProber] from the default probe table plus one extra
         * FTDI product ID.
         */
        fun buildProber(): UsbSerialProber {
            // Starting from the default table keeps every stock driver match and adds one more
            // vendor and product pair mapped to the FTDI driver.
            val table = UsbSerialProber.getDefaultProbeTable()
            // FTDI vendor ID 0x0403 with product ID 0xF680.
            table.addProduct(0x0403, 0xF680, FtdiSerialDriver::class.java)
            return UsbSerialProber(table)
        }
    }

    private var port: UsbSerialPort? = null

    @Volatile private var readerRunning = false
    private var readerThread: Thread? = null

    /** Background reader fills this queue; [read] polls it. */
    private val rxQueue = LinkedBlockingQueue<Byte>()

    /**
     * Return codes: 0 connected, -1 no USB service, -2 no matching driver, -3 device could not be
     * opened, -4 no serial ports, -5 the port failed to open. The opened connection is closed
     * again on -4 and -5.
     */
    fun connect(usbDevice: UsbDevice): Int {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager
            ?: return -1

        val driver = buildProber().probeDevice(usbDevice)
        if (driver == null) {
            Log.e(TAG, "No USB serial driver found for device ${usbDevice.deviceName}")
            return -2
        }

        val conn = usbManager.openDevice(usbDevice)
            ?: run {
                Log.e(TAG, "openDevice failed — missing USB permission?")
                return -3
            }

        // Use the first port of the device.
        val p = driver.ports.firstOrNull()
        if (p == null) {
            conn.close()
            Log.e(TAG, "No serial ports on device ${usbDevice.deviceName}")
            return -4
        }

        try {
            p.open(conn)
        } catch (e: Exception) {
            Log.e(TAG, "port.open() threw: ${e.message}", e)
            conn.close()
            return -5
        }

        // The port must be set before the reader starts, because the reader loop exits as soon as
        // it sees a null port.
        port = p
        startReader()
        Log.d(TAG, "USB serial connected: ${usbDevice.productName} on ${usbDevice.deviceName}")
        return 0
    }

    fun configure(
        baudrate: Int, databits: Int, parity: Int, stopbits: Int, flowcontrol: Int,
    ): Int {
        // Returns -1 both when no port is connected and when setParameters throws.
        val p = port ?: return -1
        // Map the caller's stop-bit codes (0 = 1, 1 = 1.5, 2 = 2) to UsbSerialPort constants.
        val usbStopBits = when (stopbits) {
            0 -> UsbSerialPort.STOPBITS_1
            1 -> UsbSerialPort.STOPBITS_1_5
            2 -> UsbSerialPort.STOPBITS_2
            else -> UsbSerialPort.STOPBITS_1
        }
        return try {
            p.setParameters(baudrate, databits, usbStopBits, parity)
            Log.d(TAG, "Configured: $baudrate baud, $databits bits, parity=$parity, stopbits=$stopbits")
            0
        } catch (e: Exception) {
            Log.e(TAG, "setParameters failed: ${e.message}", e)
            -1
        }
    }

    /**
     * Blocks until [length] bytes are buffered by the background reader or [READ_TIMEOUT_MS]
     * elapses.
     */
    fun read(length: Int): ByteArray? {
        // Zero or negative lengths return an empty array at once, without waiting.
        if (length <= 0) return ByteArray(0)
        val buf = ByteArray(length)
        var got = 0
        // The deadline covers the whole request, not each byte. Eight bytes arriving over 12 s
        // fail even if no single gap exceeds 10 s.
        val deadline = System.currentTimeMillis() + READ_TIMEOUT_MS
        while (got < length) {
            val remaining = deadline - System.currentTimeMillis()
            if (remaining <= 0) {
                Log.e(TAG, "read($length): timeout after $got/$length bytes")
                // Bytes already taken from the queue are not put back when this returns null.
                return null
            }
            val byte = rxQueue.poll(remaining, TimeUnit.MILLISECONDS)
            if (byte == null) {
                Log.e(TAG, "read($length): timeout after $got/$length bytes")
                return null
            }
            buf[got++] = byte
        }
        Log.v(TAG, "read($length): received all $got bytes")
        return buf
    }

    fun write(data: ByteArray): Int {
        val p = port ?: return -1
        return try {
            p.write(data, WRITE_TIMEOUT_MS)
            Log.v(TAG, "write: ${data.size} bytes")
            0
        } catch (e: Exception) {
            Log.e(TAG, "write failed: ${e.message}", e)
            -1
        }
    }

    /**
     * Counts bytes the reader has queued that no read has consumed yet.
     */
    fun available(): Int = rxQueue.size

    /** Discard all buffered RX bytes. */
    fun purge() {
        val n = rxQueue.size
        rxQueue.clear()
        Log.d(TAG, "purge: cleared $n buffered bytes")
    }

    fun setDtr(enable: Boolean): Int {
        val p = port ?: return -1
        return try {
            p.dtr = enable
            Log.d(TAG, "setDtr(${if (enable) 1 else 0})")
            0
        } catch (e: Exception) {
            Log.e(TAG, "setDtr failed: ${e.message}", e)
            -1
        }
    }

    fun setRts(enable: Boolean): Int {
        val p = port ?: return -1
        return try {
            p.rts = enable
            Log.d(TAG, "setRts(${if (enable) 1 else 0})")
            0
        } catch (e: Exception) {
            Log.e(TAG, "setRts failed: ${e.message}", e)
            -1
        }
    }

    fun disconnect() {
        Log.d(TAG, "disconnect()")
        // The flag is cleared before the interrupt so the reader treats the resulting exception as
        // a normal stop and does not log it.
        readerRunning = false
        readerThread?.interrupt()
        readerThread = null
        try {
            port?.close()
        } catch (_: Exception) {}
        port = null
        rxQueue.clear()
    }

    // ── Background reader ──────────────────────────────────────────────────────

    /**
     * Starts a daemon thread that continuously reads bytes from the USB port and appends
     * them to [rxQueue].  Uses a 100 ms USB read timeout so the thread can exit promptly
     * when [readerRunning] is set to false.
     */
    private fun startReader() {
        // The flag must be true before the thread starts, or the loop would exit on its first
        // check.
        readerRunning = true
        val t = Thread({
            val buf = ByteArray(READER_CHUNK)
            Log.d(TAG, "Reader thread started")
            while (readerRunning) {
                try {
                    val p = port ?: break
                    // With the 100 ms timeout, the loop sees a cleared flag within about 100 ms of
                    // disconnect.
                    val n = p.read(buf, 100)  // 100 ms timeout so we can check readerRunning
                    if (n > 0) {
                        // The queue is unbounded, so offer never drops a byte.
                        for (i in 0 until n) rxQueue.offer(buf[i])
                    }
                } catch (e: InterruptedException) {
                    break
                } catch (e: Exception) {
                    if (readerRunning) Log.w(TAG, "Reader error: ${e.message}")
                    break
                }
            }
            Log.d(TAG, "Reader thread stopped")
        }, "UsbSerialReader")
        // As a daemon, this thread never keeps the process alive on its own.
        t.isDaemon = true
        readerThread = t
        t.start()
    }
}
