/*
 * Converts byte arrays to and from Base64 text that holds zlib-compressed data. Compression uses
 * Deflater and decompression uses Inflater, each with a 1 KB working buffer, and DatatypeConverter
 * handles the Base64 step. parseBase64CompressedBinary undoes printBase64CompressedBinary.
 */
package com.daltevex.data.type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.xml.bind.DatatypeConverter;

public class TypeHelper {

    /**
     * Compresses the given bytes and then Base64s them.
     *
     * @param chars
     * @return
     */
    public static String printBase64CompressedBinary(byte[] chars) {
        return DatatypeConverter.printBase64Binary(deflateByteArray(chars));
    }

    /**
     * Base64s the given binaries and then decompresses
     *
     * @param s
     * @return
     * @throws java.util.zip.DataFormatException
     */
    public static byte[] parseBase64CompressedBinary(String s) throws DataFormatException {
        return inflateByteArray(DatatypeConverter.parseBase64Binary(s));
    }

    /**
     * Compresses a byte array.
     *
     * @param bytes
     * @return
     */
    public static byte[] deflateByteArray(byte[] bytes) {
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setInput(bytes);
        deflater.finish();

        // Sized to the input length as a starting capacity; the stream grows if the output is
        // larger.
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);

        byte[] buf = new byte[1024];
        // Since finish was called above, deflate keeps producing output until all input is
        // flushed, and each pass copies at most 1024 bytes.
        while (!deflater.finished()) {
            int count = deflater.deflate(buf);
            out.write(buf, 0, count);
        }
        // Releases the native zlib resources held by the deflater.
        deflater.end();

        try {
            // Closing a ByteArrayOutputStream has no effect, so the empty catch loses nothing.
            out.close();
        } catch (IOException e) {}

        byte[] compressed = out.toByteArray();

        return compressed;
    }

    /**
     * Decompresses a byte array.
     *
     * @param bytes
     * @return
     */
    public static byte[] inflateByteArray(byte[] bytes) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);

        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int count = inflater.inflate(buf);
                // Truncated or incomplete data would otherwise loop forever
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("Incomplete compressed data");
                }
                out.write(buf, 0, count);
            }
        } finally {
            // Runs even when DataFormatException is thrown, so the inflater's native resources are
            // freed on every path.
            inflater.end();
        }

        try {
            out.close();
        } catch (IOException e) {}

        byte[] decompressed = out.toByteArray();

        return decompressed;
    }
}
