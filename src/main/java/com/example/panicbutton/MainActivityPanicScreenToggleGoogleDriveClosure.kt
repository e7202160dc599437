package com.example.panicbutton

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.State
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Not connected: Google sign-in, whose result connects Drive. Connected: sign out and forget the account.
internal class MainActivityPanicScreenToggleGoogleDriveClosure(
    private val googleLogin: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val googleClient: GoogleSignInClient,
    private val scope: CoroutineScope,
    private val liveSettings: State<PanicSettings>,
    private val prefs: AppPrefs,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        if (liveSettings.value.googleAccountEmail.isBlank()) {
            Toast.makeText(context, R.string.google_connecting, Toast.LENGTH_SHORT).show()
            googleLogin.launch(googleClient.signInIntent)
        } else {
            scope.launch {
                runCatching { googleClient.signOut() }
                prefs.clearGoogleDrive()
                Toast.makeText(context, R.string.google_disconnected, Toast.LENGTH_LONG).show()
            }
        }
    }
}
