package com.example.panicbutton

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import org.robolectric.Robolectric

/** The folder a person picks with the system picker: a document tree over a real directory, for the tests. */
class FolderTreeProvider : ContentProvider() {
    companion object {
        private const val AUTHORITY = "com.example.panicbutton.testtree"
        private lateinit var root: File

        // Registers the provider over `dir` and answers the tree URI the picker would give.
        fun install(dir: File): Uri {
            root = dir.apply { mkdirs() }
            Robolectric.setupContentProvider(FolderTreeProvider::class.java, AUTHORITY)
            return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root")
        }
    }

    private fun file(documentId: String) = File(root.parentFile, documentId.replaceFirst("root", root.name))

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val columns = projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE)
        val cursor = MatrixCursor(columns)
        val id = DocumentsContract.getDocumentId(uri)
        val ids = if (uri.lastPathSegment == "children") file(id).list().orEmpty().map { "$id/$it" } else listOf(id)
        for (childId in ids) {
            val f = file(childId)
            cursor.addRow(columns.map { column ->
                when (column) {
                    Document.COLUMN_DOCUMENT_ID -> childId
                    Document.COLUMN_DISPLAY_NAME -> f.name
                    Document.COLUMN_MIME_TYPE -> if (f.isDirectory) Document.MIME_TYPE_DIR else "application/octet-stream"
                    Document.COLUMN_FLAGS -> Document.FLAG_SUPPORTS_WRITE or Document.FLAG_DIR_SUPPORTS_CREATE
                    Document.COLUMN_SIZE -> f.length()
                    Document.COLUMN_LAST_MODIFIED -> f.lastModified()
                    else -> null
                }
            }.toTypedArray())
        }
        return cursor
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "android:createDocument" || extras == null) return null
        @Suppress("DEPRECATION")
        val parent = extras.getParcelable<Uri>("uri")!!
        val id = DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME)
        if (extras.getString(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR) file(id).mkdirs() else file(id).createNewFile()
        return Bundle().apply { putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, id)) }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
