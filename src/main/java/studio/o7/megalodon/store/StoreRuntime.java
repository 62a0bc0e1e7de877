package studio.o7.megalodon.store;

import lombok.NonNull;

/**
 * Runtime interface to our store to expose store operations.
 *
 * @see Store
 * */
public interface StoreRuntime {

    /**
     * Grabs an operator to operate on a namespace within the store.
     *
     * @param namespace The namespace to operate on
     *
     * @return The operator
     * */
    @NonNull Store store(@NonNull String namespace);

    /**
     * Allows you to operate on an element within the store based on the globally unique key for that element &mdash; its &quot;address.&quot;
     *
     * @param key The address of the key to operate on
     *
     * @return The operator
     * */
    @NonNull StoreElement element(@NonNull String key);

    /**
     * Terminates this runtime.
     * 
     * @implNote Should propagate the shutdown to the backend.
     */
    public void shutdown();

}
