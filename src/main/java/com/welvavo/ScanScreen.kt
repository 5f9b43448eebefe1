/*
 * Lets the user pick a dive computer and connect over USB or Bluetooth LE, then calls onConnected
 * once the connection state reports Connected. ScanScreen collects flows from a
 * DiveComputerViewModel and a screen-scoped ScanViewModel. It lists saved computers, attached USB
 * devices and scanned BLE devices, and opens a model picker whose choice starts the connection.
 * USB connects go through connectUsbDeviceWithModel, which either connects at once or stores the
 * device and model in shared pending state and asks the system for permission; a broadcast
 * receiver registered for the screen's lifetime picks up the answer. BLE scans start through
 * checkAndScan or the permission launcher, and scan failures are forwarded to the view model.
 */
package com.welvavo

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.Cable
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Action string shared by the PendingIntent built in connectUsbDeviceWithModel and by the
 * receiver's IntentFilter; both must use the same value or the permission answer is never
 * received.
 */
private const val ACTION_USB_PERMISSION = "com.welvavo.USB_PERMISSION"

@Composable fun ScanScreen(
    diveComputerViewModel: DiveComputerViewModel,
    onConnected: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // Obtained through viewModel(), so scan state survives recomposition and configuration changes
    // for as long as the hosting owner lives.
    val scanViewModel: ScanViewModel = viewModel()
    val ctx = LocalContext.current

    // The State objects are kept as well as the delegated values because ComputersItem and the BLE
    // section take the State itself and read it there.
    val bleDevicesState = scanViewModel.devices.collectAsStateWithLifecycle()
    val isScanningState = scanViewModel.isScanning.collectAsStateWithLifecycle()
    val usbDevicesState = diveComputerViewModel.usbDevices.collectAsStateWithLifecycle()
    val connState = diveComputerViewModel.connectionState.collectAsStateWithLifecycle()
    val usbDevices     by usbDevicesState
    val connectionState by connState

    // A non-null value in either holder opens its picker dialog and also carries the device the
    // chosen model applies to; setting it back to null closes the dialog.
    val usbPickerDevice = remember { mutableStateOf<UsbDevice?>(null) }
    val blePickerDevice = remember { mutableStateOf<BleDevice?>(null) }
    var showUsbPicker by usbPickerDevice
    var showBlePicker by blePickerDevice
    // Model lists for the two pickers, empty until the loading effect below fills them.
    var serialCapable by remember { mutableStateOf<List<SupportedDevice>>(emptyList()) }
    var bleCapable    by remember { mutableStateOf<List<SupportedDevice>>(emptyList()) }
    val rememberedComputers = diveComputerViewModel.rememberedComputers.collectAsStateWithLifecycle()
    val knownComputers by rememberedComputers
    // Non-null while the delete confirmation dialog is shown for that saved computer; both dialog
    // actions clear it.
    val deleteConfirmTarget = remember { mutableStateOf<RememberedDiveComputer?>(null) }
    val pendingDeleteKc by deleteConfirmTarget

    // Navigate on connection
    LaunchedEffect(connectionState) {
        // Keyed on connectionState, so it runs on every change and navigates only when the new
        // value is Connected; an equal value set again does not fire a second time.
        if (connectionState is ConnectionState.Connected) onConnected()
    }

    // Load USB + BLE capable device models (once per screen lifecycle)
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition. The USB refresh happens before the switch
        // to the IO dispatcher, where both model queries run. If a query throws, runCatching turns
        // it into an empty list, so that picker simply offers no models. distinctBy keeps the
        // first entry for each fullName.
        diveComputerViewModel.refreshUsbDevices()
        withContext(Dispatchers.IO) {
            serialCapable = runCatching {
                diveComputerViewModel.getSupportedDevices(1)
                    .distinctBy { it.fullName }
            }.getOrElse { emptyList() }
            bleCapable = runCatching {
                diveComputerViewModel.getSupportedDevices(32)
                    .distinctBy { it.fullName }
            }.getOrElse { emptyList() }
        }
    }

    // Pending USB attach waiting for permission
    val pendingUsbDevice = remember { mutableStateOf<UsbDevice?>(null) }
    // Device and model waiting for the system's USB permission answer. connectUsbDeviceWithModel
    // writes them, and the receiver reads them so it can finish the connect once permission
    // arrives.
    val pendingUsbModel = remember { mutableStateOf<String?>(null) }

    // USB permission receiver
    DisposableEffect(ctx) {
        // Keyed on ctx, so the receiver is registered again if the context changes, after the
        // previous one is released by the disposal result below.
        val receiver = UsbPermissionReceiver(diveComputerViewModel, pendingUsbModel, pendingUsbDevice)
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        // From Android 13 a runtime receiver must declare whether it is exported; not exported
        // means other apps cannot deliver this action to it. Older releases have no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else @Suppress("UnspecifiedRegisterReceiverFlag")
            ctx.registerReceiver(receiver, filter)
        // The returned value is the effect's dispose handle. It pairs the registration above with
        // its removal when the screen leaves composition or ctx changes.
        UnregisterUsbReceiver(ctx, receiver)
    }

    // Android 12 and later use the dedicated Bluetooth scan and connect permissions; earlier
    // releases need fine location for BLE scans.
    val blePermissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    // Report BLE scan failures to the view model
    val scanFailedCode by scanViewModel.scanFailedCode.collectAsStateWithLifecycle()
    LaunchedEffect(scanFailedCode) {
        // Null means there is no failure to report. Because the effect is keyed on the code,
        // consecutive identical codes reach the view model only once.
        val code = scanFailedCode ?: return@LaunchedEffect
        diveComputerViewModel.notifyBleScanFailed(code)
    }

    // Result callback for the request made by checkAndScan. The scan starts only when every
    // requested permission was granted; a partial denial leaves the screen idle with no message.
    // An empty result map also counts as all granted.
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        if (perms.values.all { it }) {
            diveComputerViewModel.notifyBleScanStarted()
            scanViewModel.startScan()
        }
    }

    // ── Layout ────────────────────────────────────────────────────────────────

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .padding(contentPadding)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The top and bottom spacers add padding because the column's spacedBy spacing applies
        // only between items.
        item { Spacer(Modifier.height(8.dp)) }

        // ── Known computers (one-tap connect) ────────────────────────
        if (knownComputers.isNotEmpty()) {
            // Emitted only when at least one saved computer exists. It receives the pending USB
            // holders and the delete target, so a tap can start a USB permission request or open
            // the delete dialog.
            ComputersItem(rememberedComputers, usbDevicesState, connState, diveComputerViewModel, ctx,
                pendingUsbDevice, pendingUsbModel, deleteConfirmTarget)()
            item { Spacer(Modifier.height(4.dp)) }
        }

        // ── Section 1: USB ────────────────────────────────────────────
        item { ScanScreenItemContent(diveComputerViewModel, usbDevices, usbPickerDevice, connectionState) }

        // ── Section 2: Bluetooth LE ───────────────────────────────────
        item { Spacer(Modifier.height(4.dp)) }
        item {
            // The BLE section receives the launcher, permissions and context so its scan action
            // can go through checkAndScan.
            ScanScreenItemContent(scanViewModel, isScanningState, blePermissions, diveComputerViewModel,
                permLauncher, ctx, connState, bleDevicesState, blePickerDevice)
        }
        item { Spacer(Modifier.height(8.dp)) }
    }

    // Delete confirmation dialog
    pendingDeleteKc?.let { target ->
        AlertDialog(
            onDismissRequest = DismissDeleteAction(deleteConfirmTarget),
            confirmButton = {
                TextButton(onClick = DeleteRememberedAction(diveComputerViewModel, target, deleteConfirmTarget)) {
                    // The confirm action receives the target captured in this composition together
                    // with the holder it clears.
                    Text("Delete", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = DismissDeleteAction(deleteConfirmTarget)) { Text("Cancel") }
            },
            title = { Text("Remove computer?") },
            text = { Text("Remove \"${target.displayName}\" from your saved computers?") },
        )
    }

    // ── Device model picker dialogs ───────────────────────────────────────────

    if (showUsbPicker != null) {
        // The device is read again inside onSelect, so a selection made after the holder was
        // cleared does nothing. The model's fullName is passed as the model name. The picker
        // closes whether the connect proceeds directly or waits for permission.
        DevicePickerDialog(
            options   = serialCapable,
            onSelect  = { opt ->
                val dev = showUsbPicker ?: return@DevicePickerDialog
                connectUsbDeviceWithModel(ctx, diveComputerViewModel, pendingUsbDevice, pendingUsbModel, dev, opt.fullName)
                showUsbPicker = null
            },
            onDismiss = { showUsbPicker = null },
        )
    }

    if (showBlePicker != null) {
        // BLE has no extra permission step here: the chosen model's fullName goes straight to
        // connect with the scanned device's id, and then the picker closes.
        DevicePickerDialog(
            options   = bleCapable,
            onSelect  = { opt ->
                val ble = showBlePicker ?: return@DevicePickerDialog
                diveComputerViewModel.connect(ble.id, opt.fullName)
                showBlePicker = null
            },
            onDismiss = { showBlePicker = null },
        )
    }
}

// ── Scan and USB connect ────────────────────────────────────────────────────

/** Starts a BLE scan, asking first for any BLE permission not yet granted. */
internal fun checkAndScan(
    blePermissions: Array<String>,
    diveComputerViewModel: DiveComputerViewModel,
    scanViewModel: ScanViewModel,
    permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>>,
    ctx: Context,
) {
    // If even one permission is missing, the whole array goes to the launcher, whose callback then
    // starts the scan. When every permission is held, the scan starts at once. Both paths notify
    // the view model before starting.
    if (blePermissions.any { ContextCompat.checkSelfPermission(ctx, it) != PackageManager.PERMISSION_GRANTED }) {
        permLauncher.launch(blePermissions)
    } else {
        diveComputerViewModel.notifyBleScanStarted()
        scanViewModel.startScan()
    }
}

/** Connects [device] as [modelName], asking for the USB permission first when it is not yet held. */
internal fun connectUsbDeviceWithModel(
    ctx: Context,
    diveComputerViewModel: DiveComputerViewModel,
    pendingUsbDevice: MutableState<UsbDevice?>,
    pendingUsbModel: MutableState<String?>,
    device: UsbDevice,
    modelName: String,
) {
    // If the USB service is unavailable, the call returns without connecting or reporting
    // anything.
    val usbManager = ctx.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return
    if (usbManager.hasPermission(device)) {
        diveComputerViewModel.connectUsb(device, modelName)
    } else {
        // The pending values are set before the request so the receiver finds them when the answer
        // arrives; a second request before that answer overwrites them.
        pendingUsbDevice.value = device
        pendingUsbModel.value  = modelName
        // On Android 12 and later a PendingIntent must state its mutability; it is mutable so the
        // system can add the device and grant-result extras to the broadcast. FLAG_UPDATE_CURRENT
        // refreshes an existing intent that has the same request code.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else PendingIntent.FLAG_UPDATE_CURRENT
        // The device id serves as the request code, so each device gets its own PendingIntent.
        // setPackage limits the broadcast to this app, matching the non-exported receiver.
        usbManager.requestPermission(device,
            PendingIntent.getBroadcast(ctx, device.deviceId,
                Intent(ACTION_USB_PERMISSION).setPackage(ctx.packageName), flags))
    }
}

// ── Section composables ───────────────────────────────────────────────────────

@Composable internal fun SectionLabel(icon: ImageVector, title: String, subtitle: String? = null, action: @Composable () -> Unit = {}) = Column(
    Modifier.fillMaxWidth(),
) {
    // Icon and titles share one row; action is drawn below that row in the outer column, not
    // beside it.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(18.dp), MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(8.dp))
        Column {
            Text(title, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
            // The subtitle is omitted entirely when null, leaving the title alone centred against
            // the icon.
            if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    action()
}

/**
 * The translucent surfaceVariant background groups a section's rows; content runs in a
 * ColumnScope, so children stack vertically.
 */
@Composable internal fun SectionContainer(content: @Composable ColumnScope.() -> Unit) = Surface(
    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
    shape = RoundedCornerShape(12.dp),
    modifier = Modifier.fillMaxWidth(),
) { Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp), content = content) }

@Composable internal fun EmptyHint(text: String) = Text(
    text, style = MaterialTheme.typography.bodySmall,
    color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(4.dp),
)

// ── Device cards ─────────────────────────────────────────────────────────────

@Composable internal fun UsbDeviceCard(device: UsbDevice, onClick: () -> Unit, enabled: Boolean) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(12.dp))
        .background(MaterialTheme.colorScheme.surface)
        .clickable(enabled = enabled, onClick = onClick)
        .padding(16.dp),
    verticalAlignment = Alignment.CenterVertically,
) {
    Icon(Icons.Filled.Cable, null, Modifier.size(28.dp), MaterialTheme.colorScheme.secondary)
    Spacer(Modifier.width(12.dp))
    Column(Modifier.weight(1f)) {
        // productName can be null, in which case a fixed fallback label is shown.
        Text(device.productName ?: "Suunto USB Device", fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
        // IDs are shown as four uppercase hex digits, so a vendor id of 256 reads 0x0100.
        Text(
            "VID: 0x%04X  PID: 0x%04X".format(device.vendorId, device.productId),
            style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    Surface(shape = RoundedCornerShape(6.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
        Text("USB", Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.secondary)
    }
}

@Composable internal fun BleDeviceCard(device: BleDevice, onClick: () -> Unit, enabled: Boolean) {
    // brandLabel may return null, in which case no brand badge is drawn and the signal strength
    // sits directly after the name column.
    val brand = BleProfiles.brandLabel(device.name)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Bluetooth, null, Modifier.size(28.dp), MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(device.name, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
            // Shows the id that the BLE picker passes to connect.
            Text(device.id, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (brand != null) {
                Surface(shape = RoundedCornerShape(6.dp),
                        color = MaterialTheme.colorScheme.primaryContainer) {
                    Text(brand, Modifier.padding(horizontal = 6.dp, vertical = 3.dp),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary)
                }
                Spacer(Modifier.width(6.dp))
            }
            Icon(Icons.Filled.SignalCellularAlt, null, Modifier.size(14.dp), MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.width(2.dp))
            // rssi is printed as received, followed by dBm.
            Text("${device.rssi} dBm", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

// ── Remembered computer card ────────────────────────────────────────────────

/** Parse a VID+PID from a USB fingerprint like "usb_4817_256". Returns null on malformed input. */
internal fun parseUsbVidPid(key: String): Pair<Int, Int>? {
    // For example, "usb_4817_256" splits into "4817" and "256" and returns 4817 to 256. Values are
    // read as decimal, so hex text fails. A key without the prefix parses the same way.
    // "usb_1_2_3" has three parts and returns null, and a negative number such as "-1" is
    // accepted.
    val parts = key.removePrefix("usb_").split("_")
    if (parts.size != 2) return null
    val vid = parts[0].toIntOrNull() ?: return null
    val pid = parts[1].toIntOrNull() ?: return null
    return vid to pid
}

@Composable internal fun RememberedComputerCard(
    computer: RememberedDiveComputer,
    available: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    // Transport is compared with the exact string "USB"; any other value, including lowercase, is
    // treated as Bluetooth.
    val isUsb = computer.transport == "USB"
    // A USB entry is tappable only when it is enabled and its device is currently attached;
    // Bluetooth entries ignore available. For example, a USB entry with enabled true and available
    // false gives false, so the row greys out.
    val effectiveEnabled = enabled && (available || !isUsb)
    val accentColor = if (isUsb) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary
    val iconColor = if (effectiveEnabled) accentColor else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialTheme.colorScheme.surface)
            .clickable(enabled = effectiveEnabled, onClick = onClick)
            .padding(start = 14.dp, top = 10.dp, end = 2.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            if (isUsb) Icons.Filled.Cable else Icons.Filled.Bluetooth,
            null, Modifier.size(20.dp), iconColor,
        )
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(computer.displayName, style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
                color = if (effectiveEnabled) MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f))
            // A saved USB computer that is not plugged in shows a hint instead of its model
            val unplugged = isUsb && !available
            Text(if (unplugged) "Plug in device to connect" else computer.modelName,
                style = MaterialTheme.typography.labelSmall,
                color = if (unplugged) MaterialTheme.colorScheme.error.copy(alpha = 0.6f)
                        else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f))
        }
        // Transport badge
        Text(
            computer.transport,
            style = MaterialTheme.typography.labelSmall,
            color = accentColor.copy(alpha = if (effectiveEnabled) 0.8f else 0.3f),
        )
        // Delete button
        IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
            // The delete button takes no enabled flag, so a saved computer can be removed even
            // while its row is disabled.
            Icon(Icons.Filled.Delete, "Remove",
                Modifier.size(16.dp),
                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f))
        }
    }
}
