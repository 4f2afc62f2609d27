package app.network;

public class AesKey {


    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public String string;

    @Override
    public String toString() {
        return string;
    }


    /**
     * Only key is stored; hashId and iv are not kept, and toString returns the key.
     */
    public AesKey(String hashId, String key, String iv) {
        this.string = key;
    }

    public static String bytesToHex(byte[] bytes) {
        // Two chars per byte: {0x0A, -1} gives "0AFF".
        char[] res = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF; // Convert signed byte to unsigned int
            res[i * 2] = HEX_DIGITS[b >>> 4]; // Get the high nibble (top 4 bits)
            res[i * 2 + 1] = HEX_DIGITS[b & 0x0F]; // Get the low nibble (bottom 4 bits)
        }
        return new String(res);
    }

    /**
     * Counts characters, not bytes; only 16, 24 and 32 pass.
     */
    public static boolean isValidKeyLength(String stringKey){
        return stringKey.length() == 16 || stringKey.length() == 24 || stringKey.length() == 32;
    }
}
