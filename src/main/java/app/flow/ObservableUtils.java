/*
 * Static helpers that forward to FlowOperators.wrap and BaseFlow.defaultValue.
 */
package app.flow;

import core.Flow;

public final class ObservableUtils extends BaseFlow {
    public static <T> Flow<T> wrap(final Flow<? super T> source) {
        return FlowOperators.wrap(source);
    }

    /**
     * Hides the inherited static BaseFlow.defaultValue and delegates to it.
     */
    public static Object defaultValue() {
        return BaseFlow.defaultValue();
    }
}
