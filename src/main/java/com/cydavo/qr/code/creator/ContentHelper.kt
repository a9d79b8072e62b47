/*
 * Turns a content or file Uri into a filesystem path string where one can be found, and returns
 * null otherwise. absolutePathFromUri first tells document URIs apart by their provider authority
 * (external storage, downloads or media) and otherwise by scheme. The downloads and media
 * branches, and plain content URIs, end in getDataColumn, which queries the content resolver for
 * the data column. splitDocumentId breaks "type:id" document ids into their parts.
 */
package com.cydavo.qr.code.creator

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object ContentHelper {

    /**
     * Extract Absolute Path From URI
     */
    fun absolutePathFromUri(context: Context, uri: Uri): String? {
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = splitDocumentId(docId).toTypedArray()
                // This is for checking Main Memory
                if ("primary".equals(split[0], ignoreCase = true)) {
                    return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // Downloads Provider
                val id = DocumentsContract.getDocumentId(uri)
                // newer versions give "raw:<path>" or "msf:<n>" ids rather than numbers
                if (id.startsWith("raw:")) return id.substring(4)
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    id.toLongOrNull() ?: return null
                )

                return getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                val split = splitDocumentId(docId).toTypedArray()

                var contentUri: Uri? = null
                // An unknown media type leaves contentUri null, and getDataColumn then skips the
                // query and returns null.
                if ("image" == split[0]) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == split[0]) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == split[0]) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }

                val selection = "_id=?"
                // split[1] is the row id bound to the "_id=?" selection.
                val selectionArgs = arrayOf(split[1])

                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // MediaStore (and general)
            return getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // File
            return uri.path
        }

        return null
    }

    // Splits a document id on ':' and drops trailing empty parts.
    private fun splitDocumentId(str: String): List<String> {
        // Limit 0 means no limit; dropLastWhile removes trailing empty parts, so "image:" gives
        // ["image"].
        return Regex(":").split(str, 0).dropLastWhile { it.isEmpty() }
    }

    /**
     * To Fetch Data Column
     */
    private fun getDataColumn(
        context: Context, uri: Uri?, selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        // MediaStore.Images.Media.DATA is the "_data" column name, used here for every kind of
        // URI, not only images.
        val column = MediaStore.Images.Media.DATA
        val projection = arrayOf(column)
        try {
            if (uri != null) {
                cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
            }
            // Only the first row is read; a null or empty cursor yields null.
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } finally {
            // The finally closes the cursor even when getColumnIndexOrThrow throws for a provider
            // without the column; the exception still reaches the caller.
            cursor?.close()
        }
        return null
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }
}
