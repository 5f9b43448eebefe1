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
 * This string must match both the receiver filter and the permission intent, or grants are never
 * seen.
 */
private const val ACTION_USB_PERMISSION = "com.welvavo.USB_PERMISSION"

@Composable fun ScanScreen(
    diveComputerViewModel: DiveComputerViewModel,
    onConnected: () -> Unit,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    val scanViewModel: ScanViewModel = viewModel()
    val ctx = LocalContext.current

    val bleDevices     by scanViewModel.devices.collectAsStateWithLifecycle()
    val isScanning     by scanViewModel.isScanning.collectAsStateWithLifecycle()
    val usbDevices     by diveComputerViewModel.usbDevices.collectAsStateWithLifecycle()
    val connectionState by diveComputerViewModel.connectionState.collectAsStateWithLifecycle()

    var showUsbPicker by remember { mutableStateOf<UsbDevice?>(null) }
    var showBlePicker by remember { mutableStateOf<BleDevice?>(null) }
    var serialCapable by remember { mutableStateOf<List<SupportedDevice>>(emptyList()) }
    var bleCapable    by remember { mutableStateOf<List<SupportedDevice>>(emptyList()) }
    val knownComputers by diveComputerViewModel.rememberedComputers.collectAsStateWithLifecycle()
    // A non-null value shows the delete confirmation, and both buttons and dismissal clear it.
    var pendingDeleteKc by remember { mutableStateOf<RememberedDiveComputer?>(null) }

    // Navigate on connection
    LaunchedEffect(connectionState) {
        // Keyed on the state, so this runs on every change, and navigation happens once per move
        // into Connected.
        if (connectionState is ConnectionState.Connected) onConnected()
    }

    // Load USB + BLE capable device models (once per screen lifecycle)
    LaunchedEffect(Unit) {
        // This refresh runs on the caller's thread before the model lists are loaded off the main
        // thread.
        diveComputerViewModel.refreshUsbDevices()
        withContext(Dispatchers.IO) {
            // If the library throws, the list is empty and the picker offers no models. distinctBy
            // drops descriptors that share a brand and model name.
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
    var pendingUsbDevice by remember { mutableStateOf<UsbDevice?>(null) }
    var pendingUsbModel by remember { mutableStateOf<String?>(null) }

    // USB permission receiver
    DisposableEffect(ctx) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context, intent: Intent) {
                if (intent.action != ACTION_USB_PERMISSION) return
                val granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                val device: UsbDevice? = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)
                if (granted && device != null) {
                    // The delegate captures the state object, so this reads the model current at
                    // broadcast time, not the value at registration. A denied grant, or a
                    // broadcast with no pending model, connects nothing and leaves the pending
                    // state as it is.
                    val model = pendingUsbModel
                    if (model != null) {
                        diveComputerViewModel.connectUsb(device, model)
                        pendingUsbDevice = null
                        pendingUsbModel  = null
                    }
                }
            }
        }
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            // The receiver is not exported, so only broadcasts from this app reach it. The
            // permission intent is sent to this package, so it still arrives.
            ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else @Suppress("UnspecifiedRegisterReceiverFlag")
            ctx.registerReceiver(receiver, filter)
        onDispose {
            // Runs when the screen leaves composition or the context changes, so a receiver is
            // never left registered for a stale context.
            ctx.unregisterReceiver(receiver)
        }
    }

    val blePermissions =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    // Report BLE scan failures to the view model
    val scanFailedCode by scanViewModel.scanFailedCode.collectAsStateWithLifecycle()
    // Keyed on the code, so the same failure code twice in a row is reported only once. A null
    // code means there is nothing to report.
    LaunchedEffect(scanFailedCode) {
        val code = scanFailedCode ?: return@LaunchedEffect
        diveComputerViewModel.notifyBleScanFailed(code)
    }

    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        if (perms.values.all { it }) {
            diveComputerViewModel.notifyBleScanStarted()
            scanViewModel.startScan()
        }
    }

    fun checkAndScan() {
        // If any single permission is missing, the whole set is requested again. Android S and
        // later use the Bluetooth scan and connect permissions, while older versions need fine
        // location.
        if (blePermissions.any { ContextCompat.checkSelfPermission(ctx, it) != PackageManager.PERMISSION_GRANTED }) {
            permLauncher.launch(blePermissions)
        } else {
            diveComputerViewModel.notifyBleScanStarted()
            scanViewModel.startScan()
        }
    }

    fun connectUsbDeviceWithModel(device: UsbDevice, modelName: String) {
        // Without a USB service, the click does nothing.
        val usbManager = ctx.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return
        if (usbManager.hasPermission(device)) {
            diveComputerViewModel.connectUsb(device, modelName)
        } else {
            // Set before requesting, so the receiver finds the model even if the answer arrives at
            // once.
            pendingUsbDevice = device
            pendingUsbModel  = modelName
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                // The system adds EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to this intent when it
                // answers. From Android S on, a mutability flag is required, and it must be
                // FLAG_MUTABLE, because an immutable intent could not carry those extras back to
                // the receiver.
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
            usbManager.requestPermission(device,
                PendingIntent.getBroadcast(ctx, device.deviceId,
                    Intent(ACTION_USB_PERMISSION).setPackage(ctx.packageName), flags))
        }
    }

    // ── Layout ────────────────────────────────────────────────────────────────

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .padding(contentPadding)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item { Spacer(Modifier.height(8.dp)) }

        // ── Known computers (one-tap connect) ────────────────────────
        if (knownComputers.isNotEmpty()) {
            item {
                SectionContainer {
                    SectionLabel(icon = Icons.Filled.Bookmark, title = "Saved Computers",
                        subtitle = when (connectionState) {
                            is ConnectionState.Connecting -> "Connecting…"
                            is ConnectionState.Error       -> "Connection failed"
                            else -> null
                        })
                    knownComputers.forEach { kc ->
                        val hasUsb    = usbDevices.isNotEmpty()
                        // A saved USB computer counts as available when any USB device is
                        // attached, not only the matching one. Saved Bluetooth computers are
                        // always offered.
                        val canRestore = if (kc.transport == "USB") hasUsb else true
                        RememberedComputerCard(
                            computer  = kc,
                            available = canRestore,
                            enabled   = connectionState !is ConnectionState.Connecting,
                            onClick   = {
                                if (kc.transport == "USB") {
                                    // The fingerprint holds decimal ids. For example,
                                    // "usb_4817_256" is matched against vendorId 4817 and
                                    // productId 256. If nothing matches, or the fingerprint does
                                    // not parse, the first attached device is used instead.
                                    val vidPid = parseUsbVidPid(kc.key)
                                    val device = usbDevices.firstOrNull { d ->
                                        vidPid != null && d.vendorId == vidPid.first && d.productId == vidPid.second
                                    }
                                        ?: usbDevices.firstOrNull() // fallback: first attached
                                    // The device is null only when nothing is attached. The card
                                    // is then disabled, so the click normally cannot reach here.
                                    if (device != null) connectUsbDeviceWithModel(device, kc.modelName)
                                } else {
                                    // For Bluetooth, the saved fingerprint is passed as the device
                                    // id, with the display name as the label.
                                    diveComputerViewModel.connect(kc.key.removePrefix("ble_"), kc.displayName)
                                }
                            },
                            onDelete = { pendingDeleteKc = kc },
                        )
                    }
                }
            }
            item { Spacer(Modifier.height(4.dp)) }
        }

        // ── Section 1: USB ────────────────────────────────────────────
        item {
            SectionContainer {
                SectionLabel(icon = Icons.Filled.Cable, title = "USB Cable",
                    subtitle = when {
                        usbDevices.isEmpty() -> "Connect via USB-C OTG"
                        else -> "${usbDevices.size} device${if (usbDevices.size > 1) "s" else ""} detected"
                    }) {
                    IconButton(onClick = { diveComputerViewModel.refreshUsbDevices() }, Modifier.size(28.dp)) {
                        Icon(Icons.Filled.Refresh, "Refresh", Modifier.size(14.dp), MaterialTheme.colorScheme.primary)
                    }
                }
                if (usbDevices.isEmpty()) {
                    EmptyHint("No USB dive computer detected.\nConnect via USB-C OTG cable.")
                } else {
                    usbDevices.forEach { device ->
                        UsbDeviceCard(device = device, enabled = connectionState !is ConnectionState.Connecting,
                            onClick = { showUsbPicker = device })
                    }
                }
            }
        }

        // ── Section 2: Bluetooth LE ───────────────────────────────────
        item { Spacer(Modifier.height(4.dp)) }
        item {
            SectionContainer {
                SectionLabel(
                    icon = Icons.Filled.Bluetooth,
                    title = "Bluetooth LE",
                    subtitle = when {
                        // The order matters: the idle empty case is checked first, and while
                        // scanning the text stays "Scanning…" even when devices are already
                        // listed.
                        !isScanning && bleDevices.isEmpty() -> "Tap Scan to find computers"
                        isScanning -> "Scanning…"
                        bleDevices.isEmpty() -> "No computers found"
                        else -> "${bleDevices.size} device${if (bleDevices.size > 1) "s" else ""} found"
                    },
                ) {
                    // The two conditions are opposite, so exactly one of stop or scan is shown at
                    // a time.
                    AnimatedVisibility(visible = isScanning) {
                        IconButton(onClick = { scanViewModel.stopScan() }, Modifier.size(28.dp)) {
                            CircularProgressIndicator(strokeWidth = 2.dp, color = MaterialTheme.colorScheme.primary, modifier = Modifier.size(14.dp))
                        }
                    }
                    AnimatedVisibility(visible = !isScanning) {
                        // Scanning cannot start while a connection attempt is in progress.
                        IconButton(onClick = { checkAndScan() }, Modifier.size(28.dp),
                            enabled = connectionState !is ConnectionState.Connecting) {
                            Icon(Icons.Filled.Refresh, "Scan", Modifier.size(14.dp), MaterialTheme.colorScheme.primary)
                        }
                    }
                }
                if (bleDevices.isEmpty()) {
                    EmptyHint(if (!isScanning) "Tap Scan to find computers\nmade by Suunto, Shearwater, or Garmin."
                              else "Scanning for nearby computers…")
                } else {
                    bleDevices.forEach { device ->
                        BleDeviceCard(device = device, enabled = connectionState !is ConnectionState.Connecting,
                            onClick = { showBlePicker = device })
                    }
                }
            }
        }
        item { Spacer(Modifier.height(8.dp)) }
    }

    // Delete confirmation dialog
    pendingDeleteKc?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDeleteKc = null },
            confirmButton = {
                TextButton(onClick = {
                    diveComputerViewModel.deleteRememberedComputer(target.key)
                    pendingDeleteKc = null
                }) { Text("Delete", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { pendingDeleteKc = null }) { Text("Cancel") }
            },
            title = { Text("Remove computer?") },
            text = { Text("Remove \"${target.displayName}\" from your saved computers?") },
        )
    }

    // ── Device model picker dialogs ───────────────────────────────────────────

    if (showUsbPicker != null) {
        DevicePickerDialog(
            options   = serialCapable,
            onSelect  = { opt ->
                val dev = showUsbPicker ?: return@DevicePickerDialog
                connectUsbDeviceWithModel(dev, opt.fullName)
                showUsbPicker = null
            },
            onDismiss = { showUsbPicker = null },
        )
    }

    if (showBlePicker != null) {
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

// ── Section composables ───────────────────────────────────────────────────────

@Composable private fun SectionLabel(icon: ImageVector, title: String, subtitle: String? = null, action: @Composable () -> Unit = {}) = Column(
    Modifier.fillMaxWidth(),
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, null, Modifier.size(18.dp), MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(8.dp))
        Column {
            Text(title, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
            if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    // The action sits below the title row, inside the same column.
    action()
}

@Composable private fun SectionContainer(content: @Composable ColumnScope.() -> Unit) = Surface(
    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
    shape = RoundedCornerShape(12.dp),
    modifier = Modifier.fillMaxWidth(),
) { Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp), content = content) }

@Composable private fun EmptyHint(text: String) = Text(
    text, style = MaterialTheme.typography.bodySmall,
    color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(4.dp),
)

// ── Device cards ─────────────────────────────────────────────────────────────

@Composable private fun UsbDeviceCard(device: UsbDevice, onClick: () -> Unit, enabled: Boolean) = Row(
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
        // The productName can be null, so a fixed label is shown instead.
        Text(device.productName ?: "Suunto USB Device", fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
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

@Composable private fun BleDeviceCard(device: BleDevice, onClick: () -> Unit, enabled: Boolean) {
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
            Text("${device.rssi} dBm", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

// ── Remembered computer card ────────────────────────────────────────────────

/** Parse a VID+PID from a USB fingerprint like "usb_4817_256". Returns null on malformed input. */
private fun parseUsbVidPid(key: String): Pair<Int, Int>? {
    // Only a leading "usb_" is removed, so "4817_256" also parses. "usb_1_2_3" has three parts and
    // gives null, and so does a non-numeric part such as "usb_a_1".
    val parts = key.removePrefix("usb_").split("_")
    if (parts.size != 2) return null
    val vid = parts[0].toIntOrNull() ?: return null
    val pid = parts[1].toIntOrNull() ?: return null
    return vid to pid
}

@Composable private fun RememberedComputerCard(
    computer: RememberedDiveComputer,
    available: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    onDelete: () -> Unit,
) {
    val isUsb = computer.transport == "USB"
    // For USB, the card needs an attached device as well as an idle connection. For Bluetooth,
    // only the connection state matters.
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
            Icon(Icons.Filled.Delete, "Remove",
                Modifier.size(16.dp),
                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f))
        }
    }
}
