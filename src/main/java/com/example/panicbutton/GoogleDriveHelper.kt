package com.example.panicbutton

import android.accounts.Account
import android.content.Context
import com.google.android.gms.auth.GoogleAuthUtil
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Folders and files on Google Drive through its REST API (v3), with the signed-in account's token. */
object GoogleDriveHelper {
    private const val FOLDER_MIME = "application/vnd.google-apps.folder"
    private const val SCOPE = "oauth2:https://www.googleapis.com/auth/drive.file"

    // The Drive address: Google's unless a run points it elsewhere.
    @Volatile
    var baseUrl: String = "https://www.googleapis.com"

    // The account's access token; Play services' GoogleAuthUtil unless a run supplies another source.
    @Volatile
    var tokenProvider: (Context, String) -> String = { context, email ->
        GoogleAuthUtil.getToken(context, Account(email, "com.google"), SCOPE)
    }

    // Finds the folder `name` under parentFolderId, or creates it; returns its id.
    suspend fun ensureChildFolder(context: Context, accountEmail: String, parentFolderId: String, name: String): String =
        withContext(Dispatchers.IO) {
            val token = tokenProvider(context, accountEmail)
            findChild(token, parentFolderId, name, FOLDER_MIME)
                ?: createMetadata(token, parentFolderId, name, FOLDER_MIME)
        }

    suspend fun uploadLocalFile(context: Context, accountEmail: String, folderId: String, file: File): String =
        withContext(Dispatchers.IO) {
            val token = tokenProvider(context, accountEmail)
            val id = createMetadata(token, folderId, file.name, null)
            uploadContent(token, id, file)
            id
        }

    // Replaces the content of the same-named file in the folder, else creates it.
    suspend fun upsertLocalFileByName(context: Context, accountEmail: String, folderId: String, file: File): String =
        withContext(Dispatchers.IO) {
            val token = tokenProvider(context, accountEmail)
            val id = findChild(token, folderId, file.name, null) ?: createMetadata(token, folderId, file.name, null)
            uploadContent(token, id, file)
            id
        }

    private fun findChild(token: String, parentId: String, name: String, mimeType: String?): String? {
        val query = buildString {
            append("'${escape(parentId)}' in parents and name = '${escape(name)}' and trashed = false")
            if (mimeType != null) append(" and mimeType = '$mimeType'")
        }
        val url = "$baseUrl/drive/v3/files?q=${URLEncoder.encode(query, "UTF-8")}&fields=files(id,name)"
        val files: JSONArray = JSONObject(request(token, "GET", url, null, null)).optJSONArray("files") ?: return null
        return if (files.length() > 0) files.getJSONObject(0).getString("id") else null
    }

    private fun createMetadata(token: String, parentId: String, name: String, mimeType: String?): String {
        val body = JSONObject().put("name", name).put("parents", JSONArray().put(parentId))
        if (mimeType != null) body.put("mimeType", mimeType)
        val response = request(token, "POST", "$baseUrl/drive/v3/files?fields=id", "application/json", body.toString().toByteArray())
        return JSONObject(response).getString("id")
    }

    private fun uploadContent(token: String, fileId: String, file: File) {
        request(token, "PATCH", "$baseUrl/upload/drive/v3/files/$fileId?uploadType=media", "application/octet-stream", file.readBytes())
    }

    private fun request(token: String, method: String, url: String, contentType: String?, body: ByteArray?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // HttpURLConnection has no PATCH: Drive takes it as an override of POST.
            connection.requestMethod = if (method == "PATCH") "POST" else method
            if (method == "PATCH") connection.setRequestProperty("X-HTTP-Method-Override", "PATCH")
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.connectTimeout = 20_000
            connection.readTimeout = 60_000
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", contentType)
                connection.outputStream.use { it.write(body) }
            }
            val code = connection.responseCode
            if (code !in 200..299) {
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
                throw IllegalStateException("Drive $method failed: HTTP $code $error")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun escape(value: String) = value.replace("\\", "\\\\").replace("'", "\\'")
}
