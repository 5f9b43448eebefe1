package com.welvavo

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A BLE transport layer that mimics a serial stream.
 *
 * Data is written to the TX characteristic and received through notifications
 * on the RX characteristic of the service described by the given [BleProfile].
 * If the device bonds while connecting, the GATT connection is re-established
 * once the bond is complete.
 */
class BleTransport(
    private val context: Context,
    private val profile: BleProfile = BleProfiles.SUUNTO,
) {
    companion object {
        private const val TAG = "BleTransport"

        // ATT MTU requested once RX notifications are enabled.
        private const val MTU_REQUEST = 244

        // Time to wait for the connection to become fully ready
        private const val CONNECT_TIMEOUT_MS = 30_000L

        /**
         * Maximum wait for one RX chunk in each read() call.
         */
        private const val READ_TIMEOUT_MS = 10_000L

        // CCCD UUID for enabling notifications
        val CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    // ── state ────────────────────────────────────────────────────────

    private var gatt: BluetoothGatt? = null
    private var txChar: BluetoothGattCharacteristic? = null
    private var rxChar: BluetoothGattCharacteristic? = null

    /**
     * Written on the GATT and broadcast callback threads and read on the thread blocked in
     * connect().
     */
    @Volatile
    private var connected = false

    @Volatile
    private var connectionError: String? = null

    // Data arrives via RX notifications and is buffered here.
    private val rxQueue = LinkedBlockingQueue<ByteArray>()

    // Leftover partial chunk from the previous read() call.
    private var leftover: ByteArray? = null
    /**
     * Index of the first unread byte in leftover; 0 whenever leftover is null.
     */
    private var leftoverOffset: Int = 0

    // Latch released when the GATT connection is fully ready (after MTU callback) or fails.
    private val connectLatch = CountDownLatch(1)

    // ── bond-state receiver ──────────────────────────────────────────

    /**
     * Listens for BOND_STATE changes of the connecting device.
     *
     * If bonding completes: reconnect the GATT.
     * If bonding fails: release the latch so the connect() thread sees an error.
     */
    private val bondReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            if (intent.action != BluetoothDevice.ACTION_BOND_STATE_CHANGED) return
            val device = intent.getParcelableExtra<BluetoothDevice>(
                BluetoothDevice.EXTRA_DEVICE
            ) ?: return
            val bondState = intent.getIntExtra(
                BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE
            )
            val prevState = intent.getIntExtra(
                BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE
            )
            Log.d(TAG, "Bond state changed for ${device.address}: $prevState → $bondState")

            // The address check limits this to the device being connected; before connectGatt()
            // returns, gatt is null and nothing matches.
            if (bondState == BluetoothDevice.BOND_BONDED &&
                gatt?.device?.address == device.address
            ) {
                // The bond is complete, so reconnect the GATT.
                Log.d(TAG, "Bonding complete – reconnecting GATT …")
                // Reuses the same BluetoothGatt and callback, so discovery, notification setup and
                // the MTU step run again on the new link while connect() is still waiting.
                gatt?.connect()
            }

            // Release startup latch ONLY on actual failure

            if (bondState == BluetoothDevice.BOND_NONE &&
                gatt?.device?.address == device.address
            ) {
                connectionError = "Pairing failed or was rejected"
                connectLatch.countDown()
            }
        }
    }

    // ── GATT callbacks ───────────────────────────────────────────────

    private val gattCallback = object : BluetoothGattCallback() {

        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(
            gatt: BluetoothGatt,
            status: Int,
            newState: Int,
        ) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // Start service discovery right away.
                    Log.d(TAG, "GATT connected (status=$status). Starting service discovery immediately …")
                    gatt.discoverServices()
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    val bondState = gatt.device.bondState
                    Log.d(TAG, "GATT disconnected (status=$status, bondState=$bondState)")

                    // Ignore disconnects that happen while bonding
                    if (bondState == BluetoothDevice.BOND_BONDING) {
                        Log.d(TAG, "Disconnect during bonding – waiting for automatic reconnect")
                        return
                    }

                    connected = false
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        connectionError = "GATT disconnected with error $status"
                    }
                    connectLatch.countDown()
                }
            }
        }

        // This is the only place connected becomes true, and it happens whatever the MTU status,
        // so a refused MTU request still completes the connect.
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
            Log.d(TAG, "MTU changed to $mtu (status=$status) — BLE transport fully ready")
            // Short settle delay before reporting the transport ready.
            Thread.sleep(200L)

            connected = true
            connectLatch.countDown()
        }

        /**
         * Fires after service discovery completes.
         * Resolves the profile's TX and RX characteristics and enables RX notifications.
         */
        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Log.d(TAG, "onServicesDiscovered status=$status — found ${gatt.services.size} service(s): ${gatt.services.map { it.uuid.toString() }}")
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectionError = "Service discovery failed (status=$status)"
                connectLatch.countDown()
                return
            }

            val svc = gatt.getService(profile.serviceUuid)
            if (svc == null) {
                Log.w(TAG, "${profile.serviceUuid} not found on first discovery. Flushing cache and retrying in 1 s …")
                // Flush Android's GATT cache using the hidden refresh() API, then retry discovery
                try {
                    // refresh() is reached by reflection; any failure is ignored and discovery is
                    // retried anyway.
                    gatt.javaClass.getMethod("refresh").invoke(gatt)
                } catch (_: Exception) {}
                Thread.sleep(1000)
                // Each retry re-enters this callback; only the connect timeout in connect() bounds
                // how often this repeats.
                gatt.discoverServices()
                return
            }

            // Log the characteristics found on the service
            val discoveredChars = svc.characteristics.map {
                "${it.uuid} props=0x${it.properties.toString(16)}"
            }
            val svcUuid = profile.serviceUuid
            Log.d(TAG, "Service $svcUuid has ${discoveredChars.size} characteristic(s): $discoveredChars")

            txChar = svc.getCharacteristic(profile.txCharUuid)
            rxChar = svc.getCharacteristic(profile.rxCharUuid)
            if (txChar == null || rxChar == null) {
                connectionError =
                    "TX (${profile.txCharUuid}) or RX (${profile.rxCharUuid}) " +
                    "characteristic missing"
                connectLatch.countDown()
                return
            }
            // Enable RX notifications (write CCCD)
            val rxChar = this@BleTransport.rxChar!!
            if (!gatt.setCharacteristicNotification(rxChar, true)) {
                connectionError = "setCharacteristicNotification() failed for RX char"
                connectLatch.countDown()
                return
            }
            // Write CCCD to enable notifications on device side
            val cccd = rxChar.getDescriptor(CCCD_UUID)
            // On a successful write the sequence continues in onDescriptorWrite, which requests
            // the MTU.
            if (cccd != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val cccdResult = gatt.writeDescriptor(
                        cccd, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    )
                    if (cccdResult != BluetoothGatt.GATT_SUCCESS) {
                        connectionError = "writeDescriptor(CCCD) failed: $cccdResult"
                        connectLatch.countDown()
                    }
                } else {
                    @Suppress("DEPRECATION")
                    cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    @Suppress("DEPRECATION")
                    if (!gatt.writeDescriptor(cccd)) {
                        // The legacy API returns only a boolean, so -1 is put in place of a status
                        // code.
                        connectionError = "writeDescriptor(CCCD) failed: -1"
                        connectLatch.countDown()
                    }
                }
            } else {
                Log.w(TAG, "CCCD descriptor not found; skipping notification setup")
                // Still try to negotiate MTU
                gatt.requestMtu(MTU_REQUEST)
            }
        }

        /**
         * After CCCD is written, negotiate MTU.
         */
        @SuppressLint("MissingPermission")
        override fun onDescriptorWrite(
            gatt: BluetoothGatt,
            descriptor: BluetoothGattDescriptor,
            status: Int,
        ) {
            // Only the CCCD write drives the next step; other descriptor writes are ignored.
            if (descriptor.uuid == CCCD_UUID) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connectionError = "Failed to enable RX notifications (status=$status)"
                    connectLatch.countDown()
                    return
                }
                Log.d(TAG, "RX notifications enabled. Requesting MTU $MTU_REQUEST …")
                gatt.requestMtu(MTU_REQUEST)
            }
        }

        /** API 33+ version delivers values directly. */
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
        ) {
            if (characteristic.uuid == profile.rxCharUuid) {
                Log.v(TAG, "RX notification (API33+): ${value.size} bytes")
                // A copy is queued so the chunk does not depend on the array handed in by the
                // callback.
                rxQueue.offer(value.copyOf())
            }
        }

        /** Pre-API 33 version reads from characteristic.value. */
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
        ) {
            if (characteristic.uuid == profile.rxCharUuid) {
                val data = characteristic.value ?: return
                Log.v(TAG, "RX notification (legacy): ${data.size} bytes")
                // characteristic.value is a shared field that later notifications replace, so a
                // copy is queued.
                rxQueue.offer(data.copyOf())
            }
        }

        @Suppress("DEPRECATION")
        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int,
        ) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "Characteristic write failed (status=$status)")
            }
        }
    }

    // ── public API ───────────────────────────────────────────────────

    /**
     * Connect to a BLE device by MAC address.
     *
     * Handles the bond-then-reconnect flow and waits until MTU is negotiated.
     *
     * @return 0 on success, negative error code on failure.
     */
    @SuppressLint("MissingPermission")
    fun connect(deviceAddress: String): Int {
        // -1 means Bluetooth is unavailable or the address is invalid; -2 means the connection did
        // not become ready.
        val btManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            ?: return -1
        val adapter = btManager.adapter ?: return -1

        val device = try {
            adapter.getRemoteDevice(deviceAddress)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid device address: $deviceAddress", e)
            return -1
        }

        // Watch bond state changes while connecting
        context.registerReceiver(bondReceiver, IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))

        Log.d(TAG, "Initiating GATT connection to $deviceAddress …")

        // autoConnect=false makes a direct connection attempt instead of waiting for the device to
        // appear in the background.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)

        // Wait until MTU negotiation completes or error occurs
        val completed = connectLatch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        // disconnect() may already have unregistered the receiver, so IllegalArgumentException is
        // ignored.
        try { context.unregisterReceiver(bondReceiver) } catch (_: IllegalArgumentException) {}

        // completed can be true with connected false when the latch was released by an error path.
        if (!completed || !connected) {
            val error = connectionError ?: "timeout"
            Log.e(TAG, "Connection failed: $error")
            gatt?.close()
            gatt = null
            return -2
        }

        Log.d(TAG, "BLE transport ready (connected=$connected)")
        return 0
    }

    /**
     * Write raw bytes to the device (sends to TX characteristic).
     *
     * Uses write-without-response when the TX characteristic supports it.
     * Returns 0 on success, -1 on failure.
     */
    @SuppressLint("MissingPermission")
    fun write(data: ByteArray): Int {
        val ch = txChar ?: run {
            Log.e(TAG, "write(): txChar is null")
            return -1
        }
        val g = gatt ?: run {
            Log.e(TAG, "write(): gatt is null")
            return -1
        }

        // Honour the characteristic's allowed write type.
        // PROPERTY_WRITE_NO_RESPONSE   (0x04) — unacknowledged (fire and forget)
        // otherwise                           — acknowledged
        val writeType = if ((ch.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        } else {
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        }

        Log.v(TAG, "write(): ${data.size} bytes, writeType=$writeType")

        // Retry while the stack reports busy (201), up to 20 attempts.
        var attempt = 0
        var result = -1
        do {
            if (attempt > 0) Thread.sleep(20)
            result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                g.writeCharacteristic(ch, data, writeType)
            } else {
                @Suppress("DEPRECATION")
                ch.value = data
                @Suppress("DEPRECATION")
                ch.writeType = writeType
                @Suppress("DEPRECATION")
                if (g.writeCharacteristic(ch)) BluetoothGatt.GATT_SUCCESS else 201
            }
            attempt++
        } while (result == 201 && attempt < 20)

        if (result != BluetoothGatt.GATT_SUCCESS) {
            Log.e(TAG, "write(): writeCharacteristic failed after $attempt attempt(s), result=$result")
            return -1
        }
        Log.v(TAG, "write(): ok after $attempt attempt(s)")
        return 0
    }

    /**
     * Read up to [length] bytes from the RX notification stream.
     *
     * Blocks until data is available or timeout is reached.
     * Returns at most [length] bytes, or null on timeout.
     */
    fun read(length: Int): ByteArray? {
        // Returns an empty array rather than null; null always means a timeout.
        if (length <= 0) return ByteArray(0)

        // Consume leftover from previous read first
        leftover?.let { data ->
            val from = leftoverOffset
            val available = data.size - from
            val toCopy = minOf(available, length)
            val chunk = data.copyOfRange(from, from + toCopy)
            leftoverOffset += toCopy
            if (leftoverOffset >= data.size) {
                leftover = null
                leftoverOffset = 0
            }
            Log.v(TAG, "read($length): served $toCopy bytes from leftover")
            return chunk
        }

        // Wait for data from rxQueue (blocking)
        var chunk = rxQueue.poll(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        if (chunk == null) {
            Log.e(TAG, "read(): timeout waiting for RX data")
            return null
        }
        if (chunk.size <= length) {
            Log.v(TAG, "read($length): returning full chunk of ${chunk.size} bytes")
        } else {
            // The whole chunk is kept and indexed by offset instead of copying its tail.
            leftover = chunk
            leftoverOffset = length
            Log.v(TAG, "read($length): returning $length of ${chunk.size} bytes, " +
                    "${chunk.size - length} saved")
            chunk = chunk.copyOfRange(0, length)
        }
        return chunk
    }

    /**
     * Sum of queued chunks plus unread leftover bytes; notifications that arrive during the loop
     * may or may not be counted.
     */
    fun available(): Int {
        var total = 0
        for (chunk in rxQueue) total += chunk.size
        leftover?.let { total += it.size - leftoverOffset }
        return total
    }

    /**
     * Buffered RX data is discarded, so bytes not yet read are lost.
     */
    fun disconnect() {
        Log.d(TAG, "disconnect()")
        try { context.unregisterReceiver(bondReceiver) } catch (_: IllegalArgumentException) {}
        gatt?.let {
            it.disconnect()
            it.close()
        }
        gatt = null
        connected = false
        rxQueue.clear()
        leftover = null
        leftoverOffset = 0
    }

    val isConnected: Boolean
        get() = connected
}
