package app.playtime

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.URI
import kotlin.jvm.internal.Lambda

/** Lazily computed values, selected by [index] and built from [receiver]. */
class LazyProvider(private val receiver: Any, private val index: Int) : Lambda<Any?>(0), () -> Any? {

    /**
     * Each index yields a different value type, so callers must cast the result to match the index
     * the provider was built with; any index above 2 takes the else branch.
     */
    override fun invoke(): Any? = when (index) {
        0 -> (receiver as Context).getSharedPreferences("privonor", Context.MODE_PRIVATE)
        1 -> androidx.lifecycle.n0.e(receiver as androidx.lifecycle.y0_2)
        2 -> {
            val result = ArrayList<Pair<Any, f8.a0_2>>()

            // Class path directories
            (receiver as ClassLoader).getResources("").toList()
                .mapNotNull { url ->
                    val protocol = url.protocol
                    // Only directories on the local file system are kept here; any other protocol
                    // is dropped.
                    if (protocol != "file") {
                        return@mapNotNull null
                    }

                    Pair(f8.q_2.a_3,
                        z4.e_2.k(File(url.toURI())))
                }
                .let { result.addAll(it) }

            // Jars on the class path, opened as zip file systems
            receiver.getResources("META-INF/MANIFEST.MF").toList()
                .mapNotNull { url ->
                    val nestedPath = url.toString()
                    val mappingPrefix = "jar:file:"
                    // Only manifests inside local jar files qualify; that URL form carries the jar
                    // path before the "!" separator.
                    if (!nestedPath.startsWith(mappingPrefix)) {
                        return@mapNotNull null
                    }
                    val splitIndex = nestedPath.lastIndexOf("!")

                    // Without a "!" there is no jar path to cut out, so the URL is skipped.
                    if (splitIndex == -1) {
                        return@mapNotNull null
                    }

                    // Drop the "jar:" scheme and the entry part after "!"
                    val zipPath = z4.e_2.k(File(URI.create(nestedPath.substring(4, splitIndex))))
                    val fileSystem = f8.q_2.a_3
                    val zipFileSystem = fileSystem.f(zipPath).use { fileHandle ->
                        var scanOffset = fileHandle.size() - 22
                        // The end of central directory record is at least 22 bytes, so a shorter
                        // file cannot be a zip.
                        if (scanOffset < 0L) {
                            throw IOException("not a zip: size=" + fileHandle.size())
                        }
                        // The archive comment is at most 65535 bytes, which bounds how far back
                        // the record can start; e.g. size 100000 scans from 99978 down to 34442.
                        val stopOffset = Math.max(scanOffset - 65536L, 0L)
                        lateinit var record: g8.d_2
                        var commentByteCount = 0

                        // Scan backwards for the end of central directory record
                        while (true) {
                            val source = f8.b_2.d(fileHandle.g(scanOffset))
                            try {
                                if (source.q() == 101010256) {
                                    val diskNumber = source.s().toInt() and 0xffff
                                    val diskWithCentralDir = source.s().toInt() and 0xffff
                                    val entryCount = (source.s().toInt() and 0xffff).toLong()
                                    val totalEntryCount = (source.s().toInt() and 0xffff).toLong()
                                    // Multi-disk archives are rejected: both entry counts must
                                    // agree and both disk numbers must be zero.
                                    if (entryCount != totalEntryCount || diskNumber != 0 || diskWithCentralDir != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    source.skip(4L)
                                    val centralDirectoryOffset = source.q().toLong() and 0xffffffffL
                                    commentByteCount = source.s().toInt() and 0xffff
                                    record = g8.d_2(entryCount, centralDirectoryOffset, commentByteCount)
                                    source.t(commentByteCount.toLong())
                                    break
                                }
                            } finally {
                                source.close()
                            }
                            // Step back one byte per attempt, so the match nearest the end of the
                            // file wins.
                            scanOffset -= 1L
                            if (scanOffset < stopOffset) {
                                throw IOException("not a zip: end of central directory signature not found")
                            }
                        }

                        // Zip64 locator right before the end of central directory record
                        val zip64LocatorOffset = scanOffset - 20
                        // When a zip64 locator sits in the 20 bytes before the end record, the
                        // zip64 values replace the ones read above, while the comment length is
                        // kept.
                        if (zip64LocatorOffset > 0L) {
                            f8.b_2.d(fileHandle.g(zip64LocatorOffset)).use { zip64Locator ->
                                if (zip64Locator.q() == 117853008) {
                                    val diskWithCentralDir = zip64Locator.q()
                                    val zip64RecordOffset = zip64Locator.r()
                                    val numDisks = zip64Locator.q()
                                    if (numDisks != 1 || diskWithCentralDir != 0) {
                                        throw IOException("unsupported zip: spanned")
                                    }
                                    f8.b_2.d(fileHandle.g(zip64RecordOffset)).use { zip64Record ->
                                        val signature = zip64Record.q()
                                        if (signature != 101075792) {
                                            throw IOException("bad zip: expected " + g8.b_2.c(101075792)
                                                    + " but was " + g8.b_2.c(signature))
                                        }
                                        zip64Record.skip(12L)
                                        val diskNumber = zip64Record.q()
                                        val diskWithCentralDirStart = zip64Record.q()
                                        val entryCount = zip64Record.r()
                                        if (entryCount != zip64Record.r() || diskNumber != 0 || diskWithCentralDirStart != 0) {
                                            throw IOException("unsupported zip: spanned")
                                        }
                                        zip64Record.skip(8L)
                                        val centralDirectoryOffset = zip64Record.r()
                                        record = g8.d_2(entryCount, centralDirectoryOffset, commentByteCount)
                                    }
                                }
                            }
                        }

                        val centralDirectoryOffset = record.b
                        val entries = ArrayList<g8.g_2>()
                        f8.b_2.d(fileHandle.g(centralDirectoryOffset)).use { source ->
                            for (i in 0L until record.a) {
                                val entry = g8.b_2.d(source)
                                // Every local header must lie before the central directory; a
                                // later offset marks the archive as corrupt.
                                if (entry.g >= centralDirectoryOffset) {
                                    throw IOException("bad zip: local file header offset >= central directory offset")
                                }
                                if (d6.f_2.l(entry.a)) {
                                    entries.add(entry)
                                }
                            }
                        }
                        f8.m0_2(zipPath, fileSystem, g8.b_2.b(entries))
                    }

                    Pair(zipFileSystem, g8.f_2.c)
                }
                .let { result.addAll(it) }

            // Class path directories come first, then jars, each in the order the class loader
            // returned them.
            result
        }
        else -> {
            val file = (receiver as h1.a_2).invoke() as File
            val name = file.name
            // Throws IllegalStateException unless the name ends in .preferences_pb; a name without
            // a dot has an empty extension and fails too.
            check(name.substringAfterLast('.', "") == "preferences_pb") {
                "File extension for file: $file does not match required extension for Preferences file: preferences_pb"
            }
            z4.e_2.k(file.absoluteFile)
        }
    }
}
