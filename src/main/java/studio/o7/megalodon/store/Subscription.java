package studio.o7.megalodon.store;

/**
 * Represents a subscription to a store.
 * Once created, the subscription is active and will receive updates until closed.
 */
public interface Subscription extends AutoCloseable {

    /**
     * Close this subscription and free up resources associated with it
     */
    @Override
    void close();

}
