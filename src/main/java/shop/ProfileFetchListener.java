package shop;

/**
 * Marks the screen whose review count ProfileFetcher type 2 loads. The request sets
 * ReviewActivity's total and asks for the first page itself, so the interface declares no method.
 */
public interface ProfileFetchListener {
}
