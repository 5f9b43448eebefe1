/*
 * Holds the editor dialogs for buddies, cylinders, equipment, dive centers and professionals, plus
 * pickers that choose a dive's buddies and equipment. Each editor keeps one remembered
 * MutableState per field, seeded from the item being edited or from defaults, and hands these
 * holders to FormDialog and to small action objects that validate and build the saved record.
 * Where a form has a discard check, Cancel compares a snapshot of the field values taken at first
 * composition with the current values and asks before discarding only when they differ. Images
 * come from the gallery or the camera through activity-result launchers and are kept as the
 * encoded payload string. The pickers load stored buddies or equipment on the IO dispatcher and
 * start empty until that load returns.
 */
package com.welvavo

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Equipment types that show the size dropdown. The type field is free text, so these match only on
 * exact, case-sensitive equality.
 */
private val SIZED_TYPES = setOf("Buoyancy", "Fins", "Suits")
private val SIZE_OPTIONS = listOf("XS", "S", "M", "L", "XL", "XXL")
private val SUIT_TYPE_OPTIONS = listOf("Wetsuit", "Shorty", "Semi-dry", "Drysuit")
/**
 * Thickness choices are strings; on save the chosen one is parsed with toIntOrNull.
 */
private val THICKNESS_OPTIONS = listOf("3", "5", "7")

/**
 * No body text. Tapping outside or pressing back calls onKeepEditing, so the form stays open.
 */
@Composable
private fun DiscardChangesDialog(onKeepEditing: () -> Unit, confirmButton: @Composable () -> Unit, dismissButton: @Composable () -> Unit) {
    AlertDialog(
        onDismissRequest = onKeepEditing,
        title = { Text("Discard changes?") },
        confirmButton = confirmButton,
        dismissButton = dismissButton,
    )
}

@Composable
internal fun DateRow(label: String, ms: Long?, onPick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // When the formatted date comes back blank, "-" is shown instead.
        Text("$label: ${ms.toDisplayDate().ifBlank { "-" }}", Modifier.weight(1f))
        TextButton(onClick = onPick) { Text("Pick") }
    }
}

@Composable
private fun ImageField(
    label: String,
    image: MutableState<String?>,
    icon: @Composable () -> Unit,
    pick: (ManagedActivityResultLauncher<String, Uri?>) -> () -> Unit,
    take: (Context, ManagedActivityResultLauncher<Uri, Boolean>, MutableState<Uri?>, MutableState<File?>) -> () -> Unit,
    clear: () -> Unit,
) {
    val context = LocalContext.current
    // Both holders are passed to take together with the camera launcher; the camera result
    // callback reads pendingFile.
    val pendingUri = remember { mutableStateOf<Uri?>(null) }
    val pendingFile = remember { mutableStateOf<File?>(null) }
    val pickLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { ImagePayloadUtils.encodeCompressedJpegPayloadFromUri(context, it) }?.let { image.value = it }
    }
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok) pendingFile.value?.let { ImagePayloadUtils.encodeCompressedJpegPayloadFromFile(context, it) }?.let { image.value = it }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        icon()
        Text(if (image.value == null) "No $label" else "$label set", Modifier.weight(1f).padding(start = 8.dp))
        TextButton(onClick = pick(pickLauncher)) { Text("Gallery") }
        TextButton(onClick = take(context, photoLauncher, pendingUri, pendingFile)) { Text("Camera") }
        if (image.value != null) TextButton(onClick = clear) { Text("Remove") }
    }
}

@Composable
internal fun BuddyDialog(buddy: Buddy?, onDismiss: () -> Unit, onSave: (Buddy) -> Unit) {
    val name = remember { mutableStateOf(buddy?.name ?: "") }
    val address = remember { mutableStateOf(buddy?.address ?: "") }
    val email = remember { mutableStateOf(buddy?.email ?: "") }
    val phone = remember { mutableStateOf(buddy?.phone ?: "") }
    val validationError = remember { mutableStateOf<String?>(null) }
    val showDiscardConfirm = remember { mutableStateOf(false) }
    val current = listOf(name.value, address.value, email.value, phone.value)
    // The first composition's values are kept; later recompositions rebuild current, and list
    // equality compares field by field.
    val initial = remember { current }
    // An empty email or phone is accepted. Only non-blank input, trimmed, is checked against
    // Android's Patterns.
    val emailInvalid = email.value.isNotBlank() && !android.util.Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches()
    val phoneInvalid = phone.value.isNotBlank() && !android.util.Patterns.PHONE.matcher(phone.value.trim()).matches()
    val add = buddy == null
    // Add and edit use different action objects; only the edit one receives the original buddy.
    val save = if (buddy == null) {
        AddBuddySaveAction(emailInvalid, phoneInvalid, onSave, validationError, name, address, email, phone)
    } else {
        EditBuddySaveAction(emailInvalid, phoneInvalid, onSave, buddy, validationError, name, address, email, phone)
    }
    // In add mode no custom cancel button is passed (null). Cancel closes at once unless a field
    // differs from its first value.
    FormDialog(
        if (add) "Add buddy" else "Edit buddy", validationError.value, onDismiss, save,
        onCancel = { if (current != initial) showDiscardConfirm.value = true else onDismiss() },
        cancelButton = if (add) null else ({ EditBuddyDismissButton(onDismiss, showDiscardConfirm).Content() }),
    ) {
        Field("Name", name, onChange = if (add) AddBuddyNameChanged(name) else EditBuddyNameChangedAction(name))
        Field("Email", email, onChange = if (add) AddBuddyEmailChanged(email) else EditBuddyEmailChangedAction(email))
        Field("Phone", phone, onChange = if (add) AddBuddyPhoneChanged(phone) else EditBuddyPhoneChangedAction(phone))
        Field("Address", address, onChange = if (add) AddBuddyAddressChanged(address) else EditBuddyAddressChangedAction(address))
    }
    if (showDiscardConfirm.value) {
        if (add) {
            DiscardChangesDialog(AddBuddyDiscardCancelAction(showDiscardConfirm),
                { AddBuddyDiscardDismissButton(onDismiss, showDiscardConfirm)() }, { AddBuddyKeepEditingButton(showDiscardConfirm)() })
        } else {
            DiscardChangesDialog(EditBuddyHideDiscardConfirmAction(showDiscardConfirm),
                { DismissButton(onDismiss, showDiscardConfirm)() }, { EditBuddyKeepEditingButton(showDiscardConfirm).Content() })
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CylinderDialog(cylinder: Cylinder?, onDismiss: () -> Unit, onSave: (Cylinder) -> Unit) {
    val name = remember { mutableStateOf(cylinder?.name ?: "") }
    val volume = remember { mutableStateOf(cylinder?.volumeL?.toString() ?: "") }
    // A new cylinder defaults to "Steel"; volume and pressure are edited as text.
    val type = remember { mutableStateOf(cylinder?.cylinderType ?: "Steel") }
    val pressure = remember { mutableStateOf(cylinder?.workingPressure?.toString() ?: "") }
    val typeExpanded = remember { mutableStateOf(false) }
    val showDiscardConfirm = remember { mutableStateOf(false) }
    val current = listOf(name.value, volume.value, type.value, pressure.value)
    val initial = remember { current }
    val add = cylinder == null
    val save: () -> Unit = if (cylinder == null) {
        AddCylinderSaveAction(onSave, volume, name, type, pressure)
    } else {
        EditCylinderSaveAction(cylinder, onSave, volume, name, type, pressure)
    }
    FormDialog(
        if (add) "Add cylinder" else "Edit cylinder", onDismiss = onDismiss, onSave = save,
        onCancel = { if (current != initial) showDiscardConfirm.value = true else onDismiss() },
        cancelButton = if (add) null else ({ EditCylinderDismissButton(onDismiss, showDiscardConfirm).Content() }),
    ) {
        Field("Name", name)
        Field("Volume (L)", volume, onChange = VolumeLChangeHandler(volume))
        ExposedDropdownMenuBox(expanded = typeExpanded.value, onExpandedChange = { typeExpanded.value = it }) {
            with(CylinderTypeMenuBox(type, typeExpanded)) { invoke() }
        }
        Field("Working pressure (bar)", pressure, onChange = PressureChangeHandler(pressure))
    }
    if (showDiscardConfirm.value) {
        if (add) {
            DiscardChangesDialog(AddCylinderDiscardCancelAction(showDiscardConfirm),
                { AddCylinderDiscardDismissButton(onDismiss, showDiscardConfirm)() }, { AddCylinderKeepEditingButton(showDiscardConfirm)() })
        } else {
            DiscardChangesDialog(EditCylinderHideDiscardConfirmAction(showDiscardConfirm),
                { DiscardButton(onDismiss, showDiscardConfirm)() }, { EditCylinderKeepEditingButton(showDiscardConfirm).Content() })
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun EquipmentDialog(item: Equipment?, types: List<String>, saveFailed: Boolean, onDismiss: () -> Unit, onSave: (Equipment) -> Unit) {
    // Falls back to the first offered type, or to an empty string when the list is empty.
    val type = remember { mutableStateOf(item?.type ?: types.firstOrNull() ?: "") }
    val brand = remember { mutableStateOf(item?.brand ?: "") }
    val model = remember { mutableStateOf(item?.model ?: "") }
    val serial = remember { mutableStateOf(item?.serialNumber ?: "") }
    val dateOfBuyingMs = remember { mutableStateOf(item?.dateOfBuying) }
    val dateOfLastServiceMs = remember { mutableStateOf(item?.dateOfLastService) }
    val nextServiceDateMs = remember { mutableStateOf(item?.nextServiceDate) }
    val serviceInterval = remember { mutableStateOf(item?.serviceIntervalMonths?.toString() ?: "") }
    val maxDives = remember { mutableStateOf(item?.maxDivesBeforeService?.toString() ?: "") }
    val serviceCenter = remember { mutableStateOf(item?.lastServiceCenter ?: "") }
    val size = remember { mutableStateOf(item?.size ?: "") }
    val suitType = remember { mutableStateOf(item?.suitType ?: "") }
    val suitThickness = remember { mutableStateOf(item?.suitThickness?.toString() ?: "") }
    val showBuyingPicker = remember { mutableStateOf(false) }
    val showServicePicker = remember { mutableStateOf(false) }
    val showNextServicePicker = remember { mutableStateOf(false) }
    val sizeExpanded = remember { mutableStateOf(false) }
    val suitTypeExpanded = remember { mutableStateOf(false) }
    val thicknessExpanded = remember { mutableStateOf(false) }
    val showDiscardConfirm = remember { mutableStateOf(false) }
    // All thirteen fields, including the three nullable date millis, take part in the
    // unsaved-changes check.
    val current = listOf(type.value, brand.value, model.value, serial.value, dateOfBuyingMs.value, dateOfLastServiceMs.value,
        nextServiceDateMs.value, serviceInterval.value, maxDives.value, serviceCenter.value, size.value, suitType.value, suitThickness.value)
    val initial = remember { current }
    FormDialog(
        if (item == null) "Add equipment" else "Edit equipment",
        if (saveFailed) "Could not save the equipment." else null,
        onDismiss,
        {
            // Saving needs a non-blank type and either a brand or a model. Otherwise the click
            // does nothing and no message is shown.
            if (type.value.isNotBlank() && (brand.value.isNotBlank() || model.value.isNotBlank())) {
                // An existing item is the base, so its id and any fields not on this form carry
                // over; copy then overwrites every edited field.
                val base = item ?: Equipment(type = type.value.trim(), brand = brand.value.trim(), model = model.value.trim())
                onSave(base.copy(type = type.value.trim(), brand = brand.value.trim(), model = model.value.trim(),
                    serialNumber = serial.value.orNullIfBlank(), dateOfBuying = dateOfBuyingMs.value,
                    dateOfLastService = dateOfLastServiceMs.value, nextServiceDate = nextServiceDateMs.value,
                    serviceIntervalMonths = serviceInterval.value.toIntOrNull(), maxDivesBeforeService = maxDives.value.toIntOrNull(), lastServiceCenter = serviceCenter.value.orNullIfBlank(),
                    size = size.value.orNullIfBlank(), suitType = suitType.value.orNullIfBlank(), suitThickness = suitThickness.value.toIntOrNull()))
            }
        },
        onCancel = { if (current != initial) showDiscardConfirm.value = true else onDismiss() },
    ) {
        // The allowed types are only listed as a hint; the type field itself accepts any text.
        Text("Type (${types.joinToString()})", color = TextSecondary)
        Field("Type", type)
        Field("Brand", brand)
        Field("Model", model)
        Field("Serial number", serial)
        DateRow("Bought", dateOfBuyingMs.value) { showBuyingPicker.value = true }
        DateRow("Last service", dateOfLastServiceMs.value) { showServicePicker.value = true }
        // The change handler also gets the last-service, buying and next-service date holders, not
        // just the interval.
        Field("Service interval (months)", serviceInterval,
            onChange = ServiceIntervalChangeHandler(serviceInterval, dateOfLastServiceMs, dateOfBuyingMs, nextServiceDateMs))
        ServiceIntervalRangeHint(serviceInterval.value.toIntOrNull())()
        Field("Dives before service", maxDives)
        DateRow("Next service", nextServiceDateMs.value) { showNextServicePicker.value = true }
        Field("Service center", serviceCenter)
        if (type.value in SIZED_TYPES) {
            ExposedDropdownMenuBox(expanded = sizeExpanded.value, onExpandedChange = { sizeExpanded.value = it }) {
                SizeDropdownBox(size, sizeExpanded, SIZE_OPTIONS)(this)
            }
        }
        // The suit-type and thickness dropdowns appear only for the exact type "Suits", and the
        // size dropdown for any of the sized types.
        if (type.value == "Suits") {
            ExposedDropdownMenuBox(expanded = suitTypeExpanded.value, onExpandedChange = SuitTypeExpandedChange(suitTypeExpanded)) {
                SuitTypeDropdownContent(suitType, suitTypeExpanded, SUIT_TYPE_OPTIONS)
            }
            ExposedDropdownMenuBox(expanded = thicknessExpanded.value, onExpandedChange = ThicknessExpandedChange(thicknessExpanded)) {
                ThicknessDropdownContent(suitThickness, thicknessExpanded, THICKNESS_OPTIONS)
            }
        }
    }
    if (showBuyingPicker.value) {
        // The picker opens on the stored day. Its confirm button also gets the last-service date,
        // the interval and the next-service holder.
        val state = rememberDatePickerState(dateOfBuyingMs.value)
        DatePickerDialog(
            onDismissRequest = ServicePickerDismiss(showBuyingPicker),
            confirmButton = { ConfirmBuyingDateButton(state, dateOfBuyingMs, dateOfLastServiceMs, serviceInterval, nextServiceDateMs, showBuyingPicker)() },
            dismissButton = { ServicePickerCancelButton(showBuyingPicker)() },
        ) { ServicePickerBodyAlt(state)(this) }
    }
    if (showServicePicker.value) {
        val state = rememberDatePickerState(dateOfLastServiceMs.value)
        DatePickerDialog(
            onDismissRequest = ServicePickerDismiss(showServicePicker),
            confirmButton = { ServicePickerConfirmButton(state, dateOfLastServiceMs, dateOfBuyingMs, serviceInterval, nextServiceDateMs, showServicePicker)() },
            dismissButton = { ServicePickerCancelButton(showServicePicker)() },
        ) { ServicePickerBody(state)(this) }
    }
    if (showNextServicePicker.value) {
        // The next-service confirm button gets only its own date and flag.
        val state = rememberDatePickerState(nextServiceDateMs.value)
        DatePickerDialog(
            onDismissRequest = NextServicePickerDismiss(showNextServicePicker),
            confirmButton = { NextServicePickerConfirmButton(state, nextServiceDateMs, showNextServicePicker)() },
            dismissButton = { NextServicePickerCancelButton(showNextServicePicker)() },
        ) { NextServicePickerBody(state)(this) }
    }
    if (showDiscardConfirm.value) {
        DiscardChangesDialog(DismissDiscardDialogAction(showDiscardConfirm),
            { DismissButton(onDismiss, showDiscardConfirm)() }, { KeepEditingButton(showDiscardConfirm)() })
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DiveCenterDialog(center: DiveCenter?, locationHints: List<String>, onDismiss: () -> Unit, onSave: (DiveCenter) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf(center?.name ?: "") }
    val location = remember { mutableStateOf(center?.locationText ?: "") }
    val email = remember { mutableStateOf(center?.contactEmail ?: "") }
    val phone = remember { mutableStateOf(center?.contactPhone ?: "") }
    val storeId = remember { mutableStateOf(center?.storeId ?: "") }
    val latitude = remember { mutableStateOf(center?.latitude) }
    val longitude = remember { mutableStateOf(center?.longitude) }
    val stamp = remember { mutableStateOf(center?.stampImage) }
    val validationError = remember { mutableStateOf<String?>(null) }
    val locationMenuExpanded = remember { mutableStateOf(false) }
    val emailInvalid = email.value.isNotBlank() && !android.util.Patterns.EMAIL_ADDRESS.matcher(email.value.trim()).matches()
    val phoneInvalid = phone.value.isNotBlank() && !android.util.Patterns.PHONE.matcher(phone.value.trim()).matches()
    // Permission granted: the location lookup runs in the dialog's coroutine scope and writes the
    // coordinates or an error. Permission denied: only the error message is set.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) scope.launch { fetchCurrentLocation(context, validationError, latitude, longitude) }
        else validationError.value = "Location permission denied"
    }
    // Case-insensitive substring match on the trimmed text. An empty field matches every hint, and
    // a hint equal to the text is left out.
    val hints = locationHints.filter { it.contains(location.value.trim(), ignoreCase = true) && it != location.value }
    // A new center starts from DiveCenter(name = ""), which the save action receives as its base.
    FormDialog(if (center == null) "Add dive center" else "Edit dive center", validationError.value, onDismiss,
        DiveCenterSaveAction(name, validationError, emailInvalid, phoneInvalid, latitude, longitude, storeId, location,
            email, phone, stamp, center ?: DiveCenter(name = ""), onSave)) {
        Field("Name", name, onChange = NameChangeHandler(name))
        ExposedDropdownMenuBox(expanded = locationMenuExpanded.value, onExpandedChange = { locationMenuExpanded.value = it }) {
            ExposedDropdownMenuBoxContent(hints, location, validationError, locationMenuExpanded)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Coordinates show to five decimals only when both are set.
            Text(if (latitude.value != null && longitude.value != null) "%.5f, %.5f".format(latitude.value, longitude.value) else "No coordinates",
                Modifier.weight(1f), color = TextSecondary)
            TextButton(onClick = { permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION) }) { Text("Use my location") }
        }
        Field("Email", email)
        Field("Phone", phone)
        Field("Store ID", storeId)
        ImageField("stamp", stamp, { StampIconContent(stamp)() }, { PickStampImageClick(it) }, ::TakePhotoClick, ClearStampImageClick(stamp))
    }
}

@Composable
internal fun ProfessionalDialog(pro: DiveProfessional?, centers: List<DiveCenter>, onDismiss: () -> Unit, onSave: (DiveProfessional) -> Unit) {
    val name = remember { mutableStateOf(pro?.name ?: "") }
    val memberId = remember { mutableStateOf(pro?.memberId ?: "") }
    val level = remember { mutableStateOf(pro?.proLevel ?: "") }
    val email = remember { mutableStateOf(pro?.contactEmail ?: "") }
    val phone = remember { mutableStateOf(pro?.contactPhone ?: "") }
    val signature = remember { mutableStateOf(pro?.signatureImage) }
    // Workplaces are kept as a set of center ids, so the change check ignores order.
    val workplaces = remember { mutableStateOf(pro?.workplaceDiveCenterIds?.toSet() ?: emptySet()) }
    val validationError = remember { mutableStateOf<String?>(null) }
    val showDiscardConfirm = remember { mutableStateOf(false) }
    val current = listOf(name.value, memberId.value, level.value, email.value, phone.value, signature.value, workplaces.value)
    val initial = remember { current }
    FormDialog(
        if (pro == null) "Add professional" else "Edit professional", validationError.value, onDismiss,
        EditProfessionalSaveAction(onSave, pro ?: DiveProfessional(name = ""), name, validationError, memberId, level, email, phone,
            signature, workplaces),
        onCancel = { if (current != initial) showDiscardConfirm.value = true else onDismiss() },
    ) {
        Field("Name", name, onChange = EditProfessionalNameChange(name))
        Field("Member ID", memberId, onChange = EditProfessionalMemberIdChange(memberId))
        Field("Level", level, onChange = EditProfessionalProLevelChange(level))
        Field("Email", email, onChange = EditProfessionalContactEmailListener(email))
        Field("Phone", phone, onChange = EditProfessionalContactPhoneListener(phone))
        if (centers.isNotEmpty()) Text("Workplaces", color = TextSecondary)
        // Tapping the row toggles the center; the checkbox sets membership from its new checked
        // value.
        centers.forEach { center ->
            Row(Modifier.clickable(onClick = EditProfessionalToggleWorkplace(center, workplaces)), verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = center.id in workplaces.value, onCheckedChange = EditProfessionalSetWorkplace(center, workplaces))
                Text(center.name)
            }
        }
        ImageField("signature", signature, { EditProfessionalSignatureContent(signature)() }, { EditProfessionalPickImageAction(it) },
            ::EditProfessionalTakePhotoAction, EditProfessionalClearSignatureAction(signature))
    }
    if (showDiscardConfirm.value) {
        DiscardChangesDialog(EditProfessionalHideDiscardConfirm(showDiscardConfirm),
            { EditProfessionalDiscardDismissButton(onDismiss, showDiscardConfirm) }, { EditProfessionalCancelDiscardButton(showDiscardConfirm) })
    }
}

/** Picks buddies from the stored list plus free-text names; returns them comma-separated. */
@Composable
internal fun BuddyPickerDialog(current: String?, showBuddyPicker: MutableState<Boolean>, onBuddiesSelected: (String) -> Unit) {
    val context = LocalContext.current
    // Starts as an empty list and is replaced once the stored buddies are read on the IO
    // dispatcher.
    val allBuddies by produceState(emptyList<Buddy>()) { value = withContext(Dispatchers.IO) { BuddyStorage(context).getAll() } }
    // Splits on commas, trims and drops empty entries: " Ann, ,Bo " gives ["Ann", "Bo"].
    val names = current.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
    // Keyed on allBuddies, so the selection is rebuilt when the loaded list arrives. Choices made
    // before the load are lost. Every stored buddy whose name matches is selected, duplicates
    // included.
    val selectedIds = remember(allBuddies) { mutableStateOf(allBuddies.filter { it.name in names }.map { it.id }.toSet()) }
    // Names with no exact, case-sensitive stored match go to the free-text field. For example,
    // "Ann, Zed" with a stored Ann gives Ann's id selected and "Zed" as free text.
    val freeText = remember(allBuddies) { mutableStateOf(names.filter { n -> allBuddies.none { it.name == n } }.joinToString(", ")) }
    AlertDialog(
        onDismissRequest = { showBuddyPicker.value = false },
        title = { Text("Buddies") },
        text = {
            Column {
                LazyColumn(Modifier.heightIn(max = 300.dp), verticalArrangement = Arrangement.spacedBy(4.dp), content = BuddyListContent(allBuddies, selectedIds))
                Field("Other buddies (comma-separated)", freeText)
            }
        },
        confirmButton = { TextButton(onClick = BuddyPickerSubmit(onBuddiesSelected, selectedIds, allBuddies, freeText)) { Text("OK") } },
        dismissButton = { TextButton(onClick = { showBuddyPicker.value = false }) { Text("Cancel") } },
    )
}

/** Picks the dive's equipment, grouped by type, and its suit. */
@Composable
internal fun EquipmentPickerDialog(current: List<String>, suit: String?, showPicker: MutableState<Boolean>, onSelectionChanged: (List<String>, String?) -> Unit) {
    val context = LocalContext.current
    val all by produceState(emptyList<Equipment>()) { value = withContext(Dispatchers.IO) { EquipmentStorage(context).getAll() } }
    // Seeded once from current and not keyed, so later changes to current don't reach an open
    // dialog.
    val selected = remember { mutableStateOf(current) }
    val currentSuit = remember { mutableStateOf(suit ?: "") }
    AlertDialog(
        onDismissRequest = { showPicker.value = false },
        title = { Text("Equipment") },
        text = {
            Column {
                // Groups are ordered by type name. The row callback ignores its second argument
                // and replaces the whole selection with the ids it gets.
                LazyColumn(Modifier.heightIn(max = 300.dp), verticalArrangement = Arrangement.spacedBy(4.dp),
                    content = EquipmentGroupsContent(all.groupBy { it.type }.toSortedMap(), selected.value, { ids, _ -> selected.value = ids }, currentSuit))
                Field("Suit", currentSuit, onChange = CurrentSuitSetter(currentSuit))
            }
        },
        confirmButton = { TextButton(onClick = ConfirmSelectionAction(onSelectionChanged, selected.value, currentSuit)) { Text("OK") } },
        dismissButton = { TextButton(onClick = { showPicker.value = false }) { Text("Cancel") } },
    )
}
