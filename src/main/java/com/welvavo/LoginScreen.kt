/*
 * Shows a sign-in or registration form whose fields live in saveable local state, while the
 * outcome of each attempt comes from the view model's uiState. The submit button checks locally
 * for a blank email or password, then calls submit with the register flag. While the state is
 * Loading, a spinner replaces the button. An Error state shows its message under the fields. The
 * OfferCloudAccount, EmailNotVerified and VerificationSent states each open a dialog whose buttons
 * are action objects built from the view model and, where needed, the state.
 */
package com.welvavo

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/** Sign-in and sign-up for a user without a session, driven by [LoginViewModel]. */
@Composable
fun LoginScreen(vm: LoginViewModel = viewModel()) {
    val state by vm.uiState.collectAsState()
    val context = LocalContext.current
    // Starts in register mode; rememberSaveable keeps the mode and the typed fields across
    // configuration changes.
    var isRegisterMode by rememberSaveable { mutableStateOf(true) }
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var displayName by rememberSaveable { mutableStateOf("") }
    // Kept as a MutableState rather than a delegate so it can be passed to
    // PasswordVisibilityButton.
    val showPassword = rememberSaveable { mutableStateOf(false) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        ) {
            Text(if (isRegisterMode) "Create account" else "Sign in", style = MaterialTheme.typography.headlineMedium)
            if (isRegisterMode) {
                OutlinedTextField(displayName, { displayName = it }, label = { Text("Display name") },
                    singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            // Editing the email or the password clears any error shown; editing the display name
            // does not.
            OutlinedTextField(email, { email = it; vm.clearError() }, label = { Text("Email") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth())
            // PasswordVisibilityButton(showPassword) builds the button object, and the trailing ()
            // invokes it inside this composable slot.
            OutlinedTextField(password, { password = it; vm.clearError() }, label = { Text("Password") }, singleLine = true,
                visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { PasswordVisibilityButton(showPassword)() },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), modifier = Modifier.fillMaxWidth())
            (state as? LoginUiState.Error)?.let { Text(it.message, color = MaterialTheme.colorScheme.error) }
            if (state is LoginUiState.Loading) {
                CircularProgressIndicator()
            } else {
                // Only blankness is checked here, and values are sent untrimmed. The display name
                // is sent only in register mode; in sign-in mode it is null, even if text remains
                // from register mode.
                Button(
                    onClick = {
                        if (email.isBlank() || password.isBlank()) vm.setError("Enter your email and password.")
                        else vm.submit(email, password, displayName.takeIf { isRegisterMode }, isRegisterMode)
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(if (isRegisterMode) "Sign up" else "Sign in") }
            }
            // Switching modes keeps the typed email, password and display name, and clears the
            // error.
            TextButton(onClick = { isRegisterMode = !isRegisterMode; vm.clearError() }) {
                Text(if (isRegisterMode) "Have an account? Sign in" else "New here? Create an account")
            }
            if (!isRegisterMode) {
                TextButton(onClick = {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(vm.forgotPasswordUrl())))
                }) { Text("Forgot password?") }
            }
        }
    }

    // The dialogs are composed after the Surface so they draw over the form. For
    // OfferCloudAccount, tapping outside and pressing "Not now" run the same ConfirmLoginAction.
    when (val s = state) {
        is LoginUiState.OfferCloudAccount -> AlertDialog(
            onDismissRequest = ConfirmLoginAction(vm, s),
            title = { Text("Create a cloud account?") },
            text = { Text("Your account exists on this device only. A cloud account lets you sync your dives.") },
            confirmButton = { TextButton(onClick = CreateCloudAccountAction(vm, s)) { Text("Create cloud account") } },
            dismissButton = { TextButton(onClick = ConfirmLoginAction(vm, s)) { Text("Not now") } },
        )
        is LoginUiState.EmailNotVerified -> AlertDialog(
            onDismissRequest = DismissVerificationAction(vm),
            title = { Text("Email not verified") },
            text = { Text("Confirm ${s.email} through the link we sent, then sign in.") },
            confirmButton = { TextButton(onClick = ResendVerificationAction(vm, s)) { Text("Resend email") } },
            dismissButton = { TextButton(onClick = DismissVerificationAction(vm)) { Text("OK") } },
        )
        is LoginUiState.VerificationSent -> AlertDialog(
            onDismissRequest = DismissVerificationAction(vm),
            title = { Text("Verify your email") },
            text = { Text("We sent a verification link to ${s.email}. Open it, then sign in.") },
            confirmButton = { TextButton(onClick = DismissVerificationAction(vm)) { Text("OK") } },
        )
        else -> Unit
    }
}
