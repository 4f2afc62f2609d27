package shop;

/**
 * Tags the cart screen; its cart results arrive through CartListener and ResponseListener2, so
 * this declares no method.
 */
public interface ViewTagger {
}
