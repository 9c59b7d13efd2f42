// Stand-in for the maker's versioning library (not on any registry): a versioned product component, which also orders version strings.
package com.zoho.versioning;

import java.util.Comparator;

public interface Component extends Comparator<String> {

    String name();

    String version();

    PatchType getPatchType(String version);
}
