/*
 * Pairs a file name with its bytes for VolleyMultipartRequest, which writes the name into the
 * part's header and the bytes as the part's body.
 */
package com.evmedor.etima.model;

/**
 * A file sent as one part of a multipart request: its name and its bytes.
 */
public class DataPart {
    private String fileName;
    private byte[] content;

    public DataPart(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
    }

    public String getFileName() { return fileName; }

    public byte[] getContent() { return content; }
}
