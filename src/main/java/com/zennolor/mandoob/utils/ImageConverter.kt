package com.zennolor.mandoob.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Keeps an image as Base64 text (PNG), so it can be stored in the preferences.
 */
class ImageConverter {

    /**
     * PNG is lossless, so the quality 100 is ignored and the text holds the full image.
     */
    fun encodeTobase64(image: Bitmap): String? {
        val stream = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.PNG, 100, stream)
        // DEFAULT breaks lines every 76 characters; decodeBase64 reads them back because it uses
        // DEFAULT too.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
    }

    /** Null when the text holds no image, for example when nothing was stored. */
    fun decodeBase64(input: String): Bitmap? {
        val bytes = Base64.decode(input, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /** Null when the image cannot be downloaded or decoded. */
    fun getBitmapFromURL(src: String): Bitmap? {
        return try {
            // A malformed URL throws MalformedURLException, an IOException, so it also ends in
            // null.
            val connection = URL(src).openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            // use closes the stream even when decoding throws; decodeStream gives null for data
            // that is not an image.
            connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            CommonUtil.PrintLogE("image download failed: $e")
            null
        }
    }
}
