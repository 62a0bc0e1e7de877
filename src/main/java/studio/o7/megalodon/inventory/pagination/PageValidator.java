package studio.o7.megalodon.inventory.pagination;

import java.util.concurrent.CompletableFuture;

import org.jspecify.annotations.NullMarked;

/**
 * Functional interface for validating page access.
 * <p>
 * Implement this to control which pages players can access.
 * </p>
 */
@NullMarked
@FunctionalInterface
public interface PageValidator {

    /**
     * Checks if a page number is valid.
     *
     * @param page the page number (1-indexed)
     * @return true if the page is valid
     */
    boolean isPageValid(int page);

    /**
     * Creates a simple validator that checks against a maximum page count.
     *
     * @param maxPages the maximum page number
     * @return the validator
     */
    static PageValidator maxPages(int maxPages) {
        // Valid pages are 1 through maxPages inclusive. A maxPages of 0 or less makes every page
        // invalid.
        return page -> page >= 1 && page <= maxPages;
    }

    /**
     * Creates a validator that waits for an async validator's result.
     * A failed check counts as an invalid page.
     *
     * @param validator the async validation function
     * @return the page validator
     */
    static PageValidator async(AsyncPageValidator validator) {
        return page -> {
            try {
                // join blocks the calling thread until the future completes, so a slow async check
                // stalls whoever asks for page validity.
                return validator.isPageValidAsync(page).join();
            } catch (Exception e) {
                // This also catches CompletionException, cancellation, and a null Boolean failing
                // to unbox. All of them count as an invalid page.
                return false;
            }
        };
    }

    /**
     * Async page validator.
     */
    @NullMarked
    @FunctionalInterface
    interface AsyncPageValidator {

        /**
         * Checks if a page number is valid.
         *
         * @param page the page number
         * @return future that completes with validity
         */
        CompletableFuture<Boolean> isPageValidAsync(int page);
    }
}
