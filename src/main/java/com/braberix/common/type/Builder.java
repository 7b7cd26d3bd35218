package com.braberix.common.type;

/**
 * Builds an instance of {@code T}.
 * @param <T> the type built
 */
public interface Builder<T> {

    T build() throws Exception;
}
