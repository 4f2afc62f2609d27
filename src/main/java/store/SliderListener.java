package store;

/**
 * Tags the shop home fragment as the receiver of the slider images. It declares no method: the
 * fragment reads them in its own onResponse.
 */
public interface SliderListener {
}
