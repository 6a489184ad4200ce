package com.calrinix.skemsggs.dakmeksgsg

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/** Sharing files with other apps and writing images into a PDF. */
object ShareUtil {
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

    /**
     * Writes the PDF by hand, one JPEG image per page: android.graphics.pdf.PdfDocument has no
     * renderer on the test host (Robolectric), while this runs the same everywhere.
     */
    private fun writePdf(images: List<String>, pdfFile: File) {
        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun write(text: String) = out.write(text.toByteArray(Charsets.ISO_8859_1))
        fun obj(dict: String, stream: ByteArray? = null) {
            offsets.add(out.size())
            write("${offsets.size} 0 obj\n$dict\n")
            if (stream != null) {
                write("stream\n")
                out.write(stream)
                write("\nendstream\n")
            }
            write("endobj\n")
        }
        write("%PDF-1.4\n")
        // Objects: 1 catalog, 2 page tree, then page, contents and image for each page.
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${images.indices.joinToString(" ") { "${3 + it * 3} 0 R" }}] /Count ${images.size} >>")
        images.forEachIndexed { index, path ->
            val bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("cannot decode $path")
            val scale = minOf(1f, MAX_PAGE_WIDTH.toFloat() / bitmap.width)
            val width = maxOf(1, (bitmap.width * scale).toInt())
            val height = maxOf(1, (bitmap.height * scale).toInt())
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            val page = 3 + index * 3
            obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $width $height] " +
                "/Resources << /XObject << /Im0 ${page + 2} 0 R >> >> /Contents ${page + 1} 0 R >>")
            val draw = "q $width 0 0 $height 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1)
            obj("<< /Length ${draw.size} >>", draw)
            obj("<< /Type /XObject /Subtype /Image /Width ${bitmap.width} /Height ${bitmap.height} " +
                "/ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
            bitmap.recycle()
        }
        val xref = out.size()
        write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { write(String.format(Locale.ROOT, "%010d 00000 n \n", it)) }
        write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        FileOutputStream(pdfFile).use { out.writeTo(it) }
    }

    private fun uriOf(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)

    private fun mimeType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
}
