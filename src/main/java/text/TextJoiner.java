/*
 * Static text-building helpers. appendAndBuild changes the builder it is given, so a second call
 * on the same builder repeats the earlier parts in its result.
 */
package text;

/**
 * Small string-building helpers the referral share targets use to assemble the share message.
 */
public final class TextJoiner {

    private TextJoiner() {
    }

    /**
     * Appends both parts to the builder and returns the builder's whole text.
     */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        // For a builder holding "Hi " with parts "Ann" and "!", this returns "Hi Ann!" and the
        // builder keeps that text. A null part appends the text "null".
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * Starts a new builder holding the text followed by the suffix, so callers can keep appending.
     */
    public static StringBuilder builderOf(String text, String suffix) {
        StringBuilder builder = new StringBuilder();
        builder.append(text);
        builder.append(suffix);
        return builder;
    }
}
