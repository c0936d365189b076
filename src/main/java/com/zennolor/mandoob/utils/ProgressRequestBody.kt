/*
 * Copies a file into an OkHttp request body in 2048-byte chunks. It calls onProgressUpdate after
 * each chunk. If reading or writing fails, it calls onError and rethrows. It calls onFinish only
 * once the whole file has been written.
 */
package com.zennolor.mandoob.utils

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * An image file sent as a request body, reporting the share sent so far to the callbacks.
 */
class ProgressRequestBody(private val file: File, private val listener: UploadCallbacks) : RequestBody() {

    interface UploadCallbacks {
        fun onProgressUpdate(percentage: Int)
        fun onError()
        fun onFinish()
    }

    override fun contentType(): MediaType? = "image/*".toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        var uploaded = 0L
        val buffer = ByteArray(2048)
        try {
            FileInputStream(file).use { input ->
                var read = input.read(buffer)
                while (read != -1) {
                    sink.write(buffer, 0, read)
                    uploaded += read
                    // This is the whole percent of bytes written so far: a 5000-byte file reports
                    // 40 after its first chunk (100*2048/5000). The total > 0 guard avoids
                    // dividing by zero.
                    listener.onProgressUpdate(if (total > 0) (100 * uploaded / total).toInt() else 100)
                    read = input.read(buffer)
                }
            }
        } catch (e: IOException) {
            listener.onError()
            // The exception is rethrown so the call fails too, and onFinish is skipped.
            throw e
        }
        listener.onFinish()
    }
}
