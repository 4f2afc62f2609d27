/*
 * Holds five named entries in one shared static array, each pairing a feature name string with the
 * value 1.
 */
package app.api.response;

public final class FeatureNames {

    public static final h5.d_2[] features = {
            new h5.d_2("name_ulr_private", 1L),
            new h5.d_2("name_sleep_segment_request", 1L),
            new h5.d_2("support_context_feature_id", 1L),
            new h5.d_2("get_current_location", 1L),
            new h5.d_2("get_last_activity_feature_id", 1L),
    };
}
