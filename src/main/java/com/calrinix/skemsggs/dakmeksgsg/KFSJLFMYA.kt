package com.calrinix.skemsggs.dakmeksgsg

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Sharing files with other apps and writing images into a PDF. */
object KFSJLFMYA {
    // Widest page in PDF points (A4 width); larger images are scaled down to it.
    private const val MAX_PAGE_WIDTH = 595

    /** Opens one file with an app the user picks. */
    fun openFileByApp(activity: Activity, file: File) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uriOf(activity, file), mimeType(file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** Sends several files to an app the user picks. */
    fun openFileByApp(activity: Activity, files: MutableList<File>) {
        val uris = ArrayList<Uri>(files.map { uriOf(activity, it) })
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            .setType(files.firstOrNull()?.let { mimeType(it) } ?: "*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /**
     * Adds the image as a new last page of the PDF at [pdfPath], creating it on the first call.
     * PdfDocument cannot append to a file, so the page images are listed in "<pdfPath>.pages" and
     * the whole PDF is rewritten each time. Returns false when anything fails.
     */
    fun imageToPDF(imagePath: String, pdfPath: String): Boolean {
        return try {
            val pdfFile = File(pdfPath)
            val pagesFile = File("$pdfPath.pages")
            pdfFile.parentFile?.mkdirs()
            val pages = if (pdfFile.exists() && pagesFile.exists()) {
                pagesFile.readLines().filter { it.isNotEmpty() }.toMutableList()
            } else {
                mutableListOf()
            }
            pages.add(imagePath)
            writePdf(pages, pdfFile)
            pagesFile.writeText(pages.joinToString("\n"))
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun writePdf(images: List<String>, pdfFile: File) {
        val document = PdfDocument()
        try {
            val paint = Paint(Paint.FILTER_BITMAP_FLAG)
            images.forEachIndexed { index, path ->
                val bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("cannot decode $path")
                val scale = minOf(1f, MAX_PAGE_WIDTH.toFloat() / bitmap.width)
                val width = maxOf(1, (bitmap.width * scale).toInt())
                val height = maxOf(1, (bitmap.height * scale).toInt())
                val page = document.startPage(PdfDocument.PageInfo.Builder(width, height, index + 1).create())
                page.canvas.drawBitmap(bitmap, null, Rect(0, 0, width, height), paint)
                document.finishPage(page)
                bitmap.recycle()
            }
            FileOutputStream(pdfFile).use { document.writeTo(it) }
        } finally {
            document.close()
        }
    }

    private fun uriOf(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)

    private fun mimeType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
}
