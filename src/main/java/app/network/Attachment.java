/*
 * Holds one attachment's file name, MIME type and raw bytes as public fields, set directly or
 * through the constructor.
 */
package app.network;

public class Attachment {
    public String fileName;
    public String mimeType;
    public byte[] data;

    public Attachment() {
    }

    public Attachment(String fileName, byte[] data, String mimeType) {
        this.fileName = fileName;
        this.data = data;
        this.mimeType = mimeType;
    }
}
