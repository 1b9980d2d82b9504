// Stand-in for the payment terminal SDK, which cannot be had here: a field key of a request, naming how its value is read.
package com.calvotro.sdk;

import com.calvotro.sdk.extractors.ExtractionStrategy;

public interface ExtractionStrategyEnum {
    String name();

    ExtractionStrategy getExtractionStrategy();
}
